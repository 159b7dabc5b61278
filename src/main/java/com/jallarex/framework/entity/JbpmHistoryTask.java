/*
 * Bean for one history task as shown on pages. The two time setters take a Date but store
 * formatted text, so the getters return strings, never Dates. A null Date is stored as an empty
 * string, which JbpmInstanceTest reads back as the endtime of listed finished tasks.
 */
package com.jallarex.framework.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 历史任务；时间以 yyyy-MM-dd HH:mm:ss 文本保存，未结束为空串
 */
public class JbpmHistoryTask {

	private String id;
	private String assignee;
	private String createtime;
	private String endtime;
	private long duration;
	private String excutionid;
	private String outcome;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		// A new SimpleDateFormat is built on each call because that class is not thread-safe;
		// formatting uses the JVM default time zone, so a Date at half past nine local time
		// becomes text ending in 09:30:00.
		this.createtime = createtime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createtime);
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		// Same rule as createtime: null yields an empty string rather than null.
		this.endtime = endtime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(endtime);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getExcutionid() {
		return excutionid;
	}

	public void setExcutionid(String excutionid) {
		this.excutionid = excutionid;
	}

	public String getOutcome() {
		return outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
