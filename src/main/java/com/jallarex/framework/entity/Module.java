/*
 * Mutable bean for one module row with plain getters and setters; unset string fields stay null
 * and the int fields stay 0.
 */
package com.jallarex.framework.entity;

/**
 * 模块 (jf_module)
 */
public class Module {

	private String id;
	private String name;
	/**
	 * Integer sort key, unlike Dept's text sort_id.
	 */
	private int sort_id;
	private String remark;
	private int delete_bit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSort_id() {
		return sort_id;
	}

	public void setSort_id(int sort_id) {
		this.sort_id = sort_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDelete_bit() {
		return delete_bit;
	}

	public void setDelete_bit(int delete_bit) {
		this.delete_bit = delete_bit;
	}
}
