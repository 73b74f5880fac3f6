package com.platform.gui.pac.batchservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Reads the values of lsf.conf in LSF_ENVDIR.
 */
public class LSFConf {

	private static Logger logger = Logger.getLogger(LSFConf.class);

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{?(\\w+)\\}?");

	private static LSFConf instance = new LSFConf();

	public static LSFConf getInstance() {
		return instance;
	}

	/**
	 * @return the value of the key in lsf.conf, without its quotes and with the
	 *         environment variables that it names filled in; null when it is not set
	 */
	public String getConfigValue(String key) {
		File lsfConf = new File(System.getenv("LSF_ENVDIR"), "lsf.conf");
		String value = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(lsfConf));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (!line.startsWith("#") && eq > 0 && line.substring(0, eq).trim().equals(key)) {
					value = line.substring(eq + 1).trim().replace("\"", "");
				}
			}
		} catch (IOException e) {
			logger.error("Could not read " + lsfConf.getAbsolutePath() + ": " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		if (value == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String env = System.getenv(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(env == null ? "" : env));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
