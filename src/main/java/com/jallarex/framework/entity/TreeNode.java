/*
 * Node for a tree sent to the page: an ID, display text, a free-form attribute map and child
 * nodes; DeptControllerTest reads id, text and children from the serialised tree.
 */
package com.jallarex.framework.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 树节点
 */
public class TreeNode {

	private String id;
	private String text;
	private Map<String, Object> attributes;
	private List<TreeNode> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public void addChild(TreeNode child) {
		// The list is created only on the first addChild, so a leaf keeps a null children list and
		// getChildren returns null for it, not an empty list.
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		children.add(child);
	}
}
