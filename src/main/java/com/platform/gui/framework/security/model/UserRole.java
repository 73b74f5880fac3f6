/*
 * Hibernate entity for one assignment of a role to a user, stored in PAC_USER_ROLE with a
 * generated UUID string id. Both ends are loaded eagerly, so reading a UserRole also gives its
 * User and Role.
 */
package com.platform.gui.framework.security.model;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A role that a user holds.
 */
@Entity
@Table(name = "PAC_USER_ROLE")
public class UserRole {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	/**
	 * UserService.addAndAssignToRoles sets both ends before it saves each assignment.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	private User user;

	@ManyToOne(fetch = FetchType.EAGER)
	private Role role;

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}
}
