package com.platform.gui.framework.security.sync;

/**
 * Brings the security data of the database in line with its definitions.
 */
public interface SynchronizeService {

	void synchronize() throws SynchronizeException;
}
