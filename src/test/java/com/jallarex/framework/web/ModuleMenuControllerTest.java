/*
 * Covers module and menu maintenance through their controllers, seeding menu and button rows
 * directly with SQL where the controllers are not under test. It checks that a module with menus
 * cannot be removed, that the menu tree drops branches with no URI anywhere beneath them and sorts
 * children by order number, that menus and buttons round-trip through add, update, load and
 * delete, and that the tree grid lists menus in order before their buttons.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ModuleMenuControllerTest extends WebContextTest {

	@org.springframework.beans.factory.annotation.Autowired
	private com.jallarex.framework.service.ModuleService moduleService;

	/**
	 * Inserts a menu row by column position: id, parent id, module id, name, URI and order number,
	 * then an enabled flag of '1' and a null last column; parent '0' makes it a top-level menu.
	 */
	private void menu(String id, String parentId, String moduleId, String name, String uri, int order) {
		jdbc.update("INSERT INTO JF_MENU VALUES (?, ?, ?, ?, ?, ?, '1', NULL)", id, parentId, moduleId, name, uri, order);
	}

	@Test
	public void modulesAreAddedUpdatedFoundAndRemoved() throws Exception {
		// Add answers flag true; the later search for attend matches the remark, since the name
		// does not contain that text.
		assertEquals("true", map(call("/mol/add", "id", "20", "name", "考勤", "sort_id", "20", "remark", "attendance")).get("flag"));
		call("/mol/update", "id", "20", "name", "考勤管理", "sort_id", "21", "remark", "attendance");
		assertEquals("考勤管理", map(call("/mol/find", "mId", "20")).get("name"));
		List<Object> names = values(list(call("/mol/loadAll", "search", "attend")), "name");
		assertEquals(java.util.Arrays.asList("考勤管理"), names);
		assertEquals("true", map(call("/mol/remove", "mId", "20")).get("flag"));
		// A removed module gives an empty body rather than JSON, and the service finds nothing
		// either.
		assertEquals("", call("/mol/find", "mId", "20"));
		assertNull(moduleService.findModule("20"));
	}

	@Test
	public void moduleWithMenusIsNotRemoved() throws Exception {
		call("/mol/add", "id", "21", "name", "档案", "sort_id", "22", "remark", "");
		// One menu attached to the module is enough for remove to answer false and keep the
		// module.
		menu("2101", "0", "21", "档案", "/archive", 1);
		assertEquals("false", map(call("/mol/remove", "mId", "21")).get("flag"));
		assertEquals("档案", map(call("/mol/find", "mId", "21")).get("name"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menuTreeLeavesOutBranchesWithoutAnyUri() throws Exception {
		// Builds two branches: 2201 with two children that have URIs, and 2204 whose only child
		// has none, so the whole 2204 branch must be left out.
		call("/mol/add", "id", "22", "name", "办公", "sort_id", "23", "remark", "");
		menu("2201", "0", "22", "办公", null, 1);
		menu("2202", "2201", "22", "通知", "/notice", 2);
		menu("2203", "2201", "22", "公文", "/doc", 1);
		menu("2204", "0", "22", "空目录", null, 2);
		menu("2205", "2204", "22", "空子目录", null, 1);

		// GET /menu forwards to a page that must exist.
		assertPage(mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get("/menu").session(session))
				.andReturn().getResponse().getForwardedUrl());
		List<Map<String, Object>> tree = list(call("/menu/loadAll", "moduleId", "22"));
		assertEquals(1, tree.size());
		assertEquals("办公", tree.get(0).get("text"));
		// Children are sorted by order number, so 2203 with order 1 precedes 2202 with order 2
		// although it was inserted later; the root's attributes count its two children.
		List<Map<String, Object>> children = (List<Map<String, Object>>) tree.get(0).get("children");
		assertEquals("公文", children.get(0).get("text"));
		assertEquals("通知", children.get(1).get("text"));
		assertEquals(2, ((Map<String, Object>) tree.get(0).get("attributes")).get("CHILDNODE_AMOUNT"));

		// Without moduleId the tree spans all modules: 2201 is present, while the empty 2204
		// branch and menu 100 are not.
		List<Object> all = values(list(call("/menu/loadAll")), "id");
		assertTrue(all.contains("2201") && !all.contains("2204") && !all.contains("100"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menusAreAddedUpdatedAndDeleted() throws Exception {
		call("/mol/add", "id", "23", "name", "报表", "sort_id", "24", "remark", "");
		// Menu add answers the text 1; the new menu's generated id is then read from the tree
		// grid, whose total counts this module's rows.
		assertEquals("1", call("/system/base/menu/add", "parent_menu_id", "0", "module_id", "23", "menu_name", "报表",
				"menu_uri", "/report", "order_no", "1", "is_enable", "1", "remark", "月报"));
		Map<String, Object> grid = map(call("/system/base/menu/menuTreeGrid", "moduleId", "23"));
		assertEquals(1, grid.get("total"));
		String id = (String) ((List<Map<String, Object>>) grid.get("rows")).get(0).get("MENU_ID");
		assertEquals("月报", map(call("/system/base/menu/loadDefault", "id", id)).get("remark"));

		call("/system/base/menu/update", "menu_id", id, "parent_menu_id", "0", "module_id", "23", "menu_name", "统计报表",
				"menu_uri", "/report", "order_no", "3", "is_enable", "1");
		Map<String, Object> loaded = map(call("/system/base/menu/loadDefault", "id", id));
		assertEquals("统计报表", loaded.get("menu_name"));
		// The order number comes back as a JSON number, hence the int comparison.
		assertEquals(3, loaded.get("order_no"));

		// In the module tree each module node has the id module_ followed by the module id, with
		// its menus as children; the updated menu must be the first child of module 23.
		boolean inModuleTree = false;
		for (Map<String, Object> module : list(call("/system/base/menu/loadTree"))) {
			if ("module_23".equals(module.get("id"))) {
				inModuleTree = id.equals(((List<Map<String, Object>>) module.get("children")).get(0).get("id"));
			}
		}
		assertTrue(inModuleTree);

		// Delete answers 1 and leaves the module with no grid rows.
		assertEquals("1", call("/system/base/menu/delete", "id", id));
		assertEquals(0, map(call("/system/base/menu/menuTreeGrid", "moduleId", "23")).get("total"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menuGridPutsMenusInOrderBeforeTheirButtons() throws Exception {
		call("/mol/add", "id", "24", "name", "资产", "sort_id", "25", "remark", "");
		// Menus 2410 to 2429 get order numbers i*7 mod 20; since 7 and 20 share no factor these
		// cover 0 to 19 once each in shuffled order, e.g. i=1 gives 7 and i=3 gives 1.
		for (int i = 0; i < 20; i++) {
			menu("24" + (10 + i), "0", "24", "资产" + i, "/asset", i * 7 % 20);
		}
		// Buttons btn240 to btn2414 belong to the first fifteen menus, 2410 to 2424.
		for (int i = 0; i < 15; i++) {
			jdbc.update("INSERT INTO JF_BUTTON VALUES (?, '查看', ?, 'view', '1')", "btn24" + i, "24" + (10 + i));
		}
		List<Map<String, Object>> rows = (List<Map<String, Object>>) map(call("/system/base/menu/menuTreeGrid", "moduleId", "24")).get("rows");
		// 20 menus plus 15 buttons give 35 rows; the first 20 must be the menus with ORDER_NO 0 to
		// 19 in turn, and row 20 the first button.
		assertEquals(35, rows.size());
		for (int i = 0; i < 20; i++) {
			assertEquals(i, rows.get(i).get("ORDER_NO"));
		}
		assertEquals("btn240", rows.get(20).get("ID"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buttonsOfAMenuAreAddedUpdatedAndRemoved() throws Exception {
		// Button add and update take upper-case field names; the button is then looked up among
		// the rows of module 1's grid.
		call("/system/base/menuBtn/add", "ID", "btn90", "BTN_NAME", "导出", "MENU_ID", "102", "BTN_CODE", "export");
		call("/system/base/menuBtn/update", "ID", "btn90", "BTN_NAME", "导出Excel", "MENU_ID", "102", "BTN_CODE", "exportXls");
		Map<String, Object> grid = map(call("/system/base/menu/menuTreeGrid", "moduleId", "1"));
		Map<String, Object> button = null;
		for (Map<String, Object> row : (List<Map<String, Object>>) grid.get("rows")) {
			if ("btn90".equals(row.get("ID"))) {
				button = row;
			}
		}
		assertEquals("导出Excel", button.get("NAME"));
		// In the grid a button row shows its name under NAME and its menu under _parentId.
		assertEquals("102", button.get("_parentId"));

		// Remove answers 1 and the button no longer appears in the grid.
		assertEquals("1", call("/system/base/menuBtn/remove", "id", "btn90"));
		button = null;
		for (Map<String, Object> row : (List<Map<String, Object>>) map(call("/system/base/menu/menuTreeGrid", "moduleId", "1")).get("rows")) {
			if ("btn90".equals(row.get("ID"))) {
				button = row;
			}
		}
		assertNull(button);
	}
}
