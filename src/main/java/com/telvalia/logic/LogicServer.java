/*
 * Runs a named batch of SQL as one transaction. SqlServer supplies the text with its variables
 * filled in, the text is split on semicolons, and each non-blank piece runs as an update on one
 * connection. Any failure rolls the whole batch back and is rethrown.
 */
package com.telvalia.logic;

import com.telvalia.sql.SqlServer;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 业务逻辑服务，逻辑是 sql.xml 中的一项，各语句以 ; 分隔
 */
@Component
public class LogicServer {

	@Autowired
	private DataSource dataSource;

	/**
	 * 在一个事务中依次执行逻辑的各条语句
	 * 
	 * @param name 逻辑名
	 * @param variables 参数
	 * @throws Exception
	 */
	public void run(String name, JSONObject variables) throws Exception {
		String logic = new SqlServer().call(name, variables);
		Connection connection = dataSource.getConnection();
		try {
			connection.setAutoCommit(false);
			Statement statement = connection.createStatement();
			for (String sql : logic.split(";")) {
				if (sql.trim().length() > 0) {
					statement.executeUpdate(sql);
				}
			}
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		} finally {
			// Auto-commit is switched back on before close, so the connection is not left in
			// manual-commit mode.
			connection.setAutoCommit(true);
			connection.close();
		}
	}
}
