/*
 * Serves the workflow-instance page and a JSON lookup of where a running instance currently is.
 * flowInstance takes the logged-in user from the "RealUser" session attribute and gathers deployed
 * definitions, started instances, and the user's personal and group tasks from ProcessService. It
 * hands them to the JSP in a single "data" request attribute. viewInstanceState returns the
 * current activity's box together with an image name derived from the instance id.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.dao.SysUserRole;
import com.jallarex.framework.entity.ProcessDefinitionPojo;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.model.ActivityCoordinates;
import org.jbpm.api.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

//对jbpm中流程实列进行操作的相关EVENT映射
@Controller
public class JbpmFlowInstanceController {
	
    @Autowired
    private ProcessEngine processEngine;
	@Autowired
	private ProcessService processService;
	@Autowired
	private SysUserRole sysUserRole;
	
	@RequestMapping(value = "/jbpm/flowinstance")
	public String flowInstance(HttpServletRequest request) {
		// Needs a logged-in session, because LoginController.login stores the user under
		// "RealUser"; without it user is null and the next line throws.
		UserInfoPojo user = (UserInfoPojo) request.getSession().getAttribute("RealUser");
		String username = user.getLogin_code();
		List<ProcessDefinitionPojo> pdlist = processService.getDeployedProcessDefinition();
		List<ProcessInstance> pilist = processService.getStartedProcessInstance();
		List<Task> tasklist = processService.getUserTasks(username);
		List<Task> grouptasklist = processService.getUserGroupsTasks(username);
		// The JSP reads all four lists from this one map, under the keys pdlist, pilist, tasklist
		// and grouptasklist.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("pdlist",pdlist);
		data.put("pilist",pilist);
		data.put("tasklist",tasklist);
		data.put("grouptasklist", grouptasklist);
		request.setAttribute("data", data);
		return "sysview/flowinstance.jsp";
	}
	/**
	 * @param instanceId 当前流程实列ID
	 * @param request servlet描述方法
	 */
	@ResponseBody
	@RequestMapping(value = "/jbpm/viewStatus")
	public List<String> viewInstanceState(String instanceId,HttpServletRequest request){
		ActivityCoordinates ac = processService.getCurrentInstanceState(instanceId);
		List<String> params = new ArrayList<String>();
		// The box is sent as "x,y,width,height" at index 0 of the reply, with the image name at
		// index 1.
		String str =  ac.getX()+","+ac.getY()+","+ac.getWidth()+","+ac.getHeight();
		// Dots become commas and the id is cut at the first comma, so only the text before the
		// first dot or comma is kept; for example "leave.7" becomes "leave,7", then "leave", then
		// "leave.png".
		String img = instanceId.replace(".", ",").split(",")[0]+".png";
		params.add(str);
		params.add(img);
		return params;
	}
}
