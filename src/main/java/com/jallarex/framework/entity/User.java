/*
 * Mutable bean for one user row, with plain getters and setters and no validation; unset strings
 * stay null and delete_bit stays 0.
 */
package com.jallarex.framework.entity;

/**
 * 用户 (jf_user)
 */
public class User {

	private String id;
	private String login_code;
	/**
	 * JbpmInstanceTest inserts this column as the lowercase hex MD5 of the plain password from
	 * SystemMD5Util, and login then succeeds with the plain password.
	 */
	private String passWord;
	private String name;
	private String pinyin;
	private String phoneNumber;
	/**
	 * JbpmInstanceTest inserts users with 0 here.
	 */
	private int delete_bit;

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

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getDelete_bit() {
		return delete_bit;
	}

	public void setDelete_bit(int delete_bit) {
		this.delete_bit = delete_bit;
	}
}
