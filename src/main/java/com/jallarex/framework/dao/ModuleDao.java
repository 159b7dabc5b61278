/*
 * Maintains JF_MODULE with a DELETE_BIT flag: save writes 0, delete sets 1, and each module read
 * filters on 0, so deleted modules drop out of queries while their rows remain. ModuleRowMapper
 * turns each row into a Module for the list and single-row reads. queryDefaultMdl instead reads
 * JF_ROLE.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.Module;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ModuleDao {

	@Resource
	private JdbcTemplate jdbcTemplate;

	private class ModuleRowMapper implements RowMapper<Module> {
		@Override
		public Module mapRow(ResultSet rs, int rowNum) throws SQLException {
			Module module = new Module();
			module.setId(rs.getString("ID"));
			module.setName(rs.getString("NAME"));
			module.setSort_id(rs.getInt("SORT_ID"));
			module.setRemark(rs.getString("REMARK"));
			module.setDelete_bit(rs.getInt("DELETE_BIT"));
			return module;
		}
	}

	public void save(Module module) throws DataAccessException {
		jdbcTemplate
				.update("insert into jf_MODULE(id, name, sort_id, remark, delete_bit) values(?,?,?,?,0)",
						new Object[] { module.getId(), module.getName(),
								module.getSort_id(), module.getRemark() });
	}

	public void delete(String mId) throws DataAccessException {
		jdbcTemplate.update("update jf_MODULE set DELETE_BIT=1 where ID=?",
				new Object[] { mId });
	}

	public Module queryById(String mId) throws DataAccessException {
		// 没有该模块（或已删除）时为null
		List<Module> modules = jdbcTemplate.query(
				"select * from jf_MODULE where ID=? and DELETE_BIT=0 order by SORT_ID asc",
				new Object[] { mId }, new int[] { java.sql.Types.VARCHAR },
				new ModuleRowMapper());
		return modules.isEmpty() ? null : modules.get(0);
	}

	/**
	 * Null argument and type arrays run the statement without parameters, returning all live
	 * modules by ascending SORT_ID.
	 */
	public List<Module> queryAll() throws DataAccessException {
		return jdbcTemplate
				.query("select * from jf_MODULE where DELETE_BIT=0 order by SORT_ID asc",
						null, null, new ModuleRowMapper());
	}
	
	/**
	 * Excludes id 1. A non-empty search is matched as a substring of name or remark, and the same
	 * pattern is bound once per LIKE. For example, search "hr" binds "%hr%" twice. A % or _ in the
	 * search acts as a wildcard.
	 */
	public List<Module> queryAllNotSys(String search) throws DataAccessException {
		String sql = " select * from jf_module  where delete_bit = 0  and id != 1 ";
		List<Object> args = new ArrayList<Object>();
		if (search != null && !search.equals("")) {
			sql += " and (name like ? or remark like ?) ";
			args.add("%" + search + "%");
			args.add("%" + search + "%");
		}
		sql += " order by sort_id asc ";
		return jdbcTemplate.query(sql, args.toArray(), new ModuleRowMapper());
	}

	/**
	 * Leaves DELETE_BIT untouched, so updating a deleted module keeps it hidden from the reads.
	 */
	public void update(Module module) throws DataAccessException {
		jdbcTemplate.update(
				"update jf_MODULE set NAME=? , SORT_ID=? , REMARK=? where ID=?",
				new Object[] { module.getName(), module.getSort_id(),
						module.getRemark(), module.getId() });
	}

	/**
	 * Returns an empty map when no role matches. Otherwise it holds one entry under the key
	 * "defalut_module", which callers must use with that exact spelling. If several rows match,
	 * the last value wins.
	 */
	public Map<String, Object> queryDefaultMdl(String roleId)
			throws DataAccessException {
		final Map<String, Object> map = new HashMap<String, Object>();
		final String sql = "select default_module from jf_role where id=?";
		jdbcTemplate.query(sql, new Object[] { roleId },
				new RowCallbackHandler() {
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						map.put("defalut_module",
								rs.getString("DEFAULT_MODULE"));
					}
				});
		return map;
	}
}
