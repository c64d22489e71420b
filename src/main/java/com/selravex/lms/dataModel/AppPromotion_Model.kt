package com.selravex.lms.dataModel

/**
 * One promoted app of the cross-app promotion list: what its row shows and the package id its
 * button opens.
 */
data class AppPromotion_Model(
    var appName: String,
    var appDescription: String,
    var appIcon: String,
    var appPackage: String
)
