/*
 * Integration tests for workflow lookups: saving and updating request parameters, filtering and
 * paging process history, completed tasks and task variables, and user and instance lookups. Each
 * test builds its rows through WorkflowTest's instance helper, whose returned flow number is
 * compared with what the services return. Where a row count matters, the test reads the database
 * directly through jdbc.
 */
package com.jallarex.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallarex.framework.dao.JbpmWorkFlowDao;
import com.jallarex.framework.dao.SysUserRole;
import com.jallarex.framework.dao.UserDao;
import com.jallarex.framework.entity.ProcInstParaPojo;
import com.jallarex.framework.web.WorkflowTest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class JbpmFlowDetailsServiceTest extends WorkflowTest {

	@Autowired
	private JbpmFlowDetailsService service;

	@Autowired
	private SysUserRole sysUserRole;

	@Autowired
	private JbpmWorkFlowDao jbpmWorkFlowDao;

	@Autowired
	private UserDao userDao;

	/**
	 * Reduces a page map to its FLOW_NO values in row order, so assertions check order as well as
	 * content; the map must hold its rows under "rows".
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> flows(Map<String, Object> page) {
		List<Object> flows = new ArrayList<Object>();
		for (Map<String, Object> row : (List<Map<String, Object>>) page.get("rows")) {
			flows.add(row.get("FLOW_NO"));
		}
		return flows;
	}

	@Test
	public void flowRecordsAreSavedAndFound() throws Exception {
		ProcInstParaPojo para = new ProcInstParaPojo();
		para.setFlowNo("leave.900");
		para.setAppNo("APP-900");
		para.setProcessDefName("请假流程");
		para.setProcessDefKey("leave");
		para.setStartMan("ADMIN");
		para.setTaskDescription("第一次");
		service.saveOrUpdateProcInstPara(para);
		assertEquals("ADMIN", service.getProcParaByFlowNo("leave.900").get("START_MAN"));

		para.setTaskDescription("第二次");
		// A second save with the same flow number must update in place: the description changes,
		// the starter stays, and the row count below remains 1.
		service.saveOrUpdateProcInstPara(para);
		Map<String, Object> saved = service.queryProcParaByAppNo("APP-900");
		assertEquals("ADMIN", saved.get("START_MAN"));
		assertEquals("第二次", saved.get("TASK_DESCRIPTION"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM JB_PROCINST_PARA WHERE FLOW_NO = 'leave.900'", Integer.class));
		// An unknown application number yields null, not an empty map.
		assertNull(service.queryProcParaByAppNo("APP-none"));
	}

	@Test
	public void processHistoryIsFilteredAndPaged() throws Exception {
		String late = instance(901, "leave-1", "ADMIN", null, Timestamp.valueOf("2026-12-02 09:30:00"));
		// 86400000 ms is one day (24 × 60 × 60 × 1000), so this instance is due a day after the
		// test runs.
		String onTime = instance(902, "leave-1", "ADMIN", null, new Timestamp(System.currentTimeMillis() + 86400000L));
		// Moving the second instance's START_ to a fixed later time makes it come first in the
		// unfiltered list below.
		jdbc.update("UPDATE JBPM4_HIST_PROCINST SET START_ = ? WHERE DBID_ = 902", Timestamp.valueOf("2026-12-05 09:00:00"));

		// total counts every match, while rows hold one page; the last two arguments are page size
		// and page number, so the call with 1 and 2 below returns only the second row.
		Map<String, Object> all = service.getProcessHist(null, null, null, null, "0", "1", null, "请假", 10, 1);
		assertEquals(2, all.get("total"));
		assertEquals(java.util.Arrays.asList(onTime, late), flows(all));
		// "1" in the seventh position keeps only the instance with the fixed due time, not the one
		// due tomorrow.
		assertEquals(java.util.Arrays.asList(late), flows(service.getProcessHist(null, null, null, null, null, null, "1", null, 10, 1)));
		assertEquals(java.util.Arrays.asList(late), flows(service.getProcessHist(null, null, "2026-12-01", "2026-12-02", null, null, null, null, 10, 1)));
		// The first argument filters by application number; the helper gives instance 902 the
		// number APP-902.
		assertEquals(java.util.Arrays.asList(onTime), flows(service.getProcessHist("APP-902", null, null, null, null, null, null, null, 10, 1)));
		assertEquals(java.util.Arrays.asList(late), flows(service.getProcessHist(null, null, null, null, null, null, null, null, 1, 2)));
		assertEquals(0, service.getProcessHist(null, null, null, null, "1", null, null, null, 10, 1).get("total"));

		// The personal history sees both instances started by ADMIN, while "2" in the fifth
		// position matches none.
		Map<String, Object> mine = service.getProcessHistMy(null, null, null, "-1", "1", 10, 1);
		assertEquals(2, mine.get("total"));
		assertEquals(0, service.getProcessHistMy(null, null, null, null, "2", 10, 1).get("total"));
	}

	@Test
	public void completedTasksAndTaskVariables() throws Exception {
		String id = instance(903, "leave-1", "ADMIN", null, null);
		assertEquals("填写请假单", service.queryCompletedTaskByPdid(id).get(0).get("ACTIVITY_NAME_"));
		assertEquals(1, service.queryCompletedTaskByPdid(id).size());
		// The method returns the number of rows removed: 1 at first, then 0, because the variable
		// is already gone.
		assertEquals(1, service.removeJbpmTaskVar("description", id));
		assertEquals(0, service.removeJbpmTaskVar("description", id));
	}

	@Test
	public void lookupsForBusinessModules() throws Exception {
		instance(904, "leave-1", "ADMIN", null, null);
		assertEquals("ADMIN", sysUserRole.getUserName("1"));
		// ADMIN must belong to a group before judgeUserIsJbpmUser reports true; an unknown login
		// gives false.
		member("ADMIN", "lookup");
		assertTrue(sysUserRole.judgeUserIsJbpmUser("ADMIN"));
		assertFalse(sysUserRole.judgeUserIsJbpmUser("NOBODY"));
		// The instance ID is the definition key, a dot and the number passed to the helper.
		assertEquals("leave.904", jbpmWorkFlowDao.loadUserProinstancs("ADMIN").get(0).get("ID_"));
		assertEquals(2, jbpmWorkFlowDao.queryApplicant("904").size());
		// The lowercase login admin finds the user stored as ADMIN.
		assertEquals("ADMIN", userDao.loadUserByUsername("admin").get(0).get("USERNAME"));
		assertEquals("ADMIN", userDao.queryAll().get(0).getLogin_code());
		assertEquals(java.util.Arrays.asList("1"), userDao.loadUserAuthorities("admin"));
	}
}
