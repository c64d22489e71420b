/*
 * Runs a forgot-password screen. The user types an email, and tapping send posts it to a
 * configured URL as a one-field JSON body through Volley, while a non-cancelable progress dialog
 * is shown. Both response callbacks dismiss that shared dialog. On status "200" the screen toasts
 * the server message and returns to login, and on any other status it shows an alert. Back
 * navigation, from the system button or the custom action bar arrow, also reopens the login
 * activity and calls Fun.Variables.finishscreen.
 */
package com.selravex.lms.loginPage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog
import org.json.JSONObject
import java.io.UnsupportedEncodingException

class ForgetPwdPage : AppCompatActivity() {
    /**
     * callApi assigns this before it queues the request, so both Volley callbacks can use it.
     * Reading it before the first send throws UninitializedPropertyAccessException.
     */
    lateinit var pDialog: TransparentProgressDialog

    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    private fun goBack() {
        startActivity(Intent(this, LoginPageActivity::class.java))
        Fun.Variables.finishscreen(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)

        // Keeps the soft keyboard hidden when the screen first appears, until the user taps the
        // email field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        val actionBar = supportActionBar
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar?.setDisplayShowCustomEnabled(true)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customActionBarView = inflater.inflate(R.layout.custom_action_bar_layout, null)
        // The !! throws if the activity's theme provides no support action bar.
        actionBar!!.customView = customActionBarView
        val actionBarBack: ImageButton = findViewById(R.id.action_bar_back)
        actionBarBack.setOnClickListener {
            goBack()
        }
    }
    override fun onResume() {
        super.onResume()
        // The send listener is re-attached on every resume and replaces the previous one, so there
        // is one handler at a time.
        init()
    }
    private fun init() {
        val btnSend = findViewById<Button>(R.id.btn_send)
        btnSend.setOnClickListener{
            sendEmail(findViewById<EditText>(R.id.ed_email).text.toString().trim())
        }
    }
    private fun sendEmail(stYourEmail: String){
        val data: String = "{\"email_id\": \"$stYourEmail\"}"
        val url = GlobalSettings.CommonVariables.FORGET_PWD_URL
        callApi(data, url)
    }
    private fun callApi(inputData: String, apiUrl: String) {
        // A new dialog is built on each send. Making it non-cancelable keeps the user on this
        // screen until a callback dismisses it.
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        val window = pDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()

        // A fresh request queue is created for every send rather than shared across calls.
        val queue = Volley.newRequestQueue(this)

        // Request a string response from the provided URL.
        val ApiRequest = object : StringRequest(Request.Method.POST, apiUrl, { response ->
                if (pDialog.isShowing) {
                    pDialog.dismiss()
                }
                Log.d("Response::::", response.toString())

                var jsonObject = JSONObject(response)

                // getString coerces a numeric status to text, so both 200 and "200" match the
                // check below. A missing key throws JSONException.
                var status = jsonObject.getString("status")
                var msg = jsonObject.getString("msg")

                Log.d("status_login", status)
                if(status == "200") {
                    Toast.makeText(this@ForgetPwdPage, msg, Toast.LENGTH_LONG).show()
                    // Replaces the activity's intent property with the login intent before
                    // starting it.
                    intent = Intent(this@ForgetPwdPage, LoginPageActivity::class.java)
                    startActivity(intent)
                    Fun.Variables.finishscreen(this@ForgetPwdPage)
                }else{
                    Fun.Variables.alertError(this@ForgetPwdPage, msg)
                }
            },
            { error ->
                if (pDialog.isShowing) {
                    pDialog.dismiss()
                }
                Log.i("This is the error", "Error :" + error.toString())
                // Every network or HTTP error shows the same generic alert, and the details go
                // only to the log.
                Fun.Variables.alertError(this@ForgetPwdPage, "Something went wrong!!")
            }) {

            // Declares a JSON body so the server does not read it as form parameters.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray? {
                return try {
                    // Sends the UTF-8 bytes of the JSON string as the body, bypassing Volley's
                    // params map.
                    inputData?.toByteArray(charset("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        inputData,
                        "utf-8"
                    )
                    // If encoding fails, the request goes out with no body.
                    null
                }
            }

            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        // Turns off Volley's response cache so each tap reaches the server.
        ApiRequest.setShouldCache(false)
        queue.add(ApiRequest)
    }
}
