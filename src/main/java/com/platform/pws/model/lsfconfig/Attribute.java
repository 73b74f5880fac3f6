package com.platform.pws.model.lsfconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One key and its value in an LSF configuration file; the type tells the hosts view which file it
 * belongs to ("base" for lsf.cluster, "batch" for lsb.hosts).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Attribute {

	private String key;

	private String value;

	private String type;

	public Attribute() {
	}

	public Attribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
