package com.platform.pws.util.lsfConfig;

import com.platform.pws.model.lsfconfig.Attribute;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.util.PWSUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Reads a kind of LSF configuration file into the model and writes the model back in the same syntax.
 */
public abstract class AbstractParser {

	/** Bad syntax in an LSF configuration file. */
	public static class ParserException extends Exception {

		private static final long serialVersionUID = 1L;

		public ParserException(String message) {
			super(message);
		}
	}

	/**
	 * @param name the file key that names the model (lsf_conf, lsb_queues...)
	 * @return the file as the model
	 */
	public LSFConfigFile parse(File file, String name, Locale locale) throws IOException, ParserException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		// one entry per line of the file: comments go, a line ending in \ takes in the next
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).replaceFirst("#.*", "").trim();
			for (int j = i + 1; line.endsWith("\\") && j < lines.size(); j++) {
				line = line.substring(0, line.length() - 1) + " " + lines.get(j).replaceFirst("#.*", "").trim();
				lines.set(j, "");
			}
			lines.set(i, line);
		}
		LSFConfigFile configFile = new LSFConfigFile();
		configFile.setName(name);
		parse(lines, configFile, file.getName(), locale);
		return configFile;
	}

	/**
	 * Fills the model with the lines of the file (empty where there was no content).
	 */
	protected abstract void parse(List<String> lines, LSFConfigFile configFile, String fileName, Locale locale) throws ParserException;

	/**
	 * @return the text of the file in LSF's syntax
	 */
	public abstract String format(LSFConfigFile configFile);

	/**
	 * @return the KEY=VALUE line at that index as an attribute
	 */
	protected Attribute pair(List<String> lines, int index, String fileName, Locale locale) throws ParserException {
		String line = lines.get(index);
		int eq = line.indexOf('=');
		if (eq <= 0 || !line.substring(0, eq).trim().matches("[\\w/]+")) {
			throw syntaxError(lines, index, fileName, locale);
		}
		return new Attribute(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
	}

	protected ParserException syntaxError(List<String> lines, int index, String fileName, Locale locale) {
		String line = index < lines.size() ? lines.get(index) : "";
		return new ParserException(PWSUtil.getMessage("error.lsf.configuration.file.syntax", locale, fileName, String.valueOf(index + 1), line));
	}
}
