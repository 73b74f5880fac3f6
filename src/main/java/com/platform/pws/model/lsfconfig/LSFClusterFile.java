package com.platform.pws.model.lsfconfig;

/**
 * The keys of the Parameters section of lsf.cluster that the cluster parameters show.
 */
public class LSFClusterFile {

	public static final String[] PARAMS_SECTION = { "PRODUCTS", "ADJUST_DURATION", "ELIM_ABORT_VALUE", "ELIMARGS",
			"EXINTERVAL", "FLOAT_CLIENTS", "FLOAT_CLIENTS_ADDR_RANGE", "HOST_INACTIVITY_LIMIT",
			"MASTER_INACTIVITY_LIMIT", "PROBE_TIMEOUT", "RETRY_LIMIT" };
}
