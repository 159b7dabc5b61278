/*
 * Holds four strings that describe a workflow task node, each with only a getter and setter. The
 * notes on the fields give the meaning of each value.
 */
package com.jallarex.framework.entity;

import java.io.Serializable;

public class JbpmTaskNode implements Serializable{

	/**
	 * A fixed version id keeps serialized nodes readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -8314837756264142458L;
	
	
	private String name;
	private String form; // 危险源节点号，指定人节点执行者帐号,公共角色编码
	private String g; // 节点类型,form表单跳转编号
	private String asstype;//设置节点状态，0为已经设置，1设置角色或者危险源 2设置指定人
	
	public String getName() {
		return name;
	}
	
	public String getAsstype() {
		return asstype;
	}

	public void setAsstype(String asstype) {
		this.asstype = asstype;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}
	
	
}
