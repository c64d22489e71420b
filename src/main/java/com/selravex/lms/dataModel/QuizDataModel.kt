/*
 * Holds watch time and duration as strings; stVideoid and stVideoId are distinct fields.
 */
package com.selravex.lms.dataModel

data class QuizDataModel(
    var stVideoid: String,
    var stWatchTime: String,
    var stDuration: String,
    var stVideoId: String
) {}
