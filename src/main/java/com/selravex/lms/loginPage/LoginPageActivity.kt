/*
 * Runs the login screen: it reads an email and password, posts them as JSON to the login endpoint
 * with Volley, and on a "200" status saves the returned user fields to SharedPreferences before
 * moving on to NotificationRegistration. Before the form is wired, onResume checks the launch
 * intent for notification extras. When both a title and a message are present, it forwards them to
 * HomePageActivity and closes. Otherwise init attaches the button listeners. The preferences field
 * is opened in onCreate, so it is ready before any response writes to it.
 */
package com.selravex.lms.loginPage

import android.annotation.SuppressLint
import android.app.AlertDialog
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
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.Fun.Variables.finishscreen
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dashboard.HomePageActivity

import java.io.UnsupportedEncodingException

import org.json.JSONObject

class LoginPageActivity : AppCompatActivity() {

    /**
     * Created anew on every callAPI call; both Volley listeners dismiss it only while it is still
     * showing.
     */
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Refilled from the trimmed text fields each time the login button is tapped.
     */
    var stUserEmail: String = ""
    var stUserPwd: String = ""
    /**
     * Written on a successful login, including the returned token, the entered password and
     * alreadyLogin set to "yes".
     */
    lateinit var pref: SharedPreferences
    /**
     * Set only from intent extras in onResume; together with notice_title it decides whether the
     * form is skipped.
     */
    var notice_message: String = ""
    var notice_title: String = ""

    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    /**
     * Shared by the toolbar back button and the system back key; it opens WelcomePageActivity and
     * then passes this activity to finishscreen.
     */
    private fun goBack() {
        val intent = Intent(this, WelcomePageActivity::class.java)
        startActivity(intent)
        finishscreen(this)
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_page)
        // Assigned here, before onResume runs, so the response handler in callAPI can write to it
        // without an uninitialized lateinit.
        pref = getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)

        //to hide keyboard on app launch
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        //initialize custom action bar
        val actionBar = supportActionBar
        // A custom view replaces the standard title; actionBar!! throws if the theme provides no
        // support action bar.
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar?.setDisplayShowCustomEnabled(true)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams") val actionBarLayout =
            inflater.inflate(R.layout.custom_action_bar_layout, null)
        actionBar!!.customView = actionBarLayout

        //back button
        val goBack = findViewById<ImageButton>(R.id.action_bar_back)
        // The back button lives in the inflated action bar layout, so it can only be found after
        // customView is set above.
        goBack.setOnClickListener { goBack() }
    }

    override fun onResume() {
        super.onResume()

        // Each extra key is checked case-insensitively, so "Title" or "MESSAGE" also match. A null
        // value makes !! throw, and the catch then ends the loop with the rest of the keys unread.
        try {
            val extras = intent.extras
            if (extras != null) {
                for (key in extras.keySet()) {
                    val value: Any = extras.get(key)!!
                    val logString =
                        String.format("%s %s (%s)", key, value.toString(), value.javaClass.name)
                    Log.d("New_Notification_Sp", logString)
                    if (key.equals("title", ignoreCase = true)) {
                        notice_title = value.toString()
                    }
                    if (key.equals("message", ignoreCase = true)) {
                        notice_message = value.toString()
                    }
                    Log.d("New_Notification_Sp", notice_title)
                    Log.d("New_Notification_Sp", notice_message)
                }
            }
        } catch (e: Exception) {
            Log.d("New_Notification_sp_ex", e.toString())
        }
        /////open when notification///////////

        if (notice_title != "" && notice_message != "") {
            Log.d("New_Notification_Sp2", notice_title)
            Log.d("New_Notification_Sp2", notice_message)
            val intent = Intent(
                applicationContext,
                HomePageActivity::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("pushnotification", "yes")
            intent.putExtra("title", notice_title)
            intent.putExtra("message", notice_message)
            startActivity(intent)
            finish()
        } else {
            init()
        }
    }

    /**
     * Wires the login and forgot-password actions; onResume calls it whenever no notification is
     * being forwarded.
     */
    private fun init() {

        //onclick login button
        val login = findViewById<Button>(R.id.btn_login)
        login.setOnClickListener {
            val ed_email = findViewById<EditText>(R.id.ed_username)
            stUserEmail = ed_email.text.toString().trim()
            val ed_pwd = findViewById<EditText>(R.id.ed_password)
            stUserPwd = ed_pwd.text.toString().trim()

            //email id field cannot be empty
            if (stUserEmail == "" || stUserEmail == null) {
                Fun.Variables.alertError(this, "Please enter your registered Email id")
            } else if (stUserPwd == "" || stUserPwd == null) {
                Fun.Variables.alertError(this, "Please enter your registered password")
            } else {
                authenticateUser(stUserEmail, stUserPwd)
            }
        }

        //onclick forget password button
        val forgetPwd = findViewById<TextView>(R.id.tv_forgetPwd)
        forgetPwd.setOnClickListener {
            // Replaces the activity's own intent property instead of using a local variable.
            intent = Intent(this, ForgetPwdPage::class.java)
            startActivity(intent)
            finishscreen(this)
        }
    }

    private fun authenticateUser(stUserEmail: String, stUserPwd: String) {
        val inputData = JSONObject()
            .put("email_id", stUserEmail)
            .put("is_otp", "0")
            .put("password", stUserPwd)
            .toString()
        Log.d("inputDataLogin", stUserEmail)

        //Login api
        val login_Url: String = CommonVariables.LOGIN_AUTHENTICATE_URL
        Log.d("LOGIN_URL", login_Url)
        callAPI(inputData, login_Url)
    }

    /**
     * Shows a non-cancelable progress dialog, then sends one POST whose response is handled on the
     * main thread by the listeners below.
     */
    private fun callAPI(inputData: String, url: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        // Each call makes its own queue, and the finished listener stops that queue once the
        // single request completes, whether it succeeded or failed.
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url,
                Response.Listener { response ->
                    if (pDialog.isShowing) pDialog.dismiss()
                    try {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.getString("status")
                        Log.d("status_login", status)
                        // The status is compared as text; Android's JSONObject.getString also
                        // turns a numeric 200 into "200".
                        if (status == "200") {
                            val stToken = jsonObject.getString("token")
                            val jsonArray = jsonObject.getJSONArray("userdata")
                            // Only the first userdata entry is used. A missing key or an empty
                            // array throws a JSONException, which the catch below turns into the
                            // generic alert.
                            val obj = jsonArray.getJSONObject(0)
                            val stUserName = obj.getString("name")
                            val stUserEmail = obj.getString("email_id")
                            val stMobileNo = obj.getString("mobileno")
                            val stUserId = obj.getString("user_id")
                            val stUserType = obj.getString("user_type")
                            val stDistributorID = obj.getString("distributor_id")
                            val stDistLevel = obj.getString("distributor_level")
                            val stStatus = obj.getString("status")
                            val stLoggedIn = obj.getString("logged_in")
                            val stAboutGlaze = obj.getString("about_glaze")
                            val stProfilePic = obj.getString("profile_pic")

                            Log.d("stProfilePic>>>", stProfilePic)

                            //set local variables
                            pref.edit()
                                .putString("stUserName", stUserName)
                                .putString("stUserEmail", stUserEmail)
                                .putString("stMobileNo", stMobileNo)
                                .putString("stUserId", stUserId)
                                .putString("stUserType", stUserType)
                                .putString("stDistributorId", stDistributorID)
                                .putString("stDistLevel", stDistLevel)
                                .putString("stStatus", stStatus)
                                .putString("stToken", stToken)
                                .putString("stAboutGlaze", stAboutGlaze)
                                .putString("stLoggedIn", stLoggedIn)
                                .putString("stUserPwd", stUserPwd)
                                .putString("stProfilePic", stProfilePic)
                                .putString("alreadyLogin", "yes")
                                .apply()
                            // Inside these lambdas `this` still refers to the activity, because
                            // the listeners are constructor arguments and not members of the
                            // anonymous request.
                            intent = Intent(this, NotificationRegistration::class.java)
                            startActivity(intent)
                            finishscreen(this)
                        } else {
                            // Any status other than "200" shows the server's msg text. If msg
                            // itself is missing, the catch shows the generic alert instead.
                            val errMsg = jsonObject.getString("msg")
                            Fun.Variables.alertError(this, errMsg)
                        }
                    } catch (e: Exception) {
                        Log.d("Error", e.toString())
                        Fun.Variables.alertError(this, "Something went wrong!!")
                    }
                },
                Response.ErrorListener { error ->
                    if (pDialog.isShowing) pDialog.dismiss()
                    Log.i("This is the error", "Error :$error")
                    Fun.Variables.alertError(this, "Something went wrong !!")
                }) {

                // Sends the prepared JSON string as UTF-8 bytes. If encoding fails, it logs the
                // problem and returns null, so no body is sent.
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

                // Tells the server the body is JSON, overriding StringRequest's default form
                // encoding.
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getParamsEncoding(): String {
                    return "utf-8"
                }
            }
        // Caching is turned off so that every tap sends a fresh authentication request.
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }

    //alert
    fun alertError(ctx: Context, errmsg: String) {
        try {
            val errorMsg = AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
            errorMsg.setTitle("Alert")
            errorMsg.setCancelable(false)
            errorMsg.setMessage(errmsg)
            errorMsg.setPositiveButton(
                "OK"
            ) { dialog, which -> errorMsg.create().dismiss() }
            errorMsg.create().show()
        } catch (ex: Exception) {
        }
    }
}
