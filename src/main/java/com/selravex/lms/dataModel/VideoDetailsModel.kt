/*
 * Holds one video's playback, engagement, quiz and trainer details in a mutable data class,
 * keeping most values as strings and the quiz as a raw JSONArray.
 */
package com.selravex.lms.dataModel

import org.json.JSONArray

/**
 * arr_quiz_len is a separate field and is not computed from arr_quiz, so whoever builds or changes
 * an instance must keep the two in step.
 */
data class VideoDetailsModel(
    var videoName: String,
    var stWatchTime: String,
    var stDuration: String,
    var stVideoId: String,
    var stLikedNo: String,
    var stIsBookmarked: String,
    var stIsLike: String,
    var stVideoLow: String,
    var stVideoMid:String,
    var stVideoHigh:String,
    var stVideoURL: String,
    var stVideoDescription: String,
    var arr_quiz : JSONArray,
    var arr_quiz_len : Int,
    var stIsQuiz:String,
    var stQuizId:String,
    var stQuizTitle:String,
    var stVideoThumb:String,
    var stTrainerName:String,
)
