/*
 * Maps one row that links a user to a department or unit, with a getter and setter for each field
 * and no other logic. The fields keep underscore column-style names, so the accessors are
 * getUser_id, getDept_id and so on.
 */
package com.jallarex.framework.entity;

import java.io.Serializable;

	/**********************************************************
	* 表模型的名称：		DeptUser
	* 表模型的功能描述：		部门人员映射表
	**********************************************************/
public class DeptUser implements Serializable {
	
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * 编号
	 */
	private String					         id;
	/**
	 * 人员ID
	 */
	private String					         user_id;
	/**
	 * 部门ID，单位ID
	 */
	private String					         dept_id;
    /**
     * 部门类型，单位类型 
     */
	private String					         dept_type;
	/**
	 * 删除位
	 */
	private int					             delete_bit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDept_id() {
		return dept_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_type() {
		return dept_type;
	}

	public void setDept_type(String dept_type) {
		this.dept_type = dept_type;
	}

	/**
	 * delete_bit is a primitive int, so a new instance reads 0 until it is set and can never hold
	 * null.
	 */
	public int getDelete_bit() {
		return delete_bit;
	}

	public void setDelete_bit(int delete_bit) {
		this.delete_bit = delete_bit;
	}

}
