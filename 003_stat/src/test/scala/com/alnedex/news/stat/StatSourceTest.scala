/*
 * Checks that getSource keeps each distinct line of a text file once and returns ten partitions,
 * using a local context shared by the class.
 */
package com.alnedex.news.stat

import java.nio.file.Files

import org.apache.spark.SparkContext
import org.junit.Assert.assertEquals
import org.junit.{AfterClass, BeforeClass, Test}

object StatSourceTest {
  var sc: SparkContext = _

  @BeforeClass def start(): Unit = sc = new SparkContext("local[2]", "StatSourceTest")

  @AfterClass def stop(): Unit = sc.stop()
}

class StatSourceTest {
  @Test def getSourceGivesEachLineOnceInTenPartitions(): Unit = {
    // There are five lines with a and b repeated, leaving three values. Sorting makes the check
    // independent of partition order.
    val input = Files.write(Files.createTempFile("source", ".txt"), "a\nb\na\nc\nb\n".getBytes).toString
    val source = StatSource.getSource(input, StatSourceTest.sc)
    assertEquals(Seq("a", "b", "c"), source.collect().sorted.toSeq)
    assertEquals(10, source.partitions.length)
  }
}
