package com.platform.gui.framework.security.sync;

import com.platform.pws.util.PWSUtil;

import org.apache.log4j.Logger;

/**
 * Runs the synchronisation once when the web application starts; a failure is logged and the start goes on.
 */
public class StartupSynchronizer {

	private static final Logger logger = Logger.getLogger(StartupSynchronizer.class);

	private SynchronizeService synchronizeService;

	public void setSynchronizeService(SynchronizeService synchronizeService) {
		this.synchronizeService = synchronizeService;
	}

	public void start() {
		try {
			synchronizeService.synchronize();
		} catch (SynchronizeException e) {
			logger.error(PWSUtil.getMessage("exception.resource.synchronize", null, e.getMessage()), e);
		}
	}
}
