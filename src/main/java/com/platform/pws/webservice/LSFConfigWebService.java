/*
 * Declares the operations of the LSF configuration service, each returning a JAX-RS Response. Most
 * take an integer config id and come in get/update pairs: whole configuration files travel as
 * LSFConfigFile, and structured sections travel as LSFConfigResource. Of all these methods, only
 * the rename carries its own route and media annotations here.
 */
package com.platform.pws.webservice;

import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.LSFConfigResource;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * The LSF configuration web service at /lsfconfig: the implementation holds the routes, but for the renaming.
 * Every answer, errors too, is XML or JSON.
 */
@Produces({ "application/xml", "application/json" })
public interface LSFConfigWebService {

	// Neither listing method takes an id, so they answer for the service as a whole rather than
	// for one configuration.
	Response getNotConfigurableList();

	Response getLsfConfigInfos();

	// Loading by name may throw URISyntaxException or UnsupportedEncodingException, so
	// implementations and direct callers must handle or propagate these checked exceptions.
	Response loadLsfConfig(String name) throws URISyntaxException, UnsupportedEncodingException;

	/** Renames a stored configuration. */
	@PUT
	@Path("/{configId}")
	@Consumes("application/x-www-form-urlencoded")
	Response updateLSFConfigurationName(@PathParam("configId") int configId, @FormParam("name") String name);

	// The next three operations act on one stored configuration picked by its id: read it, delete
	// it, or apply it.
	Response getLsfConfig(int configId);

	Response deleteLsfConfig(int configId);

	Response applyLsfConfig(int configId);

	// From here on, each getter returns one configuration file of the chosen configuration, and
	// its update method replaces that file with the given LSFConfigFile.
	Response getLsfConf(int configId);

	Response updateLsfConf(int configId, LSFConfigFile file);

	Response getEgoConf(int configId);

	Response updateEgoConf(int configId, LSFConfigFile file);

	Response getLsfCluster(int configId);

	Response updateLsfCluster(int configId, LSFConfigFile file);

	Response getLsfShared(int configId);

	Response updateLsfShared(int configId, LSFConfigFile file);

	Response getLsbQueues(int configId);

	Response updateLsbQueues(int configId, LSFConfigFile file);

	Response getLsbHosts(int configId);

	Response updateLsbHosts(int configId, LSFConfigFile file);

	Response getLsbParams(int configId);

	Response updateLsbParams(int configId, LSFConfigFile file);

	Response getLsbUsers(int configId);

	Response updateLsbUsers(int configId, LSFConfigFile file);

	Response getLsbResources(int configId);

	Response updateLsbResources(int configId, LSFConfigFile file);

	// From here to the end, the pairs work on structured sections instead, taking an
	// LSFConfigResource in place of a file.
	Response getClusterparameters(int configId);

	Response updateClusterparameters(int configId, LSFConfigResource resource);

	Response getResources(int configId);

	Response updateResources(int configId, LSFConfigResource resource);

	Response getHosts(int configId);

	Response updateHosts(int configId, LSFConfigResource resource);

	Response getHostgroups(int configId);

	Response updateHostgroups(int configId, LSFConfigResource resource);

	Response getQueues(int configId);

	Response updateQueues(int configId, LSFConfigResource resource);

	Response getUsers(int configId);

	Response updateUsers(int configId, LSFConfigResource resource);

	Response getUsergroups(int configId);

	Response updateUsergroups(int configId, LSFConfigResource resource);

	Response getResourcelimits(int configId);

	Response updateResourcelimits(int configId, LSFConfigResource resource);

	Response getResourcereservation(int configId);

	Response updateResourcereservation(int configId, LSFConfigResource resource);
}
