/*
 * Checks a login code and password against JF_USER, then fills the matched user with role IDs, a
 * primary department, that department's sub-departments, the departments the user manages with
 * their sub-departments, and the union of both sets. Menu and module lookups serve a known user
 * ID: getRealUserMenus and loadRealUserModules query the database, while getRolesMenus reads the
 * static RoleMenuCache map. loginValidate loads that map from RoleMenuCacheDao whenever it is
 * empty, so getRolesMenus expects a login to have run first.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.LoginDao;
import com.jallarex.framework.dao.RoleDao;
import com.jallarex.framework.dao.RoleMenuCacheDao;
import com.jallarex.framework.entity.Role;
import com.jallarex.framework.entity.RoleMenuCache;
import com.jallarex.framework.entity.TreeNode;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.util.SystemMD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 提供登录验证功能
 */
@Service
@Transactional(rollbackForClassName = "Exception")
public class LoginService {

	@Autowired
	private LoginDao loginDao;

	@Autowired
	private RoleMenuCacheDao roleMenuCacheDao;

	@Autowired
	private RoleDao roleDao;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 用户登录的验证
	 * 
	 * @param loginCode
	 *            登录号
	 * @param password
	 *            密码
	 * @return userinfo 登录验证结果
	 */
	public UserInfoPojo loginValidate(String loginCode, String password) throws Exception {

		// The shared cache is loaded here and not at startup, and it loads before the arguments
		// are checked, so even a rejected login with empty fields fills it.
		if (RoleMenuCache.getCacheData().size() == 0)
			RoleMenuCache.setCacheData(roleMenuCacheDao.loadDataToCache());
		// A null or empty login code or password returns null at once, with no hashing or database
		// query.
		if (loginCode == null || "".equals(loginCode) || password == null
				|| "".equals(password)) // 参数完整性鉴定,不为空，且参数不为空
			return null;
		// 将传入的密码进行MD5运算并组装MD5字符串
		String finalPwd = SystemMD5Util.getInstance().getMD5Str(password);
		// 转义单引号，防止SQL注入
		String safeLoginCode = loginCode.replace("'", "''");
		// The login code is matched only in its upper-case and lower-case forms, so "Admin" finds
		// a row stored as "ADMIN" or "admin" but not "Admin". The password is compared as its MD5
		// string, and both the inner and the outer query skip rows with DELETE_BIT set.
		String sql = new String(
				new StringBuilder(
						"SELECT * FROM JF_USER t WHERE T.ID in ( SELECT A.ID FROM JF_USER A WHERE (A.LOGIN_CODE='")
						.append(safeLoginCode.toUpperCase())
						.append("' OR A.LOGIN_CODE='")
						.append(safeLoginCode.toLowerCase())
						.append("' ) AND A.DELETE_BIT=0 ) AND t.PASSWORD='")
						.append(finalPwd).append("' AND t.DELETE_BIT=0 "));
		// 调用LoginDao的方法,进行数据库校验操作
		UserInfoPojo realUser = this.loginDao.loginValidate(sql);
		if (realUser != null) // 如果loginDao返回的为空，则校验失败
		{
			// 获取用户的角色
			String roleSql = new String(
					new StringBuilder(
							"SELECT t.ROLE_ID FROM JF_ROLE_USER t WHERE t.USER_ID='")
							.append(realUser.getId())
							.append("' AND t.DELETE_BIT=0"));
			// Role IDs come from the non-deleted JF_ROLE_USER links of the matched user.
			String[] roles = this.loginDao.viewRoles(roleSql);
			realUser.setRoles(roles);

			// 获取用户关联的组织机构信息
			String deptSql = new String(
					new StringBuilder(
							"select t.dept_id from jf_dept_user t  where t.user_id = ?")
							.append(" and t.delete_bit = 0 ")
							.append(" and t.dept_type = '0' "));

			// dept_type '0' marks the primary department; when several rows come back only the
			// first is used, and with none the user's deptId stays null.
			List<Map<String, Object>> deptRows = jdbcTemplate.queryForList(deptSql,
					realUser.getId());

			// 没有主组织的用户，部门为空
			String deptId = deptRows.isEmpty() ? null : deptRows.get(0).get("DEPT_ID").toString();

			realUser.setDeptId(deptId);

			// 查询用户的主组织以及子组织
			String deptArray[] = deptId == null ? new String[0] : queryDeptArray(deptId);

			// With no primary department this is an empty array; otherwise it holds every
			// sub-department plus deptId itself.
			realUser.setDeptArray(deptArray);

			// Managed departments (dept_type '1') are walked down to their sub-departments, the
			// same way as the primary department.
			String[] managedDeptArray = queryManagedDeptArray(realUser.getId());

			realUser.setManagedDeptArray(managedDeptArray);

			// The two arrays are merged in a HashSet to drop duplicates: deptArray {A, B} and
			// managed {B, C} give {A, B, C}. The resulting array's order is not fixed.
			Set<String> set1 = new HashSet<String>(Arrays.asList(deptArray));

			Set<String> set2 = new HashSet<String>(Arrays.asList(managedDeptArray));

			set1.addAll(set2);

			realUser.setAllDeptArray(set1.toArray(new String[set1.size()]));

			return realUser;
		}
		return null;
	}

