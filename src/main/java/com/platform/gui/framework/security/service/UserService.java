package com.platform.gui.framework.security.service;

import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.User;
import com.platform.gui.framework.security.model.UserRole;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds and adds the users of the portal.
 */
@Transactional
public class UserService {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * @return the user of that name, null when there is none
	 */
	public User findByName(String name) {
		return sessionFactory.getCurrentSession().createQuery("from User where name = :name", User.class)
				.setParameter("name", name).uniqueResult();
	}

	/**
	 * Adds the user and assigns it the roles.
	 */
	public void addAndAssignToRoles(User user, Role[] roles) {
		sessionFactory.getCurrentSession().save(user);
		for (Role role : roles) {
			UserRole userRole = new UserRole();
			userRole.setUser(user);
			userRole.setRole(role);
			sessionFactory.getCurrentSession().save(userRole);
		}
	}
}
