package com.platform.pws.service;

import com.platform.gui.pac.batchservice.ClusterInfo;
import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.exception.LSFException;

import java.util.Arrays;

/**
 * Tells the users that LSF gives rights of its own.
 */
public class SecurityService {

	/**
	 * @return true when the user is an administrator of the cluster
	 */
	public boolean isLSFAdminUser(String userName) throws LSFException {
		for (ClusterInfo clusterInfo : LSFService.getInstance().getClusterInfoes()) {
			if (clusterInfo.getAdmins() != null && Arrays.asList(clusterInfo.getAdmins()).contains(userName)) {
				return true;
			}
		}
		return false;
	}
}
