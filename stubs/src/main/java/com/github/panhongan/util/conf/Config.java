// Stand-in for the Config class of the outside util library com.github.panhongan.util, which no
// registry serves: only the members that this project calls.
package com.github.panhongan.util.conf;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Config {
	private final Properties props = new Properties();
	
	// loads a properties file; false when it can't be read
	public boolean parse(String file) {
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public String getString(String key) {
		return props.getProperty(key);
	}
}
