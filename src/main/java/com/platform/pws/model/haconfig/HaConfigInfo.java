/*
 * Holds one stored HA configuration's summary as a mutable bean that JAXB binds field by field,
 * each private field becoming a child element of haConfigInfo.
 */
package com.platform.pws.model.haconfig;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The summary of a stored HA configuration: its id, name, whether it is the one in use, and its times.
 */
@XmlRootElement(name = "haConfigInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class HaConfigInfo {

	/**
	 * Primitive, so it reads 0 until set and is always written.
	 */
	private int configId;

	private String name;

	/**
	 * False until set, and always written since a primitive cannot be null.
	 */
	private boolean inUse;

	/**
	 * Both dates stay null until set, and JAXB leaves a null field out of the XML.
	 */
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

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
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
