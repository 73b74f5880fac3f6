package com.platform.pws.model.haconfig;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A stored HA configuration: its summary and its HA definitions.
 */
@XmlRootElement(name = "haConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class HaConfig {

	private HaConfigInfo haConfigInfo;

	@XmlElement(name = "haDefinition")
	private Set<HaDefinition> haDefinitions;

	HaConfig() {
	}

	/**
	 * A new configuration of the definitions, with a new summary.
	 */
	public HaConfig(Set<HaDefinition> haDefinitions) {
		this(haDefinitions, new HaConfigInfo());
	}

	public HaConfig(Set<HaDefinition> haDefinitions, HaConfigInfo haConfigInfo) {
		this.haDefinitions = haDefinitions;
		this.haConfigInfo = haConfigInfo;
	}

	public HaConfigInfo getHaConfigInfo() {
		return haConfigInfo;
	}

	public Set<HaDefinition> getHaDefinitions() {
		return haDefinitions;
	}
}
