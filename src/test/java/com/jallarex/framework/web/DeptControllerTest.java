/*
 * Tests the department endpoints through WebContextTest's call, map, list, findNode and values
 * helpers. They cover add, update and delete, the tree's parent and sort order, and the
 * departments a user manages. Each test creates its own departments under root "1" with distinct
 * sort keys, so its lookups find only its own nodes.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DeptControllerTest extends WebContextTest {

	@SuppressWarnings("unchecked")
	private String addDept(String parentId, String name, String sortId) throws Exception {
		Map<String, Object> result = map(call("/dept/add", "parent_id", parentId, "layer", "2", "name", name, "sort_id", sortId));
		return (String) ((Map<String, Object>) result.get("deptNode")).get("id");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> childNames(Map<String, Object> node) {
		return values((List<Map<String, Object>>) node.get("children"), "text");
	}

	@Test
	public void departmentsAreAddedUpdatedAndDeleted() throws Exception {
		String id = addDept("1", "测试部", "50");
		// New IDs are numeric text above 1, the root's ID.
		assertTrue(id != null && Long.parseLong(id) > 1);
		assertEquals("修改部门信息成功", map(call("/dept/update", "id", id, "parent_id", "1", "layer", "2", "name", "测试处", "sort_id", "50")).get("result"));
		assertEquals("测试处", findNode(list(call("/dept/loadAll")), "id", id).get("text"));
		// After deletion the ID must vanish from both the tree and the flat list.
		call("/dept/delete", "dpId", id);
		assertEquals(null, findNode(list(call("/dept/loadAll")), "id", id));
		for (Map<String, Object> row : list(call("/query_all_dept"))) {
			assertFalse(id.equals(row.get("ID")));
		}
	}

	@Test
	public void treeHasEachChildUnderItsParentInSortOrder() throws Exception {
		String parent = addDept("1", "树根", "60");
		// 乙 is added before 甲 but with a higher sort_id, so the tree listing 甲 first shows that
		// order follows sort_id, not insertion.
		addDept(parent, "乙", "2");
		String first = addDept(parent, "甲", "1");
		addDept(first, "甲一", "1");

		List<Map<String, Object>> tree = list(call("/dept/loadAll"));
		assertEquals("1", tree.get(0).get("id"));
		Map<String, Object> node = findNode(tree, "id", parent);
		assertEquals(java.util.Arrays.asList("甲", "乙"), childNames(node));
		assertEquals(java.util.Arrays.asList("甲一"), childNames(findNode(tree, "id", first)));

		List<Object> flat = values(list(call("/query_all_dept")), "NAME");
		// The flat list is depth-first: a parent, then its first child, that child's child, then
		// the next sibling.
		assertTrue(flat.indexOf("树根") < flat.indexOf("甲") && flat.indexOf("甲") < flat.indexOf("甲一")
				&& flat.indexOf("甲一") < flat.indexOf("乙"));
	}

	@Test
	public void managedDepartmentsOfAUser() throws Exception {
		String a = addDept("1", "管辖一", "70");
		String b = addDept("1", "管辖二", "71");
		// Repeating dpIds sends several values for one parameter.
		call("/user/addGlDept", "usrId", "1", "dpIds", a, "dpIds", b);

		List<Object> managed = values(list(call("/dept/loadGl", "userId", "1")), "id");
		assertTrue(managed.contains(a) && managed.contains(b));

		List<Object> checkable = values(list(call("/dept/loadCheckGl", "userId", "1")), "id");
		assertTrue(checkable.contains(a));
		// The checkable list leaves out the user's own department "1".
		assertFalse("the user's own department is not offered", checkable.contains("1"));

		call("/user/addGlDept", "usrId", "1", "dpIds", a);
		// Calling again with only one ID leaves a single managed department, so each call replaces
		// the set rather than adding to it.
		assertEquals(1, list(call("/dept/loadGl", "userId", "1")).size());
	}
}
