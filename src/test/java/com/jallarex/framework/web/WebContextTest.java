/*
 * Base for the controller tests: before each test it builds MockMvc over the web application
 * context and signs in as admin on a fresh session, and it offers helpers that post form
 * parameters on that session and turn JSON bodies into lists and maps. Subclasses use call() for
 * the raw body, then list() or map() to parse it and values() or findNode() to pick fields out;
 * empty bodies are not JSON, so tests compare them as text.
 */
package com.jallarex.framework.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The application's own root and MVC contexts over the database stand-in and its seed data; each
 * test signs in as admin with a session of its own.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class WebContextTest {

	@Autowired
	protected WebApplicationContext context;

	@Autowired
	protected JdbcTemplate jdbc;

	// Rebuilt before each test, together with session.
	protected MockMvc mvc;

	// The session every call() uses; a subclass may replace it to act as another user.
	protected MockHttpSession session;

	@Before
	public void signIn() throws Exception {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		session = new MockHttpSession(context.getServletContext());
		// The expectation fails the test during setup if the admin login does not answer success.
		mvc.perform(post("/login").session(session).header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120")
				.param("loginCode", "admin").param("password", "888888"))
				.andExpect(content().string("success"));
	}

	protected String call(String path, String... params) throws Exception {
		// Every call is a POST carrying the current session; params alternate name and value, and
		// an unpaired last name is dropped.
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post(path).session(session);
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// The raw response body is returned, empty when the controller writes nothing.
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	/** The page a view name reached exists in the web application. */
	protected static void assertPage(String url) {
		// A null url, as from a response that did not forward, fails with the message null.
		org.junit.Assert.assertTrue(url, url != null && new java.io.File("src/main/webapp", url).isFile());
	}

	/** The value under key of each row. */
	protected static List<Object> values(List<Map<String, Object>> rows, String key) {
		List<Object> values = new java.util.ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			values.add(row.get(key));
		}
		return values;
	}

	/** The first node of a tree (nested under "children") whose key holds value, or null. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> findNode(List<Map<String, Object>> nodes, String key, Object value) {
		for (Map<String, Object> node : nodes) {
			// The search is depth-first, a node being tested before its children, and value must
			// not be null because its equals is called.
			if (value.equals(node.get(key))) {
				return node;
			}
			if (node.get("children") != null) {
				Map<String, Object> found = findNode((List<Map<String, Object>>) node.get("children"), key, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static Object json(String text) throws Exception {
		// Jackson maps JSON objects to maps, arrays to lists and small whole numbers to Integer,
		// which is why tests compare counts with ints; an empty body makes it throw.
		return new ObjectMapper().readValue(text, Object.class);
	}

	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> list(String text) throws Exception {
		return (List<Map<String, Object>>) json(text);
	}

	@SuppressWarnings("unchecked")
	protected static Map<String, Object> map(String text) throws Exception {
		return (Map<String, Object>) json(text);
	}
}
