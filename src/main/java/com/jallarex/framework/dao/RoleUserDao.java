/*
 * Adds and removes role-to-user links in JF_ROLE_USER through the shared SystemBaseDAO; save
 * always stores a delete flag of 0.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.RoleUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class RoleUserDao {

	@Autowired
	private SystemBaseDAO systemBaseDAO;
	
	/**
	 * 根据角色id和用户id删除jf_role_user表中数据 
	 * @param rlId
	 * @param usrId
	 * @return void
	 * @throws DataAccessException
	 */
	public void delete(String rlId, String usrId)
			throws DataAccessException {
		String sql = "delete jf_role_user where role_id=? and user_id=? ";
		systemBaseDAO.update(sql, rlId,usrId);
	}

	public void save(RoleUser rlusr) throws DataAccessException {
		// No column list is given, so the four values must match the table's column order noted
		// below.
		String sql = "INSERT INTO JF_ROLE_USER VALUES(?,?,?,?)";
		//ID, ROLE_ID, USER_ID, DELETE_BIT
		systemBaseDAO.update(sql, rlusr.getId(),rlusr.getRole_id(),rlusr.getUser_id(),0);
	}

}
