/*
 * jBPM 4 stand-in (stubs/): jBPM 4 is not served by any registry here. This is a small JDBC
 * implementation of the org.jbpm.api members the project calls, created as the processEngine bean.
 * It keeps its state in JBPM4_* tables that it creates itself: a process instance's id is
 * <key>.<dbid>, and that dbid is the DBID_ of both its JBPM4_EXECUTION and JBPM4_HIST_PROCINST rows;
 * JBPM4_TASK.EXECUTION_ID_ and JBPM4_HIST_TASK.EXECUTION_ hold the execution id text; a task's DBID_
 * is its id and that of its history row; JBPM4_VARIABLE.EXECUTION_ is the execution's DBID_.
 * It deploys jPDL files and reads them back; it does not start or signal instances: running
 * instances and tasks are rows written by the modules that run them.
 */
package jbpmstub;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jbpm.api.Execution;
import org.jbpm.api.ExecutionService;
import org.jbpm.api.HistoryService;
import org.jbpm.api.HistoryTaskQuery;
import org.jbpm.api.IdentityService;
import org.jbpm.api.NewDeployment;
import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessDefinitionQuery;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.ProcessInstanceQuery;
import org.jbpm.api.RepositoryService;
import org.jbpm.api.TaskQuery;
import org.jbpm.api.TaskService;
import org.jbpm.api.history.HistoryTask;
import org.jbpm.api.identity.Group;
import org.jbpm.api.identity.User;
import org.jbpm.api.model.ActivityCoordinates;
import org.jbpm.api.task.Task;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JdbcProcessEngine implements ProcessEngine, RepositoryService, ExecutionService, TaskService,
		IdentityService, HistoryService {

	private static final String[] TABLES = {
			"JBPM4_DEPLOYMENT (DBID_ BIGINT PRIMARY KEY, NAME_ VARCHAR(255), TIMESTAMP_ BIGINT, STATE_ VARCHAR(255))",
			"JBPM4_LOB (DBID_ BIGINT PRIMARY KEY, DEPLOYMENT_ BIGINT, NAME_ VARCHAR(255), BLOB_VALUE_ CLOB)",
			"JBPM4_DEPLOYPROP (DBID_ BIGINT PRIMARY KEY, DEPLOYMENT_ BIGINT, OBJNAME_ VARCHAR(255), KEY_ VARCHAR(255),"
					+ " STRINGVAL_ VARCHAR(255), LONGVAL_ BIGINT)",
			"JBPM4_EXECUTION (DBID_ BIGINT PRIMARY KEY, ID_ VARCHAR(255), PROCDEFID_ VARCHAR(255), KEY_ VARCHAR(255),"
					+ " ACTIVITYNAME_ VARCHAR(255), STATE_ VARCHAR(255), PARENT_ BIGINT, INSTANCE_ BIGINT)",
			"JBPM4_TASK (DBID_ BIGINT PRIMARY KEY, NAME_ VARCHAR(255), DESCR_ VARCHAR(4000), STATE_ VARCHAR(255),"
					+ " FORM_ VARCHAR(255), ASSIGNEE_ VARCHAR(255), CREATE_ TIMESTAMP, DUEDATE_ TIMESTAMP,"
					+ " EXECUTION_ID_ VARCHAR(255), ACTIVITY_NAME_ VARCHAR(255), EXECUTION_ BIGINT, PROCINST_ BIGINT)",
			"JBPM4_PARTICIPATION (DBID_ BIGINT PRIMARY KEY, GROUPID_ VARCHAR(255), USERID_ VARCHAR(255),"
					+ " TYPE_ VARCHAR(255), TASK_ BIGINT)",
			"JBPM4_VARIABLE (DBID_ BIGINT PRIMARY KEY, KEY_ VARCHAR(255), CLASS_ VARCHAR(255), EXECUTION_ BIGINT,"
					+ " TASK_ BIGINT, STRING_VALUE_ VARCHAR(4000), LONG_VALUE_ BIGINT)",
			"JBPM4_HIST_PROCINST (DBID_ BIGINT PRIMARY KEY, ID_ VARCHAR(255), PROCDEFID_ VARCHAR(255), KEY_ VARCHAR(255),"
					+ " START_ TIMESTAMP, END_ TIMESTAMP, DURATION_ BIGINT, STATE_ VARCHAR(255), ENDACTIVITY_ VARCHAR(255),"
					+ " NEXTIDX_ INT)",
			"JBPM4_HIST_TASK (DBID_ BIGINT PRIMARY KEY, EXECUTION_ VARCHAR(255), OUTCOME_ VARCHAR(255),"
					+ " ASSIGNEE_ VARCHAR(255), STATE_ VARCHAR(255), CREATE_ TIMESTAMP, END_ TIMESTAMP, DURATION_ BIGINT,"
					+ " NEXTIDX_ INT)",
			"JBPM4_HIST_ACTINST (DBID_ BIGINT PRIMARY KEY, HPROCI_ BIGINT, TYPE_ VARCHAR(255), EXECUTION_ VARCHAR(255),"
					+ " ACTIVITY_NAME_ VARCHAR(255), START_ TIMESTAMP, END_ TIMESTAMP, DURATION_ BIGINT,"
					+ " TRANSITION_ VARCHAR(255), NEXTIDX_ INT, HTASK_ BIGINT)",
			"JBPM4_ID_USER (DBID_ BIGINT PRIMARY KEY, ID_ VARCHAR(255), PASSWORD_ VARCHAR(255), GIVENNAME_ VARCHAR(255),"
					+ " FAMILYNAME_ VARCHAR(255), BUSINESSEMAIL_ VARCHAR(255))",
			"JBPM4_ID_GROUP (DBID_ BIGINT PRIMARY KEY, ID_ VARCHAR(255), NAME_ VARCHAR(255), TYPE_ VARCHAR(255),"
					+ " PARENT_ BIGINT)",
			"JBPM4_ID_MEMBERSHIP (DBID_ BIGINT PRIMARY KEY, USER_ BIGINT, GROUP_ BIGINT, NAME_ VARCHAR(255))" };

	private final JdbcTemplate jdbc;

	public JdbcProcessEngine(DataSource dataSource) {
		this.jdbc = new JdbcTemplate(dataSource);
		for (String table : TABLES) {
			jdbc.execute("CREATE TABLE IF NOT EXISTS " + table);
		}
	}

	/**
	 * Ids come from MAX(DBID_) + 1, so an id freed by deleting the highest row is handed out again
	 * and a deleted deployment's id can recur, unlike jBPM, whose dbid generator never reuses an
	 * id.
	 */
	private long nextId(String table) {
		Long max = jdbc.queryForObject("SELECT MAX(DBID_) FROM " + table, Long.class);
		return max == null ? 1 : max + 1;
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	// ProcessEngine

	@Override
	public RepositoryService getRepositoryService() {
		return this;
	}

	@Override
	public ExecutionService getExecutionService() {
		return this;
	}

	@Override
	public TaskService getTaskService() {
		return this;
	}

	@Override
	public IdentityService getIdentityService() {
		return this;
	}

	@Override
	public HistoryService getHistoryService() {
		return this;
	}

	// RepositoryService

	@Override
	public NewDeployment createDeployment() {
		return new NewDeployment() {
			private final Map<String, String> resources = new LinkedHashMap<String, String>();

			@Override
			public NewDeployment addResourceFromUrl(URL url) {
				try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
					String path = url.getPath();
					resources.put(path.substring(path.lastIndexOf('/') + 1), scanner.useDelimiter("\\A").next());
				} catch (Exception e) {
					throw new IllegalArgumentException("cannot read " + url, e);
				}
				return this;
			}

			@Override
			public String deploy() {
				long deployment = nextId("JBPM4_DEPLOYMENT");
				jdbc.update("INSERT INTO JBPM4_DEPLOYMENT VALUES (?, ?, ?, 'active')", deployment,
						String.join(",", resources.keySet()), System.currentTimeMillis());
				for (Map.Entry<String, String> resource : resources.entrySet()) {
					jdbc.update("INSERT INTO JBPM4_LOB VALUES (?, ?, ?, ?)", nextId("JBPM4_LOB"), deployment,
							resource.getKey(), resource.getValue());
					// Every added resource is parsed as jPDL here, so a deployment that also
					// carries a process image or any other non-XML file fails with
					// IllegalArgumentException, while jBPM stores such resources alongside the
					// process.
					Element process = parse(resource.getValue()).getDocumentElement();
					String key = process.getAttribute("key").isEmpty() ? process.getAttribute("name") : process.getAttribute("key");
					Long last = jdbc.queryForObject("SELECT MAX(LONGVAL_) FROM JBPM4_DEPLOYPROP WHERE OBJNAME_ = ? AND KEY_ = 'pdversion'",
							Long.class, key);
					long version = last == null ? 1 : last + 1;
					NodeList description = process.getElementsByTagName("description");
					String image = resource.getKey().replaceAll("(\\.jpdl)?\\.xml$", ".png");
					String[][] props = { { "pdid", key + "-" + version }, { "pdkey", key }, { "pdname", process.getAttribute("name") },
							{ "pdversion", null }, { "pddescription", description.getLength() > 0 ? description.item(0).getTextContent() : null },
							{ "pdimage", image } };
					for (String[] prop : props) {
						jdbc.update("INSERT INTO JBPM4_DEPLOYPROP VALUES (?, ?, ?, ?, ?, ?)", nextId("JBPM4_DEPLOYPROP"), deployment,
								key, prop[0], prop[1], "pdversion".equals(prop[0]) ? Long.valueOf(version) : null);
					}
				}
				return String.valueOf(deployment);
			}
		};
	}

	private static Document parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("not a jPDL document", e);
		}
	}

	@Override
	public ProcessDefinitionQuery createProcessDefinitionQuery() {
		return new ProcessDefinitionQuery() {
			private String id;

			@Override
			public ProcessDefinitionQuery processDefinitionId(String processDefinitionId) {
				this.id = processDefinitionId;
				return this;
			}

			@Override
			public List<ProcessDefinition> list() {
				Map<Long, ProcessDefinitionImpl> found = new LinkedHashMap<Long, ProcessDefinitionImpl>();
				for (Map<String, Object> row : jdbc.queryForList("SELECT * FROM JBPM4_DEPLOYPROP ORDER BY DEPLOYMENT_, DBID_")) {
					Long deployment = ((Number) row.get("DEPLOYMENT_")).longValue();
					if (!found.containsKey(deployment)) {
						found.put(deployment, new ProcessDefinitionImpl(String.valueOf(deployment)));
					}
					found.get(deployment).props.put((String) row.get("KEY_"),
							row.get("STRINGVAL_") != null ? row.get("STRINGVAL_") : row.get("LONGVAL_"));
				}
				List<ProcessDefinition> list = new ArrayList<ProcessDefinition>();
				for (ProcessDefinitionImpl pd : found.values()) {
					if (id == null || id.equals(pd.getId())) {
						list.add(pd);
					}
				}
				return list;
			}

			@Override
			public ProcessDefinition uniqueResult() {
				// Several matches give the first one in this stub; jBPM's uniqueResult goes
				// through Hibernate, which throws when more than one row matches.
				List<ProcessDefinition> list = list();
				return list.isEmpty() ? null : list.get(0);
			}
		};
	}

	@Override
	public void deleteDeploymentCascade(String deploymentId) {
		List<String> pdIds = jdbc.queryForList(
				"SELECT STRINGVAL_ FROM JBPM4_DEPLOYPROP WHERE DEPLOYMENT_ = ? AND KEY_ = 'pdid'", String.class, deploymentId);
		for (String pdId : pdIds) {
			for (String instance : jdbc.queryForList("SELECT ID_ FROM JBPM4_EXECUTION WHERE PROCDEFID_ = ? AND PARENT_ IS NULL",
					String.class, pdId)) {
				removeRunning(instance);
			}
			jdbc.update("DELETE FROM JBPM4_HIST_TASK WHERE DBID_ IN (SELECT A.HTASK_ FROM JBPM4_HIST_ACTINST A,"
					+ " JBPM4_HIST_PROCINST P WHERE A.HPROCI_ = P.DBID_ AND P.PROCDEFID_ = ?)", pdId);
			jdbc.update("DELETE FROM JBPM4_HIST_ACTINST WHERE HPROCI_ IN (SELECT DBID_ FROM JBPM4_HIST_PROCINST WHERE PROCDEFID_ = ?)", pdId);
			jdbc.update("DELETE FROM JBPM4_HIST_PROCINST WHERE PROCDEFID_ = ?", pdId);
		}
		jdbc.update("DELETE FROM JBPM4_DEPLOYPROP WHERE DEPLOYMENT_ = ?", deploymentId);
		jdbc.update("DELETE FROM JBPM4_LOB WHERE DEPLOYMENT_ = ?", deploymentId);
		jdbc.update("DELETE FROM JBPM4_DEPLOYMENT WHERE DBID_ = ?", deploymentId);
	}

	@Override
	public ActivityCoordinates getActivityCoordinates(String processDefinitionId, String activityName) {
		List<String> xml = jdbc.queryForList("SELECT L.BLOB_VALUE_ FROM JBPM4_LOB L, JBPM4_DEPLOYPROP P WHERE"
				+ " L.DEPLOYMENT_ = P.DEPLOYMENT_ AND P.KEY_ = 'pdid' AND P.STRINGVAL_ = ?", String.class, processDefinitionId);
		for (String jpdl : xml) {
			NodeList all = parse(jpdl).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element activity = (Element) all.item(i);
				if (activityName.equals(activity.getAttribute("name")) && !activity.getAttribute("g").isEmpty()) {
					String[] g = activity.getAttribute("g").split(",");
					return new Coordinates(Integer.parseInt(g[0].trim()), Integer.parseInt(g[1].trim()),
							Integer.parseInt(g[2].trim()), Integer.parseInt(g[3].trim()));
				}
			}
		}
		return null;
	}

	// ExecutionService

	@Override
	public ProcessInstanceQuery createProcessInstanceQuery() {
		return new ProcessInstanceQuery() {
			@Override
			public List<ProcessInstance> list() {
				List<ProcessInstance> list = new ArrayList<ProcessInstance>();
				for (Map<String, Object> row : jdbc.queryForList("SELECT * FROM JBPM4_EXECUTION WHERE PARENT_ IS NULL ORDER BY DBID_")) {
					list.add(new ExecutionImpl(row));
				}
				return list;
			}
		};
	}

	private ExecutionImpl execution(String sql, Object arg) {
		List<Map<String, Object>> rows = jdbc.queryForList(sql, arg);
		return rows.isEmpty() ? null : new ExecutionImpl(rows.get(0));
	}

	@Override
	public ProcessInstance findProcessInstanceById(String processInstanceId) {
		return execution("SELECT * FROM JBPM4_EXECUTION WHERE ID_ = ? AND PARENT_ IS NULL", processInstanceId);
	}

	@Override
	public Execution findExecutionById(String executionId) {
		return execution("SELECT * FROM JBPM4_EXECUTION WHERE ID_ = ?", executionId);
	}

	/** Removes a running instance's executions, tasks, their participations and its variables. */
	private void removeRunning(String processInstanceId) {
		String executions = "SELECT DBID_ FROM JBPM4_EXECUTION WHERE ID_ = ? OR ID_ LIKE ?";
		String tasks = "SELECT DBID_ FROM JBPM4_TASK WHERE EXECUTION_ID_ = ? OR EXECUTION_ID_ LIKE ?";
		Object[] ids = { processInstanceId, processInstanceId + ".%" };
		jdbc.update("DELETE FROM JBPM4_PARTICIPATION WHERE TASK_ IN (" + tasks + ")", ids);
		jdbc.update("DELETE FROM JBPM4_VARIABLE WHERE EXECUTION_ IN (" + executions + ") OR TASK_ IN (" + tasks + ")",
				processInstanceId, processInstanceId + ".%", processInstanceId, processInstanceId + ".%");
		jdbc.update("DELETE FROM JBPM4_TASK WHERE DBID_ IN (" + tasks + ")", ids);
		jdbc.update("DELETE FROM JBPM4_EXECUTION WHERE DBID_ IN (" + executions + ")", ids);
	}

	@Override
	public void endProcessInstance(String processInstanceId, String state) {
		// An unknown id throws IllegalArgumentException in this stub, where jBPM reports a missing
		// instance with its own JbpmException.
		if (findProcessInstanceById(processInstanceId) == null) {
			throw new IllegalArgumentException("no process instance with id " + processInstanceId);
		}
		removeRunning(processInstanceId);
		Date now = new Date();
		jdbc.update("UPDATE JBPM4_HIST_TASK SET STATE_ = ?, END_ = ? WHERE END_ IS NULL AND (EXECUTION_ = ? OR EXECUTION_ LIKE ?)",
				state, now, processInstanceId, processInstanceId + ".%");
		jdbc.update("UPDATE JBPM4_HIST_ACTINST SET END_ = ? WHERE END_ IS NULL AND (EXECUTION_ = ? OR EXECUTION_ LIKE ?)", now,
				processInstanceId, processInstanceId + ".%");
		jdbc.update("UPDATE JBPM4_HIST_PROCINST SET STATE_ = ?, END_ = ?, DURATION_ = DATEDIFF('MILLISECOND', START_, ?)"
				+ " WHERE ID_ = ?", state, now, now, processInstanceId);
	}

	// TaskService

	private List<Task> tasks(String sql, Object... args) {
		List<Task> list = new ArrayList<Task>();
		for (Map<String, Object> row : jdbc.queryForList(sql, args)) {
			list.add(new TaskImpl(row));
		}
		return list;
	}

	@Override
	public TaskQuery createTaskQuery() {
		return new TaskQuery() {
			private String assignee;
			private String order = "DBID_";

			@Override
			public TaskQuery assignee(String userId) {
				this.assignee = userId;
				return this;
			}

			@Override
			public TaskQuery orderDesc(String property) {
				this.order = ("createTime".equals(property) ? "CREATE_" : "DBID_") + " DESC";
				return this;
			}

			@Override
			public List<Task> list() {
				return assignee == null ? tasks("SELECT * FROM JBPM4_TASK ORDER BY " + order)
						: tasks("SELECT * FROM JBPM4_TASK WHERE ASSIGNEE_ = ? ORDER BY " + order, assignee);
			}
		};
	}

	@Override
	public List<Task> findGroupTasks(String userId) {
		return tasks("SELECT T.* FROM JBPM4_TASK T WHERE T.ASSIGNEE_ IS NULL AND T.DBID_ IN (SELECT P.TASK_ FROM"
				+ " JBPM4_PARTICIPATION P WHERE P.TYPE_ = 'candidate' AND (P.USERID_ = ? OR P.GROUPID_ IN (SELECT G.ID_ FROM"
				+ " JBPM4_ID_GROUP G, JBPM4_ID_MEMBERSHIP M, JBPM4_ID_USER U WHERE M.GROUP_ = G.DBID_ AND M.USER_ = U.DBID_"
				+ " AND U.ID_ = ?))) ORDER BY T.CREATE_ DESC", userId, userId);
	}

	@Override
	public Object getVariable(String taskId, String variableName) {
		List<Map<String, Object>> rows = jdbc.queryForList("SELECT V.STRING_VALUE_, V.LONG_VALUE_ FROM JBPM4_VARIABLE V,"
				+ " JBPM4_TASK T WHERE T.DBID_ = ? AND V.KEY_ = ? AND (V.TASK_ = T.DBID_ OR V.EXECUTION_ = T.EXECUTION_"
				+ " OR V.EXECUTION_ = T.PROCINST_) ORDER BY V.TASK_, V.DBID_", Long.valueOf(taskId), variableName);
		if (rows.isEmpty()) {
			return null;
		}
		Object value = rows.get(0).get("STRING_VALUE_");
		return value != null ? value : rows.get(0).get("LONG_VALUE_");
	}

	@Override
	public void takeTask(String taskId, String userId) {
		List<String> assignee = jdbc.queryForList("SELECT ASSIGNEE_ FROM JBPM4_TASK WHERE DBID_ = ?", String.class, Long.valueOf(taskId));
		// A missing or already assigned task throws IllegalStateException in this stub, where jBPM
		// throws JbpmException.
		if (assignee.isEmpty() || assignee.get(0) != null) {
			throw new IllegalStateException("task " + taskId + " is missing or already taken");
		}
		jdbc.update("UPDATE JBPM4_TASK SET ASSIGNEE_ = ? WHERE DBID_ = ?", userId, Long.valueOf(taskId));
		jdbc.update("UPDATE JBPM4_HIST_TASK SET ASSIGNEE_ = ? WHERE DBID_ = ?", userId, Long.valueOf(taskId));
	}

	// IdentityService

	@Override
	public void createUser(String userId, String givenName, String familyName, String businessEmail) {
		jdbc.update("INSERT INTO JBPM4_ID_USER VALUES (?, ?, NULL, ?, ?, ?)", nextId("JBPM4_ID_USER"), userId, givenName,
				familyName, businessEmail);
	}

	@Override
	public User findUserById(String userId) {
		List<User> users = users("SELECT * FROM JBPM4_ID_USER WHERE ID_ = ?", userId);
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public List<User> findUsers() {
		return users("SELECT * FROM JBPM4_ID_USER ORDER BY DBID_");
	}

	private List<User> users(String sql, Object... args) {
		List<User> list = new ArrayList<User>();
		for (Map<String, Object> row : jdbc.queryForList(sql, args)) {
			list.add(new UserImpl(row));
		}
		return list;
	}

	@Override
	public String createGroup(String groupName) {
		jdbc.update("INSERT INTO JBPM4_ID_GROUP VALUES (?, ?, ?, NULL, NULL)", nextId("JBPM4_ID_GROUP"), groupName, groupName);
		return groupName;
	}

	@Override
	public Group findGroupById(String groupId) {
		List<Group> groups = groups("SELECT ID_ FROM JBPM4_ID_GROUP WHERE ID_ = ?", groupId);
		return groups.isEmpty() ? null : groups.get(0);
	}

	@Override
	public void deleteGroup(String groupId) {
		jdbc.update("DELETE FROM JBPM4_ID_MEMBERSHIP WHERE GROUP_ IN (SELECT DBID_ FROM JBPM4_ID_GROUP WHERE ID_ = ?)", groupId);
		jdbc.update("DELETE FROM JBPM4_ID_GROUP WHERE ID_ = ?", groupId);
	}

	@Override
	public void createMembership(String userId, String groupId, String role) {
		// When the user or the group does not exist, this INSERT ... SELECT adds no row and
		// returns quietly, whereas jBPM throws JbpmException for a missing user or group.
		jdbc.update("INSERT INTO JBPM4_ID_MEMBERSHIP SELECT ?, U.DBID_, G.DBID_, ? FROM JBPM4_ID_USER U, JBPM4_ID_GROUP G"
				+ " WHERE U.ID_ = ? AND G.ID_ = ?", nextId("JBPM4_ID_MEMBERSHIP"), role, userId, groupId);
	}

	@Override
	public void deleteMembership(String userId, String groupId, String role) {
		jdbc.update("DELETE FROM JBPM4_ID_MEMBERSHIP WHERE NAME_ = ? AND USER_ IN (SELECT DBID_ FROM JBPM4_ID_USER WHERE ID_ = ?)"
				+ " AND GROUP_ IN (SELECT DBID_ FROM JBPM4_ID_GROUP WHERE ID_ = ?)", role, userId, groupId);
	}

	@Override
	public List<Group> findGroupsByUser(String userId) {
		return groups("SELECT G.ID_ FROM JBPM4_ID_GROUP G, JBPM4_ID_MEMBERSHIP M, JBPM4_ID_USER U WHERE M.GROUP_ = G.DBID_"
				+ " AND M.USER_ = U.DBID_ AND U.ID_ = ? ORDER BY G.DBID_", userId);
	}

	private List<Group> groups(String sql, Object... args) {
		List<Group> list = new ArrayList<Group>();
		for (final String id : jdbc.queryForList(sql, String.class, args)) {
			list.add(new Group() {
				@Override
				public String getId() {
					return id;
				}
			});
		}
		return list;
	}

	// HistoryService

	@Override
	public HistoryTaskQuery createHistoryTaskQuery() {
		return new HistoryTaskQuery() {
			private String assignee;

			@Override
			public HistoryTaskQuery assignee(String userId) {
				this.assignee = userId;
				return this;
			}

			@Override
			public List<HistoryTask> list() {
				List<HistoryTask> list = new ArrayList<HistoryTask>();
				String sql = "SELECT * FROM JBPM4_HIST_TASK" + (assignee == null ? "" : " WHERE ASSIGNEE_ = ?") + " ORDER BY DBID_";
				for (Map<String, Object> row : jdbc.queryForList(sql, assignee == null ? new Object[0] : new Object[] { assignee })) {
					list.add(new HistoryTaskImpl(row));
				}
				return list;
			}
		};
	}

	// the objects handed out

	public static class ProcessDefinitionImpl implements ProcessDefinition {
		private final String deploymentId;
		private final Map<String, Object> props = new LinkedHashMap<String, Object>();

		ProcessDefinitionImpl(String deploymentId) {
			this.deploymentId = deploymentId;
		}

		public String getId() {
			return text(props.get("pdid"));
		}

		public String getKey() {
			return text(props.get("pdkey"));
		}

		public String getName() {
			return text(props.get("pdname"));
		}

		public int getVersion() {
			return ((Number) props.get("pdversion")).intValue();
		}

		public String getDeploymentId() {
			return deploymentId;
		}

		public String getDescription() {
			return text(props.get("pddescription"));
		}

		public String getImageResourceName() {
			return text(props.get("pdimage"));
		}
	}

	public class ExecutionImpl implements ProcessInstance {
		private final Map<String, Object> row;

		ExecutionImpl(Map<String, Object> row) {
			this.row = row;
		}

		public String getId() {
			return text(row.get("ID_"));
		}

		public String getProcessDefinitionId() {
			return text(row.get("PROCDEFID_"));
		}

		public ProcessInstance getProcessInstance() {
			Object instance = row.get("INSTANCE_");
			if (instance == null || instance.equals(row.get("DBID_"))) {
				return this;
			}
			return execution("SELECT * FROM JBPM4_EXECUTION WHERE DBID_ = ?", instance);
		}

		public Set<String> findActiveActivityNames() {
			return new LinkedHashSet<String>(jdbc.queryForList("SELECT ACTIVITYNAME_ FROM JBPM4_EXECUTION WHERE"
					+ " (DBID_ = ? OR INSTANCE_ = ?) AND ACTIVITYNAME_ IS NOT NULL ORDER BY DBID_", String.class,
					row.get("DBID_"), row.get("DBID_")));
		}
	}

	public static class TaskImpl implements Task {
		private final Map<String, Object> row;

		TaskImpl(Map<String, Object> row) {
			this.row = row;
		}

		public String getId() {
			return text(row.get("DBID_"));
		}

		public String getName() {
			return text(row.get("NAME_"));
		}

		public String getAssignee() {
			return text(row.get("ASSIGNEE_"));
		}

		public Date getCreateTime() {
			return (Date) row.get("CREATE_");
		}

		public String getExecutionId() {
			return text(row.get("EXECUTION_ID_"));
		}

		public String getFormResourceName() {
			return text(row.get("FORM_"));
		}
	}

	public static class HistoryTaskImpl implements HistoryTask {
		private final Map<String, Object> row;

		HistoryTaskImpl(Map<String, Object> row) {
			this.row = row;
		}

		public String getId() {
			return text(row.get("DBID_"));
		}

		public String getAssignee() {
			return text(row.get("ASSIGNEE_"));
		}

		public Date getCreateTime() {
			return (Date) row.get("CREATE_");
		}

		public Date getEndTime() {
			return (Date) row.get("END_");
		}

		public long getDuration() {
			return row.get("DURATION_") == null ? 0 : ((Number) row.get("DURATION_")).longValue();
		}

		public String getExecutionId() {
			return text(row.get("EXECUTION_"));
		}

		public String getOutcome() {
			return text(row.get("OUTCOME_"));
		}

		public String getState() {
			return text(row.get("STATE_"));
		}
	}

	public static class UserImpl implements User {
		private final Map<String, Object> row;

		UserImpl(Map<String, Object> row) {
			this.row = row;
		}

		public String getId() {
			return text(row.get("ID_"));
		}

		public String getGivenName() {
			return text(row.get("GIVENNAME_"));
		}

		public String getFamilyName() {
			return text(row.get("FAMILYNAME_"));
		}

		public String getBusinessEmail() {
			return text(row.get("BUSINESSEMAIL_"));
		}
	}

	public static class Coordinates implements ActivityCoordinates {
		private final int x, y, width, height;

		Coordinates(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
