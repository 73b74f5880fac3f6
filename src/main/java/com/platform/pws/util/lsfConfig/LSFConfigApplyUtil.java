package com.platform.pws.util.lsfConfig;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.pac.exception.LSFException;
import com.platform.gui.pac.util.shell.ShellHelper;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.util.PWSUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Applies a stored configuration to the cluster: keeps known-good copies of the live files, writes the
 * stored files in LSF's syntax, and reconfigures LIM and mbatchd as the primary administrator.
 */
public class LSFConfigApplyUtil {

	private static final Logger logger = Logger.getLogger(LSFConfigApplyUtil.class);

	/** How long the last apply waited for LIM, which a roll-back after it waits too. */
	private static volatile int lastLimWaitTime;

	/** A failed step of an apply, after which the caller rolls back. */
	public static class LSFConfigApplyException extends Exception {

		private static final long serialVersionUID = 1L;

		public LSFConfigApplyException(String message) {
			super(message);
		}
	}

	/**
	 * @param limWaitTime the seconds to wait for LIM to answer after its reconfiguration
	 * @return the output of the reconfiguration commands
	 * @throws LSFException when the live files cannot be found, before anything is written
	 */
	public static String applyLSFConfig(Set<LSFConfigFile> configFiles, String adminName, int configId, int limWaitTime, Locale locale)
			throws LSFException, IOException, LSFConfigApplyException {
		// The live files are found first, so a failure here leaves every file untouched.
		Map<String, File> liveFiles = LSFConfigUtil.getLiveFiles();
		// A later rollback waits for LIM as long as this apply did.
		lastLimWaitTime = limWaitTime;
		File knownGoodDir = getKnownGoodDir();
		knownGoodDir.mkdirs();
		// The copies are taken before any write and replace those of the previous apply, so a
		// rollback restores the files as they were just before this apply.
		for (Map.Entry<String, File> live : liveFiles.entrySet()) {
			Files.copy(live.getValue().toPath(), new File(knownGoodDir, live.getKey()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		for (LSFConfigFile configFile : configFiles) {
			File live = liveFiles.get(configFile.getName());
			// A stored file with no live counterpart is skipped.
			if (null != live) {
				if (logger.isDebugEnabled()) {
					logger.debug("applyLSFConfig(...) writes " + configFile.getName() + " of configuration " + configId + " to " + live);
				}
				Files.write(live.toPath(), LSFConfigUtil.getParser(configFile.getName()).format(configFile).getBytes(StandardCharsets.UTF_8));
			}
		}
		return reconfig(adminName, limWaitTime, locale);
	}

	/**
	 * Puts the known-good copies back into the live files and reconfigures the cluster with them.
	 */
	public static void rollbackToKnownGood(String adminName, Locale locale) throws LSFException, IOException, LSFConfigApplyException {
		File knownGoodDir = getKnownGoodDir();
		for (Map.Entry<String, File> live : LSFConfigUtil.getLiveFiles().entrySet()) {
			File knownGood = new File(knownGoodDir, live.getKey());
			// A live file with no known-good copy is left as it is.
			if (knownGood.exists()) {
				Files.copy(knownGood.toPath(), live.getValue().toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// This is 0 when no apply has run since the class loaded, which gives LIM about one
		// second.
		reconfig(adminName, lastLimWaitTime, locale);
	}

	private static File getKnownGoodDir() {
		return new File(GuiHelper.getInstance().getGuiWorkDir(), "lsfconfig-knowngood");
	}

	/**
	 * Runs lsadmin reconfig, waits for LIM to answer, then runs badmin reconfig.
	 * @return their output
	 */
	private static String reconfig(String adminName, int limWaitTime, Locale locale) throws LSFConfigApplyException {
		String output = run("lsadmin reconfig -f", adminName, locale);
		// Multiplying by 1000L works in long, so large waits cannot overflow. For example, 60
		// seconds gives 60000 ms.
		long deadline = System.currentTimeMillis() + limWaitTime * 1000L;
		ShellHelper shell = newShellHelper();
		// lsid is polled about once a second as the administrator. badmin runs only after LIM
		// answers.
		while (shell.executeLSFCommandAsUser("lsid", adminName) != 0) {
			if (System.currentTimeMillis() > deadline) {
				throw new LSFConfigApplyException(PWSUtil.getMessage("error.lsf.configuration.apply.lim.timeout", locale, String.valueOf(limWaitTime)));
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new LSFConfigApplyException(PWSUtil.getMessage("error.lsf.configuration.apply.interrupted", locale));
			}
		}
		// The two outputs are joined with no separator.
		return output + run("badmin reconfig -f", adminName, locale);
	}

	/**
	 * @return the output of the command, run as the user
	 * @throws LSFConfigApplyException with its output when it fails
	 */
	private static String run(String cmd, String userName, Locale locale) throws LSFConfigApplyException {
		ShellHelper shell = newShellHelper();
		int exitValue = shell.executeLSFCommandAsUser(cmd, userName);
		if (logger.isDebugEnabled()) {
			logger.debug("run(" + cmd + ") as " + userName + " exitValue=" + exitValue);
		}
		if (exitValue != 0) {
			// Both stdout and stderr go into the message, because either may hold the reason.
			throw new LSFConfigApplyException(PWSUtil.getMessage("error.lsf.configuration.apply.command.failed", locale, cmd, (shell.getStdout() + shell.getStderr()).trim()));
		}
		return shell.getStdout();
	}

	private static ShellHelper newShellHelper() {
		return new ShellHelper(PWSUtil.toBooleanFromImpersonationConfig(GuiHelper.getInstance().getProps().getProperty("PWS_USER_IMPERSONATION", "Y")));
	}
}
