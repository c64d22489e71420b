/*
 * Mutable data holder for one video entry: display text, three quality URLs plus a main URL, like
 * and bookmark flags, and watch progress.
 */
package com.selravex.lms.dataModel

import org.json.JSONArray

/**
 * Quiz items stay a raw JSONArray; arr_quiz_len is set separately, not computed from it.
 */
data class GetCatDataModel(
    var stThumbnail: String,
    var stTitle: String,
    var watchedPercentage: Int,
    var isVideoPage: String,
    var stVideoid: String,
    var stLikedNo: String,
    var stIsLike: String,
    var stIsBookmarked: String,
    var stVideoHigh: String,
    var stVideoMid: String,
    var stVideoLow: String,
    var stVideoURL: String,
    var catId: String,
    var stDuration: Float,
    var stWatchedTime: Int,
    var arr_quiz: JSONArray,
    var arr_quiz_len: Int) {}
