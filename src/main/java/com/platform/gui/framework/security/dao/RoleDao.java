/*
 * Binds the generic DAO to Role entities, which use String ids.
 */
package com.platform.gui.framework.security.dao;

import com.platform.gui.framework.db.dao.BaseDao;
import com.platform.gui.framework.security.model.Role;

/**
 * The roles of the portal.
 */
public class RoleDao extends BaseDao<Role, String> {

	public RoleDao() {
		super(Role.class);
	}
}
