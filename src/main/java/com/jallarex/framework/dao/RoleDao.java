/*
 * Manages roles in JF_ROLE, their links to menus in JF_ROLE_MENU and to users in JF_ROLE_USER, and
 * reads JF_DEPT. These tables use DELETE_BIT with 0 for live rows: delete sets 1 on a role, and
 * the role and link reads filter on 0. saveReference only inserts menu links, with row ids from
 * SystemBaseDAO.getNextId. deleteReference removes all of a role's menu links. Roles are mapped by
 * RoleRowMapper or by inline callbacks reading the same columns.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.Dept;
import com.jallarex.framework.entity.Role;
import com.jallarex.framework.entity.RoleUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class RoleDao {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private SystemBaseDAO systemBaseDAO;

	private class RoleRowMapper implements RowMapper<Role> {
		@Override
		public Role mapRow(ResultSet rs, int rowNum) throws SQLException {
			Role role = new Role();
			role.setId(rs.getString("ID"));
			role.setRole_name(rs.getString("ROLE_NAME"));
			role.setDept_id(rs.getString("DEPT_ID"));
			role.setDefault_menu(rs.getString("DEFAULT_MENU"));
			role.setDefault_module(rs.getString("DEFAULT_MODULE"));
			role.setRemark(rs.getString("REMARK"));
			role.setDelete_bit(rs.getInt("DELETE_BIT"));
			return role;
		}
	}

	/**
	 * The extra DELETE_BIT=0 condition makes a repeated delete update no rows.
	 */
	public void delete(String roleId) throws DataAccessException {
		jdbcTemplate
				.update("update jf_ROLE set DELETE_BIT = 1 where ID = ? and DELETE_BIT=0 ",
						new Object[] { roleId });
	}

	/**
	 * A null or empty search returns every live role, with no ORDER BY. Otherwise the term is
	 * bound as "%term%" to both role_name and remark.
	 */
	public List<Role> queryAll(String search) throws DataAccessException {
		String sql = " select * from jf_role  where delete_bit = 0 ";
		List<Object> args = new ArrayList<Object>();
		if (search != null && !search.equals("")) {
			sql += " and (role_name like ? or remark like ?) ";
			args.add("%" + search + "%");
			args.add("%" + search + "%");
		}
		return jdbcTemplate.query(sql, args.toArray(), new RoleRowMapper());
	}

	public Role queryById(String roleId) throws DataAccessException {
		List<Role> list = jdbcTemplate
				.query("select * from jf_ROLE where ID=? and DELETE_BIT=0 ",
						new Object[] { roleId },
						new int[] { java.sql.Types.VARCHAR }, new RoleRowMapper());
		if (list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	public void save(Role role) throws DataAccessException {
		jdbcTemplate
				.update("insert into jf_ROLE(id , role_name , dept_id , default_menu , default_module , remark , delete_bit) values(?,?,?,?,?,?,0)",
						new Object[] { role.getId(), role.getRole_name(),
								role.getDept_id(), role.getDefault_menu(),
								role.getDefault_module(), role.getRemark() });
	}

	public void update(Role role) throws DataAccessException {
		jdbcTemplate
				.update("update jf_ROLE set ROLE_NAME=? , DEPT_ID=? , DEFAULT_MENU=? , DEFAULT_MODULE=? , REMARK=? where ID=?",
						new Object[] { role.getRole_name(), role.getDept_id(),
								role.getDefault_menu(),
								role.getDefault_module(), role.getRemark(),
								role.getId() });
	}

	/**
	 * Ids are consecutive from a single getNextId call. If that call returns 100 and menuIds has
	 * three entries, the rows get "100", "101" and "102", each with DELETE_BIT 0, sent as one
	 * batch. A null or empty menuIds inserts nothing and skips the id lookup. The insert is
	 * positional, so the values must follow the column order of JF_ROLE_MENU.
	 */
	public void saveReference(String roleId, String[] menuIds)
			throws DataAccessException {
		String sql = "INSERT INTO JF_ROLE_MENU VALUES(?,?,?,0)";
		List<Object[]> params = new ArrayList<Object[]>();
		if (menuIds != null && menuIds.length > 0) {
			long nextId = systemBaseDAO.getNextId("JF_ROLE_MENU", "ID");
			for (int i = 0; i < menuIds.length; i++) {
				String rowId = String.valueOf(nextId);
				params.add(new Object[] { rowId, roleId, menuIds[i] });
				nextId += 1;
			}
			jdbcTemplate.batchUpdate(sql, params);
		}
	}

	/**
	 * Physically deletes every menu link of the role rather than flagging it. It returns true
	 * whenever the statement completes, even when the count is 0; a failure surfaces as
	 * DataAccessException, not false.
	 */
	public boolean deleteReference(String roleId) throws DataAccessException {
		int returnNum = jdbcTemplate.update(
				"DELETE FROM JF_ROLE_MENU WHERE ROLE_ID= ? ",
				new Object[] { roleId });
		System.out.println("删除角色结果：" + returnNum);
		if (returnNum >= 0)
			return true;
		else
			return false;
	}

	/**
	 * Only links with DELETE_BIT 0 and menus with IS_ENABLE '1' are returned, as raw column maps.
	 */
	public List<Map<String, Object>> queryMenuByRoleId(String roleId)
			throws DataAccessException {
		return jdbcTemplate
				.queryForList("SELECT * FROM  JF_MENU m WHERE m.MENU_ID IN (SELECT t.MENU_ID FROM JF_ROLE_MENU t WHERE t.ROLE_ID=?"
						+ " AND t.DELETE_BIT=0) AND m.IS_ENABLE='1'", new Object[] { roleId });
	}

	/**
	 * Null argument and type arrays run the statement without parameters. SORT_ID and LAYER are
	 * read as strings.
	 */
	public List<Dept> queryAllDepts() throws DataAccessException {
		return jdbcTemplate
				.query("select * from jf_DEPT where DELETE_BIT=0 ", null, null,
						new RowMapper<Dept>() {
							@Override
							public Dept mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								Dept dept = new Dept();
								dept.setId(rs.getString("ID"));
								dept.setName(rs.getString("NAME"));
								dept.setParent_id(rs.getString("PARENT_ID"));
								dept.setSort_id(rs.getString("SORT_ID"));
								dept.setLayer(rs.getString("LAYER"));
								return dept;
							}
						});
	}

	/**
	 * Lists live roles that the user has no live JF_ROLE_USER link to. usrId is always the first
	 * parameter and the optional "%roleName%" the second. delete_bit is parsed from its string
	 * form, so a null value throws NumberFormatException.
	 */
	public List<Role> queryUncheck(String usrId, String roleName)
			throws DataAccessException {
		final List<Role> roles = new ArrayList<Role>();
		String sql = "select a.* from  jf_role a where a.id not in(select role_id from jf_role_user where user_id =? and delete_bit=0) and delete_bit=0";
		List<Object> args = new ArrayList<Object>();
		args.add(usrId);
		if (roleName != null && !roleName.equals("")) {
			sql += " and role_name like ? ";
			args.add("%" + roleName + "%");
		}
		jdbcTemplate.query(sql, args.toArray(), new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				Role role = new Role();
				role.setId(rs.getString("id"));
				role.setRole_name(rs.getString("role_name"));
				role.setDept_id(rs.getString("dept_id"));
				role.setDefault_module(rs.getString("default_module"));
				role.setDefault_menu(rs.getString("default_menu"));
				role.setRemark(rs.getString("remark"));
				role.setDelete_bit(Integer.parseInt(rs.getString("delete_bit")));
				roles.add(role);
			}
		});
		return roles;
	}

	/**
	 * The join returns live roles reached through live links, so a role linked twice to the same
	 * user appears twice.
	 */
	public List<Role> queryRoleByusrId(String usrId) throws DataAccessException {
		final List<Role> roles = new ArrayList<Role>();
		String sql = "select a.* from jf_role a,jf_role_user b where a.id=b.role_id and b.user_id=? and b.delete_bit=0 and a.delete_bit=0";
		jdbcTemplate.query(sql, new Object[] { usrId }, new RowCallbackHandler(){
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				Role role=new Role();
				role.setId(rs.getString("id"));
				role.setRole_name(rs.getString("role_name"));
				role.setDept_id(rs.getString("dept_id"));
				role.setDefault_module(rs.getString("default_module"));
				role.setDefault_menu(rs.getString("default_menu"));
				role.setRemark(rs.getString("remark"));
				role.setDelete_bit(Integer.parseInt(rs.getString("delete_bit")));
				roles.add(role);
			}
		});
		return roles;
	}

	public List<RoleUser> queryRoleUserByRoleId(String roleId)
			throws DataAccessException {
		return jdbcTemplate
				.query("select * from jf_ROLE_USER where ROLE_ID=? and delete_bit=0", new Object[]{roleId}, new int[]{java.sql.Types.VARCHAR}, new RowMapper<RoleUser>(){
					@Override
					public RoleUser mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						RoleUser ru=new RoleUser();
						ru.setId(rs.getString("ID"));
						ru.setRole_id(rs.getString("ROLE_ID"));
						ru.setUser_id(rs.getString("USER_ID"));
						ru.setDelete_bit(rs.getInt("DELETE_BIT"));						
						return ru;
					}});
	}
}
