/*
 * Mutable bean for one data-dictionary entry, with plain getters and setters; entries nest through
 * parent_id and are looked up by code.
 */
package com.jallarex.framework.entity;

/**
 * 数据字典 (jf_dictionary)
 */
public class Dictionary {

	private String id;
	private String name;
	/**
	 * Parent entry ID; DictionaryControllerTest creates top-level entries with "0" and children
	 * with their parent's ID.
	 */
	private String parent_id;
	/**
	 * Lookup code that the tests check for use and by which they fetch a parent's child options.
	 */
	private String code;
	private String sort_id;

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

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
}
