/*
 * Holds one LSF host's detail as text fields plus a list of static resources, with getters only;
 * the same twelve fields appear in LSFPseudoHost, which has the setters.
 */
package com.platform.pws.model.host;

import java.util.List;

/**
 * The detail of an LSF host.
 */
public class LSFHost {

	private String baseStatus;
	private String batchStatus;
	private String hostName;
	private String jlPerUser;
	/**
	 * Counts such as this one are kept as Strings, so callers parse them before doing arithmetic.
	 */
	private String numJobs;
	private String numReserved;
	private String numRun;
	private String numSlots;
	private String numSsusp;
	private String numUsusp;
	private String serverType;
	private List<Resource> staticResources;

	public String getBaseStatus() {
		return baseStatus;
	}

	public String getBatchStatus() {
		return batchStatus;
	}

	public String getHostName() {
		return hostName;
	}

	public String getJlPerUser() {
		return jlPerUser;
	}

	public String getNumJobs() {
		return numJobs;
	}

	public String getNumReserved() {
		return numReserved;
	}

	public String getNumRun() {
		return numRun;
	}

	public String getNumSlots() {
		return numSlots;
	}

	public String getNumSsusp() {
		return numSsusp;
	}

	public String getNumUsusp() {
		return numUsusp;
	}

	public String getServerType() {
		return serverType;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this host.
	 */
	public List<Resource> getStaticResources() {
		return staticResources;
	}
}
