/*
 * Holds one configuration file of a stored configuration: its name, modification time and
 * sections, which JAXB writes as section elements in insertion order.
 */
package com.platform.pws.model.lsfconfig;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An LSF configuration file of a stored configuration, named by its file key (lsf_conf, lsb_queues...).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LSFConfigFile {

	/**
	 * Marked transient, so it is neither written to nor read from XML and reads 0 after
	 * unmarshalling until setConfigId is called.
	 */
	@XmlTransient
	private int configId;

	private String name;

	private Date lastModifiedTime;

	@XmlElement(name = "section")
	private Set<Section> sections = new LinkedHashSet<Section>();

	public int getConfigId() {
		return configId;
	}

	public void setConfigId(int configId) {
		this.configId = configId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Set<Section> getSections() {
		return sections;
	}

	/**
	 * Replaces the whole set with the given reference, which may drop the insertion-ordered
	 * LinkedHashSet the field starts with.
	 */
	public void setSections(Set<Section> sections) {
		this.sections = sections;
	}
}
