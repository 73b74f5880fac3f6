package com.platform.pws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.platform.gui.pac.util.shell.ShellHelper;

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
