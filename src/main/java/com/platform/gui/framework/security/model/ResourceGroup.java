/*
 * Hibernate entity for a named group of resources, stored in PAC_RESOURCE_GROUP with a generated
 * UUID string id. Its resources are loaded eagerly and cascade every operation, so saving a group
 * saves its whole tree.
 */
package com.platform.gui.framework.security.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A group of resources that permissions are granted on.
 */
@Entity
@Table(name = "PAC_RESOURCE_GROUP")
public class ResourceGroup {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	private String name;

	/**
	 * The owning side is Resource.resourceGroup, so a resource added here also needs
	 * setResourceGroup or its link is not stored.
	 */
	@OneToMany(mappedBy = "resourceGroup", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private Set<Resource> resources = new HashSet<Resource>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<Resource> getResources() {
		return resources;
	}
}
