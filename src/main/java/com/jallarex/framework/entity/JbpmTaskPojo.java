/*
 * Bean for one pending task row sent to the welcome page lists. Only the creation-time setter
 * converts its input, from a Date to yyyy-MM-dd HH:mm:ss text; every other field is stored as
 * given. JbpmInstanceTest reads these fields back by name from the personal task list.
 */
package com.jallarex.framework.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 待办任务；创建时间以 yyyy-MM-dd HH:mm:ss 文本保存
 */
public class JbpmTaskPojo {

	private String id;
	private String name;
	private String formResourceName;
	private String createtime;
	private String assignee;
	private String uname;
	/**
	 * JbpmInstanceTest expects an empty string here, not null, for a task inserted with no process
	 * instance.
	 */
	private String instanceid;
	/**
	 * In the personal task list, JbpmInstanceTest expects the process name followed directly by
	 * the task name, with no separator.
	 */
	private String processname;
	/**
	 * Holds the starter's display name in the tests, not the login code.
	 */
	private String sendman;
	private String taskcontent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormResourceName() {
		return formResourceName;
	}

	public void setFormResourceName(String formResourceName) {
		this.formResourceName = formResourceName;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		// Null becomes an empty string, so serialised lists show "" rather than a missing or null
		// value.
		this.createtime = createtime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createtime);
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getInstanceid() {
		return instanceid;
	}

	public void setInstanceid(String instanceid) {
		this.instanceid = instanceid;
	}

	public String getProcessname() {
		return processname;
	}

	public void setProcessname(String processname) {
		this.processname = processname;
	}

	public String getSendman() {
		return sendman;
	}

	public void setSendman(String sendman) {
		this.sendman = sendman;
	}

	public String getTaskcontent() {
		return taskcontent;
	}

	public void setTaskcontent(String taskcontent) {
		this.taskcontent = taskcontent;
	}
}
