/*
 * Holds the summary of one LSF queue as a write-only bean: eleven String fields, each with a
 * setter and none with a getter in this class, the same fields that LSFQueue reads.
 */
package com.platform.pws.model.queue;

/**
 * The summary of an LSF queue that the web services answer.
 */
public class LSFPseudoQueue {

	/**
	 * Limits and counts are Strings stored as given, so no parsing or range check happens here.
	 */
	private String jlPerHost;
	private String jlPerProcessor;
	private String jlPerUser;
	private String maxNumJobSlots;
	private String numJob;
	private String numPend;
	private String numRun;
	private String numSsusp;
	private String priority;
	private String queueName;
	private String status;

	public void setJlPerHost(String jlPerHost) {
		this.jlPerHost = jlPerHost;
	}

	public void setJlPerProcessor(String jlPerProcessor) {
		this.jlPerProcessor = jlPerProcessor;
	}

	public void setJlPerUser(String jlPerUser) {
		this.jlPerUser = jlPerUser;
	}

	public void setMaxNumJobSlots(String maxNumJobSlots) {
		this.maxNumJobSlots = maxNumJobSlots;
	}

	public void setNumJob(String numJob) {
		this.numJob = numJob;
	}

	public void setNumPend(String numPend) {
		this.numPend = numPend;
	}

	public void setNumRun(String numRun) {
		this.numRun = numRun;
	}

	public void setNumSsusp(String numSsusp) {
		this.numSsusp = numSsusp;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * The queue name has no special handling either; any String, null included, is stored.
	 */
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
