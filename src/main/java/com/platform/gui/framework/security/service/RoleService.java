package com.platform.gui.framework.security.service;

import com.platform.gui.framework.security.model.Role;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds the roles of the portal.
 */
@Transactional
public class RoleService {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * @return the role of that name, null when there is none
	 */
	public Role findByName(String name) {
		return sessionFactory.getCurrentSession().createQuery("from Role where name = :name", Role.class)
				.setParameter("name", name).uniqueResult();
	}
}
