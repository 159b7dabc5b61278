/*
 * Checks the log query's filtering, paging and login and logout totals against five rows inserted
 * for one IP address.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SystemLogControllerTest extends WebContextTest {

	@Test
	@SuppressWarnings("unchecked")
	public void logQueryIsPagedAndCountsLoginsAndLogouts() throws Exception {
		// Rows log0 to log4 are one minute apart with log0 the newest, holding three type-1 and
		// two type-2 entries.
		String[] types = { "1", "2", "1", "1", "2" };
		for (int i = 0; i < types.length; i++) {
			jdbc.update("INSERT INTO JF_LOG VALUES (?, 'ADMIN', ?, '192.0.2.7', 'Chrome', 'Linux', ?)", "log" + i,
					new java.sql.Timestamp(System.currentTimeMillis() - i * 60000L), types[i]);
		}
		// Page 2 with 2 rows per page covers positions 3 and 4 in newest-first order, log2 and
		// log3; total, SUMLOGIN and SUMLOGOUT count the whole filtered set, not the page.
		Map<String, Object> page = map(call("/system/base/log/query", "page", "2", "rows", "2", "ip", "192.0.2.7"));
		assertEquals(5, page.get("total"));
		assertEquals(3, page.get("SUMLOGIN"));
		assertEquals(2, page.get("SUMLOGOUT"));
		assertEquals(java.util.Arrays.asList("log2", "log3"), values((List<Map<String, Object>>) page.get("rows"), "ID"));

		// Filtering by type 2 leaves the two logouts and no logins.
		Map<String, Object> logouts = map(call("/system/base/log/query", "logtype", "2", "ip", "192.0.2.7"));
		assertEquals(2, logouts.get("total"));
		assertEquals(0, logouts.get("SUMLOGIN"));

		// A range of today includes the rows just inserted, while a range in the past finds none.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		Map<String, Object> day = map(call("/system/base/log/query", "startdate", today, "enddate", today));
		assertTrue((Integer) day.get("total") > 0);
		assertTrue((Integer) day.get("SUMLOGIN") > 0);
		Map<String, Object> past = map(call("/system/base/log/query", "startdate", "2000-01-01", "enddate", "2000-12-31"));
		assertEquals(0, past.get("total"));
	}
}
