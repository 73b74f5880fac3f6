/*
 * Runs the web application from src/main/webapp in an embedded Jetty server for tests, gives
 * access to its Spring beans, and sends HTTP requests to it. The static block gives each run a new
 * work directory under target before any server is made; start must run before bean, request or
 * stop, which all use the fields it sets.
 */
package com.platform.pws;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the real web application in Jetty, with the sign-in stand-in, on a database of its own.
 */
public class PwsServer {

	static {
		try {
			new File("target").mkdirs();
			System.setProperty("pws.work.dir", Files.createTempDirectory(new File("target").toPath(), "work").toString());
		} catch (IOException e) {
			// A static initialiser may not throw the checked exception, so it is wrapped and the
			// class fails to load.
			throw new IllegalStateException(e);
		}
	}

	private Server server;

	private WebAppContext webapp;

	public PwsServer start() throws Exception {
		// Port 0 takes any free port; request reads the chosen one from the first connector.
		server = new Server(0);
		server.addBean(new HashLoginService("PWS", "stubs/realm.properties"));
		webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		// Test class path wins over the webapp's, and a failed start throws from server.start.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
	}

	public <T> T bean(Class<T> type) {
		// The root Spring context exists only after start has run.
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext());
		return context.getBean(type);
	}

	/**
	 * Sends a request, signed in as the user unless it is null.
	 * @return the status code, then the body, then the Location header (null when there is none)
	 */
	public String[] request(String method, String path, String user, Map<String, String> headers, String body) throws IOException {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		con.setRequestMethod(method);
		// Redirects are not followed, so callers see the status and Location themselves.
		con.setInstanceFollowRedirects(false);
		if (user != null) {
			// The password is the user name: user1 is sent as user1:user1.
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes("UTF-8")));
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (body != null) {
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int code = con.getResponseCode();
		// Statuses of 400 and up carry their body in the error stream, which may be null.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			in.close();
		}
		return new String[] { String.valueOf(code), text.toString("UTF-8"), con.getHeaderField("Location") };
	}
}
