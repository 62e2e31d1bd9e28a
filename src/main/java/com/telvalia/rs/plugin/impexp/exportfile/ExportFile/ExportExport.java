/*
 * Writes SQL query results into xlsx files under an excel folder beside WEB-INF. If map is empty,
 * exportFile writes one file with headers built from the field list of the condition. Otherwise it
 * writes one file per template, using the SQL name mapped to that template. Both paths go through
 * export, which builds SQL with SqlServer from the data object and runs it on the injected
 * DataSource. It then streams rows to ExcelUtil sheet by sheet, adding an optional footer taken
 * from total.
 */
package com.telvalia.rs.plugin.impexp.exportfile.ExportFile;

import com.telvalia.sql.SqlServer;
import com.telvalia.util.ExcelUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

public class ExportExport implements IExportFile {
	/**
	 * Key is a template file name and value is the SQL name run for it; an empty map selects the
	 * header-generating path.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String sqlname;
	@Autowired
	private DataSource dataSource;
	/**
	 * 设置每个sheet的最大行数
	 */
	private static final int MAX_ROWS_PER_SHEET = 10001;
	/**
	 * n starts at 1 and the sheet is flushed when n reaches this value, so each sheet holds 10000
	 * data rows.
	 */
	private static final String defaultCondition="{orderitem: 'id',condition: '1=1'}";
	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public String getSqlname() {
		return sqlname;
	}

	public void setSqlname(String sqlname) {
		this.sqlname = sqlname;
	}

	@Override
	public JSONArray exportFile(String condition) throws Exception {
		// 模板信息
		Set<String> templateNames = map.keySet();
		return templateNames.size() == 0 ? noTemplate(condition)
				: hasTemplate(templateNames, condition);
	}

	// 没模板时的导出api
	private JSONArray noTemplate(String condition) throws Exception {
		JSONArray result = new JSONArray();
		JSONObject json = new JSONObject();
		long tick = System.currentTimeMillis();
		// 获得导出文件
		String filepath = getFilePath(new JSONObject(condition)
				.getString("templateName") + ".xlsx");
		json.put("filename", filepath);
		result.put(json);
		export(sqlname, condition, null, filepath);
		tick = System.currentTimeMillis() - tick;
		System.out.println("进行Excel导出耗时：" + tick / 1000.0 + "秒");
		System.out.println("文件名：" + result);
		return result;
	}

	// 有模板导出的api
	private JSONArray hasTemplate(Set<String> templateNames, String condition)
			throws Exception {
		JSONArray result = new JSONArray();
		boolean useDefaultCondition = false;
		for (String template : templateNames) {
			String sqlName = map.get(template);
			String filepath = getFilePath(template);
			JSONObject json = new JSONObject();
			json.put("filename", filepath);
			result.put(json);
			// The output file keeps the bare template name, while ExcelUtil reads the template
			// from the excel/ prefixed path.
			template = "excel/" + template;
			long tick = System.currentTimeMillis();
			if (!useDefaultCondition) {
				export(sqlName, condition, template, filepath);
			} else {
				export(sqlName, defaultCondition, template, filepath);
			}
			tick = System.currentTimeMillis() - tick;
			System.out.println("进行Excel导出耗时：" + tick / 1000.0 + "秒");
			System.out.println("文件名：" + result);
		}
		return result;
	}

	private String getFilePath(String name) {
		// A null name gives a random UUID file name ending in .xlsx.
		String excelFileName = name == null ? UUID.randomUUID() + ".xlsx"
				: name;
		String path = ExcelUtil.class.getClassLoader().getResource("sql.xml")
				.getPath();
		// The root is everything before WEB-INF in the classpath location of sql.xml; for
		// /app/WEB-INF/classes/sql.xml the file for a.xlsx becomes /app/excel/a.xlsx.
		String rootPath = path.split("WEB-INF")[0];
		String filePath = rootPath + "excel/" + excelFileName;
		return filePath;
	}

