package com.platform.pws.service;

import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.exception.LSFException;
import com.platform.pws.model.ha.HAApplication;
import com.platform.pws.model.ha.HAApplicationList;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the instances of the HA services (EGO services) and their states.
 */
public class HAAppService {

	/**
	 * @return the instances that "egosh service list" shows of the service (of all when it is null), on the host
	 *         and in the state when they are given, from the start-th on, at most pageSize of them (0: all)
	 */
	public HAApplicationList getHAAppList(String serviceName, String hostName, String status, int start, int pageSize)
			throws LSFException {
		List<HAApplication> apps = new ArrayList<HAApplication>();
		for (String[] service : LSFService.getInstance().getServiceList()) {
			String host = service.length > 2 ? service[2] : null;
			if ((serviceName == null || serviceName.equals(service[0])) && (hostName == null || hostName.equals(host))
					&& (status == null || status.equals(service[1]))) {
				apps.add(new HAApplication(service[0], host, service[1]));
			}
		}
		int end = pageSize > 0 ? Math.min(apps.size(), start + pageSize) : apps.size();
		return new HAApplicationList(apps.subList(Math.min(start, end), end));
	}
}
