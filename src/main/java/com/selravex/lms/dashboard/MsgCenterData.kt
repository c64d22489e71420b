/*
 * Holds one notification's title, body and creation date, as parsed.
 */
package com.selravex.lms.dashboard

data class MsgCenterData(
    var stTitle: String,
    var stNoticeMsg: String,
    var stNotifyDt: String
)
