/*
 * Provides JSON endpoints for module CRUD through ModuleService. Add, update and remove answer
 * with a map that holds a Chinese message under "result" and "true" or "false" under "flag". The
 * list and find endpoints answer null on error. Removal first asks MenuService for the module's
 * menus and refuses to delete while any remain.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.Module;
import com.jallarex.framework.service.MenuService;
import com.jallarex.framework.service.ModuleService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class ModuleController {
  @Autowired
  private  ModuleService moduleService;
  @Autowired
  private MenuService menuService;
  
  private  Module module;

public Module getModule() {
	return module;
}

public void setModule(Module module) {
	this.module = module;
}
@ResponseBody
@RequestMapping("/mol/loadAll")
public List<Module> moduleLoad(String search) {
	List<Module> list=null;
	try {
		// search is passed through unchanged, and a failure logs the error and returns null.
		list = moduleService.queryAllNotSys(search);
	} catch (Exception e) {
		LogUtil.error(e);
	}
	return list;
}

@ResponseBody
@RequestMapping("/mol/add")
public Map<String,Object> moduleAdd(Module module){
	Map<String,Object> map = null;
	try {
		moduleService.createModule(module);
		map = new HashMap<String,Object>();
		map.put("result", "保存成功！");
		map.put("flag","true");
	} catch (Exception e) {
		LogUtil.error(e);
		map = new HashMap<String,Object>();
		map.put("result", "出错了！保存失败！");
		map.put("flag","false");
	}
	return map;
}

@ResponseBody
@RequestMapping("/mol/update")
public Map<String,Object> moduleUpdate(Module module){
	Map<String,Object> map=null;
	try {
		 moduleService.modifyModule(module);
		 map = new HashMap<String,Object>();
		 map.put("result", "修改成功！");
		 map.put("flag","true");
	}catch(Exception e) {
		LogUtil.error(e);
		map = new HashMap<String,Object>();
		map.put("result", "出错了！修改失败！");
		map.put("flag","false");
	}
	return map;
}
 
@ResponseBody
@RequestMapping("/mol/remove")
public Map<String,Object> moduleRemove(String mId){
	Map<String,Object> map = null;
	try {
		// Any menu still assigned to the module blocks deletion; if either service call throws,
		// the failure message is returned instead.
		List<Map<String,Object>> menulist = menuService.findMenu(mId);
		if(menulist != null && menulist.size() > 0) {
			map = new HashMap<String,Object>();
			map.put("result","改模块下分配有菜单，不能删除！");
			map.put("flag","false");
		}else {
		    moduleService.removeModule(mId);
    		map = new HashMap<String,Object>();
    		map.put("result","删除成功！");
    		map.put("flag","true");
		}
		
	} catch (Exception e) {
		LogUtil.error(e);
		map = new HashMap<String,Object>();
		map.put("result", "出错了！删除失败！");
		map.put("flag","false");
	}
	return map;
}

@ResponseBody
@RequestMapping("/mol/find")
public Module moduleFind(String mId) {
	// Null is returned both when no module matches and when the lookup throws.
	Module module = null;
	try {
		module = moduleService.findModule(mId);
	} catch (Exception e) {
		LogUtil.error(e);
	}
	return module;
}
}
