/*
 * Wraps a set of abstract views for JAXB, written as resource elements.
 */
package com.platform.pws.model.lsfconfig;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The abstract views of a stored configuration.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LSFConfigResources {

	/**
	 * Null until setResources is called, and JAXB leaves a null field out; there is no getter.
	 */
	@XmlElement(name = "resource")
	private Set<LSFConfigResource> resources;

	public void setResources(Set<LSFConfigResource> resources) {
		this.resources = resources;
	}
}
