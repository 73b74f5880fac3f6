package com.platform.pws.service;

import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.exception.LSFException;
import com.platform.pws.model.host.LSFPseudoHost;
import com.platform.pws.model.host.Resource;
import com.platform.pws.util.PWSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Tells the hosts of the cluster and their static resources.
 */
public class HostsService {

	/**
	 * @param hostNames the hosts to show, comma separated; null for all
	 * @param hostType the type the hosts must have, when it is given
	 * @param hostModel the model the hosts must have, when it is given
	 * @param start how many of the hosts to skip
	 * @param locale the language of the error message
	 * @return the hosts that "lshosts" shows, each with its boolean static resources (value "yes")
	 */
	public List<LSFPseudoHost> getHosts(String hostNames, String hostType, String hostModel, int start, Locale locale) throws LSFException {
		String out;
		try {
			out = LSFService.getInstance().runCommand("lshosts " + StringUtils.join(PWSUtil.toList(hostNames), ' '));
		} catch (LSFException e) {
			throw new LSFException(PWSUtil.getMessage("exception.hosts.get.failed", locale, e.getMessage()));
		}
		List<LSFPseudoHost> hosts = new ArrayList<LSFPseudoHost>();
		for (String line : out.split("\n")) {
			// HOST_NAME type model cpuf ncpus maxmem maxswp server (RESOURCES)
			String[] columns = line.trim().split("\\s+");
			int open = line.indexOf('(');
			if (open < 0 || (hostType != null && !hostType.equals(columns[1])) || (hostModel != null && !hostModel.equals(columns[2]))) {
				continue;
			}
			List<Resource> resources = new ArrayList<Resource>();
			for (String name : line.substring(open + 1, line.indexOf(')', open)).trim().split("\\s+")) {
				if (name.length() > 0) {
					Resource resource = new Resource();
					resource.setName(name);
					resource.setValue("yes");
					resources.add(resource);
				}
			}
			LSFPseudoHost host = new LSFPseudoHost();
			host.setHostName(columns[0]);
			host.setStaticResources(resources);
			hosts.add(host);
		}
		return hosts.subList(Math.min(start, hosts.size()), hosts.size());
	}
}
