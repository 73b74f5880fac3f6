package com.platform.gui.framework.security.service;

import com.platform.gui.framework.security.model.Role;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Checks the permissions that roles are granted on resources.
 */
@Transactional
public class RolePermissionService {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * @param resourceName the name of the resource
	 * @param permission the required level, a value of Permission
	 * @param roles the roles of a user
	 * @return true when one of the roles is granted a level that holds the required one
	 */
	public boolean checkRolePermissionByHibernate(String resourceName, int permission, Role[] roles) {
		List<String> ids = new ArrayList<String>();
		for (Role role : roles) {
			ids.add(role.getId());
		}
		if (ids.isEmpty()) {
			return false;
		}
		List<Integer> granted = sessionFactory.getCurrentSession().createQuery(
				"select rp.permission.permission from RolePermission rp"
						+ " where rp.permission.resource.name = :name and rp.role.id in (:ids)", Integer.class)
				.setParameter("name", resourceName).setParameterList("ids", ids).list();
		for (Integer level : granted) {
			if ((level & permission) == permission) {
				return true;
			}
		}
		return false;
	}
}
