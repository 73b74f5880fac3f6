/*
 * Runs the web application several times over a temporary settings directory whose resourcegroups
 * folder each test refills, then queries the database through JdbcTemplate for the resources of
 * each group and the role grants of each resource. The class setup copies pws.conf into a new
 * directory under target, points the pws.conf.dir and js.conf properties at it, and starts a
 * server once to add the roles g1 and g2 before any test runs. Each test calls start, which stops
 * any running server, rewrites the definition files and starts a new one; the After method stops
 * the last server.
 */
package com.platform.gui.pac.security.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.platform.gui.framework.security.sync.SynchronizeException;
import com.platform.gui.framework.security.sync.SynchronizeService;
import com.platform.pws.PwsServer;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The start synchronises the resource group definitions of the settings directory and grants the roles.
 */
public class ResourceSynchronizeTest {

	/**
	 * The grants expected on each report resource, as role=level strings in the order grants
	 * returns them, sorted by the whole string and so by role name.
	 */
	private static final String REPORT_GRANTS = "[Administrator of group g1=1, Administrator of group g2=1, "
			+ "Application Center Administrator=7, Cluster Administrator=7, Normal User=1, Report Administrator=3]";

	/**
	 * Start empties this directory and writes the given definition files into it before each
	 * server start.
	 */
	private static File groups;

	/**
	 * Only the flow test writes this file, and it keeps what that test wrote last.
	 */
	private static File jsConf;

	/**
	 * JUnit makes a new instance per test, so this holds the server of the running test and is
	 * null once the After method has stopped it.
	 */
	private PwsServer server;

	@BeforeClass
	public static void settings() throws Exception {
		// createTempDirectory needs the parent to exist; each run gets a new conf directory.
		new File("target").mkdirs();
		File conf = Files.createTempDirectory(new File("target").toPath(), "conf").toFile();
		Files.copy(new File("conf/pws.conf").toPath(), new File(conf, "pws.conf").toPath());
		groups = new File(conf, "resourcegroups");
		groups.mkdir();
		jsConf = new File(conf, "js.conf");
		// Set before any server of this class starts.
		System.setProperty("pws.conf.dir", conf.getPath());
		System.setProperty("js.conf", jsConf.getPath());
		// A local server, not the field: it only seeds the two roles and is stopped before any
		// test starts its own.
		PwsServer server = new PwsServer().start();
		// The five values follow the column order of PAC_ROLE; the names are what grants later
		// shows for g1 and g2.
		new JdbcTemplate(server.bean(DataSource.class)).update("INSERT INTO PAC_ROLE VALUES"
				+ " ('g1', 'Administrator of group g1', FALSE, TRUE, FALSE), ('g2', 'Administrator of group g2', FALSE, TRUE, FALSE)");
		server.stop();
	}

