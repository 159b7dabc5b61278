/*
 * Reads a request's User-Agent header once, in the constructor, and sorts it into a coarse browser
 * name and OS name, which the getters then return.
 */
package com.jallarex.framework.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ClientReqInfoPro {
	private static Logger logger = Logger.getLogger(ClientReqInfoPro.class); 
	private String browsertype;
	private String ostype;

	private ClientReqInfoPro(){

	}

	public ClientReqInfoPro(HttpServletRequest request){
		// A missing header becomes an empty string, which falls through to "otherBrowser" and
		// "OtherOS".
		String user_agent = request.getHeader("user-agent") == null ? "" : request.getHeader("user-agent");
		logger.info("Client Request Info:"+user_agent);
		this.setOstype(user_agent);
		this.setBrowsertype(user_agent);
	}	

	public String getBrowsertype() {
		return browsertype;
	}

	private void setBrowsertype(String userAgent) {  
		String browser = "";  	  
		// The checks run in order and the first substring match wins; Chrome is tested first, and
		// "IE" matches any agent containing those two letters, such as "MSIE".
		if(userAgent.contains("Chrome")){  
			browser = "Chrome";  	  
		}else if(userAgent.contains("Firefox")){  
			browser = "Firefox";  	  
		}else if(userAgent.contains("IE")){  
			browser = "IE";  	  
		}else{  
			browser = "otherBrowser";  	  
		}  
		this.browsertype = browser;  
	}  
	public String getOstype() {
		return ostype;
	}

	private void setOstype(String userAgent) { 
		String os = "";  	  
		if (userAgent.contains("Windows NT 6.1")) {  
			os = "Win7";  
		} else if (userAgent.contains("Windows NT 5") || userAgent.contains("Windows XP")) {  
			os = "WinXP";  
		} else if (userAgent.contains("Windows 200")) {  
			os = "Win2003";  
		} else if (userAgent.contains("Mac")) {  
			os = "MAC";  
		} else if (userAgent.contains("Linux")) {  
			os = "Linux";  
		} else {  
			os = "OtherOS";  
		}  
		this.ostype = os;  
	}  
}
