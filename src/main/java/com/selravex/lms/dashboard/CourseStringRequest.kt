/*
 * Volley string request used by CourseFragment for a POST call. It sends inputData as UTF-8 JSON
 * bytes with the token as the sole header, and leaves decoding the reply to StringRequest.
 */
package com.selravex.lms.dashboard

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.HashMap

// Posts the JSON input with the stored token as the Authorization header.
class CourseStringRequest(private val fragment: CourseFragment, private val  stToken: String, private val  inputData: String?, private val apiURL: String,  method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(method, url, listener, errorListener)
{
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap["Authorization"] = stToken
        return hashMap
    }

    override fun getBody(): ByteArray? {
        try {
            // A null inputData gives a null body.
            return inputData?.toByteArray(Charset.forName("utf-8"))
        } catch (uee: UnsupportedEncodingException) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", inputData, "utf-8")
            return null
        }
    }

    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }

    override fun getParamsEncoding(): String {
        return "utf-8"
    }
}
