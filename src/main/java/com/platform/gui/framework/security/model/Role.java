package com.platform.gui.framework.security.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A role that users hold and that is granted permissions on resources.
 */
@Entity
@Table(name = "PAC_ROLE")
public class Role {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	private String name;

	/** the role is granted the default permission of new resources */
	private Boolean defaultRole;

	private Boolean builtIn;

	/** the administrator of the whole portal */
	private boolean adminRole;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Boolean getDefaultRole() {
		return defaultRole;
	}

	public Boolean getBuiltIn() {
		return builtIn;
	}

	public boolean isAdminRole() {
		return adminRole;
	}
}
