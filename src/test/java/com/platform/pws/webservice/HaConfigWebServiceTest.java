/*
 * Exercises the HA configuration endpoints over HTTP against one PwsServer that is started once
 * for the class and stopped after all tests. Most tests first call load, which POSTs
 * /haconfig/load as the admin and then reads the new configuration's numeric id straight from the
 * HaConfigDBService bean, so later requests can address /haconfig/{id} and
 * /haconfig/{id}/{service}. The tests treat the first element of each response array as the status
 * code and search the second as the body. Configurations stay stored across tests, so each test
 * loads under its own name.
 */
package com.platform.pws.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.platform.gui.pac.batchservice.LSFService;
import com.platform.pws.PwsServer;
import com.platform.pws.model.haconfig.HaDefinition;
import com.platform.pws.service.HaConfigDBService;
import com.platform.pws.util.PWSUtil;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HaConfigWebServiceTest {

	/**
	 * The account the tests expect to have write rights; the same requests sent as user1 are
	 * expected to get 403.
	 */
	private static final String ADMIN = "lsfadmin";

	/**
	 * Directory that applying a configuration writes one <service>.xml into per HA definition; one
	 * test also drops a <service>.state file here to act as a running instance. It is rooted at
	 * the EGO_CONFDIR environment variable, so that variable must be set.
	 */
	private static final File SERVICES = new File(System.getenv("EGO_CONFDIR"), "services");

	/**
	 * Shared by every test, so loaded configurations and written service files carry over from one
	 * test to the next, in whatever order JUnit runs them.
	 */
	private static PwsServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new PwsServer().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void loadStoresTheServicesOfLsf() throws Exception {
		// Loading copies the services LSF currently has into a new stored configuration, which is
		// why WEBGUI and its command show up in it.
		String[] loaded = server.request("POST", "/haconfig/load", ADMIN, form(), "name=loaded");
		assertEquals("201", loaded[0]);
		String[] got = server.request("GET", "/haconfig/" + id("loaded"), ADMIN, null, null);
		assertTrue(got[1], got[1].contains("<name>loaded</name><inUse>true</inUse>"));
		assertTrue(got[1], got[1].contains("<serviceName>WEBGUI</serviceName><command>$EGO_TOP/gui/bin/gui start</command>"));
		// A second load under a name that already exists is refused with 400.
		assertEquals("400", server.request("POST", "/haconfig/load", ADMIN, form(), "name=loaded")[0]);
	}

	@Test
	public void configurationsAreListedAndReadWithoutDeletedDefinitions() throws Exception {
		String path = "/haconfig/" + load("listed");
		String[] list = server.request("GET", "/haconfig", ADMIN, header("Accept", "application/json"), null);
		assertEquals("200", list[0]);
		assertTrue(list[1], list[1].contains("\"name\":\"listed\""));
		// If-Modified-Since set to now gives 304 because the configuration was loaded earlier; the
		// epoch date forces a full 200 response.
		assertEquals("304", server.request("GET", path, ADMIN, header("If-Modified-Since", date(new Date())), null)[0]);
		assertEquals("200", server.request("GET", path, ADMIN, header("If-Modified-Since", date(new Date(0))), null)[0]);
		// After the plc definition is deleted, the next read must still list WEBGUI but no longer
		// mention plc.
		assertEquals("200", server.request("DELETE", path + "/plc", ADMIN, null, null)[0]);
		String[] got = server.request("GET", path, ADMIN, null, null);
		assertEquals("200", got[0]);
		assertTrue(got[1].contains("WEBGUI"));
		assertFalse(got[1].contains("plc"));
	}

	@Test
	public void configurationsAreRenamedToUniqueNames() throws Exception {
		int first = load("first");
		int second = load("second");
		// A rename is a form-encoded PUT on the configuration path; the id does not change, so the
		// new name resolves to the same id as before.
		assertEquals("200", server.request("PUT", "/haconfig/" + first, ADMIN, form(), "name=renamed")[0]);
		assertEquals(first, id("renamed"));
		// Renaming to a name another configuration already holds is 400, and an unknown id such as
		// 99999 is 404.
		assertEquals("400", server.request("PUT", "/haconfig/" + second, ADMIN, form(), "name=renamed")[0]);
		assertEquals("404", server.request("PUT", "/haconfig/99999", ADMIN, form(), "name=other")[0]);
	}

	@Test
	public void definitionsAreReadByName() throws Exception {
		String path = "/haconfig/" + load("read");
		String[] got = server.request("GET", path + "/WEBGUI", ADMIN, null, null);
		assertEquals("200", got[0]);
		// A definition that came from LSF lists its hosts in order and reports modifyState
		// UNCHANGED.
		assertTrue(got[1], got[1].contains("<host>hostA</host><host>hostB</host><modifyState>UNCHANGED</modifyState>"));
		assertEquals("404", server.request("GET", path + "/nosuch", ADMIN, null, null)[0]);
	}

	@Test
	public void definitionsAreCreatedThenUpdated() throws Exception {
		String path = "/haconfig/" + load("saved") + "/svc1";
		// A PUT without If-Unmodified-Since creates the definition with 201; repeating it once the
		// definition exists gives 403, so an update must carry that header.
		assertEquals("201", server.request("PUT", path, ADMIN, xml(null), definition("svc1", "run 1"))[0]);
		assertEquals("403", server.request("PUT", path, ADMIN, xml(null), definition("svc1", "run 1"))[0]);
		// A command made only of a space is refused with 422 and a message naming the service, so
		// a blank command counts as missing.
		String[] refused = server.request("PUT", "/haconfig/" + id("saved") + "/svc2", ADMIN, xml(null), definition("svc2", " "));
		assertEquals("422", refused[0]);
		assertTrue(refused[1], refused[1].contains("HA definition svc2 has no start command."));
		// With If-Unmodified-Since set to now the update succeeds, and the state stays ADDED
		// because svc1 never existed in LSF.
		assertEquals("200", server.request("PUT", path, ADMIN, xml(new Date()), definition("svc1", "run 2"))[0]);
		String[] got = server.request("GET", path, ADMIN, null, null);
		assertTrue(got[1], got[1].contains("<command>run 2</command>") && got[1].contains("<modifyState>ADDED</modifyState>"));
		// The epoch date predates the last change, so the update fails with 412; a conditional PUT
		// for a definition that does not exist (svc1x) is 404.
		assertEquals("412", server.request("PUT", path, ADMIN, xml(new Date(0)), definition("svc1", "run 3"))[0]);
		assertEquals("404", server.request("PUT", path + "x", ADMIN, xml(new Date()), definition("svc1x", "run 3"))[0]);
	}

	@Test
	public void deletedDefinitionsAreGone() throws Exception {
		String path = "/haconfig/" + load("deleting") + "/WEBGUI";
		// Once deleted, the definition is gone for reads and for a second delete alike, both 404.
		assertEquals("200", server.request("DELETE", path, ADMIN, null, null)[0]);
		assertEquals("404", server.request("GET", path, ADMIN, null, null)[0]);
		assertEquals("404", server.request("DELETE", path, ADMIN, null, null)[0]);
	}

	@Test
	public void configurationsAreDeleted() throws Exception {
		String path = "/haconfig/" + load("deleted");
		assertEquals("200", server.request("DELETE", path, ADMIN, null, null)[0]);
		assertEquals("404", server.request("GET", path, ADMIN, null, null)[0]);
		assertEquals("404", server.request("DELETE", path, ADMIN, null, null)[0]);
	}

	@Test
	public void applyChangesTheServicesOfLsf() throws Exception {
		String path = "/haconfig/" + load("applied");
		assertEquals("201", server.request("PUT", path + "/svcA", ADMIN, xml(null), definition("svcA", "run A"))[0]);
		assertEquals("201", server.request("PUT", path + "/svcB", ADMIN, xml(null), definition("svcB", "run B"))[0]);
		// Apply is a POST on the configuration path and answers 303; after it each definition
		// exists as a file in SERVICES.
		assertEquals("303", server.request("POST", path, ADMIN, null, null)[0]);
		assertTrue(new File(SERVICES, "svcA.xml").exists() && new File(SERVICES, "svcB.xml").exists());

		// Second round: change svcA, delete svcB and add svcC, then mark svcA as running by
		// writing its .state file.
		assertEquals("200", server.request("PUT", path + "/svcA", ADMIN, xml(new Date()), definition("svcA", "run A2"))[0]);
		assertEquals("200", server.request("DELETE", path + "/svcB", ADMIN, null, null)[0]);
		assertEquals("201", server.request("PUT", path + "/svcC", ADMIN, xml(null), definition("svcC", "run C"))[0]);
		File state = new File(SERVICES, "svcA.state");
		Files.write(state.toPath(), "STARTED hostA\n".getBytes());
		// Apply is refused with 412 while an instance is running, and it leaves the files as they
		// were: svcB.xml is still there and svcC.xml has not been written.
		String[] refused = server.request("POST", path, ADMIN, null, null);
		assertEquals("412", refused[0]);
		assertTrue(refused[1], refused[1].contains("instances of HA service svcA are still running"));
		assertTrue(new File(SERVICES, "svcB.xml").exists());
		assertFalse(new File(SERVICES, "svcC.xml").exists());

		// Once the state file is removed, the same apply goes through: it rewrites svcA with its
		// new command, removes svcB.xml and writes svcC.xml.
		assertTrue(state.delete());
		assertEquals("303", server.request("POST", path, ADMIN, null, null)[0]);
		assertTrue(new String(Files.readAllBytes(new File(SERVICES, "svcA.xml").toPath())).contains("<command>run A2</command>"));
		assertFalse(new File(SERVICES, "svcB.xml").exists());
		assertTrue(new File(SERVICES, "svcC.xml").exists());
		// A fresh load from LSF shows the applied set, so the changes reached LSF itself and not
		// only the files.
		String[] reloaded = server.request("GET", "/haconfig/" + load("reloaded"), ADMIN, null, null);
		assertTrue(reloaded[1], reloaded[1].contains("<command>run A2</command>") && reloaded[1].contains("svcC"));
		assertFalse(reloaded[1].contains("svcB"));
	}

	@Test
	public void applyFailsWithTheErrorOfLsf() throws Exception {
		// Both configurations add svcX. The first apply creates it in LSF, so the second fails
		// with 500, and LSF's message is returned XML-escaped inside the body.
		String first = "/haconfig/" + load("racing1");
		String second = "/haconfig/" + load("racing2");
		assertEquals("201", server.request("PUT", first + "/svcX", ADMIN, xml(null), definition("svcX", "run X"))[0]);
		assertEquals("201", server.request("PUT", second + "/svcX", ADMIN, xml(null), definition("svcX", "run Y"))[0]);
		assertEquals("303", server.request("POST", first, ADMIN, null, null)[0]);
		String[] failed = server.request("POST", second, ADMIN, null, null);
		assertEquals("500", failed[0]);
		assertTrue(failed[1], failed[1].contains("<message>Failed to apply the HA configuration: Service &lt;svcX&gt; already exists.</message>"));
		assertEquals("404", server.request("POST", "/haconfig/99999", ADMIN, null, null)[0]);
	}

	@Test
	public void loadAndApplyLeaveTheLockToTheOneRunning() throws Exception {
		String path = "/haconfig/" + load("locked");
		// Takes the in-progress lock directly through the DB bean so that it looks as if another
		// load or apply is running.
		HaConfigDBService db = server.bean(HaConfigDBService.class);
		assertTrue(db.updateInProgressLocked());
		try {
			// While another holder has the lock, both load and apply answer 409, and neither
			// releases it: isInProgress is still true afterwards.
			assertEquals("409", server.request("POST", "/haconfig/load", ADMIN, form(), "name=locked2")[0]);
			assertEquals("409", server.request("POST", path, ADMIN, null, null)[0]);
			assertTrue(db.isInProgress());
		} finally {
			// Unlocks even when an assertion fails; a lock left behind would make every later load
			// and apply in this class answer 409.
			db.updateInProgressUnlocked();
		}
	}

	@Test
	public void logonPasswordIsOneWordAndNotLogged() throws Exception {
		// Gives the Admin user in users.xml a password containing a quote, a space and a dollar
		// sign, which a shell would split or expand unless the password is passed as one word.
		File users = new File(System.getenv("EGO_CONFDIR"), "users.xml");
		byte[] before = Files.readAllBytes(users.toPath());
		String password = "it's $HOME";
		Files.write(users.toPath(), new String(before, "UTF-8").replace("<Name>Admin</Name>", "<Name>Admin</Name><Password>" + password + "</Password>").getBytes("UTF-8"));
		// Captures all com.platform logging at DEBUG into a string so the test can check
		// afterwards what was written.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger logger = Logger.getLogger("com.platform");
		Level level = logger.getLevel();
		logger.addAppender(appender);
		logger.setLevel(Level.DEBUG);
		try {
			// Calls the LSF service directly with an empty definition list, and the success reply
			// shows the logon accepted the password as it stands.
			assertEquals("PWS JNI: HA configuration apply Success",
					LSFService.getInstance().applyHaDefinitionListC(new ArrayList<HaDefinition>(), password, System.getenv("EGO_CONFDIR")));
		} finally {
			// Puts back the logger's appenders and level and the original users.xml even on
			// failure, so later tests run on unchanged settings and files.
			logger.removeAppender(appender);
			logger.setLevel(level);
			Files.write(users.toPath(), before);
		}
		// The logon command must show in the log while the password never does.
		assertTrue(log.toString(), log.toString().contains("egosh user logon"));
		assertFalse(log.toString(), log.toString().contains(password));
	}

	@Test
	public void eligibleHostsHaveTheMgResource() throws Exception {
		String[] got = server.request("GET", "/haconfig/eligiblehosts", ADMIN, null, null);
		assertEquals("200", got[0]);
		// The eligible hosts are expected as hostA then hostB, in that order.
		assertTrue(got[1], got[1].contains("<eligiblehosts><host>hostA</host><host>hostB</host></eligiblehosts>"));
	}

	@Test
	public void normalUsersMayReadButNotChange() throws Exception {
		// A normal user may read, but every change is 403: load, rename, definition save,
		// definition delete, apply and configuration delete.
		String path = "/haconfig/" + load("normal");
		assertEquals("200", server.request("GET", path, "user1", null, null)[0]);
		assertEquals("403", server.request("POST", "/haconfig/load", "user1", form(), "name=byuser1")[0]);
		assertEquals("403", server.request("PUT", path, "user1", form(), "name=byuser1")[0]);
		assertEquals("403", server.request("PUT", path + "/svc9", "user1", xml(null), definition("svc9", "run 9"))[0]);
		assertEquals("403", server.request("DELETE", path + "/WEBGUI", "user1", null, null)[0]);
		assertEquals("403", server.request("POST", path, "user1", null, null)[0]);
		assertEquals("403", server.request("DELETE", path, "user1", null, null)[0]);
	}

	/**
	 * Asserts 201 before looking up the id, so a reused name fails the calling test at this point.
	 */
	private static int load(String name) throws Exception {
		assertEquals("201", server.request("POST", "/haconfig/load", ADMIN, form(), "name=" + name)[0]);
		return id(name);
	}

	private static int id(String name) {
		// Reads the id through the DB bean by name rather than through the HTTP list.
		return server.bean(HaConfigDBService.class).getHaConfigInfoByName(name).getConfigId();
	}

	/**
	 * Builds a definition body with the single host hostA; name and command are inserted without
	 * escaping, so they must not contain XML markup characters.
	 */
	private static String definition(String name, String command) {
		return "<haDefinition><serviceName>" + name + "</serviceName><command>" + command
				+ "</command><executionUser>lsfadmin</executionUser><host>hostA</host></haDefinition>";
	}

	private static String date(Date date) {
		// Uses the server's own date pattern so the conditional headers parse the way the server
		// expects.
		return new SimpleDateFormat(PWSUtil.dateTimeFormatString).format(date);
	}

	private static Map<String, String> header(String name, String value) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(name, value);
		return headers;
	}

	private static Map<String, String> form() {
		return header("Content-Type", "application/x-www-form-urlencoded");
	}

	/**
	 * A null date sends no If-Unmodified-Since, which the service treats as a create; any date
	 * makes the PUT a conditional update.
	 */
	private static Map<String, String> xml(Date ifUnmodifiedSince) {
		Map<String, String> headers = header("Content-Type", "application/xml");
		if (ifUnmodifiedSince != null) {
			headers.put("If-Unmodified-Since", date(ifUnmodifiedSince));
		}
		return headers;
	}
}
