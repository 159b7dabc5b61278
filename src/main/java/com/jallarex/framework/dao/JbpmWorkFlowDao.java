/*
 * Reads users from jf_user and jBPM 4 runtime and history rows. queryJavaFrameAllUsers maps rows
 * to User objects through JdbcTemplate; the other lookups splice their argument into SQL as a
 * quoted literal after escapeLiteral and return SystemBaseDAO's row maps.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class JbpmWorkFlowDao {
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private SystemBaseDAO systemBaseDAO;
	
	
	//用于获得javaFrame所有的用户信息
	public List<User> queryJavaFrameAllUsers(){
		String sql="select u.ID , u.LOGIN_CODE , u.NAME , u.PHONENUMBER from jf_USER u where u.DELETE_BIT=0";
		// The null arguments mean no bind values and no types, so the SQL runs as written; each
		// row becomes one User with four fields set.
		return jdbcTemplate.query(sql, null, null, new RowMapper<User>(){
			@Override
			public User mapRow(ResultSet rs, int rowNum) throws SQLException {
				User user =new User();
				user.setId(rs.getString("ID"));
				user.setLogin_code(rs.getString("LOGIN_CODE"));
				user.setName(rs.getString("NAME"));
				user.setPhoneNumber(rs.getString("PHONENUMBER"));
				return user;
			}});
	}
	//按名字模糊查询javaFrame中的用户
	public List<Map<String,Object>> loadUserByName(String username){
		// Matches names containing username anywhere; deleted users are left out.
		String sql="select * from jf_user t where t.name like '%"+escapeLiteral(username)+"%' and t.delete_bit = 0";
		List<Map<String,Object>> list = systemBaseDAO.query(sql);
		if(list.size()>=0)
			return list;
		return null;
	}
	//依据申请人名字获得流程实例
	public List<Map<String,Object>> loadUserProinstancs(String username){
		// Finds history instances whose dbid_ equals the execution_ of a variable named applicant
		// holding exactly this string.
		String sql="select * from jbpm4_hist_procinst t where t.dbid_ in (select v.execution_ from jbpm4_variable v where v.key_='applicant' and v.string_value_='"+escapeLiteral(username)+"')";
		List<Map<String,Object>> list = systemBaseDAO.query(sql);
		if(list.size()>=0)
			return list;
		return null;
	}
	//查询任务记录，用于检查该任务是否已被接受
	public List<Map<String,Object>> checkTaskReceive(String taskId){
		// Returns the task row with this dbid_, or an empty list when no task has it.
		String sql="select * from jbpm4_task t where t.dbid_='"+escapeLiteral(taskId)+"'";
		List<Map<String,Object>> list = systemBaseDAO.query(sql);
		if(list.size()>=0)
			return list;
		return null;
	}
	//查询某个流程实例的变量（含申请人）
	public List<Map<String,Object>> queryApplicant(String executionid){
		// Returns every variable of the execution, not only the applicant.
		String sql= "select * from jbpm4_variable t where t.execution_='"+escapeLiteral(executionid)+"'";
		List<Map<String,Object>> list = systemBaseDAO.query(sql);
		if(list.size()>=0)
			return list;
		return null;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
