/*
 * Finds the UserRole rows of several users with a single HQL query on the session of the current
 * transaction.
 */
package com.platform.gui.framework.security.service;

import com.platform.gui.framework.security.model.User;
import com.platform.gui.framework.security.model.UserRole;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lists the roles that users hold.
 */
@Transactional
public class UserRoleService {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * @return the roles that the users hold, one UserRole each
	 */
	public List<UserRole> listByUsers(User[] users) {
		List<String> ids = new ArrayList<String>();
		for (User user : users) {
			// Null entries are skipped, so an array holding only nulls yields no ids.
			if (user != null) {
				ids.add(user.getId());
			}
		}
		// With no ids it returns a new empty list and does not run the query, which needs at least
		// one id for its IN list.
		if (ids.isEmpty()) {
			return new ArrayList<UserRole>();
		}
		return sessionFactory.getCurrentSession().createQuery("from UserRole where user.id in (:ids)", UserRole.class)
				.setParameterList("ids", ids).list();
	}
}
