/*
 * Volley string request that POSTs a caller-built JSON string with the user's token as its only
 * header.
 */
package com.selravex.lms.dashboard

import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import java.io.UnsupportedEncodingException

class CallApiStringRequest(private val fragment: QuizFragment,
                           private val stToken: String,
                           private val inputData:String,
                           private val apiURL: String,
                           method: Int, url: String,
                           listener: Response.Listener<String>,
                           errorListener: Response.ErrorListener) :
    StringRequest(method, url,listener, errorListener) {
        /**
         * Returns a new map, so the Authorization header carrying the stored token is the only
         * header this request sets.
         */
        override fun getHeaders():MutableMap<String,String>{
            val map = HashMap<String,String>()
            map.put("Authorization",stToken)
            return map
        }
        /**
         * Sends inputData encoded as UTF-8; if that encoding fails, the error is logged and null
         * is returned, so the request goes out without a body.
         */
        override fun getBody(): ByteArray? {
            return try {
                inputData?.toByteArray(charset("utf-8"))
            } catch (uee: UnsupportedEncodingException) {
                VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    inputData,
                    "utf-8"
                )
                null
            }
        }

        /**
         * Declares the body as JSON because inputData is passed in already serialized as a JSON
         * string.
         */
        override fun getBodyContentType(): String {
            return "application/json; charset=utf-8"
        }

        override fun getParamsEncoding(): String {
            return "utf-8"
        }
}
