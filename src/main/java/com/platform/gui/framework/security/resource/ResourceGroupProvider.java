package com.platform.gui.framework.security.resource;

import com.platform.gui.framework.security.model.ResourceGroup;

/**
 * Gives the definition of a resource group: its resources and the permission levels of each.
 */
public interface ResourceGroupProvider {

	ResourceGroup load() throws LoadResourceException;
}
