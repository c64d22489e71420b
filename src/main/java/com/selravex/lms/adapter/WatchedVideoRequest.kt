/*
 * Builds a Volley string request that sends a JSON text body with the caller's token in the
 * Authorization header. Volley calls getHeaders, getBody and getBodyContentType when it sends the
 * request, and passes the reply or failure to the listeners given to StringRequest.
 */
package com.selravex.lms.adapter

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import java.io.UnsupportedEncodingException

internal class WatchedVideoRequest(
    private val service: WatchedVideoService,
    private val stToken: String,
    private val inputData: String?,
    private val apiURL: String,
    method: Int,
    url: String?,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> =
            HashMap()

        // The token is sent exactly as given, with no scheme prefix added here.
        headers["Authorization"] = stToken

        return headers
    }

    override fun getBody(): ByteArray? {
        val PROTOCOL_CHARSET = "utf-8"
        try {
            // When inputData is null, the safe call yields a null body rather than an empty one.
            return inputData?.toByteArray(charset(PROTOCOL_CHARSET))
        } catch (uee: UnsupportedEncodingException) {
            VolleyLog.wtf(
                "Unsupported Encoding while trying to get the bytes of %s using %s",
                inputData,
                PROTOCOL_CHARSET
            )
                return null
        }
    }

    override fun getBodyContentType(): String {
        // The declared charset matches the encoding used in getBody, so the server decodes the
        // same bytes that were written.
        return "application/json; charset=utf-8"
    }

    override fun getParamsEncoding(): String {
        return "utf-8"
    }
}
