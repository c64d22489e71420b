/*
 * Logs any Volley failure of the watched-time save at info level and takes no other action.
 */
package com.selravex.lms.adapter

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object WatchedVideoErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.i("This is the error", "Error :" + error.toString())
    }
}
