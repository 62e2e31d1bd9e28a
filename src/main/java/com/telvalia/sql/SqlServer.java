package com.telvalia.sql;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 从类路径的 sql.xml 中按别名取得 sql 语句
 */
public class SqlServer {

	/**
	 * 取得别名为 name 的 sql，把其中的 {key} 替换为参数中 key 的值
	 * 
	 * @param name sql 别名
	 * @param params 参数
	 * @return 替换后的 sql
	 * @throws Exception 没有该别名时抛出
	 */
	public String call(String name, JSONObject params) throws Exception {
		// sql.xml is read and parsed again on every call.
		InputStream in = SqlServer.class.getClassLoader().getResourceAsStream("sql.xml");
		try {
			NodeList sqls = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getElementsByTagName("sql");
			for (int i = 0; i < sqls.getLength(); i++) {
				Element sql = (Element) sqls.item(i);
				// Only the first <sql> element with a matching alias is used.
				if (name.equals(sql.getAttribute("alias"))) {
					String text = sql.getTextContent();
					for (String key : params.keySet()) {
						// Values are inserted verbatim through toString(), with no quoting.
						// Placeholders whose key is not in params stay as "{key}".
						text = text.replace("{" + key + "}", params.get(key).toString());
					}
					return text.trim();
				}
			}
		} finally {
			in.close();
		}
		throw new Exception("sql.xml 中没有别名为 " + name + " 的 sql");
	}
}
