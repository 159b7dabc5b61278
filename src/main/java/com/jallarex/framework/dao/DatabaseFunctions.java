/*
 * Backs three SQL functions with static methods: a fresh random key from RandomGUID, and two
 * per-instance reports read from JBPM4_TASK. Both reports match rows on the instance ID itself or
 * on any execution ID that extends it after a dot. They use the caller's open Connection without
 * closing it, and close only their own statement in finally, even when the query throws.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.util.RandomGUID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 数据库函数 F_GENERATE_KEY、FN_TASKNAME、FUN_CTIMEDAY 的实现，由 schema.sql 注册。
 */
public class DatabaseFunctions {

	/**
	 * F_GENERATE_KEY()：新的唯一主键
	 */
	public static String generateKey() {
		return new RandomGUID().toString();
	}

	/**
	 * FN_TASKNAME(流程实例ID)：该实例未完成任务的名称，逗号分隔；没有时为null
	 */
	public static String taskName(Connection conn, String instanceId) throws SQLException {
		StringBuilder names = new StringBuilder();
		PreparedStatement ps = conn.prepareStatement(
				"SELECT DISTINCT NAME_ FROM JBPM4_TASK WHERE EXECUTION_ID_ = ? OR EXECUTION_ID_ LIKE ? ORDER BY NAME_");
		try {
			ps.setString(1, instanceId);
			// Child executions carry the instance ID plus a dot and a suffix: for leave.900 the
			// pattern is leave.900.%, which matches leave.900.1 but not leave.9001.
			ps.setString(2, instanceId + ".%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// A comma goes before every name except the first, so rows A and B give A,B;
				// DISTINCT and ORDER BY NAME_ drop repeats and fix the order.
				names.append(names.length() > 0 ? "," : "").append(rs.getString(1));
			}
		} finally {
			ps.close();
		}
		return names.length() > 0 ? names.toString() : null;
	}

	/**
	 * FUN_CTIMEDAY(流程实例ID)：该实例有未完成任务已过期限时为“超期”，否则为“正常”
	 */
	public static String overdue(Connection conn, String instanceId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM JBPM4_TASK WHERE (EXECUTION_ID_ = ? OR EXECUTION_ID_ LIKE ?)"
				+ " AND DUEDATE_ IS NOT NULL AND DUEDATE_ < CURRENT_TIMESTAMP");
		try {
			ps.setString(1, instanceId);
			ps.setString(2, instanceId + ".%");
			ResultSet rs = ps.executeQuery();
			// COUNT(*) without GROUP BY always yields exactly one row, so the result of next() is
			// not checked.
			rs.next();
			return rs.getInt(1) > 0 ? "超期" : "正常";
		} finally {
			ps.close();
		}
	}
}
