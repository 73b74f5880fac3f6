/*
 * Wraps the stored configurations' summaries for JAXB, one configInfo element each.
 */
package com.platform.pws.model.lsfconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The stored configurations.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LSFConfigInfoList {

	/**
	 * Starts as an empty list with no setter, so entries are added through getConfigInfos.
	 */
	@XmlElement(name = "configInfo")
	private List<LSFConfigInfo> configInfos = new ArrayList<LSFConfigInfo>();

	public List<LSFConfigInfo> getConfigInfos() {
		return configInfos;
	}
}
