/*
 * User and department-membership operations, mostly delegated straight to UserDao and DeptUserDao,
 * plus a password change that runs SQL directly through JdbcTemplate. The service itself adds a
 * few defaults: new users get a zero delete flag, and membership rows get time-based ids.
 * createDeptUser(usrId, dpIds) clears a user's memberships before it saves the new set, so it
 * replaces the set rather than merging into it.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.DeptUserDao;
import com.jallarex.framework.dao.UserDao;
import com.jallarex.framework.entity.DeptUser;
import com.jallarex.framework.entity.User;
import com.jallarex.framework.util.SystemMD5Util;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserService {

	@Autowired
	private UserDao userDao;
	@Autowired
	private DeptUserDao deptUserDao;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	public void createUser(User user,String newFileName) throws Exception{
		// New users always start with delete_bit 0, whatever value the caller set.
		user.setDelete_bit(0);
		userDao.save(user, newFileName);

	}
	public void removeUser(String usrId, String upload_path) throws Exception{
		userDao.delete(usrId, upload_path);

	}
	public void modifyUser(User user,String dpId,String newFileName) throws Exception {
		userDao.update(user,dpId,newFileName);


	}
	public List<Map<String,Object>> findUserByDpId(String dpId,String userName,String roleName) throws Exception {
		return userDao.queryUserByDpId(dpId, userName, roleName);
	}
	public Map<String, Object> findUserByUsrId(String usrId){
		return userDao.queryUserByUsrId(usrId);
	}
	public void createDeptUser(DeptUser dpusr) throws Exception {
		// The row id is the current epoch time in whole seconds, as a string; for example,
		// 1700000000123 ms becomes "1700000000".
		long time = System.currentTimeMillis()/1000;
		dpusr.setId(String.valueOf(time));
		deptUserDao.save(dpusr);

	}
	public void removeDeptUser(String dpId, String usrId) throws Exception {
		deptUserDao.delete(dpId, usrId);

	}
	public boolean checkPsw(String userId, String oldpsw) throws Exception {
		boolean result = false;
		Map<String, String> map = userDao.queryUserByPsw(userId, oldpsw);
		String data = map.get("result");
		// Only the exact string "true" in the DAO's "result" entry gives true; "false", any other
		// value or a missing entry all give false.
		if(data!=null&&"true".equals(data)){
			result = true;
		}else if(data!=null&&"false".equals(data)){
			result = false;
		}else{
			result = false;
		}
		return result;

	}
	public void modifyPsw(String userId, String newpsw) throws Exception {
		userDao.update(userId,newpsw);

	}
	public void removeDeptUser(String usrId) throws Exception {
		deptUserDao.delete(usrId);

	}
	public void createDeptUser(String usrId, String[] dpIds) throws Exception {
		// Existing memberships are removed first, so a null or empty dpIds leaves the user in no
		// department at all.
		removeDeptUser(usrId);
		if(dpIds!=null){
			for(int i=0;i<dpIds.length;i++){
				DeptUser dpusr = new DeptUser();
				// Unlike the single-row create above, the ids here use milliseconds, and every row
				// gets dept_type "1".
				long time = System.currentTimeMillis();
				dpusr.setId(String.valueOf(time));
				dpusr.setUser_id(usrId);
				dpusr.setDept_id(dpIds[i]);
				dpusr.setDept_type("1");
				deptUserDao.save(dpusr);
			}
		}

	}
	public boolean checkLogcd(String login_code, String id) throws Exception{
		boolean result = false;
		Map<String,String> map = userDao.queryUserByLogcd(login_code,id);
		// The result is true only when the DAO's "result" is "true"; any other value leaves it
		// false.
		if(map.get("result").equals("true")) result = true;
		if(map.get("result").equals("false")) result = false;
		return result;

	}
	public void initPas(String usrId)throws Exception {
		userDao.init(usrId);
	}
	/**
	 * <ul>
	 * <li>业务说明：更新用户的密码，验证成功。true;失败:false</li>
	 * <li>执行效果：更新用户的密码</li>
	 * @param userId
	 * @param original_password
	 * @param new_password
	 */
	public boolean savePassword(String userId, String original_password, String new_password){
		//对原密码和新密码进行加密
		String original = SystemMD5Util.getInstance().getMD5Str(original_password);
		// Both passwords go through the same MD5 helper, so the stored column is matched against
		// the hash of the old password, never its plain text.
		String password = SystemMD5Util.getInstance().getMD5Str(new_password);

		String sql = " select count(1) from jf_user t where t.id = ? and t.password = ?";
		int c = jdbcTemplate.queryForInt(sql, userId, original);
		// A count of zero means the id and old password did not match, and no update is made.
		if(c == 0){
			return false;
		}
		String update_sql = " update jf_user t set t.password = ? where t.id = ?";
		jdbcTemplate.update(update_sql, password, userId);

		return true;
	}

}
