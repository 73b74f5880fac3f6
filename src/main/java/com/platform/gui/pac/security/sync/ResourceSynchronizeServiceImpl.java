/*
 * Reconciles stored resource groups, their resources and their role grants with the groups that a
 * list of providers loads. synchronize first sorts all roles into the shared role fields. It then
 * pairs stored and loaded groups by name: a stored group with a loaded match gets resources added
 * or deleted, a loaded group with no stored match is saved whole, and a stored group with no
 * loaded match is left alone. After each save, a dispatcher picks an assignment routine by exact
 * group name; each routine grants fixed levels to the administrator roles and the default level to
 * the rest. Each routine first reads existing grants and only creates rows for role and resource
 * pairs that have none.
 */
package com.platform.gui.pac.security.sync;

import com.platform.LSFJobFlow.api.JFConfigManager;
import com.platform.gui.framework.GuiHelper;
import com.platform.gui.framework.db.dao.BaseDao;
import com.platform.gui.framework.security.dao.RoleDao;
import com.platform.gui.framework.security.dao.RolePermissionDao;
import com.platform.gui.framework.security.model.Permission;
import com.platform.gui.framework.security.model.Resource;
import com.platform.gui.framework.security.model.ResourceGroup;
import com.platform.gui.framework.security.model.ResourcePermission;
import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.RolePermission;
import com.platform.gui.framework.security.resource.LoadResourceException;
import com.platform.gui.framework.security.resource.ResourceGroupProvider;
import com.platform.gui.framework.security.sync.SynchronizeException;
import com.platform.gui.framework.security.sync.SynchronizeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The role fields below are filled by initRoles at the start of each synchronize and read by every
 * assign method, so none of those methods may run before initRoles. The DAOs and providers arrive
 * through the setters at the end and are all used during synchronize.
 */
public class ResourceSynchronizeServiceImpl implements SynchronizeService {

	/**
	 * Logger to log useful information
	 */
	private static final Logger logger = Logger
	.getLogger(ResourceSynchronizeServiceImpl.class);

	/**
	 * ResourceGroupProvider list
	 */
	private List<ResourceGroupProvider> resourceGroupProviders;

	/**
	 * ResourceGroup dao
	 */
	private BaseDao<ResourceGroup, String> resourceGroupDao;

	/**
	 * Resource dao
	 */
	private BaseDao<Resource, String> resourceDao;

	/**
	 * RolePermission dao
	 */
	private RolePermissionDao rolePermissionDao;

	/**
	 * Role dao
	 */
	private RoleDao roleDao;

	/**
	 * Cluster administrator's name
	 */
	private static final String CLUSTER_ADMIN_NAME = "Cluster Administrator";

	/**
	 * Report administrator's name
	 */
	private static final String REPORT_ADMIN_NAME = "Report Administrator";

	/**
	 * Pac administrator's name
	 */
	private static final String PAC_ADMIN_NAME = "Application Center Administrator";

	/**
	 * Every role in the table, reloaded on each run; the narrower lists below are derived from it.
	 */
	private List<Role> allRoles;

	/**
	 * Roles whose default flag is set; synchronize passes this list as the roles argument through
	 * syncResGroup and assignPermissionToRole.
	 */
	private List<Role> defRoles;

	/**
	 * Built-in roles whose name starts with Administrator of group; the text after that prefix is
	 * compared with the group name embedded in resource names.
	 */
	private List<Role> groupAdminRoles;

	/**
	 * Roles for which isAdminRole is false; they get default levels on application templates and
	 * custom objects.
	 */
	private List<Role> nonPacAdminRoles;

	/**
	 * Non-admin roles minus the built-in group administrator roles, so the group administrators,
	 * which get their own per-group grants, do not also get a default grant.
	 */
	private List<Role> nonPacAndGroupAdminRoles;

	/**
	 * Non-admin roles minus the built-in role named Report Administrator, which gets its own grant
	 * on reports.
	 */
	private List<Role> nonPacAndReportAdminRoles;

	/**
	 * Cluster administrator role
	 */
	private Role clusterAdminRole;

	/**
	 * Report administrator role
	 */
	private Role reportAdminRole;

