/*
 * Builds an xlsx workbook with POI, optionally from a classpath template, and writes it to a file.
 * Calls must go createBook, createSheet, writeToSheet, then saveBook, and the fields carry the
 * workbook, current sheet, target path and template flag between them. With a template, each new
 * sheet is a copy of sheet 0, and saving drops that original.
 */
package com.telvalia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 工具类，用 POI 生成 xlsx 文件
 */
public class ExcelUtil {

	private XSSFWorkbook book;
	private XSSFSheet sheet;
	private String filePath;
	private boolean hasTemplate;

	/**
	 * 创建工作簿，有模板时从类路径读取模板
	 * 
	 * @param templateName 模板，为 null 时新建
	 * @param filePath 导出文件路径
	 * @throws Exception
	 */
	public void createBook(String templateName, String filePath) throws Exception {
		this.filePath = filePath;
		hasTemplate = templateName != null;
		if (hasTemplate) {
			InputStream in = ExcelUtil.class.getClassLoader().getResourceAsStream(templateName);
			try {
				book = new XSSFWorkbook(in);
			} finally {
				in.close();
			}
		} else {
			book = new XSSFWorkbook();
		}
	}

	/**
	 * 新建 sheet，有模板时复制模板的第一个 sheet
	 */
	public void createSheet() {
		// cloneSheet(0) copies the template's first sheet, including any header rows, so the rows
		// written later land below them.
		sheet = hasTemplate ? book.cloneSheet(0) : book.createSheet();
	}

	/**
	 * 在 sheet 最后一行之下依次写入表头、数据、合计
	 * 
	 * @param rows 数据
	 * @param header 表头，可为 null
	 * @param footer 合计栏，可为 null
	 */
	public void writeToSheet(List<List<Object>> rows, String[] header, String[][] footer) {
		if (header != null) {
			writeRow(Arrays.<Object> asList(header));
		}
		for (List<Object> row : rows) {
			writeRow(row);
		}
		if (footer != null) {
			for (String[] total : footer) {
				writeRow(Arrays.<Object> asList(total));
			}
		}
	}

	// 写入一行，数字按数字写，null 留空
	private void writeRow(List<Object> values) {
		// Each row goes one below the sheet's current last row, so writes append after any rows
		// that are already present.
		Row row = sheet.createRow(sheet.getLastRowNum() + 1);
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value instanceof Number) {
				// Numbers are stored as doubles, which is why the tests read an id of 2 back as
				// 2.0.
				row.createCell(i).setCellValue(((Number) value).doubleValue());
			} else if (value != null) {
				row.createCell(i).setCellValue(value.toString());
			}
		}
	}

	/**
	 * 保存工作簿，有模板且已生成数据 sheet 时删除模板自身的 sheet
	 * 
	 * @throws Exception
	 */
	public void saveBook() throws Exception {
		// The count check keeps the template sheet when no data sheet was created, so the saved
		// workbook never ends up with zero sheets.
		if (hasTemplate && book.getNumberOfSheets() > 1) {
			book.removeSheetAt(0);
		}
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			book.write(out);
		} finally {
			out.close();
			book.close();
		}
	}
}
