/*
 * Counts requests and distinct requesting users per combined key, keeping only users in the
 * broadcast list. Each partition first folds its parsed lines into key -> (count, uids), then the
 * two figures go separate ways: counts are summed by key, while users are regrouped by uid so that
 * each user is counted once per key. The two results are joined into one pair per key and padded
 * with four zero pairs.
 */
package com.alnedex.news.base.stat

import com.alnedex.news.base.parser.ReformatDataParser
import com.alnedex.news.common.CombineUtil
import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.rdd.RDD
import org.slf4j.{Logger, LoggerFactory}
import scala.collection.mutable

/**
  * 请求相关的指标统计
  */
object StatUserRequest {
  private val CLASS_NAME = this.getClass.getSimpleName
  private val logger: Logger = LoggerFactory.getLogger(CLASS_NAME)

  /**
    * 输出 (key, ((请求数, 请求人数), (0,0), (0,0), (0,0), (0,0)))
    */
  def request(requestInput: String,
              sc: SparkContext,
              br: Broadcast[Array[String]])
  : RDD[(String, ((Long, Long), (Long, Long), (Long, Long), (Long, Long), (Long, Long)))] = {
    val inputRdd = sc.textFile(requestInput)
    // The uid set is rebuilt once per partition from the broadcast array, so each lookup is a hash
    // check.
    val processRdd = inputRdd.mapPartitions(iter => {
      val set = mutable.HashSet[String]()
      // 广播变量赋值
      val uids = br.value
      for(x <- uids) {
        set += x
      }
      val map = new mutable.HashMap[String, (Long, mutable.LinkedList[String])]
      val list = new java.util.ArrayList[String]()
      val helpArr = new Array[String](32)
      while (iter.hasNext) {
        val str = iter.next()
        val data = ReformatDataParser.parseRequest(str)
        if (!data.isEmpty) {
          val arr = data.get
          // The uid is taken from the last parsed field; lines that fail to parse are skipped.
          val uid = arr(arr.length - 1)
          // 只统计广播名单内用户的请求
          if (set.contains(uid)) {
            list.clear()
            //笛卡尔积组合场景
            CombineUtil.combine(arr, helpArr, 0, arr.length-1, list)
            for (i <- 0 until list.size()) {
              val key = list.get(i)
              // Each key of a matching line adds 1 to its count and the uid to its list, so a user
              // with two lines hitting key k gives (2, [u, u]).
              map(key) = merge((1L, mutable.LinkedList(uid)), map.get(key).getOrElse((0L, mutable.LinkedList[String]())))
            }
          }
        }
      }
      map.toIterator
    })

    // (request,request_user)
    val statRdd = processRdd.map(x => (x._1, x._2._1))
      .reduceByKey(_ + _, 100)
      .map(x => (x._1, (x._2, 0L)))
    // After the reduce, each uid holds a distinct list of its keys in a single record.
    val userKeysRdd = processRdd.mapPartitions(userPartition).reduceByKey(_.append(_).distinct)
    val statUserRdd = userKeysRdd.mapPartitions(statPartition)
      .reduceByKey(_ + _, 100)
      .map(x => (x._1, (0L, x._2)))

    // A user-count record contributes (0, n) and a request-count record (c, 0), so summing gives
    // (c, n).
    val requestRdd =statRdd.union(statUserRdd).reduceByKey((a, b) => (a._1 + b._1, a._2 + b._2))
    val outputRdd = requestRdd.map(x => (x._1, (x._2,(0L,0L),(0L,0L),(0L,0L),(0L,0L))))
    outputRdd
  }

  /**
   * Inverts key -> uids into uid -> keys, removing repeated uids for a key first.
   */
  def userPartition(iter: Iterator[(String, (Long, mutable.LinkedList[String]))]): Iterator[(String, mutable.LinkedList[String])] = {
    val map = new mutable.HashMap[String, mutable.LinkedList[String]]()
    while (iter.hasNext) {
      val line = iter.next()
      val key = line._1
      val data = line._2._2.distinct
      for (ele <- data) {
        map(ele) = mutable.LinkedList[String](key).append(map.get(ele).getOrElse(mutable.LinkedList[String]()))
      }
    }
    map.toIterator
  }

  /**
   * Counts, per key, the uid records in this partition that list it; these counts are summed
   * across partitions by reduceByKey.
   */
  def statPartition(iter: Iterator[(String, mutable.LinkedList[String])]): Iterator[(String, Long)] = {
    val map = new mutable.HashMap[String, Long]()
    while (iter.hasNext) {
      val line = iter.next()
      val data = line._2
      for (ele <- data) {
        map(ele) = map.get(ele).getOrElse(0L) + 1L
      }
    }
    map.toIterator
  }

  /**
   * Adds the counts and joins the uid lists.
   */
  def merge(t1: (Long, mutable.LinkedList[String]), t2: (Long, mutable.LinkedList[String]))
  : (Long, mutable.LinkedList[String]) = {
    (t1._1 + t2._1, t1._2.append(t2._2))
  }

}
