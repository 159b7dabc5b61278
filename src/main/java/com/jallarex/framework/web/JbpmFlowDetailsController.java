/*
 * Views over jBPM 4 process data: listing deployed definitions, a detail page, a search of
 * finished process instances by applicant, and a list of the current user's completed history
 * tasks. queryProcessInstance looks up users by name and, for each one, builds a SQL query over
 * jbpm4_hist_procinst filtered by the applicant variable and an optional type and date range, then
 * merges the results and tags each row with that user's name. flowdetails reads the logged-in user
 * from the "RealUser" session attribute and hands the sorted tasks to the view in a "data" map.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.dao.JbpmWorkFlowDao;
import com.jallarex.framework.dao.SysUserRole;
import com.jallarex.framework.dao.SystemBaseDAO;
import com.jallarex.framework.entity.JbpmHistoryTask;
import com.jallarex.framework.entity.ProcessDefinitionPojo;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.ProcessService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JbpmFlowDetailsController {
	
	@Autowired
	private ProcessEngine processEngine;
	
	@Autowired
	private ProcessService processService;
	
	@Autowired
	private SysUserRole sysUserRole;
	@Autowired
	private JbpmWorkFlowDao jbpmWorkFlowDao;
	
	@Autowired
	private SystemBaseDAO sysBaseDao;
	
	
	@RequestMapping("/jbpm/loadProType")
	@ResponseBody
	public List<ProcessDefinitionPojo> loadProType(HttpServletRequest request){
		return this.processService.getDeployedProcessDefinition();
	}
	
	
	@RequestMapping("/jbpm/details")
	public String forwardFlowDetails(HttpServletRequest request, HttpServletResponse response,
									String id,String instanceid) {
		
		RepositoryService repositoryService = this.processEngine.getRepositoryService();
		// Every deployed definition is scanned, and each one whose id equals instanceid sets pdkey
		// and pdid, so when several match, the last one wins.
		List<ProcessDefinition> pdlist = repositoryService.createProcessDefinitionQuery().list();
		for(int i=0;i<pdlist.size();i++) {
			if(instanceid.equals(pdlist.get(i).getId())) {
				request.setAttribute("pdkey", pdlist.get(i).getKey());
				request.setAttribute("pdid",id);
			}
		}
		return "/sysview/flowdetails";
	}
	
	@RequestMapping("/jbpm/queryProcessInstance")
	@ResponseBody
	public List<Map<String,Object>> queryProcessInstance(String proposer,String flowtype,
										String startDate,String endDate) throws ParseException{
		List<Map<String,Object>> pilist = new ArrayList<Map<String,Object>>();
		//根据申请人名字，查询对应的用户
		List<Map<String,Object>> userlist = jbpmWorkFlowDao.loadUserByName(proposer);
		// When no user matches the name, the method returns null rather than an empty list.
		if(userlist!=null&&userlist.size()>0){
			// The nextidx_=1 condition is part of every query, and the buffer is rebuilt at the
			// end of each pass so that one user's filters never carry into the next.
			StringBuffer sql = new StringBuffer("select * from jbpm4_hist_procinst t where t.nextidx_=1 ");
			for(int i=0;i<userlist.size();i++){
				Map<String,Object> map = userlist.get(i);
				String loginCode = String.valueOf(map.get("LOGIN_CODE"));
				String username = String.valueOf(map.get("NAME"));
				// Single quotes in each value are doubled before the value goes inside an SQL
				// string literal, so a'b becomes a''b.
				sql.append(new StringBuilder("and t.dbid_ in (select v.execution_ from jbpm4_variable v where v.key_='applicant' and v.string_value_ ='")
						.append(loginCode.replace("'", "''")).append("')").toString());
				if(flowtype!=null&&!"".equals(flowtype)){
					sql.append(new StringBuilder("and t.procdefid_=").append("'").append(flowtype.replace("'", "''")).append("'").toString());
				}
				if(startDate!=null&&!"".equals(startDate)){
					// Dates are expected as yyyy-mm-dd; the start bound gets 00:00:00 and the end
					// bound 23:59:59, and both comparisons are strict.
					sql.append(new StringBuilder("and t.start_ > TO_DATE('").append(startDate.replace("'", "''")).append(" 00:00:00")
							.append("','yyyy-mm-dd hh24:mi:ss')").toString());
				}
				if(endDate!=null&&!"".equals(endDate)){
					sql.append(new StringBuilder("and t.end_ < TO_DATE('").append(endDate.replace("'", "''")).append(" 23:59:59")
							.append("','yyyy-mm-dd hh24:mi:ss')").toString());
				}
				List<Map<String,Object>> data = sysBaseDao.query(sql.toString());
				if(data!=null&&data.size()>0){
					for(int j=0;j<data.size();j++){
						// Each row is tagged with the matching user's NAME under USERNAME, so
						// results from several users can be told apart.
						data.get(j).put("USERNAME", username);
						pilist.add(data.get(j));
					}
				}
				sql = new StringBuffer("select * from jbpm4_hist_procinst t where t.nextidx_=1 ");
			}
		}else{
			return null;
		}
		return pilist;
	}
	
	
	@RequestMapping("/jbpm/flowdetails")
	public String flowdetails(HttpServletRequest request) {
		UserInfoPojo user = (UserInfoPojo) request.getSession().getAttribute("RealUser");
		String username = user.getLogin_code();
		List<JbpmHistoryTask> historytasklist = processService.switchHistoryTaskToPojo(processService.getHistoryTaskByAssignee(username));
		List<JbpmHistoryTask> list = new ArrayList<JbpmHistoryTask>();
		for (int i = 0; historytasklist != null && i < historytasklist.size(); i++) {
			// Only tasks whose end-time string is longer than three characters are kept, which
			// drops empty or very short values.
			if (historytasklist.get(i).getEndtime().length() > 3) {
				list.add(historytasklist.get(i));
			}
		}
		// The end times are compared as text in ascending order, which matches time order only
		// when they all share one fixed-width format; nulls sort first.
		Collections.sort(list, new Comparator<JbpmHistoryTask>() {
			public int compare(JbpmHistoryTask t1, JbpmHistoryTask t2) {  
				String d1 = t1.getEndtime();
				String d2 = t2.getEndtime();
				if(d1==null&&d2==null) return 0;
				if(d1==null) return -1;
				if(d2==null) return 1;
				return d1.compareTo(d2);
		    } 
		});
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("hislist", list);
		request.setAttribute("data", data);

		return "sysview/flowdetails.jsp";
	}

}
