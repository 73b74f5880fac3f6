package com.platform.gui.framework.security.resource;

/**
 * A resource group definition could not be read.
 */
public class LoadResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoadResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
