/*
 * Spring MVC controller that answers the welcome page's Ajax calls about the logged-in user's jBPM
 * workflow tasks. Each handler reads the UserInfoPojo stored under the session attribute
 * "RealUser" and uses its login code. It asks ProcessService for personal tasks, group tasks
 * (where the user is a candidate) or finished history tasks, converts them to pojos, and then
 * filters, merges, sorts by creation-time string, or counts them. Claiming a group task first
 * checks the current assignee through JbpmWorkFlowDao, then assigns the task through the jBPM
 * TaskService.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.dao.JbpmWorkFlowDao;
import com.jallarex.framework.dao.SysUserRole;
import com.jallarex.framework.entity.JbpmHistoryTask;
import com.jallarex.framework.entity.JbpmTaskPojo;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.ProcessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jbpm.api.ProcessEngine;
import org.jbpm.api.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WelcomeController {
	
	@Autowired
	private ProcessService processService;
	
	@Autowired
	private SysUserRole sysUserRole;

	@Autowired
	private ProcessEngine processEngine;
	
	@Autowired
	private JbpmWorkFlowDao jbpmWorkFlowDao;
	
	@RequestMapping(value="/welcome/index_old")
	public String index_old(HttpServletRequest request) {
		// Only sends the browser to the older welcome JSP; no data is loaded here.
		return "redirect:/sysview/index_old.jsp";
	}
	
	/**
	 * 组任务接收为个人task
	 * @param taskId
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/welcome/getGroupsTaskToPersonal")
	public @ResponseBody String getGroupsTaskToPersonal(String taskId,HttpServletRequest request){
		// The session must already hold "RealUser"; if it does not, user is null and getLogin_code
		// throws a NullPointerException before any task lookup.
		UserInfoPojo user = (UserInfoPojo)request.getSession().getAttribute("RealUser");
		String loginCode = user.getLogin_code();
		// A null or empty taskId answers "fail" without querying the database.
		if(taskId != null && !"".equals(taskId)){
			// Only the first returned row is read, and its ASSIGNEE_ column decides whether the
			// task has already been claimed.
			List<Map<String,Object>> list = jbpmWorkFlowDao.checkTaskReceive(taskId);
			if(list.size() > 0){
				String assignee = (String)list.get(0).get("ASSIGNEE_");
				// An already-assigned task is never reassigned: it gives "success" only when the
				// holder is this user, so a repeated claim by the same user still succeeds.
				if(assignee != null && !"".equals(assignee)){
					if(assignee.equals(loginCode)){
						return "success";
					}else{
						return "fail";
					}
				}
				// 只有任务候选组的成员才能接收
				for(Task task : processService.getUserGroupsTasks(loginCode)){
					if(taskId.equals(task.getId())){
						// Sets loginCode as the task's assignee through jBPM's TaskService.
						processEngine.getTaskService().takeTask(taskId, loginCode);
						return "success";
					}
				}
				// Reached when the task is unassigned but is not among this user's group tasks.
				return "fail";
			}else{
				// No row exists for taskId.
				return "fail";
			}
		}else
			return "fail";
	}
	
	/**
	 * 查询我的历史业务
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/welcome/fetchHistoryTaskInfo")
	public @ResponseBody List<JbpmHistoryTask> fetchHistoryTaskInfo(HttpServletRequest request){
		UserInfoPojo user = (UserInfoPojo)request.getSession().getAttribute("RealUser");
		String loginCode = user.getLogin_code();
		
		// Loads the user's history tasks as assignee and converts them to JbpmHistoryTask pojos.
		List<JbpmHistoryTask> historytasklist = processService.switchHistoryTaskToPojo(processService.getHistoryTaskByAssignee(loginCode));
		List<JbpmHistoryTask> list = new ArrayList<JbpmHistoryTask>();
		// The null check in the loop condition makes a null list give an empty result instead of
		// an exception.
		for(int i=0;historytasklist != null && i<historytasklist.size();i++){
			// Keeps only entries whose end-time text is longer than three characters, so a task
			// with an empty end time is dropped from "my history".
			if(historytasklist.get(i).getEndtime().length()>3){
				list.add(historytasklist.get(i));
			}
		}
		// Sorts oldest first by comparing createtime strings lexically; this is chronological only
		// when all times share one fixed-width format. A null createtime sorts before any non-null
		// one, because compare(null, "x") returns -1.
		Collections.sort(list, new Comparator<JbpmHistoryTask>() {  
            /* 
             * int compare(t1, t2) 返回一个基本类型的整型， 
             * 返回负数表示：t1 小于t2， 
             * 返回0 表示：t1和t2相等。 
             * 返回正数表示：t1大于t2 
             */  
            public int compare(JbpmHistoryTask t1, JbpmHistoryTask t2) {  
                //按照创建时间升序排列  
                String d1 = t1.getCreatetime();  
                String d2 = t2.getCreatetime();
                if(d1 == null && d2 == null){
                	return 0;
                }
                if(d1 == null){
                	return -1;
                }
                if(d2 == null){
                	return 1;
                }
    	        return d1.compareTo(d2);  
            }  
        }); 
		return list;
	}
	
	/**
	 * 个人task和个人组task
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/welcome/fetchOnlyPersonalTasks")
	public @ResponseBody List<JbpmTaskPojo> fetchOnlyPersonalTasks(HttpServletRequest request){
		UserInfoPojo user = (UserInfoPojo)request.getSession().getAttribute("RealUser");
		String loginCode = user.getLogin_code();
		
		// Both lists are converted with the user's display name passed to switchTaskToPojo.
		List<JbpmTaskPojo> grouptasklist = processService.switchTaskToPojo(processService.getUserGroupsTasks(loginCode),user.getName());
		List<JbpmTaskPojo> tasklist = processService.switchTaskToPojo(processService.getUserTasks(loginCode),user.getName());
		
		// When only one list has entries, it is returned in the service's order, unsorted; only
		// the merged list is sorted.
		if(tasklist == null || tasklist.size() == 0){
			if(grouptasklist == null || grouptasklist.size() == 0){
				return new ArrayList<JbpmTaskPojo>();
			}else{
				return grouptasklist;
			}
		}else{
			if(grouptasklist == null || grouptasklist.size() == 0){
				return tasklist;
			}else{
				// Appends the group tasks into the personal list itself, then sorts the combined
				// list oldest first with null createtime first.
				tasklist.addAll(grouptasklist);
				Collections.sort(tasklist, new Comparator<JbpmTaskPojo>() {  
		            /* 
		             * int compare(t1, t2) 返回一个基本类型的整型， 
		             * 返回负数表示：t1 小于t2， 
		             * 返回0 表示：t1和t2相等。 
		             * 返回正数表示：t1大于t2 
		             */  
		            public int compare(JbpmTaskPojo t1, JbpmTaskPojo t2) {  
		                //按照创建时间升序排列  
		                String d1 = t1.getCreatetime();  
		                String d2 = t2.getCreatetime();
		                if(d1 == null && d2 == null){
		                	return 0;
		                }
		                if(d1 == null){
		                	return -1;
		                }
		                if(d2 == null){
		                	return 1;
		                }
		    	        return d1.compareTo(d2);  
		            }  
		        }); 
				return tasklist;
			}
		}
	}
	
	/**
	 * 个人task和个人组task(new)
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/welcome/fetchOnlyPersonalTasksNew")
	public @ResponseBody Map<String,Object> fetchOnlyPersonalTasksNew(HttpServletRequest request){
		// Any exception is printed to stderr and rethrown unchanged, so the caller still sees the
		// failure.
		try{
			UserInfoPojo user = (UserInfoPojo)request.getSession().getAttribute("RealUser");
			String loginCode = user.getLogin_code();
			
			List<JbpmTaskPojo> grouptasklist = processService.switchTaskToPojo(processService.getUserGroupsTasks(loginCode),user.getName());
			List<JbpmTaskPojo> tasklist = processService.switchTaskToPojo(processService.getUserTasks(loginCode),user.getName());
			
			// Always answers a map with "total" and "rows". Unlike fetchOnlyPersonalTasks, every
			// non-empty result here is sorted newest first.
			if(tasklist == null || tasklist.size() == 0){
				if(grouptasklist == null || grouptasklist.size() == 0){
					// With both lists empty the reply is total 0 and an empty rows list, never
					// null.
					Map<String,Object> m = new HashMap<String,Object>();
					m.put("total",0);
					m.put("rows",new ArrayList<JbpmTaskPojo>());
					return m;
				}else{
					Map<String,Object> m = new HashMap<String,Object>();
					Collections.sort(grouptasklist, new Comparator<JbpmTaskPojo>() {  
			            /* 
			             * int compare(t1, t2) 返回一个基本类型的整型， 
			             * 返回负数表示：t1 小于t2， 
			             * 返回0 表示：t1和t2相等。 
			             * 返回正数表示：t1大于t2 
			             */  
			            public int compare(JbpmTaskPojo t1, JbpmTaskPojo t2) {  
			                //按照创建时间降序排列  
			                String d1 = t2.getCreatetime();  
			                String d2 = t1.getCreatetime();
			                if(d1 == null && d2 == null){
			                	return 0;
			                }
			                if(d1 == null){
			                	return -1;
			                }
			                if(d2 == null){
			                	return 1;
			                }
			    	        return d1.compareTo(d2);  
			            }  
			        }); 
					// total is just the row count; the full list is returned with no paging.
					m.put("total",grouptasklist.size());
					m.put("rows",grouptasklist);
					return m;
				}
			}else{
				if(grouptasklist == null || grouptasklist.size() == 0){
					Map<String,Object> m = new HashMap<String,Object>();
					Collections.sort(tasklist, new Comparator<JbpmTaskPojo>() {  
			            /* 
			             * int compare(t1, t2) 返回一个基本类型的整型， 
			             * 返回负数表示：t1 小于t2， 
			             * 返回0 表示：t1和t2相等。 
			             * 返回正数表示：t1大于t2 
			             */  
			            public int compare(JbpmTaskPojo t1, JbpmTaskPojo t2) {  
			                //按照创建时间降序排列  
			                String d1 = t2.getCreatetime();  
			                String d2 = t1.getCreatetime();
			                if(d1 == null && d2 == null){
			                	return 0;
			                }
			                if(d1 == null){
			                	return -1;
			                }
			                if(d2 == null){
			                	return 1;
			                }
			    	        return d1.compareTo(d2);  
			            }  
			        }); 
					m.put("total",tasklist.size());
					m.put("rows",tasklist);
					return m;
				}else{
					Map<String,Object> m = new HashMap<String,Object>();
					// Merges group tasks into the personal list before the newest-first sort, so
					// both kinds are interleaved by time.
					tasklist.addAll(grouptasklist);
					Collections.sort(tasklist, new Comparator<JbpmTaskPojo>() {  
			            /* 
			             * int compare(t1, t2) 返回一个基本类型的整型， 
			             * 返回负数表示：t1 小于t2， 
			             * 返回0 表示：t1和t2相等。 
			             * 返回正数表示：t1大于t2 
			             */  
			            public int compare(JbpmTaskPojo t1, JbpmTaskPojo t2) {  
			                //按照创建时间降序排列  
			                String d1 = t2.getCreatetime();  
			                String d2 = t1.getCreatetime();
			                if(d1 == null && d2 == null){
			                	return 0;
			                }
			                if(d1 == null){
			                	return -1;
			                }
			                if(d2 == null){
			                	return 1;
			                }
			    	        return d1.compareTo(d2);  
			            }  
			        }); 
					m.put("total",tasklist.size());
					m.put("rows",tasklist);
					return m;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	
	
	/**
	 * 个人组task
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/welcome/fetchPersonalGroupsTasks")
	public @ResponseBody List<JbpmTaskPojo> fetchPersonalGroupsTasks(HttpServletRequest request){
		UserInfoPojo user = (UserInfoPojo)request.getSession().getAttribute("RealUser");
		String loginCode = user.getLogin_code();
		
		List<JbpmTaskPojo> grouptasklist = processService.switchTaskToPojo(processService.getUserGroupsTasks(loginCode),user.getName());
		// Only a null list is replaced; an empty list passes through the sort unchanged.
		if(grouptasklist == null){
			return new ArrayList<JbpmTaskPojo>();
		}
		// Oldest first with null createtime first, the same order as fetchHistoryTaskInfo.
		Collections.sort(grouptasklist, new Comparator<JbpmTaskPojo>() {  
            /* 
             * int compare(t1, t2) 返回一个基本类型的整型， 
             * 返回负数表示：t1 小于t2， 
             * 返回0 表示：t1和t2相等。 
             * 返回正数表示：t1大于t2 
             */  
            public int compare(JbpmTaskPojo t1, JbpmTaskPojo t2) {  
                //按照创建时间升序排列  
                String d1 = t1.getCreatetime();  
                String d2 = t2.getCreatetime();
                if(d1 == null && d2 == null){
                	return 0;
                }
                if(d1 == null){
                	return -1;
                }
                if(d2 == null){
                	return 1;
                }
    	        return d1.compareTo(d2);  
            }  
        }); 
		return grouptasklist;
	}
	
	/**
	 * 查询我的待办业务条数
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/welcome/taskCount")
	public @ResponseBody String doWorks(HttpServletRequest request){
		// Answers a plain string count rather than JSON, built from the same two task lists as the
		// fetch handlers.
		UserInfoPojo user = (UserInfoPojo)request.getSession().getAttribute("RealUser");
		String loginCode = user.getLogin_code();
		
		List<JbpmTaskPojo> grouptasklist = processService.switchTaskToPojo(processService.getUserGroupsTasks(loginCode),user.getName());
		List<JbpmTaskPojo> tasklist = processService.switchTaskToPojo(processService.getUserTasks(loginCode),user.getName());
		
		// A null list counts as zero; for example, two personal and three group tasks give "5".
		if(tasklist == null || tasklist.size() == 0){
			if(grouptasklist == null || grouptasklist.size() == 0){
				return "0";
			}else{
				return grouptasklist.size()+"";
			}
		}else{
			if(grouptasklist == null || grouptasklist.size() == 0){
				return tasklist.size()+"";
			}else{
				// The merge only serves to take the combined size.
				tasklist.addAll(grouptasklist);
				return tasklist.size()+"";
			}
		}
	}
	
	
	
	
}
