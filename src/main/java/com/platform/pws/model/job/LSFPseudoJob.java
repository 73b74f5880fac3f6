/*
 * Holds the summary of one LSF job as a write-only bean: eleven fields, each with a setter and
 * none with a getter in this class, all of them also found in LSFJob.
 */
package com.platform.pws.model.job;

/**
 * The summary of an LSF job that the web services answer.
 */
public class LSFPseudoJob {

	/**
	 * Primitive long, reading 0 until setJobId is called.
	 */
	private long jobId;
	private String jobName;
	private String jobStatus;
	private String command;
	private String user;
	private String exHosts;
	private String fromHost;
	private String queue;
	/**
	 * The three times are primitive longs that stay 0 when never set.
	 */
	private long submitTimeGMT;
	private long startTimeGMT;
	private long endTimeGMT;

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setExHosts(String exHosts) {
		this.exHosts = exHosts;
	}

	public void setFromHost(String fromHost) {
		this.fromHost = fromHost;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public void setSubmitTimeGMT(long submitTimeGMT) {
		this.submitTimeGMT = submitTimeGMT;
	}

	public void setStartTimeGMT(long startTimeGMT) {
		this.startTimeGMT = startTimeGMT;
	}

	public void setEndTimeGMT(long endTimeGMT) {
		this.endTimeGMT = endTimeGMT;
	}
}
