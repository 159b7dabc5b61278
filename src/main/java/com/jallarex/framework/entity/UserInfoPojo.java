/*
 * Serializable holder for the logged-in user's details, including role IDs and several department
 * ID arrays. Every field is set and read through plain accessors. Being Serializable lets the
 * session that holds it be serialised; each field type here, strings and string arrays, is
 * serialisable too.
 */
package com.jallarex.framework.entity;

import java.io.Serializable;

/**
 * 登录用户信息，保存在session的RealUser中
 */
public class UserInfoPojo implements Serializable {

	/**
	 * Fixed at 1 so serialised copies still read after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String login_code;
	private String name;
	private String phonenumber;
	private String password;
	/**
	 * Setters keep the caller's array itself, not a copy, so later changes to that array show
	 * through the getter; the same holds for the three department arrays below.
	 */
	private String[] roles;
	private String deptId;
	private String[] deptArray;
	private String[] managedDeptArray;
	private String[] allDeptArray;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogin_code() {
		return login_code;
	}

	public void setLogin_code(String login_code) {
		this.login_code = login_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String[] getDeptArray() {
		return deptArray;
	}

	public void setDeptArray(String[] deptArray) {
		this.deptArray = deptArray;
	}

	public String[] getManagedDeptArray() {
		return managedDeptArray;
	}

	public void setManagedDeptArray(String[] managedDeptArray) {
		this.managedDeptArray = managedDeptArray;
	}

	public String[] getAllDeptArray() {
		return allDeptArray;
	}

	public void setAllDeptArray(String[] allDeptArray) {
		this.allDeptArray = allDeptArray;
	}
}
