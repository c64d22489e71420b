/*
 * Lets a user change their password: the old password is checked against the one stored in shared
 * preferences, the new one is validated, and it is posted with the stored token to the
 * change-password endpoint. onCreate must run first, because it sets pref and the custom action
 * bar; onResume then wires the submit button. The submit handler runs a nested chain of checks and
 * calls changePassword only when every check passes. The Volley reply picks the next screen:
 * status 200 opens LogoutActivity, 401 opens the splash page, and any other status leaves the user
 * here.
 */
package com.selravex.lms.profile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dashboard.HomePageActivity
import com.selravex.lms.loginPage.LogoutActivity
import com.selravex.lms.loginPage.SplashPageActivity
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.HashMap
import java.util.regex.Pattern

class ChangePasswordActivity : AppCompatActivity() {
    lateinit var pref: SharedPreferences
    lateinit var pDialog: TransparentProgressDialog

    /**
     * Lookaheads require at least one digit and one letter, and the whole string must be 8 to 30
     * characters: "abc12345" matches, while "abcdefgh" (no digit) and "12345678" (no letter) fail.
     */
    var PASSWORD_PATTERN: String = "((?=.*\\d)(?=.*[a-zA-Z]).{8,30})"

    /**
     * super runs first, then goBack opens the home page and finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    private fun goBack() {
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        // The keys "stUserPwd", "stDistributorId" and "stToken" that init reads come from this
        // preferences file.
        pref = this.getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val actionBar = supportActionBar
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar?.setDisplayShowCustomEnabled(true)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.custom_action_bar_layout, null)
        // The !! throws if the theme provides no support action bar.
        actionBar!!.customView = v
        // The back and info buttons live in the custom bar view, which is part of the window's
        // view tree, so findViewById can reach them.
        findViewById<ImageButton>(R.id.action_bar_back).setOnClickListener { goBack() }
        findViewById<ImageView>(R.id.iv_info).setOnClickListener{
            Fun.Variables.alertPasswordMessage(this)
        }


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; setting the click listener again replaces the previous one, so
        // taps never fire twice.
        init()
    }

    private fun init() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Preferences are read at tap time, so they reflect the current stored values; a
            // missing string key yields the "" default.
            val password = pref.getString("stUserPwd", "")
            val userId = pref.getString("stDistributorId", "")
            val stToken = pref.getString("stToken", "").toString()

            val ed_old_password = findViewById<EditText>(R.id.ed_old_password).text.toString().trim()
            val ed_new_pwd = findViewById<EditText>(R.id.ed_new_password).text.toString().trim()
            val ed_conf_pwd = findViewById<EditText>(R.id.ed_confirm_pwd).text.toString().trim()

            // The JSON body holds only the new password and the user id; the old password is
            // checked locally and is not sent.
            val inputData : String=JSONObject()
                .put("password", ed_new_pwd)
                .put("user_id", userId.toString())
                .toString()
            val chg_pwd_api = CommonVariables.CHANGE_PASSWORD_URL
            // The checks run in order and only the first failing one shows an alert; all inputs
            // were trimmed, so surrounding spaces are ignored.
            if(ed_old_password==password){
                if(ed_new_pwd!="" && ed_new_pwd !=null){
                    if(ed_new_pwd !=ed_old_password) {
                        // A length above 7 means at least 8 characters.
                        if(ed_new_pwd!!.length>7){
                            if (isValidPassword(ed_new_pwd!!)) {
                                if(ed_conf_pwd==ed_new_pwd){
                                    changePassword(inputData,chg_pwd_api,stToken)
                                }else{
                                    Fun.Variables.alertError(this, "Confirm password and new password should be same")
                                }
                            } else {
                                Fun.Variables.alertError(this, "Password must contain a alphabet and a number")
                            }
                        }else{
                            Fun.Variables.alertError(this, "Password must contain minimum 8 character")
                        }

                    }else{
                        Fun.Variables.alertError(this, "New password and old password should not be same")
                    }
                }else{
                    Fun.Variables.alertError(this, "New password should not be empty")
                }
            }else{
                Fun.Variables.alertError(this, "Invalid old password!!!")
            }
        }
    }

    private fun isValidPassword(enter_pass: String): Boolean {
        val pattern = Pattern.compile(PASSWORD_PATTERN)
        val matcher = pattern.matcher(enter_pass)
        return matcher.matches()
    }

    private fun changePassword(inputData: String, apiURL: String, stToken: String) {

        // The dialog cannot be cancelled by the user; both the success and error listeners dismiss
        // it.
        pDialog = TransparentProgressDialog(this@ChangePasswordActivity)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val queue = Volley.newRequestQueue(this@ChangePasswordActivity)
        // Each submit creates a new queue, and this listener stops it once its single request
        // finishes.
        queue.addRequestFinishedListener<String> { queue.stop() }
        val sr: StringRequest = object : StringRequest(Request.Method.POST, apiURL, Response.Listener { response ->
            if (pDialog.isShowing) {
                pDialog.dismiss()
            }
            try {
                Log.d("Response::::", response.toString())
                val jsonObject = JSONObject(response)
                // On Android, getString turns a numeric status into text, so {"status":200}
                // compares equal to "200".
                val status = jsonObject.getString("status")
                Log.d("status_login", status)
                if (status == "200") {
                    val msg = jsonObject.getString("msg")
                    Toast.makeText(this@ChangePasswordActivity, msg, Toast.LENGTH_LONG).show()
                    intent = Intent(this@ChangePasswordActivity, LogoutActivity::class.java)
                    startActivity(intent)
                    // After a successful change the flow goes to LogoutActivity rather than back
                    // to the home page.
                    Fun.Variables.finishscreen(this@ChangePasswordActivity)
                }  else if (status == "401") {
                    goToSplash()
                }
            } catch (error: java.lang.Exception) {
                Fun.Variables.alertError(this@ChangePasswordActivity, "Something went wrong")
            }
        }, Response.ErrorListener { error ->
            if (pDialog.isShowing) {
                pDialog.dismiss()
            }
            Log.i("This is the error", "Error :${error}")
            Fun.Variables.showVolleyException(error, this@ChangePasswordActivity)
        }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // The stored token is sent unchanged as the Authorization value, with no scheme
                // prefix added.
                params["Authorization"] = stToken
                return params
            }

            override fun getBody(): ByteArray? {
                return try {
                    // Sends the JSON string in UTF-8, matching the content type declared below.
                    inputData?.toByteArray(charset("utf-8"))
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
        // Caching is off, so each submit goes to the server.
        sr.setShouldCache(false);
        queue.add(sr)
    }

    private fun goToSplash() {
        // Used when the server returns status 401.
        intent = Intent(this, SplashPageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

}
