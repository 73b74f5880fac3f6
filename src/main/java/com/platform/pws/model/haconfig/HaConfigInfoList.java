/*
 * Pairs a list of HA configuration summaries with their count for JAXB, which writes both fields
 * directly.
 */
package com.platform.pws.model.haconfig;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The stored HA configurations and how many there are.
 */
@XmlRootElement(name = "haConfigInfos")
@XmlAccessorType(XmlAccessType.FIELD)
public class HaConfigInfoList {

	private int total;

	@XmlElement(name = "haConfigInfo")
	private List<HaConfigInfo> haConfigInfos;

	HaConfigInfoList() {
	}

	public HaConfigInfoList(List<HaConfigInfo> haConfigInfos) {
		this.haConfigInfos = haConfigInfos;
		// Counted once here, so later changes to the list leave total unchanged; a null list
		// throws NullPointerException.
		total = haConfigInfos.size();
	}

	public int getTotal() {
		return total;
	}
}
