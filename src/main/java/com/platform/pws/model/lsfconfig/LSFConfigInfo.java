/*
 * Holds a stored configuration's id, name, in-use flag and times as a mutable bean that JAXB binds
 * field by field.
 */
package com.platform.pws.model.lsfconfig;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * What is known of a stored configuration besides its files.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LSFConfigInfo {

	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int configId;

	private String name;

	/**
	 * A Boolean object, not a primitive: it is null until set, JAXB then leaves it out, and
	 * unboxing getInUse() in a condition throws NullPointerException.
	 */
	private Boolean inUse;

	private Date lastModifiedTime;

	private Date lastAppliedTime;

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

	public Boolean getInUse() {
		return inUse;
	}

	public void setInUse(Boolean inUse) {
		this.inUse = inUse;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Date getLastAppliedTime() {
		return lastAppliedTime;
	}

	public void setLastAppliedTime(Date lastAppliedTime) {
		this.lastAppliedTime = lastAppliedTime;
	}
}