	@After
	public void stop() throws Exception {
		// Start calls this too, so a test that starts several times never leaves two servers
		// running.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Test
	public void reportsAreSavedAndGranted() throws Exception {
		start("reports.xml", group("Reports", "Daily", "Weekly"));
		assertEquals("[Daily, Weekly]", resources("Reports"));
		assertEquals(REPORT_GRANTS, grants("Daily"));
		assertEquals(REPORT_GRANTS, grants("Weekly"));
	}

	@Test
	public void laterStartsGrantOnceAndFollowTheFile() throws Exception {
		// A second start on the same file must not grant again, or Daily would show each role
		// twice.
		start("reports.xml", group("Reports", "Daily", "Weekly"));
		start("reports.xml", group("Reports", "Daily", "Weekly"));
		assertEquals(REPORT_GRANTS, grants("Daily"));
		// Replacing Weekly by Monthly drops Weekly and its grants, Daily keeps its own, and
		// Monthly gets the full set.
		start("reports.xml", group("Reports", "Daily", "Monthly"));
		assertEquals("[Daily, Monthly]", resources("Reports"));
		assertEquals(REPORT_GRANTS, grants("Daily"));
		assertEquals("[]", grants("Weekly"));
		assertEquals(REPORT_GRANTS, grants("Monthly"));
	}

	@Test
	public void groupAdministratorGetsFlowDefinitionsWhenEnabled() throws Exception {
		// Others ends with the closing bracket, so it completes each expected list.
		String g1 = "Definitions of users in user group g1";
		String g2 = "Definitions of users in user group g2";
		String others = "Application Center Administrator=7, Cluster Administrator=1, Normal User=1, Report Administrator=1]";
		Files.write(jsConf.toPath(), "JS_ENABLE_GROUP_ADMIN=true\n".getBytes());
		start("flows.xml", group("Job Flow Definitions", g1));
		assertEquals("[Administrator of group g1=7, Administrator of group g2=0, " + others, grants(g1));
		// With the option off and g2 added, g1's earlier grants stay, and the new resource gets 0
		// for both group roles.
		Files.write(jsConf.toPath(), "JS_ENABLE_GROUP_ADMIN=false\n".getBytes());
		start("flows.xml", group("Job Flow Definitions", g1, g2));
		assertEquals("[Administrator of group g1=7, Administrator of group g2=0, " + others, grants(g1));
		assertEquals("[Administrator of group g1=0, Administrator of group g2=0, " + others, grants(g2));
	}

	@Test
	public void unreadableDefinitionsAreLoggedAndTheServiceStarts() throws Exception {
		StringWriter log = new StringWriter();
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
		// Text that is not well-formed XML: the start must log the failure and still serve
		// /services with 200.
		start("broken.xml", "<resourceGroup name=");
		assertTrue(log.toString(), log.toString().contains("Failed to synchronize the resource groups: Cannot read the resource group definition"));
		assertEquals("200", server.request("GET", "/services", "user1", null, null)[0]);
		// The replace hits only the VIEW followed by a space in the permission list, so the file
		// now parses but lists READ; synchronize must then throw with the file and READ in the
		// message.
		Files.write(new File(groups, "broken.xml").toPath(), group("Reports", "Daily").replace("VIEW ", "READ ").getBytes());
		try {
			server.bean(SynchronizeService.class).synchronize();
			fail();
		} catch (SynchronizeException e) {
			assertTrue(e.getMessage(), e.getMessage().matches("Cannot read the resource group definition .*broken.xml: .*READ"));
		}
	}

	/**
	 * Starts the web application on these definition files: name, text, name, text...
	 */
	private void start(String... files) throws Exception {
		stop();
		for (File file : groups.listFiles()) {
			file.delete();
		}
		// Arguments come in name, text pairs: start("a.xml", text) writes one file.
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(groups, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
		}
		server = new PwsServer().start();
	}

	/**
	 * group("Reports", "Daily") gives one resourceGroup with one resource offering the five
	 * permissions and VIEW as default.
	 */
	private static String group(String name, String... resources) {
		StringBuilder xml = new StringBuilder("<resourceGroup name=\"" + name + "\">");
		for (String resource : resources) {
			xml.append("<resource name=\"" + resource
					+ "\" permissions=\"NONE VIEW VIEW_CONTROL VIEW_CONFIGURE VIEW_CONFIGURE_CONTROL\" default=\"VIEW\"/>");
		}
		return xml.append("</resourceGroup>").toString();
	}

	/**
	 * Resource names of the group sorted, in List.toString form such as [Daily, Weekly]; an
	 * unknown group gives [].
	 */
	private String resources(String group) {
		return new JdbcTemplate(server.bean(DataSource.class)).queryForList("SELECT s.NAME FROM PAC_RESOURCE s"
				+ " JOIN PAC_RESOURCE_GROUP g ON s.RESOURCEGROUP_ID = g.ID WHERE g.NAME = ? ORDER BY 1", String.class, group).toString();
	}

	/**
	 * @return the grants on the resource, role=level in the order of the roles
	 */
	private String grants(String resource) {
		// Joins each grant through its resource permission to the role and the resource; a
		// resource with no grants gives [], as the dropped Weekly shows.
		return new JdbcTemplate(server.bean(DataSource.class)).queryForList("SELECT r.NAME || '=' || p.PERMISSION"
				+ " FROM PAC_ROLE_PERMISSION g JOIN PAC_ROLE r ON g.ROLE_ID = r.ID JOIN PAC_RESOURCE_PERMISSION p ON g.PERMISSION_ID = p.ID"
				+ " JOIN PAC_RESOURCE s ON p.RESOURCE_ID = s.ID WHERE s.NAME = ? ORDER BY 1", String.class, resource).toString();
	}
}
