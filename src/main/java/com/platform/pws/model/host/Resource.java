package com.platform.pws.model.host;

/**
 * A static resource of a host and its value (a boolean resource has the value "yes").
 */
public class Resource {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
