/*
 * Provides JSON endpoints for maintaining menus and menu buttons through MenuService. menuLoad
 * turns a module's flat menu rows into a TreeNode tree. Write endpoints answer 1 on success and 0
 * on failure and log the error, while most read endpoints answer null on failure.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.Menu;
import com.jallarex.framework.entity.TreeNode;
import com.jallarex.framework.service.MenuService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class MenuController {
	@Autowired
	private MenuService menuService;
	
	@ResponseBody
	@RequestMapping("/system/base/menu/menuTreeGrid")
	public Map<String, Object> menuTreeGrid(String moduleId) throws Exception{
		try {
			return menuService.menuTreeBtnGrid(moduleId);
		}catch(Exception e) {
			LogUtil.error(e);
			return null;
		}
	}
	
	@ResponseBody
	@RequestMapping("/menu/loadAll")
	public List<TreeNode> menuLoad(String moduleId) throws Exception{
		TreeNode parentNode = null;
		// Rows must list each parent before its children, because a child whose parent is not yet
		// in the tree is dropped.
		List<Map<String,Object>> menus = menuService.findMenu(moduleId);
		List<TreeNode> menuTree = new ArrayList<TreeNode>();
		for(Map<String,Object> menu : menus) {
			String parentMenuId = (String)menu.get("parent_menu_id");
			TreeNode treeNode = createTreeNode(menu);
			// Rows whose parent_menu_id is "0" become roots and the new last-seen parent.
			if("0".equals(parentMenuId)) {
				menuTree.add(treeNode);
				parentNode = treeNode;
			}
			else {
				// parentNode caches the last parent used; only a mismatch triggers a full search.
				// For rows A(0), B(A), C(B), D(A): B joins the cached A, C searches and finds B,
				// and D searches again and finds A.
				if(parentNode == null || !parentMenuId.equals(parentNode.getId())) {
					parentNode = findTreeNode(parentMenuId, menuTree);
					if(parentNode == null) {
						// A row whose parent cannot be found is skipped, and so are its later
						// children.
						continue;
					}
				}
				parentNode.addChild(treeNode);
			}
		}
		return menuTree;
	}
	/**
	 * The node's id and text come from menu_id and menu_name, and the whole row is kept as its
	 * attributes.
	 */
	private TreeNode createTreeNode(Map<String,Object> node) {
		TreeNode treeNode = new TreeNode();
		treeNode.setId((String)node.get("menu_id"));
		treeNode.setText((String)node.get("menu_name"));
		treeNode.setAttributes(node);
		return treeNode;
	}
	
	/**
	 * Searches depth-first and returns the first node with the id, or null when the list is null
	 * or holds no match.
	 */
	private TreeNode findTreeNode(String id,List<TreeNode> nodeList) {
		if(nodeList == null) {
			return null;
		}
		for(TreeNode treeNode : nodeList) {
			if(id.equals(treeNode.getId())) {
				return treeNode;
			}
			else {
				if(treeNode.getChildren() == null) {
					continue;
				}else {
					TreeNode subNode = findTreeNode(id,treeNode.getChildren());
					if(subNode != null) {
						return subNode;
					}
				}
			}
		}
		return null;
	}

	@RequestMapping("/menu")
	public String menu() {
		// Returns the view name "menu" for the view resolver.
		return "menu";
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menu/add")
	public int menuAdd(Menu menu) throws UnsupportedEncodingException {
		// The new menu's id is the current time in milliseconds written as a decimal string, set
		// before the insert.
		long time = System.currentTimeMillis();
		menu.setMenu_id(String.valueOf(time));
		try {
			menuService.createMenu(menu);
			return 1;
		}catch(Exception e) {
			LogUtil.error(e);
			return 0;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menu/delete")
	public int menuDelete(String id) {
		try {
			menuService.removeMenu(id);
			return 1;
		}catch(Exception e) {
			LogUtil.error(e);
			return 0;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menuBtn/remove")
	public int buttonDelete(String id) {
		try {
			menuService.removeButton(id);
			return 1;
		}catch(Exception e) {
			LogUtil.error(e);
			return 0;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menu/update")
	public int menuUpdate(Menu menu) {
		try {
			menuService.modifyMenu(menu);
			return 1;
		}catch(Exception e) {
			LogUtil.error(e);
			return 0;
		}
	}
	@ResponseBody
	@RequestMapping("/system/base/menu/loadTree")
	public List<TreeNode> menuTreeLoad(){
		try {
			return menuService.loadMenuTree();
		}catch(Exception e) {
			LogUtil.error(e);
			return null;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menu/loadDefault")
	public Menu menuDefaultLoad(String id) throws Exception{
		return menuService.findMenuById(id);
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menuBtn/update")
	public int btnUpdate(String ID,String BTN_NAME,String MENU_ID,String BTN_CODE) {
		try {
			// Request fields with underscores are stored under keys without them, and DELETEBIT is
			// always set to "1".
			Map<String,Object> btn = new HashMap<String,Object>();
			btn.put("ID", ID);
			btn.put("BTNNAME", BTN_NAME);
			btn.put("MENUID", MENU_ID);
			btn.put("BTNCODE", BTN_CODE);
			btn.put("DELETEBIT", "1");
			menuService.updateButton(btn);
			return 1;
		}catch(Exception e) {
			LogUtil.error(e);
			return 0;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/menuBtn/add")
	public int btnAdd(String ID,String BTN_NAME,String MENU_ID,String BTN_CODE) {
		try {
			// Uses the same key mapping as btnUpdate; the ID comes from the client and is not
			// generated here.
			Map<String,Object> btn = new HashMap<String,Object>();
			btn.put("ID", ID);
			btn.put("BTNNAME", BTN_NAME);
			btn.put("MENUID", MENU_ID);
			btn.put("BTNCODE", BTN_CODE);
			btn.put("DELETEBIT", "1");
			menuService.createButton(btn);
			return 1;
		}catch(Exception e) {
			LogUtil.error(e);
			return 0;
		}
	}
}
