/*
 * Fetches a Spring bean by name from the web application context held in the servlet context;
 * getRequiredWebApplicationContext throws IllegalStateException when no context is registered.
 */
package com.jallarex.framework.util;

import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class SystemUtil {

	/**
	 * 取web应用上下文中名为name的bean
	 */
	public static Object getObjectFromApplication(ServletContext servletContext, String name) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(name);
	}
}
