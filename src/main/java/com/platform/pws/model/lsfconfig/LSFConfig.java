/*
 * Bundles a stored configuration's information and files; JAXB writes each file as a configFile
 * element.
 */
package com.platform.pws.model.lsfconfig;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A stored configuration: its information and its files.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LSFConfig {

	private LSFConfigInfo configInfo;

	/**
	 * Starts empty with no setter, so files are added through getConfigFiles; it keeps insertion
	 * order, and as LSFConfigFile does not override equals, same-named files are both kept.
	 */
	@XmlElement(name = "configFile")
	private Set<LSFConfigFile> configFiles = new LinkedHashSet<LSFConfigFile>();

	public LSFConfigInfo getConfigInfo() {
		return configInfo;
	}

	public void setConfigInfo(LSFConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

	public Set<LSFConfigFile> getConfigFiles() {
		return configFiles;
	}
}
