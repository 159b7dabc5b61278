/*
 * Logs session creation and destruction. When a session ends, it turns the session's RealUser and
 * RemoteInfo attributes into one JF_LOG row written through a JdbcTemplate taken from the servlet
 * context.
 */
package com.jallarex.framework.listener;

import com.jallarex.framework.dto.SystemLogDto;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.util.SystemUtil;

import java.util.Date;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class ApplicationSessionListener implements HttpSessionListener {

	private static Logger logger = Logger.getLogger(ApplicationSessionListener.class);

	@Override
	public void sessionCreated(HttpSessionEvent hse) {
		logger.info("session Created ...");
	}

	/**
	 * 销毁时将登出信息入库
	 * 
	 */
	@Override
	public void sessionDestroyed(HttpSessionEvent hse) {
		logger.info("session Destroyed ...");
		// Both attributes must be present, so a session that never stored them ends with only the
		// log line.
		UserInfoPojo user = (UserInfoPojo) hse.getSession().getAttribute("RealUser");
		SystemLogDto log = (SystemLogDto) hse.getSession().getAttribute("RemoteInfo");
		if (user != null && log != null) {
			// The id is the current millis, an underscore and the user id, e.g. 12345_u7. The DTO
			// held by the session is changed in place.
			log.setId(new Date().getTime() + "_" + user.getId());
			log.setLogtype("2");
			// The listener gets its JdbcTemplate through the servlet context instead of through a
			// field.
			JdbcTemplate jdbcTemplate = (JdbcTemplate) SystemUtil.getObjectFromApplication(hse.getSession().getServletContext(), "jdbcTemplate");
			String sql = "INSERT INTO JF_LOG(ID,LOGIN_CODE,BOOK_DATE,IP,BROWSER_TYPE,SYSTEM_TYPE,LOG_TYPE) " + "VALUES(?,?,SYSDATE,?,?,?,?)";
			// String.valueOf turns null fields into the text null, not SQL NULL. BOOK_DATE comes
			// from the database clock through SYSDATE.
			jdbcTemplate.update(sql, new Object[]{String.valueOf(log.getId()), String.valueOf(log.getLogincode()), String.valueOf(log.getIp()), String.valueOf(log.getBrowsertype()), String.valueOf(log.getSystemtype()), String.valueOf(log.getLogtype())});
		}

	}

}
