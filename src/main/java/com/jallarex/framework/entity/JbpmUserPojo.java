/*
 * Plain bean for a workflow user: an ID plus given name, family name and email address, all
 * strings with getters and setters and no validation or defaults.
 */
package com.jallarex.framework.entity;

/**
 * 工作流用户
 */
public class JbpmUserPojo {

	private String id;
	private String givenname;
	private String familyname;
	private String emailaddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGivenname() {
		return givenname;
	}

	public void setGivenname(String givenname) {
		this.givenname = givenname;
	}

	public String getFamilyname() {
		return familyname;
	}

	public void setFamilyname(String familyname) {
		this.familyname = familyname;
	}

	public String getEmailaddress() {
		return emailaddress;
	}

	public void setEmailaddress(String emailaddress) {
		this.emailaddress = emailaddress;
	}
}
