/*
 * Holds one role row: its name, owning department, default module and menu, a remark and a delete
 * flag. Only toString has any logic.
 */
package com.jallarex.framework.entity;

import java.io.Serializable;

	/**********************************************************
	* 表模型的名称：		Role
	* 表模型的功能描述：		角色表
	**********************************************************/
public class Role implements Serializable {
	
	private static final long serialVersionUID = 8036070645183519255L;
	
	/**
	 * 模型标识
	 */
	private String					id;
	/**
	 * 角色名称
	 */
	private String					role_name;
	/**
	 * 所属部门ID
	 */
	private String					dept_id;
	/**
	 * 默认模块编号
	 */
	private String					default_module;
	/**
	 * 默认菜单编号
	 */
	private String					default_menu;
	/**
	 * 备注
	 */
	private String					remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public String getDept_id() {
		return dept_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDefault_module() {
		return default_module;
	}

	public void setDefault_module(String default_module) {
		this.default_module = default_module;
	}

	public String getDefault_menu() {
		return default_menu;
	}

	public void setDefault_menu(String default_menu) {
		this.default_menu = default_menu;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
          
    /**
     *删除标志
     */
	private Integer delete_bit = 0;

 


	/**
	 * delete_bit starts at 0 for each new Role, but it is a boxed Integer, so the setter can make
	 * it null, and unboxing a null throws NullPointerException.
	 */
	public Integer getDelete_bit() {
		return delete_bit;
	}

	public void setDelete_bit(Integer delete_bit) {
		this.delete_bit = delete_bit;
	}

	@Override
	public String toString() 
	{
	    // Appends the fields in alphabetical order of their names, not in declaration order.
	    // StringBuilder writes null fields as the text null, so a new Role prints
	    // default_menu=null and so on, with delete_bit=0.
	    StringBuilder sb=new StringBuilder();
	    sb.append("Role [");
	    sb.append("default_menu=").append(this.default_menu);
	    sb.append(", default_module=").append(this.default_module);
	    sb.append(", delete_bit=").append(this.delete_bit);
	    sb.append(", dept_id=").append(this.dept_id);
	    sb.append(", id=").append(this.id);
	    sb.append(", remark=").append(this.remark);
	    sb.append(", role_name=").append(this.role_name);
        sb.append("]");  
        return sb.toString(); 
	}
	
	
}