	/**
	 * 动态菜单获取
	 * 
	 */
	public List<TreeNode> getRealUserMenus(String userId) throws Exception {
		// Returns an empty list, never null, when the user has no roles.
		List<Role> rs = this.roleDao.queryRoleByusrId(userId);
		List<TreeNode> menuTree = new ArrayList<TreeNode>();
		if ((rs != null) && (rs.size() > 0)) {
			String roles = "";
			Object[] roleIds = new Object[rs.size()];
			for (int j = 0; j < rs.size(); j++) {
				// Builds one bind placeholder per role, so three roles give "?,?,?", with roleIds
				// filled in the same order.
				roles = roles + (j == 0 ? "?" : ",?");
				roleIds[j] = rs.get(j).getId();
			}
			String sql = new StringBuilder(
					"select m.* from jf_menu m where m.menu_id in (select t.menu_id from jf_role_menu t where t.role_id in (")
					.append(roles).append(") ) order by m.order_no asc")
					.toString();

			List<Map<String, Object>> menus = this.jdbcTemplate
					.queryForList(sql, roleIds);

			// Each menu row becomes a flat node with MENU_ID as id, MENU_NAME as text and the
			// whole row as attributes. No children are set, and the order_no order from the query
			// is kept.
			for (int i = 0; i < menus.size(); i++) {
				TreeNode node = new TreeNode();
				Map<String, Object> map = menus.get(i);
				node.setId(map.get("MENU_ID").toString());
				node.setText(map.get("MENU_NAME").toString());
				node.setAttributes(map);
				menuTree.add(node);
			}
			return menuTree;
		}
		return menuTree;
	}

	/**
	 * Returns each module once that the user reaches through role, role-menu and menu links, with
	 * every link row non-deleted, ordered by sort_id.
	 */
	public List<Map<String, Object>> loadRealUserModules(String userId)
			throws Exception {
		// 查询用户@userId的模块树
		String sql = new StringBuilder(
				" select distinct module.id, module.name, module.sort_id ")
				.append(" from jf_user u, jf_role_user ru, jf_role r, jf_role_menu rm, jf_menu m, jf_module module ")
				.append(" where u.id = ru.user_id ").append(" and r.id = ru.role_id ")
				.append(" and u.delete_bit = 0 ").append(" and r.delete_bit = 0 ")
				.append(" and ru.delete_bit = 0 ").append(" and r.id = rm.role_id ")
				.append(" and m.menu_id = rm.menu_id ").append(" and rm.delete_bit = 0 ")
				.append(" and m.module_id = module.id ").append(" and module.delete_bit = 0 ")
				.append(" and u.id = ? ")
				.append(" order by module.sort_id ").toString();

		List<Map<String, Object>> list = this.jdbcTemplate.queryForList(sql, userId);

		return list;
	}

	/**
	 * Sorts the list in place by sort_id read as an integer; a missing or non-numeric value makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void listSort(List<Map<String, Object>> resultList) throws Exception {
		Collections.sort(resultList, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				Integer s1 = Integer.valueOf(String.valueOf(o1.get("sort_id")));
				Integer s2 = Integer.valueOf(String.valueOf(o2.get("sort_id")));
				return s1.compareTo(s2);
			}
		});
	}

	/**
	 * Concatenates the cached menu lists of the given roles in the order the roles are passed,
	 * keeping duplicates when two roles share a menu. A null or empty array gives an empty list,
	 * and a role ID missing from the cache yields a null list that fails in the loop.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getRolesMenus(String[] roles) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = RoleMenuCache.getCacheData();
		if (roles != null && roles.length > 0) {
			for (String roleId : roles) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) map
						.get(roleId);
				for (Map<String, Object> m : list)
					result.add(m);
			}
			return result;
		}
		return result;
	}

	/**
	 * 
	 * Description: 查询当前用户主组织以及子组织ID
	 * 
	 * @param deptId
	 */
	public String[] queryDeptArray(String deptId) {

		// The Oracle hierarchical query starts from the children of deptId, so deptId itself is
		// not returned. The delete_bit filter drops deleted rows from the output, but the walk
		// still passes through them to reach their children.
		String sql = new StringBuilder(
				" select d.id from jf_dept d ")
				.append(" where d.delete_bit = 0 ")
				.append(" start with parent_id = ? ")
				.append(" connect by prior id = parent_id ").toString();

		List<String> list = jdbcTemplate.queryForList(sql, String.class, deptId);
		
		// deptId is appended last, so department D with children E and F gives [E, F, D].
		list.add(deptId);

		String[] array = list.toArray(new String[list.size()]);

		return array;
	}

	/**
	 * 
	 * Description: 当前用户管理的所有组织
	 * 
	 * @param userId
	 */
	public String[] queryManagedDeptArray(String userId) {

		// Managed links are dept_type '1'. Each managed department adds its whole subtree plus
		// itself to one HashSet, so overlapping subtrees, such as managing both D and its child E,
		// leave a single copy of each ID.
		String sql = new StringBuilder(
				" select t.dept_id from jf_dept_user t where t.dept_type = '1' and t.user_id = ? ")
				.toString();

		List<String> list = jdbcTemplate.queryForList(sql, String.class, userId);

		Set<String> result = new HashSet<String>();

		for (int i = 0; i < list.size(); i++) {
			String deptId = list.get(i);
			String query_dept_sql = new StringBuilder(
					" select d.id from jf_dept d ")
					.append(" where d.delete_bit = 0 ")
					.append(" start with parent_id = ? ")
					.append(" connect by prior id = parent_id ")
					.toString();

			List<String> deptList = jdbcTemplate.queryForList(query_dept_sql,
					String.class, deptId);
			
			deptList.add(deptId);

			result.addAll(deptList);
		}

		String[] array = result.toArray(new String[result.size()]);

		return array;
	}
}
