/*
 * Drives the LSF configuration endpoints: stored configurations loaded from the live LSF files,
 * their nine file views and nine resource views, rename, delete and apply back to the live files.
 * start reads the bytes of every live file once, and restoreLiveFiles writes them back after each
 * test, so tests that edit or apply live files do not affect the others. send covers plain
 * requests and put covers XML saves with an optional If-Unmodified-Since; both pass through
 * headers, which always asks for XML unless told otherwise. load posts /lsfconfig/load and idOf
 * finds the id by name in the listed XML, so each test loads under a fresh name.
 */
package com.platform.pws.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.platform.pws.PwsServer;
import com.platform.pws.service.LSFConfigDBService;
import com.platform.pws.util.PWSUtil;
import com.platform.pws.util.lsfConfig.LSFConfigUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LSF configuration web service over HTTP, on the LSF stand-in in target/lsf (its files put back after each test).
 */
public class LSFConfigWebServiceTest {

	/**
	 * File views, each reached as /lsfconfig/{id}/{file} and echoed back in the response's name
	 * element.
	 */
	private static final String[] FILES = { "lsf_conf", "ego_conf", "lsf_cluster", "lsf_shared", "lsb_queues", "lsb_hosts", "lsb_params", "lsb_users", "lsb_resources" };

	/**
	 * Resource views; each one's upper-case name appears in the configuration's XML.
	 */
	private static final String[] RESOURCES = { "clusterparameters", "resources", "hosts", "hostgroups", "queues", "users", "usergroups", "resourcelimits", "resourcereservations" };

	private static final String XML = "application/xml";

	private static final String FORM = "application/x-www-form-urlencoded";

	/**
	 * Takes the place of the closing </lsfConfigResource> tag in a saved body, so it adds a queue
	 * section named night with PRIORITY 20 and then closes the document again.
	 */
	private static final String NIGHT_QUEUE = "<section><name>queue</name><element><attribute><key>QUEUE_NAME</key><value>night</value></attribute>"
			+ "<attribute><key>PRIORITY</key><value>20</value></attribute></element></section></lsfConfigResource>";

	private static PwsServer server;

	/**
	 * Original bytes of each live file, taken in start and written back after each test.
	 */
	private static Map<File, byte[]> liveFiles = new HashMap<File, byte[]>();

	@BeforeClass
	public static void start() throws Exception {
		server = new PwsServer().start();
		for (File file : LSFConfigUtil.getLiveFiles().values()) {
			liveFiles.put(file, Files.readAllBytes(file.toPath()));
		}
	}

