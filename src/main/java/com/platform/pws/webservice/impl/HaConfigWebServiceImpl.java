/*
 * Serves REST operations over stored HA configurations. It lists them, loads the live HA
 * definitions from LSF into a new stored configuration, and reads, renames, deletes and applies a
 * configuration. It also reads, saves and deletes single definitions and lists hosts eligible to
 * run HA services. Every public handler starts the same way: it resolves the CAS user from the
 * request in msgContext, answers 500 when that throws or yields no name, and answers 403 unless
 * hasPermission finds the needed permission among the user's roles. Load and apply share an
 * in-progress flag kept through haConfigDBService, so only one of them holds it at a time, and
 * each releases it in finally only when it took it. Reads honour If-Modified-Since and definition
 * updates require If-Unmodified-Since, both compared against stored last-modified times.
 */
package com.platform.pws.webservice.impl;

import com.platform.gui.framework.GuiHelper;
import com.platform.gui.framework.security.model.Permission;
import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.User;
import com.platform.gui.framework.security.model.UserRole;
import com.platform.gui.framework.security.service.RolePermissionService;
import com.platform.gui.framework.security.service.RoleService;
import com.platform.gui.framework.security.service.UserRoleService;
import com.platform.gui.framework.security.service.UserService;
import com.platform.gui.pac.batchservice.LSFService;
import com.platform.gui.pac.exception.LSFException;
import com.platform.gui.pac.util.shell.ShellHelper;
import com.platform.pws.model.ErrorMessage;
import com.platform.pws.model.ha.HAApplication;
import com.platform.pws.model.ha.HAApplicationList;
import com.platform.pws.model.haconfig.Eligiblehosts;
import com.platform.pws.model.haconfig.HaConfig;
import com.platform.pws.model.haconfig.HaConfigInfo;
import com.platform.pws.model.haconfig.HaConfigInfoList;
import com.platform.pws.model.haconfig.HaDefinition;
import com.platform.pws.model.host.LSFPseudoHost;
import com.platform.pws.model.security.Resource;
import com.platform.pws.service.HaConfigDBService;
import com.platform.pws.service.ServiceFactory;
import com.platform.pws.util.NonShareHelper;
import com.platform.pws.util.PWSUtil;
import com.platform.pws.webservice.HaConfigWebService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.time.DateUtils;
import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.log4j.Logger;

/**
 * Holds no per-call data in fields besides the injected request context; the service references
 * are set through the setters below and are dereferenced by the handlers without null checks, so
 * all must be set before any request arrives.
 */
public class HaConfigWebServiceImpl implements HaConfigWebService {
    private final static Logger logger = Logger.getLogger(HaConfigWebServiceImpl.class);

    @Context
    private MessageContext msgContext;

    /**
     * Used both to resolve the CAS user and, in hasPermission, to look the user up by name.
     */
    private UserService userService;

    /**
     * Passed only to PWSUtil.getCASUser.
     */
    private RoleService roleService;

    /**
     * Lists the UserRole entries of a user so hasPermission can collect the user's roles.
     */
    private UserRoleService userRoleService;

    /**
     * Decides whether the collected roles grant a permission on a resource name.
     */
    private RolePermissionService rolePermissionService;

    /**
     * Storage for configurations, their definitions and names, the in-use mark and the in-progress
     * flag shared by load and apply.
     */
    private HaConfigDBService haConfigDBService;

    /**
     * Setter injection for each of the five services declared above.
     */
    public void setHaConfigDBService(HaConfigDBService haConfigDBService) {
        this.haConfigDBService = haConfigDBService;
    }

    public void setRolePermissionService(RolePermissionService rolePermissionService)
    {
        this.rolePermissionService = rolePermissionService;
    }

    public void setUserRoleService(UserRoleService userRoleService)
    {
        this.userRoleService = userRoleService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * Lists the stored configuration summaries for users with VIEW on all HA configurations; a
     * null list or a total of zero is answered 404 instead of an empty 200.
     */
    @Override
    public Response getHaConfigInfos() {
        String currentUserName = null;
        // Any exception while resolving the CAS user becomes a 500 with the logon message; the
        // exception itself is neither logged nor returned.
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        // A request with no CAS user name also gets 500, told apart from the previous case only by
        // its message key.
        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        // Read operations need only VIEW; the operations that write check VIEW_CONFIGURE instead.
        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            HaConfigInfoList hcil = haConfigDBService.getHaConfigInfos();
            if(null == hcil || hcil.getTotal() == 0) {//If does not exist, return 404.
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.none", msgContext.getHttpServletRequest().getLocale()));
                return Response.status(Response.Status.NOT_FOUND).entity(error).build();
            }
            return Response.ok().entity(hcil).build();
        }catch(Exception e) {
            // Only the exception's class name reaches the client; its toString goes to the log.
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.list.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
            return Response.serverError().entity(error).build();
        }
    }

