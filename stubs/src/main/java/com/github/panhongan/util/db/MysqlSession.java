// Stand-in for the MysqlSession class of the outside util library com.github.panhongan.util, which
// no registry serves: only the members that this project calls.
package com.github.panhongan.util.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlSession {
	private static final Logger logger = LoggerFactory.getLogger(MysqlSession.class);
	private final Connection conn;
	
	public MysqlSession(Connection conn) {
		this.conn = conn;
	}
	
	public boolean executeUpdate(String sql) {
		try (Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sql);
			return true;
		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
			return false;
		}
	}
	
	public void disconnect() {
		try {
			conn.close();
		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
		}
	}
}
