/*
 * Exercises signing in and out through the login controller. Each test posts credentials with a
 * chosen User-Agent on its own MockHttpSession and then reads what the controller stored there:
 * RealUser with roles and departments, and RemoteInfo, whose id points at the JF_LOG row written
 * for the sign-in. ADMIN's log rows are counted before and after an action to show one new type-1
 * row per sign-in and one type-2 row per sign-out. The remaining tests use the admin session
 * prepared by the base class.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.listener.ApplicationSessionListener;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LoginControllerTest extends WebContextTest {

	/**
	 * Counts ADMIN's JF_LOG rows of one log type, so a test can compare the count before and after
	 * an action.
	 */
	private int logRows(String type) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM JF_LOG WHERE LOGIN_CODE = 'ADMIN' AND LOG_TYPE = ?", Integer.class, type);
	}

	@Test
	public void signInKeepsTheUserWithRolesAndDepartmentsAndLogsIt() throws Exception {
		// The root path forwards to the login page, and that JSP must exist in the web
		// application.
		mvc.perform(get("/")).andExpect(forwardedUrl("/sysview/login.jsp"));
		assertPage("/sysview/login.jsp");
		int before = logRows("1");
		MockHttpSession fresh = new MockHttpSession();
		// Kept to show that a successful sign-in gives the session a new id.
		String anonymousId = fresh.getId();
		// The login code is sent in mixed case and still matches the stored ADMIN user.
		mvc.perform(post("/login").session(fresh).header("User-Agent", "Mozilla/5.0 (Windows NT 6.1) Firefox/40")
				.param("loginCode", "Admin").param("password", "888888")).andExpect(content().string("success"));
		assertFalse(anonymousId.equals(fresh.getId()));

		UserInfoPojo user = (UserInfoPojo) fresh.getAttribute("RealUser");
		assertEquals("ADMIN", user.getLogin_code());
		assertArrayEquals(new String[] { "1" }, user.getRoles());
		assertEquals("1", user.getDeptId());
		assertTrue(java.util.Arrays.asList(user.getDeptArray()).contains("1"));
		assertEquals(before + 1, logRows("1"));
		// The browser name stored in the log row is derived from the User-Agent header; RemoteInfo
		// carries that row's id.
		assertEquals("Firefox", jdbc.queryForObject("SELECT BROWSER_TYPE FROM JF_LOG WHERE ID = ?", String.class,
				((com.jallarex.framework.dto.SystemLogDto) fresh.getAttribute("RemoteInfo")).getId()));
	}

	@Test
	public void userWithoutAPrimaryDepartmentSignsIn() throws Exception {
		// Inserts a user with the MD5 of the password and no department link, so sign-in must
		// succeed and leave deptId null.
		jdbc.update("INSERT INTO JF_USER (ID, LOGIN_CODE, PASSWORD, NAME, DELETE_BIT) VALUES ('90', 'NODEPT', ?, '无部门', 0)",
				com.jallarex.framework.util.SystemMD5Util.getInstance().getMD5Str("888888"));
		MockHttpSession fresh = new MockHttpSession();
		mvc.perform(post("/login").session(fresh).header("User-Agent", "curl").param("loginCode", "nodept")
				.param("password", "888888")).andExpect(content().string("success"));
		assertNull(((UserInfoPojo) fresh.getAttribute("RealUser")).getDeptId());
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() throws Exception {
		// Both a wrong and an empty password get the plain text fail and leave no RealUser in the
		// session.
		for (String password : new String[] { "999999", "" }) {
			MockHttpSession fresh = new MockHttpSession();
			mvc.perform(post("/login").session(fresh).header("User-Agent", "curl").param("loginCode", "admin")
					.param("password", password)).andExpect(content().string("fail"));
			assertNull(fresh.getAttribute("RealUser"));
		}
	}

	@Test
	public void requestWithoutSignInGoesToTheLoginPage() throws Exception {
		// Without a signed-in session a protected path redirects to the root, which shows the
		// login page.
		mvc.perform(get("/system/base/userinfo")).andExpect(redirectedUrl("/"));
	}

	@Test
	public void signedInUserSeesOwnDataAndHome() throws Exception {
		assertEquals("管理员", map(call("/system/base/userinfo")).get("name"));
		List<Map<String, Object>> menus = list(call("/system/base/userMenus"));
		assertEquals("100", menus.get(0).get("id"));
		assertEquals(5, menus.size());
		assertEquals("系统管理", list(call("/system/base/userModules")).get(0).get("NAME"));
		assertEquals("1", map(call("/system/base/userDefaultModules")).get("defalut_module"));
		// The old home page is reached by redirect rather than forward, and its JSP must exist.
		mvc.perform(get("/welcome/index_old").session(session)).andExpect(redirectedUrl("/sysview/index_old.jsp"));
		assertPage("/sysview/index_old.jsp");
	}

	@Test
	public void signOutEndsTheSessionAndLogsIt() throws Exception {
		// The override runs the session listener before the mock's own invalidate, so the listener
		// still finds RealUser and RemoteInfo on the session.
		final ApplicationSessionListener listener = new ApplicationSessionListener();
		MockHttpSession own = new MockHttpSession(context.getServletContext()) {
			@Override
			public void invalidate() {
				listener.sessionDestroyed(new HttpSessionEvent(this));
				super.invalidate();
			}
		};
		// Copying the base session's attributes makes this session signed in as admin without
		// posting to the login again.
		own.setAttribute("RealUser", session.getAttribute("RealUser"));
		own.setAttribute("RemoteInfo", session.getAttribute("RemoteInfo"));
		int before = logRows("2");

		mvc.perform(get("/system/base/logout").session(own)).andExpect(redirectedUrl("/"));

		// Logout must both invalidate the session and add exactly one sign-out row.
		assertTrue(own.isInvalid());
		assertEquals(before + 1, logRows("2"));
	}
}
