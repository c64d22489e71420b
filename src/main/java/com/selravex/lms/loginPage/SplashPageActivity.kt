/*
 * With "alreadyLogin" set to "yes", posts the stored email and password as a JSON body to
 * LOGIN_AUTHENTICATE_URL through Volley behind a non-cancelable spinner. A status of "200"
 * overwrites the profile keys and stToken, and any other status goes to welcome. A reply that
 * cannot be read opens ExceptionError with comingFrom "Splash", and a network error goes to
 * showVolleyExceptionSplash. Every path finishes this screen.
 */
package com.selravex.lms.loginPage

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dashboard.HomePageActivity
import com.selravex.lms.volleyExceptionPages.ExceptionError
import org.json.JSONObject
import java.io.UnsupportedEncodingException

/**
 * Launcher. With a stored session it logs in again with the stored email and password, stores the
 * answer as LoginPageActivity does (a fresh token, the profile as the server now has it) and opens
 * the home page; without one, or when the login is refused, the welcome page. It finishes behind
 * whichever screen it opens.
 */
class SplashPageActivity : AppCompatActivity() {

    /**
     * Created only in callAPI, so the no-session path never touches it.
     */
    lateinit var pDialog: TransparentProgressDialog
    lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_page)
        // Every session key read or written here lives in this preferences file.
        pref = getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        init()
    }

    private fun init() {
        // Any value other than "yes", including none at all, counts as no stored session.
        if (pref.getString("alreadyLogin", "") == "yes") {
            val stUserEmail = pref.getString("stUserEmail", "").toString()
            // A missing email or password is sent as an empty string.
            val stUserPwd = pref.getString("stUserPwd", "").toString()
            val inputData = JSONObject()
                .put("email_id", stUserEmail)
                .put("is_otp", "0")
                .put("password", stUserPwd)
                .toString()
            Log.d("inputDataSplash", stUserEmail)
            callAPI(inputData, CommonVariables.LOGIN_AUTHENTICATE_URL)
        } else {
            goToWelcome()
        }
    }

    private fun callAPI(inputData: String, url: String) {
        pDialog = TransparentProgressDialog(this)
        // Back cannot dismiss the spinner while the request runs.
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    if (pDialog.isShowing) pDialog.dismiss()
                    try {
                        val jsonObject = JSONObject(response)
                        // org.json's getString also turns a numeric status into text, so both 200
                        // and "200" in the reply match here.
                        val status = jsonObject.getString("status")
                        Log.d("status_splash", status)
                        if (status == "200") {
                            // Only the first userdata element is used. Every getString in the
                            // chain runs before apply, so one missing key throws before anything
                            // is written and the old values stay.
                            val obj = jsonObject.getJSONArray("userdata").getJSONObject(0)
                            // The stored email is replaced by the server's value, and the stored
                            // password is left as it was.
                            pref.edit()
                                .putString("stUserName", obj.getString("name"))
                                .putString("stUserEmail", obj.getString("email_id"))
                                .putString("stMobileNo", obj.getString("mobileno"))
                                .putString("stUserId", obj.getString("user_id"))
                                .putString("stUserType", obj.getString("user_type"))
                                .putString("stDistributorId", obj.getString("distributor_id"))
                                .putString("stDistLevel", obj.getString("distributor_level"))
                                .putString("stStatus", obj.getString("status"))
                                .putString("stToken", jsonObject.getString("token"))
                                .putString("stAboutGlaze", obj.getString("about_glaze"))
                                .putString("stLoggedIn", obj.getString("logged_in"))
                                .putString("stProfilePic", obj.getString("profile_pic"))
                                .apply()
                            startActivity(Intent(this, HomePageActivity::class.java))
                            Fun.Variables.finishscreen(this)
                        } else {
                            // a refused login (e.g. the password was changed elsewhere)
                            goToWelcome()
                        }
                    } catch (e: Exception) {
                        // A reply that is not JSON, lacks a key or has an empty userdata array
                        // lands here.
                        Log.d("Error", e.toString())
                        val intent = Intent(this, ExceptionError::class.java)
                        intent.putExtra("comingFrom", "Splash")
                        startActivity(intent)
                        Fun.Variables.finishscreen(this)
                    }
                },
                Response.ErrorListener { error ->
                    if (pDialog.isShowing) pDialog.dismiss()
                    Log.i("This is the error", "Error :$error")
                    // Because the splash finishes on this path too, no splash screen is left to
                    // return to after the error screen.
                    Fun.Variables.showVolleyExceptionSplash(error, this)
                    Fun.Variables.finishscreen(this)
                }) {

                // The body is the JSON string encoded as UTF-8.
                override fun getBody(): ByteArray? {
                    return try {
                        inputData.toByteArray(charset("utf-8"))
                    } catch (uee: UnsupportedEncodingException) {
                        VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            inputData,
                            "utf-8"
                        )
                        null
                    }
                }

                // Replaces Volley's form-encoded default, since the body is JSON.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getParamsEncoding(): String {
                    return "utf-8"
                }
            }
        // Every launch gets a fresh answer and token rather than a cached one.
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }

    /**
     * Used both when no session is stored and when the server refuses the stored login.
     */
    private fun goToWelcome() {
        startActivity(Intent(this, WelcomePageActivity::class.java))
        Fun.Variables.finishscreen(this)
    }
}
