/*
 * Mutable bean for one menu row. Menus refer to a parent through parent_menu_id and to a module
 * through module_id, and carry a name, a URI, an integer order and a text enable flag; nothing
 * here checks that those references exist.
 */
package com.jallarex.framework.entity;

/**
 * 菜单 (jf_menu)
 */
public class Menu {

	private String menu_id;
	private String parent_menu_id;
	private String module_id;
	private String menu_name;
	private String menu_uri;
	/**
	 * Integer order, so it compares numerically, unlike the text sort keys of Dept and Dictionary.
	 */
	private int order_no;
	/**
	 * Kept as text, not boolean, so callers compare its string value.
	 */
	private String is_enable;
	private String remark;

	public String getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(String menu_id) {
		this.menu_id = menu_id;
	}

	public String getParent_menu_id() {
		return parent_menu_id;
	}

	public void setParent_menu_id(String parent_menu_id) {
		this.parent_menu_id = parent_menu_id;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getMenu_name() {
		return menu_name;
	}

	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}

	public String getMenu_uri() {
		return menu_uri;
	}

	public void setMenu_uri(String menu_uri) {
		this.menu_uri = menu_uri;
	}

	public int getOrder_no() {
		return order_no;
	}

	public void setOrder_no(int order_no) {
		this.order_no = order_no;
	}

	public String getIs_enable() {
		return is_enable;
	}

	public void setIs_enable(String is_enable) {
		this.is_enable = is_enable;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
