/*
 * Spring MVC JSON endpoints for menu buttons and role-button assignments, each passing its work to
 * ButtonService. Except for the menu-button tree, every endpoint logs a failure and answers with
 * null or 0 instead of an error response.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.TreeNode;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.ButtonService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class ButtonController {
	
	@Autowired
	private ButtonService buttonService;
	
	@RequestMapping("/sysbase/button/menubtnQuery")
	@ResponseBody
	public List<TreeNode> loadMenuBtns() throws Exception{
		try{
			return buttonService.queryAllMenuBtn();
		}catch(Exception e){
			LogUtil.error(e);
			// The exception is rethrown after it is logged, so the client gets an error instead of
			// an empty body.
			throw e;
		}
	}
	
	@RequestMapping("/sysbase/button/loadBtnByroleId")
	@ResponseBody
	public List<Map<String,Object>> loadBtnByRoleId(String roleId){
		try{
			return buttonService.queryBtnByRoleId(roleId);
		}catch(Exception e){
			LogUtil.error(e);
		}
		return null;
	}
	
	@RequestMapping("/sysbase/button/saveRoleBtnRef")
	@ResponseBody
	public int saveRoleBtnRef(String roleId,String btnIds){
		try{
			// An empty btnIds becomes a one-element array holding "", and "3,7" becomes ["3","7"];
			// a null btnIds throws here, and the method returns 0.
			buttonService.saveRoleBtnRef(roleId, btnIds.equals("")?new String[]{""}:btnIds.split(","));
			
			return 1;
		}catch(Exception e){
			LogUtil.error(e);
		}
		return 0;
	}
	@RequestMapping("/sysbase/button/queryUserBtns")
	@ResponseBody
	public List<Map<String,Object>> queryUserBtns(HttpServletRequest request,String menuId){
		try{
			// The roles come from the "RealUser" session object, and without it the lookup throws
			// and null is returned; the page filter is always "/".
			UserInfoPojo user =  (UserInfoPojo)request.getSession().getAttribute("RealUser");
			String[] roles = user.getRoles();
			String clientPage = "/";
			return buttonService.findValidBtnByRoles(roles,clientPage,menuId);
		}catch(Exception e){
			LogUtil.error(e);
		}
		return null;
	}
}