    /**
     * Load the current HA configuration from LSF and store it as a new configuration.
     * Returns 201 with the location of the new configuration on success.
     *
     * @param name The name of the new configuration; a name is generated when it is null or empty.
     */
    @POST
    @Path("/load")
    public Response loadHaConfiguration(@FormParam("name") String name) throws URISyntaxException,UnsupportedEncodingException {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        // Loading writes a new configuration, so it needs VIEW_CONFIGURE.
        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW_CONFIGURE, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration.action",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        // Set only after this call has taken the in-progress flag, so finally never releases a
        // flag held by a concurrent load or apply.
        boolean locked = false;
        try {
            // Reads the live HA definitions from LSF before any locking; an LSFException here
            // never touches the flag and is answered by the LSFException handler with its message.
            Set<HaDefinition> hdl = LSFService.getInstance().getHaDefinitionSetC();
            // A null set is answered 500, while an empty set passes on and is turned into a
            // configuration with no definitions.
            if(null == hdl) {
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.load.null", msgContext.getHttpServletRequest().getLocale()));
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
            }
            if(logger.isDebugEnabled()) {
                for (HaDefinition hd : hdl) {
                    logger.debug("loadHaConfiguration(...) The HaDefinition got is " + hd.getPrint());
                }

            }

            // Every loaded definition gets the current time and the UNCHANGED state, so a freshly
            // loaded configuration carries no pending changes and conditional requests on its
            // definitions compare against the load time.
            for(HaDefinition hd : hdl) {
                hd.setLastModifiedTime(new Date());
                hd.setModifyState(HaDefinition.ModifyState.UNCHANGED);
            }
            //Lock the HaInProgress flag to indicate this load is running.
            //The flag is released in the finally block, when this load took it.
            if(haConfigDBService.isInProgress()) {
                if(logger.isDebugEnabled()) {
                    logger.debug("loadHaConfiguration(...) + There is another load/apply running, cannot load.");
                }
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.load.conflict", msgContext.getHttpServletRequest().getLocale()));
                return Response.status(Response.Status.CONFLICT).entity(error).build();
            }
            // The isInProgress check only reports a running load or apply; updateInProgressLocked
            // is what takes the flag, and a false result gets the same 409 as a running operation.
            if(!haConfigDBService.updateInProgressLocked()) {
                if(logger.isDebugEnabled()) {
                    logger.debug("loadHaConfiguration(...) + Cannot lock HaInProgress flag, cannot load.");
                }
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.load.conflict", msgContext.getHttpServletRequest().getLocale()));
                return Response.status(Response.Status.CONFLICT).entity(error).build();
            }
            locked = true;
            // Only a non-null name is checked for duplicates here, before anything is saved;
            // returning 400 from inside the try still passes through finally, which releases the
            // flag.
            if(null != name) {
                HaConfigInfo haConfigInfoByName = haConfigDBService.getHaConfigInfoByName(name);
                if(null != haConfigInfoByName) {
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                        "error.ha.configuration.load.name.duplicated",
                        msgContext.getHttpServletRequest().getLocale(), name));
                    return Response.status(Response.Status.BAD_REQUEST).entity(error).build();
                }
            }

            // Clears the in-use mark on stored configurations first, then marks this new one in
            // use with the current time, so after a successful save the latest load is the one in
            // use.
            HaConfig hc = new HaConfig(hdl);
            haConfigDBService.updateInUseToFalse();
            HaConfigInfo hci = hc.getHaConfigInfo();
            hci.setInUse(true);
            hci.setLastModifiedTime(new Date());
            // The config id is read from hci only after this save, and both the generated name and
            // the Location URL use it.
            haConfigDBService.saveHaConfig(hc);

            // A null or empty name becomes configuration_ plus the id; for id 7 the stored name is
            // configuration_7.
            if(null == name || "".equals(name)) {
                name = "configuration" + "_" + hci.getConfigId();//Directly generate a name here.
            }

