/*
 * Loads tab-separated rows from a data file into the MySQL table tb_perclasspronew, one insert per
 * line. main first parses and validates the configuration file, then reads the file named under
 * key mysql.properties into a Config that opens the connection. Each line with exactly 44 fields
 * becomes a fully quoted, escaped values list. A failed insert is logged and the loop continues.
 */
package com.alnedex.news;

import com.github.panhongan.util.conf.Config;
import com.github.panhongan.util.db.MysqlSession;
import com.github.panhongan.util.db.MysqlUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserClickWeeklyWriter {
	private static final Logger logger = LoggerFactory.getLogger(UserClickWeeklyWriter.class);
	private static final String CLASS_NAME = UserClickWeeklyWriter.class.getSimpleName();
	/**
	 * Lines with any other field count are skipped without a log entry; split drops trailing empty
	 * fields, so a line ending in empty columns is skipped too.
	 */
	private static final int LINE_COLUMNS = 44;
	
	public UserClickWeeklyWriter() {
		
	}
	
	public static void usage() {
		System.out.println(CLASS_NAME + " <conf_file> <data_file>");
	}
	
	// escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSqlString(String value) {
		// Backslashes are doubled before quotes are prefixed, so the added backslashes are not
		// doubled again: a\'b becomes a\\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public static void main(String[] args) {
		if (args.length != 2) {
			usage();
			return;
		}
		
		String conf_file = args[0];
		String data_file = args[1];
		
		UserClickWeeklyConfig config = UserClickWeeklyConfig.getInstance();
		
		if (!config.parse(conf_file)) {
			logger.warn("parse {} failed", conf_file);
			return;
		}
		
		logger.info(config.toString());
		
		if (!config.isValid()) {
			logger.warn("config is invalid");
			return;
		}
		
		Config conf = new Config();
		conf.parse(config.getConfig().getString("mysql.properties"));
		
		// On a null connection main returns without logging and writes nothing.
		Connection conn = MysqlUtil.createConnection(conf);
		if (conn != null) {
			MysqlSession session = new MysqlSession(conn);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(data_file));
				String line = null;
				while ((line = reader.readLine()) != null) {	
					// No column list is given, so fields must follow the table's column order.
					String sql = "insert into tb_perclasspronew values(";
					String[] arr = line.split("\t");
					if (arr != null && arr.length == LINE_COLUMNS) {						
						sql += "'";
						sql += escapeSqlString(arr[0]);
						sql += "', '";
						sql += escapeSqlString(arr[1]);
						sql += "'";						
						for (int i = 2; i < LINE_COLUMNS; ++i) {
							sql += ", '";
							sql += escapeSqlString(arr[i]);
							sql += "'";
						}
						sql += ");";
						
						boolean ret = session.executeUpdate(sql);
						if (ret) {
							logger.debug("succeed : {}", sql);
						} else {
							logger.warn("failed : {}", sql);
						}
					}
				}
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {}
				}
			}
			session.disconnect();
		}
	}
}
