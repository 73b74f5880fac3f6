package com.platform.pws.model.security;

/**
 * The resources of the web services that permissions are granted on.
 */
public enum Resource {
	ALL_LSF_CONFIGURATION("All LSF Configuration"),
	ALL_HA_CONFIGURATION("All HA Configuration"),
	ALL_HOSTS("All Hosts");

	private final String resourceName;

	private Resource(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceName() {
		return resourceName;
	}
}
