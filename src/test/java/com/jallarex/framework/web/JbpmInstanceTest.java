/*
 * Drives workflow pages and JSON endpoints through MockMvc with the shared logged-in session. It
 * covers listing, locating, finding and cancelling instances, personal task fields, claiming a
 * group task, and finished tasks. The instance helper inserts an instance with its tasks; a second
 * user logs in with a separate session so that what each user sees can be compared.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

public class JbpmInstanceTest extends WorkflowTest {

	/**
	 * Issues a GET with the shared session, adding alternating name/value pairs as parameters; an
	 * odd trailing name is dropped by the i + 1 bound. It then asserts through assertPage that the
	 * response forwards to a page.
	 */
	private MvcResult page(String path, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = get(path).session(session);
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		MvcResult result = mvc.perform(request).andReturn();
		assertPage(result.getResponse().getForwardedUrl());
		return result;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void instancesAreShownLocatedFoundAndCancelled() throws Exception {
		// The deployed definition's ID is reused both to start the instance and as a page
		// parameter below.
		String pdId = deploySample();
		String id = instance(801, pdId, "ADMIN", null, null);

		Map<String, Object> data = (Map<String, Object>) page("/jbpm/flowinstance").getRequest().getAttribute("data");
		assertEquals(id, ((List<org.jbpm.api.ProcessInstance>) data.get("pilist")).get(0).getId());
		assertEquals("经理审批", ((List<org.jbpm.api.task.Task>) data.get("tasklist")).get(0).getName());

		// viewStatus returns two strings: four comma-separated numbers and the image file name.
		assertEquals(java.util.Arrays.asList("260,38,100,52", "leave.png"), json(call("/jbpm/viewStatus", "instanceId", id)));
		// proposer matches part of the starter's display name, as 管理 within 管理员.
		List<Map<String, Object>> found = list(call("/jbpm/queryProcessInstance", "proposer", "管理"));
		assertEquals(id, found.get(0).get("ID_"));
		assertEquals("管理员", found.get(0).get("USERNAME"));
		assertEquals("leave", page("/jbpm/details", "id", id, "instanceid", pdId).getRequest().getAttribute("pdkey"));

		// Cancelling returns "1", removes the open tasks and sets the history state to cancel; a
		// second cancel returns "0".
		assertEquals("1", call("/jbpm/cancelProcessbyinstanceid", "instanceId", id));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM JBPM4_TASK WHERE EXECUTION_ID_ = ?", Integer.class, id));
		assertEquals("cancel", jdbc.queryForObject("SELECT STATE_ FROM JBPM4_HIST_PROCINST WHERE ID_ = ?", String.class, id));
		assertEquals("0", call("/jbpm/cancelProcessbyinstanceid", "instanceId", id));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void personalTasksCarryTheirProcessAndSender() throws Exception {
		String id = instance(802, "leave-1", "ADMIN", null, null);
		List<Map<String, Object>> tasks = list(call("/welcome/fetchOnlyPersonalTasks"));
		Map<String, Object> task = tasks.get(0);
		assertEquals("8022", task.get("id"));
		assertEquals(id, task.get("instanceid"));
		assertEquals("请假流程经理审批", task.get("processname"));
		assertEquals("管理员", task.get("sendman"));
		assertEquals("请假三天", task.get("taskcontent"));
		// createtime is formatted text, as JbpmTaskPojo builds it.
		assertEquals("2026-12-01 09:30:00", task.get("createtime"));

		assertEquals(1, map(call("/welcome/fetchOnlyPersonalTasksNew")).get("total"));
		assertEquals("1", call("/welcome/taskCount"));
		assertEquals("leave", call("/jbpm/loadTaskFormOnLogin"));
		// A task inserted with no execution still reaches the personal list, after the instance's
		// own task and with "" as its instanceid.
		jdbc.update("INSERT INTO JBPM4_TASK VALUES (8025, '自建任务', NULL, 'open', NULL, 'ADMIN', ?, NULL, NULL, NULL, NULL, NULL)",
				time("2026-11-30 09:00:00"));
		tasks = list(call("/welcome/fetchOnlyPersonalTasks"));
		assertEquals(java.util.Arrays.asList("8022", "8025"), values(tasks, "id"));
		assertEquals("", tasks.get(1).get("instanceid"));
	}

	@Test
	public void groupTaskReachesOnlyMembersAndIsTakenOnce() throws Exception {
		// Membership is added before the instance, so ADMIN sees its group task.
		member("ADMIN", "managers");
		instance(803, "leave-1", null, "managers", null);
		assertEquals("8032", list(call("/welcome/fetchPersonalGroupsTasks")).get(0).get("id"));
		assertEquals("demo", call("/jbpm/loadTaskFormOnLogin"));

		// The stored password is the MD5 hex of the plain one, so the login below with 888888
		// succeeds.
		jdbc.update("INSERT INTO JF_USER (ID, LOGIN_CODE, PASSWORD, NAME, DELETE_BIT) VALUES ('803', 'OUTSIDER', ?, '外人', 0)",
				com.jallarex.framework.util.SystemMD5Util.getInstance().getMD5Str("888888"));
		jdbc.update("INSERT INTO JF_DEPT_USER VALUES ('803', '803', '1', 0, 0)");
		MockHttpSession outsider = new MockHttpSession();
		mvc.perform(post("/login").session(outsider).header("User-Agent", "curl").param("loginCode", "OUTSIDER")
				.param("password", "888888")).andExpect(content().string("success"));
		// A user outside the group sees no tasks, and claiming fails while the task stays in the
		// group list for ADMIN.
		mvc.perform(post("/welcome/taskCount").session(outsider)).andExpect(content().string("0"));
		mvc.perform(post("/welcome/getGroupsTaskToPersonal").session(outsider).param("taskId", "8032"))
				.andExpect(content().string("fail"));
		assertEquals("8032", list(call("/welcome/fetchPersonalGroupsTasks")).get(0).get("id"));

		// Once ADMIN claims the task, it becomes ADMIN's personal task and leaves the group list,
		// so the outsider's later claim fails.
		assertEquals("success", call("/welcome/getGroupsTaskToPersonal", "taskId", "8032"));
		assertEquals("ADMIN", list(call("/welcome/fetchOnlyPersonalTasks")).get(0).get("assignee"));
		assertEquals(0, list(call("/welcome/fetchPersonalGroupsTasks")).size());
		mvc.perform(post("/welcome/getGroupsTaskToPersonal").session(outsider).param("taskId", "8032"))
				.andExpect(content().string("fail"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void finishedTasksAreListed() throws Exception {
		instance(804, "leave-1", "ADMIN", null, null);
		List<Map<String, Object>> history = list(call("/welcome/fetchHistoryTaskInfo"));
		// Only the instance's finished task appears, with its end time as formatted text.
		assertEquals(1, history.size());
		assertEquals("8041", history.get(0).get("id"));
		assertEquals("2026-12-01 09:30:00", history.get(0).get("endtime"));

		Map<String, Object> data = (Map<String, Object>) page("/jbpm/flowdetails").getRequest().getAttribute("data");
		// The flow details page receives the same finished task as a JbpmHistoryTask under
		// data.hislist and forwards to flowdetails.jsp.
		assertEquals("8041", ((List<com.jallarex.framework.entity.JbpmHistoryTask>) data.get("hislist")).get(0).getId());
		assertTrue(page("/jbpm/flowdetails").getResponse().getForwardedUrl().endsWith("flowdetails.jsp"));
	}
}
