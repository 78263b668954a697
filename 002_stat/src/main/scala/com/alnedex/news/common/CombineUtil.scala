package com.alnedex.news.common

object CombineUtil {
  /**
    * Adds to list every combination key of arr(start) until arr(end), end excluded: each field keeps
    * its value or stands as "all", so n fields give 2^n keys, a key's fields joined by ",".
    * help is scratch space for one key's fields.
    */
  def combine(arr: Array[String], help: Array[String], start: Int, end: Int, list: java.util.ArrayList[String]): Unit = {
    val n = end - start
    for (mask <- 0 until (1 << n)) {
      for (i <- 0 until n) {
        help(i) = if ((mask & (1 << i)) != 0) "all" else arr(start + i)
      }
      list.add(help.take(n).mkString(","))
    }
  }

  // Impressions take the same keys as requests, so that the two meet.
  def combineImpression(arr: Array[String], help: Array[String], start: Int, end: Int, list: java.util.ArrayList[String]): Unit =
    combine(arr, help, start, end, list)
}
