/*
 * Looks up user data for other code: getUserName returns a user's login code from JF_USER,
 * skipping rows flagged deleted, and judgeUserIsJbpmUser asks the jBPM identity service whether a
 * workflow user with the same ID exists.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.jbpm.api.ProcessEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * 系统用户和工作流用户，角色关联数据类
 */
@Repository
public class SysUserRole {
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private ProcessEngine processEngine;

	private String getSysUserName(String userId) {
		String sql = "SELECT * FROM jf_USER u WHERE u.DELETE_BIT=0 AND u.ID=? ";
		List<User> list = jdbcTemplate.query(sql,new Object[] { userId },new int[] { Types.VARCHAR}, new RowMapper<User>() {
			public User mapRow(ResultSet rs, int rowNum) throws SQLException {
				User u = new User();
				u.setLogin_code(rs.getString("LOGIN_CODE"));
				return u;
			}
		});
		// Returns null when no live row matches; with several matches the first row's login code
		// wins.
		return list.isEmpty() ? null : list.get(0).getLogin_code();
	}

	public String getUserName(String userId) {
		return getSysUserName(userId);

	}

	/**
	 * 根据用户ID判断该用户是否是工作流用户
	 * 判断用户是否已加入工作流
	 * @param userId
	 * @return boolean
	 */
	public boolean judgeUserIsJbpmUser(String userId){
		boolean flag = true;
		// A null or empty ID returns true without asking jBPM, so callers treat it as a workflow
		// user.
		if(userId == null || "".equals(userId)){
			return flag;
		}
		org.jbpm.api.identity.User jbpmUser = this.processEngine.getIdentityService().findUserById(userId);//根据用户id，获取工作流用户
		if(jbpmUser == null){
			flag = false;
		}
		return flag;
	}
}
