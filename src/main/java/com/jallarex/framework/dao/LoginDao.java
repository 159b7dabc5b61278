/*
 * Runs login-related SQL supplied by the caller through the injected JdbcTemplate, with no bound
 * parameters. viewRoles collects the ROLE_ID column of each row into an array. loginValidate maps
 * rows to UserInfoPojo and returns the first. loadRealUserModules returns the raw rows.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.UserInfoPojo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

@Repository
public class LoginDao {
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * The array has one entry per row. A row whose ROLE_ID is null throws NullPointerException at
	 * toString.
	 */
	public String[] viewRoles(String sql) throws DataAccessException {
		List<Map<String,Object>> rs=jdbcTemplate.queryForList(sql);
		String[] result=new String[rs.size()];
		for(int i=0;i<rs.size();i++){
			result[i]=rs.get(i).get("ROLE_ID").toString();
		}
		return result;
	}

	/**
	 * Returns null when no row matches. With several rows, every row is mapped but only the first
	 * is returned. The password is never read from the row.
	 */
	public UserInfoPojo loginValidate(String sql) throws DataAccessException {
		final List<UserInfoPojo> list=new ArrayList<UserInfoPojo>();
		jdbcTemplate.query(sql, new Object[]{}, new RowCallbackHandler(){
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				UserInfoPojo user=new UserInfoPojo();
				user.setId(rs.getString("ID"));
				user.setLogin_code(rs.getString("LOGIN_CODE"));
				user.setName(rs.getString("NAME"));
				user.setPhonenumber(rs.getString("PHONENUMBER"));
				user.setPassword("******");//安全
				list.add(user);
			}
		});
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		else return null;
	}
	public List<Map<String,Object>> loadRealUserModules(String sql) throws DataAccessException {
		return jdbcTemplate.queryForList(sql);
	}
}
