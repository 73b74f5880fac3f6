package com.platform.pws.util.lsfConfig;

import com.platform.pws.model.lsfconfig.Attribute;
import com.platform.pws.model.lsfconfig.Element;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * The files of "Begin X" ... "End X" sections (lsf.cluster, lsf.shared, lsb.*), each section named X with
 * a lower-case first letter. A section of KEY = VALUE lines is one element of the pairs; a table (a
 * header line, then rows) is one element per row, named by its first cell, with an attribute per column.
 */
public class SectionFileParser extends AbstractParser {

	@Override
	protected void parse(List<String> lines, LSFConfigFile configFile, String fileName, Locale locale) throws ParserException {
		Section section = null;
		String sectionName = null;
		List<String> header = null;
		Element pairs = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.isEmpty()) {
				continue;
			}
			String[] words = line.split("\\s+");
			if ("Begin".equalsIgnoreCase(words[0])) {
				if (null != section || words.length != 2) {
					throw syntaxError(lines, i, fileName, locale);
				}
				sectionName = words[1];
				section = new Section(StringUtils.uncapitalize(sectionName));
				header = null;
				pairs = null;
			} else if (null == section) {
				throw syntaxError(lines, i, fileName, locale);
			} else if ("End".equalsIgnoreCase(words[0])) {
				if (words.length != 2 || !sectionName.equalsIgnoreCase(words[1])) {
					throw syntaxError(lines, i, fileName, locale);
				}
				configFile.getSections().add(section);
				section = null;
			} else if (null != pairs || (null == header && line.indexOf('=') > 0)) {
				if (null == pairs) {
					pairs = new Element();
					section.getElements().add(pairs);
				}
				pairs.getAttributes().add(pair(lines, i, fileName, locale));
			} else {
				List<String> cells = cells(line);
				if (null == cells || (null != header && cells.size() > header.size())) {
					throw syntaxError(lines, i, fileName, locale);
				}
				if (null == header) {
					header = cells;
					continue;
				}
				Element row = new Element(cells.get(0));
				for (int j = 0; j < cells.size(); j++) {
					row.getAttributes().add(new Attribute(header.get(j), cells.get(j)));
				}
				section.getElements().add(row);
			}
		}
		if (null != section) {
			throw syntaxError(lines, lines.size(), fileName, locale);
		}
	}

	/**
	 * @return the cells of a table line: words, or groups in (), [] or quotes; null when a group is not closed
	 */
	private static List<String> cells(String line) {
		List<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		int depth = 0;
		boolean quoted = false;
		for (char c : (line + " ").toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && (c == '(' || c == '[')) {
				depth++;
			} else if (!quoted && (c == ')' || c == ']')) {
				depth--;
			}
			if (!Character.isWhitespace(c) || quoted || depth > 0) {
				cell.append(c);
			} else if (cell.length() > 0) {
				cells.add(cell.toString());
				cell.setLength(0);
			}
		}
		return depth == 0 && !quoted ? cells : null;
	}

	/**
	 * @return true when the section is written as a table: its elements are named rows, or more than one
	 */
	public static boolean isTable(Section section) {
		for (Element element : section.getElements()) {
			if (null != element.getName()) {
				return true;
			}
		}
		return section.getElements().size() > 1;
	}

	@Override
	public String format(LSFConfigFile configFile) {
		StringBuilder text = new StringBuilder();
		for (Section section : configFile.getSections()) {
			String name = StringUtils.capitalize(section.getName());
			text.append("Begin ").append(name).append('\n');
			if (isTable(section)) {
				formatTable(section, text);
			} else {
				for (Element element : section.getElements()) {
					for (Attribute attr : element.getAttributes()) {
						text.append(attr.getKey()).append(" = ").append(StringUtils.defaultString(attr.getValue())).append('\n');
					}
				}
			}
			text.append("End ").append(name).append("\n\n");
		}
		return text.toString();
	}

	/**
	 * Writes the rows that have attributes under a header of all their columns, the column that holds the
	 * rows' names first (a row without it gets its name there); a missing or empty cell is "()".
	 */
	private static void formatTable(Section section, StringBuilder text) {
		List<String> columns = new ArrayList<String>();
		List<Element> rows = new ArrayList<Element>();
		for (Element element : section.getElements()) {
			if (!element.getAttributes().isEmpty()) {
				rows.add(element);
			}
			for (Attribute attr : element.getAttributes()) {
				if (!columns.contains(attr.getKey())) {
					columns.add(attr.getKey());
				}
			}
		}
		String keyColumn = null;
		for (int i = 0; i < columns.size() && null == keyColumn; i++) {
			keyColumn = columns.get(i);
			for (Element row : rows) {
				String value = value(row, keyColumn);
				if (null != value && !value.equals(row.getName())) {
					keyColumn = null;
					break;
				}
			}
		}
		if (null != keyColumn) {
			columns.remove(keyColumn);
			columns.add(0, keyColumn);
		}
		List<List<String>> table = new ArrayList<List<String>>();
		table.add(columns);
		for (Element row : rows) {
			List<String> cells = new ArrayList<String>();
			for (String column : columns) {
				String value = value(row, column);
				cells.add(StringUtils.isNotEmpty(value) ? value : column.equals(keyColumn) && null != row.getName() ? row.getName() : "()");
			}
			table.add(cells);
		}
		int[] widths = new int[columns.size()];
		for (List<String> cells : table) {
			for (int i = 0; i < cells.size(); i++) {
				widths[i] = Math.max(widths[i], cells.get(i).length());
			}
		}
		for (List<String> cells : table) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < cells.size(); i++) {
				line.append(StringUtils.rightPad(cells.get(i), widths[i] + 2));
			}
			text.append(line.toString().trim()).append('\n');
		}
	}

	/**
	 * @return the value of the element's attribute with that key (any case), null when it has none
	 */
	public static String value(Element element, String key) {
		for (Attribute attr : element.getAttributes()) {
			if (key.equalsIgnoreCase(attr.getKey())) {
				return StringUtils.defaultString(attr.getValue());
			}
		}
		return null;
	}
}
