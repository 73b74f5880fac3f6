/*
 * Hibernate entity for one resource, stored in PAC_RESOURCE with a generated UUID string id. It
 * points to its ResourceGroup and owns a set of ResourcePermission rows. Those rows are loaded
 * eagerly and are saved or deleted along with the resource through the cascade.
 */
package com.platform.gui.framework.security.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A resource of a resource group, with the permission levels it allows.
 */
@Entity
@Table(name = "PAC_RESOURCE")
public class Resource {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	private String name;

	@ManyToOne(fetch = FetchType.EAGER)
	private ResourceGroup resourceGroup;

	/**
	 * Mapped by ResourcePermission.resource, so a level is only linked once its own resource field
	 * is set, as FileResourceGroupProvider does before adding it here.
	 */
	@OneToMany(mappedBy = "resource", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private Set<ResourcePermission> resourcePermissions = new HashSet<ResourcePermission>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResourceGroup(ResourceGroup resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public Set<ResourcePermission> getResourcePermissions() {
		return resourcePermissions;
	}
}