	@After
	public void restoreLiveFiles() throws Exception {
		for (Map.Entry<File, byte[]> file : liveFiles.entrySet()) {
			Files.write(file.getKey().toPath(), file.getValue());
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void loadAndList() throws Exception {
		// Deletes every stored configuration in the list so the empty case can be checked; an
		// empty list answers 404 rather than an empty 200.
		Matcher ids = Pattern.compile("<configId>(\\d+)</configId>").matcher(send("GET", "/lsfconfig", "lsfadmin", null, null)[1]);
		while (ids.find()) {
			assertEquals("200", send("DELETE", "/lsfconfig/" + ids.group(1), "lsfadmin", null, null)[0]);
		}
		assertEquals("404", send("GET", "/lsfconfig", "lsfadmin", null, null)[0]);
		String[] created = send("POST", "/lsfconfig/load", "lsfadmin", FORM, "name=first");
		assertEquals("201", created[0]);
		// The test expects the third element of the response to end with the new configuration's
		// path.
		assertTrue(created[2], created[2].endsWith("/lsfconfig/" + idOf("first")));
		assertEquals("400", send("POST", "/lsfconfig/load", "lsfadmin", FORM, "name=first")[0]);
		assertTrue(send("GET", "/lsfconfig", "lsfadmin", null, null)[1].contains("<name>first</name><inUse>true</inUse>"));
		// headers puts Accept first and then overwrites it with the given value, so this request
		// asks for JSON.
		String[] json = server.request("GET", "/lsfconfig", "lsfadmin", headers("Accept", "application/json"), null);
		assertTrue(json[1], json[0].equals("200") && json[1].contains("\"name\":\"first\""));
	}

	@Test
	public void configurationHasTheNineViews() throws Exception {
		String path = "/lsfconfig/" + load("views");
		String[] config = send("GET", path, "lsfadmin", null, null);
		assertEquals("200", config[0]);
		for (String resource : RESOURCES) {
			assertTrue(resource, config[1].contains("<name>" + resource.toUpperCase() + "</name>"));
		}
		// later() lies a minute ahead, giving 304, while the 2000 date gives 200.
		assertEquals("304", server.request("GET", path, "lsfadmin", headers("If-Modified-Since", later()), null)[0]);
		assertEquals("200", server.request("GET", path, "lsfadmin", headers("If-Modified-Since", "2000-01-01T00:00:00+0000"), null)[0]);
		// The sleep puts sinceLoad in a later second than the load, so it gives 304 until the
		// queue save below changes the configuration, after which the same date gives 200.
		Thread.sleep(1100);
		String sinceLoad = PWSUtil.stdDateFormat.format(new Date());
		assertEquals("304", server.request("GET", path, "lsfadmin", headers("If-Modified-Since", sinceLoad), null)[0]);
		String queues = send("GET", path + "/queues", "lsfadmin", null, null)[1];
		assertEquals("303", put(path + "/queues", queues.replace("</lsfConfigResource>", NIGHT_QUEUE), later())[0]);
		assertEquals("200", server.request("GET", path, "lsfadmin", headers("If-Modified-Since", sinceLoad), null)[0]);
	}

	@Test
	public void filesAreReadAndSaved() throws Exception {
		String path = "/lsfconfig/" + load("files");
		for (String file : FILES) {
			String[] got = send("GET", path + "/" + file, "lsfadmin", null, null);
			assertTrue(file, got[0].equals("200") && got[1].contains("<name>" + file + "</name>"));
			// Each file saved back unchanged, with a future If-Unmodified-Since, is accepted with
			// 303.
			assertEquals(file, "303", put(path + "/" + file, got[1], later())[0]);
		}
		String params = send("GET", path + "/lsb_params", "lsfadmin", null, null)[1];
		// A save without If-Unmodified-Since is 403, and one with a date before the last change is
		// 412.
		assertEquals("403", put(path + "/lsb_params", params, null)[0]);
		assertEquals("412", put(path + "/lsb_params", params, "2000-01-01T00:00:00+0000")[0]);
		// The replace changes every <value>10</value> in the body; the expected message ties the
		// non-numeric value to MBD_SLEEP_TIME.
		String[] invalid = put(path + "/lsb_params", params.replace("<value>10</value>", "<value>ten</value>"), later());
		assertEquals("422", invalid[0]);
		assertTrue(invalid[1], invalid[1].contains("The value ten of MBD_SLEEP_TIME is not a number."));
		assertEquals("303", put(path + "/lsb_params", params.replace("<value>10</value>", "<value>20</value>"), later())[0]);
		assertTrue(send("GET", path + "/lsb_params", "lsfadmin", null, null)[1].contains("<key>MBD_SLEEP_TIME</key><value>20</value>"));
	}

	@Test
	public void viewsAreReadAndSaved() throws Exception {
		String path = "/lsfconfig/" + load("views2");
		for (String resource : RESOURCES) {
			String[] got = send("GET", path + "/" + resource, "lsfadmin", null, null);
			assertTrue(resource, got[0].equals("200") && got[1].contains("<name>" + resource.toUpperCase() + "</name>"));
			assertEquals(resource, "303", put(path + "/" + resource, got[1], later())[0]);
		}
		String queues = send("GET", path + "/queues", "lsfadmin", null, null)[1];
		assertEquals("303", put(path + "/queues", queues.replace("</lsfConfigResource>", NIGHT_QUEUE), later())[0]);
		// A save through the queues view shows up in the lsb_queues file view, so both views read
		// the same stored data.
		assertTrue(send("GET", path + "/lsb_queues", "lsfadmin", null, null)[1].contains("<key>QUEUE_NAME</key><value>night</value>"));
		// Renaming the key so that QUEUE_NAME is missing makes the save fail with 422.
		String[] nameless = put(path + "/queues", queues.replace("</lsfConfigResource>", NIGHT_QUEUE.replace("QUEUE_NAME", "QUEUE")), later());
		assertTrue(nameless[1], nameless[0].equals("422") && nameless[1].contains("queue section needs a value for QUEUE_NAME"));
		String groups = send("GET", path + "/hostgroups", "lsfadmin", null, null)[1];
		// An empty element added to the host group section is still accepted with 303.
		assertEquals("303", put(path + "/hostgroups", groups.replace("</section>", "<element/></section>"), later())[0]);
	}

	@Test
	public void clusterParametersAreSavedWithoutEgo() throws Exception {
		File lsfConf = LSFConfigUtil.getLiveFiles().get("lsf_conf");
		// Turns EGO off in the live lsf.conf before loading; the ego_conf view then answers 404,
		// while cluster parameters still save into lsb_params. restoreLiveFiles puts the setting
		// back afterwards.
		Files.write(lsfConf.toPath(), new String(Files.readAllBytes(lsfConf.toPath()), "UTF-8").replace("LSF_ENABLE_EGO=Y", "LSF_ENABLE_EGO=N").getBytes("UTF-8"));
		String path = "/lsfconfig/" + load("noego");
		assertEquals("404", send("GET", path + "/ego_conf", "lsfadmin", null, null)[0]);
		String params = send("GET", path + "/clusterparameters", "lsfadmin", null, null)[1];
		assertEquals("303", put(path + "/clusterparameters", params.replace("<value>10</value>", "<value>20</value>"), later())[0]);
		assertTrue(send("GET", path + "/lsb_params", "lsfadmin", null, null)[1].contains("<key>MBD_SLEEP_TIME</key><value>20</value>"));
	}

	@Test
	public void loadAndApplyLeaveTheLockToTheOneRunning() throws Exception {
		String path = "/lsfconfig/" + load("locked");
		LSFConfigDBService db = server.bean(LSFConfigDBService.class);
		// The same lock check as for HA configurations: while another holder has the lock, load
		// and apply answer 409 and leave it held.
		assertTrue(db.updateInProgressLocked());
		try {
			assertEquals("409", send("POST", "/lsfconfig/load", "lsfadmin", FORM, "name=locked2")[0]);
			assertEquals("409", send("POST", path, "lsfadmin", null, null)[0]);
			assertTrue(db.isInProgress());
		} finally {
			db.updateInProgressUnlocked();
		}
	}

	@Test
	public void notConfigurableList() throws Exception {
		String[] list = send("GET", "/lsfconfig/notconfigurable_list", "lsfadmin", null, null);
		assertTrue(list[1], list[0].equals("200") && list[1].contains("<parameter>LSF_CONFDIR</parameter>"));
	}

	@Test
	public void rename() throws Exception {
		int id = load("old");
		assertEquals("200", send("PUT", "/lsfconfig/" + id, "lsfadmin", FORM, "name=new")[0]);
		assertEquals(id, idOf("new"));
		// An empty name is refused with 400.
		assertEquals("400", send("PUT", "/lsfconfig/" + id, "lsfadmin", FORM, "name=")[0]);
	}

	@Test
	public void delete() throws Exception {
		String path = "/lsfconfig/" + load("gone");
		assertEquals("200", send("DELETE", path, "lsfadmin", null, null)[0]);
		assertEquals("404", send("DELETE", path, "lsfadmin", null, null)[0]);
		assertEquals("404", send("GET", path, "lsfadmin", null, null)[0]);
	}

	@Test
	public void applyWritesTheLiveFiles() throws Exception {
		String path = "/lsfconfig/" + load("applied");
		String queues = send("GET", path + "/queues", "lsfadmin", null, null)[1];
		assertEquals("303", put(path + "/queues", queues.replace("</lsfConfigResource>", NIGHT_QUEUE), later())[0]);
		String[] applied = send("POST", path, "lsfadmin", null, null);
		// Apply answers 303, and its body reports both the LIM restart and the reconfiguration.
		assertTrue(applied[1], applied[0].equals("303") && applied[1].contains("Restarting LIM") && applied[1].contains("Reconfiguration initiated"));
		String lsbQueues = new String(Files.readAllBytes(LSFConfigUtil.getLiveFiles().get("lsb_queues").toPath()), "UTF-8");
		// The night queue is written into the live lsb_queues as a Begin Queue ... End Queue block
		// with one key per line.
		assertTrue(lsbQueues, lsbQueues.contains("Begin Queue\nQUEUE_NAME = night\nPRIORITY = 20\nEnd Queue"));
	}

	@Test
	public void failedApplyRollsBack() throws Exception {
		String path = "/lsfconfig/" + load("broken");
		String hosts = send("GET", path + "/lsb_hosts", "lsfadmin", null, null)[1];
		// The save naming hostZ is accepted, but applying it fails with 500 because hostZ is not
		// in the cluster; the live lsb_hosts must keep exactly its earlier bytes.
		assertEquals("303", put(path + "/lsb_hosts", hosts.replace("<value>default</value>", "<value>hostZ</value>"), later())[0]);
		File lsbHosts = LSFConfigUtil.getLiveFiles().get("lsb_hosts");
		byte[] before = Files.readAllBytes(lsbHosts.toPath());
		String[] applied = send("POST", path, "lsfadmin", null, null);
		assertTrue(applied[1], applied[0].equals("500") && applied[1].contains("host hostZ is not in lsf.cluster"));
		assertArrayEquals(before, Files.readAllBytes(lsbHosts.toPath()));
	}

	@Test
	public void normalUserOnlyReads() throws Exception {
		String path = "/lsfconfig/" + load("readonly");
		assertEquals("200", send("GET", "/lsfconfig", "user1", null, null)[0]);
		assertEquals("200", send("GET", path + "/queues", "user1", null, null)[0]);
		String params = send("GET", path + "/lsb_params", "user1", null, null)[1];
		assertEquals("403", put(path + "/lsb_params", params, later(), "user1")[0]);
		assertEquals("403", send("POST", "/lsfconfig/load", "user1", FORM, "name=mine")[0]);
		assertEquals("403", send("PUT", path, "user1", FORM, "name=mine")[0]);
		assertEquals("403", send("POST", path, "user1", null, null)[0]);
		assertEquals("403", send("DELETE", path, "user1", null, null)[0]);
	}

	@Test
	public void errorPaths() throws Exception {
		assertEquals("404", send("GET", "/lsfconfig/99999", "lsfadmin", null, null)[0]);
		assertEquals("404", send("GET", "/lsfconfig/99999/lsb_queues", "lsfadmin", null, null)[0]);
		assertEquals("404", put("/lsfconfig/99999/lsb_queues", "<lsfConfigFile/>", later())[0]);
		assertEquals("404", send("POST", "/lsfconfig/99999", "lsfadmin", null, null)[0]);
		assertEquals("404", server.request("DELETE", "/lsfconfig/99999", "lsfadmin", null, null)[0]); // Java's own Accept
		String path = "/lsfconfig/" + load("errors");
		// A file body that holds only a name is refused with 400.
		assertEquals("400", put(path + "/lsb_queues", "<lsfConfigFile><name>lsb_queues</name></lsfConfigFile>", later())[0]);
		String groups = send("GET", path + "/hostgroups", "lsfadmin", null, null)[1];
		// A host group naming a host outside the cluster fails with 422.
		String[] unknown = put(path + "/hostgroups", groups.replace("(hostA hostB)", "(hostA hostZ)"), later());
		assertTrue(unknown[1], unknown[0].equals("422") && unknown[1].contains("names hostZ, which is not a host of the cluster"));
		String cluster = send("GET", path + "/lsf_cluster", "lsfadmin", null, null)[1];
		// An administrator list that names user1 before lsfadmin fails with 422.
		String[] admins = put(path + "/lsf_cluster", cluster.replace("<value>lsfadmin</value>", "<value>user1 lsfadmin</value>"), later());
		assertTrue(admins[1], admins[0].equals("422") && admins[1].contains("must name the primary administrator lsfadmin first"));
		// Writes a queue section with no End Queue into the live lsb_queues, so the load fails
		// with 500; restoreLiveFiles restores the file after the test.
		Files.write(LSFConfigUtil.getLiveFiles().get("lsb_queues").toPath(), "Begin Queue\nQUEUE_NAME = open\n".getBytes("UTF-8"));
		String[] unparsed = send("POST", "/lsfconfig/load", "lsfadmin", FORM, "name=unparsed");
		assertTrue(unparsed[1], unparsed[0].equals("500") && unparsed[1].contains("Failed to parse the LSF configuration files"));
	}

	private static int load(String name) throws Exception {
		assertEquals("201", send("POST", "/lsfconfig/load", "lsfadmin", FORM, "name=" + name)[0]);
		return idOf(name);
	}

	private static int idOf(String name) throws Exception {
		// Matches configId followed directly by that name element. The name is used as regex text
		// as it stands, so names must hold no regex metacharacters.
		Matcher id = Pattern.compile("<configId>(\\d+)</configId><name>" + name + "</name>").matcher(send("GET", "/lsfconfig", "lsfadmin", null, null)[1]);
		assertTrue(name, id.find());
		return Integer.parseInt(id.group(1));
	}

	private static String[] send(String method, String path, String user, String contentType, String body) throws Exception {
		// A null contentType leaves Content-Type out entirely, so only Accept is sent.
		return server.request(method, path, user, headers("Content-Type", contentType), body);
	}

	private static String[] put(String path, String xml, String ifUnmodifiedSince, String... user) throws Exception {
		Map<String, String> headers = headers("Content-Type", XML);
		if (null != ifUnmodifiedSince) {
			headers.put("If-Unmodified-Since", ifUnmodifiedSince);
		}
		// Sends as lsfadmin when no user is given.
		return server.request("PUT", path, user.length > 0 ? user[0] : "lsfadmin", headers, xml);
	}

	/** The header (when its value is not null), with Accept: application/xml unless it is the header given. */
	private static Map<String, String> headers(String name, String value) {
		// A LinkedHashMap keeps the headers in insertion order; when name is Accept, its value
		// replaces the XML one in the same place.
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Accept", XML);
		if (null != value) {
			headers.put(name, value);
		}
		return headers;
	}

	/** A time after every change of the test, for If-Unmodified-Since and If-Modified-Since. */
	private static String later() {
		// One minute past the current time, formatted with the server's standard date pattern.
		return PWSUtil.stdDateFormat.format(new Date(System.currentTimeMillis() + 60000));
	}
}
