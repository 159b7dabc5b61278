/*
 * Wraps the jBPM process engine's repository, execution, task, identity and history services to
 * deploy process files, list tasks, manage group membership and read task history, and converts
 * engine objects into the application's pojo types. Task lists from getUserTasks or
 * getUserGroupsTasks can be passed to switchTaskToPojo. For each task that has an execution, it
 * resolves the process instance and calls queryTaskData, a hand-built SQL query through
 * SystemBaseDAO, for the process name and sender. Every method gets its service from the one
 * injected ProcessEngine, and the class keeps no per-call state.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.SystemBaseDAO;
import com.jallarex.framework.entity.JbpmHistoryTask;
import com.jallarex.framework.entity.JbpmTaskPojo;
import com.jallarex.framework.entity.JbpmUserPojo;
import com.jallarex.framework.entity.ProcessDefinitionPojo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.api.ExecutionService;
import org.jbpm.api.IdentityService;
import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.RepositoryService;
import org.jbpm.api.TaskService;
import org.jbpm.api.history.HistoryTask;
import org.jbpm.api.identity.Group;
import org.jbpm.api.identity.User;
import org.jbpm.api.model.ActivityCoordinates;
import org.jbpm.api.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessService {
    /**
     * Shared engine; each method asks it for the service it needs, so no service is held in a
     * field.
     */
    @Autowired
    private ProcessEngine processEngine;

    /**
     * Runs the raw SQL built in queryTaskData.
     */
    @Autowired
    private SystemBaseDAO systemBaseDAO;

    /**
     * Classpath folder that deployProcessDefinition prefixes to the file name.
     */
    private static final String XMLDIR = "jpdl/";

    /**
     * Resolves "jpdl/" + fileName through the thread's context class loader, so the file must be
     * on the classpath. Returns the engine's deployment id, or null when no such resource exists
     * and nothing is deployed.
     */
    public String deployProcessDefinition(String fileName) {
        RepositoryService repositoryService = processEngine.getRepositoryService();
        String xmlFilePath = XMLDIR + fileName;
        URL url = Thread.currentThread().getContextClassLoader().getResource(xmlFilePath);
        String deployedId = null;
        if (url != null) {
            deployedId = repositoryService.createDeployment().addResourceFromUrl(url).deploy();
        }
        return deployedId;
    }

    /**
     * 流程定义
     *
     * @return
     */
    public List<ProcessDefinitionPojo> getDeployedProcessDefinition() {
        // Stays null only if the engine query yields a null list; an empty list gives an empty
        // pojo list.
        List<ProcessDefinitionPojo> pdpojolist = null;
        RepositoryService repositoryService = processEngine.getRepositoryService();
        List<ProcessDefinition> pdList = repositoryService.createProcessDefinitionQuery().list();
        if (pdList != null) {
            pdpojolist = formatProcessDefinitionEntity(pdList);
        }
        return pdpojolist;
    }

    /**
     * Copies each definition's deployment id, description, id, image resource name, key, name and
     * version into a new pojo, keeping the query's order. A null input gives null.
     */
    private static List<ProcessDefinitionPojo> formatProcessDefinitionEntity(List<ProcessDefinition> pdList) {
        List<ProcessDefinitionPojo> pdpojolist = null;
        if (pdList != null) {
            pdpojolist = new ArrayList<ProcessDefinitionPojo>();
            for (ProcessDefinition pd : pdList) {
                ProcessDefinitionPojo pojo = new ProcessDefinitionPojo();
                pojo.setDeployementid(pd.getDeploymentId());
                pojo.setDescription(pd.getDescription());
                pojo.setId(pd.getId());
                pojo.setImagename(pd.getImageResourceName());
                pojo.setKey(pd.getKey());
                pojo.setName(pd.getName());
                pojo.setVersion(pd.getVersion());
                pdpojolist.add(pojo);
            }
            return pdpojolist;
        }
        return pdpojolist;
    }

    /**
     * 启动执行流程
     *
     * @return
     */
    public List<ProcessInstance> getStartedProcessInstance() {
        // Lists every process instance the engine currently holds, with no filter.
        ExecutionService executionService = processEngine.getExecutionService();
        List<ProcessInstance> piList = executionService.createProcessInstanceQuery().list();
        return piList;
    }

    /**
     * 查询个人任务
     *
     * @param username
     * @return
     */
    public List<Task> getUserTasks(String username) {
        // Only tasks assigned directly to this user, newest createTime first; group tasks come
        // from getUserGroupsTasks.
        TaskService taskService = processEngine.getTaskService();
        List<Task> taskList = taskService.createTaskQuery().assignee(username).orderDesc("createTime")
                .list();
        return taskList;
    }

    /**
     * 查询组任务
     *
     * @param username
     * @return
     */
    public List<Task> getUserGroupsTasks(String username) {
        TaskService taskService = processEngine.getTaskService();
        // The engine finds tasks offered to the groups the user belongs to, so the result depends
        // on memberships made through createMemberShip.
        List<Task> groupTaskList = taskService.findGroupTasks(username);
        return groupTaskList;
    }

    /**
     * 根据流程实例编号查询对应的流程定义实体类
     *
     * @param processInstanceId
     * @return
     */
    public ProcessDefinition getPdByInstanceId(String processInstanceId) {

        RepositoryService repositoryService = processEngine.getRepositoryService();
        ExecutionService executionService = processEngine.getExecutionService();

        // Goes from instance id to its process definition id, then runs a definition query on that
        // id, which gives at most one definition.
        ProcessInstance processInstance = executionService.findProcessInstanceById(processInstanceId);
        String processDefinitionId = processInstance.getProcessDefinitionId();

        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
                .processDefinitionId(processDefinitionId).uniqueResult();
        return processDefinition;
    }

    /**
     * 级联删除流程定义
     *
     * @param processDefinitionId
     */
    public void removeProcessDefinition(String processDefinitionId) {
        // The argument is passed as a deployment id, so callers must supply the id that
        // deployProcessDefinition returned (the pojo's deployment id), not a definition id. The
        // cascade also removes the deployment's instances and history.
        RepositoryService repositoryService = processEngine.getRepositoryService();
        // 级联删除流程（执行过的也删除）
        repositoryService.deleteDeploymentCascade(processDefinitionId);
    }

    /**
     * 根据流程实例编号定位位置
     *
     * @param processInstanceId
     * @return
     */
    public ActivityCoordinates getCurrentInstanceState(String processInstanceId) {
        RepositoryService repositoryService = processEngine.getRepositoryService();
        ExecutionService executionService = processEngine.getExecutionService();

        ProcessInstance processInstance = executionService.findProcessInstanceById(processInstanceId);
        // Only the first name the set's iterator yields is used. If the instance has several
        // active activities, the choice depends on set order, and an empty set makes next() throw
        // NoSuchElementException.
        Set<String> activityNames = processInstance.findActiveActivityNames();
        ActivityCoordinates ac = repositoryService.getActivityCoordinates(processInstance.getProcessDefinitionId(),
                activityNames.iterator().next());
        return ac;
    }

    /**
     * 创建用户组
     *
     * @param groupName
     * @return
     */
    public String createUserGroup(String groupName) {
        IdentityService identityService = processEngine.getIdentityService();
        // Returns the id the engine assigns to the new group, which is the groupId that
        // createMemberShip and loadGroupAllUsers expect.
        return identityService.createGroup(groupName);
    }

    /**
     * 将jbpm用户加到用户组信息表中
     *
     * @param userName
     * @param groupId
     */
    public void createMemberShip(String userName, String groupId) {
        IdentityService identityService = processEngine.getIdentityService();
        // The membership needs an existing engine user, so a missing one is created first with a
        // fixed email string.
        User u = identityService.findUserById(userName);
        if (u == null) {
            createJbpmUser(userName, "user@mail.example");
        }

        // The role string must match the one in deleteMemberShip, or that delete will not find
        // this row.
        identityService.createMembership(userName, groupId, "developers");
    }

    /**
     * 仿照jbpm用户创建新用户
     *
     * @param userName
     * @param email
     */
    public void createJbpmUser(String userName, String email) {
        IdentityService identityService = processEngine.getIdentityService();
        // The user name serves as id, given name and family name alike.
        identityService.createUser(userName, userName, userName, email);
    }

    /**
     * 删除用户组信息表记录
     *
     * @param userId
     * @param groupId
     */
    public void deleteMemberShip(String userId, String groupId) {
        IdentityService identityService = processEngine.getIdentityService();
        // Only removes a membership made with the same fixed role string as createMemberShip.
        identityService.deleteMembership(userId, groupId, "developers");
    }

    /**
     * 加载单个组所有用户
     *
     * @param groupId
     * @return
     */
    public List<JbpmUserPojo> loadGroupAllUsers(String groupId) {
        List<User> groupUserList = new ArrayList<User>();
        IdentityService identityService = processEngine.getIdentityService();
        // Scans every engine user and makes one findGroupsByUser call per user. Group ids are
        // compared ignoring case, so a user in two groups whose ids differ only in case is added
        // twice.
        List<User> jbpmAllUsers = identityService.findUsers();
        for (User user : jbpmAllUsers) {
            List<Group> groups = identityService.findGroupsByUser(user.getId());
            if (groups != null && groups.size() > 0) {
                for (Group group : groups) {
                    if (group.getId().equalsIgnoreCase(groupId)) {
                        groupUserList.add(user);
                    }
                }
            }
        }
        // No member gives null rather than an empty list.
        if (groupUserList.size() > 0) {
            return switchJbpmUserPojo(groupUserList);
        }
        return null;
    }

    /**
     * Business email becomes the pojo's email address; null or empty input gives null.
     */
    private static List<JbpmUserPojo> switchJbpmUserPojo(List<User> ulist) {
        List<JbpmUserPojo> jupojoList = null;
        if (ulist != null && ulist.size() > 0) {
            jupojoList = new ArrayList<JbpmUserPojo>();
            for (User user : ulist) {
                JbpmUserPojo jup = new JbpmUserPojo();
                jup.setId(user.getId());
                jup.setGivenname(user.getGivenName());
                jup.setFamilyname(user.getFamilyName());
                jup.setEmailaddress(user.getBusinessEmail());
                jupojoList.add(jup);
            }
            return jupojoList;
        }
        return jupojoList;
    }

    /**
     * List<Task> 转换成 List<JbpmTaskPojo>
     *
     * @param tasks
     * @return
     */
    public List<JbpmTaskPojo> switchTaskToPojo(List<Task> tasks, String uname) {
        // Null or empty input gives null. uname is copied unchanged onto every pojo.
        List<JbpmTaskPojo> list = null;
        if (tasks != null && tasks.size() > 0) {
            list = new ArrayList<JbpmTaskPojo>();
            for (Task task : tasks) {
                JbpmTaskPojo jt = new JbpmTaskPojo();
                jt.setId(task.getId());
                jt.setName(task.getName());
                jt.setFormResourceName(task.getFormResourceName());
                jt.setCreatetime(task.getCreateTime());
                jt.setAssignee(task.getAssignee());
                jt.setUname(uname);
                // Stays "" for a task without an execution id, and then queryTaskData is skipped,
                // so process name and sender stay unset.
                String instanceId = "";
                String executionId = task.getExecutionId();
                if (executionId != null && !executionId.equals("")) {
                    instanceId = processEngine.getExecutionService().findExecutionById(executionId)
                            .getProcessInstance().getId();
                }
                jt.setInstanceid(instanceId);
                // Runs one SQL query per task of an instance. Both map values must be non-null, since
                // toString is called on them.
                if (!"".equals(instanceId)) {
                    Map<String, Object> taskData = queryTaskData(task.getExecutionId(), task.getId());
                    jt.setProcessname(taskData.get("流程名称").toString());
                    jt.setSendman(taskData.get("发送人").toString());
                }
                // 该任务的描述 Task description
                TaskService taskService = processEngine.getTaskService();
                // Reads the task variable "description"; the cast requires it to be a String or
                // absent.
                String taskcontent = (String) taskService.getVariable(task.getId(), "description");
                jt.setTaskcontent(taskcontent);
                list.add(jt);
            }
            return list;
        }
        return list;
    }

    /**
     * 根据指定的人查看组内人已经完成的任务
     *
     * @return
     */
    public List<HistoryTask> getHistoryTaskByAssignee(String userName) {
        List<HistoryTask> list = null;
        // Null or "" gives null. Otherwise the query result is returned.
        if (userName != null && !"".equals(userName)) {
            list = processEngine.getHistoryService().createHistoryTaskQuery().assignee(userName).list();
        }
        return list;
    }

    /**
     * 将组或个人列表转换成JbpmHistoryTask 类型
     *
     * @param historyTask
     * @return
     */
    public List<JbpmHistoryTask> switchHistoryTaskToPojo(List<HistoryTask> historyTask) {
        // Copies assignee, times, duration, execution id, id, outcome and state one to one; null
        // or empty input gives null.
        List<JbpmHistoryTask> jhtaskList = null;
        if (historyTask != null && historyTask.size() > 0) {
            jhtaskList = new ArrayList<JbpmHistoryTask>();
            for (HistoryTask ht : historyTask) {
                JbpmHistoryTask jhtPojo = new JbpmHistoryTask();
                jhtPojo.setAssignee(ht.getAssignee());
                jhtPojo.setCreatetime(ht.getCreateTime());
                jhtPojo.setDuration(ht.getDuration());
                jhtPojo.setEndtime(ht.getEndTime());
                jhtPojo.setExcutionid(ht.getExecutionId());
                jhtPojo.setId(ht.getId());
                jhtPojo.setOutcome(ht.getOutcome());
                jhtPojo.setState(ht.getState());
                jhtaskList.add(jhtPojo);
            }
            return jhtaskList;
        }
        return jhtaskList;
    }

    /**
     * 查询流程名称、发送人、当前流程节点
     *
     * @param executionId
     * @param taskId
     * @return
     */
    public Map<String, Object> queryTaskData(String executionId, String taskId) {
        // SQL
        String sql = "SELECT DISTINCT A.ID_,  " //
                + " (SELECT T.NAME FROM JF_DICTIONARY T WHERE T.PARENT_ID = '435' AND T.DELETE_BIT = '0' AND T.CODE = SUBSTR(A.ID_, 0, INSTR(A.ID_, '.') - 1))||FN_TASKNAME(A.ID_) 流程名称,  " //
                + " NVL((SELECT T.NAME FROM JF_USER T WHERE T.LOGIN_CODE =  "
                + "  	(SELECT DISTINCT FIRST_VALUE(X.ASSIGNEE_) OVER(ORDER BY X.END_ DESC) FROM JBPM4_HIST_TASK X "
                + "                           WHERE SUBSTR(X.EXECUTION_, 1, LENGTH(A.ID_)) = A.ID_ AND X.DBID_ < C.DBID_) " //
                + "      AND ROWNUM = 1),' ') 发送人, " + " A.PROCDEFID_, "
                + "NVL((SELECT to_char(WM_CONCAT(DISTINCT T.NAME_)) FROM JBPM4_TASK T WHERE T.EXECUTION_ID_ LIKE A.ID_ || '%' ),'已完成') CURTASK "
                + " FROM JBPM4_HIST_PROCINST A, JBPM4_HIST_ACTINST B, JBPM4_HIST_TASK C "
                + " WHERE A.ID_ = SUBSTR(B.EXECUTION_, 1, LENGTH(A.ID_)) " + "  AND B.HTASK_ = C.DBID_ "
                + " AND A.STATE_ <> 'cancel' "; //取消状态的不抓取

        // Execution ids with more than one dot are cut at the second dot to get the instance id.
        // Example: "order.1.2" has two dots; indexOf(".") is 5, the next dot is at 7, so
        // substring(0, 7) gives "order.1".
        if (counter(executionId, '.') > 1) {
            sql += "  AND A.ID_ = '" + escapeLiteral(executionId.substring(0, executionId.indexOf(".", executionId.indexOf(".") + 1))) + "' ";
        } else {
            sql += "  AND A.ID_ = '" + escapeLiteral(executionId) + "' ";
        }
        // taskId is the DBID_ of the history task row C.
        sql += "  AND C.DBID_ = '" + escapeLiteral(taskId) + "' ";
        // The full SQL text, with the escaped ids, is printed to standard out on every call.
        System.out.println("queryTaskData SQL:" + sql);
        List<Map<String, Object>> list = systemBaseDAO.query(sql);
        // Only the first row is used; a query with no rows makes get(0) throw
        // IndexOutOfBoundsException.
        return list.get(0);
    }

    /**
     * Doubles each single quote, so a value such as O'Neil stays inside its quoted SQL literal;
     * null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts exact matches of ch; a null s throws NullPointerException.
     */
    public int counter(String s, char ch) {
        int count = 0;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == ch)
                count++;
        return count;
    }

}
