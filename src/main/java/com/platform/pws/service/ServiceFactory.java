package com.platform.pws.service;

/**
 * Hands out the services of the web services that need no wiring.
 */
public class ServiceFactory {

	private static SecurityService securityService = new SecurityService();

	private static HAAppService haAppService = new HAAppService();

	private static HostsService hostsService = new HostsService();

	public static SecurityService getSecurityService() {
		return securityService;
	}

	public static HAAppService getHAAppService() {
		return haAppService;
	}

	public static HostsService getHostsService() {
		return hostsService;
	}
}
