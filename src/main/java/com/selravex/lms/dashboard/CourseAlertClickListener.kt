package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.content.DialogInterface

/**
 * The dialog dismissed here is freshly created from the builder, not the one the click came from.
 */
internal class CourseAlertClickListener (private val builder: AlertDialog.Builder) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val alert: AlertDialog = builder.create()
        alert.dismiss()
    }
}
