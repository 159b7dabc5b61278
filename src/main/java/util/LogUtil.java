/*
 * Logs an exception at error level with its message and stack trace through one shared log4j
 * logger.
 */
package util;

import org.apache.log4j.Logger;

/**
 * 记录异常日志
 */
public class LogUtil {

	private static Logger logger = Logger.getLogger(LogUtil.class);

	public static void error(Exception e) {
		logger.error(e.getMessage(), e);
	}
}
