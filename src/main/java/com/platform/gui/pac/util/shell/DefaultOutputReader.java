package com.platform.gui.pac.util.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Collects what a process writes on one of its output streams.
 */
public class DefaultOutputReader {

	private Logger logger;

	private StringBuffer buffer = new StringBuffer();

	public DefaultOutputReader(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Reads the stream to its end into the buffer, a line at a time.
	 */
	public void read(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append("\n");
			}
		} catch (IOException e) {
			logger.error("Could not read the output of a command: " + e.getMessage());
		}
	}

	public StringBuffer getBuffer() {
		return buffer;
	}
}
