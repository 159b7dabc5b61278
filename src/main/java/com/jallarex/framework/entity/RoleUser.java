/*
 * Mutable bean for one row linking a role ID to a user ID, with a deletion flag.
 */
package com.jallarex.framework.entity;

/**
 * 角色用户映射 (jf_role_user)
 */
public class RoleUser {

	private String id;
	private String role_id;
	private String user_id;
	/**
	 * Stays 0 unless set.
	 */
	private int delete_bit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getDelete_bit() {
		return delete_bit;
	}

	public void setDelete_bit(int delete_bit) {
		this.delete_bit = delete_bit;
	}
}
