/*
 * Checked exception of SynchronizeService.synchronize; StartupSynchronizer logs it, and the start
 * goes on.
 */
package com.platform.gui.framework.security.sync;

/**
 * The synchronisation failed.
 */
public class SynchronizeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SynchronizeException(String message, Throwable cause) {
		super(message, cause);
	}
}
