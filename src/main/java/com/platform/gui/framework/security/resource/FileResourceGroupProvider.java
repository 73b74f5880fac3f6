/*
 * Builds a ResourceGroup tree from one XML definition file. listProviders finds the .xml files of
 * the resourcegroups folder under the settings directory, and load parses one of them into a
 * group, its resources and their permission levels. The objects are linked both ways but not
 * saved, and each load call parses the file anew. Any failure is wrapped in a
 * LoadResourceException.
 */
package com.platform.gui.framework.security.resource;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.framework.security.model.Permission;
import com.platform.gui.framework.security.model.Resource;
import com.platform.gui.framework.security.model.ResourceGroup;
import com.platform.gui.framework.security.model.ResourcePermission;
import com.platform.pws.util.PWSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a resource group from a definition file (*.xml) of the folder resourcegroups in the settings directory:
 * <pre>
 * &lt;resourceGroup name="Reports"&gt;
 *   &lt;resource name="..." permissions="NONE VIEW VIEW_CONTROL VIEW_CONFIGURE VIEW_CONFIGURE_CONTROL" default="VIEW"/&gt;
 * &lt;/resourceGroup&gt;
 * </pre>
 */
public class FileResourceGroupProvider implements ResourceGroupProvider {

	private static final Logger logger = Logger.getLogger(FileResourceGroupProvider.class);

	private final File file;

	public FileResourceGroupProvider(File file) {
		this.file = file;
	}

	/**
	 * @return a provider for each definition file of the folder, in the order of their names
	 */
	public static List<ResourceGroupProvider> listProviders() {
		List<ResourceGroupProvider> providers = new ArrayList<ResourceGroupProvider>();
		// listFiles gives null when the folder is missing or cannot be listed, and then the list
		// comes back empty.
		File[] files = new File(GuiHelper.getInstance().getConfDir(), "resourcegroups").listFiles();
		if (files != null) {
			// Sorting File objects orders them by path name, so a.xml comes before b.xml on every
			// call.
			Arrays.sort(files);
			for (File file : files) {
				if (file.getName().endsWith(".xml")) {
					providers.add(new FileResourceGroupProvider(file));
				}
			}
		}
		return providers;
	}

	public ResourceGroup load() throws LoadResourceException {
		if (logger.isDebugEnabled()) {
			logger.debug("Load the resource group of " + file.getAbsolutePath());
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			ResourceGroup group = new ResourceGroup();
			group.setName(root.getAttribute("name"));
			NodeList nodes = root.getElementsByTagName("resource");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				Resource resource = new Resource();
				resource.setName(node.getAttribute("name"));
				resource.setResourceGroup(group);
				// StringUtils.split breaks on whitespace; a missing attribute reads as an empty
				// string, giving a resource with no levels.
				for (String level : StringUtils.split(node.getAttribute("permissions"))) {
					ResourcePermission permission = new ResourcePermission();
					permission.setResource(resource);
					// valueOf throws on an unknown name, which fails the whole file; VIEW_CONTROL,
					// for example, stores 3.
					permission.setPermission(Permission.valueOf(level).intValue());
					// Matched by exact name, so only the level equal to the default attribute is
					// true and all others are false.
					permission.setDefaultPermission(level.equals(node.getAttribute("default")));
					resource.getResourcePermissions().add(permission);
				}
				group.getResources().add(resource);
			}
			return group;
		} catch (Exception e) {
			// Parse, I/O and unknown-level errors all end here, with the file path and the cause
			// in the message.
			throw new LoadResourceException(PWSUtil.getMessage("exception.resource.group.load", null,
					file.getAbsolutePath(), e.getMessage()), e);
		}
	}
}
