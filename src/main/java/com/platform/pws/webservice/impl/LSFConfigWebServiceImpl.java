/*
 * Serves a REST resource for stored LSF cluster configurations. Callers can list, load, rename,
 * read, delete and apply a configuration, read or replace its individual files, and edit
 * "abstract" resources that combine parts of several files: cluster parameters, resources, hosts,
 * host groups, queues, users, user groups, resource limits and reservations. Every endpoint first
 * passes checkConfigRBACError, which needs VIEW for reads and VIEW_CONFIGURE for writes. Reads
 * answer If-Modified-Since with 304 through the checkIfModifiedSinceHeader overloads. Writes first
 * require an If-Unmodified-Since header later than the stored last-modified time, then validate
 * before saving. Load and apply are serialized through an in-progress flag held by the database
 * service and cleared in finally blocks.
 */
package com.platform.pws.webservice.impl;

import com.platform.gui.framework.security.model.Permission;
import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.User;
import com.platform.gui.framework.security.model.UserRole;
import com.platform.gui.framework.security.service.RolePermissionService;
import com.platform.gui.framework.security.service.RoleService;
import com.platform.gui.framework.security.service.UserRoleService;
import com.platform.gui.framework.security.service.UserService;
import com.platform.gui.pac.exception.LSFException;
import com.platform.pws.model.ErrorMessage;
import com.platform.pws.model.ReturnMessage;
import com.platform.pws.model.lsfconfig.Attribute;
import com.platform.pws.model.lsfconfig.Element;
import com.platform.pws.model.lsfconfig.LSBHostsFile;
import com.platform.pws.model.lsfconfig.LSBParamsFile;
import com.platform.pws.model.lsfconfig.LSFClusterFile;
import com.platform.pws.model.lsfconfig.LSFConfFile;
import com.platform.pws.model.lsfconfig.LSFConfig;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.LSFConfigInfo;
import com.platform.pws.model.lsfconfig.LSFConfigInfoList;
import com.platform.pws.model.lsfconfig.LSFConfigResource;
import com.platform.pws.model.lsfconfig.LSFConfigResource.AbstractLSFConfigName;
import com.platform.pws.model.lsfconfig.LSFConfigResources;
import com.platform.pws.model.lsfconfig.NotConfigurableList;
import com.platform.pws.model.lsfconfig.Section;
import com.platform.pws.model.security.Resource;
import com.platform.pws.service.LSFConfigDBService;
import com.platform.pws.service.PWSConfigDBService;
import com.platform.pws.util.PWSUtil;
import com.platform.pws.util.lsfConfig.AbstractParser;
import com.platform.pws.util.lsfConfig.LSFConfigApplyUtil;
import com.platform.pws.util.lsfConfig.LSFConfigUtil;
import com.platform.pws.util.lsfConfig.LSFFieldValidator;
import com.platform.pws.webservice.LSFConfigWebService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.time.DateUtils;
import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.log4j.Logger;

/**
 * JAX-RS root resource mounted at /lsfconfig. The service fields are filled through the setters
 * below, and the message context is injected per request. The class keeps no state of its own
 * between calls, so each request reads its files fresh from lsfConfigDBService.
 */
@Path("/lsfconfig")
public class LSFConfigWebServiceImpl implements LSFConfigWebService {

	private static final Logger logger = Logger.getLogger(LSFConfigWebServiceImpl.class);

	/**
	 * Injected per request by the JAX-RS runtime. Every method goes through it to reach the
	 * servlet request: the locale for localized error text, the If-Modified-Since and
	 * If-Unmodified-Since headers, the request URL and the CAS user.
	 */
	@Context
	private MessageContext msgContext;

	/**
	 * Used twice: to resolve the current CAS user name in checkConfigRBACError, and to load the
	 * User entity whose roles hasPermission checks.
	 */
	private UserService userService;

	private UserRoleService userRoleService;

	private RoleService roleService;

	private RolePermissionService rolePermissionService;

	/**
	 * Persists configurations and their files. It also holds the in-progress flag that guards load
	 * and apply, and the in-use flag marking which configuration was last loaded or applied.
	 */
	private LSFConfigDBService lsfConfigDBService;

	/**
	 * Read only by applyLsfConfig, for the PWS_LIM_RECONFIG_TIME wait passed to the apply utility.
	 */
	private PWSConfigDBService pwsConfigDBService;

	/**
	 * Setters used by the container to wire the services. None of them is checked for null, so an
	 * unwired service fails only when an endpoint first uses it.
	 */
	public void setLsfConfigDBService(LSFConfigDBService lsfConfigDBService) {
		this.lsfConfigDBService = lsfConfigDBService;
	}

	public void setRolePermissionService(RolePermissionService rolePermissionService) {
		this.rolePermissionService = rolePermissionService;
	}

