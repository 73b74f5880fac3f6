/*
 * Holds one section of a configuration file: a name fixed at construction, an optional flag and
 * its elements in insertion order.
 */
package com.platform.pws.model.lsfconfig;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A section of an LSF configuration file ("Begin Queue" ... "End Queue" is named "queue").
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Section {

	private String name;

	/**
	 * A Boolean that stays null until set and has no getter here.
	 */
	private Boolean allowOtherSection;

	/**
	 * Element does not override equals, so equal-looking elements are all kept.
	 */
	@XmlElement(name = "element")
	private Set<Element> elements = new LinkedHashSet<Element>();

	public Section() {
	}

	public Section(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAllowOtherSection(Boolean allowOtherSection) {
		this.allowOtherSection = allowOtherSection;
	}

	public Set<Element> getElements() {
		return elements;
	}

	public void setElements(Set<Element> elements) {
		this.elements = elements;
	}
}
