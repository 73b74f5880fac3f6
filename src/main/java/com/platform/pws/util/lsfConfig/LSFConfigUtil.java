/*
 * Builds a map from each file key to its live path, using the cluster name, the LSF settings and
 * environment variables. loadLSFConfig then parses every file in that map's insertion order,
 * choosing the parser from each key. getLiveHostNames uses the same map to read only lsf.cluster.
 */
package com.platform.pws.util.lsfConfig;

import com.platform.gui.pac.batchservice.LSFConf;
import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.exception.LSFException;
import com.platform.pws.model.lsfconfig.Element;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.Section;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Finds and reads the cluster's live configuration files.
 */
public class LSFConfigUtil {

	private static final Logger logger = Logger.getLogger(LSFConfigUtil.class);

	/**
	 * Neither parser has fields, so one shared instance serves every call and every thread.
	 */
	private static final AbstractParser keyValueParser = new KeyValueFileParser();

	private static final AbstractParser sectionParser = new SectionFileParser();

	/**
	 * @return the live files by their keys: lsf.conf, ego.conf when EGO is enabled, lsf.cluster and lsf.shared in
	 *         LSF_CONFDIR, the lsb.* files in LSB_CONFDIR/cluster/configdir
	 */
	public static Map<String, File> getLiveFiles() throws LSFException {
		LSFConf lsfConf = LSFConf.getInstance();
		String clusterName = LSFService.getInstance().getClusterName();
		String confDir = lsfConf.getConfigValue("LSF_CONFDIR");
		// For example, LSB_CONFDIR /conf and cluster c1 give /conf/c1/configdir.
		File lsbDir = new File(new File(lsfConf.getConfigValue("LSB_CONFDIR"), clusterName), "configdir");
		Map<String, File> files = new LinkedHashMap<String, File>();
		// lsf.conf is found through the LSF_ENVDIR environment variable, not through LSF_CONFDIR;
		// when that variable is unset, the parent is null and the File names a bare relative
		// "lsf.conf".
		files.put("lsf_conf", new File(System.getenv("LSF_ENVDIR"), "lsf.conf"));
		// Any case of Y enables EGO. Otherwise ego_conf is left out, so the map holds 8 entries
		// instead of 9.
		if ("Y".equalsIgnoreCase(lsfConf.getConfigValue("LSF_ENABLE_EGO"))) {
			files.put("ego_conf", new File(System.getenv("EGO_CONFDIR"), "ego.conf"));
		}
		files.put("lsf_cluster", new File(confDir, "lsf.cluster." + clusterName));
		files.put("lsf_shared", new File(confDir, "lsf.shared"));
		for (String name : new String[] { "queues", "hosts", "params", "users", "resources" }) {
			files.put("lsb_" + name, new File(lsbDir, "lsb." + name));
		}
		return files;
	}

	/**
	 * @return the parser of the file with that key
	 */
	public static AbstractParser getParser(String fileName) {
		// The argument is a file key, not a file name: lsf_conf and ego_conf get the KEY=VALUE
		// parser, and every other key gets the section parser.
		return fileName.endsWith("_conf") ? keyValueParser : sectionParser;
	}

	/**
	 * @return the live configuration files as the model
	 */
	public static Set<LSFConfigFile> loadLSFConfig(Locale locale) throws LSFException, IOException, AbstractParser.ParserException {
		Set<LSFConfigFile> configFiles = new LinkedHashSet<LSFConfigFile>();
		for (Map.Entry<String, File> live : getLiveFiles().entrySet()) {
			if (logger.isDebugEnabled()) {
				logger.debug("loadLSFConfig(...) reads " + live.getValue());
			}
			// The first file that cannot be read or parsed ends the whole load with an exception,
			// and no partial set is returned.
			configFiles.add(getParser(live.getKey()).parse(live.getValue(), live.getKey(), locale));
		}
		return configFiles;
	}

	/**
	 * @return the hosts of the live lsf.cluster file
	 */
	public static Set<String> getLiveHostNames() throws Exception {
		// A HashSet drops a host that is listed twice and keeps no order.
		Set<String> hostNames = new HashSet<String>();
		// The default locale chooses the language of any syntax error message.
		LSFConfigFile lsfCluster = sectionParser.parse(getLiveFiles().get("lsf_cluster"), "lsf_cluster", Locale.getDefault());
		for (Section section : lsfCluster.getSections()) {
			// Sections that start with Begin Host are uncapitalized to "host"; each of their
			// elements is named by the first cell of its row.
			if ("host".equals(section.getName())) {
				for (Element element : section.getElements()) {
					hostNames.add(element.getName());
				}
			}
		}
		return hostNames;
	}
}