	/**
	 * Pac administrator role
	 */
	private Role pacAdminRole;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.platform.gui.framework.security.sync.SynchronizeService#synchronize()
	 */
	public void synchronize() throws SynchronizeException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start synchronize resource group.");
		}

		try {
			// Must run first, because every assign routine reads the role fields that it fills.
			initRoles();

			// Both maps are keyed by group name, so stored and loaded groups pair up by name
			// alone.
			Map<String, ResourceGroup> oldResGroups = getOldResourceGroups();
			Map<String, ResourceGroup> newResGroups = getNewResourceGroups();

			// First pass updates stored groups that providers still supply; since the key is the
			// name, looking up the entry's name returns the entry's own group from the old map and
			// its counterpart from the new map.
			for (Entry<String, ResourceGroup> it : oldResGroups.entrySet()) {
				ResourceGroup oldResGroup = oldResGroups.get(it.getValue()
						.getName());
				ResourceGroup newResGroup = newResGroups.get(it.getValue()
						.getName());

				if (newResGroup == null) {
					// we don't remove ResourceGroup
					continue;
				}
				
				// Resources are reconciled inside the stored, persistent group object rather than
				// the loaded one, so existing ids and grants stay in place.
				syncResGroup(oldResGroup, newResGroup, defRoles);
			}

			// Second pass saves groups that only the providers know, as loaded with all their
			// resources, and then gives them their first grants.
			for (Entry<String, ResourceGroup> it : newResGroups.entrySet()) {
				ResourceGroup oldResGroup = oldResGroups.get(it.getValue()
						.getName());
				ResourceGroup newResGroup = newResGroups.get(it.getValue()
						.getName());

				// Groups already handled in the first pass are skipped here, so no group is saved
				// twice in one run.
				if (oldResGroup == null) {
					resourceGroupDao.saveOrUpdate(newResGroup);

					assignPermissionToRole(newResGroup, defRoles);
				}
			}
		} catch (LoadResourceException e) {
			// Provider load failures and any other exception, DAO errors included, are wrapped in
			// SynchronizeException with the same message; the stop message is then not logged.
			throw new SynchronizeException(e.getMessage(), e);
		} catch (Exception e) {
			throw new SynchronizeException(e.getMessage(), e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Stop synchronize resource group.");
		}
	}

	/**
	 * Synchronize resource group
	 * 
	 * @param oldResGroup
	 *            resource group in DB
	 * @param newResGroup
	 *            resource group loaded from providers
	 */
	private void syncResGroup(ResourceGroup oldResGroup,
			ResourceGroup newResGroup, List<Role> roles) {
		// Resources are keyed by name on both sides; a resource renamed by its provider therefore
		// counts as one deletion plus one addition.
		Map<String, Resource> oldResources = getResources(oldResGroup);
		Map<String, Resource> newResources = getResources(newResGroup);

		// The loop walks the map copy, not the group's own set, so removing from that set inside
		// the loop does not disturb the iteration.
		for (Entry<String, Resource> it : oldResources.entrySet()) {
			Resource oldResource = oldResources.get(it.getValue().getName());
			Resource newResource = newResources.get(it.getValue().getName());

			if (newResource == null) {
				// remove resource from DB
				removeResourceFromDB(oldResource);
				// Dropped from the in-memory set as well, keeping the group in step with the rows
				// just deleted before it is saved below.
				oldResGroup.getResources().remove(oldResource);
			}
		}

		for (Entry<String, Resource> it : newResources.entrySet()) {
			Resource oldResource = oldResources.get(it.getValue().getName());
			Resource newResource = newResources.get(it.getValue().getName());

			if (oldResource == null) {
				// add resource to DB
				newResource.setResourceGroup(oldResGroup);
				// The loaded resource is pointed at the stored group and joined to its set, so the
				// save below stores it under the existing group.
				oldResGroup.getResources().add(newResource);
			}
		}

		// One save after both passes covers every addition made above.
		resourceGroupDao.saveOrUpdate(oldResGroup);

		// Grants are assigned for the whole group, old resources included; pairs that already have
		// a grant are untouched, so only missing pairs, such as those of new resources or new
		// roles, gain rows.
		assignPermissionToRole(oldResGroup, roles);
	}

	/**
	 * Get resource groups in DB
	 * 
	 * @return Map<ResourceGroup name,ResourceGroup>
	 */
	private Map<String, ResourceGroup> getOldResourceGroups() {
		// LinkedHashMap keeps the DAO's list order for the passes in synchronize; if a name
		// repeats, the last group listed under it wins.
		Map<String, ResourceGroup> resGroupMap = new LinkedHashMap<String, ResourceGroup>();

		List<ResourceGroup> resGroupList = this.resourceGroupDao.list();

		for (ResourceGroup resGroup : resGroupList) {
			resGroupMap.put(resGroup.getName(), resGroup);
		}

		return resGroupMap;
	}

	/**
	 * Get resource groups loaded from providers
	 * 
	 * @return Map<ResourceGroup name,ResourceGroup>
	 */
	private Map<String, ResourceGroup> getNewResourceGroups()
			throws LoadResourceException {
		Map<String, ResourceGroup> resGroupMap = new LinkedHashMap<String, ResourceGroup>();

		for (ResourceGroupProvider resGroupProvider : this.resourceGroupProviders) {
			// Each provider yields one group; if two return the same name, the later replaces the
			// earlier in the map but keeps the earlier position.
			ResourceGroup resGroup = resGroupProvider.load();
			resGroupMap.put(resGroup.getName(), resGroup);
		}

		return resGroupMap;
	}

	/**
	 * Get resource in resourece group
	 * 
	 * @param resGroup
	 *            resource group
	 * @return Map<Resource name,Resource>
	 */
	private Map<String, Resource> getResources(ResourceGroup resGroup) {
		Map<String, Resource> resourceMap = new LinkedHashMap<String, Resource>();

		// Iteration follows the group's set; a second resource with the same name replaces the
		// first in the map.
		Set<Resource> resourceList = resGroup.getResources();

		for (Resource resource : resourceList) {
			resourceMap.put(resource.getName(), resource);
		}

		return resourceMap;
	}

	/**
	 * Reomve resource from DB
	 * 
	 * @param resource
	 *            resource
	 */
	private void removeResourceFromDB(Resource resource) {
		// delete relative role permission
		Set<ResourcePermission> permissions = resource.getResourcePermissions();
		// Every permission level of the resource is passed at once, so one query finds each role
		// grant on any of them.
		ResourcePermission[] permissionArray = permissions
				.toArray(new ResourcePermission[permissions.size()]);

		List<RolePermission> rolePermissions = rolePermissionDao
				.listByPermission(permissionArray);

		// Role grants are deleted before the resource because they refer to its permissions, so no
		// grant is left referring to a permission of a deleted resource.
		rolePermissionDao.deleteAll(rolePermissions);

		// remove resource from database
		resourceDao.delete(resource);
	}

	/**
	 * According to resource group to assign permission to role
	 * 
	 * @param resourceGroup
	 *            resource group
	 */
	private void assignPermissionToRole(ResourceGroup resourceGroup,
			List<Role> roles) {
		// Names are compared exactly, character for character and case-sensitive; a group whose
		// name matches none of these branches gets no grants at all.
		if (resourceGroup.getName().equals("Application Templates")) {
			assignAppTemplatePermissionToRole(resourceGroup);
		} else if (resourceGroup.getName().equals("Custom Submission Forms")) {
			assignCustomeSubmissionFormsPermissionToRole(resourceGroup);
		} else if (resourceGroup.getName().equals("Jobs, Job Data, Job Consoles")) {
			assignJobsPermissionToRole(resourceGroup);
		} else if (resourceGroup.getName().equals("Custom Object")) {
			assignServicePermissionToRole(resourceGroup);
		} else if (resourceGroup.getName().equals("Reports")) {
			assignWorkbookReportPermissionToRole(resourceGroup);
		} else if (resourceGroup.getName().equals("Job Flow Definitions")) {
			assignFlowDefsPermissionToRole(resourceGroup);
		} else if (resourceGroup.getName().equals("Job Flow ")) {
			assignFlowInstPermissionToRole(resourceGroup);
		}
	}

	/**
	 * Assign application template group to roles
	 * 
	 * @param resourceGroup
	 *            application template group
	 */
	private void assignAppTemplatePermissionToRole(ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign app template permission to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		// Existing grants of the PAC administrator on these resources, as role id to resource ids;
		// a resource already listed is skipped below.
		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				Arrays.asList(pacAdminRole));

		// for pac administrator
		for (Resource resource : resources) {
			// containsKey is tested first because the map has no entry for a role that holds no
			// grant on these resources.
			if (roleResMap.containsKey(pacAdminRole.getId())
					&& roleResMap.get(pacAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(pacAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			// A resource offering exactly five permission levels gives the PAC administrator
			// VIEW_CONFIGURE_CONTROL; any other count gives VIEW. If no level matches, the grant
			// is saved with no permission set.
			if (resPerms.size() == 5) {
				for (ResourcePermission resPerm : resPerms) {
					if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
							.intValue()) {
						rolePerm.setPermission(resPerm);
						break;
					}
				}
			} else {
				for (ResourcePermission resPerm : resPerms) {
					if (resPerm.getPermission() == Permission.VIEW.intValue()) {
						rolePerm.setPermission(resPerm);
						break;
					}
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign app template permission to role.");
		}
	}

	/**
	 * Assign custome submission forms group to roles
	 * 
	 * @param resourceGroup
	 *            custome submission forms group
	 */
	private void assignCustomeSubmissionFormsPermissionToRole(
			ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign custome submission forms permission to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				Arrays.asList(pacAdminRole));

		// for pac administrator
		for (Resource resource : resources) {
			if (roleResMap.containsKey(pacAdminRole.getId())
					&& roleResMap.get(pacAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(pacAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			// Here the PAC administrator gets VIEW_CONFIGURE_CONTROL whatever the number of
			// levels.
			for (ResourcePermission resPerm : resPerms) {
				if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
						.intValue()) {
					rolePerm.setPermission(resPerm);
					break;
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for group admin
		roleResMap = getRoleResourceMap(resources, groupAdminRoles);

		// Only resources whose name starts with this text belong to a user group; other resources
		// in this group get no group administrator row from this method.
		String resPrefix = "CUSTOM_SUBMISSION_FORM_Forms of users in User Group: ";

		for (Resource resource : resources) {
			if (!resource.getName().startsWith(resPrefix)) {
				continue;
			}

			// StringUtils.remove drops every occurrence of the text, not just the leading one;
			// what is left is the group name, so a name ending in User Group: dev gives dev.
			String groupNameInResource = StringUtils.remove(resource.getName(),
					resPrefix);

			for (Role groupAdminRole : groupAdminRoles) {
				// Role name minus Administrator of group gives the role's group, so Administrator
				// of group dev yields dev and matches the resource above.
				String groupNameInRole = StringUtils.remove(groupAdminRole
						.getName(), "Administrator of group ");

				if (roleResMap.containsKey(groupAdminRole.getId())
						&& roleResMap.get(groupAdminRole.getId()).contains(
								resource.getId())) {
					continue;
				}

				RolePermission rolePerm = new RolePermission();

				rolePerm.setRole(groupAdminRole);

				Set<ResourcePermission> resPerms = resource
						.getResourcePermissions();

				// Each group administrator gets a row on every user-group resource:
				// VIEW_CONFIGURE_CONTROL for its own group and NONE for the rest, so with
				// administrators of dev and qa, the dev resource gets one row of each.
				if (groupNameInResource.equals(groupNameInRole)) {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				} else {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.NONE
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				}
				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}

		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAndGroupAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign custome submission forms permission to role.");
		}
	}

	/**
	 * Grants on flow definitions: the PAC administrator gets VIEW_CONFIGURE_CONTROL on all, group
	 * administrators are handled per user group as in the custom forms routine, and the remaining
	 * roles get defaults.
	 */
	private void assignFlowDefsPermissionToRole(ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign flow definitions permission to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				Arrays.asList(pacAdminRole));

		// for pac administrator
		for (Resource resource : resources) {
			if (roleResMap.containsKey(pacAdminRole.getId())
					&& roleResMap.get(pacAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(pacAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			for (ResourcePermission resPerm : resPerms) {
				if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
						.intValue()) {
					rolePerm.setPermission(resPerm);
					break;
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for group admin
		roleResMap = getRoleResourceMap(resources, groupAdminRoles);
		String resPrefix = "Definitions of users in user group ";
		// Read once per call. Only the value true, in any case, lets a group administrator get
		// VIEW_CONFIGURE_CONTROL on its own group's definitions; an absent or different value
		// gives NONE for every group.
		String enableGroup = JFConfigManager.getConfig("JS_ENABLE_GROUP_ADMIN");
		for (Resource resource : resources) {
			if (!resource.getName().startsWith(resPrefix)) {
				continue;
			}

			String groupNameInResource = StringUtils.remove(resource.getName(),
					resPrefix);

			for (Role groupAdminRole : groupAdminRoles) {
				String groupNameInRole = StringUtils.remove(groupAdminRole
						.getName(), "Administrator of group ");
				if (roleResMap.containsKey(groupAdminRole.getId())
						&& roleResMap.get(groupAdminRole.getId()).contains(
								resource.getId())) {
					continue;
				}
				RolePermission rolePerm = new RolePermission();
				rolePerm.setRole(groupAdminRole);

				Set<ResourcePermission> resPerms = resource.getResourcePermissions();

				if (enableGroup != null 
						&& enableGroup.equalsIgnoreCase("true") 
						&& groupNameInResource.equals(groupNameInRole)) {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				} else {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.NONE
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				}
				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}

		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAndGroupAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign flow definitions permission to role.");
		}
	}
	
	/**
	 * Same steps as the definitions routine, applied to flow instances named with the Flows of
	 * users in user group prefix and gated by the same JS_ENABLE_GROUP_ADMIN switch.
	 */
	private void assignFlowInstPermissionToRole(ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign flow instances permission to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				Arrays.asList(pacAdminRole));

		// for pac administrator
		for (Resource resource : resources) {
			if (roleResMap.containsKey(pacAdminRole.getId())
					&& roleResMap.get(pacAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(pacAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			for (ResourcePermission resPerm : resPerms) {
				if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
						.intValue()) {
					rolePerm.setPermission(resPerm);
					break;
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for group admin
		roleResMap = getRoleResourceMap(resources, groupAdminRoles);
		String resPrefix = "Flows of users in user group ";
		String enableGroup = JFConfigManager.getConfig("JS_ENABLE_GROUP_ADMIN");
		for (Resource resource : resources) {
			if (!resource.getName().startsWith(resPrefix)) {
				continue;
			}

			String groupNameInResource = StringUtils.remove(resource.getName(),
					resPrefix);

			for (Role groupAdminRole : groupAdminRoles) {
				String groupNameInRole = StringUtils.remove(groupAdminRole
						.getName(), "Administrator of group ");
				if (roleResMap.containsKey(groupAdminRole.getId())
						&& roleResMap.get(groupAdminRole.getId()).contains(
								resource.getId())) {
					continue;
				}
				RolePermission rolePerm = new RolePermission();
				rolePerm.setRole(groupAdminRole);

				Set<ResourcePermission> resPerms = resource.getResourcePermissions();

				if (enableGroup != null 
						&& enableGroup.equalsIgnoreCase("true") 
						&& groupNameInResource.equals(groupNameInRole)) {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				} else {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.NONE
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				}
				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}

		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAndGroupAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign flow instances permission to role.");
		}
	}

	/**
	 * Assign job group to roles
	 * 
	 * @param resourceGroup
	 *            job group
	 */
	private void assignJobsPermissionToRole(ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign jobs permission to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		// Stays null when configuration is read from the database; the PAC administrator block
		// below tests the same condition before reading it.
		Map<String, List<String>> roleResMap = null;
		
		if (false == GuiHelper.getInstance().isReadConfFromDB()) {
			roleResMap = getRoleResourceMap(resources,
					Arrays.asList(pacAdminRole));
		}
		
		// nonPacAndGroupAdminRoles is split by the Normal user of group prefix; the normal group
		// roles only widen the grant lookup further down, in database mode.
		List<Role> groupNormalRoles = new ArrayList<Role>();
		List<Role> otherRoles = new ArrayList<Role>();
		for (Role role : nonPacAndGroupAdminRoles) {
			if (role.getName().startsWith("Normal user of group ")) {
				groupNormalRoles.add(role);
			} else {
				otherRoles.add(role);
			}
		}

		// for pac administrator
		if (false == GuiHelper.getInstance().isReadConfFromDB()) {
			for (Resource resource : resources) {
				if (roleResMap.containsKey(pacAdminRole.getId())
						&& roleResMap.get(pacAdminRole.getId()).contains(
								resource.getId())) {
					continue;
				}
	
				RolePermission rolePerm = new RolePermission();
	
				rolePerm.setRole(pacAdminRole);
	
				Set<ResourcePermission> resPerms = resource
						.getResourcePermissions();
	
				for (ResourcePermission resPerm : resPerms) {
					// In database mode the level is VIEW_CONTROL; otherwise JOBS_OWN_JOBS gets
					// VIEW_CONFIGURE_CONTROL and every other job resource gets VIEW.
					if (GuiHelper.getInstance().isReadConfFromDB()) {
						if (resPerm.getPermission() == Permission.VIEW_CONTROL
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					} else {
						if (resource.getName().equals("JOBS_OWN_JOBS")) {
							if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
									.intValue()) {
								rolePerm.setPermission(resPerm);
								break;
							}
						} else {
							if (resPerm.getPermission() == Permission.VIEW
									.intValue()) {
								rolePerm.setPermission(resPerm);
								break;
							}
						}
					}
				}
	
				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}

		// for cluster administrator
		roleResMap = getRoleResourceMap(resources, Arrays.asList(clusterAdminRole));

		// The cluster administrator gets a grant on every job resource in either mode.
		for (Resource resource : resources) {
			if (roleResMap.containsKey(clusterAdminRole.getId())
					&& roleResMap.get(clusterAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(clusterAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			for (ResourcePermission resPerm : resPerms) {
				if (GuiHelper.getInstance().isReadConfFromDB()) {
					if (resPerm.getPermission() == Permission.VIEW_CONTROL
							.intValue()) {
						rolePerm.setPermission(resPerm);
						break;
					}
				} else {
					// Outside database mode, VIEW is kept only until VIEW_CONFIGURE_CONTROL turns
					// up, which replaces it and ends the loop; a resource with both levels yields
					// VIEW_CONFIGURE_CONTROL, and one with only VIEW yields VIEW.
					if (resPerm.getPermission() == Permission.VIEW.intValue()) {
						rolePerm.setPermission(resPerm);
					}

					if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
							.intValue()) {
						rolePerm.setPermission(resPerm);
						break;
					}
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for group admin
		List<Role> groupRoles = new ArrayList<Role>();
		groupRoles.addAll(groupAdminRoles);
		groupRoles.addAll(groupNormalRoles);
		
		// In database mode the lookup covers group administrators and normal group users, but the
		// loop below only checks group administrator ids.
		if (GuiHelper.getInstance().isReadConfFromDB()) {
			roleResMap = getRoleResourceMap(resources, groupRoles);
		} else {
			roleResMap = getRoleResourceMap(resources, groupAdminRoles);
		}

		// Jobs of one user group are named with this prefix, and the remainder is the group, so
		// JOBS_Jobs of Users in dev gives dev.
		String resPrefix = "JOBS_Jobs of Users in ";

		for (Resource resource : resources) {
			if (!resource.getName().startsWith(resPrefix)) {
				continue;
			}

			String groupNameInResource = StringUtils.remove(resource.getName(),
					resPrefix);

			for (Role groupAdminRole : groupAdminRoles) {
				String groupNameInRole = StringUtils.remove(groupAdminRole
						.getName(), "Administrator of group ");

				if (roleResMap.containsKey(groupAdminRole.getId())
						&& roleResMap.get(groupAdminRole.getId()).contains(
								resource.getId())) {
					continue;
				}

				RolePermission rolePerm = new RolePermission();
				
				rolePerm.setRole(groupAdminRole);
				
				Set<ResourcePermission> resPerms = resource
						.getResourcePermissions();

				// 如果该资源的group名称和该管理员的group名称相同
				if (groupNameInResource.equals(groupNameInRole)) {
					// Own group gets VIEW_CONTROL in database mode and VIEW_CONFIGURE_CONTROL
					// otherwise; every other group gets NONE.
					for (ResourcePermission resPerm : resPerms) {
						if (GuiHelper.getInstance().isReadConfFromDB()) {
							if (resPerm.getPermission() == Permission.VIEW_CONTROL
							.intValue()) {
					rolePerm.setPermission(resPerm);
					rolePermissionDao.saveOrUpdate(rolePerm);
					break;
				}
			}	else {
							if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
									.intValue()) {
								rolePerm.setPermission(resPerm);
								break;
							}
				}
			}				
			} else {
					for (ResourcePermission resPerm : resPerms) {
						if (resPerm.getPermission() == Permission.NONE
								.intValue()) {
							rolePerm.setPermission(resPerm);
							break;
						}
					}
				}
				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}

	
		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAndGroupAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign jobs permission to role.");
		}
	}

	/**
	 * Assign service group to roles
	 * 
	 * @param resourceGroup
	 *            service group
	 */
	private void assignServicePermissionToRole(ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign service permission to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				Arrays.asList(pacAdminRole));

		// for pac administrator
		for (Resource resource : resources) {
			if (roleResMap.containsKey(pacAdminRole.getId())
					&& roleResMap.get(pacAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(pacAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			for (ResourcePermission resPerm : resPerms) {
				// The PAC administrator gets VIEW_CONTROL on every custom object, and all
				// non-admin roles then get defaults.
				if (resPerm.getPermission() == Permission.VIEW_CONTROL
						.intValue()) {
					rolePerm.setPermission(resPerm);
					break;
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign service permission to role.");
		}
	}

	/**
	 * Assign workbook report group to roles
	 * 
	 * @param resourceGroup
	 *            workbook report group
	 */
	private void assignWorkbookReportPermissionToRole(ResourceGroup resourceGroup) {
		if (logger.isDebugEnabled()) {
			logger.debug("Start assign workbook reports to role.");
		}

		Set<Resource> resources = resourceGroup.getResources();

		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				Arrays.asList(pacAdminRole));

		// for pac administrator
		for (Resource resource : resources) {
			if (roleResMap.containsKey(pacAdminRole.getId())
					&& roleResMap.get(pacAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(pacAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			for (ResourcePermission resPerm : resPerms) {
				// PAC and cluster administrators both get VIEW_CONFIGURE_CONTROL on every report.
				if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
						.intValue()) {
					rolePerm.setPermission(resPerm);
					break;
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for cluster admin
		roleResMap = getRoleResourceMap(resources, Arrays.asList(clusterAdminRole));

		for (Resource resource : resources) {
			if (roleResMap.containsKey(clusterAdminRole.getId())
					&& roleResMap.get(clusterAdminRole.getId()).contains(
							resource.getId())) {
				continue;
			}

			RolePermission rolePerm = new RolePermission();

			rolePerm.setRole(clusterAdminRole);

			Set<ResourcePermission> resPerms = resource.getResourcePermissions();

			for (ResourcePermission resPerm : resPerms) {
				if (resPerm.getPermission() == Permission.VIEW_CONFIGURE_CONTROL
						.intValue()) {
					rolePerm.setPermission(resPerm);
					break;
				}
			}

			rolePermissionDao.saveOrUpdate(rolePerm);
		}

		// for report admin
		if (null != reportAdminRole) {
			// This block runs only when a role named Report Administrator was found; that role
			// then gets VIEW_CONTROL on every report.
			roleResMap = getRoleResourceMap(resources, Arrays.asList(reportAdminRole));

			for (Resource resource : resources) {
				if (roleResMap.containsKey(reportAdminRole.getId())
						&& roleResMap.get(reportAdminRole.getId()).contains(
								resource.getId())) {
					continue;
				}

				RolePermission rolePerm = new RolePermission();

				rolePerm.setRole(reportAdminRole);

				Set<ResourcePermission> resPerms = resource
						.getResourcePermissions();

				for (ResourcePermission resPerm : resPerms) {
					if (resPerm.getPermission() == Permission.VIEW_CONTROL
							.intValue()) {
						rolePerm.setPermission(resPerm);
						break;
					}
				}

				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}

		// for other role
		assignDefaultPermissionToRoles(resourceGroup, nonPacAndReportAdminRoles);

		if (logger.isDebugEnabled()) {
			logger.debug("Stop assign workbook reports to role.");
		}
	}

	/**
	 * Assign default permission of resources in resourceGroup to roles
	 * 
	 * @param resourceGroup
	 *            resource group
	 * @param roles
	 *            list of role
	 */
	private void assignDefaultPermissionToRoles(ResourceGroup resourceGroup,
			List<Role> roles) {
		Set<Resource> resources = resourceGroup.getResources();

		// One query fetches every existing grant of these roles on these resources, so the nested
		// loop makes no further reads.
		Map<String, List<String>> roleResMap = getRoleResourceMap(resources,
				roles);

		// Every role is paired with every resource; with 3 roles, 4 resources and 2 grants already
		// stored, 10 new rows are saved.
		for (Role role : roles) {
			for (Resource resource : resources) {
				String roleId = role.getId();
				String resId = resource.getId();

				if (roleResMap.containsKey(roleId)
						&& roleResMap.get(roleId).contains(resId)) {
					continue;
				}

				RolePermission rolePerm = new RolePermission();

				rolePerm.setRole(role);

				Set<ResourcePermission> resPerms = resource
						.getResourcePermissions();

				for (ResourcePermission resPerm : resPerms) {
					// The first level flagged as default in the set's iteration order is used; if
					// none is flagged, the row is saved without a permission.
					if (resPerm.getDefaultPermission()) {
						rolePerm.setPermission(resPerm);
						break;
					}
				}

				rolePermissionDao.saveOrUpdate(rolePerm);
			}
		}
	}

	/**
	 * Get map that contains role id and resource id
	 * 
	 * @param resourceSet
	 *            resource set
	 * @param roles
	 *            role list
	 * @return Map<Role id, list of Resource id>
	 */
	private Map<String, List<String>> getRoleResourceMap(
			Set<Resource> resourceSet, List<Role> roles) {
		List<Resource> resources = new ArrayList<Resource>();
		// The set is copied into a list because the DAO query takes a List.
		Collections.addAll(resources, resourceSet.toArray(new Resource[resourceSet.size()]));
		
		List<RolePermission> rolePerms = rolePermissionDao
				.listByResourcesAndRoles(resources, roles);

		Map<String, List<String>> map = new HashMap<String, List<String>>();

		for (RolePermission rolePerm : rolePerms) {
			String roleId = rolePerm.getRole().getId();
			// The resource id is reached through the granted permission level, so each row adds
			// one id under its role.
			String resId = rolePerm.getPermission().getResource().getId();

			// A role with no grant never gets a key, which is why callers test containsKey before
			// get.
			if (!map.containsKey(roleId)) {
				map.put(roleId, new ArrayList<String>());
			}

			map.get(roleId).add(resId);
		}

		return map;
	}

	private void initRoles() {
		if (logger.isDebugEnabled()) {
			logger.debug("Start init roles.");
		}

		// The lists are rebuilt from scratch on every run; the three single-role fields are only
		// assigned when a role with that exact name appears, and otherwise keep whatever value
		// they held before.
		allRoles = roleDao.list();
		defRoles = new ArrayList<Role>();
		groupAdminRoles = new ArrayList<Role>();
		nonPacAdminRoles = new ArrayList<Role>();
		nonPacAndGroupAdminRoles = new ArrayList<Role>();
		nonPacAndReportAdminRoles = new ArrayList<Role>();

		for (Iterator<Role> it = allRoles.iterator(); it.hasNext();) {
			Role role = it.next();

			// Name checks are exact, and one role may land in several lists at once.
			if (role.getName().equals(PAC_ADMIN_NAME)) {
				pacAdminRole = role;
			}

			if (role.getName().equals(CLUSTER_ADMIN_NAME)) {
				clusterAdminRole = role;
			}

			if (role.getName().equals(REPORT_ADMIN_NAME)) {
				reportAdminRole = role;
			}

			if (role.getDefaultRole()) {
				defRoles.add(role);
			}

			if (!role.isAdminRole()) {
				nonPacAdminRoles.add(role);
			}

			// Built-in roles whose names start with Administrator of group are left out because
			// groupAdminRoles, filled below, collects them; a non-built-in role with such a name
			// stays in.
			if (!role.isAdminRole()
					&& (!role.getBuiltIn() || !role.getName().startsWith(
							"Administrator of group "))) {
				nonPacAndGroupAdminRoles.add(role);
			}

			// Only the built-in role named Report Administrator is excluded; a non-built-in role
			// of that name still receives default report grants.
			if (!role.isAdminRole()
					&& (!role.getBuiltIn() || !role.getName().equals(
							"Report Administrator"))) {
				nonPacAndReportAdminRoles.add(role);
			}

			// Group administrators are picked by the built-in flag and the prefix alone, without
			// the isAdminRole test used above.
			if (role.getBuiltIn()
					&& role.getName().startsWith("Administrator of group ")) {
				groupAdminRoles.add(role);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Stop init roles.");
		}
	}

	/**
	 * Set resource group dao
	 * 
	 * @param resourceGroupDao
	 */
	public void setResourceGroupDao(
			BaseDao<ResourceGroup, String> resourceGroupDao) {
		// Lists the stored groups and saves each group after reconciliation.
		this.resourceGroupDao = resourceGroupDao;
	}

	/**
	 * Set resource dao
	 * 	
	 * @param resourceDao
	 */
	public void setResourceDao(BaseDao<Resource, String> resourceDao) {
		// Used only to delete resources that providers no longer supply.
		this.resourceDao = resourceDao;
	}

	/**
	 * Set role permission dao
	 * 
	 * @param rolePermissionDao
	 */
	public void setRolePermissionDao(RolePermissionDao rolePermissionDao) {
		// Reads existing grants, saves new ones and deletes the grants of removed resources.
		this.rolePermissionDao = rolePermissionDao;
	}

	/**
	 * Set resource group providers
	 * 	
	 * @param resourceGroupProviders
	 */
	public void setResourceGroupProviders(
			List<ResourceGroupProvider> resourceGroupProviders) {
		// Each provider is loaded once per synchronize; the list is iterated directly, so it must
		// be set before that call.
		this.resourceGroupProviders = resourceGroupProviders;
	}

	/**
	 * Set role dao
	 * 
	 * @param roleDao role dao
	 */
	public void setRoleDao(RoleDao roleDao) {
		// Source of every role that initRoles sorts into the lists.
		this.roleDao = roleDao;
	}
}
