package com.selravex.lms.commonPages

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * Modal spinner shown while a request runs: a bare ProgressBar on a transparent, untitled window.
 * Fragments pass their nullable context; it must be attached by the time they build the dialog.
 */
class TransparentProgressDialog(context: Context?) : Dialog(context!!) {
    init {
        // A window feature must be requested before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // getContext() is the dialog's themed context, so the spinner takes the dialog's style.
        setContentView(ProgressBar(getContext()))
    }
}