            hci.setName(name);
            // The name is stored in a separate step; if saveHaConfigInfoName returns false, the
            // configuration saved just above is removed again with deleteHaConfig and the client
            // gets 400 naming the duplicate.
            if(!haConfigDBService.saveHaConfigInfoName(hci)) {
                haConfigDBService.deleteHaConfig(hci.getConfigId());
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.load.name.duplicated",
                    msgContext.getHttpServletRequest().getLocale(), name));
                return Response.status(Response.Status.BAD_REQUEST).entity(error).build();
            }
            // Location is the action URL from PWSUtil followed by a slash and the id, for id 7
            // ending in /7, and the 201 carries no body.
            String url = PWSUtil.getActionURLBy(msgContext.getHttpServletRequest()) +"/"+hci.getConfigId();
            if(logger.isDebugEnabled()) {
                logger.debug("loadHaConfiguration(...)  the created URL is " + url);
            }
            return Response.created(new URI(url)).build();
        }catch (LSFException e) {
            // LSF failures report their message, while any other exception reports only its class
            // name; both are answered 500.
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.configuration.load.failed", msgContext.getHttpServletRequest().getLocale(), e.getMessage()));
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.configuration.load.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }finally {
            // Runs on every exit once the flag was taken, including the duplicate-name 400 returns
            // and the 201 success.
            if(locked) {
                haConfigDBService.updateInProgressUnlocked();
            }
        }

    }

    /**
     * get the specific ha configuration by configId.
     * @param configId the id of the configuration
     *
     * If the configuration is not modified since the If-Modified-Since header, we return 304 only.
     * Otherwise we return 200 with the whole configuration.
     * Deleted definitions are not returned to the client.
     */
    @Override
    public Response getHaConfiguration(int configId) {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            // A null configuration falls through to the 404 below; any exception from storage or
            // header handling outside the inner try becomes 500.
            HaConfig hc = haConfigDBService.getHaConfig(configId);
            if(null != hc) {
                // Conditional reads compare against the configuration-level last-modified time,
                // not the times of its definitions.
                Date lastModifiedTime = hc.getHaConfigInfo().getLastModifiedTime();

                if(logger.isDebugEnabled()) {
                    logger.debug("getHaConfiguration(...) The config with id [" + configId +
                        "] is last modified at: " + lastModifiedTime.toGMTString());

                    String timeStr = msgContext.getHttpServletRequest().getHeader(HttpHeaders.IF_MODIFIED_SINCE);
                    logger.debug("getHaConfiguration(...) The IF_MODIFIED_SINCE time in header is: " + timeStr );
                }
                String ifModifiedSince = msgContext.getHttpServletRequest().getHeader(HttpHeaders.IF_MODIFIED_SINCE);
                if(null != ifModifiedSince){
                    try {
                        // Parsed with PWSUtil.headerDatePattern; a header time equal to or after
                        // the stored time gives 304 with no body. HTTP dates have whole seconds,
                        // so a stored time 300 ms past the header's second is still later and gets
                        // a full 200.
                        Date ifModifiedSinceDate = DateUtils.parseDate(ifModifiedSince, PWSUtil.headerDatePattern);
                        if(!ifModifiedSinceDate.before(lastModifiedTime)) {
                            if(logger.isDebugEnabled()) {
                                logger.debug("getHaConfiguration(...) The config with id [" + configId +
                                        "] is not changed, return 304");
                            }
                            return Response.status(Response.Status.NOT_MODIFIED).build();
                        }
                    } catch (Exception e) {
                        //an If-Modified-Since that is not a date is ignored
                    }
                }

                //now iterate the set and delete all the definitions that have modifyState == ModifyState.DELETED;
                Set<HaDefinition> hdSet = hc.getHaDefinitions();
                if(logger.isDebugEnabled()) {
                    logger.debug("getHaConfiguration(...) The config with id [" + configId +
                            "] has " + hdSet.size() + " definitions including deleted.");
                }

                // Deleted definitions are collected first and removed after the loop, because
                // removing from the set inside the for-each would throw
                // ConcurrentModificationException.
                List<HaDefinition> delList = new ArrayList<HaDefinition>();
                for(HaDefinition hd : hdSet) {
                    if(hd.getModifyState() == HaDefinition.ModifyState.DELETED) {
                        delList.add(hd);
                    }
                }
                // The removal acts on the set held by the loaded hc, so only definitions not
                // marked DELETED are serialized in the 200.
                hdSet.removeAll(delList);
                if(logger.isDebugEnabled()) {
                    logger.debug("getHaConfiguration(...) The config with id [" + configId +
                        "] has " + hdSet.size() + " definitions after deleted removed.");
                }
                // Last-Modified carries the configuration time, which clients can send back as
                // If-Modified-Since.
                return Response.ok(hc).lastModified(lastModifiedTime).build();
            }

            //If does not exist, return 404.
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
             return Response.status(Response.Status.NOT_FOUND).entity(error).build();
        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.get.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }
    }

    /**
     * Deletes a whole configuration; the service's boolean result alone decides 200 or 404, and no
     * in-progress flag is taken here.
     */
    @Override
    public Response deleteHaConfiguration(int configId) {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        // Deleting needs VIEW_CONFIGURE, like every writing operation.
        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW_CONFIGURE, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration.action",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            if(haConfigDBService.deleteHaConfig(configId)) {
                return Response.ok().build();
            }
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
            return Response.status(Response.Status.NOT_FOUND).entity(error).build();
        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.delete.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }
    }

    /**
     * Notes:If there are changes in hd, we should first check if there are running ha instances.
     * If there are, cannot apply this change. We should stop all the instances first.
     */
    @Override
    public Response applyHaConfiguration(int configId) {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW_CONFIGURE, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration.action",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        // Apply runs in this order: read the EGO admin password from users.xml, load the
        // configuration, refuse if any changed definition has running instances, take the
        // in-progress flag, copy and on Windows decrypt the definitions, call LSF, and on the
        // exact success text mark this configuration in use and fold its pending changes. The
        // first three steps run before the flag is taken, so they can overlap another load or
        // apply.
        boolean locked = false;
        try {
            String userXml = null;
            String encryptedPassword = null;
            String masterHost = null;
            // Prefix that routes the Windows read through lsrun; it stays empty for a shared
            // install.
            String lsrunCmd = "";
            String shellCmd = null;
            String effectiveEgoConfDir = null;
            //Read users.xml from the EGO configuration directory to get the encrypted admin password.
            String ostype = System.getProperty("os.name").toLowerCase();
            Properties props = GuiHelper.getInstance ().getProps ();
            // Impersonation defaults to Y when GuiHelper has no properties or the
            // PWS_USER_IMPERSONATION key is absent; PWSUtil turns the value into the boolean
            // ShellHelper is built with.
            String impersonationConfig = "Y";
            if( null != props )
            {
                impersonationConfig = props.getProperty("PWS_USER_IMPERSONATION" , "Y") ;
            }
            ShellHelper execLSFcmd = new ShellHelper( PWSUtil.toBooleanFromImpersonationConfig( impersonationConfig ) ) ;
            if (NonShareHelper.getInstance().isShared())
            {
                //Shared install: use the master EGO env, falling back to EGO_CONFDIR
                effectiveEgoConfDir = NonShareHelper.getInstance().getMasterEgoEnv();
                // A null and an empty master EGO env both count as missing here.
                if (null == effectiveEgoConfDir || "".equals(effectiveEgoConfDir))
                {
                    effectiveEgoConfDir = System.getenv("EGO_CONFDIR");
                }
                lsrunCmd = "";
            }
            else
            {
                //Non-shared install: run the command on the master host through lsrun
                effectiveEgoConfDir = NonShareHelper.getInstance().getMasterEgoEnv();
                // This branch has no EGO_CONFDIR fallback. With master host hostA the prefix
                // becomes "lsrun -m hostA"; when no master name is resolved, plain lsrun is tried.
                masterHost = LSFService.getInstance().getMasterName();
                if (masterHost != null && !"".equals(masterHost))
                {
                    lsrunCmd = "lsrun -m " + masterHost;
                }
                else
                {
                    if (logger.isDebugEnabled())
                        logger.debug("Detected LSF configuration is not shared but masterHost could not be resolved. Continuing to try...");
                    lsrunCmd = "lsrun";
                }

            }
            if(ostype.indexOf("win") >= 0) {
                shellCmd = lsrunCmd + " type " + effectiveEgoConfDir + "\\users.xml";
                execLSFcmd.executeLSFCommandAsUser(shellCmd, currentUserName);
                userXml = execLSFcmd.getStdout();
            }
            //other platforms read users.xml from the master host over SSH
            else
            {
                //setup all the parameters needed for retrieving users.xml
                String primaryAdminName = PWSUtil.getPrimaryAdmin();
                // Other systems read the file over SSH as the primary admin on the master host,
                // joining the directory with a forward slash; the master name is resolved here for
                // shared installs too.
                String usersFilePath = effectiveEgoConfDir + "/users.xml";
                masterHost = LSFService.getInstance().getMasterName();
                Map.Entry<Boolean, String> sshCmdResult = PWSUtil.doSSHCatFile(usersFilePath,
                        primaryAdminName, masterHost);
                userXml = sshCmdResult.getValue();//directly set it to userXml, raw information.
                // A false key means the SSH read failed; the raw output then becomes the
                // LSFException message, which the LSFException handler puts into the 500 body.
                if(!sshCmdResult.getKey()) {
                    throw new LSFException(userXml);
                }
            }
            // shellCmd is assigned only on Windows, so on other systems this logs the command as
            // null.
            if(logger.isDebugEnabled()) {
                logger.debug("The command["+ shellCmd +"] completed.");
            }
            // Splitting on a bare newline leaves a carriage return at the end of CRLF lines; the
            // trim before extraction removes it.
            String[] parsedOutput = userXml.split("\n");//split the rawinformation into lines

            // The wanted password is the one in the first Password element of the line right after
            // the first line containing PASSWORD_ADMIN_STRING.
            Boolean foundPassword = false;
            // users.xml may be written as a single line, so check that line for the Admin entry first.
            if (parsedOutput.length == 1 && parsedOutput[0].contains(PASSWORD_ADMIN_STRING))
            {
                // For a one-line file the flag is set before the loop, so the loop's first pass
                // extracts from that same line, starting at its first Password tag.
                foundPassword = true;
            }
            // Example: for the lines "<User>Admin" and "<Password>xyz</Password>", the first sets
            // foundPassword, the second is trimmed and cut down to xyz, and the loop stops.
            for ( String line: parsedOutput )
            {
                if (foundPassword)
                {
                    // extract the value of the <Password> element following the Admin entry
                    line = line.trim();
                    if (line != null)
                    {
                        // Cuts from the opening tag, drops the tag, then keeps the text up to the
                        // closing tag; a line lacking either tag makes substring throw, and the
                        // generic handler answers 500 naming the exception class.
                        encryptedPassword = line.substring (line.indexOf(ENCRYPTED_PASSWORD_TAG));
                        encryptedPassword = encryptedPassword.replaceFirst(ENCRYPTED_PASSWORD_TAG,"");
                        encryptedPassword = encryptedPassword.substring (0,encryptedPassword.indexOf(ENCRYPTED_PASSWORD_END_TAG));
                    }
                    // In a multi-line file only the line directly after the Admin line is
                    // examined, whatever it holds.
                    break;
                }
                else if (!foundPassword && line.contains(PASSWORD_ADMIN_STRING))
                {
                    foundPassword = true;
                }
            }
            // Without an Admin entry a fixed default password is passed to LSF instead, and the
            // debug log reports that the default EGO password is used.
            if (!foundPassword)
                encryptedPassword = "Admin";
            if(logger.isDebugEnabled()) {

                if (foundPassword)
                {
                    logger.debug("Found the encrypted password.");
                }
                else
                {
                    logger.debug("Using default EGO password.");
                }

            }
            // The configuration is looked up only after users.xml was read, so an unknown id still
            // costs the remote read before its 404.
            HaConfig hc = haConfigDBService.getHaConfig(configId);
            if(null != hc) {
                Set<HaDefinition> hdSet = hc.getHaDefinitions();
                //Changed definitions can only be applied when all their instances are stopped.
                for(HaDefinition hd : hdSet) {
                    // Any definition not UNCHANGED needs all its instances stopped; the first one
                    // with a running instance ends the call with 412 naming its service, before
                    // the flag is taken.
                    if(hd.getModifyState() != HaDefinition.ModifyState.UNCHANGED) {
                        if(!isHaInstanceStopped(hd)) {
                            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                                "error.ha.definition.instance.running", msgContext.getHttpServletRequest().getLocale(), hd.getServiceName()));
                            return Response.status(Response.Status.PRECONDITION_FAILED).entity(error).build();
                        }
                    }
                }

                if(logger.isDebugEnabled()) {
                    for(HaDefinition hd : hdSet) {
                        logger.debug("applyHaConfiguration(...) The HaDefinition got is " + hd.getPrint());
                    }

                    logger.debug("applyHaConfiguration(...) effectiveEgoConfDir is: " + effectiveEgoConfDir );
                }

                //Lock the HaInProgress flag to indicate this apply is running.
                //The flag is released in the finally block, when this apply took it.
                if(haConfigDBService.isInProgress()) {
                    if(logger.isDebugEnabled()) {
                        logger.debug("applyHaConfiguration(...) + There is another load/apply running, cannot apply.");
                    }
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                        "error.ha.configuration.apply.conflict", msgContext.getHttpServletRequest().getLocale()));
                    return Response.status(Response.Status.CONFLICT).entity(error).build();
                }
                // Same two-step locking as load; from here on every return passes through finally,
                // which releases the flag.
                if(!haConfigDBService.updateInProgressLocked()) {
                    if(logger.isDebugEnabled()) {
                        logger.debug("applyHaConfiguration(...) + Cannot lock HaInProgress flag, cannot apply.");
                    }
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                        "error.ha.configuration.apply.conflict", msgContext.getHttpServletRequest().getLocale()));
                    return Response.status(Response.Status.CONFLICT).entity(error).build();
                }
                locked = true;
                //before invoke the jni, we make a copy, as the JNI will change the value
                //in this object based on the encrypt/decrypt.
                List<HaDefinition> hdlist = new ArrayList<HaDefinition>(hc.getHaDefinitions().size());
                for(HaDefinition hd : hc.getHaDefinitions()){
                    HaDefinition hdNew = new HaDefinition();
                    // copy(hd, true) fills a fresh object from the stored one, so the decrypt step
                    // and the LSF call work on these copies rather than on the definitions held by
                    // hc.
                    hdNew.copy(hd, true);
                    hdlist.add(hdNew);
                }

                //On Windows, decrypt the passwords of the changed definitions before applying them.
                if (ostype.indexOf("win") >= 0)
                {
                    for (HaDefinition haDefinition: hdlist)
                    {
                        // A definition is decrypted only when it is not UNCHANGED and has a
                        // non-empty password; on other systems passwords reach LSF as stored.
                        if (((haDefinition.getModifyState () == HaDefinition.ModifyState.UNCHANGED) ||
                            ( null == haDefinition.getPassword() || "".equals (haDefinition.getPassword() ) ) ) ) continue;

                        haDefinition.setPassword ( PWSUtil.decrypt ( haDefinition.getPassword () ) );
                    }
                }

                // Sends the copies, the admin password from users.xml and the EGO directory.
                // Success is recognised only by exact equality with HA_APPLY_SUCCESS_MESSAGE; any
                // other text is returned to the client in a 500.
                String out = LSFService.getInstance().applyHaDefinitionListC(hdlist, encryptedPassword, effectiveEgoConfDir);
                if(HA_APPLY_SUCCESS_MESSAGE.equals(out)) {
                    if(logger.isDebugEnabled()) {
                        logger.debug("applyHaConfiguration(...) + apply succeed, update status of this ha configuration.");
                    }

                    // On success the in-use mark moves to this configuration and its applied time
                    // is set to now.
                    haConfigDBService.updateInUseToFalse();
                    HaConfigInfo hci = hc.getHaConfigInfo();
                    hci.setInUse(true);
                    hci.setLastAppliedTime(new Date());
                    Set<HaDefinition> hdl = hc.getHaDefinitions();
                    // Iterator.remove lets DELETED definitions be dropped during the walk; every
                    // other definition becomes UNCHANGED, so the saved configuration has no
                    // pending changes left.
                    Iterator<HaDefinition> iterator = hdl.iterator();
                    while(iterator.hasNext()) {
                        HaDefinition hd = iterator.next();
                        if(hd.getModifyState() == HaDefinition.ModifyState.DELETED) {
                            iterator.remove();
                        } else {
                            hd.setModifyState(HaDefinition.ModifyState.UNCHANGED);
                        }
                    }

                    haConfigDBService.saveHaConfig(hc);
                    if(logger.isDebugEnabled()) {
                        logger.debug("applyHaConfiguration(...) + update and save ha configuration, return 303.");
                    }
                    // Answers 303 See Other pointing at the request URL itself.
                    return Response.seeOther(new URI(msgContext.getHttpServletRequest().getRequestURL().toString())).build();
                } else {
                    if(logger.isDebugEnabled()) {
                        logger.debug("applyHaConfiguration(...) + apply failed, message is: ["+
                            out +"].");
                    }
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                        "exception.ha.configuration.apply.failed", msgContext.getHttpServletRequest().getLocale(), out));
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
                }
            }

            //If does not exist, return 404.
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
            return Response.status(Response.Status.NOT_FOUND).entity(error).build();
        }catch (LSFException e)
        {
            // Failures of the SSH read and of LSF calls carry their message to the client; other
            // exceptions carry only their class name.
            logger.error(e.toString ());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.apply.failed", msgContext.getHttpServletRequest().getLocale(), e.getMessage()));
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.configuration.apply.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        } finally {
            if(locked) {
                haConfigDBService.updateInProgressUnlocked();
            }
        }

    }

    @Override
    public Response getHaDefinition(int configId, String serviceName) {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            if(logger.isDebugEnabled()) {
               logger.debug("getHaDefinition(...) The configId is ["+ configId +
                    "] serviceName is :["+serviceName+"]");
            }

            // Looks the definition up by configuration id and service name; a null result is 404
            // naming both the service and the id.
            HaDefinition hd = haConfigDBService.getExistHaDefinition(configId, serviceName);
            if(logger.isDebugEnabled()) {
               logger.debug("getHaDefinition(...) The configId is ["+ configId +
                    "] serviceName is :["+serviceName+"]");
            }

            if(null != hd) {
                if(logger.isDebugEnabled()) {
                    logger.debug("getHaDefinition(...) The HaDefinition got is " + hd.getPrint());
                }
                // Uses the definition's own last-modified time, set for example at load, so a
                // definition can answer 304 even when its configuration changed elsewhere.
                Date lastModifiedTime = hd.getLastModifiedTime();
                String ifModifiedSince = msgContext.getHttpServletRequest().getHeader(HttpHeaders.IF_MODIFIED_SINCE);
                if(null != ifModifiedSince){
                    try {
                        Date ifModifiedSinceDate = DateUtils.parseDate(ifModifiedSince, PWSUtil.headerDatePattern);
                        if(!ifModifiedSinceDate.before(lastModifiedTime)) {
                            return Response.status(Response.Status.NOT_MODIFIED).build();
                        }
                    } catch (Exception e) {
                        //an If-Modified-Since that is not a date is ignored
                    }
                }
                return Response.ok(hd).lastModified(lastModifiedTime).build();
            }

            //If does not exist, return 404.
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.definition.get.none", msgContext.getHttpServletRequest().getLocale(), serviceName, String.valueOf(configId)));
            return Response.status(Response.Status.NOT_FOUND).entity(error).build();
        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.definition.get.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }
    }

    @Override
    public Response deleteHaDefinition(int configId, String definitionName) {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        // Removing a definition needs VIEW_CONFIGURE.
        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW_CONFIGURE, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration.action",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            // The third argument is passed as false; the boolean result decides 200 or 404, and no
            // running-instance check is made here.
            if(haConfigDBService.deleteHaDefinition(configId, definitionName, false)) {
                return Response.ok().build();
            }
            //If does not exist, return 404.
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.definition.get.none", msgContext.getHttpServletRequest().getLocale(), definitionName, String.valueOf(configId)));
            return Response.status(Response.Status.NOT_FOUND).entity(error).build();
        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.definition.delete.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }
    }

    /**
     * Note: here we will check whether all instances of this definition are stopped.
     */
    private boolean isHaInstanceStopped(HaDefinition hd)  throws Exception{
        // Lists HA applications for the service, with the remaining filters null and both numeric
        // arguments 0. Any status other than exactly INACTIVE counts as running, and an empty list
        // counts as stopped.
        HAApplicationList hal = ServiceFactory.getHAAppService().getHAAppList(hd.getServiceName(),
                null, null, 0, 0);
        for(HAApplication ha : hal.getHAApplicationList()) {
            if(!ha.getStatus().equals("INACTIVE") ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is the user has the permission of this resource.
     * @param resource the resource to check
     * @param permission the required permission
     * @param userName the user to check
     * @return true if one of the user's roles grants the permission
     */
    private boolean hasPermission(Resource resource, Permission permission, String userName)
    {
        boolean hasPermission = false;

        // Resolves the user by name, collects the Role of each UserRole entry the user has, and
        // asks rolePermissionService whether those roles grant the permission's int value on the
        // resource name.
        User user = userService.findByName(userName);

        List<UserRole> userRoles = userRoleService.listByUsers(new User[] { user});

        List<Role> roles = new ArrayList<Role>();

        for (UserRole userRole: userRoles)
        {
            roles.add(userRole.getRole());
        }


        hasPermission = rolePermissionService.checkRolePermissionByHibernate(resource.getResourceName(), permission.intValue(),
                roles.toArray(new Role[roles.size()]));

        return hasPermission;
    }

    /**
     * Create a ha definition when no If-Unmodified-Since header is sent,
     * otherwise update the existing one.
     * @param configId
     * @param definitionName
     * @param toSavedHd : the ha definition to save.
     */
    @Override
    public Response saveHaDefinition(int configId, String definitionName, HaDefinition toSavedHd) {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        //Always return 403 Forbidden, if user does not has the permission!
        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW_CONFIGURE, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration.action",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            // The existing definition is read first; whether If-Unmodified-Since is present then
            // picks creation or update. Without the header, an existing definition gives 403, a
            // missing configuration gives 404, and otherwise the body is validated, saved, and
            // answered 201 pointing at the request URL.
            HaDefinition hd = haConfigDBService.getExistHaDefinition(configId, definitionName);

            String ifUnModifiedSince = msgContext.getHttpServletRequest().getHeader(HttpHeaders.IF_UNMODIFIED_SINCE);
            if(null == ifUnModifiedSince) {
                if(null != hd) {//modify of the resource does not allow without IF_UNMODIFIED_SINCE header.
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                            "error.permission.denied.ha.configuration.create.exist",
                            msgContext.getHttpServletRequest().getLocale()));
                    return Response.status(Response.Status.FORBIDDEN).entity(error).build();
                }

                //create new service
                if( null != haConfigDBService.getHaConfigInfoById(configId)) {//ha config exists, we save the def under hc.
                    // A validation failure throws ValidateException, which the outer handler
                    // answers 422 with the validation message.
                    toSavedHd.validate(msgContext.getHttpServletRequest().getLocale());
                    if(logger.isDebugEnabled()) {
                        logger.debug("saveHaDefinition(...) The IF_UNMODIFIED_SINCE time in header is null, creating Service");
                    }
                    haConfigDBService.saveHaDefinition(configId, toSavedHd);
                    return Response.created(new URI(msgContext.getHttpServletRequest().getRequestURL().toString())).build();
                } else {
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                            "error.ha.configuration.definition.save.none",
                            msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
                    return Response.status(Response.Status.NOT_FOUND).entity(error).build();
                }
            }

            //Below code is for the case we want to modify a Ha definition
            if(null == hd) {//If does not exist, return 404.
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                        "error.ha.configuration.definition.update.none",
                        msgContext.getHttpServletRequest().getLocale(), definitionName, String.valueOf(configId)));
                return Response.status(Response.Status.NOT_FOUND).entity(error).build();
            }

            //if the If-Unmodified-Since value is great than or equals to that in server side, modify it.Otherwise
            //return 412 with error message indicating this request is failed because If-Unmodified-Since value is
            //smaller than the last modified value in server side.
            Date lastModifiedTime = hd.getLastModifiedTime();
            if(logger.isDebugEnabled()) {
                logger.debug("saveHaDefinition(...) The definition [" + hd.getServiceName()+ "] with id [" + configId +
                         "] is last modified at: " + lastModifiedTime.toGMTString());

                logger.debug("saveHaDefinition(...) The IF_UNMODIFIED_SINCE time in header is: " + ifUnModifiedSince );
            }
            //First check the header value, avoid unnecessary updates.
            try {
                // Example: stored time 12:00:05.300 and header 12:00:05 puts the header before the
                // stored time, so the answer is 412 quoting the stored time; a header of 12:00:06
                // or later proceeds to the update.
                Date ifUnModifiedSinceDate = DateUtils.parseDate(ifUnModifiedSince, PWSUtil.headerDatePattern);
                if(ifUnModifiedSinceDate.before(lastModifiedTime)) {//failed
                    ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                            "error.ha.definition.if.un.modified.request",
                            msgContext.getHttpServletRequest().getLocale(), Integer.toString(configId), definitionName,
                            PWSUtil.stdDateFormat.format(lastModifiedTime)));
                    return Response.status(Response.Status.PRECONDITION_FAILED).entity(error).build();
                }
                //before update it, we validate the whole object;
                toSavedHd.validate(msgContext.getHttpServletRequest().getLocale());
                // An unchanged body gives 200 with the old Last-Modified and nothing written.
                // Otherwise copy(toSavedHd, false) takes the body into the stored definition,
                // which is updated and answered with the current time as Last-Modified.
                if(hd.equalsTo(toSavedHd)) {
                    //here we tell client that the url is the same, just a new entity.
                    return Response.ok().lastModified(lastModifiedTime).location(new URI(msgContext.
                        getHttpServletRequest().getRequestURL().toString())).build();
                }
                hd.copy(toSavedHd, false);
                haConfigDBService.updateHaDefinition(configId, hd);
                return Response.ok().lastModified(new Date()).
                    location(new URI(msgContext.getHttpServletRequest().getRequestURL().toString())).build();
            } catch (HaDefinition.ValidateException e) {
                // Rethrown so the outer handler answers 422.
                throw e;
            } catch (Exception e) {
                // Any other exception here, including an unparseable header, gets 500 whose body
                // is just the exception class name rather than an ErrorMessage, and nothing is
                // logged.
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getClass().getName()).build();
            }
        } catch(HaDefinition.ValidateException e) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.definition.save.failed",
                    msgContext.getHttpServletRequest().getLocale(), e.getMessage()));
            // The status is given as the number 422 because Response.Status has no constant for
            // it.
            return Response.status(422).entity(error).build();
        } catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.definition.save.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build();
        }
    }

    @Override
    public Response getEligibleHosts() {
        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        // Eligible hosts need VIEW on all hosts rather than on HA configurations.
        if (!hasPermission(Resource.ALL_HOSTS, Permission.VIEW, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.eligiblehosts",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            List<String> eligibleHosts = new ArrayList<String>();
            // Fetches hosts with null filters and 0. A host qualifies when any static resource is
            // named mg with value yes, and the break keeps each host listed once.
            List<LSFPseudoHost> hosts = ServiceFactory.getHostsService().getHosts(null, null, null,
                    0, msgContext.getHttpServletRequest().getLocale());
            if (null != hosts && 0 != hosts.size()) {
                for (LSFPseudoHost host : hosts) {
                    for (com.platform.pws.model.host.Resource res : host
                            .getStaticResources()) {// get its static resources
                        if (res.getName().equals("mg")
                                && res.getValue().equals("yes")) {// mg resource,
                                                                    // and the value is
                                                                    // "yes"
                            eligibleHosts.add(host.getHostName());
                            break;
                        }
                    }
                }
            }

            // An empty result, including a null or empty host list, is 404 rather than an empty
            // list.
            if (eligibleHosts.size() > 0)
            {
               Eligiblehosts ehs = new Eligiblehosts();
               ehs.setHosts(eligibleHosts);
               return Response.ok().entity(ehs).build();
            }

            // If does not exist, return 404.
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "error.hosts.inexistence", msgContext.getHttpServletRequest().getLocale()));

            return Response.status(Response.Status.NOT_FOUND).entity(error).build();
        } catch (LSFException e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.eligiblehosts.get.failed", msgContext.getHttpServletRequest().getLocale(), e.getMessage()));
            return Response.serverError().entity(error).build();
        } catch (Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.eligiblehosts.get.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
            return Response.serverError().entity(error).build();
        }
    }


    /**
     * Rename a specific ha config.
     * @param configId
     * @param name
     * @return
     */
    @Override
    public Response updateHaConfigurationName(int configId, String name) {

        String currentUserName = null;
        try
        {
            currentUserName = PWSUtil.getCASUser(msgContext.getHttpServletRequest(), userService, roleService);
        }
        catch (Exception e)
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.contact.lsf.failed", msgContext.getHttpServletRequest()
                            .getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (currentUserName == null) {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.logon.cas.nousername", msgContext.getHttpServletRequest().getLocale()));
            return Response.serverError().entity(error).build();
        }

        if (!hasPermission(Resource.ALL_HA_CONFIGURATION, Permission.VIEW_CONFIGURE, currentUserName))
        {
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.permission.denied.ha.configuration.action",  msgContext.getHttpServletRequest().getLocale()));
            return Response.status(Response.Status.FORBIDDEN).entity(error).build();
        }

        try {
            // The id is checked before the name, so an unknown id with no name still gets 404; an
            // empty name is not rejected here and goes on to saveHaConfigInfoName.
            HaConfigInfo hci = haConfigDBService.getHaConfigInfoById(configId);
            if(null == hci) {//If does not exist, return 404.
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "exception.ha.configuration.get.none", msgContext.getHttpServletRequest().getLocale(), String.valueOf(configId)));
                return Response.status(Response.Status.NOT_FOUND).entity(error).build();
            }
            if(null == name) {//If the name does not exist, return ERROR 400 with a special message.
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.update.name.null", msgContext.getHttpServletRequest().getLocale()));
                return Response.status(Response.Status.BAD_REQUEST).entity(error).build();
            }
            // The new name is set on the loaded info before it is stored; a false result is
            // reported as a duplicate name with 400.
            hci.setName(name);
            if(!haConfigDBService.saveHaConfigInfoName(hci)) {
                ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                    "error.ha.configuration.update.name.duplicated",
                            msgContext.getHttpServletRequest().getLocale(), name));
                return Response.status(Response.Status.BAD_REQUEST).entity(error).build();
            }
             // Answers 200 with Location set to the request URL and no body.
             return Response.ok().location(new URI(
                    msgContext.getHttpServletRequest().getRequestURL().
                    toString())).build();

        }catch(Exception e) {
            logger.error(e.toString());
            ErrorMessage error = new ErrorMessage(PWSUtil.getMessage(
                "exception.ha.configuration.update.name.failed", msgContext.getHttpServletRequest().getLocale(), e.getClass().getName()));
            return Response.serverError().entity(error).build();
        }
    }

    /**
     * The exact output of applyHaDefinitionListC that counts as success; it is compared with
     * equals, so any other text is treated as a failure.
     */
    private static final String HA_APPLY_SUCCESS_MESSAGE = "PWS JNI: HA configuration apply Success";

    /**
     * Opening and closing markers used to cut the admin password out of the users.xml text by
     * plain substring search, not by XML parsing.
     */
    private static final String ENCRYPTED_PASSWORD_TAG = "<Password>";
    private static final String ENCRYPTED_PASSWORD_END_TAG = "</Password>";
    /**
     * Matched with contains, so it also matches any user name beginning with Admin, and the User
     * tag and the name must sit on one line.
     */
    private static final String PASSWORD_ADMIN_STRING = "<User>Admin";

}
