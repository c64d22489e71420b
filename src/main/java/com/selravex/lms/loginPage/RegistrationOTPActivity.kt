/*
 * Runs the OTP step of registration. It reads the mobile number, dist id, prepared registration
 * JSON and a first OTP from the launching intent, then checks the typed code against the OTP held
 * in stOtpApi. A match posts the registration JSON through registerUser, and a status of "200"
 * opens LoginPageActivity and closes this screen. A resend posts the phone and dist id through
 * getOTP and callAPI and replaces stOtpApi with the server's new otp. A 60-second countdown shows
 * the wait and reveals the resend link when it ends, and each request shows pDialog until Volley
 * answers.
 */
package com.selravex.lms.loginPage

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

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

class RegistrationOTPActivity : AppCompatActivity() {



    /**
     * Opened in onCreate as the private store named by
     * GlobalSettings.CommonVariables.LOCAL_DB_NAME.
     */
    lateinit var pref:SharedPreferences
    /**
     * Replaced by each request, so both listeners dismiss whichever dialog the field holds when
     * the response arrives.
     */
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Empty until init copies the intent's OTP. A successful resend overwrites it, and the verify
     * button compares the trimmed input against it.
     */
    var stOtpApi=""
    var stUserPwd=""
    /**
     * Registration JSON taken from the intent and sent unchanged as registerUser's request body.
     */
    var input_data_reg=""
    var input_data_otp=""
    var stUserId=""
    var stUserMob=""
    var notice_title = ""
    /**
     * Checked with ::timer.isInitialized in init, so a resume never touches it before the first
     * countdown. setCountDown reassigns it on each successful resend.
     */
    private lateinit var timer: CountDownTimer

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Returns to RegistrationActivity and closes this screen through Fun.Variables.finishscreen.
     */
    private fun goBack() {
        startActivity(Intent(this, RegistrationActivity::class.java))
        Fun.Variables.finishscreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME,Context.MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        // init runs on every resume, so the extras are read again and the click listeners are set
        // again each time the screen comes back.
        init()
    }

    private fun init() {
        val tvCounter = findViewById<TextView>(R.id.tv_counter)
        tvCounter.visibility = View.VISIBLE
        // The !! throws NullPointerException if the launching intent lacks any of these extras.
        stUserMob = intent.getStringExtra("stMobile")!!
        stUserId = intent.getStringExtra("stDistId_api")!!
        input_data_reg = intent.getStringExtra("input_data")!!
        // the intent's OTP only until a resend brings a new one
        if (stOtpApi == "") stOtpApi = intent.getStringExtra("stOtpApi")!!
        val btnVerify = findViewById<Button>(R.id.btn_verified)
        btnVerify.setOnClickListener {
            val edEnterOtp = findViewById<EditText>(R.id.ed_enterOtp)
            var inputOtp = edEnterOtp.text.toString()
            inputOtp = inputOtp.trim()
            // After trimming, blank input such as "   " becomes "" and gets the "Please enter OTP"
            // alert.
            if (inputOtp != "" && inputOtp != null){
                // Exact string match. Input " 1234 " passes once trimmed against "1234", but
                // "01234" does not.
                if (inputOtp == stOtpApi){
                    registerUser(input_data_reg,GlobalSettings.CommonVariables.REGISTER_NEW_USER_URL)
                }else{
                    Fun.Variables.alertError(this, "Invalid OTP !!!")
                }
            }else{
                Fun.Variables.alertError(this, "Please enter OTP !!!")
            }
        }
        val tvResendOtp = findViewById<TextView>(R.id.tv_resend_otp)
        tvResendOtp.setOnClickListener {
            getOTP(stUserId,stUserMob)
        }


        // the countdown starts once; a resume does not start another
        if (stOtpApi!="" && !::timer.isInitialized){
            // Runs only after an OTP is known. An empty OTP extra leaves the counter visible but
            // never started.
            setCountDown()
        }
    }

