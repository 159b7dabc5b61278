package com.jallarex.framework.web;

import java.sql.Timestamp;

import org.junit.After;

/**
 * Rows of a running leave instance <key>.<dbid>, the way the module that runs it leaves them: the
 * applicant's task 填写请假单 is done, 经理审批 is open, either assigned or offered to a group.
 */
public abstract class WorkflowTest extends WebContextTest {

	protected static final String[] TABLES = { "JBPM4_PARTICIPATION", "JBPM4_TASK", "JBPM4_VARIABLE", "JBPM4_EXECUTION",
			"JBPM4_HIST_ACTINST", "JBPM4_HIST_TASK", "JBPM4_HIST_PROCINST", "JB_PROCINST_PARA" };

	@After
	public void removeInstances() {
		for (String table : TABLES) {
			jdbc.update("DELETE FROM " + table);
		}
	}

	protected static Timestamp time(String text) {
		return Timestamp.valueOf(text);
	}

	/**
	 * @param assignee the open task's assignee, or null to offer it to the candidate group
	 * @return the instance id
	 */
	protected String instance(long dbid, String pdId, String assignee, String group, Timestamp due) {
		String id = "leave." + dbid;
		long doneTask = dbid * 10 + 1, openTask = dbid * 10 + 2;
		jdbc.update("INSERT INTO JBPM4_EXECUTION VALUES (?, ?, ?, NULL, '经理审批', 'active-root', NULL, ?)", dbid, id, pdId, dbid);
		jdbc.update("INSERT INTO JBPM4_HIST_PROCINST VALUES (?, ?, ?, NULL, ?, NULL, NULL, 'active', NULL, 1)", dbid, id, pdId,
				time("2026-12-01 09:00:00"));
		jdbc.update("INSERT INTO JBPM4_HIST_TASK VALUES (?, ?, '提交', 'ADMIN', 'completed', ?, ?, 1800000, 1)", doneTask, id,
				time("2026-12-01 09:00:00"), time("2026-12-01 09:30:00"));
		jdbc.update("INSERT INTO JBPM4_HIST_ACTINST VALUES (?, ?, 'task', ?, '填写请假单', ?, ?, 1800000, NULL, 1, ?)", doneTask, dbid,
				id, time("2026-12-01 09:00:00"), time("2026-12-01 09:30:00"), doneTask);
		jdbc.update("INSERT INTO JBPM4_TASK VALUES (?, '经理审批', NULL, 'open', 'leave', ?, ?, ?, ?, '经理审批', ?, ?)", openTask,
				assignee, time("2026-12-01 09:30:00"), due, id, dbid, dbid);
		if (assignee == null) {
			jdbc.update("INSERT INTO JBPM4_PARTICIPATION VALUES (?, ?, NULL, 'candidate', ?)", openTask, group, openTask);
		}
		jdbc.update("INSERT INTO JBPM4_HIST_TASK VALUES (?, ?, NULL, ?, NULL, ?, NULL, NULL, 1)", openTask, id, assignee,
				time("2026-12-01 09:30:00"));
		jdbc.update("INSERT INTO JBPM4_HIST_ACTINST VALUES (?, ?, 'task', ?, '经理审批', ?, NULL, NULL, NULL, 1, ?)", openTask, dbid, id,
				time("2026-12-01 09:30:00"), openTask);
		jdbc.update("INSERT INTO JBPM4_VARIABLE VALUES (?, 'applicant', 'string', ?, NULL, 'ADMIN', NULL)", dbid * 10 + 1, dbid);
		jdbc.update("INSERT INTO JBPM4_VARIABLE VALUES (?, 'description', 'string', ?, NULL, '请假三天', NULL)", dbid * 10 + 2, dbid);
		jdbc.update("INSERT INTO JB_PROCINST_PARA VALUES (?, ?, ?, '请假流程', 'leave', 'ADMIN', '请假三天')", "para" + dbid, id,
				"APP-" + dbid);
		return id;
	}

	/** Deploys the sample process and returns its definition id. */
	protected String deploySample() throws Exception {
		String deployment = (String) map(call("/jbpm/deployeProcessDefiniton", "fileName", "leave.jpdl.xml")).get("deployedId");
		for (java.util.Map<String, Object> pd : list(call("/jbpm/loadAllDeployedPd"))) {
			if (deployment.equals(pd.get("deployementid"))) {
				return (String) pd.get("id");
			}
		}
		throw new AssertionError("not deployed");
	}

	/** Makes the login code a member of the workflow group. */
	protected void member(String loginCode, String group) throws Exception {
		call("/jbpm/groupexists", "groupId", group);
		call("/jbpm/saveMembers", "groupId", group, "us", loginCode);
	}
}
