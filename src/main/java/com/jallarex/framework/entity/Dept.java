/*
 * Mutable bean for one department row, with each underscore-named field exposed by a plain getter
 * and setter and no checks; unset fields stay null, and delete_bit stays 0.
 */
package com.jallarex.framework.entity;

/**
 * 部门 (jf_dept)
 */
public class Dept {

	private String id;
	/**
	 * Parent department ID; DeptControllerTest adds departments under parent "1", which it expects
	 * as the first root node of the loaded tree.
	 */
	private String parent_id;
	private String layer;
	private String name;
	/**
	 * Sort key kept as text here, whereas Module keeps its sort_id as an int.
	 */
	private String sort_id;
	private int delete_bit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getLayer() {
		return layer;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public int getDelete_bit() {
		return delete_bit;
	}

	public void setDelete_bit(int delete_bit) {
		this.delete_bit = delete_bit;
	}
}
