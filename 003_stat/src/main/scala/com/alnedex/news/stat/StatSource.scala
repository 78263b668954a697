/*
 * Spark job that reads text lines, removes duplicate lines and writes the rest into 10 partitions;
 * main checks its two arguments, runs getSource, saves the result and stops the context.
 */
package com.alnedex.news.stat
import org.apache.spark._

object StatSource {
  def getSource(inputPath:String,sc:SparkContext) = {
  val inputRdd = sc.textFile(inputPath)
  
  /**
   * distinct compares lines across all partitions, so two copies of a line in different input
   * files leave one.
   */
  val sourceRdd = inputRdd.mapPartitions(processPartition).distinct().repartition(10)
  sourceRdd
  }
  
  // Collects the partition's lines, prepending each, so they come back in reverse order
  def processPartition(iter: Iterator[String]) : Iterator[String] = {
    var output = List[String]()
    
    while (iter.hasNext){
      output = iter.next() :: output
    }
    output.toIterator
  }
  
  def main(args: Array[String]): Unit = {
    // With a wrong argument count it prints usage before any SparkContext exists.
    if (args.length != 2) {
      println("StatSource <input_path> <output_dir>")
      return
    }

    val sc = new SparkContext(new SparkConf().setAppName("StatSource"))
    getSource(args(0), sc).saveAsTextFile(args(1))
    sc.stop()
  }

}
