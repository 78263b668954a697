package com.alnedex.news.base.parser

/**
  * Parses the reformatted logs, tab-separated, one event a line:
  * request log: os, app_version, channel, uid;
  * impression and click logs: os, app_version, channel, push, uid (push is 1 for an article sent by push).
  * Each gives Some(Array(os, app_version, channel, uid)), or None for a line it doesn't take.
  */
object ReformatDataParser {
  def parseRequest(line: String): Option[Array[String]] = {
    val arr = line.split("\t", -1)
    if (arr.length == 4) Some(arr) else None
  }

  def parseImpressionNopush(line: String): Option[Array[String]] = parsePush(line, "0")

  def parseClickPush(line: String): Option[Array[String]] = parsePush(line, "1")

  private def parsePush(line: String, push: String): Option[Array[String]] = {
    val arr = line.split("\t", -1)
    if (arr.length == 5 && arr(3) == push) Some(Array(arr(0), arr(1), arr(2), arr(4))) else None
  }
}
