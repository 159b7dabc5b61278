/*
 * Mutable bean for one deployed process definition, with plain getters and setters and no checks.
 */
package com.jallarex.framework.entity;

/**
 * 已部署的流程定义
 */
public class ProcessDefinitionPojo {

	private String id;
	private String key;
	private String name;
	/**
	 * Integer version; unset it stays 0.
	 */
	private int version;
	/**
	 * Set and read under this exact spelling, so callers must use setDeployementid and
	 * getDeployementid.
	 */
	private String deployementid;
	private String description;
	private String imagename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDeployementid() {
		return deployementid;
	}

	public void setDeployementid(String deployementid) {
		this.deployementid = deployementid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
}
