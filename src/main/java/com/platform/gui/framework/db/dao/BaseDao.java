/*
 * Gives list, save and delete operations for one entity class. Each call runs on the session that
 * the Hibernate SessionFactory binds to the current transaction. setSessionFactory must be called
 * before any operation.
 */
package com.platform.gui.framework.db.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lists, saves and deletes the entities of one class on Hibernate.
 */
@Transactional
public class BaseDao<T, ID extends Serializable> {

	private final Class<T> entityClass;

	private SessionFactory sessionFactory;

	public BaseDao(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * @return all the entities of the class
	 */
	public List<T> list() {
		// The HQL names the fully qualified entity class, so every mapped row comes back, or an
		// empty list when there are none.
		return getSession().createQuery("from " + entityClass.getName(), entityClass).list();
	}

	public void saveOrUpdate(T entity) {
		getSession().saveOrUpdate(entity);
	}

	public void delete(T entity) {
		getSession().delete(entity);
	}

	/**
	 * Deletes one entity at a time in the same session; an empty collection does nothing.
	 */
	public void deleteAll(Collection<T> entities) {
		for (T entity : entities) {
			getSession().delete(entity);
		}
	}
}
