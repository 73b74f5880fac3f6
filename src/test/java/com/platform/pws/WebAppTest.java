/*
 * Starts one server for all its tests and checks sign-in over HTTP, the shared configuration found
 * at start, the creation of users with their roles, and the seeded role grants, reaching the
 * application through its Spring beans. The server starts before the first test and stops after
 * the last, so the tests share its state and a user made by one stays for the rest.
 */
package com.platform.pws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.platform.gui.framework.security.model.Permission;
import com.platform.gui.framework.security.model.Role;
import com.platform.gui.framework.security.model.UserRole;
import com.platform.gui.framework.security.service.RolePermissionService;
import com.platform.gui.framework.security.service.RoleService;
import com.platform.gui.framework.security.service.UserRoleService;
import com.platform.gui.framework.security.service.UserService;
import com.platform.pws.model.security.Resource;
import com.platform.pws.util.NonShareHelper;
import com.platform.pws.util.PWSUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebAppTest {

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
	public void signInIsRequired() throws Exception {
		// No credentials and an unknown user both get 401; user1 signs in with its own name as
		// password.
		assertEquals("401", server.request("GET", "/services", null, null, null)[0]);
		assertEquals("401", server.request("GET", "/services", "user1x", null, null)[0]);
		assertEquals("200", server.request("GET", "/services", "user1", null, null)[0]);
	}

	@Test
	public void startFindsTheSharedConfiguration() throws Exception {
		NonShareHelper helper = NonShareHelper.getInstance();
		assertTrue(helper.isShared());
		// The master environment must equal the LSF_ENVDIR of the test's own environment, and the
		// master host must be hostA.
		assertEquals(System.getenv("LSF_ENVDIR"), helper.getMasterLsfEnv());
		assertEquals("hostA", helper.getMasterHost(Locale.ENGLISH));
	}

	@Test
	public void unknownUsersAreCreatedWithTheirRoles() throws Exception {
		// A user unknown to the application is made on first sign-in: user1 gets only Normal User,
		// lsfadmin also Cluster Administrator.
		assertEquals("[Normal User]", rolesOf(signIn("user1")).toString());
		assertEquals("[Cluster Administrator, Normal User]", rolesOf(signIn("lsfadmin")).toString());
		// A second sign-in must not add the roles again, so lsfadmin still has two.
		signIn("lsfadmin");
		assertEquals(2, rolesOf("lsfadmin").size());
	}

	@Test
	public void seedGrantsAreChecked() throws Exception {
		RolePermissionService permissions = server.bean(RolePermissionService.class);
		Role admin = server.bean(RoleService.class).findByName("Cluster Administrator");
		Role normal = server.bean(RoleService.class).findByName("Normal User");
		String lsfConfig = Resource.ALL_LSF_CONFIGURATION.getResourceName();
		// With both roles the VIEW_CONFIGURE check passes though Normal User alone fails it;
		// Normal User alone passes VIEW, and an empty role array passes nothing.
		assertTrue(permissions.checkRolePermissionByHibernate(lsfConfig, Permission.VIEW_CONFIGURE.intValue(), new Role[] { normal, admin }));
		assertTrue(permissions.checkRolePermissionByHibernate(lsfConfig, Permission.VIEW.intValue(), new Role[] { normal }));
		assertFalse(permissions.checkRolePermissionByHibernate(lsfConfig, Permission.VIEW_CONFIGURE.intValue(), new Role[] { normal }));
		assertFalse(permissions.checkRolePermissionByHibernate(lsfConfig, Permission.VIEW.intValue(), new Role[0]));
	}

	private String signIn(final String user) throws Exception {
		// The proxy answers getRemoteUser with the user and null to every other call, which is all
		// getCASUser needs here.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getRemoteUser".equals(method.getName()) ? user : null;
					}
				});
		return PWSUtil.getCASUser(request, server.bean(UserService.class), server.bean(RoleService.class));
	}

	private List<String> rolesOf(String user) {
		List<String> names = new ArrayList<String>();
		UserService users = server.bean(UserService.class);
		// Role names are sorted so the assertions do not depend on the order the service returns.
		for (UserRole userRole : server.bean(UserRoleService.class).listByUsers(new com.platform.gui.framework.security.model.User[] { users.findByName(user) })) {
			names.add(userRole.getRole().getName());
		}
		java.util.Collections.sort(names);
		return names;
	}
}
