package com.platform.gui.pac.exception;

/**
 * An LSF command or call failed.
 */
public class LSFException extends Exception {

	private static final long serialVersionUID = 1L;

	public LSFException(String message) {
		super(message);
	}
}
