/*
 * Runs the one-time-password step of login. It sends the stored user id and password to the login
 * endpoint with an OTP flag, keeps the OTP returned in the response and compares it with what the
 * user types. onCreate loads the preferences, and each onResume rebinds the click handlers but
 * fires the request only while isCalled is still false. A status-200 response stores the OTP in
 * stOtpApi, hides the resend link and starts a 60-second countdown whose end shows the link again.
 * A match records the login and opens NotificationRegistration.
 */
package com.selravex.lms.loginPage

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog

import org.json.JSONObject

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class OTPVerification : AppCompatActivity() {
    /**
     * Holds the countdown started after each status-200 response.
     */
    private var timer: CountDownTimer? = null
    /**
     * OTP from the latest status-200 response. It stays empty until one arrives, and blank input
     * is rejected before the comparison, so an empty value is never accepted.
     */
    var stOtpApi = ""
    var stUserPwd = ""
    var notice_message = ""
    var notice_title = ""
    lateinit var pref: SharedPreferences
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Set by authenticateUser so later onResume calls send no further automatic request. It lasts
     * only as long as this activity instance.
     */
    var isCalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        // pref must be ready here, because onResume reads stDistributorId and stUserPwd from it.
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Runs on every resume. setOnClickListener replaces the view's single listener, so handlers
     * are not stacked.
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_counter).visibility = View.VISIBLE

        findViewById<Button>(R.id.btn_verified).setOnClickListener {

            val strOtp = findViewById<Button>(R.id.btn_verified).text.toString()
            val et_enterOtp = findViewById<EditText>(R.id.ed_enterOtp).text.toString().trim()


            // Blank input is rejected before it is compared with the stored OTP.
            if (et_enterOtp.equals("") || et_enterOtp.equals(null)) {
                Fun.Variables.alertError(this, "Please enter OTP !!!")
            } else if (et_enterOtp == stOtpApi) {
                // Records the completed login under "alreadyLogin" before leaving this screen.
                pref.edit().putString("alreadyLogin", "yes").apply()
                intent = Intent(this, NotificationRegistration::class.java)
                startActivity(intent)
                Fun.Variables.finishscreen(this)

            } else {

                Fun.Variables.alertError(this, "Invalid OTP !!!")
            }
        }

        //RESEND OTP
        findViewById<TextView>(R.id.tv_resend_otp).setOnClickListener {
            // Resend uses the same stored credentials as the first request. Missing keys become
            // empty strings.
            var stDistributorId: String =
                pref!!.getString("stDistributorId", "").toString()!!
            var stPassword: String = pref!!.getString("stUserPwd", "").toString()!!

            authenticateUser(stDistributorId, stPassword)
        }

        if (!isCalled) {
            var stDistributorId: String =
                pref!!.getString("stDistributorId", "").toString()!!
            var stPassword: String =pref!!.getString("stUserPwd", "").toString()!!
            authenticateUser(stDistributorId, stPassword)
        }
    }

    private fun setCountDown() {


        findViewById<Button>(R.id.btn_verified).text = "Verify OTP"

        // Runs 60000 ms in total and ticks every 1000 ms.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_resend_otp).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_counter).text = ""
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division: 42500 ms left gives 42, shown as "00:42". Seven seconds is
                // shown as "00:7" because the number is not padded.
                val totalSecond = millisUntilFinished / 1000

                findViewById<TextView>(R.id.tv_counter).text =
                    "Resend OTP in second... 00:${totalSecond}"
            }
        }
        timer!!.start()
    }

    /**
     * Callers pass stDistributorId as stUserEmail.
     */
    private fun authenticateUser(stUserEmail: String, stUserPwd: String) {
        var loginUrl = GlobalSettings.CommonVariables.LOGIN_AUTHENTICATE_URL
        isCalled = true

        val requestData = JSONObject()
        requestData.put("email_id", stUserEmail)
        requestData.put("is_otp", "1")
        requestData.put("password", stUserPwd)
        // The body is sent as JSON text, not as form parameters.
        var jsonObject = requestData.toString()

        // the password is kept out of the log
        Log.d("isOtpReq", stUserEmail)
        callAPI(jsonObject, loginUrl)
    }

    private fun callAPI(inputData: String, loginUrl: String) {
        // Each call creates a new dialog. It cannot be cancelled, so it stays until one of the
        // listeners below dismisses it.
        pDialog = TransparentProgressDialog(this@OTPVerification)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        pDialog.show()

        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, loginUrl, Response.Listener { response ->
                if (pDialog.isShowing()) pDialog.dismiss()
                try {
                    // the token and the user data with its OTP are hidden in the logged copy
                    Log.d("Response::::", JSONObject(response).put("token", "***").put("userdata", "***").toString())
                    val obj = JSONObject(response)
                    var status = obj.getString("status")
                    Log.d("status_login", status)
                    // getString also turns a numeric 200 into "200", so both forms match.
                    if (status == "200") {
                        var token = obj.getString("token")
                        var userArrData = obj.getJSONArray("userdata")
                        // Only the first user entry's otp is used. An empty array throws and ends
                        // in the generic alert.
                        val userObject = userArrData.getJSONObject(0)
                        var stOtp = userObject.getString("otp")
                        stOtpApi = stOtp
                        findViewById<TextView>(R.id.tv_resend_otp).visibility = View.GONE
                        Toast.makeText(
                            this@OTPVerification,
                            "OTP has been send to your registered mobile number",
                            Toast.LENGTH_LONG
                        ).show()
                        // The countdown starts only after a status-200 response.
                        setCountDown()

                    } else {
                        // A non-200 response without "msg" throws and shows the generic alert
                        // instead.
                        var msg = obj.getString("msg")
                        Fun.Variables.alertError(this@OTPVerification,msg)
                    }
                } catch (e: Exception) {
                    Log.d("Error", e.toString())
                    Fun.Variables.alertError(this@OTPVerification,"Something went wrong!!")
                }
            }, Response.ErrorListener { error ->
                if (pDialog.isShowing()) pDialog.dismiss()
                // Network or HTTP failures end here, with the same generic alert as parse
                // failures.
                Log.i("This is the error", "Error :" + error.toString())
                Fun.Variables.alertError(this@OTPVerification, "Something went wrong!!")

            }) {
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray? {
                    try {
                        // Encodes the JSON as UTF-8 bytes to match the declared content type.
                        return inputData.toByteArray(Charset.forName("utf-8"))
                    } catch (uee: UnsupportedEncodingException) {
                        VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            inputData,
                            "utf-8"
                        )
                        return null
                    }
                }

                override fun getParamsEncoding(): String {
                    return "utf-8"
                }
            }
        // Caching is turned off so that each resend reaches the server.
        stringRequest.setShouldCache(false)
        // A new request queue is built for each call.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add<String>(stringRequest)
    }

}
