package com.platform.pws.model.haconfig;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The hosts that may run HA services: those with the mg resource.
 */
@XmlRootElement(name = "eligiblehosts")
@XmlAccessorType(XmlAccessType.FIELD)
public class Eligiblehosts {

	@XmlElement(name = "host")
	private List<String> hosts;

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}
}
