/*
 * Runs PWSUtil, ShellHelper and NonShareHelper against a live cluster named cluster1 with hosts
 * hostA, hostB and hostC, as the operating-system user running the tests. It covers running
 * commands locally and on a remote host, reading and writing remote files, the primary
 * administrator, encryption with the key of the settings, paging URLs and message filling. The
 * encryption test changes the shared settings and removes its key in finally, so the other tests
 * see no key.
 */
package com.platform.pws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.pac.util.shell.ShellHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class PWSUtilTest {

	private static final String USER = System.getProperty("user.name");

	@Test
	public void commandsRunAndTheirOutputIsCollected() {
		ShellHelper shell = new ShellHelper(Boolean.FALSE);
		// lsid exits 0 and names the cluster on standard output; an unknown host in lshosts exits
		// 255 with the error on standard error.
		assertEquals(0, shell.executeLSFCommandAsUser("lsid", USER));
		assertTrue(shell.getStdout().contains("My cluster name is cluster1\n"));

		assertEquals(255, shell.executeLSFCommandAsUser("lshosts nohost", USER));
		assertEquals("nohost: Unknown host", shell.getStderr().trim());
	}

	@Test
	public void doActionJoinsTheOutputOfEachArgument() {
		// doAction runs lshosts per host and joins the outputs with ";": two hosts give four
		// parts, a header then the host line for each.
		Map.Entry<Boolean, String> result = PWSUtil.doAction("lshosts", Arrays.asList("hostA", "hostC"), USER);
		assertTrue(result.getKey());
		String[] lines = result.getValue().split(";");
		assertEquals(4, lines.length);
		assertTrue(lines[1].startsWith("hostA ") && lines[3].startsWith("hostC "));

		// One unknown host turns the key false, and its error ends the joined text.
		result = PWSUtil.doAction("lshosts", Arrays.asList("hostA", "nohost"), USER);
		assertFalse(result.getKey());
		assertTrue(result.getValue().endsWith("nohost: Unknown host;"));
	}

	@Test
	public void commandsRunAndFilesAreWrittenOnAHostOfTheCluster() throws Exception {
		ShellHelper shell = new ShellHelper(Boolean.FALSE);
		assertEquals(0, shell.executeRemoteLSFCommandAsUser("lsid", USER, "hostB"));
		assertTrue(shell.getStdout().contains("My cluster name is cluster1\n"));
		assertNotEquals(0, shell.executeRemoteLSFCommandAsUser("lsid", USER, "nohost"));
		// This overload gives the command's output as a stream, read here line by line.
		BufferedReader lsid = new BufferedReader(new InputStreamReader(shell.executeRemoteLSFCommandAsUser("lsid", USER, null, "hostC")));
		assertTrue(lsid.readLine().startsWith("IBM Spectrum LSF"));

		NonShareHelper.getInstance(USER);
		String lsfConf = System.getenv("LSF_ENVDIR") + "/lsf.conf";
		// The file read from hostB must match the local lsf.conf as UTF-8 text.
		assertEquals(new String(Files.readAllBytes(new File(lsfConf).toPath()), StandardCharsets.UTF_8),
				NonShareHelper.getRemoteFileContent(USER, "hostB", lsfConf, Locale.ENGLISH));
		assertTrue(NonShareHelper.isRemoteFileExist(USER, "hostB", lsfConf));
		assertFalse(NonShareHelper.isRemoteFileExist(USER, "hostB", lsfConf + ".none"));

		// nanoTime keeps files of separate runs apart; the absolute path is what the host is
		// given.
		File written = new File("target/remote" + System.nanoTime() + ".txt").getAbsoluteFile();
		assertTrue(PWSUtil.doCreateRemoteFileUnix("hostA", USER, written.getPath(), "A=1\n", Locale.ENGLISH).getKey());
		assertEquals("A=1\n", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
		// No file starting with the written file's name may stay in the system temporary directory
		// after the write.
		assertEquals(0, new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith(written.getName())).length);
		// An unknown host gives a false key, not an exception.
		assertFalse(PWSUtil.doCreateRemoteFileUnix("nohost", USER, written.getPath(), "B=2\n", Locale.ENGLISH).getKey());
	}

	@Test
	public void primaryAdminIsTheFirstClusterAdministrator() {
		assertEquals("lsfadmin", PWSUtil.getPrimaryAdmin());
	}

	@Test
	public void encryptedTextIsDecryptedWithTheKeyOfTheSettings() throws Exception {
		// The settings object is shared, so the key set below is removed in finally.
		Properties props = GuiHelper.getInstance().getProps();
		try {
			// Without PWS_ENCRYPTION_KEY, encrypt throws InvalidKeyException naming that setting.
			PWSUtil.encrypt("Passw0rd with spaces");
			fail("encrypted without a key");
		} catch (InvalidKeyException e) {
			assertTrue(e.getMessage().contains("PWS_ENCRYPTION_KEY"));
		}
		props.setProperty("PWS_ENCRYPTION_KEY", "the key of this test");
		try {
			// The text round-trips with the same key, and another key gives another result for the
			// same text.
			String secret = PWSUtil.encrypt("Passw0rd with spaces");
			assertNotEquals("Passw0rd with spaces", secret);
			assertEquals("Passw0rd with spaces", PWSUtil.decrypt(secret));
			props.setProperty("PWS_ENCRYPTION_KEY", "another key");
			assertNotEquals(secret, PWSUtil.encrypt("Passw0rd with spaces"));
		} finally {
			props.remove("PWS_ENCRYPTION_KEY");
		}
	}

	@Test
	public void pagingUrlsSetStartAndPageSize() {
		// Existing start and pagesize are dropped and the new ones appended:
		// restart=1&start=0&pagesize=20 with 10 and 5 gives restart=1&start=10&pagesize=5.
		assertEquals("http://pws/jobs?start=10&pagesize=5", PWSUtil.getURLBy(request(null), 10, 5));
		assertEquals("http://pws/jobs?user=all&start=10&pagesize=5", PWSUtil.getURLBy(request("user=all"), 10, 5));
		assertEquals("http://pws/jobs?restart=1&start=10&pagesize=5", PWSUtil.getURLBy(request("restart=1&start=0&pagesize=20"), 10, 5));
	}

	private static HttpServletRequest request(final String queryString) {
		// The proxy answers getRequestURL with a fixed URL and every other call with the query
		// string, null when none is given.
		return (HttpServletRequest) Proxy.newProxyInstance(PWSUtilTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getRequestURL".equals(method.getName()) ? new StringBuffer("http://pws/jobs") : queryString);
	}

	@Test
	public void messagesAreFilled() {
		// The argument fills the message's placeholder, so the key name shows in the text.
		assertTrue(PWSUtil.getMessage("exception.nonshare.parse", Locale.ENGLISH, "LSF_LIM_PORT").contains("LSF_LIM_PORT"));
	}
}
