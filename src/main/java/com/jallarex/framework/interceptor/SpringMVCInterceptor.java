/*
 * Guards Spring MVC requests by login state. preHandle lets the context root and any URI ending in
 * /login through, lets every other request through only when the session holds RealUser, and
 * otherwise redirects to the root and stops the handler. The other two callbacks do nothing.
 */
package com.jallarex.framework.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class SpringMVCInterceptor implements HandlerInterceptor {

	/**
	 * 未登录时重定向到首页（首页与登录请求除外）
	 */
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		String ctxPath = request.getServletContext().getContextPath();
		String uri = request.getRequestURI();
		// getSession() creates a session when none exists, so this check also runs on a visitor's
		// first request.
		Object user = request.getSession().getAttribute("RealUser");
		// With context path /app, the paths /app/ and /app/user/login pass without a user, while
		// /app/report with no RealUser is redirected to /app/.
		if (uri.equals(ctxPath + "/") || (uri.endsWith("/login"))) {
			return true;
		}
		if (user == null) {
			response.sendRedirect(ctxPath + "/");
			return false;
		}
		return true;
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

	}

}
