/*
 * Holds the summary of one LSF host as a mutable bean: each of its twelve fields has a setter, but
 * only hostName and staticResources can be read back, as the others have no getter in this class.
 */
package com.platform.pws.model.host;

import java.util.List;

/**
 * The summary of an LSF host that the web services answer.
 */
public class LSFPseudoHost {

	/**
	 * Status and count fields are all Strings; values are stored as given, with no parsing or
	 * checks.
	 */
	private String baseStatus;
	private String batchStatus;
	private String hostName;
	private String jlPerUser;
	private String numJobs;
	private String numReserved;
	private String numRun;
	private String numSlots;
	private String numSsusp;
	private String numUsusp;
	private String serverType;
	private List<Resource> staticResources;

	public void setBaseStatus(String baseStatus) {
		this.baseStatus = baseStatus;
	}

	public void setBatchStatus(String batchStatus) {
		this.batchStatus = batchStatus;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setJlPerUser(String jlPerUser) {
		this.jlPerUser = jlPerUser;
	}

	public void setNumJobs(String numJobs) {
		this.numJobs = numJobs;
	}

	public void setNumReserved(String numReserved) {
		this.numReserved = numReserved;
	}

	public void setNumRun(String numRun) {
		this.numRun = numRun;
	}

	public void setNumSlots(String numSlots) {
		this.numSlots = numSlots;
	}

	public void setNumSsusp(String numSsusp) {
		this.numSsusp = numSsusp;
	}

	public void setNumUsusp(String numUsusp) {
		this.numUsusp = numUsusp;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public List<Resource> getStaticResources() {
		return staticResources;
	}

	/**
	 * Stores the list reference as passed, not a copy, and getStaticResources hands that same list
	 * back.
	 */
	public void setStaticResources(List<Resource> staticResources) {
		this.staticResources = staticResources;
	}
}
