/*
 * Hibernate entity for one grant, stored in PAC_ROLE_PERMISSION. It joins a Role to one
 * ResourcePermission, both loaded eagerly. The granted level and its resource are reached through
 * that permission link.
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
 * The grant of one permission level of a resource to a role.
 */
@Entity
@Table(name = "PAC_ROLE_PERMISSION")
public class RolePermission {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	@ManyToOne(fetch = FetchType.EAGER)
	private Role role;

	/**
	 * Points to a ResourcePermission row, not a Permission value, so queries reach the level as
	 * permission.permission and the resource as permission.resource.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	private ResourcePermission permission;

	public String getId() {
		return id;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public ResourcePermission getPermission() {
		return permission;
	}

	public void setPermission(ResourcePermission permission) {
		this.permission = permission;
	}
}
