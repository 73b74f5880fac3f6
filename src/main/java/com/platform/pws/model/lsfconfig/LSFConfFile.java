package com.platform.pws.model.lsfconfig;

/**
 * The keys of lsf.conf that the cluster parameters show.
 */
public class LSFConfFile {

	/** The lsf.conf keys of the cluster parameters (with the EGO keys that live in lsf.conf). */
	public static final String[] LSF_CONF_SECTION = { "LSF_MASTER_LIST", "LSF_SERVER_HOSTS", "LSF_LOG_MASK",
			"LSF_LOGDIR", "LSF_ROOT_REX", "LSF_ENABLE_EGO", "LSF_LIM_PORT", "LSF_RES_PORT", "LSF_CONFDIR",
			"LSF_EGO_ENVDIR", "LSF_STRIP_DOMAIN", "LSF_DISABLE_LSRUN", "LSF_UNIT_FOR_LIMITS", "LSF_AUTH",
			"LSF_PIM_SLEEPTIME", "LSF_HPC_EXTENSIONS", "EGO_SEC_CONF", "EGO_DEFINE_NCPUS", "EGO_ESLIM_TIMEOUT" };

	/** The EGO keys that live in lsf.conf; the other EGO keys live in ego.conf. */
	public static final String[] EGO_CONF_SECTION = { "EGO_SEC_CONF", "EGO_DEFINE_NCPUS", "EGO_ESLIM_TIMEOUT" };
}
