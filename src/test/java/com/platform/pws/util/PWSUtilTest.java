package com.platform.pws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.platform.gui.pac.util.shell.ShellHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class PWSUtilTest {

	private static final String USER = System.getProperty("user.name");

	@Test
	public void commandsRunAndTheirOutputIsCollected() {
		ShellHelper shell = new ShellHelper(Boolean.FALSE);
		assertEquals(0, shell.executeLSFCommandAsUser("lsid", USER));
		assertTrue(shell.getStdout().contains("My cluster name is cluster1\n"));

		assertEquals(255, shell.executeLSFCommandAsUser("lshosts nohost", USER));
		assertEquals("nohost: Unknown host", shell.getStderr().trim());
	}

	@Test
	public void doActionJoinsTheOutputOfEachArgument() {
		Map.Entry<Boolean, String> result = PWSUtil.doAction("lshosts", Arrays.asList("hostA", "hostC"), USER);
		assertTrue(result.getKey());
		String[] lines = result.getValue().split(";");
		assertEquals(4, lines.length);
		assertTrue(lines[1].startsWith("hostA ") && lines[3].startsWith("hostC "));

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
		BufferedReader lsid = new BufferedReader(new InputStreamReader(shell.executeRemoteLSFCommandAsUser("lsid", USER, null, "hostC")));
		assertTrue(lsid.readLine().startsWith("IBM Spectrum LSF"));

		NonShareHelper.getInstance(USER);
		String lsfConf = System.getenv("LSF_ENVDIR") + "/lsf.conf";
		assertEquals(new String(Files.readAllBytes(new File(lsfConf).toPath()), StandardCharsets.UTF_8),
				NonShareHelper.getRemoteFileContent(USER, "hostB", lsfConf, Locale.ENGLISH));
		assertTrue(NonShareHelper.isRemoteFileExist(USER, "hostB", lsfConf));
		assertFalse(NonShareHelper.isRemoteFileExist(USER, "hostB", lsfConf + ".none"));

		File written = new File("target/remote.txt").getAbsoluteFile();
		assertTrue(PWSUtil.doCreateRemoteFileUnix("hostA", USER, written.getPath(), "A=1\n", Locale.ENGLISH).getKey());
		assertEquals("A=1\n", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
		assertFalse(PWSUtil.doCreateRemoteFileUnix("nohost", USER, written.getPath(), "B=2\n", Locale.ENGLISH).getKey());
	}

	@Test
	public void primaryAdminIsTheFirstClusterAdministrator() {
		assertEquals("lsfadmin", PWSUtil.getPrimaryAdmin());
	}

	@Test
	public void encryptedTextIsDecrypted() throws Exception {
		String secret = PWSUtil.encrypt("Passw0rd with spaces");
		assertNotEquals("Passw0rd with spaces", secret);
		assertEquals("Passw0rd with spaces", PWSUtil.decrypt(secret));
	}

	@Test
	public void messagesAreFilled() {
		assertTrue(PWSUtil.getMessage("exception.nonshare.parse", Locale.ENGLISH, "LSF_LIM_PORT").contains("LSF_LIM_PORT"));
	}
}
