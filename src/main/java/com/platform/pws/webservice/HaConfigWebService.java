/*
 * Serves the stored HA configurations under /haconfig, answering in XML or JSON. Each
 * configuration is addressed by its integer id, and the definitions inside it by a second path
 * segment beneath that id.
 */
package com.platform.pws.webservice;

import com.platform.pws.model.haconfig.HaDefinition;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * The HA configurations: stored sets of HA definitions (EGO services) that can be read, changed and applied.
 */
@Path("/haconfig")
@Produces({ "application/xml", "application/json" })
public interface HaConfigWebService {

	@GET
	@Path("/")
	Response getHaConfigInfos();

	@GET
	@Path("/{configId}")
	Response getHaConfiguration(@PathParam("configId") int configId);

	@DELETE
	@Path("/{configId}")
	Response deleteHaConfiguration(@PathParam("configId") int configId);

	@POST
	@Path("/{configId}")
	Response applyHaConfiguration(@PathParam("configId") int configId);

	// Renaming reads the new name from the urlencoded form field name, not from an XML or JSON
	// body.
	@PUT
	@Path("/{configId}")
	@Consumes("application/x-www-form-urlencoded")
	Response updateHaConfigurationName(@PathParam("configId") int configId, @FormParam("name") String name);

	// The Java parameter is called serviceName but is bound to the definitionName path segment.
	@GET
	@Path("/{configId}/{definitionName}")
	Response getHaDefinition(@PathParam("configId") int configId, @PathParam("definitionName") String serviceName);

	@PUT
	@Path("/{configId}/{definitionName}")
	@Consumes({ "application/xml", "application/json" })
	Response saveHaDefinition(@PathParam("configId") int configId, @PathParam("definitionName") String definitionName,
			HaDefinition toSavedHd);

	@DELETE
	@Path("/{configId}/{definitionName}")
	Response deleteHaDefinition(@PathParam("configId") int configId, @PathParam("definitionName") String definitionName);

	// GET /eligiblehosts also fits the /{configId} template, but JAX-RS prefers the route with
	// more literal characters, so this one is matched.
	@GET
	@Path("/eligiblehosts")
	Response getEligibleHosts();
}
