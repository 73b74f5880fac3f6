/*
 * Hibernate entity for one permission level that a resource allows, stored in
 * PAC_RESOURCE_PERMISSION with a generated UUID string id and an eagerly loaded link back to its
 * resource.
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
 * One permission level that a resource allows (a value of Permission); one of them is its default.
 */
@Entity
@Table(name = "PAC_RESOURCE_PERMISSION")
public class ResourcePermission {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	@ManyToOne(fetch = FetchType.EAGER)
	private Resource resource;

	/**
	 * Holds the int of a Permission constant, such as 3 for VIEW_CONTROL, so checks can compare
	 * bits, e.g. (3 & 1) == 1 lets VIEW_CONTROL satisfy VIEW.
	 */
	private int permission;

	/**
	 * A Boolean object, so it is null until set; FileResourceGroupProvider sets it true for the
	 * default level and false for the others.
	 */
	private Boolean defaultPermission;

	public String getId() {
		return id;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public Boolean getDefaultPermission() {
		return defaultPermission;
	}

	public void setDefaultPermission(Boolean defaultPermission) {
		this.defaultPermission = defaultPermission;
	}
}
