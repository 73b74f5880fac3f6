package com.platform.pws.model.lsfconfig;

/**
 * The keys of lsb.params that the cluster parameters show.
 */
public class LSBParamsFile {

	public static final String[] PARAMS_SECTION = { "DEFAULT_QUEUE", "DEFAULT_PROJECT", "MBD_SLEEP_TIME",
			"SBD_SLEEP_TIME", "JOB_ACCEPT_INTERVAL", "JOB_SCHEDULING_INTERVAL", "CLEAN_PERIOD", "MAX_JOB_NUM",
			"MAX_PEND_JOBS", "MAX_JOB_ARRAY_SIZE", "MAX_SBD_FAIL", "MAX_USER_PRIORITY", "ENABLE_EVENT_STREAM",
			"PARALLEL_SCHED_BY_SLOT" };
}
