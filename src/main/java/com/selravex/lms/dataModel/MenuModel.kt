/*
 * Pairs a menu name and category id with a child count and a VideoDetailsModel.
 */
package com.selravex.lms.dataModel

data class MenuModel (
    var menuName : String,
    var catId : String,
    var child_length: Int,
    var listDataHeader : VideoDetailsModel,
    )
