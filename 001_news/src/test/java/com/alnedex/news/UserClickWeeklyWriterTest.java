/*
 * Tests the weekly click writer end to end, and tests the config checks. The first test clears
 * tb_perclasspronew, writes a conf file and a tab-separated data file into a temporary folder,
 * runs the writer's main and reads the table back. The second parses a missing file and then one
 * that lacks mysql.properties.
 */
package com.alnedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.panhongan.util.conf.Config;
import com.github.panhongan.util.db.MysqlUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs against the MariaDB database that the README sets up, through conf/mysql.properties.
public class UserClickWeeklyWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private File write(String name, String... lines) throws IOException {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}
	
	private static String line(String first) {
		// Builds one line of 44 tab-separated columns: the first value followed by 43 copies of
		// "\tv", for example "a\tv\tv...".
		return first + String.join("", Collections.nCopies(43, "\tv"));
	}
	
	@Test
	public void mainInsertsEachLineOfFortyFourColumns() throws Exception {
		Config mysql = new Config();
		mysql.parse("conf/mysql.properties");
		try (Connection conn = MysqlUtil.createConnection(mysql); Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("delete from tb_perclasspronew");
			// The second line carries a quote and a backslash, so the test checks that both reach
			// the table unchanged.
			List<String> good = Arrays.asList(line("a"), line("it's \\ b"));
			File conf = write("writer.conf", "mysql.properties=" + new File("conf/mysql.properties").getAbsolutePath());
			// The short middle line has only two columns, so the expected rows leave it out.
			File data = write("clicks.txt", good.get(0), "short\tline", good.get(1));
			
			UserClickWeeklyWriter.main(new String[] {conf.getPath(), data.getPath()});
			
			List<String> rows = new ArrayList<>();
			// Ordering by the first column puts "a" before "it's", which matches the order of
			// good.
			ResultSet rs = stmt.executeQuery("select * from tb_perclasspronew order by 1");
			while (rs.next()) {
				String row = rs.getString(1);
				for (int i = 2; i <= 44; ++i) {
					row += "\t" + rs.getString(i);
				}
				rows.add(row);
			}
			assertEquals(good, rows);
		}
	}
	
	@Test
	public void configFailsWithoutFileAndIsInvalidWithoutMysqlProperties() throws IOException {
		UserClickWeeklyConfig config = UserClickWeeklyConfig.getInstance();
		assertFalse(config.parse(new File(tmp.getRoot(), "missing.conf").getPath()));
		assertTrue(config.parse(write("other.conf", "mysql.url=x").getPath()));
		assertFalse(config.isValid());
	}
}
