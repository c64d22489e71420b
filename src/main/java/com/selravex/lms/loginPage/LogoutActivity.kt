/*
 * Logs the signed-in user out on the server and then wipes the stored session before opening the
 * welcome page. onCreate must run first, because init and clearLocalDB both use the pref field it
 * sets. Each resume reads the user id and device token from shared preferences and posts them as a
 * JSON body to the logout endpoint, with a non-cancelable progress dialog shown while it waits. A
 * "200" status toasts the server's message, blanks the session values and leaves; a "401" status
 * or a reply that fails to parse shows an error alert, and network failures go to the shared
 * Volley error handler.
 */
package com.selravex.lms.loginPage

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.android.volley.VolleyLog
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.HashMap

class LogoutActivity : AppCompatActivity() {

    lateinit var pref:SharedPreferences
    lateinit var pDialog: TransparentProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_logout)

        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, MODE_PRIVATE)

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only on first creation, so coming back to this screen sends
        // the logout request again.
        init()

    }

    private fun init() {

        val LOGOUT_URL=GlobalSettings.CommonVariables.LOGOUT_URL

        val st_ID=pref.getString("stUserId","")
        val stToken=pref.getString("stToken","")

        val tokenDevice=pref.getString("tokenDevice","")
        // A missing key reads as the "" default, so the body always has both fields; with id "42"
        // and token "abc" it is {"user_id":"42","devicetoken":"abc"}.
        val inputData="{\"user_id\":\""+st_ID+"\",\"devicetoken\":\""+tokenDevice+"\"}"
        Log.d("inputData",inputData)

        callAPI(LOGOUT_URL,inputData,stToken)

    }

    private fun callAPI(apiURL: String, inputData: String, stToken: String?) {

        // A new dialog is built for each call; setCancelable(false) keeps it on screen until one
        // of the listeners dismisses it.
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        // Both listeners run on the main thread, so dismissing the dialog and showing toasts here
        // is allowed. This call's queue, which has no other request, stops once it has answered.
        val stringRequest = object : StringRequest(Request.Method.POST, apiURL, Response.Listener{response ->

            if (pDialog.isShowing)
                pDialog.dismiss()

            try {

                Log.d("ResponseLogout::",response.toString())

                val jObject=JSONObject(response)

                val status=jObject.getString("status")

                Log.d("status_login",status)

                // JSONObject.getString turns a numeric status into text, so both 200 and "200"
                // from the server match here.
                if (status == "200"){

                    val msg=jObject.getString("msg")

                    Toast.makeText(this,msg,Toast.LENGTH_LONG).show()

                    // The session is cleared only after the server confirms the logout;
                    // clearLocalDB also navigates away.
                    clearLocalDB()

                }
                else if (status == "401"){

                    val msg=jObject.getString("msg")

                    Fun.Variables.alertError(this,msg)

                }

            }
            catch (e:Exception){

                // Catches a body that is not JSON or lacks the "status" key, and a "200" or "401"
                // reply that lacks "msg".
                Fun.Variables.alertError(this,"Something went wrong")

            }

        }, Response.ErrorListener {error ->

            if (pDialog.isShowing)
                pDialog.dismiss()

            Log.i("This is the error", "Error :$error")

            Fun.Variables.showVolleyException(error,this)

        }) {

            // Sends no headers beyond Volley's defaults.
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                return params
            }

            override fun getBody(): ByteArray? {
                return try {
                    // The JSON text goes out as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    if (inputData == null) null else inputData!!.toByteArray(charset("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", inputData, "utf-8")
                    null
                }

            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        // With caching off, every logout goes to the server instead of being answered from
        // Volley's cache.
        stringRequest.setShouldCache(false)

        requestQueue.add(stringRequest)

    }

    private fun clearLocalDB() {

        // Keys are overwritten with "" or 0 rather than removed, so later readers get empty
        // values, not their own defaults.
        val editor=pref.edit()

        // Keys missing from this chain, such as "login_email" and "st_pwd", keep their stored
        // values after logout.
        editor
            .putString("stUserName","")
            .putString("stUserEmail","")
            .putString("stMobileNo","")
            .putString("stUserId","")
            .putString("stUserType","")
            .putString("stDistributorId","")
            .putString("stDistLevel","")
            .putString("stStatus","")
            .putString("stToken","")
            .putString("stLoggedIn","")
            .putString("stUserPwd","")
            .putString("stAboutGlaze","")
            .putString("alreadyLogin","")
            .putString("catId","")
            .putString("videoId","")
            .putString("stSelectedDuration","")
            .putInt("stSelectedWatchTime",0)
            .putString("stSelectedLikeNo","")
            .putString("stSelectedIsLiked","")
            .putString("stSelectedIsBookmarked","")
            .putString("stSelectedVideoTitle","")
            .putString("stSelectedVideoLow","")
            .putString("stSelectedVideoMid","")
            .putString("stSelectedVideoHigh","")
            .putString("stSelectedVideoURL","")
            .putString("tokenDevice","")
            .putString("reg_for_notification","")
            .putString("stProfilePic","")
            .putString("ResponseCourse","")
            .putString("ResponseQuiz","")
            .apply()

        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // blanked values when the next screen reads them.
        startActivity(Intent(this, WelcomePageActivity::class.java))

        Fun.Variables.finishscreen(this)

    }

}
