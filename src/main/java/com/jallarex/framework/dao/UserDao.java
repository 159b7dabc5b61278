/*
 * Reads and writes user accounts in JF_USER along with their department links in JF_DEPT_USER and
 * role links in JF_ROLE_USER, mostly through SystemBaseDAO and partly through its own
 * JdbcTemplate. Users are removed softly by setting DELETE_BIT to 1, and every read filters on
 * DELETE_BIT=0. Passwords are kept as SystemMD5Util digests, so save, the password check, password
 * change and reset all hash before touching PASSWORD.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.User;
import com.jallarex.framework.util.SystemMD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class UserDao {
	@Autowired
	private SystemBaseDAO systemBaseDAO;
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;
	
	/**
	 * ENABLED is fixed at 1; since the methods below upper-case the name and LOGIN_CODE is matched
	 * with =, only login codes stored in upper case are found.
	 */
	private static final String DEF_USERS_BY_USERNAME_QUERY = "SELECT ID,LOGIN_CODE AS USERNAME, PASSWORD, 1 AS ENABLED FROM JF_USER WHERE LOGIN_CODE = ? AND DELETE_BIT=0";
	/**
	 * Each authority string is a role ID from JF_ROLE_USER; the join to JF_ROLE keeps only links
	 * whose role row exists.
	 */
	private static final String DEF_AUTHORITIES_BY_USERNAME_QUERY = "SELECT UR.ROLE_ID AS AUTHORITY FROM JF_ROLE_USER UR, JF_USER U, JF_ROLE R WHERE UR.USER_ID = U.ID AND UR.ROLE_ID = R.ID AND UR.DELETE_BIT=0 AND U.DELETE_BIT=0 AND U.LOGIN_CODE = ?";
	
	/**
	 * 查询出所有的用户实体
	 * @return List<User>
	 */
	public List<User> queryAll(){
		// BeanPropertyRowMapper fills User properties by column name; columns without a matching
		// property are skipped.
		return this.systemBaseDAO.getJdbcTemplate().query("SELECT ID,LOGIN_CODE,PASSWORD,NAME,PHONENUMBER,DELETE_BIT FROM JF_USER WHERE DELETE_BIT=0", new BeanPropertyRowMapper<User>(User.class));
	}
	
	public List<Map<String,Object>> loadUserByUsername(String username) {
		// A null username throws NullPointerException before any query runs.
		return this.systemBaseDAO.query(DEF_USERS_BY_USERNAME_QUERY, username.toUpperCase());
	}
	
	public List<String> loadUserAuthorities(String username) {
		return this.systemBaseDAO.getJdbcTemplate().queryForList(DEF_AUTHORITIES_BY_USERNAME_QUERY, String.class, new Object[]{username.toUpperCase()});
	}
	/**
	 * 新建用户
	 * @param user
	 * @return void
	 * @throws DataAccessException
	 */
	public void save(User user,String newFileName) throws DataAccessException {
		// ID, LOGIN_CODE, PASSWORD, NAME, SPELL_CODE, STROKE_CODE, DOG_BIT, DOG_PWD,
		// LOGIN_STATE, WORKNUMBER, PHONENUMBER, SPARE1, SPARE2, DELETE_BIT
		
		if (user.getId() == null || user.getId().equals("")) {
			//设置userId
			long rowid = this.systemBaseDAO.getNextId("JF_USER", "ID");
			user.setId(rowid+"");
		}
		// Fixed fillers: defaultText goes to stroke_code, dog_pwd, worknumber and spare2, and
		// defaultFlag to dog_bit and login_state.
		String defaultText="123";
		int defaultFlag=0;
		String finalPwd = SystemMD5Util.getInstance().getMD5Str(user.getPassWord());	
		String sql = 
			"INSERT INTO JF_USER " +
			" (id, login_code, password, name, spell_code, stroke_code, dog_bit, dog_pwd, login_state, worknumber, phonenumber, spare1, spare2, delete_bit) " +
			" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Values follow the column list in order; spare1 receives newFileName.
		this.systemBaseDAO.getJdbcTemplate().update(sql, 
				user.getId(), 
				user.getLogin_code(), 
				finalPwd, 
				user.getName(),
				user.getPinyin(), 
				defaultText,
				defaultFlag,
				defaultText,
				defaultFlag,
				defaultText,
				user.getPhoneNumber(), 
				newFileName,
				defaultText, 				
				user.getDelete_bit());
	}

	/**
	 * 删除用户
	 * @param usrId
	 * @param upload_path
	 * @return void
	 * @throws DataAccessException
	 */
	public void delete(String usrId, String upload_path)
			throws DataAccessException {
		//删除用户
		String delete_user = "update jf_user set delete_bit=1 where id=?";
		// The user row stays with delete_bit 1, while its department and role links below are
		// deleted outright.
		systemBaseDAO.update(delete_user, usrId);
		//删除用户部门关系
		String delete_dept_user_sql = " delete from jf_dept_user where user_id = ? ";
		systemBaseDAO.update(delete_dept_user_sql, usrId);
		//删除用户角色关系
		String delete_role_user_sql = " delete from jf_role_user where user_id = ? ";
		systemBaseDAO.update(delete_role_user_sql, usrId);
	}

	/**
	 * 修改用户基本信息
	 * @param user
	 * @param dpId
	 * @param newFileName
	 * @return void
	 * @throws DataAccessException
	 */
	public void update(User user, String dpId, String newFileName)
			throws DataAccessException {
		String sql = 
		" update jf_user set login_code=?,name=?, spell_code=?, phonenumber=? ";
		// The user ID must stay last because it fills the WHERE clause appended afterwards.
		Object[] params = new Object[]{user.getLogin_code(),user.getName(),user.getPinyin(),user.getPhoneNumber(),user.getId()};
		// Only a non-empty file name adds the spare1 clause, rebuilding the array with newFileName
		// just before the ID; otherwise spare1 keeps its value.
		if(newFileName!=null&&!newFileName.equals("")){
		   sql = sql + " , spare1 = ? ";
		   params = new Object[]{user.getLogin_code(),user.getName(),user.getPinyin(),user.getPhoneNumber(),newFileName,user.getId()};
		}
		sql = sql + " where id=? ";
		this.jdbcTemplate.update(sql,params);
		// Only the department link with dept_type '0' is moved to dpId; both statements here
		// bypass SystemBaseDAO logging.
		String update_dept_sql = " update jf_dept_user du set dept_id = ? where user_id = ? and dept_type = '0' ";
		this.jdbcTemplate.update(update_dept_sql,dpId,user.getId());
	}

	/**
	 * 根据部门id管理账号
	 * @param deptId
	 * @param userName
	 * @param roleName
	 * @return List<Map<String,Object>>
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> queryUserByDpId(String deptId,
			String userName, String roleName) throws DataAccessException {
		String sql = 
			"select distinct u.*, d.name dept_name, d.id dept_id " +
			" from jf_user u, jf_dept_user du, jf_dept d " +
			" where u.id = du.user_id " +
			" and u.delete_bit = 0 " +
			" and du.delete_bit = 0 " +
			" and du.dept_type = 0 " +
			" and du.dept_id = d.id " +
			" and d.delete_bit = 0 ";
		// Each optional filter appends its clause and its values in the same order, so deptId "5"
		// and userName "li" give parameters ["5", "%li%", "%li%"].
		List<Object> params = new ArrayList<Object>();
		if (deptId != null && !deptId.equals("")) {
			sql = sql + " and du.dept_id = ? ";
			params.add(deptId);
		}
		if (userName != null && !userName.equals("")) {
			sql = sql + " and (u.name like ? or u.spell_code like ?) ";
			params.add("%" + userName + "%");
			params.add("%" + userName + "%");
		}
		// Keeps users with at least one live link to a live role whose name contains roleName.
		if (roleName != null && !roleName.equals("")) {
			sql = sql 
				+ " and u.id in ( select distinct ru.user_id "
				+ "				from jf_role r, jf_role_user ru " 
				+ "				where ru.role_id = r.id " 
				+ "			and ru.delete_bit = 0 "
				+ "			and r.delete_bit = 0 "
				+ "			and r.role_name like ?) ";
			params.add("%" + roleName + "%");
		}
		sql = sql + " order by u.id ";
		return jdbcTemplate.queryForList(sql, params.toArray());
	}

	/**
	 * 查询用户信息
	 * @param userId
	 * @return Map<String,Object>
	 * @throws DataAccessException
	 */
	public Map<String, Object> queryUserByUsrId(String userId)
			throws DataAccessException {
		String sql = 
			" select u.id, u.login_code, u.password, u.name, u.spell_code, u.phonenumber phone_number, u.delete_bit, du.dept_id " +
			" from jf_user u, jf_dept_user du " +
			" where u.id = ? " +
			" and u.id = du.user_id " +
			" and du.dept_type = '0' " +
			" and u.delete_bit = 0 ";
		// queryForMap needs exactly one row, so an unknown user, or one with no or several
		// dept_type '0' links, throws instead of returning null.
		return jdbcTemplate.queryForMap(sql, userId);
	}

	/**
	 * 根据用户ID,校验用户密码
	 * @param usrId
	 * @param psw
	 * @return Map<String,String>
	 * @throws DataAccessException
	 */
	public Map<String, String> queryUserByPsw(String usrId, String psw)
			throws DataAccessException {
		Map<String,String> map = new HashMap<String,String>();
		
		String finalPwd = SystemMD5Util.getInstance().getMD5Str(psw);
		String sql = new StringBuilder("SELECT COUNT(*) FROM JF_USER T")
							  	     .append(" WHERE T.ID=?")
							  	     .append(" AND T.DELETE_BIT=0 AND T.PASSWORD=? ").toString();
		// The given password is hashed and compared with the stored digest; the map holds the
		// string "true" when a live user matches, else "false".
		int count = this.systemBaseDAO.getJdbcTemplate().queryForInt(sql, usrId, finalPwd);
		map.put("result", count>0?"true":"false");
		
		return map;
	}

	/**
	 * 修改用户的密码
	 * @param usrId
	 * @param psw
	 * @return void
	 * @throws DataAccessException
	 */
	public void update(String usrId, String psw) throws DataAccessException {
		// Unlike the reads, this update does not check DELETE_BIT.
		String sql = "UPDATE JF_USER SET PASSWORD=? WHERE ID=? ";
		String finalPwd = SystemMD5Util.getInstance().getMD5Str(psw);
		this.systemBaseDAO.update(sql,finalPwd,usrId);
	}

	/**
	 * 判断用户名是否已存在
	 * @param login_code
	 * @param id
	 * @return Map<String,String>
	 * @throws DataAccessException
	 */
	public Map<String, String> queryUserByLogcd(String login_code, String id)
			throws DataAccessException {
		Map<String,String> map = new HashMap<String,String>();
		int count = 0;
		// ID <> ? leaves out the user being edited, so "true" means another live user holds the
		// code; a null id matches no row in SQL, giving "false".
		String sql = new StringBuilder("SELECT COUNT(*) FROM JF_USER")
				     .append(" WHERE LOGIN_CODE=?")
			  	     .append(" AND DELETE_BIT=0 AND ID <> ? ")
			  	     .toString();
		count = this.systemBaseDAO.getJdbcTemplate().queryForInt(sql, login_code, id);
		map.put("result", count>0?"true":"false");
		return map;
	}

	/**
	 * 根据用户ID,初始化用户密码
	 * @param usrId
	 * @return void
	 * @throws DataAccessException
	 */
	public void init(String usrId) throws DataAccessException {
		String sql = "UPDATE JF_USER SET PASSWORD=? WHERE ID=? ";
		// Resets to the digest of a fixed literal, without checking DELETE_BIT.
		String finalPwd = SystemMD5Util.getInstance().getMD5Str("888888");
		this.systemBaseDAO.update(sql,finalPwd,usrId);
	}
}
