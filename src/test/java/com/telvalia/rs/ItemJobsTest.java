/*
 * Integration tests that start the full Spring context once for the class, seed the item table
 * through its DataSource, and run either the Clear job or an export bean. Each test checks the
 * database or reopens the exported workbook with POI. Every seeding goes through update, which
 * empties item first, so the tests do not share rows.
 */
package com.telvalia.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.af.plugin.Clear;
import com.telvalia.rs.plugin.impexp.exportfile.ExportFile.IExportFile;
import com.telvalia.sql.SqlServer;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 经由 applicationContext.xml 的 item 表上的工作：清零与导出
 */
public class ItemJobsTest {

	/**
	 * Each entry maps a column to its header text, which yields the expected header row 编号|名称|数量.
	 */
	private static final String FIELD = "field: ['id:编号', 'name:名称', 'amount:数量']";

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void clearSetsEveryAmountToZero() throws Exception {
		update("insert into item values (1, 'a', 5.5), (2, 'b', 7)");
		// The query below expects both seeded rows to have amount 0 after this job.
		context.getBean(Clear.class).run();
		Connection connection = context.getBean(DataSource.class).getConnection();
		try {
			ResultSet rs = connection.createStatement().executeQuery(
					"select count(*) from item where amount = 0 and name in ('a', 'b')");
			rs.next();
			assertEquals(2, rs.getInt(1));
		} finally {
			connection.close();
		}
	}

	@Test
	public void exportsHeaderRowsAndTotal() throws Exception {
		update("insert into item values (1, 'a', 5.5), (2, 'b', 7), (3, 'c', 0)");
		// The condition drops the zero-amount row and orders by id descending. total gives one
		// footer row keyed by column index, and the null leaves column 1 empty.
		XSSFWorkbook book = export("itemExport", "{templateName: 'items', data: {condition: 'amount > 0',"
				+ " orderitem: 'id desc'}, " + FIELD + ", total: [{'0': '合计', '1': null, '2': '12.5'}]}");
		assertEquals(1, book.getNumberOfSheets());
		// A single sheet shows the template sheet was removed once the data sheet existed; ids
		// read back as 2.0 and 1.0 because they are written as doubles.
		assertEquals(Arrays.asList("编号|名称|数量", "2.0|b|7.0", "1.0|a|5.5", "合计||12.5"), rows(book.getSheetAt(0)));
	}

	@Test
	public void exportsUnderTemplateHeader() throws Exception {
		update("insert into item values (1, 'a', 5.5), (2, 'b', 7)");
		// No field list is given, yet the expected header row is still present, so here it comes
		// from this bean's template.
		XSSFWorkbook book = export("itemTemplateExport", "{data: {condition: '1=1', orderitem: 'id'}}");
		assertEquals(1, book.getNumberOfSheets());
		assertEquals(Arrays.asList("编号|名称|数量", "1.0|a|5.5", "2.0|b|7.0"), rows(book.getSheetAt(0)));
	}

	@Test
	public void moreThan10000RowsGoOnToASecondSheet() throws Exception {
		// system_range is an H2 function yielding 1 to 10001, so this inserts 10001 rows named n1
		// to n10001.
		update("insert into item select x, 'n' || x, 1 from system_range(1, 10001)");
		XSSFWorkbook book = export("itemExport", "{templateName: 'items', data: {condition: '1=1',"
				+ " orderitem: 'id'}, " + FIELD + "}");
		assertEquals(2, book.getNumberOfSheets());
		// The first sheet holds the header plus 10000 data rows, 10001 rows in all; the 10001st
		// record moves to a second sheet that repeats the header.
		assertEquals(10001, rows(book.getSheetAt(0)).size());
		assertEquals(Arrays.asList("编号|名称|数量", "10001.0|n10001|1.0"), rows(book.getSheetAt(1)));
	}

	@Test
	public void unknownSqlNameFailsWithItsName() throws Exception {
		try {
			// SqlServer is called directly, without the context, to check that the error message
			// names the missing alias.
			new SqlServer().call("nosuch", new JSONObject());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("nosuch"));
		}
	}

	// 清空 item 表后执行 sql
	private void update(String sql) throws Exception {
		Connection connection = context.getBean(DataSource.class).getConnection();
		try {
			connection.createStatement().executeUpdate("delete from item");
			connection.createStatement().executeUpdate(sql);
		} finally {
			connection.close();
		}
	}

	private XSSFWorkbook export(String bean, String condition) throws Exception {
		// exportFile returns a JSON array whose first object holds the written file's path under
		// filename.
		String filename = context.getBean(bean, IExportFile.class).exportFile(condition)
				.getJSONObject(0).getString("filename");
		return new XSSFWorkbook(new FileInputStream(filename));
	}

	// 每行各单元格以 | 连接，空单元格为空串
	private List<String> rows(Sheet sheet) {
		List<String> rows = new ArrayList<String>();
		for (Row row : sheet) {
			StringBuilder text = new StringBuilder();
			// getLastCellNum is one past the last cell index, so the loop covers every column up
			// to the last written cell.
			for (int i = 0; i < row.getLastCellNum(); i++) {
				Cell cell = row.getCell(i);
				text.append(i > 0 ? "|" : "").append(cell == null ? "" : cell.toString());
			}
			rows.add(text.toString());
		}
		return rows;
	}
}