    private fun setCountDown() {
        val btnVerify = findViewById<Button>(R.id.btn_verified)
        // Resets the button label on every start, including after a resend.
        btnVerify.text = "Verify OTP"
        // Counts 60000 ms in 1000 ms ticks. A tick with 59999 ms left shows 59. Seconds are not
        // zero-padded, so 5 seconds left shows "00:5".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsRemaining = millisUntilFinished / 1000
                val tvCounter = findViewById<TextView>(R.id.tv_counter)
                tvCounter.text = "Resend OTP in second... 00:$secondsRemaining"
            }
            override fun onFinish() {
                // Called when the countdown timer is finished
                val tvResendOtp = findViewById<TextView>(R.id.tv_resend_otp)
                // The resend link becomes visible only when the countdown runs out.
                tvResendOtp.visibility = View.VISIBLE
                val tvCounter = findViewById<TextView>(R.id.tv_counter)
                tvCounter.text = ""
            }
        }
        timer.start()
    }

    private fun getOTP(stUserId: String, stUserMob: String) {
        var OTP_URL = GlobalSettings.CommonVariables.GET_OTP_URL
        // Built by string concatenation. For example, mobile 123 and id D1 give {"phone":
        // "123","dist_id": "D1"}.
        var inputData = "{\"phone\": \""+stUserMob+"\",\"dist_id\": \""+stUserId+"\"}"
        Log.d("inputData", inputData)
        callAPI(inputData,OTP_URL)
    }

    private fun callAPI(inputData: String, otpUrl: String) {
        pDialog = TransparentProgressDialog(this@RegistrationOTPActivity)
        pDialog.setCancelable(false)
        val window: Window? = pDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        // A new request queue is created for each call rather than shared.
        val queue = Volley.newRequestQueue(this@RegistrationOTPActivity)
        var sr: StringRequest = object : StringRequest(Method.POST,otpUrl,
            Response.Listener { response ->
                if (pDialog.isShowing) pDialog.dismiss()
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    Log.d("status_login", status)

                    // getString also turns a numeric 200 into "200", so either JSON type passes
                    // this check.
                    if(status =="200"){
                        // A missing "otp" key throws JSONException, which goes to the catch block
                        // below.
                        stOtpApi = jsonObject.getString("otp")
                        val tvResendOtp = findViewById<TextView>(R.id.tv_resend_otp)
                        // Hides the link again until the restarted countdown finishes.
                        tvResendOtp.visibility = View.GONE
                        Toast.makeText(this@RegistrationOTPActivity,"OTP has been send to your registered mobile number", Toast.LENGTH_LONG).show()
                        setCountDown()

                    }else{
                        val msg = jsonObject.getString("msg")
                        Fun.Variables.alertError(this@RegistrationOTPActivity, msg)
                    }
                }  catch (e: Exception) {
                    // Reached when the body is not JSON, or when "status", "otp" or "msg" is
                    // missing.
                    Log.d("Error", e.toString())
                    Fun.Variables.alertError(this@RegistrationOTPActivity, "Something went wrong!!")
                }
            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i("This is the error", "Error :$error")
                // Network failures and non-2xx replies end here and only show a generic alert.
                Fun.Variables.alertError(this@RegistrationOTPActivity, "Something went wrong!!")
            }){
            // Sends the prepared JSON string as UTF-8 bytes instead of Volley's form-encoded
            // params.
            override fun getBody(): ByteArray? {
                val requestBody = inputData
                return try {
                    requestBody.toByteArray(Charset.forName("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                        requestBody,
                        "utf-8"
                    )
                    null
                }
            }

            // Declares the body as JSON to the server.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        // Keeps Volley from storing or reusing the response to this POST.
        sr.setShouldCache(false)
        queue.add(sr)

    }

    /**
     * Same request setup as callAPI, but on success the response leads to the login screen instead
     * of a new OTP.
     */
    private fun registerUser(inputData: String, registerUrl: String) {
        pDialog = TransparentProgressDialog(this@RegistrationOTPActivity)
        pDialog.setCancelable(false)
        val window: Window? = pDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val queue = Volley.newRequestQueue(this@RegistrationOTPActivity)
        var sr: StringRequest = object : StringRequest(Method.POST,registerUrl,
            Response.Listener {
                response ->
                if (pDialog.isShowing) pDialog.dismiss()

                Log.d("ResponseReg::::", response.toString())
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    // msg is read before status is checked, so a reply without "msg" goes to the
                    // catch block even when status is "200".
                    val msg = jsonObject.getString("msg")
                    Log.d("status_login", status)

                    if(status =="200"){
                        Toast.makeText(this@RegistrationOTPActivity,msg, Toast.LENGTH_LONG).show()

                        // Overwrites the activity's intent property with the login intent before
                        // starting it.
                        intent = Intent(this@RegistrationOTPActivity, LoginPageActivity::class.java)
                        startActivity(intent)
                        // Closes this screen so that Back from the login page does not return to
                        // the OTP step.
                        Fun.Variables.finishscreen(this@RegistrationOTPActivity)

                    }else{
                        // Shows the server's own msg text when registration is refused.
                        Fun.Variables.alertError(this@RegistrationOTPActivity, msg)
                    }
                }  catch (e: Exception) {
                    Log.d("Error", e.toString())
                    Fun.Variables.alertError(this@RegistrationOTPActivity, "Something went wrong!")
                }

            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i("This is the error", "Error :$error")
                Fun.Variables.alertError(this@RegistrationOTPActivity, "Something went wrong!")

            }){
            // The body is the registration JSON passed in from input_data_reg, encoded as UTF-8.
            override fun getBody(): ByteArray? {
                val requestBody = inputData
                return try {
                    requestBody.toByteArray(Charset.forName("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                        requestBody,
                        "utf-8"
                    )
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

        // As in callAPI, the registration response is never cached.
        sr.setShouldCache(false)
        queue.add(sr)

    }





}
