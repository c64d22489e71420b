/*
 * Fetches this device's push token from Firebase Instance ID, stores it under "tokenDevice" and
 * registers it with the notification endpoint for the stored user. onCreate sets pref before
 * getFirebaseToken, and registerDeviceToken runs only inside the token listener, so the token
 * always exists before the request is built. The stored session token goes in the Authorization
 * header. A "200" reply marks "reg_for_notification" as "registered"; "200" and "401" both open
 * the splash page and close this screen, while any other status, unparsable body or network error
 * leaves the user here behind an error alert.
 */
package com.selravex.lms.loginPage

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.HashMap

class NotificationRegistration : AppCompatActivity(){

    lateinit var pDialog: TransparentProgressDialog
    lateinit var pref:SharedPreferences

    /**
     * Set in registerDeviceToken; callAPI reads its parameter of the same name, not this field.
     */
    var NOTIFY_URL:String=""

    /**
     * registerDeviceToken declares a local st_ID that hides this field.
     */
    var st_ID:String=""

    var st_Pwd:String=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.registration_notify)

        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, MODE_PRIVATE)

        // st_ID and st_Pwd are read from "login_email" and "st_pwd" but the request below uses
        // other keys. toString() turns a null result into "null".
        st_ID=pref.getString("login_email","").toString()

        st_Pwd=pref.getString("st_pwd","").toString()

        getFirebaseToken()

    }

    private fun getFirebaseToken() {

        val instanceId = FirebaseInstanceId.getInstance()

        // The listener runs on the main thread once the token task finishes. On failure the login
        // stands without notices: the splash page opens, as after a refused registration.
        instanceId.instanceId.addOnCompleteListener { task ->

            if (!task.isSuccessful) {

                Log.w("Token", "getInstanceId_failed", task.exception)

                startActivity(Intent(this, SplashPageActivity::class.java))

                Fun.Variables.finishscreen(this)

                return@addOnCompleteListener

            }

            // Get new Instance ID token

            val token = task.result!!.token

            Log.d("tokenDevice",token)

            // Log it

            val msg = getString(R.string.msg_token_fmt, token)

            Log.d("Token", msg)

            val editor=pref.edit()

            editor.putString("tokenDevice",token)

            // commit() writes synchronously, so "tokenDevice" is on disk before the request is
            // sent and before the logout screen can read it.
            editor.commit()

            registerDeviceToken(token)

        }

    }

    private fun registerDeviceToken(deviceToken: String) {

        NOTIFY_URL=GlobalSettings.CommonVariables.NOTIFICATION_URL
        Log.d("NOTIFY_URL",NOTIFY_URL)

        val st_ID=pref.getString("stUserId","")

        // The stored token is later sent as the Authorization header value with no prefix added.
        val stToken=pref.getString("stToken","").toString()

        val stType=pref.getString("stUserType","")

        // With id "42", type "2", token "t" and level "3" the body is
        // {"userid":"42","usertype":"2","devicetoken":"t","rank_for":"3","reqfrom":"1"}; "reqfrom"
        // is always "1".
        val inputDataNoti="{\"userid\":\""+st_ID+"\",\"usertype\":\""+stType+"\",\"devicetoken\":\""+deviceToken+"\",\"rank_for\":\""+pref.getString("stDistLevel","")+"\",\"reqfrom\":\"1\"}"

        Log.d("inputDataNoti",inputDataNoti)

        callAPI(inputDataNoti, stToken, NOTIFY_URL)

    }

    /**
     * The NOTIFY_URL parameter hides the field of the same name.
     */
    private fun callAPI(inputData: String, stToken: String, NOTIFY_URL:String) {

        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()

        val requestQueue = Volley.newRequestQueue(this)
        val stringRequest = object : StringRequest(Request.Method.POST,NOTIFY_URL, Response.Listener{response ->

            if (pDialog.isShowing)
                pDialog.dismiss()

            try {

                Log.d("ResponseNotify::::",response.toString())

                val jObject=JSONObject(response)

                val status=jObject.getString("status")

                // Read before the status check, so a reply without "msg" lands in the catch even
                // when its status is "200".
                val message=jObject.getString("msg")

                if (status == "200"){

                    // Only this branch records the registration, so after a "401" the flag keeps
                    // whatever value it held.
                    pref.edit()
                        .putString("reg_for_notification","registered")
                        .apply()

                    // Assigning this.intent replaces the activity's own intent, so getIntent
                    // returns the splash intent from here on.
                    this.intent=Intent(this, SplashPageActivity::class.java)

                    startActivity(this.intent)

                    Fun.Variables.finishscreen(this)

                }
                else if (status == "401"){

                    this.intent= Intent(this, SplashPageActivity::class.java)

                    startActivity(this.intent)

                    Fun.Variables.finishscreen(this)

                }
                else{

                    // The dialog is already gone, so the user stays on this screen with only the
                    // alert.
                    Fun.Variables.alertError(this,"Something went wrong!!")

                }

            }
            catch (e:Exception){

                // The exception is only logged; the user sees the same generic alert as for an
                // unknown status.
                Log.d("Error",e.toString())

                Fun.Variables.alertError(this,"Something went wrong!!")

            }

        }, Response.ErrorListener {error ->

            if (pDialog.isShowing)
                pDialog.dismiss()

            Log.i("This is the error", "Error :$error")

            // Network errors get the generic alert here instead of the shared Volley handler used
            // at logout.
            Fun.Variables.alertError(this,"Something went wrong!!")

        }) {

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = stToken
                return params
            }

            override fun getBody(): ByteArray? {
                return try {
                    // The JSON text goes out as UTF-8 bytes, matching the declared content type.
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
        // With caching off, each registration reaches the server.
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)


    }


}
