package com.platform.pws.model.lsfconfig;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One element of a section: a row of a table (named by the row's key) or the key=value pairs of a block.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Element {

	private String name;

	private Date time;

	@XmlElement(name = "attribute")
	private Set<Attribute> attributes = new LinkedHashSet<Attribute>();

	public Element() {
	}

	public Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Set<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Set<Attribute> attributes) {
		this.attributes = attributes;
	}
}
