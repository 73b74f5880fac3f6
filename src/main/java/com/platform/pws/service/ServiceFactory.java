package com.platform.pws.service;

/**
 * Hands out the services of the web services that need no wiring.
 */
public class ServiceFactory {

	private static SecurityService securityService = new SecurityService();

	public static SecurityService getSecurityService() {
		return securityService;
	}
}