	/**
	 * 导出产生文件
	 * 
	 * @param name
	 * @param body
	 * @param templateName
	 * @param filePath
	 * @throws Exception
	 */
	private void export(String name, String body, String templateName,
			String filePath) throws Exception {
		// 获得json格式的查询参数
		JSONObject joParam = new JSONObject(body);
		// 合计栏,该变量长度应该为field长度
		String[][] footer = null;
		// total is optional and holds one JSON object per footer row.
		if (joParam.has("total")) {
			JSONArray totals = joParam.getJSONArray("total");
			footer = getFooter(totals);
		}
		// 获得查询模板参数
		JSONObject joVariable = joParam.getJSONObject("data");
		// 获得sql语句
		String sql = new SqlServer().call(name, joVariable);
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			connection = dataSource.getConnection();
			preparedStatement = connection.prepareStatement(sql);
			rs = preparedStatement.executeQuery();
			rs.setFetchSize(MAX_ROWS_PER_SHEET);
			if (templateName == null) {
				exportWithHeader(filePath, joParam, sql, rs, footer);
			} else {
				exportWithTemplate(templateName, sql, filePath, rs, footer);
			}

		} finally {
			if (rs != null)
				rs.close();
			if (preparedStatement != null)
				preparedStatement.close();
			if (connection != null)
				connection.close();
		}
	}

	private String[][] getFooter(JSONArray totals) {
		String[][] footer;
		int n = totals.length();
		footer = new String[n][];
		for (int i = 0; i < n; i++) {
			JSONObject jo = totals.getJSONObject(i);
			String[] names = JSONObject.getNames(jo);
			// Keys are column positions given as strings and are sorted numerically, so
			// {"2":"x","0":"sum","1":null} becomes the row sum, null, x. A key that is not an
			// integer throws NumberFormatException.
			Arrays.sort(names, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return Integer.parseInt(o1) - Integer.parseInt(o2);
				}
			});
			footer[i] = new String[names.length];
			for (int j = 0; j < names.length; j++) {
				if (jo.isNull(names[j])) {
					footer[i][j] = null;
				} else {
					footer[i][j] = jo.get(names[j]) + "";
				}
			}
		}
		return footer;
	}

	// 采用模板导出
	private void exportWithTemplate(String templateName, String sql,
			String filePath, ResultSet rs, String[][] footer) throws Exception {
		ExcelUtil eu = new ExcelUtil();
		eu.createBook(templateName, filePath);
		// 列数
		int nCol = rs.getMetaData().getColumnCount();
		int n = 1;
		List<List<Object>> rows = new ArrayList<List<Object>>();
		while (rs.next()) {
			// 如果到达10000，则新建sheet
			if (n % MAX_ROWS_PER_SHEET == 0) {
				eu.createSheet();
				n = 1;
				eu.writeToSheet(rows, null, footer);
				rows = new ArrayList<List<Object>>();
			}
			// All result columns are copied in query order, because the template supplies the
			// layout.
			List<Object> fieldList = new ArrayList<Object>();
			for (int i = 1; i <= nCol; i++) {
				Object object = rs.getObject(i);
				fieldList.add(object);
			}
			// 逐条写入数据
			rows.add(fieldList);
			n++;
		}
		// Writes the remaining rows; when the query returned nothing, no sheet is created before
		// saving.
		if (n > 1) {
			eu.createSheet();
			eu.writeToSheet(rows, null, footer);
		}
		eu.saveBook();
	}

	// 采用自动生成字段表头的形式导出
	private void exportWithHeader(String filePath, JSONObject joParam,
			String sql, ResultSet rs, String[][] footer) throws Exception,
			SQLException {
		boolean fromHbm = false;
		// 获得导出字段
		JSONArray joField = joParam.getJSONArray("field");
		// 列映射表数据库字段1->字段1中文名
		Map<String, String> colsMap = new LinkedHashMap<String, String>();
		// Each field entry has the form column:label, for example name:姓名. The LinkedHashMap keeps
		// the field order, so header labels and column reads line up.
		findOutHeaders(joField, colsMap);
		String[] header = colsMap.values().toArray(new String[colsMap.size()]);
		// 导出列，字段名，不是中文
		String[] cols = colsMap.keySet().toArray(new String[colsMap.size()]);
		// 初始化工作簿
		ExcelUtil eu = new ExcelUtil();
		eu.createBook(null, filePath);
		int n = 1;
		List<List<Object>> rows = new ArrayList<List<Object>>();
		while (rs.next()) {
			// 如果到达10000，则新建sheet
			if (n % MAX_ROWS_PER_SHEET == 0) {
				eu.createSheet();
				n = 1;
				eu.writeToSheet(rows, header, footer);
				rows = new ArrayList<List<Object>>();
			}
			List<Object> fieldList = new ArrayList<Object>();
			// 添加id列
			if (fromHbm) {
				fieldList.add(rs.getObject("id"));
			}
			// fromHbm is false here, so every mapped column is read by name starting at index 0,
			// and no id column is prepended.
			for (int i = fromHbm ? 1 : 0; i < colsMap.size(); i++) {
				Object object = rs.getObject(cols[i]);
				fieldList.add(object);
			}
			// 逐条写入数据
			rows.add(fieldList);
			n++;
		}
		if (n > 1) {
			eu.createSheet();
			eu.writeToSheet(rows, header, footer);
		}
		eu.saveBook();
	}

	/**
	 * 用于查找导出字段的中文
	 * 
	 * @param joField
	 * @param headers
	 */
	private void findOutHeaders(JSONArray joField, Map<String, String> headers) {
		for (Object temp : joField) {
			// Splitting on the colon keeps only the first two parts; a later duplicate column key
			// overwrites the earlier label but keeps its position.
			String col = ((String) temp).split(":")[0];
			headers.put(col, ((String) temp).split(":")[1]);
		}
	}
}
