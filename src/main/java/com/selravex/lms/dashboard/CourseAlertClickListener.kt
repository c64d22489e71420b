package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Dismisses the dialog the click came from.
 */
internal class CourseAlertClickListener (private val builder: AlertDialog.Builder) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
