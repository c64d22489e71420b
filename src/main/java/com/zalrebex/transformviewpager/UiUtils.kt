/*
 * Reads the current display width in pixels from a context's resources.
 */
package com.zalrebex.transformviewpager

import android.content.Context

object UiUtils {
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
