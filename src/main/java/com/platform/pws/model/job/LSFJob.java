/*
 * Holds the detail of one LSF job as a write-only bean: each of its thirty-eight fields has a
 * setter and none has a getter in this class. It covers all eleven fields of LSFPseudoJob and adds
 * twenty-seven more, among them mem, swap, runLimit and pidStr. The setters store values as given,
 * with no checks or conversions.
 */
package com.platform.pws.model.job;

/**
 * The detail of an LSF job that the web services answer.
 */
public class LSFJob {

	/**
	 * Primitive long, so it reads 0 until setJobId is called.
	 */
	private long jobId;
	private String jobName;
	private String user;
	private String jobStatus;
	private String queue;
	private String fromHost;
	private String exHosts;
	private String command;
	/**
	 * Each of the three times is a primitive long that stays 0 until set; no unit conversion
	 * happens here, so it holds whatever the caller passes.
	 */
	private long submitTimeGMT;
	/**
	 * From here on, values that read like numbers (runTime, priority, cpuTime, runLimit,
	 * numProcessors) are Strings, so no numeric checks apply.
	 */
	private String runTime;
	private String priority;
	private String infile;
	private String outfile;
	private long startTimeGMT;
	private long endTimeGMT;
	private String projectName;
	private String cwd;
	private String execCwd;
	private String askedHostsStr;
	private String application;
	private String description;
	private String jobGroup;
	private String exitStatus;
	private String pendReason;
	private String mem;
	private String swap;
	private String nthreads;
	/**
	 * The process ids arrive as text in pgidStr and pidStr, with no parsing.
	 */
	private String pgidStr;
	private String pidStr;
	private String numProcessors;
	private String cpuTime;
	private String uTime;
	private String sTime;
	private String runLimit;
	private String execUserName;
	private String execHome;
	private String resReq;
	private String userGroup;

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public void setFromHost(String fromHost) {
		this.fromHost = fromHost;
	}

	public void setExHosts(String exHosts) {
		this.exHosts = exHosts;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setSubmitTimeGMT(long submitTimeGMT) {
		this.submitTimeGMT = submitTimeGMT;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setInfile(String infile) {
		this.infile = infile;
	}

	public void setOutfile(String outfile) {
		this.outfile = outfile;
	}

	public void setStartTimeGMT(long startTimeGMT) {
		this.startTimeGMT = startTimeGMT;
	}

	public void setEndTimeGMT(long endTimeGMT) {
		this.endTimeGMT = endTimeGMT;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setCwd(String cwd) {
		this.cwd = cwd;
	}

	public void setExecCwd(String execCwd) {
		this.execCwd = execCwd;
	}

	public void setAskedHostsStr(String askedHostsStr) {
		this.askedHostsStr = askedHostsStr;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public void setExitStatus(String exitStatus) {
		this.exitStatus = exitStatus;
	}

	public void setPendReason(String pendReason) {
		this.pendReason = pendReason;
	}

	public void setMem(String mem) {
		this.mem = mem;
	}

	public void setSwap(String swap) {
		this.swap = swap;
	}

	public void setNthreads(String nthreads) {
		this.nthreads = nthreads;
	}

	public void setPgidStr(String pgidStr) {
		this.pgidStr = pgidStr;
	}

	public void setPidStr(String pidStr) {
		this.pidStr = pidStr;
	}

	public void setNumProcessors(String numProcessors) {
		this.numProcessors = numProcessors;
	}

	public void setCpuTime(String cpuTime) {
		this.cpuTime = cpuTime;
	}

	/**
	 * The setter names setuTime and setsTime keep the lowercase letter of the field names; callers
	 * must use these exact spellings.
	 */
	public void setuTime(String uTime) {
		this.uTime = uTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

	public void setRunLimit(String runLimit) {
		this.runLimit = runLimit;
	}

	public void setExecUserName(String execUserName) {
		this.execUserName = execUserName;
	}

	public void setExecHome(String execHome) {
		this.execHome = execHome;
	}

	public void setResReq(String resReq) {
		this.resReq = resReq;
	}

	/**
	 * Last of the setters; like the rest it overwrites the field with no null check.
	 */
	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}
}
