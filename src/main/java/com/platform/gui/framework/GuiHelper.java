package com.platform.gui.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Serves the settings of the web services (conf/pws.conf, KEY=VALUE) and the work directory.
 * The folders can be moved with the system properties pws.conf.dir and pws.work.dir.
 */
public class GuiHelper {

	private static Logger logger = Logger.getLogger(GuiHelper.class);

	private static GuiHelper instance;

	private Properties props = new Properties();

	private String guiWorkDir;

	private GuiHelper() {
		File confFile = new File(getConfDir(), "pws.conf");
		InputStream in = null;
		try {
			in = new FileInputStream(confFile);
			props.load(in);
		} catch (IOException e) {
			logger.error("Could not read the settings " + confFile.getAbsolutePath() + ": " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		File workDir = new File(System.getProperty("pws.work.dir", "target/work"));
		workDir.mkdirs();
		guiWorkDir = workDir.getAbsolutePath();
		if (logger.isDebugEnabled()) {
			logger.debug("settings " + confFile.getAbsolutePath() + " " + props + ", work directory " + guiWorkDir);
		}
	}

	public static synchronized GuiHelper getInstance() {
		if (instance == null) {
			instance = new GuiHelper();
		}
		return instance;
	}

	public Properties getProps() {
		return props;
	}

	public String getGuiWorkDir() {
		return guiWorkDir;
	}

	/**
	 * @return the settings directory (system property pws.conf.dir, default conf)
	 */
	public File getConfDir() {
		return new File(System.getProperty("pws.conf.dir", "conf"));
	}

	/**
	 * @return true when PWS_READ_CONF_FROM_DB is Y (or YES, TRUE)
	 */
	public boolean isReadConfFromDB() {
		String value = props.getProperty("PWS_READ_CONF_FROM_DB", "N").trim();
		return "Y".equalsIgnoreCase(value) || "YES".equalsIgnoreCase(value) || "TRUE".equalsIgnoreCase(value);
	}
}
