/*
 * Write-only holder of a cluster summary, with setters but no getters. Unlike ClusterInfo, it
 * keeps the admins, host type and host model each as one string, not an array.
 */
package com.platform.pws.model.cluster;

/**
 * The summary of an LSF cluster that the web services answer.
 */
public class LSFPseudoClusterInfo {

	private String clusterName;
	private String status;
	private String masterHost;
	private String admins;
	private String hostType;
	private String hostModel;
	/**
	 * Has no counterpart in ClusterInfo, so it stays null unless set on its own.
	 */
	private String lsfVersion;

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMasterHost(String masterHost) {
		this.masterHost = masterHost;
	}

	public void setAdmins(String admins) {
		this.admins = admins;
	}

	public void setHostType(String hostType) {
		this.hostType = hostType;
	}

	public void setHostModel(String hostModel) {
		this.hostModel = hostModel;
	}

	public void setLsfVersion(String lsfVersion) {
		this.lsfVersion = lsfVersion;
	}
}
