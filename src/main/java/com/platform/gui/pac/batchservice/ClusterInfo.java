/*
 * Mutable holder for the fields of one cluster. Every field starts null and is set through its
 * setter, with no checks.
 */
package com.platform.gui.pac.batchservice;

/**
 * An LSF cluster as "lsclusters -l" shows it.
 */
public class ClusterInfo {

	private String clusterName;
	private String status;
	private String masterName;
	/**
	 * Lists are kept as String arrays, and the getters return the same array that was set, so
	 * changes made through it show here.
	 */
	private String[] admins;
	private String[] hostTypes;
	private String[] hostModels;

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String[] getAdmins() {
		return admins;
	}

	public void setAdmins(String[] admins) {
		this.admins = admins;
	}

	public String[] getHostTypes() {
		return hostTypes;
	}

	public void setHostTypes(String[] hostTypes) {
		this.hostTypes = hostTypes;
	}

	public String[] getHostModels() {
		return hostModels;
	}

	public void setHostModels(String[] hostModels) {
		this.hostModels = hostModels;
	}
}
