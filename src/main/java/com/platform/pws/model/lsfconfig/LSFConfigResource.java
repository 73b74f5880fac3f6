package com.platform.pws.model.lsfconfig;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An abstract view of a stored configuration (the queues, the hosts...), made of sections of its files.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LSFConfigResource {

	/** The abstract views, each at /lsfconfig/{configId}/{name in lower case}. */
	public enum AbstractLSFConfigName {
		CLUSTERPARAMETERS, RESOURCES, HOSTS, HOSTGROUPS, QUEUES, USERS, USERGROUPS, RESOURCELIMITS, RESOURCERESERVATIONS
	}

	private AbstractLSFConfigName name;

	private Date lastModifiedTime;

	@XmlElement(name = "section")
	private Set<Section> sections = new LinkedHashSet<Section>();

	public LSFConfigResource() {
	}

	public LSFConfigResource(AbstractLSFConfigName name) {
		this.name = name;
	}

	public AbstractLSFConfigName getName() {
		return name;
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

	public void setSections(Set<Section> sections) {
		this.sections = sections;
	}
}
