package com.platform.LSFJobFlow.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the configuration API of the job flow product: reads KEY=VALUE from its js.conf, the file of the
 * system property js.conf (default stubs/jobflow/js.conf).
 */
public class JFConfigManager {

	/**
	 * @return the value of the key, null when it is not set or the file can't be read
	 */
	public static String getConfig(String key) {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("js.conf", "stubs/jobflow/js.conf"))) {
			props.load(in);
		} catch (IOException e) {
			return null;
		}
		return props.getProperty(key);
	}
}
