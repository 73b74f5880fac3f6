/*
 * Holds one LSF queue's detail with getters only: it declares no setters or constructor, and its
 * eleven fields match those LSFPseudoQueue sets.
 */
package com.platform.pws.model.queue;

/**
 * The detail of an LSF queue.
 */
public class LSFQueue {

	private String jlPerHost;
	private String jlPerProcessor;
	private String jlPerUser;
	/**
	 * Numeric-looking values such as this one are Strings, so callers parse them before
	 * arithmetic.
	 */
	private String maxNumJobSlots;
	private String numJob;
	private String numPend;
	private String numRun;
	private String numSsusp;
	private String priority;
	private String queueName;
	private String status;

	public String getJlPerHost() {
		return jlPerHost;
	}

	public String getJlPerProcessor() {
		return jlPerProcessor;
	}

	public String getJlPerUser() {
		return jlPerUser;
	}

	public String getMaxNumJobSlots() {
		return maxNumJobSlots;
	}

	public String getNumJob() {
		return numJob;
	}

	public String getNumPend() {
		return numPend;
	}

	public String getNumRun() {
		return numRun;
	}

	public String getNumSsusp() {
		return numSsusp;
	}

	public String getPriority() {
		return priority;
	}

	public String getQueueName() {
		return queueName;
	}

	/**
	 * Returns the status text as stored, or null when it was never assigned.
	 */
	public String getStatus() {
		return status;
	}
}
