package com.platform.gui.framework.security.model;

/**
 * The permission levels of a resource. A granted level satisfies a required one
 * when it holds all the bits of the required one.
 */
public enum Permission {
	NONE(0), VIEW(1), VIEW_CONTROL(3), VIEW_CONFIGURE(5), VIEW_CONFIGURE_CONTROL(7);

	private final int value;

	private Permission(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
