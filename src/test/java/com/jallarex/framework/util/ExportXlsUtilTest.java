/*
 * Checks that the spreadsheet exporter writes each String[] as one row of the first sheet and adds
 * .xls to the path it is given. The file goes to a JUnit TemporaryFolder, which is deleted after
 * the test.
 */
package com.jallarex.framework.util;

import static org.junit.Assert.assertEquals;

import com.jallarex.framework.web.WebContextTest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

public class ExportXlsUtilTest extends WebContextTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Autowired
	private ExportXlsUtil export;

	@Test
	public void writesTheGivenRowsToAnXlsFile() throws Exception {
		List<String[]> rows = Arrays.asList(new String[] { "编号", "名称" }, new String[] { "1", "总部" },
				new String[] { "2", "研发部" });
		// The path has no extension, yet the returned File is named depts.xls.
		File file = export.executeCreateXlsFile(rows, new File(folder.getRoot(), "depts").getPath());

		assertEquals("depts.xls", file.getName());
		Workbook book = Workbook.getWorkbook(file);
		Sheet sheet = book.getSheet(0);
		assertEquals(3, sheet.getRows());
		// jxl's getCell takes the column first and then the row, so (1, 0) is the second header
		// cell and (1, 2) the third row's name.
		assertEquals("名称", sheet.getCell(1, 0).getContents());
		assertEquals("研发部", sheet.getCell(1, 2).getContents());
		// Closing the workbook releases the file it read.
		book.close();
	}
}