	public void setUserRoleService(UserRoleService userRoleService) {
		this.userRoleService = userRoleService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	public void setPwsConfigDBService(PWSConfigDBService pwsConfigDBService) {
		this.pwsConfigDBService = pwsConfigDBService;
	}

	/**
	 * Returns the shared NotConfigurableList instance: the upper-case keys that the update methods
	 * drop from incoming attributes. Those methods build their own NotConfigurableList and compare
	 * attr.getKey().toUpperCase() against its list.
	 */
	@GET
	@Path("/notconfigurable_list")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getNotConfigurableList() {
		// checkConfigRBACError returns a finished error Response (500 when the user cannot be
		// resolved, 403 when permission is missing) or null to go on. Every endpoint repeats this
		// null test before doing any other work.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		NotConfigurableList ncl = NotConfigurableList.getInstance();
		return Response.ok().entity(ncl).build();
	}

	/**
	 * Lists the summary records of all stored configurations. A null list and an empty list both
	 * give 404, so a client never sees an empty 200 result.
	 */
	@GET
	@Path("/")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsfConfigInfos() {

		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		try {
			LSFConfigInfoList lsfConfigInfoList = lsfConfigDBService.getLSFConfigInfos();
			// The null test comes first and short-circuits, so getConfigInfos() is never called on
			// a null list.
			if (null == lsfConfigInfoList || lsfConfigInfoList.getConfigInfos().isEmpty()) {
				//  return HTTP 404
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.none", msgContext.getHttpServletRequest().getLocale()));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

			return Response.ok().entity(lsfConfigInfoList).build();
		}
		catch (Exception e) {
			//  return a general exception, just in case this happens
			logger.error("Exception occured with details:" + e.toString());
			// Any failure from the database service becomes a 500. The message carries only the
			// exception class name; the full text goes to the log above.
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.list.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
			return Response.serverError().entity(error).build();
		}
	}

	/**
	 * Reads the live LSF configuration files from disk, stores them as a new configuration marked
	 * in use, and answers 201 with its URL. The name is optional. A name that already exists gives
	 * 400, and a concurrent load or apply gives 409.
	 */
	@POST
	@Path("/load")
	@Override
	public Response loadLsfConfig(@FormParam("name") String name) throws URISyntaxException, UnsupportedEncodingException {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		// Set only once this request has taken the in-progress flag. The finally block then clears
		// a flag only this call owns: a 409 exit leaves the other caller's flag in place. The
		// files are parsed before any flag test, so parse or read errors exit with locked still
		// false.
		boolean locked = false;
		try {

			//  load configuration into memory
			Set<LSFConfigFile> lsfConfigFileSet = LSFConfigUtil.loadLSFConfig(msgContext.getHttpServletRequest().getLocale());

			if (logger.isDebugEnabled()) {
				for (LSFConfigFile lcf : lsfConfigFileSet) {
					logger.debug("loadLsfConfig(...) The LSFConfigFile loaded is " + lcf.getName());
				}
			}

			// Two steps are needed. isInProgress gives the quick conflict answer, and
			// updateInProgressLocked returning false covers the case where another request took
			// the flag between the test and the lock. Both paths give the same 409 message.
			if (lsfConfigDBService.isInProgress()) {
				if (logger.isDebugEnabled()) {
					logger.debug("loadLsfConfig(...) + There is another load/apply running, cannot load.");
				}

				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.load.conflict", msgContext.getHttpServletRequest().getLocale()));
				return Response.status(Status.CONFLICT).entity(error).build();
			} else if (!lsfConfigDBService.updateInProgressLocked()) {
				if (logger.isDebugEnabled()) {
					logger.debug("loadLsfConfig(...) + Cannot lock the LSFInProgress flag, cannot load.");
				}
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.load.conflict", msgContext.getHttpServletRequest().getLocale()));
				return Response.status(Status.CONFLICT).entity(error).build();
			}
			// Every return after this point, including the 400 and 201 paths, runs the finally
			// unlock.
			locked = true;

			// A duplicate name is rejected before anything is written. With a null name the lookup
			// is skipped, and a default name is assigned after saving.
			if (null != name) {
				LSFConfigInfo lsfConfigInfoByName = lsfConfigDBService.getLSFConfigInfoByName(name);
				if (null != lsfConfigInfoByName) {
					//  return HTTP 400
					ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.load.name.duplicated", msgContext.getHttpServletRequest().getLocale(), name));
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}
			}

			//  write to database
			LSFConfigInfo lsfConfigInfo = new LSFConfigInfo();
			// The new record starts as the in-use configuration. Its id is unknown until
			// saveLSFConfig runs.
			lsfConfigInfo.setLastModifiedTime(new Date());
			lsfConfigInfo.setInUse(Boolean.TRUE);

			// In-use is cleared on the stored configurations before the new one is saved, so the
			// new record is left as the one marked in use.
			lsfConfigDBService.updateInUseToFalse();
			// Saving the record assigns configId, which the default name and the Location URL both
			// read below.
			lsfConfigDBService.saveLSFConfig(lsfConfigInfo, lsfConfigFileSet);

			// The default name needs the id, which is why naming comes after the save. For
			// example, configId 7 with no name gives "configuration_7".
			if (null == name || "".equals(name)) {
				name = "configuration_" + lsfConfigInfo.getConfigId();
			}
			lsfConfigInfo.setName(name);
			// A false result means the name could not be stored, for example because a concurrent
			// request took it. The config just saved is then deleted, so no unnamed copy stays
			// behind, and the client gets 400.
			if (!lsfConfigDBService.saveLSFConfigInfoName(lsfConfigInfo)) {
				lsfConfigDBService.deleteLSFConfig(lsfConfigInfo.getConfigId());
				//  return HTTP 400
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.load.name.duplicated", msgContext.getHttpServletRequest().getLocale(), name));
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}

			// The Location URL is the action URL plus "/" plus the id, for example
			// ".../lsfconfig/7" for id 7. It is the path that getLsfConfig serves.
			String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest()) + "/" + lsfConfigInfo.getConfigId();
			if (logger.isDebugEnabled()) {
				logger.debug("loadLsfConfig(...)  the created URL is " + url);
			}

			return Response.created(new URI(url)).build();

		} catch (AbstractParser.ParserException e) {
			// The catches are tried top down, and the first matching type wins. Parse and read
			// failures report only the class name. LSFException reports its own message. Anything
			// else is logged and reported by class name, all as 500.
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.file.parse.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		} catch (IOException e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.file.load.read.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		} catch (LSFException e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.load.failed", msgContext.getHttpServletRequest().getLocale(), e.getMessage()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		} catch (Exception e) {
			logger.error("Exception occured with details:" + e.toString());
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.load.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		} finally {
			// The unlock happens only if this call set the flag. See the locked variable above.
			if (locked) {
				lsfConfigDBService.updateInProgressUnlocked();
			}
		}

	}

	/**
	 * Renames a stored configuration. No JAX-RS annotation is present here, so it is reached only
	 * through whatever declares it. A missing configuration is tested before the name, so an
	 * unknown id with an empty name gives 404, not 400.
	 */
	public Response updateLSFConfigurationName(int configId, String name) {
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		try {
			LSFConfigInfo lsfConfigInfo = lsfConfigDBService.getLSFConfigInfoById(configId);
			if (null == lsfConfigInfo) {
				//  return HTTP 404
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
			// Both null and "" are rejected with 400 before any write.
			if (null == name || name.isEmpty()) {
				//  return HTTP 400
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.update.name.null", msgContext.getHttpServletRequest().getLocale()));
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}
			lsfConfigInfo.setName(name);
			// saveLSFConfigInfoName returning false is read as a name clash and answered with 400.
			// The record object has already been renamed in memory but is not saved.
			if (!lsfConfigDBService.saveLSFConfigInfoName(lsfConfigInfo)) {
				//  return HTTP 400
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.update.name.duplicated", msgContext.getHttpServletRequest().getLocale(), name));
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}
			// On success the Location header repeats the request URL and no body is sent.
			return Response.ok().location(new URI(msgContext.getHttpServletRequest().getRequestURL().toString())).build();
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.update.name.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
			return Response.serverError().entity(error).build();
		}
	}

	/**
	 * Returns every abstract view of one configuration in a single response. The existence test
	 * uses getLSFConfig, and each construct method then reads its own files again from the
	 * service.
	 */
	@GET
	@Path("/{configId}")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsfConfig(@PathParam("configId") int configId) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		// Read once, before the try, so the catch block can build its message even if the failure
		// came from a service call.
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		try {
			LSFConfig lsfConfig = lsfConfigDBService.getLSFConfig(configId);
			if (null == lsfConfig) {
				//  return HTTP 404
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

			// LinkedHashSet keeps the insertion order below, so the response lists the views in
			// this fixed order: cluster parameters first, resource reservations last.
			LinkedHashSet<LSFConfigResource> abstractResourceSet = new LinkedHashSet<LSFConfigResource>();
			abstractResourceSet.add(this.constructAbstractClusterparameters(configId));
			abstractResourceSet.add(this.constructAbstractResources(configId));
			abstractResourceSet.add(this.constructAbstractHosts(configId));
			abstractResourceSet.add(this.constructAbstractHostgroups(configId));
			abstractResourceSet.add(this.constructAbstractQueues(configId));
			abstractResourceSet.add(this.constructAbstractUsers(configId));
			abstractResourceSet.add(this.constructAbstractUsergroups(configId));
			abstractResourceSet.add(this.constructAbstractResourcelimits(configId));
			abstractResourceSet.add(this.constructAbstractResourcereservations(configId));

			// With more than one entry the set is wrapped in LSFConfigResources. A single
			// If-Modified-Since test covers all entries: 304 only when none of them is newer than
			// the header.
			return this.checkIfModifiedSinceHeader(abstractResourceSet);

		} catch (Exception e) {
			//  return a general exception, just in case this happens
			logger.error("Exception occured with details:" + e.toString());
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.none", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	/**
	 * deleteLSFConfig reports success as a boolean, and false is mapped to 404 for an unknown id.
	 * Exceptions give 500. No in-progress lock is taken here.
	 */
	@DELETE
	@Path("/{configId}")
	@Override
	public Response deleteLsfConfig(@PathParam("configId") int configId) {
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		try {
			if (lsfConfigDBService.deleteLSFConfig(configId)) {
				return Response.ok().build();
			} else {
				//  return HTTP 404
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.delete.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	/**
	 * Applies a stored configuration to the cluster through LSFConfigApplyUtil, under the same
	 * in-progress flag as load. On success it marks this configuration in use, sets its applied
	 * time and answers 303 with the tool output. On failure it may roll the cluster files back to
	 * the last known good set.
	 */
	@POST
	@Path("/{configId}")
	@Override
	public Response applyLsfConfig(@PathParam("configId") int configId) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		// Fetched outside the try, so the rollback in the catch block can use the same admin name.
		String primaryAdminName = PWSUtil.getPrimaryAdmin();

		// The same ownership rule as in loadLsfConfig: only the call that set the flag clears it
		// in finally.
		boolean locked = false;
		try {
			// An unknown id goes to the 404 branch without touching the flag.
			LSFConfig lsfConfig = lsfConfigDBService.getLSFConfig(configId);
			if (null != lsfConfig) {
				Set<LSFConfigFile> lsfConfigFileSet = lsfConfig.getConfigFiles();
				if (lsfConfigDBService.isInProgress()) {
					if (logger.isDebugEnabled()) {
						logger.debug("applyLsfConfig(...) + There is another load/apply running, cannot apply.");
					}

					ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.apply.conflict", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId)));
					return Response.status(Status.CONFLICT).entity(error).build();
				}

				// A false result means another request took the flag after the isInProgress test.
				// It is answered with 409 like that test.
				if (!lsfConfigDBService.updateInProgressLocked()) {
					if (logger.isDebugEnabled()) {
						logger.debug("applyLsfConfig(...) + Cannot lock LSFInProgress flag, cannot apply.");
					}
					ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.apply.conflict", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId)));
					return Response.status(Status.CONFLICT).entity(error).build();
				}
				locked = true;

				// The wait time is stored as text. A missing or non-numeric value makes parseInt
				// throw after the lock is held. That exception is not an LSFException, so the
				// catch below takes the rollback branch.
				int limWaitTime = Integer.parseInt(pwsConfigDBService.getConfigurationValueByName("PWS_LIM_RECONFIG_TIME"));
				// Returns the text output of the apply, which is passed back to the client in the
				// 303 body.
				String output = LSFConfigApplyUtil.applyLSFConfig(lsfConfigFileSet, primaryAdminName, configId, limWaitTime, msgContext.getHttpServletRequest().getLocale());

				// In-use is cleared everywhere first, then set on this configuration's record. The
				// applied configuration is left as the one marked in use.
				lsfConfigDBService.updateInUseToFalse();

				// The info object comes from the LSFConfig already loaded, and only its flag and
				// applied time change before updateLSFConfigInfo.
				LSFConfigInfo lci = lsfConfig.getConfigInfo();
				lci.setInUse(true);
				lci.setLastAppliedTime(new Date());
				lsfConfigDBService.updateLSFConfigInfo(lci);

				if (logger.isDebugEnabled())
					logger.debug("applyLsfConfig(...) + update and save lsf configuration, return 303.");

				//  return HTTP 303
				ReturnMessage returnMessage = new ReturnMessage(output);
				// 303 See Other points back to the request URL but, unlike most redirects here,
				// also carries the apply output as a ReturnMessage body.
				return Response.seeOther(new URI(msgContext.getHttpServletRequest().getRequestURL().toString())).entity(returnMessage).build();
			} else {

				//  return HTTP 404
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception
			logger.error("Exception occured with details:" + e.toString());

			// By default only the exception class name is shown to the client. The branches below
			// replace it with the exception message when the type is known to carry a readable
			// one.
			String exceptMsg = e.getClass().getName();
			String rollbackError = "";

			// LSFException skips the rollback and reports its message. Every other exception,
			// including LSFConfigApplyException, first tries rollbackToKnownGood.
			if (!(e instanceof LSFException)) {
				try {
					LSFConfigApplyUtil.rollbackToKnownGood(primaryAdminName, msgContext.getHttpServletRequest().getLocale());
				}
				catch (Exception ex) {
					logger.error("Failed when rollback to known good files: " + ex.toString());
					// A rollback failure does not replace the main error. It is appended after a
					// space to the apply-failed message in the same response.
					rollbackError = " " + PWSUtil.getMessage("error.lsf.configuration.rollback.failed", msgContext.getHttpServletRequest().getLocale(), ex.getMessage());
				}

				// LSFConfigApplyException messages are shown as they are. Other types keep the
				// class name from above.
				if (e instanceof LSFConfigApplyUtil.LSFConfigApplyException) {
					exceptMsg = e.getMessage();
				}

			} else {
				exceptMsg = e.getMessage();
			}

			// The final text is the localized apply-failed message for this id, plus any rollback
			// error. For example, "<apply failed text> <rollback failed text>".
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.apply.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), exceptMsg) + rollbackError);
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		} finally {
			// Runs after every return in the try, including the 303, 404 and 500 paths, so a held
			// flag is always released.
			if (locked) {
				lsfConfigDBService.updateInProgressUnlocked();
			}
		}
	}

	/**
	 * Merges lsf.conf values instead of replacing the file. Attributes of the first element in the
	 * first section of the body update or extend the same element of the stored file. The whole
	 * stored file is then validated and saved, giving 303 on success and 422 on a validation
	 * message.
	 */
	@PUT
	@Path("/{configId}/lsf_conf")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsfConf(@PathParam("configId") int configId, LSFConfigFile newLsfConf) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		// A null body is rejected before any database read, with 400.
		if (null == newLsfConf) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.bad.update.request", requestLocale));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// An empty string means "valid". Each validator returns "" on success or a localized
		// message, and the first non-empty message ends the checks.
		String validationResult = "";

		try {
			// Files are looked up by a fixed type name within the configuration. A null result
			// means the configuration, or this file in it, does not exist.
			LSFConfigFile lsfConf = lsfConfigDBService.getLSFConfigFile(configId, "lsf_conf");
			if (null == lsfConf) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsf_conf", lsfConf.getLastModifiedTime());
			// A non-null response is a 403 (header missing), 400 (header unparsable) or 412 (file
			// changed since). See checkIfUnmodifiedSinceHeader.
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			// Build the HashMap Set for the lsfConf file for updating some attribute values
			HashMap<String, Attribute> tempHashMap = new HashMap<String, Attribute>();
			// Holds the stored element that new attributes are appended to after the incoming
			// attributes have been scanned.
			Element lsfConfigElement = null;
			if (lsfConf != null) {
				Section section = null;
				Iterator<Section> sectionItr;
				Iterator<Element> elementItr;

				// Only the first section and its first element are read. A stored file with no
				// section or no element makes next() throw NoSuchElementException, which the catch
				// turns into 500.
				sectionItr = lsfConf.getSections().iterator();
				section = sectionItr.next();
				elementItr = section.getElements().iterator();
				lsfConfigElement = elementItr.next();

				// The map is keyed by the exact stored key, case included. It holds the same
				// Attribute objects as the element, so a setValue through the map changes the
				// stored file directly.
				for (Attribute attr : lsfConfigElement.getAttributes()) {
					tempHashMap.put(attr.getKey(), attr);
				}
			}

			if (newLsfConf != null) {
				// Structure errors in the body give 400, not 422. 422 is kept for value errors
				// found once the merge is done.
				String validStruct = LSFFieldValidator.validateLSFConfigFileStruct(newLsfConf, requestLocale);
				if (!"".equals(validStruct)) {
					// return HTTP 400
					ErrorMessage error = new ErrorMessage(validStruct);
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}

				Section section = null;
				Iterator<Section> sectionItr;
				Iterator<Element> elementItr;

				// As with the stored file, only the first section and first element of the body
				// are used. Further sections or elements in the body are ignored.
				sectionItr = newLsfConf.getSections().iterator();
				section = sectionItr.next();
				elementItr = section.getElements().iterator();
				List<Attribute> newAttributes = new ArrayList<Attribute>();

				// The not-configurable test upper-cases the incoming key. So "lsf_x" and "LSF_X"
				// are both dropped if "LSF_X" is on the list.
				NotConfigurableList ncl = new NotConfigurableList();
				for (Attribute attr : elementItr.next().getAttributes()) {
					if (!ncl.getList().contains(attr.getKey().toUpperCase())) {

						// This lookup uses the key exactly as sent. A key differing only in case
						// from a stored key is not matched and is added as a new attribute.
						Attribute currentAttribute = tempHashMap.get(attr.getKey());
						if (currentAttribute != null) {
							// The value is changed in place on the stored Attribute. Its key and
							// other fields stay as stored.
							tempHashMap.get(attr.getKey()).setValue(attr.getValue());
						} else {
							// Unknown keys are only collected here and appended after the loop, so
							// the stored element keeps its existing attributes first.
							newAttributes.add(attr);
						}
					}
				}

				// Always non-null by this point, since the stored file was checked above and its
				// first element was read.
				if (lsfConfigElement != null) {
					for (Attribute attr : newAttributes) {
						lsfConfigElement.getAttributes().add(attr);
					}
				}
			}

			// Every section of the merged stored file is validated, not just the changed element,
			// so a bad value already stored also blocks the save.
			for (Section section : lsfConf.getSections()) {
				validationResult = LSFFieldValidator.validateLSFConfFile(section, requestLocale);
				if (!"".equals(validationResult)) {
					break;
				}
			}

			// Nothing is written unless all sections passed. The 303 points to the lsf_conf
			// sub-resource of the action URL.
			if ("".equals(validationResult)) {
				lsfConfigDBService.updateLSFConfigFile(lsfConf);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/lsf_conf")).build();
			} else {
				//return HTTP 422
				ErrorMessage error = new ErrorMessage(validationResult);
				// 422 Unprocessable Entity carries the first validation message found.
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			logger.error("Exception occured with details:" + e.toString());
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	/**
	 * Same merge as updateLsfConf, applied to ego.conf. This file exists only for some
	 * configurations: a missing one gives 404 with an "EGO not enabled" message, and a null body
	 * also gives 404 here rather than 400.
	 */
	@PUT
	@Path("/{configId}/ego_conf")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateEgoConf(@PathParam("configId") int configId, LSFConfigFile newEgoConf) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";

		try {
			// Read first, so the null-file 404 comes before the If-Unmodified-Since test, which
			// needs the file's time.
			LSFConfigFile egoConf = lsfConfigDBService.getLSFConfigFile(configId, "ego_conf");
			if (null == egoConf) {
				ErrorMessage error = new ErrorMessage(
						PWSUtil.getMessage("error.lsf.configuration.ego.not.enabled.update", requestLocale));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "ego_conf", egoConf.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			// Build the HashMap Set for the egoConf file for updating some attribute values
			HashMap<String, Attribute> tempHashMap = new HashMap<String, Attribute>();
			// The first element of the first stored section. Incoming attributes are merged into
			// it directly inside the loop below.
			Element existingEgoElement = null;
			if (egoConf != null) {
				Section section = null;
				Iterator<Section> sectionItr;
				Iterator<Element> elementItr;

				sectionItr = egoConf.getSections().iterator();
				section = sectionItr.next();
				elementItr = section.getElements().iterator();
				existingEgoElement = elementItr.next();

				for (Attribute attr : existingEgoElement.getAttributes()) {
					tempHashMap.put(attr.getKey(), attr);
				}
			}

			if (newEgoConf != null) {
				// A body with a bad structure gives 400 before any stored attribute is changed.
				String validStruct = LSFFieldValidator.validateLSFConfigFileStruct(newEgoConf, requestLocale);
				if (!"".equals(validStruct)) {
					// return HTTP 400
					ErrorMessage error = new ErrorMessage(validStruct);
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}

				Section section = null;
				Iterator<Section> sectionItr;
				Iterator<Element> elementItr;

				sectionItr = newEgoConf.getSections().iterator();
				section = sectionItr.next();
				elementItr = section.getElements().iterator();

				// The list holds upper-case keys, so the incoming key is upper-cased before the
				// test; the map lookup below uses the key as sent.
				NotConfigurableList ncl = new NotConfigurableList();
				for (Attribute attr : elementItr.next().getAttributes()) {
					if (!ncl.getList().contains(attr.getKey().toUpperCase())) {
						Attribute foundExistingAttr = tempHashMap.get(attr.getKey());

						// Update the existingEgoElement in the existing EgoConf to include the new attributes
						if (foundExistingAttr != null) {
							// Updates the stored Attribute object itself, which is also inside
							// existingEgoElement.
							foundExistingAttr.setValue(attr.getValue());
						} else {
							// Adding here is allowed while the loop runs because the loop walks
							// the body's element, not existingEgoElement.
							existingEgoElement.getAttributes().add(attr);
						}
					}
				}

				// The whole merged stored file is validated. The first failing section stops the
				// loop, and its message becomes the 422 body.
				for (Section newEgoConfSection : egoConf.getSections()) {
					validationResult = LSFFieldValidator.validateEgoConfFile(newEgoConfSection, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}

				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(egoConf);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/ego_conf")).build();
				} else {
					// return HTTP 422
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				// Reached only with a null body. The input-null message is sent with 404 for this
				// file.
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	// Update the lsf_Cluster file
	@PUT
	@Path("/{configId}/lsf_cluster")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsfCluster(@PathParam("configId") int configId, LSFConfigFile newLsfCluster) {

		// Replaces lsf.cluster wholesale. After the structure check, the stored file takes the
		// body's section collection and is validated section by section; a valid result is saved
		// and answered with 303. Unlike lsf.conf, no attributes are merged and no not-configurable
		// keys are filtered.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";

		try {
			LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
			if (null == lsfCluster) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsf_cluster", lsfCluster.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			if (newLsfCluster != null) {
				String validStruct = LSFFieldValidator.validateLSFConfigFileStruct(newLsfCluster, requestLocale);
				if (!"".equals(validStruct)) {
					// return HTTP 400 and corresponding error string
					ErrorMessage error = new ErrorMessage(validStruct);
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}

				// Clear all Sections first. Add All the sections from the newLsfCluster
				lsfCluster.setSections(newLsfCluster.getSections());

				// After replacement the sections come from the body. Null entries are skipped
				// rather than failing validation.
				for (Section section : lsfCluster.getSections()) {
					if (null == section) {
						continue;
					}

					// Only clusterAdmins, host and parameters sections are validated, matched
					// without regard to case. Other section names pass through unchecked.
					if ("clusterAdmins".equalsIgnoreCase(section.getName())) {
						//Validate primaryAdmin section
						validationResult = LSFFieldValidator.validatePrimaryAdmin(section, requestLocale);
					} else if ("host".equalsIgnoreCase(section.getName())) {
						//Validate Hosts
						validationResult = LSFFieldValidator.validateClusterHosts(section, requestLocale);
					} else if ("parameters".equalsIgnoreCase(section.getName())) {
						//Validate params under parameter section
						validationResult = LSFFieldValidator.validateClusterParamSection(section, requestLocale);
					}
					// A section that matches no branch keeps validationResult at "", since the
					// loop ends at the first non-empty message.
					if (!"".equals(validationResult)) {
						break;
					}
				}
				// The save happens only once every checked section passed. The 303 target is the
				// lsf_cluster sub-resource.
				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsfCluster);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsf_cluster")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				// A null body gives 404 with the input-null message. The same mapping is used by
				// the other whole-file PUTs.
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			logger.error("Exception occured with details:" + e.toString());
			//return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// update the lsf_shared file
	@PUT
	@Path("/{configId}/lsf_shared")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsfShared(@PathParam("configId") int configId, LSFConfigFile newLsfShared) {

		// Replaces lsf.shared wholesale with the body's sections and validates every section with
		// the resource-section validator, whatever its name.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";
		try {
			LSFConfigFile lsfShared = lsfConfigDBService.getLSFConfigFile(configId, "lsf_shared");
			if (null == lsfShared) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsf_shared", lsfShared.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			// Structure is checked on the body before its sections replace the stored ones.
			if (newLsfShared != null) {
				String validStruct = LSFFieldValidator.validateLSFConfigFileStruct(newLsfShared, requestLocale);
				if (!"".equals(validStruct)) {
					// return HTTP 400 and corresponding error string
					ErrorMessage error = new ErrorMessage(validStruct);
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}

				// Clear all Sections first. Add All the sections from the newLsfShared
				lsfShared.setSections(newLsfShared.getSections());

				// Validate new setting
				for (Section section : lsfShared.getSections()) {
					// Each section is sent to validateResourcesSection, including any that are not
					// resource sections. The loop stops at the first message.
					validationResult = LSFFieldValidator.validateResourcesSection(section, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}
				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsfShared);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsf_shared")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				//return a HTTP 404
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			logger.error("Exception occured with details:" + e.toString());
			//return HTTP 500 and corresponding error string
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	/**
	 * Replaces lsb.queues wholesale and validates every section as a queue section. Otherwise it
	 * is the same pattern as updateLsfShared.
	 */
	@PUT
	@Path("/{configId}/lsb_queues")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsbQueues(@PathParam("configId") int configId, LSFConfigFile newLsbQueues) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";
		try {
			LSFConfigFile lsbQueues = lsfConfigDBService.getLSFConfigFile(configId, "lsb_queues");
			if (null == lsbQueues) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsb_queues", lsbQueues.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			if (newLsbQueues != null) {
				String validStruct = LSFFieldValidator.validateLSFConfigFileStruct(newLsbQueues, requestLocale);
				if (!"".equals(validStruct)) {
					// return HTTP 400 and corresponding error string
					ErrorMessage error = new ErrorMessage(validStruct);
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}

				// Clear all Sections first. Add All the sections from the newLsbQueues
				lsbQueues.setSections(newLsbQueues.getSections());

				// The first failing section ends the loop, and its message becomes the 422 body.
				// No write happens on that path.
				for (Section section : lsbQueues.getSections()) {
					validationResult = LSFFieldValidator.validateQueuesSection(section, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}

				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsbQueues);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsb_queues")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}

		} catch (Exception e) {
			logger.error("Exception occured with details:" + e.toString());
			//return HTTP 500 and corresponding error string
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	/**
	 * Replaces lsb.hosts wholesale. There is no structure validator here; the one shape test is
	 * that the body must have a section collection, otherwise 422 names the incoming file. Every
	 * section then goes through validateHostsFile.
	 */
	@PUT
	@Path("/{configId}/lsb_hosts")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsbHosts(@PathParam("configId") int configId, LSFConfigFile newLsbHosts) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";

		try {
			LSFConfigFile lsbHosts = lsfConfigDBService.getLSFConfigFile(configId, "lsb_hosts");
			if (null == lsbHosts) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsb_hosts", lsbHosts.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			if (newLsbHosts != null) {
				// The name in this message comes from the body, newLsbHosts.getName(), not from
				// the stored file.
				if (null == newLsbHosts.getSections()) {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.update.missing.sections", requestLocale, newLsbHosts.getName()));
					return Response.status(422).entity(error).build();
				}

				// Clear all Sections first. Add All the sections from the newLsbHosts
				lsbHosts.setSections(newLsbHosts.getSections());

				for (Section section : lsbHosts.getSections()) {
					// The host validator is used on every section of the replaced file, whatever
					// the section's name.
					validationResult = LSFFieldValidator.validateHostsFile(section, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}
				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsbHosts);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsb_hosts")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	/**
	 * Replaces lsb.params wholesale after the structure check, then validates each section as a
	 * parameters section before saving.
	 */
	@PUT
	@Path("/{configId}/lsb_params")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsbParams(@PathParam("configId") int configId, LSFConfigFile newLsbParams) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";

		try {
			LSFConfigFile lsbParams = lsfConfigDBService.getLSFConfigFile(configId, "lsb_params");
			if (null == lsbParams) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsb_params", lsbParams.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			if (newLsbParams != null) {
				String validStruct = LSFFieldValidator.validateLSFConfigFileStruct(newLsbParams, requestLocale);
				if (!"".equals(validStruct)) {
					// return HTTP 400 and corresponding error string
					ErrorMessage error = new ErrorMessage(validStruct);
					return Response.status(Status.BAD_REQUEST).entity(error).build();
				}

				// Clear all Sections first. Add All the sections from the newLsbParams
				lsbParams.setSections(newLsbParams.getSections());

				// The first non-empty result stops validation, and that message becomes the 422
				// body.
				for (Section section : lsbParams.getSections()) {
					validationResult = LSFFieldValidator.validateParamsSection(section, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}
				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsbParams);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsb_params")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			// return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	/**
	 * Replaces lsb.users wholesale. There is no structure check: the body's sections, even a null
	 * collection, become the stored sections. Only user and userGroup sections that have elements
	 * are validated.
	 */
	@PUT
	@Path("/{configId}/lsb_users")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsbUsers(@PathParam("configId") int configId, LSFConfigFile newLsbUsers) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";

		try {
			LSFConfigFile lsbUsers = lsfConfigDBService.getLSFConfigFile(configId, "lsb_users");
			if (null == lsbUsers) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsb_users", lsbUsers.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			// A null body gives 404. A body whose section collection is null skips the loop below,
			// keeps validationResult at "" and is saved as set.
			if (newLsbUsers != null) {

				// Clear all Sections first. Add All the sections from the newLsbUsers
				lsbUsers.setSections(newLsbUsers.getSections());

				if (null != lsbUsers.getSections()) {
					for (Section section : lsbUsers.getSections()) {
						// Sections without an element collection are skipped, so they are stored
						// without validation.
						if (null == section.getElements()) {
							continue;
						}
						// Section names are matched without regard to case. Sections with other
						// names are stored unchecked.
						if ("user".equalsIgnoreCase(section.getName())) {
							validationResult = LSFFieldValidator.validateUserSection(section, requestLocale);
						} else if ("userGroup".equalsIgnoreCase(section.getName())) {
							validationResult = LSFFieldValidator.validateUserGroupSection(section, requestLocale);
						}
						if (!"".equals(validationResult)) {
							break;
						}
					}
				}
				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsbUsers);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsb_users")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	/**
	 * Replaces lsb.resources wholesale, like updateLsbUsers, without a structure check. It
	 * validates limit, resourceReservation and reservationUsage sections with their own
	 * validators.
	 */
	@PUT
	@Path("/{configId}/lsb_resources")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateLsbResources(@PathParam("configId") int configId, LSFConfigFile newLsbResources) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		String validationResult = "";

		try {
			LSFConfigFile lsbResources = lsfConfigDBService.getLSFConfigFile(configId, "lsb_resources");
			if (null == lsbResources) {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "lsb_resources", lsbResources.getLastModifiedTime());
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			if (newLsbResources != null) {

				// Clear all Sections first. Add All the sections from the newLsbResources
				lsbResources.setSections(newLsbResources.getSections());

				// A null section collection skips validation entirely and is saved as sent.
				if (null != lsbResources.getSections()) {
					for (Section section : lsbResources.getSections()) {
						if (null == section.getElements()) {
							continue;
						}
						// Each of the three section kinds has its own validator. Names are matched
						// without regard to case, and sections of any other name pass unchecked.
						if ("limit".equalsIgnoreCase(section.getName())) {
							validationResult = LSFFieldValidator.validateLimitSection(section, requestLocale);
						} else if ("resourceReservation".equalsIgnoreCase(section.getName())) {
							validationResult = LSFFieldValidator.validateReservationSection(section, requestLocale);
						} else if ("reservationUsage".equalsIgnoreCase(section.getName())) {
							validationResult = LSFFieldValidator.validateReservationUsageSection(section, requestLocale);
						}
						if (!"".equals(validationResult)) {
							break;
						}
					}
				}
				if ("".equals(validationResult)) {
					lsfConfigDBService.updateLSFConfigFile(lsbResources);

					String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
					//  return HTTP 303
					return Response.seeOther(new URI(url + "/lsb_resources")).build();
				} else {
					// return HTTP 422 and corresponding error string
					ErrorMessage error = new ErrorMessage(validationResult);
					return Response.status(422).entity(error).build();
				}
			} else {
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.input.null", requestLocale, Integer.toString(configId)));
				return Response.status(Status.NOT_FOUND).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	//   get the lsf_conf by configId
	@GET
	@Path("/{configId}/lsf_conf")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsfConf(@PathParam("configId") int configId) {

		// The single-file GETs all share one shape: RBAC with VIEW, one file lookup, then
		// checkIfModifiedSinceHeader, which turns a null file into 404 and handles 304.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		// Unlike the PUTs, the lookup is not wrapped in try/catch. An exception from the service
		// leaves this method unhandled.
		LSFConfigFile lsfConf = lsfConfigDBService.getLSFConfigFile(configId, "lsf_conf");
		return this.checkIfModifiedSinceHeader(lsfConf, configId);
	}

	//   get the ego_conf by configId
	@GET
	@Path("/{configId}/ego_conf")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getEgoConf(@PathParam("configId") int configId) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile egoConf = lsfConfigDBService.getLSFConfigFile(configId, "ego_conf");
		// ego.conf is optional, so a missing one gets its own "EGO not enabled" 404 message before
		// the shared helper, which would otherwise report the configuration as missing.
		if (null == egoConf) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.ego.not.enabled.get", msgContext.getHttpServletRequest().getLocale()));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(egoConf, configId);
	}

	//   get the lsf_Cluster by configId
	@GET
	@Path("/{configId}/lsf_cluster")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsfCluster(@PathParam("configId") int configId) {

		// Same pattern as getLsfConf, for the lsf_cluster file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
		return this.checkIfModifiedSinceHeader(lsfCluster, configId);
	}

	//   get the lsf_shared by configId
	@GET
	@Path("/{configId}/lsf_shared")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsfShared(@PathParam("configId") int configId) {

		// Same pattern as getLsfConf, for the lsf_shared file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile lsfShared = lsfConfigDBService.getLSFConfigFile(configId, "lsf_shared");
		return this.checkIfModifiedSinceHeader(lsfShared, configId);
	}

	//   get the lsb_Queues by configId
	@GET
	@Path("/{configId}/lsb_queues")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsbQueues(@PathParam("configId") int configId) {

		// Same pattern as getLsfConf, for the lsb_queues file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile lsbQueues = lsfConfigDBService.getLSFConfigFile(configId, "lsb_queues");
		return this.checkIfModifiedSinceHeader(lsbQueues, configId);
	}

	//   get the lsb_hosts by configId
	@GET
	@Path("/{configId}/lsb_hosts")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsbHosts(@PathParam("configId") int configId) {

		// Same pattern as getLsfConf, for the lsb_hosts file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile lsbHosts = lsfConfigDBService.getLSFConfigFile(configId, "lsb_hosts");
		return this.checkIfModifiedSinceHeader(lsbHosts, configId);
	}

	//   get the lsb_params by configId
	@GET
	@Path("/{configId}/lsb_params")
	@Produces({
			"application/xml",
			"application/json" })
	@Override
	public Response getLsbParams(@PathParam("configId") int configId) {

		// Same pattern as getLsfConf, for the lsb_params file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile lsbParams = lsfConfigDBService.getLSFConfigFile(configId, "lsb_params");
		return this.checkIfModifiedSinceHeader(lsbParams, configId);
	}

	//   get the lsb_Users by configId
	@GET
	@Path("/{configId}/lsb_users")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsbUsers(@PathParam("configId") int configId) {

		// Same pattern as getLsfConf, for the lsb_users file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}

		LSFConfigFile lsbUsers = lsfConfigDBService.getLSFConfigFile(configId, "lsb_users");
		return this.checkIfModifiedSinceHeader(lsbUsers, configId);
	}

	//   get the lsb_Resource by configId
	@GET
	@Path("/{configId}/lsb_resources")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getLsbResources(@PathParam("configId") int configId) {
		// Same pattern as getLsfConf, for the lsb_resources file.
		Response rbacResult = checkConfigRBACError(Permission.VIEW);
		if (null != rbacResult) {
			return rbacResult;
		}
		LSFConfigFile lsbResources = lsfConfigDBService.getLSFConfigFile(configId, "lsb_resources");
		return this.checkIfModifiedSinceHeader(lsbResources, configId);
	}

	/**
	 * Updates the cluster parameters view, whose attributes live in up to three files. Each
	 * incoming attribute is sent by key prefix and known-key lists to lsf.conf, ego.conf or
	 * lsb.params, replacing any stored attribute with the same key. All three files are then
	 * validated, and they are saved only if all pass.
	 */
	@PUT
	@Path("/{configId}/clusterparameters")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateClusterparameters(@PathParam("configId") int configId, LSFConfigResource clusterparameters) {

		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		// lsf.conf and lsb.params are required, and either missing gives 404. ego.conf, read next,
		// may be absent; the code then skips it at every step.
		LSFConfigFile lsfConf = lsfConfigDBService.getLSFConfigFile(configId, "lsf_conf");
		if (null == lsfConf) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		// ego.conf is there only when LSF_ENABLE_EGO=Y
		LSFConfigFile egoConf = lsfConfigDBService.getLSFConfigFile(configId, "ego_conf");

		// Required like lsf.conf. Its time also takes part in choosing the newest file for the
		// If-Unmodified-Since test.
		LSFConfigFile lsbParams = lsfConfigDBService.getLSFConfigFile(configId, "lsb_params");
		if (null == lsbParams) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		// A fresh list instance. Step 1 below uses it to strip keys clients may not set.
		NotConfigurableList ncl = new NotConfigurableList();

		// Bad request if new cluster parameters input is null
		if (clusterparameters == null) {
			// A null body gives 400, but only after the file lookups, so a missing file is
			// reported as 404 first.
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// The precondition is tested against the newest of the files involved. A client must have
		// seen that time or later, for example lsf_conf 10:00, ego_conf 10:05, lsb_params 10:03
		// gives ego_conf's 10:05.
		LSFConfigFile mostRecentModifiedFile = lsfConf;
		Response checkIfUnmodifiedSinceResponse = null;
		if (null != egoConf) {

			// The comparisons are strict. If ego_conf and lsb_params share the newest time,
			// neither branch fires and lsf_conf's time stays as the reference.
			if (egoConf.getLastModifiedTime().after(lsfConf.getLastModifiedTime()) && egoConf.getLastModifiedTime().after(lsbParams.getLastModifiedTime())) {
				mostRecentModifiedFile = egoConf;
			} else if (lsbParams.getLastModifiedTime().after(lsfConf.getLastModifiedTime()) && lsbParams.getLastModifiedTime().after(egoConf.getLastModifiedTime())) {
				mostRecentModifiedFile = lsbParams;
			}
		} else if (lsbParams.getLastModifiedTime().after(lsfConf.getLastModifiedTime())) {
			// Without ego_conf, only lsf_conf and lsb_params are compared. A tie keeps lsf_conf.
			mostRecentModifiedFile = lsbParams;
		}
		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "clusterparameters", mostRecentModifiedFile.getLastModifiedTime());
		// The test runs outside the try, so only the later steps are covered by the 500 handler.
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}

		try {
			// Structure errors give 400 before any stored file is changed.
			String validStruct = LSFFieldValidator.validateLSFConfigResourceStruct(clusterparameters, requestLocale);
			if (!"".equals(validStruct)) {
				// return HTTP 400 and corresponding error string
				ErrorMessage error = new ErrorMessage(validStruct);
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}

			Section section = null;
			Element e = null;
			Iterator<Section> sectionIt;
			Iterator<Element> elementIt;
			Iterator<Attribute> attrIt;
			Iterator<Attribute> attrIt1;

			// Only the first section and first element of the body carry the parameters. Their
			// attribute set is changed in place in Step 1.
			sectionIt = clusterparameters.getSections().iterator();
			section = sectionIt.next();

			elementIt = section.getElements().iterator();
			e = elementIt.next();

			// Step 1: Remove attributes from incoming resource which in the Not Configurable List (i.e NotConfigurableList.getList())
			attrIt = e.getAttributes().iterator();
			// Iterator.remove is used so entries can be dropped from the body's set while it is
			// walked. Each dropped key is logged as a warning rather than reported to the client.
			while (attrIt.hasNext()) {
				Attribute attr = attrIt.next();
				if (ncl.getList().contains(attr.getKey().toUpperCase())) {
					attrIt.remove();
					logger.warn("Unable to configure the attribute:" + attr.getKey()
							+ ". It will be ignored since it is in the 'not configurable list'.");
				}
			}

			// Step 2: Build up temp HashMaps for three files
			// HashMap for lsfConf file
			HashMap<String, Attribute> tempLsfConfMap = new HashMap<String, Attribute>();
			// Each map indexes the stored first-section, first-element attributes by exact key.
			// Step 3 uses them to find the stored object to replace.
			sectionIt = lsfConf.getSections().iterator();
			section = sectionIt.next();
			elementIt = section.getElements().iterator();
			e = elementIt.next();

			Element lsfConfElement = e;
			attrIt1 = e.getAttributes().iterator();
			while (attrIt1.hasNext()) {
				Attribute attr = attrIt1.next();
				tempLsfConfMap.put(attr.getKey(), attr);
			}

			// HashMap for egoConf file
			HashMap<String, Attribute> tempEgoConfMap = new HashMap<String, Attribute>();
			Element egoConfElement = null;
			// Without ego.conf, egoConfElement stays null. Step 3 uses that to drop EGO_ keys that
			// do not belong in lsf.conf.
			if (null != egoConf) {
				sectionIt = egoConf.getSections().iterator();
				section = sectionIt.next();
				elementIt = section.getElements().iterator();
				e = elementIt.next();
				egoConfElement = e;
				for (Attribute attr : e.getAttributes()) {
					tempEgoConfMap.put(attr.getKey(), attr);
				}
			}

			// HashMap for lsbParams file
			HashMap<String, Attribute> tempLsbParamsMap = new HashMap<String, Attribute>();
			// Built the same way as the lsf.conf map; this file is required, so no null test is
			// needed.
			sectionIt = lsbParams.getSections().iterator();
			section = sectionIt.next();
			elementIt = section.getElements().iterator();
			e = elementIt.next();
			Element lsbParamsElement = e;
			for (Attribute attr : e.getAttributes()) {
				tempLsbParamsMap.put(attr.getKey(), attr);
			}

			// Step 3: Update or Create the new attributes based on the attribute type
			sectionIt = clusterparameters.getSections().iterator();
			// A new iterator over the body, which Step 1 has already filtered, so no removed key
			// reaches the routing below.
			section = sectionIt.next();
			elementIt = section.getElements().iterator();
			e = elementIt.next();

			// Routing by upper-cased key: LSF_ keys go to lsf.conf if listed; listed EGO_ keys go
			// to lsf.conf, other EGO_ keys to ego.conf when present; any other key goes to
			// lsb.params if listed. Keys matching none of these are dropped silently.
			for (Attribute attr : e.getAttributes()) {
				String upperCaseKey = attr.getKey().toUpperCase();
				// All the items that starts with LSF_ will be set in lsf.conf file
				if (upperCaseKey.startsWith("LSF_")) {
					// Only keys known to lsf.conf are accepted. An LSF_ key absent from
					// LSF_CONF_SECTION is dropped, not added.
					if (Arrays.asList(LSFConfFile.LSF_CONF_SECTION).contains(attr.getKey().toUpperCase())) {
						Attribute existingLsfAttr = tempLsfConfMap.get(attr.getKey());
						if (null != existingLsfAttr) {
							// The old Attribute object is removed and the incoming one added,
							// rather than the value being set, so every field of the stored entry
							// comes from the body.
							lsfConfElement.getAttributes().remove(existingLsfAttr);
						}
						lsfConfElement.getAttributes().add(attr);
					}
				} else if (upperCaseKey.startsWith("EGO_")) {
					// EGO_ keys listed for lsf.conf are written there, even when an ego.conf file
					// exists.
					if (Arrays.asList(LSFConfFile.EGO_CONF_SECTION).contains(attr.getKey().toUpperCase())) {
						Attribute existingLsfAttr = tempLsfConfMap.get(attr.getKey());
						if (null != existingLsfAttr) {
							lsfConfElement.getAttributes().remove(existingLsfAttr);
						}
						lsfConfElement.getAttributes().add(attr);
					} else if (null != egoConfElement) {
						// Reached only for EGO_ keys not listed for lsf.conf and only when
						// ego.conf exists. With no ego.conf such keys are ignored.
						Attribute existingEgoAttr = tempEgoConfMap.get(attr.getKey());
						if (null != existingEgoAttr) {
							egoConfElement.getAttributes().remove(existingEgoAttr);
						}
						egoConfElement.getAttributes().add(attr);
					}
				} else {
					// Keys without an LSF_ or EGO_ prefix must be listed for lsb.params to be
					// kept.
					if (Arrays.asList(LSBParamsFile.PARAMS_SECTION).contains(attr.getKey().toUpperCase())) {
						Attribute existingLsbAttr = tempLsbParamsMap.get(attr.getKey());
						if (null != existingLsbAttr) {
							lsbParamsElement.getAttributes().remove(existingLsbAttr);
						}
						lsbParamsElement.getAttributes().add(attr);
					}
				}
			}

			// Debug output lists only the attribute keys of each first element. Values are not
			// logged.
			if (logger.isDebugEnabled()) {
				Iterator<Section> lsfConfSectionIt = lsfConf.getSections().iterator();
				if (lsfConfSectionIt.hasNext()) {
					Section sec = lsfConfSectionIt.next();
					Iterator<Element> lsfConfElementIt = sec.getElements().iterator();
					if (lsfConfElementIt.hasNext()) {
						Element element = lsfConfElementIt.next();
						for (Attribute attr : element.getAttributes()) {
							logger.debug("\t(lsfconf) Attribute value:" + attr.getKey());
						}
					}
				}

				if (null != egoConf) {
					Iterator<Section> egoConfSectionIt = egoConf.getSections().iterator();
					if (egoConfSectionIt.hasNext()) {
						Section sec = egoConfSectionIt.next();
						Iterator<Element> egoConfElementIt = sec.getElements().iterator();
						if (egoConfElementIt.hasNext()) {
							Element element = egoConfElementIt.next();
							for (Attribute attr : element.getAttributes()) {
								logger.debug("\t(egoconf) Attribute value:" + attr.getKey());
							}
						}
					}
				}

				Iterator<Section> lsbParamsSectionIt = lsbParams.getSections().iterator();
				if (lsbParamsSectionIt.hasNext()) {
					Section sec = lsbParamsSectionIt.next();
					Iterator<Element> lsbParamsElementIt = sec.getElements().iterator();
					if (lsbParamsElementIt.hasNext()) {
						Element element = lsbParamsElementIt.next();
						for (Attribute attr : element.getAttributes()) {
							logger.debug("\t(lsbParams) Attribute value:" + attr.getKey());
						}
					}
				}

			}

			// Validate the updated attributes
			// Validate lsfConf File
			for (Section lsfConfSection : lsfConf.getSections()) {
				// The three files are validated in order: lsf.conf, then ego.conf if present, then
				// lsb.params. Each later stage runs only while validationResult is still "".
				validationResult = LSFFieldValidator.validateLSFConfFile(lsfConfSection, msgContext.getHttpServletRequest().getLocale());
				if (!"".equals(validationResult)) {
					break;
				}
			}

			// ego.conf is skipped entirely when the configuration has none.
			if ("".equals(validationResult) && null != egoConf) {
				// Validate egoConf File
				for (Section egoConfSection : egoConf.getSections()) {
					validationResult = LSFFieldValidator.validateEgoConfFile(egoConfSection, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}
			}

			if ("".equals(validationResult)) {
				// Validate lsbParams File
				for (Section lsbParamsSection : lsbParams.getSections()) {
					validationResult = LSFFieldValidator.validateParamsSection(lsbParamsSection, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}
			}

			// Saved as three separate updates, with ego.conf only if present. Nothing is written
			// unless all three passed.
			if ("".equals(validationResult)) {
				lsfConfigDBService.updateLSFConfigFile(lsfConf);
				if (null != egoConf) {
					lsfConfigDBService.updateLSFConfigFile(egoConf);
				}
				lsfConfigDBService.updateLSFConfigFile(lsbParams);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/clusterparameters")).build();
			} else {
				// return HTTP 422 and corresponding error string
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			logger.error("Exception occured with details:" + e.toString());
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	// Update the Layout - resources of configuration
	@PUT
	@Path("/{configId}/resources")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateResources(@PathParam("configId") int configId, LSFConfigResource resources) {

		// Updates the resources view, which spans two files. The body's resourceMap sections
		// replace all resourceMap sections of lsf.cluster, and its resource sections replace all
		// resource sections of lsf.shared. Both files are then re-stamped, validated and saved
		// together.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		// Both files are required. Either missing gives 404 before the body is checked.
		LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
		if (null == lsfCluster) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}
		LSFConfigFile lsfShared = lsfConfigDBService.getLSFConfigFile(configId, "lsf_shared");
		if (null == lsfShared) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		// Bad request if new resources input is null
		if (resources == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// The newer of the two file times is the If-Unmodified-Since reference. A tie keeps
		// lsf_shared's time, which is then the same value.
		LSFConfigFile mostRecentModifiedFile = lsfShared;
		Response checkIfUnmodifiedSinceResponse = null;
		// get the most recent modified config file
		if (lsfCluster.getLastModifiedTime().after(lsfShared.getLastModifiedTime())) {
			// Strictly newer only. For example, lsf_cluster 11:00 against lsf_shared 10:30 gives
			// 11:00.
			mostRecentModifiedFile = lsfCluster;
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "resources", mostRecentModifiedFile.getLastModifiedTime());

		// The precondition runs outside the try. Its 403, 400 or 412 responses are returned as
		// built.
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}

		// Update resourceMap for LSF Cluster and resources for LSF_Shared file respectively
		try {
			// Structure errors in the body give 400 before either stored file is changed.
			String validStruct = LSFFieldValidator.validateLSFConfigResourceStruct(resources, requestLocale);
			if (!"".equals(validStruct)) {
				// return HTTP 400 and corresponding error string
				ErrorMessage error = new ErrorMessage(validStruct);
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}

			Section section = null;
			Iterator<Section> sectionIt;
			Iterator<Section> sectionIt1;
			Iterator<Section> sectionIt2;
			Iterator<Section> sectionIt3;
			// Remove all resourceMap section from lsfCluster
			sectionIt = lsfCluster.getSections().iterator();
			// Iterator.remove drops every stored resourceMap section while the set is walked.
			// Names are compared without regard to case, and null entries are kept.
			while (sectionIt.hasNext()) {
				section = sectionIt.next();
				if (section != null && section.getName().equalsIgnoreCase("resourceMap")) {
					sectionIt.remove();
				}
			}
			// Add all resourceMap section from resources to lsfCluster
			sectionIt1 = resources.getSections().iterator();
			// Only resourceMap sections of the body go to lsf.cluster. Other names in the body are
			// left for the lsf.shared pass or ignored.
			while (sectionIt1.hasNext()) {
				section = sectionIt1.next();
				if (section != null && section.getName().equalsIgnoreCase("resourceMap")) {
					lsfCluster.getSections().add(section);
				}
			}

			// Remove all resource section from lsfShared
			sectionIt2 = lsfShared.getSections().iterator();
			// The same removal for lsf.shared, matching resource sections.
			while (sectionIt2.hasNext()) {
				section = sectionIt2.next();
				if (section != null && section.getName().equalsIgnoreCase("resource")) {
					sectionIt2.remove();
				}
			}

			// Add all resource section from resources to lsfShared
			sectionIt3 = resources.getSections().iterator();
			// The body is walked a second time. Its resource sections are added to lsf.shared, and
			// resourceMap sections were already handled above.
			while (sectionIt3.hasNext()) {
				section = sectionIt3.next();
				if (section != null && section.getName().equalsIgnoreCase("resource")) {
					lsfShared.getSections().add(section);
				}
			}

			// Both files get one shared timestamp, so a later GET of this view reports exactly
			// this time.
			Date currentDate = new Date();
			lsfCluster.setLastModifiedTime(currentDate);
			lsfShared.setLastModifiedTime(currentDate);

			// lsf.cluster sections are validated by name, as in updateLsfCluster. Null entries are
			// skipped, and unmatched names pass unchecked.
			for (Section clusterSection : lsfCluster.getSections()) {
				if (null == clusterSection) {
					continue;
				}

				if ("clusterAdmins".equalsIgnoreCase(clusterSection.getName())) {
					//Validate primaryAdmin section
					validationResult = LSFFieldValidator.validatePrimaryAdmin(clusterSection, requestLocale);
				} else if ("host".equalsIgnoreCase(clusterSection.getName())) {
					//Validate Hosts
					validationResult = LSFFieldValidator.validateClusterHosts(clusterSection, requestLocale);
				} else if ("parameters".equalsIgnoreCase(clusterSection.getName())) {
					//Validate params under parameter section
					validationResult = LSFFieldValidator.validateClusterParamSection(clusterSection, requestLocale);
				}
				if (!"".equals(validationResult)) {
					break;
				}
			}
			// lsf.shared is validated only if lsf.cluster passed. Every shared section goes
			// through the resource validator.
			if ("".equals(validationResult)) {
				for (Section sharedSection : lsfShared.getSections()) {

					//Validate Resources
					validationResult = LSFFieldValidator.validateResourcesSection(sharedSection, requestLocale);
					if (!"".equals(validationResult)) {
						break;
					}
				}
			}
			// If Validate all the inputs are corrected then change the lsf_cluster and lsf_shared file
			if ("".equals(validationResult)) {
				// Both files are written only after both passed, one after the other.
				lsfConfigDBService.updateLSFConfigFile(lsfCluster);

				lsfConfigDBService.updateLSFConfigFile(lsfShared);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/resources")).build();
			} else {
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}

		} catch (Exception e) {
			logger.error("Exception occured with details:" + e.toString());
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// Update the hosts  of configuration
	@PUT
	@Path("/{configId}/hosts")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateHosts(@PathParam("configId") int configId, LSFConfigResource hosts) {

		// Updates the hosts view, which spans two files. Each host element in the body is split
		// into a base part written to lsf.cluster's host section and a batch part written to
		// lsb.hosts' host section. This is the reverse of constructAbstractHosts.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		// Both files must exist. Either missing gives 404.
		LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
		if (null == lsfCluster) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		LSFConfigFile lsbHosts = lsfConfigDBService.getLSFConfigFile(configId, "lsb_hosts");
		if (null == lsbHosts) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		// Bad request if new hosts input is null
		if (hosts == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Update Hosts under the host section for LSF_Cluster and LSB_Hosts file respectively
		try {
			// Here the structure check comes before the If-Unmodified-Since test, so a bad body
			// gives 400 even without the header.
			String validStruct = LSFFieldValidator.validateLSFConfigResourceStruct(hosts, requestLocale);
			if (!"".equals(validStruct)) {
				// return HTTP 400 and corresponding error string
				ErrorMessage error = new ErrorMessage(validStruct);
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}

			// The newer of the two file times is the reference. For a tie, lsb_hosts' time is
			// used.
			LSFConfigFile mostRecentModifiedFile = lsbHosts;
			Response checkIfUnmodifiedSinceResponse = null;
			// get the most recent modified config file
			if (lsfCluster.getLastModifiedTime().after(lsbHosts.getLastModifiedTime())) {
				mostRecentModifiedFile = lsfCluster;
			}

			// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
			checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "hosts", mostRecentModifiedFile.getLastModifiedTime());

			// A 403, 400 or 412 from the precondition is returned before either host section is
			// changed.
			if (null != checkIfUnmodifiedSinceResponse) {
				return checkIfUnmodifiedSinceResponse;
			}

			Section lsfClusterSection = null;
			Section lsbHostSection = null;
			Section section = null;
			Iterator<Section> sectionIt;
			Iterator<Section> sectionIt1;

			// Only the first host section of each file is used. Its elements are emptied in place,
			// so the body fully replaces the host list.
			sectionIt = lsbHosts.getSections().iterator();
			while (sectionIt.hasNext()) {
				section = sectionIt.next();
				if (section != null && section.getName().equalsIgnoreCase("host")) {
					lsbHostSection = section;
					// removeAll with the section's own elements empties the collection, and the
					// section object itself stays in the file.
					lsbHostSection.getElements().removeAll(lsbHostSection.getElements());
					break;
				}
			}

			// The same lookup and clearing for lsf.cluster's first host section.
			sectionIt1 = lsfCluster.getSections().iterator();
			while (sectionIt1.hasNext()) {
				section = sectionIt1.next();
				if (section != null && section.getName().equalsIgnoreCase("host")) {
					lsfClusterSection = section;
					lsfClusterSection.getElements().removeAll(lsfClusterSection.getElements());
					break;
				}
			}

			// Either file lacking a host section gives 500 naming "host". At that point the other
			// section may already be emptied in memory, but nothing is saved.
			if (lsfClusterSection == null) {
				//return a HTTP 500
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.update.missing.sections", msgContext.getHttpServletRequest().getLocale(), "host"));
				return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
			}
			if (lsbHostSection == null) {
				//return a HTTP 500
				ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.update.missing.sections", msgContext.getHttpServletRequest().getLocale(), "host"));
				return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
			}

			// Clear all elements under host section for lsfCluster and lsbhosts,
			// and add all the elements from the input resources into the existing sections
			Iterator<Section> hostsSectionIt = hosts.getSections().iterator();
			// Only the first section of the body is read, whatever its name. With no section at
			// all, both host sections are saved empty after validation.
			if (hostsSectionIt.hasNext()) {
				section = hostsSectionIt.next();
				// For each host element, two new elements with the same name are built, one for
				// each file. The body's element itself is not stored.
				for (Element element : section.getElements()) {
					Element elementLSFCluster = new Element(element.getName());
					Element elementLSBHosts = new Element(element.getName());
					LinkedHashSet<Attribute> attrSetLSFCluster = new LinkedHashSet<Attribute>();
					LinkedHashSet<Attribute> attrSetLSBHosts = new LinkedHashSet<Attribute>();

					// Split the input attributes between attrSetLSFCluster (base) and attrSetLSBHosts (batch)
					for (Attribute attr : element.getAttributes()) {
						// Null attributes are skipped. Each remaining one goes to one or both
						// files according to its key and type tag, and the tag is cleared before
						// storing.
						if (attr != null) {
							// The host name goes to both files. For example, HOSTNAME="hostA" is
							// kept as is for lsf.cluster, and a new HOST_NAME="hostA" attribute is
							// built for lsb.hosts.
							if (attr.getKey().equalsIgnoreCase("HOSTNAME")) {
								attr.setType(null);
								attrSetLSFCluster.add(attr);
								Attribute host_name = new Attribute();
								host_name.setKey("HOST_NAME");
								host_name.setValue(attr.getValue());
								attrSetLSBHosts.add(host_name);
							} else if (attr.getType() == null || attr.getType().equalsIgnoreCase("base")) {
								// Untagged attributes and those tagged "base" (any case) belong to
								// lsf.cluster.
								attr.setType(null);
								attrSetLSFCluster.add(attr);
							} else if (attr.getType().equalsIgnoreCase("batch")) {
								// Attributes tagged "batch" belong to lsb.hosts. Any other tag
								// value matches no branch, and such attributes are dropped.
								attr.setType(null);
								attrSetLSBHosts.add(attr);
							}
						}
					}
					// The new elements are appended in body order to the emptied sections of their
					// files.
					elementLSBHosts.setAttributes(attrSetLSBHosts);
					lsbHostSection.getElements().add(elementLSBHosts);
					// Only the lsf.cluster element has its time cleared. The lsb.hosts element
					// keeps the default from its constructor.
					elementLSFCluster.setTime(null);
					elementLSFCluster.setAttributes(attrSetLSFCluster);
					lsfClusterSection.getElements().add(elementLSFCluster);
				}
			}
			if (logger.isDebugEnabled()) {
				for (Section sec : lsfCluster.getSections()) {
					logger.debug("(lsfcluster) section value:" + sec.getName());
					for (Element ele : sec.getElements()) {
						logger.debug("\t(lsfcluster) element value:" + ele.getName());
					}
				}
				for (Element ele : lsbHostSection.getElements()) {
					logger.debug("(lsbHosts) element value:" + ele.getName());
				}
			}
			// Both files get the same new time before validation. The time only reaches storage if
			// the save below runs.
			Date currentDate = new Date();
			lsfCluster.setLastModifiedTime(currentDate);
			lsbHosts.setLastModifiedTime(currentDate);

			// lsf.cluster is checked by section name, as in updateLsfCluster, including the
			// rebuilt host section.
			for (Section lsfClusterSec : lsfCluster.getSections()) {
				if (null == lsfClusterSec) {
					continue;
				}

				if ("clusterAdmins".equalsIgnoreCase(lsfClusterSec.getName())) {
					//Validate primaryAdmin section
					validationResult = LSFFieldValidator.validatePrimaryAdmin(lsfClusterSec, requestLocale);
				} else if ("host".equalsIgnoreCase(lsfClusterSec.getName())) {
					//Validate Hosts
					validationResult = LSFFieldValidator.validateClusterHosts(lsfClusterSec, requestLocale);
				} else if ("parameters".equalsIgnoreCase(lsfClusterSec.getName())) {
					//Validate params under parameter section
					validationResult = LSFFieldValidator.validateClusterParamSection(lsfClusterSec, requestLocale);
				}
				if (!"".equals(validationResult)) {
					break;
				}
			}
			// lsb.hosts is validated only if lsf.cluster passed. Every section of it goes through
			// validateHostsFile.
			if ("".equals(validationResult)) {
				// Validate files
				for (Section lsbHostsSection : lsbHosts.getSections()) {
					validationResult = LSFFieldValidator.validateHostsFile(lsbHostsSection, requestLocale);

					if (!"".equals(validationResult)) {
						break;
					}
				}
			}

			// If Validate all the inputs are corrected then change the lsf_cluster and lsb_hosts file
			if ("".equals(validationResult)) {
				// Both files are written only after both passed.
				lsfConfigDBService.updateLSFConfigFile(lsfCluster);

				lsfConfigDBService.updateLSFConfigFile(lsbHosts);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/hosts")).build();
			} else {
				//  return HTTP 422 and corresponding error string
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}

		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// Update the hostgroups resources of configuration
	@PUT
	@Path("/{configId}/hostgroups")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateHostgroups(@PathParam("configId") int configId, LSFConfigResource hostgroups) {

		// Replaces all hostGroup sections of lsb.hosts with those in the body. There is no
		// structure validator. Each incoming hostGroup section is validated as it is added, and
		// the first failure stops with 422.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		LSFConfigFile lsbHosts = lsfConfigDBService.getLSFConfigFile(configId, "lsb_hosts");
		if (null == lsbHosts) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		//  bad request if new hostgroups input is null
		if (hostgroups == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "hostgroups", lsbHosts.getLastModifiedTime());
		// The test is against lsb_hosts' own time, the only file this view touches.
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}
		// remove all hostgroup setting and add new set....
		try {
			Section section = null;
			Iterator<Section> sectionIt;
			Iterator<Section> sectionIt1;

			// Remove all hostGroup sections from lsbHosts
			sectionIt = lsbHosts.getSections().iterator();
			// Every stored hostGroup section is removed, matched without regard to case. Null
			// entries are kept.
			while (sectionIt.hasNext()) {
				section = sectionIt.next();
				if (section != null && "hostGroup".equalsIgnoreCase(section.getName())) {
					sectionIt.remove();
				}
			}
			// Validate the new sections from hostgroups and add them to lsbHosts
			if ((null != hostgroups) && (null != hostgroups.getSections())) {
				// A body with a null section collection removes all host groups and adds none, and
				// the file is saved with that removal.
				sectionIt1 = hostgroups.getSections().iterator();
				while (sectionIt1.hasNext()) {
					section = sectionIt1.next();
					if (section != null && "hostGroup".equalsIgnoreCase(section.getName())) {
						// Sections with no element collection skip validation but are still added
						// below.
						if (null != section.getElements()) {
							validationResult = LSFFieldValidator.validateHostsFile(section, requestLocale);
						}
						// The loop ends before adding the failing section. Sections added earlier
						// stay only in memory, since the 422 path does not save.
						if (!"".equals(validationResult)) {
							break;
						}
						// Only hostGroup sections of the body are stored. Other section names are
						// ignored.
						lsbHosts.getSections().add(section);
					}
				}
			}

			if ("".equals(validationResult)) {
				// The new timestamp is set only on the success path, just before the save.
				lsbHosts.setLastModifiedTime(new Date());
				lsfConfigDBService.updateLSFConfigFile(lsbHosts);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());

				//  return HTTP 303
				return Response.seeOther(new URI(url + "/hostgroups")).build();
			} else {
				// HTTP 422 - WebDAV: Unprocessable Entity
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general 500 status, just in case this happens
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", msgContext.getHttpServletRequest().getLocale(),
							Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

	}

	// Update the queue resources of configuration
	@PUT
	@Path("/{configId}/queues")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateQueues(@PathParam("configId") int configId, LSFConfigResource queues) {

		// Replaces all queue sections of lsb.queues with the body's queue sections. It then
		// validates every section of the file as a queue section and saves with a new timestamp.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		LSFConfigFile lsbQueues = lsfConfigDBService.getLSFConfigFile(configId, "lsb_queues");
		if (null == lsbQueues) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		//  bad request if new queues input is null
		if (queues == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "queues", lsbQueues.getLastModifiedTime());
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}

		// remove all queue setting under configId and add new set....
		try {
			// Unlike the host-group and user updates, queues get a structure check, giving 400.
			String validStruct = LSFFieldValidator.validateLSFConfigResourceStruct(queues, requestLocale);
			if (!"".equals(validStruct)) {
				// return HTTP 400 and corresponding error string
				ErrorMessage error = new ErrorMessage(validStruct);
				return Response.status(Status.BAD_REQUEST).entity(error).build();
			}

			Section section = null;
			Iterator<Section> sectionIterator1;
			Iterator<Section> sectionIterator2;

			// Remove all queue section from lsbQueues
			sectionIterator1 = lsbQueues.getSections().iterator();
			// Every stored queue section is removed, matched without regard to case. Null entries
			// are kept.
			while (sectionIterator1.hasNext()) {
				section = sectionIterator1.next();
				if (section != null && section.getName().equalsIgnoreCase("queue")) {
					sectionIterator1.remove();
				}
			}
			// Add new queue setting to lsbQueues.
			sectionIterator2 = queues.getSections().iterator();
			// Only the body's queue sections are added. Others are ignored.
			while (sectionIterator2.hasNext()) {
				section = sectionIterator2.next();
				if (section != null && section.getName().equalsIgnoreCase("queue")) {
					lsbQueues.getSections().add(section);
				}
			}

			// validate lsbQueues File
			for (Section lsbSection : lsbQueues.getSections()) {
				// All sections of the resulting file are validated, including any non-queue
				// sections already stored.
				validationResult = LSFFieldValidator.validateQueuesSection(lsbSection, requestLocale);

				if (!"".equals(validationResult)) {
					break;
				}
			}
			// If Validate all the inputs are corrected then change the file
			if ("".equals(validationResult)) {
				// The timestamp changes only when validation passed and the file is about to be
				// saved.
				lsbQueues.setLastModifiedTime(new Date());
				lsfConfigDBService.updateLSFConfigFile(lsbQueues);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				return Response.seeOther(new URI(url + "/queues")).build();
			} else {
				// return HTTP 422 and corresponding error string
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}

		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// Update the users resources of configuration
	@PUT
	@Path("/{configId}/users")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateUsers(@PathParam("configId") int configId, LSFConfigResource users) {

		// Replaces all user sections of lsb.users with the body's user sections, validating each
		// as it is added. Same pattern as updateHostgroups, with no structure check.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		LSFConfigFile lsbUsers = lsfConfigDBService.getLSFConfigFile(configId, "lsb_users");
		if (null == lsbUsers) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		//  bad request if new users input is null
		if (users == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "users", lsbUsers.getLastModifiedTime());
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}
		try {
			Section section = null;
			Iterator<Section> sectionIterator1;
			Iterator<Section> sectionIterator2;

			// Remove all users section from lsbUsers
			sectionIterator1 = lsbUsers.getSections().iterator();
			// Stored user sections are removed in place. userGroup and other sections stay.
			while (sectionIterator1.hasNext()) {
				section = sectionIterator1.next();
				if (section != null && section.getName().equalsIgnoreCase("user")) {
					sectionIterator1.remove();
				}
			}
			// Add new users setting to lsbUsers.
			if ((null != users) && (null != users.getSections())) {
				sectionIterator2 = users.getSections().iterator();
				while (sectionIterator2.hasNext()) {
					section = sectionIterator2.next();
					// Only user sections of the body are taken, and other names are ignored.
					if (section != null && section.getName().equalsIgnoreCase("user")) {
						// A section with no elements skips validation and is still added.
						if (null != section.getElements()) {
							validationResult = LSFFieldValidator.validateUserSection(section, requestLocale);
						}
						if (!"".equals(validationResult)) {
							break;
						}
						// If Validate all the inputs are corrected then change the file
						lsbUsers.getSections().add(section);
					}
				}
			}

			// Saved with a new timestamp only if no added section failed.
			if ("".equals(validationResult)) {
				lsbUsers.setLastModifiedTime(new Date());
				lsfConfigDBService.updateLSFConfigFile(lsbUsers);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/users")).build();
			} else {
				// return HTTP 422 and corresponding error string
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// Update the usergroups resources of configuration
	@PUT
	@Path("/{configId}/usergroups")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateUsergroups(@PathParam("configId") int configId, LSFConfigResource usergroups) {

		// Replaces all userGroup sections of lsb.users, validating each incoming one with the
		// user-group validator. User sections are left as stored.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		LSFConfigFile lsbUsers = lsfConfigDBService.getLSFConfigFile(configId, "lsb_users");
		if (null == lsbUsers) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		//  bad request if new usergroups input is null
		if (usergroups == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "usergroups", lsbUsers.getLastModifiedTime());
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}
		try {
			Section section = null;
			Iterator<Section> sectionIt1;
			Iterator<Section> sectionIt2;
			// Remove all userGroup sections from lsbUsers
			sectionIt1 = lsbUsers.getSections().iterator();
			// Every stored userGroup section is removed, matched without regard to case.
			while (sectionIt1.hasNext()) {
				section = sectionIt1.next();
				if (section != null && "userGroup".equalsIgnoreCase(section.getName())) {
					sectionIt1.remove();
				}
			}
			// Add the new userGroup sections, if any, to lsbUsers
			if ((null != usergroups) && (null != usergroups.getSections())) {
				sectionIt2 = usergroups.getSections().iterator();
				while (sectionIt2.hasNext()) {
					section = sectionIt2.next();
					// The first failing section stops the loop before it is added, and the 422
					// path then returns without saving.
					if (section != null && section.getName().equalsIgnoreCase("userGroup")) {

						if (null != section.getElements()) {
							validationResult = LSFFieldValidator.validateUserGroupSection(section, requestLocale);
						}
						if (!"".equals(validationResult)) {
							break;
						}

						// Sections are appended after any user sections that remain in the file.
						lsbUsers.getSections().add(section);
					}
				}
			}
			if ("".equals(validationResult)) {
				lsbUsers.setLastModifiedTime(new Date());
				lsfConfigDBService.updateLSFConfigFile(lsbUsers);

				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/usergroups")).build();
			} else {
				// return HTTP 422 and corresponding error string
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// Update the resourcelimits resources of configuration
	@PUT
	@Path("/{configId}/resourcelimits")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateResourcelimits(@PathParam("configId") int configId, LSFConfigResource resourcelimits) {

		// Replaces all limit sections of lsb.resources with the body's limit sections, validating
		// each one. Reservation sections in the same file are left as stored.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		LSFConfigFile lsbResources = lsfConfigDBService.getLSFConfigFile(configId, "lsb_resources");
		if (null == lsbResources) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		//  bad request if new resourcelimits input is null
		if (resourcelimits == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "resourcelimits", lsbResources.getLastModifiedTime());
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}
		try {
			Section section = null;
			Iterator<Section> sectionItr1;
			Iterator<Section> sectionItr2;

			// Remove all limit sections from the lsb_resources file
			sectionItr1 = lsbResources.getSections().iterator();
			// Stored limit sections are removed in place. Other section kinds stay.
			while (sectionItr1.hasNext()) {
				section = sectionItr1.next();
				if (section != null && section.getName().equalsIgnoreCase("limit")) {
					sectionItr1.remove();
				}
			}
			// Add new lsb_resource limit setting
			if ((null != resourcelimits) && (null != resourcelimits.getSections())) {
				sectionItr2 = resourcelimits.getSections().iterator();
				while (sectionItr2.hasNext()) {
					section = sectionItr2.next();
					// Only limit sections of the body are taken. A section with no elements is
					// added without validation.
					if (section != null && section.getName().equalsIgnoreCase("limit")) {

						if (null != section.getElements()) {
							validationResult = LSFFieldValidator.validateLimitSection(section, requestLocale);
						}
						if (!"".equals(validationResult)) {
							break;
						}

						lsbResources.getSections().add(section);
					}
				}
			}
			// Saved with a new timestamp when every added limit section passed.
			if ("".equals(validationResult)) {
				lsbResources.setLastModifiedTime(new Date());
				lsfConfigDBService.updateLSFConfigFile(lsbResources);
				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/resourcelimits")).build();
			} else {
				// return HTTP 422 and corresponding error string
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	// Update the resourcereservations resources of configuration
	@PUT
	@Path("/{configId}/resourcereservations")
	@Consumes({ "application/xml", "application/json" })
	@Override
	public Response updateResourcereservation(@PathParam("configId") int configId, LSFConfigResource resourcereservation) {

		// Replaces both resourceReservation and reservationUsage sections of lsb.resources. Each
		// incoming section is validated with the validator for its kind. Limit sections stay.
		Response rbacResult = checkConfigRBACError(Permission.VIEW_CONFIGURE);
		if (null != rbacResult) {
			return rbacResult;
		}

		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		LSFConfigFile lsbResources = lsfConfigDBService.getLSFConfigFile(configId, "lsb_resources");
		if (null == lsbResources) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String validationResult = "";

		//  bad request if new resourcereservation input is null
		if (resourcereservation == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.config.save.failed", requestLocale, Integer.toString(configId)));
			return Response.status(Status.BAD_REQUEST).entity(error).build();
		}

		// Check If-Un-Modified-Since headers first could be null or has the correct value->http 412 otherwise
		Response checkIfUnmodifiedSinceResponse = this.checkIfUnmodifiedSinceHeader(configId, "resourcereservations", lsbResources.getLastModifiedTime());
		if (null != checkIfUnmodifiedSinceResponse) {
			return checkIfUnmodifiedSinceResponse;
		}

		try {
			Section section = null;
			Iterator<Section> sectionItr1;
			Iterator<Section> sectionItr2;
			sectionItr1 = lsbResources.getSections().iterator();
			// Both reservation kinds are removed in one pass, matched without regard to case.
			while (sectionItr1.hasNext()) {
				section = sectionItr1.next();
				if (section != null && (section.getName().equalsIgnoreCase("reservationUsage") || section.getName().equalsIgnoreCase("resourceReservation"))) {
					sectionItr1.remove();
				}
			}
			if ((null != resourcereservation) && (null != resourcereservation.getSections())) {
				sectionItr2 = resourcereservation.getSections().iterator();
				while (sectionItr2.hasNext()) {
					section = sectionItr2.next();
					// Null sections and sections of any other name are skipped, so only the two
					// reservation kinds reach validation.
					if (section == null || !(section.getName().equalsIgnoreCase("reservationUsage") || section.getName().equalsIgnoreCase("resourceReservation"))) {
						continue;
					}
					// A section with no elements skips validation. Otherwise the validator is
					// picked by section name.
					if (null != section.getElements()) {
						if (section != null && section.getName().equalsIgnoreCase("reservationUsage")) {
							// Validate input resourcereservation and if no exception then continue
							validationResult = LSFFieldValidator.validateReservationUsageSection(section, requestLocale);
						} else if (section != null && section.getName().equalsIgnoreCase("resourceReservation")) {
							validationResult = LSFFieldValidator.validateReservationSection(section, requestLocale);
						}
					}
					if (!"".equals(validationResult)) {
						break;
					}
					// Reached only when this section passed or was not validated. Earlier failures
					// have already ended the loop.
					lsbResources.getSections().add(section);
				}
			}
			if ("".equals(validationResult)) {
				lsbResources.setLastModifiedTime(new Date());
				lsfConfigDBService.updateLSFConfigFile(lsbResources);
				String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest());
				//  return HTTP 303
				return Response.seeOther(new URI(url + "/resourcereservations")).build();
			} else {
				// HTTP 422
				ErrorMessage error = new ErrorMessage(validationResult);
				return Response.status(422).entity(error).build();
			}
		} catch (Exception e) {
			//  return a general exception, just in case this happens
			ErrorMessage error = new ErrorMessage(
					PWSUtil.getMessage("exception.lsf.config.save.failed", msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
	}

	/**
	 * Returns the cluster parameters view. The RBAC check sits inside the try here, so an
	 * exception from it or from building the view gives 500 labelled "clusterparameters".
	 */
	@GET
	@Path("/{configId}/clusterparameters")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getClusterparameters(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource clusterparameters = null;
		try {

			// A non-null RBAC response returns from inside the try, before the view is built.
			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}
			clusterparameters = this.constructAbstractClusterparameters(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "clusterparameters", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

		// A null view, meaning no source file exists, becomes 404. Otherwise If-Modified-Since is
		// tested against the view's combined time.
		return this.checkIfModifiedSinceHeader(clusterparameters, configId);

	}

	/**
	 * Builds one parameters section holding one element, made from four files. It starts from
	 * lsf.conf's own attribute set, filtered in place to known lsf.conf keys, and adds ego.conf
	 * attributes plus listed keys from lsf.cluster and lsb.params. The view's time is the newest
	 * of the files found.
	 */
	private LSFConfigResource constructAbstractClusterparameters(int configId) {
		LSFConfigResource clusterparameters = new LSFConfigResource(AbstractLSFConfigName.CLUSTERPARAMETERS);
		Set<Attribute> attributeSet = null;
		LSFConfigFile lsfConf = lsfConfigDBService.getLSFConfigFile(configId, "lsf_conf");
		LSFConfigFile egoConf = lsfConfigDBService.getLSFConfigFile(configId, "ego_conf");
		LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
		LSFConfigFile lsbParam = lsfConfigDBService.getLSFConfigFile(configId, "lsb_params");
		// Returns null only when all four files are missing. With any one present, a view is
		// built.
		if (null == lsfConf && null == egoConf && null == lsfCluster && null == lsbParam) {
			return null;
		}

		// lsf.conf sets the starting time. Each of its non-null sections is read through its first
		// element only.
		if (null != lsfConf) {
			clusterparameters.setLastModifiedTime(lsfConf.getLastModifiedTime());
			for (Section section : lsfConf.getSections()) {
				if (null == section) {
					continue;
				}
				// next() assumes each non-null section has at least one element. An empty one
				// throws, and the caller turns that into 500.
				Iterator<Element> it = section.getElements().iterator();
				Element e = it.next();
				if (e != null) {
					// The view uses the stored element's own attribute set, not a copy, so the
					// filtering and additions below act on that loaded object.
					attributeSet = e.getAttributes();
					Iterator<Attribute> attrIt = e.getAttributes().iterator();
					while (attrIt.hasNext()) {
						Attribute attr = attrIt.next();
						// Attributes whose upper-cased key is not in LSF_CONF_SECTION are removed
						// from that set in place.
						if (!Arrays.asList(LSFConfFile.LSF_CONF_SECTION).contains(attr.getKey().toUpperCase())) {
							attrIt.remove();
						}
					}
				}
			}
		}

		if (null != egoConf) {
			// Each later file moves the time forward only when strictly newer. For example, 09:00,
			// 09:30, 09:10 and 09:45 give 09:45.
			if (egoConf.getLastModifiedTime().after(clusterparameters.getLastModifiedTime())) {
				clusterparameters.setLastModifiedTime(egoConf.getLastModifiedTime());
			}

			// Every attribute of every ego.conf element is added, with no key filter.
			for (Section section : egoConf.getSections()) {
				for (Element e : section.getElements()) {
					for (Attribute attr : e.getAttributes()) {
						attributeSet.add(attr);
					}
				}
			}
		}

		if (null != lsfCluster) {
			if (lsfCluster.getLastModifiedTime().after(clusterparameters.getLastModifiedTime())) {
				clusterparameters.setLastModifiedTime(lsfCluster.getLastModifiedTime());
			}

			for (Section section : lsfCluster.getSections()) {
				// Only lsf.cluster's parameters sections contribute, and within them only keys in
				// LSFClusterFile.PARAMS_SECTION.
				if (null != section && "parameters".equalsIgnoreCase(section.getName())) {
					for (Element e : section.getElements()) {
						for (Attribute attr : e.getAttributes()) {
							// Keys are upper-cased before the list test, so a lower-case stored
							// key that matches a listed key is included.
							if (Arrays.asList(LSFClusterFile.PARAMS_SECTION).contains(attr.getKey().toUpperCase())) {
								attributeSet.add(attr);
							}
						}
					}
				}
			}
		}

		if (null != lsbParam) {
			if (lsbParam.getLastModifiedTime().after(clusterparameters.getLastModifiedTime())) {
				clusterparameters.setLastModifiedTime(lsbParam.getLastModifiedTime());
			}

			for (Section section : lsbParam.getSections()) {
				if (null != section && "parameters".equalsIgnoreCase(section.getName())) {
					for (Element e : section.getElements()) {
						for (Attribute attr : e.getAttributes()) {
							// lsb.params contributes only its parameters sections, and only keys
							// listed in LSBParamsFile.PARAMS_SECTION.
							if (Arrays.asList(LSBParamsFile.PARAMS_SECTION).contains(attr.getKey().toUpperCase())) {
								attributeSet.add(attr);
							}
						}
					}
				}
			}
		}

		if (null != clusterparameters) {
			// The result wraps the gathered set in one default element inside a section named
			// "parameters". updateClusterparameters reads this same first-section, first-element
			// shape.
			LinkedHashSet<Element> elementSet = new LinkedHashSet<Element>();
			Element defaultElement = new Element();
			defaultElement.setAttributes(attributeSet);
			elementSet.add(defaultElement);
			LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
			Section defaultSection = new Section("parameters");
			defaultSection.setElements(elementSet);
			sectionSet.add(defaultSection);

			clusterparameters.setSections(sectionSet);
		}
		return clusterparameters;
	}

	/**
	 * Returns the resources view, with the same error and If-Modified-Since handling as
	 * getClusterparameters.
	 */
	@GET
	@Path("/{configId}/resources")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getResources(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource resources = null;
		try {

			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			// A null view from the builder is turned into 404 by the helper, not here.
			resources = this.constructAbstractResources(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "resources", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(resources, configId);
	}

	/**
	 * Builds the resources view from two files: the first resource section of lsf.shared and the
	 * first resourceMap section of lsf.cluster, in that order. The view's time is the newer of the
	 * two files.
	 */
	private LSFConfigResource constructAbstractResources(int configId) {
		LSFConfigResource resources = new LSFConfigResource(AbstractLSFConfigName.RESOURCES);
		Section lsfSharedSection = null;
		Section lsfClusterMapSection = null;
		LSFConfigFile lsfShared = lsfConfigDBService.getLSFConfigFile(configId, "lsf_shared");
		LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
		// null only when both files are missing. With one file present, its section alone is
		// returned, or no section if it has none.
		if (null == lsfShared && null == lsfCluster) {
			return null;
		}

		if (null != lsfShared) {
			resources.setLastModifiedTime(lsfShared.getLastModifiedTime());
			// The loop stops at the first matching section. Later resource sections in lsf.shared
			// do not appear in this view.
			for (Section section : lsfShared.getSections()) {
				if (null != section && "resource".equalsIgnoreCase(section.getName())) {
					lsfSharedSection = section;
					break;
				}
			}
		}
		if (null != lsfCluster) {
			// lsf.cluster's time replaces lsf.shared's only when strictly newer.
			if (lsfCluster.getLastModifiedTime().after(resources.getLastModifiedTime())) {
				resources.setLastModifiedTime(lsfCluster.getLastModifiedTime());
			}

			for (Section section : lsfCluster.getSections()) {
				if (null != section && "resourceMap".equalsIgnoreCase(section.getName())) {
					lsfClusterMapSection = section;
					break;
				}
			}
		}
		// The order is fixed: the shared resource section first, then the cluster resourceMap
		// section.
		LinkedHashSet<Section> appendedSections = new LinkedHashSet<Section>();
		if (lsfSharedSection != null) {
			appendedSections.add(lsfSharedSection);
		}
		if (lsfClusterMapSection != null) {
			appendedSections.add(lsfClusterMapSection);
		}

		if (null != resources) {
			resources.setSections(appendedSections);
		}
		return resources;
	}

	@GET
	@Path("/{configId}/hosts")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getHosts(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource hosts = null;
		try {
			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			hosts = this.constructAbstractHosts(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "hosts", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

		return this.checkIfModifiedSinceHeader(hosts, configId);

	}

	/**
	 * Builds the hosts view by merging the first host section of lsb.hosts with lsf.cluster's host
	 * section, element by element on host name. Batch attributes are tagged "batch", cluster
	 * attributes of matched hosts are tagged "base", and cluster-only hosts are appended.
	 * updateHosts splits the result back by these tags.
	 */
	private LSFConfigResource constructAbstractHosts(int configId) {
		LSFConfigResource hosts = new LSFConfigResource(AbstractLSFConfigName.HOSTS);
		Section hostSection = null;
		LSFConfigFile lsbHosts = lsfConfigDBService.getLSFConfigFile(configId, "lsb_hosts");
		LSFConfigFile lsfCluster = lsfConfigDBService.getLSFConfigFile(configId, "lsf_cluster");
		// Returns null only when both files are missing.
		if (null == lsbHosts && null == lsfCluster) {
			return null;
		}

		if (null != lsbHosts) {
			hosts.setLastModifiedTime(lsbHosts.getLastModifiedTime());
			// lsb.hosts' first host section is the base of the result, and it is changed in place
			// below.
			for (Section section : lsbHosts.getSections()) {
				if (null != section && "host".equalsIgnoreCase(section.getName())) {
					hostSection = section;
					break;
				}
			}
		}

		if (null != lsfCluster) {
			if (lsfCluster.getLastModifiedTime().after(hosts.getLastModifiedTime())) {
				hosts.setLastModifiedTime(lsfCluster.getLastModifiedTime());
			}

			// Only the first host section of lsf.cluster is merged; the break below ends the
			// search.
			for (Section section : lsfCluster.getSections()) {
				if (null != section && "host".equalsIgnoreCase(section.getName())) {
					// Cluster elements are indexed by name. Entries are removed as they are
					// matched, so the map ends up holding only the cluster-only hosts.
					HashMap<String, Element> lsfClusterHashMap = new HashMap<String, Element>();
					for (Element e : section.getElements()) {
						lsfClusterHashMap.put(e.getName(), e);
					}
					if (null != hostSection) {
						for (Element e : hostSection.getElements()) {
							if (null == e) {
								continue;
							}
							// HOST_NAME is dropped from each batch element, since the element name
							// carries the host. Every other attribute is tagged "batch".
							Iterator<Attribute> attrIt = e.getAttributes().iterator();
							while (attrIt.hasNext()) {
								Attribute attr = attrIt.next();
								if (attr.getKey().equalsIgnoreCase("HOST_NAME")) {
									attrIt.remove();
								} else {
									attr.setType("batch");
								}
							}
							// A matching cluster element is tagged "base" and its attributes
							// appended. For example, an lsb element "hostA" gains lsf.cluster's
							// "hostA" attributes.
							Element lsfClusterElement = lsfClusterHashMap.remove(e.getName());
							if (null != lsfClusterElement) {
								for (Attribute attr : lsfClusterElement.getAttributes()) {
									attr.setType("base");
								}
								e.getAttributes().addAll(lsfClusterElement.getAttributes());
							}
						}

						// Unmatched cluster hosts are added as they are, without the "base" tag,
						// in HashMap iteration order.
						for (Iterator<Map.Entry<String, Element>> itr = lsfClusterHashMap.entrySet().iterator(); itr.hasNext();) {
							hostSection.getElements().add(itr.next().getValue());
						}
					}
					// If lsb.hosts had no host section, hostSection is null: the cluster hosts are
					// not merged, and the view ends with no sections.
					break;
				}
			}
		}
		LinkedHashSet<Section> appendedSections = new LinkedHashSet<Section>();
		if (hostSection != null) {
			// setAllowOtherSection(false) is set on the merged section before it is returned.
			hostSection.setAllowOtherSection(false);
			appendedSections.add(hostSection);
		}

		if (null != hosts) {
			hosts.setSections(appendedSections);
		}
		return hosts;
	}

	@GET
	@Path("/{configId}/hostgroups")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getHostgroups(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource hostGroups = null;
		try {

			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			hostGroups = this.constructAbstractHostgroups(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "hostgroups", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}

		return this.checkIfModifiedSinceHeader(hostGroups, configId);

	}

	/**
	 * Returns the first hostGroup section of lsb.hosts, with attributes whose keys are not in
	 * LSBHostsFile.HOSTGROUP_SECTION removed in place. It returns null only when lsb.hosts is
	 * missing.
	 */
	private LSFConfigResource constructAbstractHostgroups(int configId) {
		LSFConfigResource hostGroups = new LSFConfigResource(AbstractLSFConfigName.HOSTGROUPS);

		LSFConfigFile lsbHosts = lsfConfigDBService.getLSFConfigFile(configId, "lsb_hosts");
		LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
		if (null != lsbHosts) {
			hostGroups.setLastModifiedTime(lsbHosts.getLastModifiedTime());
			for (Section section : lsbHosts.getSections()) {
				// Null entries and sections of other names are skipped.
				if (null == section || !"hostGroup".equalsIgnoreCase(section.getName())) {
					continue;
				}

				for (Element element : section.getElements()) {
					Iterator<Attribute> attrIt = element.getAttributes().iterator();
					while (attrIt.hasNext()) {
						Attribute attr = attrIt.next();
						// Keys are upper-cased for the list test, and unlisted attributes are
						// removed from the stored element.
						if (!Arrays.asList(LSBHostsFile.HOSTGROUP_SECTION).contains(attr.getKey().toUpperCase())) {
							attrIt.remove();
						}
					}
				}
				// Only the first hostGroup section is taken. Any later ones are left out of this
				// view.
				sectionSet.add(section);
				break;
			}

			if (null != hostGroups) {
				hostGroups.setSections(sectionSet);
			}
			return hostGroups;
		} else {
			return null;
		}
	}

	@GET
	@Path("/{configId}/queues")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getQueues(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource queues = null;
		try {
			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			queues = this.constructAbstractQueues(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "queues", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(queues, configId);
	}

	/**
	 * Returns every queue section of lsb.queues, in file order, each marked with
	 * setAllowOtherSection(false). It returns null only when the file is missing.
	 */
	private LSFConfigResource constructAbstractQueues(int configId) {
		LSFConfigResource queues = new LSFConfigResource(AbstractLSFConfigName.QUEUES);
		LSFConfigFile lsbQueues = lsfConfigDBService.getLSFConfigFile(configId, "lsb_queues");
		LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
		if (null != lsbQueues) {
			queues.setLastModifiedTime(lsbQueues.getLastModifiedTime());
			for (Section section : lsbQueues.getSections()) {
				if (null != section && "queue".equalsIgnoreCase(section.getName())) {
					// This changes the stored section object itself before it is returned.
					section.setAllowOtherSection(false);
					sectionSet.add(section);
				}
			}

			if (null != queues) {
				queues.setSections(sectionSet);
			}
			return queues;
		} else {
			return null;
		}
	}

	@GET
	@Path("/{configId}/users")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getUsers(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource users = null;
		try {
			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			users = this.constructAbstractUsers(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "users", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(users, configId);
	}

	/**
	 * Returns only the first user section of lsb.users. It returns null only when the file is
	 * missing.
	 */
	private LSFConfigResource constructAbstractUsers(int configId) {
		LSFConfigResource users = new LSFConfigResource(AbstractLSFConfigName.USERS);
		LSFConfigFile lsbUsers = lsfConfigDBService.getLSFConfigFile(configId, "lsb_users");
		LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
		if (null != lsbUsers) {
			users.setLastModifiedTime(lsbUsers.getLastModifiedTime());
			for (Section section : lsbUsers.getSections()) {
				if (null != section && "user".equalsIgnoreCase(section.getName())) {
					sectionSet.add(section);
					// Stops at the first match, so a file with more than one user section shows
					// only the first.
					break;
				}
			}
			if (null != users) {
				users.setSections(sectionSet);
			}
			return users;
		} else {
			return null;
		}
	}

	@GET
	@Path("/{configId}/usergroups")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getUsergroups(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource userGroups = null;
		try {
			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			userGroups = this.constructAbstractUsergroups(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "usergroups", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(userGroups, configId);
	}

	/**
	 * Returns every userGroup section of lsb.users in file order. It returns null only when the
	 * file is missing.
	 */
	private LSFConfigResource constructAbstractUsergroups(int configId) {
		LSFConfigResource userGroups = new LSFConfigResource(AbstractLSFConfigName.USERGROUPS);
		LSFConfigFile lsbUsers = lsfConfigDBService.getLSFConfigFile(configId, "lsb_users");
		LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
		if (null != lsbUsers) {
			userGroups.setLastModifiedTime(lsbUsers.getLastModifiedTime());
			for (Section section : lsbUsers.getSections()) {
				// No break here, unlike constructAbstractUsers, so all matching sections are
				// collected.
				if (null != section && "userGroup".equalsIgnoreCase(section.getName())) {
					sectionSet.add(section);
				}
			}
			if (null != userGroups) {
				userGroups.setSections(sectionSet);
			}
			return userGroups;
		} else {
			return null;
		}
	}

	@GET
	@Path("/{configId}/resourcelimits")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getResourcelimits(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource resourceLimits = null;
		try {
			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			resourceLimits = this.constructAbstractResourcelimits(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "resourcelimits", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(resourceLimits, configId);
	}

	/**
	 * Returns every limit section of lsb.resources, each marked with setAllowOtherSection(false).
	 * It returns null only when the file is missing.
	 */
	private LSFConfigResource constructAbstractResourcelimits(int configId) {
		LSFConfigResource resourceLimits = new LSFConfigResource(AbstractLSFConfigName.RESOURCELIMITS);
		LSFConfigFile lsbResources = lsfConfigDBService.getLSFConfigFile(configId, "lsb_resources");
		LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
		if (null != lsbResources) {
			resourceLimits.setLastModifiedTime(lsbResources.getLastModifiedTime());
			for (Section section : lsbResources.getSections()) {
				if (null != section && "limit".equalsIgnoreCase(section.getName())) {
					// Changes the stored section in place before adding it to the view.
					section.setAllowOtherSection(false);
					sectionSet.add(section);
				}
			}

			if (null != resourceLimits) {
				resourceLimits.setSections(sectionSet);
			}
			return resourceLimits;
		} else {
			return null;
		}
	}

	@GET
	@Path("/{configId}/resourcereservations")
	@Produces({ "application/xml", "application/json" })
	@Override
	public Response getResourcereservation(@PathParam("configId") int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		LSFConfigResource resourceReservation = null;
		try {

			Response rbacResult = checkConfigRBACError(Permission.VIEW);
			if (null != rbacResult) {
				return rbacResult;
			}

			resourceReservation = this.constructAbstractResourcereservations(configId);
		} catch (Exception e) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("exception.lsf.configuration.get.internal.error", requestLocale, "resourcereservations", e.getClass().getName()));
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
		}
		return this.checkIfModifiedSinceHeader(resourceReservation, configId);
	}

	/**
	 * Returns both resourceReservation and reservationUsage sections of lsb.resources, in their
	 * file order. It returns null only when the file is missing.
	 */
	private LSFConfigResource constructAbstractResourcereservations(int configId) {
		LSFConfigResource resourceReservation = new LSFConfigResource(AbstractLSFConfigName.RESOURCERESERVATIONS);
		LSFConfigFile lsbResources = lsfConfigDBService.getLSFConfigFile(configId, "lsb_resources");
		LinkedHashSet<Section> sectionSet = new LinkedHashSet<Section>();
		if (null != lsbResources) {
			resourceReservation.setLastModifiedTime(lsbResources.getLastModifiedTime());
			// Two separate tests, so a section of either kind is added where it appears in the
			// file.
			for (Section section : lsbResources.getSections()) {
				if (null != section && "resourceReservation".equalsIgnoreCase(section.getName())) {
					sectionSet.add(section);
				}
				if (null != section && "reservationUsage".equalsIgnoreCase(section.getName())) {
					sectionSet.add(section);
				}
			}
			if (null != resourceReservation) {
				resourceReservation.setSections(sectionSet);
			}
			return resourceReservation;
		} else {
			return null;
		}
	}

	//check if current user has the permission to operate a certain function (resource)
	private boolean hasPermission(Resource resource, Permission permission, String userName) {

		// Resolves the user by name, collects the roles of all that user's role links, and asks
		// the role-permission service whether any of them grants this permission on the resource's
		// name.
		boolean hasPermission = false;

		// The name comes from checkConfigRBACError, which has already turned a null name into an
		// error response.
		User user = userService.findByName(userName);
		// Role links are listed for a one-element user array. A user with no roles yields an empty
		// array below.
		List<UserRole> userRoles = userRoleService.listByUsers(new User[] { user });
		List<Role> roles = new ArrayList<Role>();
		for (UserRole userRole : userRoles) {
			roles.add(userRole.getRole());
		}
		// The permission is passed as its integer value, with the roles as an array sized to the
		// list.
		hasPermission = rolePermissionService.checkRolePermissionByHibernate(resource.getResourceName(), permission.intValue(), roles.toArray(new Role[roles.size()]));

		return hasPermission;
	}

	/**
	 * Decides whether the current request may go on. It returns null when allowed, 500 when the
	 * CAS user cannot be resolved or has no name, and 403 when the user lacks the permission on
	 * ALL_LSF_CONFIGURATION.
	 */
	private Response checkConfigRBACError(Permission rbacPermission) {

		String currentUserName = null;
		Response response = null;

		// VIEW requests get the view-denied message. Every other permission, such as
		// VIEW_CONFIGURE, gets the general configuration-denied message.
		String resourceString = rbacPermission.equals(Permission.VIEW) ? "error.permission.denied.lsf.configuration.view" : "error.permission.denied.lsf.configuration";
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();

		try {
			// Any exception while resolving the user is reported as 500 with a logon-failed
			// message, not as 403.
			currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
		} catch (Exception e) {
			//  couldn't establish a session to LSF while trying to find the current user name
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.logon.contact.lsf.failed", requestLocale));
			response = Response.serverError().entity(error).build();
			return response;
		}
		// A resolved but null name is also 500, with its own message.
		if (currentUserName == null) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
			response = Response.serverError().entity(error).build();
			return response;
		}

		// Permission is always checked against the single ALL_LSF_CONFIGURATION resource, so there
		// is no per-configuration or per-file access control.
		if (!hasPermission(Resource.ALL_LSF_CONFIGURATION, rbacPermission, currentUserName)) {
			//  return a HTTP 403
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(resourceString, requestLocale));
			response = Response.status(Status.FORBIDDEN).entity(error).build();
			return response;
		}

		// Still null here: all three checks passed and the caller goes on.
		return response;
	}

	/**
	 * Handles a single built view: a null view is 404 with the configuration id, and any other
	 * view is wrapped in a one-element set for the set overload below.
	 */
	public Response checkIfModifiedSinceHeader(LSFConfigResource serverConfigResource, int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		if (null == serverConfigResource) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		// One element means the set overload returns the bare resource, not an LSFConfigResources
		// wrapper.
		LinkedHashSet<LSFConfigResource> singleHashSet = new LinkedHashSet<LSFConfigResource>();
		singleHashSet.add(serverConfigResource);

		return this.checkIfModifiedSinceHeader(singleHashSet);
	}

	/**
	 * Answers with 304 only when If-Modified-Since parses and no resource in the set is newer than
	 * it. Otherwise it returns 200, with the resources wrapped when there is more than one.
	 */
	public Response checkIfModifiedSinceHeader(LinkedHashSet<LSFConfigResource> serverConfigResource) {
		String ifModifiedSince = msgContext.getHttpServletRequest().getHeader("If-Modified-Since");
		if (null != ifModifiedSince) {
			try {
				// The header is parsed with PWSUtil.headerDatePattern. A value that fails to parse
				// throws, the catch below ignores it, and the full body is sent.
				Date ifModifiedSinceDate = DateUtils.parseDate(ifModifiedSince, PWSUtil.headerDatePattern);
				boolean modified = false;
				for (LSFConfigResource resource : serverConfigResource) {
					// The flags are OR-ed, so one newer resource makes the whole set count as
					// modified. For example, header 10:00 with resources at 09:00 and 10:30 gives
					// 200.
					modified |= ifModifiedSinceDate.before(resource.getLastModifiedTime());
				}
				// An equal time counts as unmodified, since before() is strict. Header 10:00 with
				// every resource at 10:00 gives 304.
				if (!modified) {
					// return 304 immediately
					return Response.status(Status.NOT_MODIFIED).build();
				}
			} catch (Exception e) {
				// an If-Modified-Since that is not a date is ignored
			}
		}
		// More than one resource is wrapped in an LSFConfigResources list. A single one is
		// returned directly, as the per-view GETs expect.
		if (serverConfigResource.size() > 1) {
			LSFConfigResources abstractResources = new LSFConfigResources();
			abstractResources.setResources(serverConfigResource);
			return Response.ok().entity(abstractResources).build();
		} else {
			return Response.ok().entity(serverConfigResource.iterator().next()).build();
		}
	}

	/**
	 * The same conditional GET for a single stored file. A null file is 404; otherwise 304 when
	 * the header date is not before the file's time, else 200 with the file.
	 */
	public Response checkIfModifiedSinceHeader(LSFConfigFile serverConfigFile, int configId) {
		Locale requestLocale = msgContext.getHttpServletRequest().getLocale();
		if (null == serverConfigFile) {
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.get.none", requestLocale, Integer.toString(configId)));
			return Response.status(Status.NOT_FOUND).entity(error).build();
		}

		String ifModifiedSince = msgContext.getHttpServletRequest().getHeader("If-Modified-Since");
		if (null != ifModifiedSince) {
			try {
				Date ifModifiedSinceDate = DateUtils.parseDate(ifModifiedSince, PWSUtil.headerDatePattern);
				// An equal time gives 304. For example, file 10:00 and header 10:00 is not
				// modified, while header 09:59 gives the body.
				if (!ifModifiedSinceDate.before(serverConfigFile.getLastModifiedTime())) {
					// return 304 immediately
					return Response.status(Status.NOT_MODIFIED).build();
				} else {
					return Response.ok().entity(serverConfigFile).build();
				}
			} catch (Exception e) {
				// an If-Modified-Since that is not a date is ignored
				return Response.ok().entity(serverConfigFile).build();
			}
		} else {
			return Response.ok().entity(serverConfigFile).build();
		}
	}

	/**
	 * Gate for every write: returns null to go on only when If-Unmodified-Since is present,
	 * parses, and is strictly later than the given time. A missing header gives 403, an unparsable
	 * one 400, and an equal or earlier one 412.
	 */
	public Response checkIfUnmodifiedSinceHeader(int configId, String objectName, Date latestModifiedDate) {

		String ifUnmodifiedSince = msgContext.getHttpServletRequest().getHeader("If-Unmodified-Since");
		if (null != ifUnmodifiedSince) {
			try {
				Date ifUnmodifiedSinceDate = DateUtils.parseDate(ifUnmodifiedSince, PWSUtil.headerDatePattern);
				// Strictly after, so a header equal to the stored time fails. For example, stored
				// 10:00:00 with header 10:00:00 gives 412, and header 10:00:01 passes.
				if (ifUnmodifiedSinceDate.after(latestModifiedDate)) {
					return null;
				} else {
					ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.if.un.modified.request", msgContext.getHttpServletRequest().getLocale(),
							Integer.toString(configId), objectName, PWSUtil.stdDateFormat.format(latestModifiedDate)));
					return Response.status(Status.PRECONDITION_FAILED).entity(error).build();
				}
			} catch (Exception e) {
				// The 400 body here is the exception class name as plain text, not an ErrorMessage
				// like the other error paths.
				return Response.status(Status.BAD_REQUEST).entity(e.getClass().getName()).build();
			}
		} else {
			// A missing header is refused with 403. Writes therefore always need the client to
			// state which version it last saw.
			ErrorMessage error = new ErrorMessage(PWSUtil.getMessage("error.lsf.configuration.if.un.modified.request.missing", msgContext.getHttpServletRequest().getLocale(),
					Integer.toString(configId)));
			return Response.status(Status.FORBIDDEN).entity(error).build();
		}
	}
}
