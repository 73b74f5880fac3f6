package com.platform.gui.pac.batchservice;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.pac.exception.LSFException;
import com.platform.gui.pac.util.shell.ShellHelper;
import com.platform.pws.util.PWSUtil;

import java.util.ArrayList;
import java.util.List;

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
	 * Runs an LSF command as the server's own user.
	 * @return its output
	 * @throws LSFException with its error output when it fails
	 */
	String runCommand(String cmd) throws LSFException {
		String impersonation = GuiHelper.getInstance().getProps().getProperty("PWS_USER_IMPERSONATION", "Y");
		ShellHelper shell = new ShellHelper(PWSUtil.toBooleanFromImpersonationConfig(impersonation));
		int exitValue = shell.executeLSFCommandAsUser(cmd, System.getProperty("user.name"));
		if (logger.isDebugEnabled()) {
			logger.debug("runCommand(" + cmd + ") exitValue=" + exitValue);
		}
		if (exitValue != 0) {
			throw new LSFException(cmd + ": " + shell.getStderr().trim());
		}
		return shell.getStdout();
	}

	private String findValue(String out, String prefix) throws LSFException {
		for (String line : out.split("\n")) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length()).trim();
			}
		}
		throw new LSFException(prefix + "?");
	}
}
