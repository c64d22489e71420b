/*
 * Handles a dialog button click by building a new dialog from the held builder and dismissing it.
 */
package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.content.DialogInterface

class AlertErrorClickListener(private val builder: AlertDialog.Builder) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        builder.create().dismiss()
    }
}
