/*
 * Counts requests and impressions per key for the uids listed in the first file, then writes the
 * result as text. Both counting steps yield five count pairs per key; their union is summed pair
 * by pair, so a key found in both inputs ends up as one record.
 */
package com.alnedex.news.base.stat

import org.apache.spark.{SparkConf, SparkContext}

/**
  * Counts requests and impressions of the uids in uid_file, per key, and writes the five pairs.
  */
object StatUserMain {
  def usage(): Unit = {
    println("StatUserMain <uid_file> <request_input> <impression_input> <click_input> <output_dir>")
  }

  def main(args: Array[String]): Unit = {
    // With any other count of arguments, it prints the usage and returns before Spark starts.
    if (args.length != 5) {
      usage()
      return
    }

    val sc = new SparkContext(new SparkConf().setAppName("StatUserMain"))
    // The uid list is collected to the driver and broadcast, so every task checks against the
    // whole list.
    val br = sc.broadcast(sc.textFile(args(0)).collect())
    StatUserRequest.request(args(1), sc, br)
      .union(StatUserImpressionAll.impression(args(2), args(3), sc, br))
      .reduceByKey((a, b) => (add(a._1, b._1), add(a._2, b._2), add(a._3, b._3), add(a._4, b._4), add(a._5, b._5)))
      .saveAsTextFile(args(4))
    sc.stop()
  }

  /**
   * Sums two pairs field by field, e.g. (2,1) and (1,1) give (3,2).
   */
  def add(a: (Long, Long), b: (Long, Long)): (Long, Long) = (a._1 + b._1, a._2 + b._2)
}
