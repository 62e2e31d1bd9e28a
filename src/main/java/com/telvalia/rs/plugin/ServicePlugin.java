/*
 * Compares a PC-side JSON array with an Android-side array by integer id and collects each PC
 * record that has no Android match into inserts. getChanged drives the loop, getService does the
 * id lookup, and dealSqlValue escapes the actorexpression of each record to be inserted. The
 * deletes and modifies arrays are put into the result but never filled here.
 */
package com.telvalia.rs.plugin;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获得笔记本电脑中需要添加到安卓手机数据库的数据
 */
public class ServicePlugin {

	private static Logger log = Logger.getLogger(ServicePlugin.class);

	/**
	 * 获得需要添加到数据库的数据
	 * 
	 * @param androids
	 * @param pcs
	 * @return
	 */
	public JSONObject getChanged(JSONArray androids, JSONArray pcs) {

		JSONArray inserts = new JSONArray();
		JSONArray deletes = new JSONArray();
		JSONArray modifies = new JSONArray();
		JSONObject result = new JSONObject();
		result.put("inserts", inserts);
		result.put("deletes", deletes);
		result.put("modifies", modifies);

		for (Object pc : pcs) {
			// 获得android端当前笔记本电脑中的服务端id是否存在
			JSONObject aService = getService(androids, "id",
					(JSONObject) pc, "id");
			// No match means the record is new to Android, so it goes into inserts.
			if (aService == null) {
				JSONObject temp = (JSONObject) pc;
				String actorExpression = temp.getString("actorexpression");
				// The PC record object itself is rewritten before being added, so the caller's pcs
				// array sees the escaped value too.
				temp
						.put("actorexpression",
								dealSqlValue(actorExpression));

				inserts.put(temp);
			}
		}
		System.out.print(result.toString());
		return result;
	}

	/**
	 * 获得aService,用id做索引
	 * 
	 * @param array
	 * @param arrayId
	 * @param json
	 * @param jsonId
	 * @return
	 */
	private JSONObject getService(JSONArray array, String arrayId,
			JSONObject json, String jsonId) {
		for (Object obj : array) {
			JSONObject otherJson = (JSONObject) obj;
			// A PC record with a null id counts as newly added on the PC and is reported as
			// unmatched; with an empty androids array the loop is skipped and the result is the
			// same.
			if (json.isNull(jsonId)) {// pc为新添加
				return null;
			} else if (!otherJson.isNull(arrayId)) {
				if (otherJson.getInt(arrayId) == (json.getInt(jsonId))) {
					return otherJson;
				}
			}
		}
		// 电脑端新添加的记录
		return null;
	}

	/**
	 * 处理要插入的值，值包含'时替换为''处理，值为空或为null时返回空字符串
	 * 
	 * @param value
	 * 
	 * @return 替换后的字符串
	 */
	public static String dealSqlValue(String value) {
		System.out.println("进入dealSqlValue");
		// null, an empty string and NULL in any letter case all become an empty string. Otherwise
		// each single quote is doubled, so it's becomes it''s.
		if (value == null || "".equals(value)
				|| "NULL".equals(value.toUpperCase())) {
			return "";
		} else {
			return value.replace("'", "''");
		}
	}
}
