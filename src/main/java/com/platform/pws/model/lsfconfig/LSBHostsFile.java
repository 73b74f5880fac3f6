package com.platform.pws.model.lsfconfig;

/**
 * The columns of the HostGroup section of lsb.hosts that the host groups show.
 */
public class LSBHostsFile {

	public static final String[] HOSTGROUP_SECTION = { "GROUP_NAME", "GROUP_MEMBER", "CONDENSE", "GROUP_ADMIN" };
}
