/*
 * Tests role maintenance through its controllers as the signed-in admin: adding, renaming, finding
 * and deleting roles, assigning roles to users, and attaching menus and buttons to roles. Deletion
 * is refused while a user holds the role. Menu assignments also show up in the static
 * RoleMenuCache keyed by role id, which the tests read directly; saving replaces the entry and
 * deleting the role removes it.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallarex.framework.entity.RoleMenuCache;
import com.jallarex.framework.entity.UserInfoPojo;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RoleControllerTest extends WebContextTest {

	@Test
	@SuppressWarnings("unchecked")
	public void rolesAreAddedUpdatedFoundAndDeleted() throws Exception {
		// The name check answers plain text true or false, so the body is compared directly.
		assertEquals("false", call("/system/base/role/role_name_exists", "roleName", "审计员"));
		assertEquals("true", map(call("/role/add", "id", "30", "role_name", "审计员", "dept_id", "1", "remark", "audit")).get("flag"));
		assertEquals("true", call("/system/base/role/role_name_exists", "roleName", "审计员"));
		call("/role/update", "id", "30", "role_name", "审计", "dept_id", "1", "default_module", "1", "remark", "audit");
		// Find wraps the role map under the key role.
		Map<String, Object> role = (Map<String, Object>) map(call("/role/find", "roleId", "30")).get("role");
		assertEquals("审计", role.get("role_name"));
		assertTrue(values(list(call("/role/load", "search", "audit")), "id").contains("30"));
		// GET /role forwards to a page that must exist.
		assertPage(mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get("/role").session(session))
				.andReturn().getResponse().getForwardedUrl());
		assertTrue(values(list(call("/role/loadDept")), "id").contains("1"));

		assertEquals("true", map(call("/role/delete", "roleId", "30")).get("flag"));
		assertFalse(values(list(call("/role/load")), "id").contains("30"));
	}

	@Test
	public void roleHeldByAUserIsNotDeleted() throws Exception {
		call("/role/add", "id", "31", "role_name", "出纳", "dept_id", "1", "remark", "");
		// Before assignment loadAll for user 1 includes the role and afterwards it does not, so it
		// lists roles the user can still be given.
		assertTrue(values(list(call("/role/loadAll", "usrId", "1")), "id").contains("31"));
		// Users 1 and 2 both get the role, and the RealUser stored in the admin session then shows
		// roles 1 and 31, so the session copy follows the assignment.
		call("/rlusr/add", "usrId", "1", "rlIds", "31");
		call("/rlusr/add", "usrId", "2", "rlIds", "31");
		assertArrayEquals(new String[] { "1", "31" }, ((UserInfoPojo) session.getAttribute("RealUser")).getRoles());
		assertTrue(values(list(call("/role/loadRoleByusrId", "usrId", "1")), "id").contains("31"));
		assertFalse(values(list(call("/role/loadAll", "usrId", "1")), "id").contains("31"));

		// Delete answers false while any user holds the role and succeeds only after both
		// assignments are removed.
		assertEquals("false", map(call("/role/delete", "roleId", "31")).get("flag"));
		call("/rlusr/delete", "usrId", "1", "rlIds", "31");
		call("/rlusr/delete", "usrId", "2", "rlIds", "31");
		assertFalse(values(list(call("/role/loadRoleByusrId", "usrId", "1")), "id").contains("31"));
		assertEquals("true", map(call("/role/delete", "roleId", "31")).get("flag"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menusOfARoleAreSavedAndCached() throws Exception {
		call("/role/add", "id", "32", "role_name", "访客", "dept_id", "1", "remark", "");
		// Menu ids are sent as one comma-separated string; the role's cache entry then holds one
		// item per menu.
		assertEquals("success", map(call("/system/base/role/saveRoleMenu", "roleId", "32", "menuIds", "101,102")).get("result"));
		assertEquals(java.util.Arrays.asList("101", "102"), values(list(call("/system/base/role/roleMenuLoad", "roleId", "32")), "MENU_ID"));
		assertEquals(2, ((List<Object>) RoleMenuCache.getCacheData().get("32")).size());

		// Saving again replaces the previous menus in both the table and the cache rather than
		// adding to them.
		call("/system/base/role/saveRoleMenu", "roleId", "32", "menuIds", "103");
		assertEquals(java.util.Arrays.asList("103"), values(list(call("/system/base/role/roleMenuLoad", "roleId", "32")), "MENU_ID"));
		assertEquals(1, ((List<Object>) RoleMenuCache.getCacheData().get("32")).size());

		// Deleting the role drops its cache entry.
		call("/role/delete", "roleId", "32");
		assertNull(RoleMenuCache.getCacheData().get("32"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buttonsOfARoleAreSavedAndShownToItsUsers() throws Exception {
		// Three buttons are added to menu 101 and one is removed again, so the button tree must
		// show only btn80 and btn81.
		call("/system/base/menuBtn/add", "ID", "btn80", "BTN_NAME", "保存", "MENU_ID", "101", "BTN_CODE", "save");
		call("/system/base/menuBtn/add", "ID", "btn81", "BTN_NAME", "打印", "MENU_ID", "101", "BTN_CODE", "print");
		call("/system/base/menuBtn/add", "ID", "btn82", "BTN_NAME", "作废", "MENU_ID", "101", "BTN_CODE", "void");
		call("/system/base/menuBtn/remove", "id", "btn82");

		Map<String, Object> menuNode = null;
		// In the button tree menu nodes are prefixed m_ and button nodes b_, with buttons as
		// children of their menu.
		for (Map<String, Object> node : list(call("/sysbase/button/menubtnQuery"))) {
			if ("m_101".equals(node.get("id"))) {
				menuNode = node;
			}
		}
		List<Object> children = values((List<Map<String, Object>>) menuNode.get("children"), "id");
		assertTrue(children.contains("b_btn80") && children.contains("b_btn81") && !children.contains("b_btn82"));
		// Menu 104 appears at the top level although no button was added to it here.
		List<Object> menusWithoutButtons = values(list(call("/sysbase/button/menubtnQuery")), "id");
		assertTrue(menusWithoutButtons.contains("m_104"));

		// Role 1 is held by the admin, so giving it btn80 makes queryUserBtns return that button's
		// code for menu 101; loadBtnByroleId returns ids with the b_ prefix.
		assertEquals("1", call("/sysbase/button/saveRoleBtnRef", "roleId", "1", "btnIds", "btn80"));
		assertEquals(java.util.Arrays.asList("b_btn80"), values(list(call("/sysbase/button/loadBtnByroleId", "roleId", "1")), "ID"));
		assertEquals(java.util.Arrays.asList("save"), values(list(call("/sysbase/button/queryUserBtns", "menuId", "101")), "BUTTONCODE"));

		// An empty btnIds clears the role's buttons.
		call("/sysbase/button/saveRoleBtnRef", "roleId", "1", "btnIds", "");
		assertEquals(0, list(call("/sysbase/button/loadBtnByroleId", "roleId", "1")).size());
	}
}
