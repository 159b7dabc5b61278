/*
 * Provides JSON endpoints for managing process definitions and identity groups. They list
 * definition files, deploy and remove definitions, read task nodes from a definition file, and
 * maintain group membership through ProcessService and the engine's IdentityService. saveMembers
 * calls loadGroupsUsers to find the current members so it can clear the group before adding the
 * submitted users. groupExists either reports a group's current members or creates the group.
 * loadTaskFormOnLogin picks a form name from the user's tasks, and cancelProcessByInstanceId ends
 * an instance and reports 1 or 0.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.dao.SysUserRole;
import com.jallarex.framework.entity.JbpmTaskNode;
import com.jallarex.framework.entity.JbpmUserPojo;
import com.jallarex.framework.entity.ProcessDefinitionFile;
import com.jallarex.framework.entity.ProcessDefinitionPojo;
import com.jallarex.framework.entity.User;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.JbpmWorkFlowService;
import com.jallarex.framework.service.PdFileService;
import com.jallarex.framework.service.ProcessService;
import com.jallarex.framework.service.SaxReadXmlService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jbpm.api.ExecutionService;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.identity.Group;
import org.jbpm.api.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

//jbpm中对流程定义进行操作的相关EVENT映射类
@Controller
public class JbpmWorkFlowController {
	/**
	 * @param pdFileService 读取指定文件夹的流程定义文件
	 * @param saxReadXmlService 读取流程定义文件
	 * @param processService 对流程定义文件进行部署的service
	 */
	@Autowired
	private PdFileService pdFileService;
	@Autowired
	private SaxReadXmlService saxReadXmlService;
	@Autowired
	private ProcessService processService;
	@Autowired
	private JbpmWorkFlowService jbpmWorkFlowService;
	
    @Autowired
    private ProcessEngine processEngine;
	@Autowired
	private SysUserRole sysUserRole;
	
	//初始化默认的存放流程定义文件的文件夹
	//读取指定文件夹文件，并返回基本信息
	@ResponseBody
	@RequestMapping(value = "/jbpm/loadAllPdFile")
	public List<ProcessDefinitionFile> uploadedPdFile(HttpServletRequest request) throws Exception{
		String path = request.getRealPath("/WEB-INF/classes/jpdl");
		File dir = new File(path);
	    // mkdir creates only the last folder, so this works only when /WEB-INF/classes already
	    // exists under the real path.
	    if (!dir.exists()) {// 测试此虚拟目录是否存在,没有则创建
	        dir.mkdir();
	        System.out.println("成功创建目录: " + path);
	    }
		List<ProcessDefinitionFile> pdflist = null;
		try {
			// The stack trace is printed and the exception rethrown, so the request still fails
			// instead of returning null.
			pdflist = pdFileService.ListJbpmDirFiles();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return pdflist;
	}
	//加载所有的已部署流程定义
	@ResponseBody
	@RequestMapping(value = "/jbpm/loadAllDeployedPd")
	public List<ProcessDefinitionPojo> loadDeployedProcessDefinition(){
		return processService.getDeployedProcessDefinition();
	}
	/**
	 * @param fileName 流程定义文件的路径参数
	 * @return 返回该流程定义文件中所有的任务节点信息
	 */
	@ResponseBody
	@RequestMapping(value = "/jbpm/loadTasks")
	public List<JbpmTaskNode> loadTaskList(String fileName) {
		List<JbpmTaskNode> tnodeList = null;
		// A null or empty fileName returns null rather than an empty list.
		if(fileName != null && !"".equals(fileName)) {
			tnodeList = saxReadXmlService.getTaskNodes(fileName);
		}
		return tnodeList;
	}
	//部署流程定义文件
	@ResponseBody
	@RequestMapping(value = "/jbpm/deployeProcessDefiniton")
	public Map<String,Object> deployeProcessDefiniton(String fileName){
		Map<String,Object> map = new HashMap<String,Object>();
		// With no fileName the map stays empty, so the client can tell a skipped deploy by the
		// missing "flag" key.
		if(fileName != null && !"".equals(fileName)){
			String deployedId = processService.deployProcessDefinition(fileName);
			map.put("deployedId", deployedId);
			map.put("flag", "success");
		}
		return map;
	}
	//读取Javaframe中所有用户
	@ResponseBody
	@RequestMapping(value = "/jbpm/loadJfUsers")
	public List<User> loadJavaframeAllUsers(){
		return jbpmWorkFlowService.queryJavaFrameAllUsers();
	}
	/**
	 * @param groupId 分配给指定ACTOR的组ID
	 * @param us 用户编号字符串
	 */
	@ResponseBody
	@RequestMapping(value = "/jbpm/saveMembers")
	public Map<String,Object> saveMembers(String groupId,String us){
		// Starting from an empty array makes a null or empty us count as zero users, which routes
		// the call to the clearing branch below.
		String[] users = new String[0];
		if(us != null && !"".equals(us)) {
			users = us.split(",");
		}
		// Current members are read before any change so that every one of them can be deleted.
		List<JbpmUserPojo> jupList = loadGroupsUsers(groupId);
		// Replaces the membership, not merges it: with us "a,b" and current members [b,c], b and c
		// are deleted first, then a and b are added.
		if(groupId != null && users.length > 0) {
			if(jupList != null){                  
				for(JbpmUserPojo jupj : jupList){   
					 processService.deleteMemberShip(jupj.getId(),groupId);
				}	
			}
			List<String> remainUsers = formatMembers(users);
			for(String s : remainUsers) {
				processService.createMemberShip(s, groupId);
			}
		}else if(jupList != null && jupList.size() > 0) {
			for(int i=0;i<jupList.size();i++) {
				processService.deleteMemberShip(jupList.get(i).getId(), groupId);
			}
		}
		Map<String,Object> map = new HashMap<String,Object>();
		// The reply reports success in every branch, including when nothing was changed.
		map.put("flag", "success");
		return map;
	}
	//将用户编号数组转为列表
	private List<String> formatMembers(String[] users){
		List<String> remain = new ArrayList<String>();
		for(int i=0;i<users.length;i++) {
			remain.add(users[i]);
		}
		return remain;
	}
	/**
	 * @param userId 
	 * @param groupId
	 * @return 删除USER与GROUP之间的关系
	 */
	@ResponseBody
	@RequestMapping(value = "/jbpm/removeMembers")
	public Map<String,Object> removeMembers(String userId,String groupId){
		// Only null values are blocked; empty strings are still passed to the service.
		if(userId != null && groupId != null){
			 processService.deleteMemberShip(userId,groupId);
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("flag", "success");
		return map;
	}
	@ResponseBody
	@RequestMapping(value = "/jbpm/deleteGroup")
	public Map<String,Object> deleteGroup(String groupId) {
		if(groupId != null && !"".equals(groupId)) {
			processEngine.getIdentityService().deleteGroup(groupId);
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("flag", "success");
		return map;
	}
	/**
	 * @param groupId 组ID
	 * @return 返回指定组里边的所有用户
	 */
	@ResponseBody
	@RequestMapping(value = "/jbpm/loadGroupsUsers")
	public List<JbpmUserPojo> loadGroupsUsers(String groupId) {
		List<JbpmUserPojo> list = null;
		if(groupId != null && !"".equals(groupId)) {
			list = processService.loadGroupAllUsers(groupId);
		}
		return list;
	}
	//通过组ID检测该组ID对应组的数据是否在数据库中存在
	@ResponseBody
	@RequestMapping(value = "/jbpm/groupexists")
	public Map<String,Object> groupExists(String groupId){
		Map<String,Object> map = new HashMap<String,Object>();
		// An existing group with members returns them and echoes groupId as "newgroup"; an
		// existing group with no members returns an empty map.
		Group group = processEngine.getIdentityService().findGroupById(groupId);
		if(group != null ) {
			List<JbpmUserPojo> juplist = loadGroupsUsers(groupId);
			if(juplist != null && juplist.size() > 0) {
				map.put("groupusers", juplist);
				map.put("newgroup", groupId);
			}
		}else {
			// A missing group is created, and the id returned by the service is sent back with
			// "groupusers" set to null.
			String newgroup = processService.createUserGroup(groupId);
			map.put("newgroup", newgroup);
			map.put("groupusers", null);
		}
		return map;
	}
	@ResponseBody
	@RequestMapping(value = "/jbpm/removeProcessDefinition")
	public Map<String,Object> removeProcessDefinition(String pdId) {
		processService.removeProcessDefinition(pdId);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("flag", "success");
		return map;
	}
	@ResponseBody
	@RequestMapping(value = "/jbpm/loadTaskFormOnLogin")
	public String loadTaskFormOnLogin(HttpServletRequest request) {
		UserInfoPojo user = (UserInfoPojo) request.getSession().getAttribute("RealUser");
		String loginCode = user.getLogin_code();
		List<Task> tasklist = processService.getUserTasks(loginCode);
		List<Task> grouptasklist = processService.getUserGroupsTasks(loginCode);
		// Personal tasks take precedence: the form resource name of the first one is returned,
		// group tasks only produce the fixed "demo", and no tasks at all produce "".
		if(tasklist != null && tasklist.size() > 0) {
			return tasklist.get(0).getFormResourceName();
		}else if(grouptasklist != null && grouptasklist.size() > 0) {
			return "demo";
		}else {
			return "";
		}
	}
	@ResponseBody
	@RequestMapping(value = "/jbpm/cancelProcessbyinstanceid")
	public int cancelProcessByInstanceId(String instanceId) {
		try {
			ExecutionService executionService = processEngine.getExecutionService();
			// "cancel" is passed as the end state of the instance; any exception from the engine
			// is printed and reported as 0.
			executionService.endProcessInstance(instanceId, "cancel");
			return 1;
		}catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

  
}
