package com.platform.pws.util.lsfConfig;

import com.platform.pws.model.lsfconfig.Attribute;
import com.platform.pws.model.lsfconfig.Element;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.LSFConfigResource;
import com.platform.pws.model.lsfconfig.Section;
import com.platform.pws.util.PWSUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Checks the LSF configuration that a client sends. Each check answers "" when it is valid, otherwise the
 * message that names the key and the value at fault.
 */
public class LSFFieldValidator {

	/** The keys whose values LSF takes as whole numbers. */
	private static final String NUMBER_KEYS = ".*(_PORT|_TIME|_INTERVAL|_TIMEOUT|_LIMIT)|PRIORITY|NICE|MXJ|SLOTS|JOBS|MAX_JOBS|JL/[PUH]|INTERVAL|SERVER";

	/** The keys whose values LSF takes as Y or N. */
	private static final String YES_NO_KEYS = "(.*_)?(EN|DIS)ABLE(_.*)?|INCREASING|RESERVE";

	/** The values that leave a key to its default. */
	private static final String DEFAULT_VALUES = "|-|\\(\\)|!";

	public static String validateLSFConfigFileStruct(LSFConfigFile configFile, Locale locale) {
		return validateStruct(configFile.getSections(), locale);
	}

	public static String validateLSFConfigResourceStruct(LSFConfigResource resource, Locale locale) {
		return validateStruct(resource.getSections(), locale);
	}

	private static String validateStruct(Set<Section> sections, Locale locale) {
		return isWellFormed(sections) ? "" : PWSUtil.getMessage("error.lsf.configuration.struct.invalid", locale);
	}

