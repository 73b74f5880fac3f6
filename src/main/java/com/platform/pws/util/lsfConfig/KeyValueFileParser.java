/*
 * Turns the lines that AbstractParser.parse hands over, already stripped of comments and joined,
 * into a single section of pairs, and writes any model back as one KEY=VALUE line per attribute.
 */
package com.platform.pws.util.lsfConfig;

import com.platform.pws.model.lsfconfig.Attribute;
import com.platform.pws.model.lsfconfig.Element;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.Section;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * The KEY=VALUE files (lsf.conf, ego.conf): one "parameters" section holding one element of the pairs.
 */
public class KeyValueFileParser extends AbstractParser {

	@Override
	protected void parse(List<String> lines, LSFConfigFile configFile, String fileName, Locale locale) throws ParserException {
		Element element = new Element();
		for (int i = 0; i < lines.size(); i++) {
			// Blank lines are skipped, including the lines that were emptied when a trailing
			// backslash pulled them into the line before.
			if (!lines.get(i).isEmpty()) {
				// pair throws a ParserException for any line with no key before its '='.
				element.getAttributes().add(pair(lines, i, fileName, locale));
			}
		}
		Section section = new Section("parameters");
		section.getElements().add(element);
		configFile.getSections().add(section);
	}

	@Override
	public String format(LSFConfigFile configFile) {
		StringBuilder text = new StringBuilder();
		for (Section section : configFile.getSections()) {
			for (Element element : section.getElements()) {
				for (Attribute attr : element.getAttributes()) {
					// Every section and element is flattened into one list, and their names are
					// not written; a null value is written as KEY= with nothing after it.
					text.append(attr.getKey()).append('=').append(StringUtils.defaultString(attr.getValue())).append('\n');
				}
			}
		}
		return text.toString();
	}
}
