/*
 * Spring MVC endpoints for departments: loading them as a tree, adding, deleting, updating and
 * listing them, and loading the departments tied to a user. deptLoad turns the flat rows from
 * DeptService into TreeNode objects and links each one to its parent by parent_id, with help from
 * createTreeNode and findTreeNode. The add, delete and update endpoints catch every exception and
 * return a message under "result" instead of failing the request.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.Dept;
import com.jallarex.framework.entity.TreeNode;
import com.jallarex.framework.service.DeptService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class DeptController {

	@Autowired
	private DeptService deptService;
	
	@RequestMapping("/dept/loadAll")
	@ResponseBody
	public List<TreeNode> deptLoad() throws Exception{
		// 构建部门树
		TreeNode parentNode = null;
        List<Map<String, Object>> depts = this.deptService.findAllDept();
        List<TreeNode> deptTree = new ArrayList<TreeNode>();  
        TreeNode treeNode;  
        // The rows must arrive with each parent before its children, because a child is attached
        // only to a node that is already in the tree.
        for (Map<String, Object> dept : depts) {
            // Every row is tagged isDept "yes", and the whole row becomes the node's attributes,
            // so clients see all its columns.
            dept.put("isDept", "yes");
            String parentDeptId = (String) dept.get("parent_id");
            // parentNode caches the last parent used; the tree is searched only when parent_id
            // differs from it, so consecutive siblings are linked without repeating the search.
            treeNode = createTreeNode(dept);
            // 即父目录为0的情况,位于将来生成树的根节点  
            if ("0".equals(parentDeptId)) {  
                deptTree.add(treeNode);                  
                parentNode = treeNode;  
            } else {  
                // 如果父目录的id和当前新的父节点的id不一致，在树中遍历查找父节点  
                if (!parentDeptId.equals(parentNode.getId())) {  
                    //递归遍历树，查找树节点  
                    parentNode = findTreeNode(parentDeptId, deptTree);  
                    // 遍历了整个树结构，也没有发现匹配的树节点，停止加载，返回已生成的树
                    if (parentNode == null) {  
                        break;  
                    }  
                }  
                // 将子节点加入父节点  
                parentNode.addChild(treeNode);  
            }  
        }
        return deptTree;
	}
	
    /**
     * The node's id and text come from the row's "id" and "name" keys, cast to String.
     */
    private TreeNode createTreeNode(Map<String, Object> node) {  
        TreeNode treeNode = new TreeNode();  
        treeNode.setId((String) node.get("id"));  
        treeNode.setText((String) node.get("name"));  
        treeNode.setAttributes(node);  
        return treeNode;  
    }  

    /**
     * Searches depth-first through the nodes and their children and returns the first node whose
     * id equals the given id, or null when there is none.
     */
    private TreeNode findTreeNode(String id, List<TreeNode> nodeList) {  
        if (nodeList == null)  
            return null;  
        for (TreeNode treeNode : nodeList) {  
            if (id.equals(treeNode.getId())) {  
                return treeNode;  
            } else if (treeNode.getChildren() != null) {  
                TreeNode subNode = findTreeNode(id, treeNode.getChildren());  
                if (subNode != null)  
                    return subNode;  
            }  
        }  
        return null;  
    }  
	@RequestMapping("/dept/add")
    @ResponseBody
    public Map<Object, Object> deptAdd(Dept dept){
    	Map<Object,Object> map = new HashMap<Object,Object>();
    	// New departments are saved with delete_bit 0.
    	dept.setDelete_bit(0);
    	
    	try{
    		deptService.createDept(dept);
    		
    		map.put("result", "添加部门成功!");
    		
    		// The returned node mirrors a loaded one but uses upper-case attribute keys, so the
    		// client can insert it into the tree without a reload; its id is read after createDept
    		// has run.
    		Map<String,Object> attr = new HashMap<String,Object>();
    		attr.put("ID"		, dept.getId());
    		attr.put("NAME"		, dept.getName());
    		attr.put("SORT_ID"	, dept.getSort_id());
    		attr.put("LAYER"	, dept.getLayer());
    		attr.put("PARENT_ID", dept.getParent_id());
    		
    		TreeNode deptNode = new TreeNode();
    		deptNode.setId(dept.getId());
    		deptNode.setText(dept.getName());
    		deptNode.setAttributes(attr);
    		map.put("deptNode", deptNode);
    		
    	}catch(Exception e){
    		LogUtil.error(e);
    		map.put("result", "添加部门失败");
    	}
    	return map;
    }

	@RequestMapping("/dept/delete")
	@ResponseBody
    public Map<String,String> dptDelete(String dpId){
    	Map<String,String> map = new HashMap<String,String>();
    	try{
    		deptService.removeDept(dpId);
    		map.put("result", "删除部门成功");
    	}catch(Exception e){
    		LogUtil.error(e);
    		map.put("result", "删除部门失败");
    	}
    	return map;
	}
	
	@RequestMapping("/dept/update")
    @ResponseBody
    public Map<String,String> deptUpdate(Dept dept){
    	Map<String,String> map = new HashMap<String,String>();
    	try{
    		deptService.modifyDept(dept);
    		map.put("result", "修改部门信息成功");
    	}catch(Exception e){
    		LogUtil.error(e);
    		map.put("result", "修改部门信息失败");
    	}
    	return map;
    }
	
	/**
	 * Returns the flat rows without building a tree, and unlike the write endpoints it does not
	 * catch exceptions.
	 */
	@RequestMapping("/query_all_dept")
    @ResponseBody
    public List<Map<String,Object>> queryAllDept(){
		return deptService.findAllDept();
		
	}
	
	@RequestMapping("/dept/loadGl")
	@ResponseBody
	public List<Dept> glDeptLoad(HttpServletRequest request,String userId){
		
		// On failure, the empty list set here is returned instead of null.
		List<Dept> glDepts = new ArrayList<Dept>();
		try{
			glDepts = deptService.queryManagedDept(userId);
		}catch(Exception e){
			LogUtil.error(e);
		}
		
		return glDepts;
	}
	
	@RequestMapping("/dept/loadCheckGl")
	@ResponseBody
	public List<Dept> glDeptCheckLoad(String userId){
		
		List<Dept> glDepts = new ArrayList<Dept>();
		try{
			glDepts = deptService.findCheckGlDept(userId);
		}catch(Exception e){
			LogUtil.error(e);
		}
		
		return glDepts;
	}
}