	/**
	 * @return true when there are sections, each named and with elements, whose attributes all have keys
	 */
	private static boolean isWellFormed(Set<Section> sections) {
		// No sections at all is not well formed. An element may have an empty attribute list, but
		// not a null one.
		if (null == sections || sections.isEmpty()) {
			return false;
		}
		for (Section section : sections) {
			if (null == section.getName() || null == section.getElements() || section.getElements().isEmpty()) {
				return false;
			}
			for (Element element : section.getElements()) {
				if (null == element.getAttributes()) {
					return false;
				}
				for (Attribute attr : element.getAttributes()) {
					if (StringUtils.isBlank(attr.getKey())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** lsf.conf */
	public static String validateLSFConfFile(Section section, Locale locale) {
		return check(section, locale);
	}

	/** ego.conf */
	public static String validateEgoConfFile(Section section, Locale locale) {
		return check(section, locale);
	}

	/** The ClusterAdmins section of lsf.cluster: the primary administrator must stay first. */
	public static String validatePrimaryAdmin(Section section, Locale locale) {
		String result = check(section, locale, "ADMINISTRATORS");
		if (!"".equals(result)) {
			return result;
		}
		// With no primary administrator known, the order is not checked.
		String primaryAdmin = PWSUtil.getPrimaryAdmin();
		for (Element element : section.getElements()) {
			String admins = SectionFileParser.value(element, "ADMINISTRATORS");
			if (null == admins) {
				continue; // an empty row of a table
			}
			// Parentheses and quotes become spaces before the first word is taken, so "(adm1
			// adm2)" gives adm1.
			if (!primaryAdmin.isEmpty() && !primaryAdmin.equals(admins.replaceAll("[()\"]", " ").trim().split("\\s+")[0])) {
				return PWSUtil.getMessage("error.lsf.configuration.admin.primary", locale, "ADMINISTRATORS", admins, primaryAdmin);
			}
		}
		return "";
	}

	/** The Host section of lsf.cluster. */
	public static String validateClusterHosts(Section section, Locale locale) {
		return check(section, locale, "HOSTNAME");
	}

	/** The Parameters section of lsf.cluster. */
	public static String validateClusterParamSection(Section section, Locale locale) {
		return check(section, locale);
	}

	/** A section of lsf.shared: a resource needs a name and a known type. */
	public static String validateResourcesSection(Section section, Locale locale) {
		// Only the resource section is checked. Every other section of lsf.shared passes.
		if (!"resource".equalsIgnoreCase(section.getName())) {
			return "";
		}
		String result = check(section, locale, "RESOURCENAME", "TYPE");
		// TYPE is matched without regard to case.
		return "".equals(result) ? checkOneOf(section, "TYPE", "Boolean|Numeric|String", locale) : result;
	}

	/** A section of lsb.queues: a queue needs its name. */
	public static String validateQueuesSection(Section section, Locale locale) {
		return "queue".equalsIgnoreCase(section.getName()) ? check(section, locale, "QUEUE_NAME") : check(section, locale);
	}

	/**
	 * A section of lsb.hosts: a host group needs a name and members, each a host of the cluster, another
	 * group, all, others, or a pattern (~host, host+2, host*).
	 */
	public static String validateHostsFile(Section section, Locale locale) throws Exception {
		if (!"hostGroup".equalsIgnoreCase(section.getName())) {
			return check(section, locale);
		}
		String result = check(section, locale, "GROUP_NAME", "GROUP_MEMBER");
		if (!"".equals(result)) {
			return result;
		}
		Set<String> known = LSFConfigUtil.getLiveHostNames();
		// The groups of this section are added as well, so a member may name a group defined later
		// in it.
		known.addAll(Arrays.asList("all", "others", "default"));
		for (Element element : section.getElements()) {
			known.add(SectionFileParser.value(element, "GROUP_NAME"));
		}
		for (Element element : section.getElements()) {
			String members = SectionFileParser.value(element, "GROUP_MEMBER");
			if (null == members) {
				continue; // an empty row of a table
			}
			// Parentheses become spaces, so "(h1 h2)" gives h1 and h2.
			for (String member : members.replaceAll("[()]", " ").trim().split("\\s+")) {
				// A member that starts with ~ or !, or holds *, + or [, is taken as a pattern.
				// Examples are ~h1, h1+2, h* and h[1-4].
				if (!known.contains(member) && !member.matches("[~!].*|.*[*+\\[].*")) {
					return PWSUtil.getMessage("error.lsf.configuration.host.unknown", locale, "GROUP_MEMBER", members, member);
				}
			}
		}
		return "";
	}

	/** The Parameters section of lsb.params. */
	public static String validateParamsSection(Section section, Locale locale) {
		return check(section, locale);
	}

	/** The User section of lsb.users. */
	public static String validateUserSection(Section section, Locale locale) {
		return check(section, locale, "USER_NAME");
	}

	/** A UserGroup section of lsb.users. */
	public static String validateUserGroupSection(Section section, Locale locale) {
		return check(section, locale, "GROUP_NAME", "GROUP_MEMBER");
	}

	/** A Limit section of lsb.resources. */
	public static String validateLimitSection(Section section, Locale locale) {
		return check(section, locale, "NAME");
	}

	/** A ResourceReservation section of lsb.resources. */
	public static String validateReservationSection(Section section, Locale locale) {
		return check(section, locale, "NAME");
	}

	/** The ReservationUsage section of lsb.resources: a resource and how it is reserved. */
	public static String validateReservationUsageSection(Section section, Locale locale) {
		String result = check(section, locale, "RESOURCE");
		// "()" is accepted as a METHOD, but it is left out of the message.
		return "".equals(result) ? checkOneOf(section, "METHOD", "PER_JOB|PER_HOST|PER_TASK|\\(\\)", locale) : result;
	}

	/**
	 * Checks that each element (but the empty rows of a table, which are not written) has the required keys,
	 * and the values that LSF takes as numbers, as Y or N, or as a log level.
	 */
	private static String check(Section section, Locale locale, String... requiredKeys) {
		boolean table = SectionFileParser.isTable(section);
		for (Element element : section.getElements()) {
			// Empty rows of a table are skipped. In any other section, an empty element still
			// needs its required keys.
			if (table && element.getAttributes().isEmpty()) {
				continue;
			}
			for (String key : requiredKeys) {
				// A blank value counts as missing.
				if (StringUtils.isBlank(SectionFileParser.value(element, key))) {
					return PWSUtil.getMessage("error.lsf.configuration.value.missing", locale, section.getName(), key);
				}
			}
			for (Attribute attr : element.getAttributes()) {
				// Keys are upper-cased, so they match without regard to case. String.matches needs
				// the whole key to match, so LSF_LIM_PORT and JL/U are number keys but PORTS is
				// not.
				String key = attr.getKey().toUpperCase();
				// A null value counts as "". Quotes are removed and the value is trimmed before it
				// is checked.
				String value = StringUtils.defaultString(attr.getValue()).replace("\"", "").trim();
				// The pattern is \d+|-|\(\)|!, so "10", "-", "()" and "!" pass, while "" and "-5"
				// fail.
				if (key.matches(NUMBER_KEYS) && !value.matches("\\d+" + DEFAULT_VALUES)) {
					return PWSUtil.getMessage("error.lsf.configuration.value.number", locale, attr.getKey(), attr.getValue());
				}
				// (?i) applies to every alternative, so Y, no and YES all pass. An empty value
				// fails.
				if (key.matches(YES_NO_KEYS) && !value.matches("(?i)y|n|yes|no" + DEFAULT_VALUES)) {
					return PWSUtil.getMessage("error.lsf.configuration.value.yes.no", locale, attr.getKey(), attr.getValue());
				}
				// The match is exact and case-sensitive, with no default values. LOG_DEBUG2
				// passes, while LOG_DEBUG4 and "" fail.
				if (key.endsWith("LOG_MASK") && !value.matches("LOG_(EMERG|ALERT|CRIT|ERR|WARNING|NOTICE|INFO|DEBUG[1-3]?)")) {
					return PWSUtil.getMessage("error.lsf.configuration.value.one.of", locale, attr.getKey(), attr.getValue(), "LOG_ERR, LOG_WARNING, LOG_INFO, LOG_DEBUG...");
				}
			}
		}
		return "";
	}

	/**
	 * @return "" when each value of the key (if set) matches the choices, a regular expression
	 */
	private static String checkOneOf(Section section, String key, String choices, Locale locale) {
		for (Element element : section.getElements()) {
			String value = SectionFileParser.value(element, key);
			// An unset key passes. The value is compared as stored, without stripping quotes.
			if (null != value && !value.matches("(?i)" + choices)) {
				// For the choices of METHOD, the message lists "PER_JOB, PER_HOST, PER_TASK".
				return PWSUtil.getMessage("error.lsf.configuration.value.one.of", locale, key, value, choices.replace("|\\(\\)", "").replace("|", ", "));
			}
		}
		return "";
	}
}
