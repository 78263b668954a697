/*
 * Keeps one shared configuration read from a properties file; callers parse it, check isValid,
 * then read the mysql.properties path through getConfig.
 */
package com.alnedex.news;

import com.github.panhongan.util.conf.Config;

public class UserClickWeeklyConfig {
	private static final UserClickWeeklyConfig instance = new UserClickWeeklyConfig();
	private Config config = new Config();
	
	private UserClickWeeklyConfig() {
		
	}
	
	public static UserClickWeeklyConfig getInstance() {
		return instance;
	}
	
	public boolean parse(String confFile) {
		// A fresh Config drops keys from any earlier parse, so a failed parse leaves nothing set.
		config = new Config();
		return config.parse(confFile);
	}
	
	// the conf file names the connection file in mysql.properties
	public boolean isValid() {
		String mysqlProperties = config.getString("mysql.properties");
		return mysqlProperties != null && !mysqlProperties.isEmpty();
	}
	
	public Config getConfig() {
		return config;
	}
	
	@Override
	public String toString() {
		return "mysql.properties = " + config.getString("mysql.properties");
	}
}
