/*
 * Inserts and deletes rows of jf_dept_user, which link a department to a user, through
 * SystemBaseDAO; the deletes here remove rows outright.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.DeptUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class DeptUserDao {
	@Autowired
	private SystemBaseDAO systemBaseDAO;
	
	
	public void delete(String dpId,String usrId) throws DataAccessException{
		String sql = "delete from jf_dept_user where dept_id=? and user_id=?";
		systemBaseDAO.update(sql, dpId,usrId);
	}
	

	
	public void save(DeptUser dpusr) throws DataAccessException{
		// The id is worked out inside the insert as the largest numeric id plus one, or 1 on an
		// empty table, stored as text; delete_bit is always 0.
		String sql="insert into jf_dept_user values( (select to_char(nvl(max(to_number(id)), 0) + 1) from jf_dept_user)  ,?,?,?,?)";
		systemBaseDAO.update(sql,dpusr.getUser_id(),dpusr.getDept_id(),dpusr.getDept_type(),0);
	}
	
	
	public void delete(String usrId) throws DataAccessException{
		// Removes only the user's dept_type 1 links; other types stay.
		String sql = "delete from jf_dept_user where user_id=? and dept_type=1 ";
		systemBaseDAO.update(sql, usrId);
	}
}
