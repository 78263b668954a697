/*
 * Counts, for each combination key, how many matching records and how many distinct users produced
 * them. Only users in the broadcast list are counted. Impression and click lines are parsed per
 * partition and expanded by CombineUtil into keys, each holding a partial (count, uid list). The
 * union of both feeds two branches: one sums record counts, the other inverts to uid→keys and back
 * to count distinct users. Both are joined and placed in the second pair of a five-pair tuple
 * whose other pairs are zero.
 */
package com.alnedex.news.base.stat

import org.apache.spark.SparkContext
import com.alnedex.news.base.parser.ReformatDataParser
import com.alnedex.news.common.CombineUtil
import scala.collection.mutable
import java.util.ArrayList
import org.apache.spark.broadcast.Broadcast

object StatUserImpressionAll {
  def impression(impressionInput: String, clickInput: String, sc: SparkContext, br:Broadcast[Array[String]]): 
  org.apache.spark.rdd.RDD[(String, ((Long, Long), (Long, Long), (Long, Long), (Long, Long), (Long, Long)))] = {
    // input data
    val impressionInputRdd = sc.textFile(impressionInput)
    val impressionNopushRdd = impressionInputRdd.mapPartitions {
      iter =>
        {
          // The broadcast uid array is copied into a hash set once per partition, so each record's
          // uid check is a set lookup.
          val set = new mutable.HashSet[String]
          val uids = br.value
          for(x <- uids){set += x}
          // Maps each key to (records hitting it, uids of those records); a uid repeats once per
          // record.
          val map = new mutable.HashMap[String, (Long, mutable.LinkedList[String])]
          
          val list = new ArrayList[String]
          val helpArr = new Array[String](32)
          while (iter.hasNext) {
            val str = iter.next
            val data = ReformatDataParser.parseImpressionNopush(str)
            if (!data.isEmpty) {
              val arr = data.get
              // The last parsed field is the user id; records whose uid is not in the set are
              // dropped.
              val uid = arr(arr.length - 1)
              if (set.contains(uid)) {
                list.clear
                CombineUtil.combineImpression(arr, helpArr, 0, arr.length - 1, list)
                for (i <- 0 until list.size) {
                  val key = list.get(i)
                  // For example, uid u1 hitting key k twice gives (1,[u1]) and then (2,[u1,u1]).
                  map(key) = merge((1, mutable.LinkedList(uid)), map.get(key).getOrElse((0L, mutable.LinkedList[String]())))
                }
              }
            }
          }
          map.toIterator
        }
    }

    val clickInputRdd = sc.textFile(clickInput)
    // Same per-partition aggregation as above, but fed by click-push lines.
    val clickPushRdd = clickInputRdd.mapPartitions {
      iter =>
        {
          val set = new mutable.HashSet[String]
          val uids = br.value
          for(x <- uids){set += x}
          val map = new mutable.HashMap[String, (Long, mutable.LinkedList[String])]
          
          val list = new ArrayList[String]
          val helpArr = new Array[String](32)
          while (iter.hasNext) {
            val str = iter.next
            val data = ReformatDataParser.parseClickPush(str)
            if (!data.isEmpty) {
              val arr = data.get
              val uid = arr(arr.length - 1)
              if (set.contains(uid)) {
                list.clear
                CombineUtil.combineImpression(arr, helpArr, 0, arr.length - 1, list)
                for (i <- 0 until list.size) {
                  val key = list.get(i)
                  map(key) = merge((1, mutable.LinkedList(uid)), map.get(key).getOrElse((0L, mutable.LinkedList[String]())))
                }
              }
            }
          }
          map.toIterator
        }
    }

    val unionRdd = impressionNopushRdd.union(clickPushRdd)

    // First branch: total record count per key, with a zero placeholder for the user count.
    val statRdd = unionRdd.map(x => (x._1, x._2._1)).
      reduceByKey(_ + _, 100).
      map(x => (x._1, (x._2, 0l)))

    // Second branch: group keys by uid, dedupe each uid's key list across partitions, then count
    // users per key.
    val statUserRdd = unionRdd.mapPartitions(iter => userPartition(iter)).
      reduceByKey((a, b) => (a.append(b)).distinct).
      mapPartitions(iter => statPartition(iter)).
      reduceByKey(_ + _, 100).
      map(x => (x._1, (0l, x._2)))

    // Each key gets (record count, distinct user count); a missing side contributes 0.
    val impressionRdd = statRdd.union(statUserRdd).reduceByKey((a, b) => (a._1 + b._1, a._2 + b._2))

    val outputRdd = impressionRdd.map(x => (x._1, ((0l, 0l), x._2, (0l, 0l), (0l, 0l), (0l, 0l))))

    outputRdd
  }

  def userPartition(iter: Iterator[(String, (Long, mutable.LinkedList[String]))]): Iterator[(String, mutable.LinkedList[String])] = {
    val map = new mutable.HashMap[String, mutable.LinkedList[String]]
    while (iter.hasNext) {
      val line = iter.next
      val key = line._1
      // Within one key's list, repeated uids are collapsed so a user adds that key only once.
      val data = line._2._2.distinct
      for (ele <- data) {
        map.update(ele, mutable.LinkedList(key).append(map.get(ele).getOrElse(mutable.LinkedList[String]())))
      }
    }
    map.toIterator
  }

  def statPartition(iter: Iterator[(String, mutable.LinkedList[String])]): Iterator[(String, Long)] = {
    val map = new mutable.HashMap[String, Long]()
    while (iter.hasNext) {
      val line = iter.next
      val data = line._2
      // For example, u1→[k1,k2] and u2→[k1] give k1=2 and k2=1.
      for (ele <- data) {
        map.update(ele, map.get(ele).getOrElse(0l) + 1l)
      }
    }
    map.toIterator
  }

  /**
   * Adds counts and concatenates uid lists, keeping duplicates.
   */
  def merge(t1: (Long, mutable.LinkedList[String]), t2: (Long, mutable.LinkedList[String])): (Long, mutable.LinkedList[String]) = {
    (t1._1 + t2._1, t1._2.append(t2._2))
  }
}
