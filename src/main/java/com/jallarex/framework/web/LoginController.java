/*
 * Handles login and logout and serves data tied to the logged-in user. login validates the
 * credentials, changes the session id, records a login log entry, and stores the user as
 * "RealUser" and the log entry as "RemoteInfo". The remaining endpoints read "RealUser" back to
 * look up the user's menus, modules and default module. Exceptions are logged and turned into
 * "fail" or null.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.dto.SystemLogDto;
import com.jallarex.framework.entity.TreeNode;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.LoginService;
import com.jallarex.framework.service.ModuleService;
import com.jallarex.framework.service.SystemLogService;
import com.jallarex.framework.util.ClientReqInfoPro;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class LoginController {

	@Autowired
	private LoginService loginService;
	
	@Autowired
	private ModuleService moduleService;
	
	@Autowired
	private SystemLogService  systemLogService;
	
	@RequestMapping("/")
	public void loginPage(HttpServletRequest request,HttpServletResponse response)
			throws ServletException, IOException {
		request.getRequestDispatcher("/sysview/login.jsp").forward(request, response);
	}
	
	@ResponseBody
	@RequestMapping("/login")
	public String login(HttpServletRequest request,String loginCode,String password) {
		try {
			UserInfoPojo user = loginService.loginValidate(loginCode, password);
			// getSession() creates a session if none exists, even when the credentials are then
			// rejected.
			HttpSession session = request.getSession();
			if(user == null) {
				return "fail";
			}
			// 登录成功后更换会话id，防止会话固定
			request.changeSessionId();
			ClientReqInfoPro pro = new ClientReqInfoPro(request);
			// The log id joins the current time in milliseconds and the user id, for example 1000
			// and user 42 give "1000_42"; browser and OS come from the request headers parsed by
			// ClientReqInfoPro.
			SystemLogDto log = new SystemLogDto(new Date().getTime()+"_"+user.getId(), user.getLogin_code(), request.getRemoteAddr(), pro.getBrowsertype(), pro.getOstype(),"1");
			systemLogService.addLog(log);
			// Attributes go on the same session object whose id was changed above, so they are
			// kept under the new id.
			session.setAttribute("RealUser", user);
			session.setAttribute("RemoteInfo", log);
			return "success";
		}
		catch(Exception e) {
			LogUtil.error(e);
			return "fail";
		}
	}
	
	@RequestMapping("/system/base/logout")
	public String logout(HttpServletRequest request) {
		// Invalidating drops RealUser and RemoteInfo together; "/" then forwards to the login
		// page.
		request.getSession().invalidate();
		return "redirect:/";
	}
	
	@ResponseBody
	@RequestMapping("/system/base/userinfo")
	public UserInfoPojo  loadUserInfo(HttpServletRequest request) {
		// Returns null when nobody is logged in, since the attribute is absent.
		return (UserInfoPojo) request.getSession().getAttribute("RealUser");
	}
	

	@ResponseBody
	@RequestMapping("/system/base/userMenus")
	public List<TreeNode>  loadUserMenuInfo(HttpServletRequest request) {
		try {
			// A missing session user throws here, and the catch turns it into a null reply.
			String userId = ((UserInfoPojo) request.getSession().getAttribute("RealUser")).getId();
			return loginService.getRealUserMenus(userId);
		}
		catch(Exception e) {
			LogUtil.error(e);
			return null;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/userModules")
	public List<Map<String, Object>>  loadRealUserModules(HttpServletRequest request) {
		try {
			UserInfoPojo realUser = (UserInfoPojo) request.getSession().getAttribute("RealUser");
			String userId = realUser.getId();
			return loginService.loadRealUserModules(userId);
		}
		catch(Exception e) {
			LogUtil.error(e);
			return null;
		}
	}
	
	@ResponseBody
	@RequestMapping("/system/base/userDefaultModules")
	public Map<String, Object>  loadUserDefaultMd(HttpServletRequest request) {
		try {
			UserInfoPojo realUser = (UserInfoPojo) request.getSession().getAttribute("RealUser");
			if(realUser.getRoles() == null) {
				return null;
			}
			else {
				// Only the first role picks the default module; an empty roles array throws and is
				// caught, giving null.
				return moduleService.findDefaultMd(realUser.getRoles()[0]);
			}
		}
		catch(Exception e) {
			LogUtil.error(e);
			return null;
		}
	}
}
