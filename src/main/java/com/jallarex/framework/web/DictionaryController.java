/*
 * Spring MVC JSON endpoints for dictionary entries, each passing its work to DictionaryService.
 * The write endpoints return 1 on success and 0 after logging a failure, and the child lookup
 * reshapes its rows for a drop-down.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.Dictionary;
import com.jallarex.framework.service.DictionaryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class DictionaryController {

	@Autowired
	private DictionaryService dictionaryService;  
	
	@RequestMapping("/system/base/dictionary/queryAll")
	@ResponseBody
	public List<Map<String,Object>> dictDataLoad() throws Exception{
		return dictionaryService.findAllDict();
	}
	
	@RequestMapping("/system/base/dictionary/add")
	@ResponseBody
	public int dictAdd(Dictionary dict){
		// The id is the current epoch time in whole seconds; for example, 1700000000999 ms gives
		// "1700000000".
		long time = System.currentTimeMillis()/1000;
		dict.setId(String.valueOf(time));
		try{
			dictionaryService.createDict(dict);
			return 1;
		}catch(Exception e){
			LogUtil.error(e);
		}
		return 0;
	}
	
	@RequestMapping("/system/base/dictionary/update")
	@ResponseBody
	public int dictUpdate(Dictionary dict){
		try{
			dictionaryService.modifyDic(dict);
			return 1;
		}catch(Exception e){
			LogUtil.error(e);
		}
		return 0;
	}
	
	@RequestMapping("/system/base/dictionary/remove")
	@ResponseBody
	public int dictRemove(String nodeId){
		try{
			dictionaryService.removeDict(nodeId);
			return 1;
		}catch(Exception e){
			LogUtil.error(e);
		}
		return 0;
	}
	
	@RequestMapping("/system/base/dictionary/check")
	@ResponseBody
	public int dictCodeCheck(String code){
		try{
			// The service's own int is passed through unchanged; 0 is also returned when the check
			// throws, so the client cannot tell the two cases apart.
			return dictionaryService.checkdicCode(code);
		}catch(Exception e){
			LogUtil.error(e);
		}
		return 0;
	}
	/**
	 * <ul>
	 * <li>业务说明：根据父亲节点加载子节点</li>
	 * <li>执行效果：加载子节点，用下拉框展出</li>
	 * @param code
	 * @return
	 */
	@RequestMapping("/query_dictionary_by_parent_code")
	@ResponseBody
	public Object queryDictionaryByParentCode(String code){
		List<Map<String,Object>> list = dictionaryService.queryDictionaryByParentCode(code);
		for(Map<String,Object> m : list){
			// Each row gets "value" and "text" copies of its ID and NAME columns, the keys a
			// drop-down reads, and the original keys stay in the map.
			m.put("value", m.get("ID"));
			m.put("text", m.get("NAME"));
		}
		return list;
	}
}
