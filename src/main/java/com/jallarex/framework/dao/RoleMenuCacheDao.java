/*
 * Builds a map from each ROLE_ID found in JF_ROLE_MENU to that role's JF_MENU rows, with one menu
 * query per role. Unlike RoleDao.queryMenuByRoleId, it ignores DELETE_BIT on links and IS_ENABLE
 * on menus.
 */
package com.jallarex.framework.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class RoleMenuCacheDao {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public Map<String, Object> loadDataToCache() {
		Map<String, Object> cache = new HashMap<String, Object>();
		String roleSql = "SELECT DISTINCT t.ROLE_ID FROM JF_ROLE_MENU t";
		List<Map<String, Object>> roleIds = jdbcTemplate.queryForList(roleSql);
		// With no links at all, the empty map is returned.
		if (roleIds != null && roleIds.size() > 0) {
			for (int i = 0; i < roleIds.size(); i++) {
				// The key is the column value's toString, so numeric ids become their string form.
				String roleId = roleIds.get(i).get("ROLE_ID").toString();
				String menuSql = "SELECT m.* FROM JF_MENU m WHERE m.MENU_ID IN (SELECT t.MENU_ID FROM JF_ROLE_MENU t WHERE t.ROLE_ID=?"
						+ ")";
				List<Map<String, Object>> menus = jdbcTemplate.queryForList(menuSql, new Object[] { roleId });
				cache.put(roleId, menus);
			}
			return cache;
		} else
			return cache;
	}
}
