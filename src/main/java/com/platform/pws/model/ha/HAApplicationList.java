/*
 * Wraps HA service instances for JAXB, written under haApplications with one haApplication element
 * per entry, bound through the field rather than the getter.
 */
package com.platform.pws.model.ha;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Instances of HA services.
 */
@XmlRootElement(name = "haApplications")
@XmlAccessorType(XmlAccessType.FIELD)
public class HAApplicationList {

	@XmlElement(name = "haApplication")
	private List<HAApplication> haApplications;

	/**
	 * JAXB needs this no-argument constructor to unmarshal.
	 */
	HAApplicationList() {
	}

	public HAApplicationList(List<HAApplication> haApplications) {
		// Keeps the caller's list itself, not a copy.
		this.haApplications = haApplications;
	}

	public List<HAApplication> getHAApplicationList() {
		return haApplications;
	}
}
