/*
 * Drives the workflow controller through MockMvc as the signed-in admin: it lists process
 * definition files and their task nodes, deploys a sample definition twice and removes one
 * deployment, checks that task nodes read from one file are kept after another file is read, and
 * manages a group's members. Each step feeds ids or paths taken from one response into the next
 * request, so the order of calls within a test matters.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallarex.framework.entity.JbpmTaskNode;
import com.jallarex.framework.service.SaxReadXmlService;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

public class JbpmWorkFlowControllerTest extends WorkflowTest {

	/**
	 * A fresh directory for each test, deleted after it, so the extra definition file does not
	 * outlive the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Autowired
	private SaxReadXmlService saxReadXmlService;

	@Test
	public void processDefinitionsAreListedDeployedAndRemoved() throws Exception {
		List<Map<String, Object>> files = list(call("/jbpm/loadAllPdFile"));
		assertEquals("leave.jpdl.xml", files.get(0).get("filename"));
		// The path of the first listed file is passed back as fileName; the second task carries
		// its assignment kind and its value joined by a comma.
		List<Map<String, Object>> tasks = list(call("/jbpm/loadTasks", "fileName", (String) files.get(0).get("path")));
		assertEquals(java.util.Arrays.asList("填写请假单", "经理审批"), values(tasks, "name"));
		assertEquals("candidate-groups,manager", tasks.get(1).get("asstype"));

		// Each deployment of the same sample yields a new definition id, so two deployments of one
		// key exist side by side.
		String first = deploySample();
		String second = deploySample();
		assertFalse(first.equals(second));
		Map<String, Object> pd = list(call("/jbpm/loadProType")).get(0);
		assertEquals("leave", pd.get("key"));
		assertEquals("请假流程", pd.get("name"));

		// The second definition's row is found by its id to get its deployment id, and that
		// deployment id is what removeProcessDefinition receives as pdId; afterwards only the
		// first definition is still listed.
		String deployment = null;
		for (Map<String, Object> each : list(call("/jbpm/loadAllDeployedPd"))) {
			if (second.equals(each.get("id"))) {
				deployment = (String) each.get("deployementid");
			}
		}
		assertEquals("success", map(call("/jbpm/removeProcessDefinition", "pdId", deployment)).get("flag"));
		List<Object> ids = values(list(call("/jbpm/loadAllDeployedPd")), "id");
		assertTrue(ids.contains(first));
		assertFalse(ids.contains(second));
	}

	@Test
	public void taskNodesOfAFileStayWhenAnotherIsRead() throws Exception {
		// Writes a minimal definition with a single task into the temporary file.
		java.io.File other = folder.newFile("other.jpdl.xml");
		java.nio.file.Files.write(other.toPath(), "<process><task name=\"复核\"/></process>".getBytes("UTF-8"));
		String leave = (String) list(call("/jbpm/loadAllPdFile")).get(0).get("path");
		// The leave file is read first and its list is kept; reading the other file must leave
		// that list unchanged, still two nodes starting with the first task.
		List<JbpmTaskNode> nodes = saxReadXmlService.getTaskNodes(leave);
		assertEquals("复核", saxReadXmlService.getTaskNodes(other.getPath()).get(0).getName());
		assertEquals(2, nodes.size());
		assertEquals("填写请假单", nodes.get(0).getName());
	}

	@Test
	public void groupsAndTheirMembers() throws Exception {
		assertTrue(values(list(call("/jbpm/loadJfUsers")), "login_code").contains("ADMIN"));
		// Asking about an unknown group creates it and returns its id as newgroup, with no member
		// list.
		Map<String, Object> created = map(call("/jbpm/groupexists", "groupId", "auditors"));
		assertEquals("auditors", created.get("newgroup"));
		assertNull(created.get("groupusers"));

		// Members are sent as one comma-separated string in us; they come back in the order given,
		// and a later save replaces the list.
		call("/jbpm/saveMembers", "groupId", "auditors", "us", "ADMIN,lisi");
		assertEquals(java.util.Arrays.asList("ADMIN", "lisi"), values(list(call("/jbpm/loadGroupsUsers", "groupId", "auditors")), "id"));
		assertEquals(2, ((List<?>) map(call("/jbpm/groupexists", "groupId", "auditors")).get("groupusers")).size());

		call("/jbpm/removeMembers", "userId", "lisi", "groupId", "auditors");
		assertEquals(java.util.Arrays.asList("ADMIN"), values(list(call("/jbpm/loadGroupsUsers", "groupId", "auditors")), "id"));
		// With no members left the endpoint answers with an empty body instead of a JSON list, so
		// the raw text is compared.
		call("/jbpm/saveMembers", "groupId", "auditors", "us", "");
		assertEquals("", call("/jbpm/loadGroupsUsers", "groupId", "auditors"));

		// Once deleted, the group is reported as new again.
		call("/jbpm/deleteGroup", "groupId", "auditors");
		assertEquals("auditors", map(call("/jbpm/groupexists", "groupId", "auditors")).get("newgroup"));
	}
}
