/*
 * Bean carrying the parameters saved for one process request; JbpmFlowDetailsServiceTest fills all
 * six fields before saving.
 */
package com.jallarex.framework.entity;

/**
 * 流程申请参数 (JB_PROCINST_PARA)
 */
public class ProcInstParaPojo {

	/**
	 * Key of the saved row: saving twice with the same flowNo updates one row instead of inserting
	 * a second, as JbpmFlowDetailsServiceTest checks.
	 */
	private String flowNo;
	/**
	 * The service can also find the row by this number, and returns null for an unknown one.
	 */
	private String appNo;
	private String processDefName;
	private String processDefKey;
	private String startMan;
	private String taskDescription;

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public String getAppNo() {
		return appNo;
	}

	public void setAppNo(String appNo) {
		this.appNo = appNo;
	}

	public String getProcessDefName() {
		return processDefName;
	}

	public void setProcessDefName(String processDefName) {
		this.processDefName = processDefName;
	}

	public String getProcessDefKey() {
		return processDefKey;
	}

	public void setProcessDefKey(String processDefKey) {
		this.processDefKey = processDefKey;
	}

	public String getStartMan() {
		return startMan;
	}

	public void setStartMan(String startMan) {
		this.startMan = startMan;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}
}
