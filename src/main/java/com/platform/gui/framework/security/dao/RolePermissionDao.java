package com.platform.gui.framework.security.dao;

import com.platform.gui.framework.db.dao.BaseDao;
import com.platform.gui.framework.security.model.Resource;
import com.platform.gui.framework.security.model.ResourcePermission;
import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.RolePermission;

import java.util.List;

/**
 * The grants of permission levels to roles.
 */
public class RolePermissionDao extends BaseDao<RolePermission, String> {

	public RolePermissionDao() {
		super(RolePermission.class);
	}

	/**
	 * @return the grants of these permission levels
	 */
	public List<RolePermission> listByPermission(ResourcePermission[] permissions) {
		return getSession().createQuery("from RolePermission where permission in (:permissions)", RolePermission.class)
				.setParameterList("permissions", permissions).list();
	}

	/**
	 * @return the grants that the roles hold on the resources
	 */
	public List<RolePermission> listByResourcesAndRoles(List<Resource> resources, List<Role> roles) {
		return getSession().createQuery("from RolePermission where permission.resource in (:resources) and role in (:roles)",
				RolePermission.class).setParameterList("resources", resources).setParameterList("roles", roles).list();
	}
}
