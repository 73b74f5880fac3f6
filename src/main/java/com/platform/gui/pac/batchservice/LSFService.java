package com.platform.gui.pac.batchservice;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.pac.exception.LSFException;
import com.platform.gui.pac.util.shell.ShellHelper;
import com.platform.pws.model.haconfig.HaDefinition;
import com.platform.pws.model.haconfig.HaDefinition.ModifyState;
import com.platform.pws.util.PWSUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Reads the state of the LSF cluster from the LSF commands, run as the server's own user.
 */
public class LSFService {

	private static Logger logger = Logger.getLogger(LSFService.class);

	private static LSFService instance = new LSFService();

	public static LSFService getInstance() {
		return instance;
	}

	/**
	 * @return the master host, from lsid
	 */
	public String getMasterName() throws LSFException {
		return findValue(runCommand("lsid"), "My master name is ");
	}

	/**
	 * @return the cluster name, from lsid
	 */
	public String getClusterName() throws LSFException {
		return findValue(runCommand("lsid"), "My cluster name is ");
	}

	/**
	 * @return the clusters that "lsclusters -l" shows
	 */
	public List<ClusterInfo> getClusterInfoes() throws LSFException {
		List<ClusterInfo> clusterInfos = new ArrayList<ClusterInfo>();
		ClusterInfo clusterInfo = null;
		// Each line is split at its first colon, so a value may itself hold colons. Lines without
		// a colon, and lines before the first CLUSTER_NAME, are skipped. Each CLUSTER_NAME line
		// starts a new entry, and the keys after it fill that entry.
		for (String line : runCommand("lsclusters -l").split("\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if ("CLUSTER_NAME".equals(key)) {
				clusterInfo = new ClusterInfo();
				clusterInfo.setClusterName(value);
				clusterInfos.add(clusterInfo);
			} else if (clusterInfo == null) {
				continue;
			} else if ("STATUS".equals(key)) {
				clusterInfo.setStatus(value);
			} else if ("MASTER_HOST".equals(key)) {
				clusterInfo.setMasterName(value);
			} else if ("ADMINISTRATORS".equals(key)) {
				// The value is already trimmed, so "a  b c" gives [a, b, c]. An empty value gives
				// one empty string.
				clusterInfo.setAdmins(value.split("\\s+"));
			} else if ("HOST_TYPES".equals(key)) {
				clusterInfo.setHostTypes(value.split("\\s+"));
			} else if ("HOST_MODELS".equals(key)) {
				clusterInfo.setHostModels(value.split("\\s+"));
			}
		}
		return clusterInfos;
	}

	/**
	 * @return the EGO services that "egosh service list" shows, each as its name, state and, when it runs, host
	 */
	public List<String[]> getServiceList() throws LSFException {
		List<String[]> services = new ArrayList<String[]>();
		String[] lines = runCommand("egosh service list").trim().split("\n");
		// The first line is not a service, so the loop starts at 1. An empty output gives no
		// services.
		for (int i = 1; i < lines.length; i++) {
			// A service with no host has fewer fields, so the arrays do not all have the same
			// length.
			services.add(lines[i].trim().split("\\s+"));
		}
		return services;
	}

	/**
	 * @return the HA definitions: the EGO services, each read by "egosh service view"
	 */
	public Set<HaDefinition> getHaDefinitionSetC() throws LSFException {
		// Keeps the order of the service list. Each service costs one egosh call.
		Set<HaDefinition> definitions = new LinkedHashSet<HaDefinition>();
		for (String[] service : getServiceList()) {
			// Element 0 is the service name. JAXB.unmarshal throws the unchecked
			// DataBindingException when the XML cannot be read.
			definitions.add(JAXB.unmarshal(new StringReader(runCommand("egosh service view " + service[0])), HaDefinition.class));
		}
		return definitions;
	}

