/*
 * Read-only holder for the attributes of one batch job. It has only getters and the default
 * constructor, so nothing in this class sets a field. Most values are kept as text; the id, start
 * and end times and exit status are numbers, and the submit time is a Date.
 */
package com.platform.gui.pac.batchservice;

import java.util.Date;

/**
 * An LSF job as the batch service reads it.
 */
public class Job {

	/**
	 * A primitive long, so the id reads 0 until a value is set.
	 */
	private long id;
	private String jobName;
	private String statusStr;
	private String command;
	private String user;
	private String exHosts;
	private String fromHost;
	private String queue;
	/**
	 * Unlike the start and end times, the submit time is a Date object and may be null when unset.
	 */
	private Date submitTime;
	/**
	 * The start and end times are primitive longs, so an unset time reads 0 rather than null.
	 */
	private long startTime;
	private long endTime;
	private String jobStatus;
	private String run;
	private String priority;
	private String infile;
	private String outfile;
	private String projectName;
	private String cwd;
	private String execCwd;
	private String askedHostsStr;
	private String application;
	private String description;
	private String jobGroup;
	/**
	 * Defaults to 0 when unset, which cannot be told apart from a real zero exit status.
	 */
	private int exitStatus;
	private String pendReason;
	private String mem;
	private String swap;
	private String nthreads;
	/**
	 * Process ids, thread and processor counts and memory figures are kept as strings, so callers
	 * must parse them before any arithmetic.
	 */
	private String pgidStr;
	private String pidStr;
	private String numProcessors;
	/**
	 * The CPU, user and system times and the run limit are kept as text in the form they were
	 * read, with no unit fixed here.
	 */
	private String cpuTime;
	private String uTime;
	private String sTime;
	private String runLimit;
	private String execUserName;
	private String execHome;
	private String resReq;
	private String userGroup;

	public long getId() {
		return id;
	}

	public String getJobName() {
		return jobName;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public String getCommand() {
		return command;
	}

	public String getUser() {
		return user;
	}

	public String getExHosts() {
		return exHosts;
	}

	public String getFromHost() {
		return fromHost;
	}

	public String getQueue() {
		return queue;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public String getRun() {
		return run;
	}

	public String getPriority() {
		return priority;
	}

	public String getInfile() {
		return infile;
	}

	public String getOutfile() {
		return outfile;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getCwd() {
		return cwd;
	}

	public String getExecCwd() {
		return execCwd;
	}

	public String getAskedHostsStr() {
		return askedHostsStr;
	}

	public String getApplication() {
		return application;
	}

	public String getDescription() {
		return description;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public int getExitStatus() {
		return exitStatus;
	}

	public String getPendReason() {
		return pendReason;
	}

	public String getMem() {
		return mem;
	}

	public String getSwap() {
		return swap;
	}

	public String getNthreads() {
		return nthreads;
	}

	public String getPgidStr() {
		return pgidStr;
	}

	public String getPidStr() {
		return pidStr;
	}

	public String getNumProcessors() {
		return numProcessors;
	}

	public String getCpuTime() {
		return cpuTime;
	}

	public String getuTime() {
		return uTime;
	}

	public String getsTime() {
		return sTime;
	}

	public String getRunLimit() {
		return runLimit;
	}

	public String getExecUserName() {
		return execUserName;
	}

	public String getExecHome() {
		return execHome;
	}

	public String getResReq() {
		return resReq;
	}

	public String getUserGroup() {
		return userGroup;
	}
}
