/*
 * Tests request and impression counting on small temporary input files, with u1 and u2 as the
 * broadcast uid list. Each test checks one key in full and the fully summed key "all,all,all".
 */
package com.alnedex.news.base.stat

import java.nio.file.Files

import org.apache.spark.SparkContext
import org.junit.Assert.assertEquals
import org.junit.{AfterClass, BeforeClass, Test}

object StatUserTest {
  var sc: SparkContext = _

  /**
   * One local context with two threads is shared by every test and stopped once at the end.
   */
  @BeforeClass def start(): Unit = sc = new SparkContext("local[2]", "StatUserTest")

  @AfterClass def stop(): Unit = sc.stop()
}

class StatUserTest {
  import StatUserTest.sc

  private def file(lines: String*): String =
    // Joins the lines with newlines into a new temporary file and returns its path.
    Files.write(Files.createTempFile("stat", ".txt"), lines.mkString("\n").getBytes).toString

  private def uids = sc.broadcast(Array("u1", "u2"))

  @Test def requestCountsRequestsAndDistinctUsersOfListedUids(): Unit = {
    // u3 is not listed and the last line has only three fields, so neither is counted; u1's two
    // requests give (2,1) for its key.
    val input = file("android\t1.0\tch1\tu1", "android\t1.0\tch1\tu1", "ios\t2.0\tch1\tu2",
      "ios\t2.0\tch1\tu3", "android\t1.0\tu1")
    val result = StatUserRequest.request(input, sc, uids).collectAsMap()
    assertEquals(((2L, 1L), (0L, 0L), (0L, 0L), (0L, 0L), (0L, 0L)), result("android,1.0,ch1"))
    assertEquals((3L, 2L), result("all,all,all")._1)
  }

  @Test def impressionCountsNopushImpressionsAndPushClicks(): Unit = {
    // The key expects one nopush impression from u1 and one push click from u2, so (2,2); clicks
    // with push 0 are not counted.
    val impressions = file("android\t1.0\tch1\t0\tu1", "ios\t2.0\tch1\t0\tu1", "android\t1.0\tch1\t1\tu2")
    val clicks = file("android\t1.0\tch1\t1\tu2", "android\t1.0\tch1\t0\tu1")
    val result = StatUserImpressionAll.impression(impressions, clicks, sc, uids).collectAsMap()
    assertEquals(((0L, 0L), (2L, 2L), (0L, 0L), (0L, 0L), (0L, 0L)), result("android,1.0,ch1"))
    assertEquals((3L, 2L), result("all,all,all")._2)
  }
}