	/**
	 * Logs on to EGO (with the configuration in egoConfDir) as its administrator, then adds, changes or
	 * removes the services of the definitions by their ModifyState.
	 * @return "PWS JNI: HA configuration apply Success" when all went through, else the error output
	 */
	public String applyHaDefinitionListC(List<HaDefinition> definitions, String password, String egoConfDir) throws IOException {
		List<File> files = new ArrayList<File>();
		// egosh takes the password from a file of the server's own user, so that no command line or log shows it
		File passwordFile = Files.createTempFile(Paths.get(GuiHelper.getInstance().getGuiWorkDir()), "egologon", ".txt").toFile();
		files.add(passwordFile);
		// The steps are joined by &&, so each egosh command runs only when the ones before it
		// succeeded, and a failed logon stops them all. $(cat ...) reads the password only when
		// the shell runs.
		StringBuilder cmd = new StringBuilder("export EGO_CONFDIR=" + quote(egoConfDir) + " && egosh user logon -u Admin -x \"$(cat " + quote(passwordFile.getPath()) + ")\"");
		try {
			// The password is written inside the try, so the file is deleted even when the write
			// fails.
			Files.write(passwordFile.toPath(), password.getBytes(StandardCharsets.UTF_8));
			for (HaDefinition hd : definitions) {
				ModifyState state = hd.getModifyState();
				if (state == ModifyState.DELETED) {
					cmd.append(" && egosh service remove ").append(hd.getServiceName());
				} else if (state != ModifyState.UNCHANGED) {
					File file = File.createTempFile("haservice", ".xml", new File(GuiHelper.getInstance().getGuiWorkDir()));
					files.add(file);
					// These two fields are cleared on the caller's definition itself, so they do
					// not appear in the XML that egosh reads.
					hd.setModifyState(null);
					hd.setLastModifiedTime(null);
					JAXB.marshal(hd, file);
					// Only ADDED is added. Any other state, including null, is applied as a
					// modify.
					cmd.append(state == ModifyState.ADDED ? " && egosh service add -f " : " && egosh service modify -f ").append(quote(file.getPath()));
				}
			}
			// When every definition is UNCHANGED, this still runs, and does only the logon.
			runCommand(cmd.toString());
			return "PWS JNI: HA configuration apply Success";
		} catch (LSFException e) {
			// The message is the command, then ": ", then the error output. For a command of 100
			// characters, the error output starts at index 102.
			return e.getMessage().substring(cmd.length() + 2); // the error output, without the command and its password
		} finally {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Runs an LSF command as the server's own user.
	 * @return its output
	 * @throws LSFException with its error output when it fails
	 */
	public String runCommand(String cmd) throws LSFException {
		// When the property is not set, it counts as "Y".
		String impersonation = GuiHelper.getInstance().getProps().getProperty("PWS_USER_IMPERSONATION", "Y");
		ShellHelper shell = new ShellHelper(PWSUtil.toBooleanFromImpersonationConfig(impersonation));
		int exitValue = shell.executeLSFCommandAsUser(cmd, System.getProperty("user.name"));
		if (logger.isDebugEnabled()) {
			logger.debug("runCommand(" + cmd + ") exitValue=" + exitValue);
		}
		if (exitValue != 0) {
			// The message must start with the command and ": ", because applyHaDefinitionListC
			// cuts off exactly that much.
			throw new LSFException(cmd + ": " + shell.getStderr().trim());
		}
		return shell.getStdout();
	}

	/**
	 * @return the value as one word of the shell, in single quotes
	 */
	private static String quote(String value) {
		// Each ' becomes '\'' (close the quote, an escaped quote, reopen), so it's becomes
		// 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Returns the trimmed rest of the first line that starts with the prefix. For example, "My
	 * cluster name is c1" gives "c1". When no line matches, it throws with the prefix and "?".
	 */
	private String findValue(String out, String prefix) throws LSFException {
		for (String line : out.split("\n")) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length()).trim();
			}
		}
		throw new LSFException(prefix + "?");
	}
}
