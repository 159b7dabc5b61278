/*
 * Exercises the dictionary endpoints in one sequence: a code check, adding a parent and a child,
 * nested listing, options by parent code, update, and removal of the parent together with its
 * child.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DictionaryControllerTest extends WebContextTest {

	@Test
	public void entriesAreAddedCheckedUpdatedAndRemovedWithTheirChildren() throws Exception {
		// check returns "0" for an unused code and "1" once an entry uses it; add returns "1" on
		// success.
		assertEquals("0", call("/system/base/dictionary/check", "code", "color"));
		assertEquals("1", call("/system/base/dictionary/add", "name", "颜色", "parent_id", "0", "code", "color", "sort_id", "9"));
		Map<String, Object> color = findNode(list(call("/system/base/dictionary/queryAll")), "CODE", "color");
		String id = color.get("ID").toString();
		call("/system/base/dictionary/add", "name", "红", "parent_id", id, "code", "red", "sort_id", "1");
		assertEquals("1", call("/system/base/dictionary/check", "code", "color"));

		color = findNode(list(call("/system/base/dictionary/queryAll")), "CODE", "color");
		// queryAll nests each child under its parent's children list.
		assertEquals("红", ((List<Map<String, Object>>) color.get("children")).get(0).get("NAME"));
		List<Map<String, Object>> options = list(call("/query_dictionary_by_parent_code", "code", "color"));
		// Options by parent code carry the name under "text", not "NAME".
		assertEquals("红", options.get(0).get("text"));

		// Update can change the code too; later lookups must use the new code colour.
		call("/system/base/dictionary/update", "id", id, "name", "色彩", "code", "colour", "sort_id", "9");
		assertEquals("色彩", findNode(list(call("/system/base/dictionary/queryAll")), "CODE", "colour").get("NAME"));

		// Removing the parent frees the child's code red too, so removal also deletes children.
		assertEquals("1", call("/system/base/dictionary/remove", "nodeId", id));
		assertEquals("0", call("/system/base/dictionary/check", "code", "colour"));
		assertEquals("0", call("/system/base/dictionary/check", "code", "red"));
	}
}
