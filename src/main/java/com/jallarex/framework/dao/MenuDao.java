/*
 * Reads and writes JF_MENU and JF_BUTTON: menu create, read, update and delete keyed by MENU_ID,
 * and button inserts and updates that toggle DELETE_BIT. Oracle hierarchical queries (START
 * WITH/CONNECT BY, ROWNUM, and the (+) outer join) return enabled menus in tree order with each
 * node's child count. Buttons belong to menus through JF_BUTTON.MENU_ID, which queryMenuByModuleId
 * uses to fetch the buttons of exactly the menus it returns.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.Menu;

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
public class MenuDao {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public List<Map<String, Object>> queryAllMenus() {
		String sql = "SELECT t.* FROM JF_MENU t WHERE t.IS_ENABLE='1' ORDER BY t.ORDER_NO DESC";
		return jdbcTemplate.queryForList(sql);
	}

	public List<Map<String,Object>> queryAllModules(){
		return jdbcTemplate.queryForList("SELECT t.* FROM JF_MODULE t WHERE t.DELETE_BIT=0 ORDER BY t.ID DESC");
	}

	/**
	 * Removes the row outright. Child menus and JF_BUTTON rows that reference this MENU_ID are
	 * left as they are.
	 */
	public void delete(String menuId) throws DataAccessException {
		String sql = "DELETE FROM JF_MENU WHERE MENU_ID=?";
		this.jdbcTemplate.update(sql, new Object[] { menuId });
	}

	/**
	 * 删除功能按钮
	 */
	public void deleteBtn(String btnId) throws DataAccessException {
		// Sets DELETE_BIT to '0', which queryMenuByModuleId skips because it reads only buttons
		// marked '1'. The row itself stays in the table.
		StringBuilder sql = new StringBuilder(
				"UPDATE JF_BUTTON T SET T.DELETE_BIT='0' WHERE T.ID=? ");
		this.jdbcTemplate.update(sql.toString(), new Object[] { btnId });
	}

	public void save(Menu menu) throws DataAccessException {
		// There is no column list, so the eight values must follow the column order of JF_MENU
		// exactly.
		String sql = "insert into jf_menu values(?,?,?,?,?,?,?, ?)";
		jdbcTemplate.update(
				sql,
				new Object[] { menu.getMenu_id(), menu.getParent_menu_id(),
						menu.getModule_id(), menu.getMenu_name(),
						menu.getMenu_uri(), menu.getOrder_no(),
						menu.getIs_enable(), menu.getRemark() });
	}

	/**
	 * With no matching row an empty Menu comes back, not null. A null order_no makes
	 * Integer.parseInt throw NumberFormatException. If several rows match, the last one's values
	 * remain.
	 */
	public Menu queryMenuById(String menuId) throws Exception {
		final Menu menu = new Menu();
		String sql = "select * from jf_menu where menu_id=?";
		this.jdbcTemplate.query(sql, new Object[] { menuId },
				new RowCallbackHandler() {
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						menu.setMenu_id(rs.getString("menu_id"));
						menu.setParent_menu_id(rs.getString("parent_menu_id"));
						menu.setModule_id(rs.getString("module_id"));
						menu.setMenu_name(rs.getString("menu_name"));
						menu.setMenu_uri(rs.getString("menu_uri"));
						menu.setOrder_no(Integer.parseInt(rs
								.getString("order_no")));
						menu.setIs_enable(rs.getString("is_enable"));
						menu.setRemark(rs.getString("remark"));
					}

				});
		return menu;
	}

	/**
	 * Overwrites all seven columns from the Menu, nulls included. menu_id is bound last to match
	 * the WHERE placeholder.
	 */
	public void update(Menu menu) throws DataAccessException {
		String sql = "update jf_menu set parent_menu_id=?,module_id=?,menu_name=?,menu_uri=?,order_no=?,is_enable=?, remark=? where menu_id=?";
		jdbcTemplate.update(
				sql,
				new Object[] { menu.getParent_menu_id(), menu.getModule_id(),
						menu.getMenu_name(), menu.getMenu_uri(),
						menu.getOrder_no(), menu.getIs_enable(),
						menu.getRemark(), menu.getMenu_id() });
	}

	/**
	 * Query t walks JF_MENU from roots with parent_menu_id '0' in depth-first order, with siblings
	 * sorted by order_no. It keeps enabled menus whose subtree, the menu itself included, holds an
	 * enabled menu with a non-null menu_uri, and row_num stores that order for the final sort.
	 * Query c counts such nodes per parent, and the outer join leaves childnode_amount null on
	 * leaves.
	 */
	public List<Map<String, Object>> queryAllByModuleId(String module_Id) {
		String sql = "select "
				+ "t.menu_id, "
				+ "t.parent_menu_id,"
				+ "t.module_id,"
				+ "t.menu_name, "
				+ "t.menu_uri, "
				+ "t.order_no, "
				+ "t.is_enable, "
				+ "c.childnode_amount "
				+ "from "
				+ "(select rownum row_num, "
				+ "a.* "
				+ "from "
				+ "jf_menu a "
				+ "where "
				+ "is_enable = '1' "
				+ "and module_id <>1 "
				+ "and exists (select 1 from jf_menu b where is_enable = '1' and b.menu_uri is not null start with b.menu_id = a.menu_id connect by b.parent_menu_id = prior b.menu_id) "
				+ "start with a.parent_menu_id = '0' connect by a.parent_menu_id = prior a.menu_id "
				+ "order siblings by a.order_no)t, "
				+ "(select parent_menu_id, "
				+ "count(parent_menu_id) childnode_amount "
				+ "from "
				+ "(select rownum row_num, "
				+ "a.* "
				+ "from jf_menu a where is_enable = '1' "
				+ "and exists (select 1 from jf_menu b where is_enable = '1' and b.menu_uri is not null start with b.menu_id = a.menu_id "
				+ "connect by b.parent_menu_id = prior b.menu_id ) "
				+ "start with a.parent_menu_id = '0' "
				+ "connect by a.parent_menu_id = prior a.menu_id order siblings by a.order_no) "
				+ "group by parent_menu_id) c "
				+ "where t.menu_id = c.parent_menu_id(+) "
				+ "order by t.row_num";
		// With an id, the module filter runs after the whole tree is built, and passing "1"
		// returns module 1's menus. Without an id, every module except 1 is returned. In both
		// forms childnode_amount counts children from all modules.
		String sqlByParm = "   select t.menu_id, t.parent_menu_id,t.module_id,t.menu_name, t.menu_uri, t.order_no, t.is_enable, c.childnode_amount  from ( select rownum row_num, a.* from jf_menu a where is_enable = '1' and exists (select 1 from jf_menu b where is_enable = '1' and b.menu_uri is not null start with b.menu_id = a.menu_id connect by b.parent_menu_id = prior b.menu_id) start with a.parent_menu_id = '0' connect by a.parent_menu_id = prior a.menu_id order siblings by a.order_no) t, (select parent_menu_id, count(parent_menu_id) childnode_amount from (select rownum row_num, a.* from jf_menu a where is_enable = '1'  and exists (select 1 from jf_menu b where is_enable = '1' and b.menu_uri is not null start with b.menu_id = a.menu_id connect by b.parent_menu_id = prior b.menu_id) start with a.parent_menu_id = '0' connect by a.parent_menu_id = prior a.menu_id order siblings by a.order_no) group by parent_menu_id) c where t.menu_id = c.parent_menu_id(+) and module_id=? order by t.row_num";
		if (module_Id != null)
			return jdbcTemplate.queryForList(sqlByParm,
					new Object[] { module_Id });
		else
			return jdbcTemplate.queryForList(sql);
	}

	/**
	 * Restricts the tree to menus of the module named moName before walking it. The name is bound
	 * twice because t and c each filter on it. The EXISTS check for a descendant with a menu_uri
	 * still searches all of JF_MENU.
	 */
	public List<Map<String, Object>> queryByMoName(String moName) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ")
				.append("t.menu_id, ")
				.append("t.parent_menu_id,")
				.append("t.module_id,")
				.append("t.menu_name, ")
				.append("t.menu_uri, ")
				.append("t.order_no, ")
				.append("t.is_enable, ")
				.append("c.childnode_amount ")
				.append("from ( ")
				.append("select rownum row_num, a.* from (select m.* from jf_menu m,jf_module mo where m.module_id=mo.id and mo.name=?")
				.append(") a where is_enable = '1'")
				.append(" and exists (select 1 from jf_menu b where is_enable = '1' and b.menu_uri is not null start with b.menu_id = a.menu_id connect by b.parent_menu_id = prior b.menu_id) ")
				.append("start with a.parent_menu_id = '0' connect by a.parent_menu_id = prior a.menu_id ")
				.append("order siblings by a.order_no) t, ")
				.append("(select parent_menu_id, ")
				.append("count(parent_menu_id) childnode_amount ")
				.append("from ( ")
				.append("select rownum row_num, a.* from (select m.* from jf_menu m,jf_module mo where m.module_id=mo.id and mo.name=?")
				.append(") a where is_enable = '1'")
				.append(" and exists (select 1 from jf_menu b where is_enable = '1' and b.menu_uri is not null start with b.menu_id = a.menu_id connect by b.parent_menu_id = prior b.menu_id) ")
				.append("start with a.parent_menu_id = '0' connect by a.parent_menu_id = prior a.menu_id ")
				.append("order siblings by a.order_no) tree ")
				.append("group by parent_menu_id) c ")
				.append("where t.menu_id = c.parent_menu_id(+) ")
				.append("order by t.row_num");
		return jdbcTemplate.queryForList(sql.toString(), new Object[] { moName, moName });
	}

	/**
	 * 根据模块ID查询该系统的所有菜单和按钮数据
	 */
	public List<List<Map<String, Object>>> queryMenuByModuleId(String moduleId) {
		// Returns two lists: index 0 holds the enabled menus and index 1 the buttons with
		// DELETE_BIT '1' under those menus. The NAME and ID aliases give both lists a shared label
		// column. A null or empty moduleId covers all modules.
		String menuSQL = "SELECT T.*,T.MENU_NAME NAME,T.MENU_ID ID FROM JF_MENU T WHERE T.IS_ENABLE='1' ";
		String btnSQL = "SELECT T.MENU_ID FROM JF_MENU T WHERE T.IS_ENABLE='1' ";
		Object[] args = new Object[0];
		if (moduleId != null && !"".equals(moduleId)) {
			menuSQL += "AND T.MODULE_ID=? ";
			// Both strings gain the same single placeholder, so one args array fits both queries,
			// since the button query embeds btnSQL as its subquery.
			btnSQL += "AND T.MODULE_ID=? ";
			args = new Object[] { moduleId };
		}
		String btnQuerySQL = "SELECT B.*,B.BTN_NAME NAME FROM JF_BUTTON B WHERE B.DELETE_BIT='1' AND B.MENU_ID IN ("
				+ btnSQL + ")";
		List<Map<String, Object>> menus = jdbcTemplate.queryForList(menuSQL, args);
		List<Map<String, Object>> btns = jdbcTemplate.queryForList(btnQuerySQL, args);
		List<List<Map<String, Object>>> result = new ArrayList<List<Map<String, Object>>>();
		result.add(menus);
		result.add(btns);
		return result;
	}

	/**
	 * 保存功能按钮
	 */
	public void saveBtn(Map<String, Object> btn) throws DataAccessException {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO JF_BUTTON(ID,BTN_NAME,MENU_ID,BTN_CODE,DELETE_BIT) VALUES(?,?,?,?,?)");
		// Each key must hold a non-null value or toString throws NullPointerException. The keys
		// drop the underscores the column names have, for example BTNNAME for BTN_NAME.
		this.jdbcTemplate.update(sql.toString(),
				new Object[] { btn.get("ID").toString(),
						btn.get("BTNNAME").toString(),
						btn.get("MENUID").toString(),
						btn.get("BTNCODE").toString(),
						btn.get("DELETEBIT").toString() });
	}

	/**
	 * 更新功能按钮
	 */
	public void updateBtn(Map<String, Object> btn) throws DataAccessException {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE JF_BUTTON T SET T.BTN_NAME=?")
				.append(",T.MENU_ID=?")
				.append(",T.BTN_CODE=?")
				.append(",T.DELETE_BIT='1' WHERE T.ID=?");
		// DELETE_BIT is reset to '1', so updating a button removed by deleteBtn makes
		// queryMenuByModuleId list it again.
		this.jdbcTemplate.update(sql.toString(),
				new Object[] { btn.get("BTNNAME").toString(),
						btn.get("MENUID").toString(),
						btn.get("BTNCODE").toString(),
						btn.get("ID").toString() });
	}

}
