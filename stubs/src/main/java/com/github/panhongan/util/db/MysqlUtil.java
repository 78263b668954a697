// Stand-in for the MysqlUtil class of the outside util library com.github.panhongan.util, which no
// registry serves: only the members that this project calls.
package com.github.panhongan.util.db;

import com.github.panhongan.util.conf.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlUtil {
	private static final Logger logger = LoggerFactory.getLogger(MysqlUtil.class);
	
	// opens a connection from mysql.url, mysql.user and mysql.password; null when it can't
	public static Connection createConnection(Config conf) {
		try {
			return DriverManager.getConnection(conf.getString("mysql.url"),
					conf.getString("mysql.user"), conf.getString("mysql.password"));
		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
			return null;
		}
	}
}
