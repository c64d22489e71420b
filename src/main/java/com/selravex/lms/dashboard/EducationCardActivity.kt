/*
 * Fetches an education card from the server each time the screen resumes and shows it as HTML in a
 * WebView. onCreate opens the shared preferences that init later reads for the stored user id and
 * token. init builds the card URL and passes it to callAPI, which shows a non-cancelable progress
 * dialog and sends an authorized GET. A "200" status hands the data string to setDataOnWebView,
 * while a "401" status opens the splash screen. Both back navigation and the 401 path start
 * another activity and then call Fun.Variables.finishscreen.
 */
package com.selravex.lms.dashboard

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.loginPage.SplashPageActivity
import org.json.JSONObject

class EducationCardActivity : AppCompatActivity() {
    lateinit var pref: SharedPreferences
    var userId = ""
    var data =""
    lateinit var pDialog: TransparentProgressDialog

    /**
     * Runs the default back handling first, then explicitly opens the home page.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    private fun goBack() {
        // Reassigns the activity's own intent property rather than using a local variable.
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_education_card)
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    private fun init() {
        // A missing id defaults to "", which makes the URL end in a bare slash; an id of "42"
        // gives EDUCATION_CARD_URL/42.
        val stUserId = pref.getString("stUserId", "")
        // Wrapping the value in a template turns the nullable result into a non-null String for
        // the header.
        val stToken = "${pref.getString("stToken", "")}"
        val stEducationCardUrl = "${GlobalSettings.CommonVariables.EDUCATION_CARD_URL}/${stUserId}"
        callAPI(stEducationCardUrl, stToken)
    }


    //    Call education card API
    private fun callAPI(stEducationCardUrl: String, stToken: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        // Every resume builds a new request queue, stopped once it answers, and dialog, so
        // returning to this screen fetches the card again; caching is off below, so each visit
        // goes to the network.
        val rq = Volley.newRequestQueue(this)
        // Stops this queue as soon as its single request finishes, whether it succeeded or failed.
        rq.addRequestFinishedListener<String> { rq.stop() }
        val postRequest = object : StringRequest(
            Request.Method.GET, stEducationCardUrl,
            Response.Listener { response ->
                if (pDialog.isShowing) pDialog.dismiss()
                // Malformed JSON or a missing "status" or "data" key throws here and ends in the
                // error alert below.
                try {
                    Log.d("ResponseQuiz::::", response.toString())
                    val rsp_obj = JSONObject(response)
                    val status: String = rsp_obj.getString("status")
                    Log.d("status_login", status)
                    // getString turns a numeric status into its text form, so both 200 and "200"
                    // match. Any other status leaves the WebView unchanged and shows nothing.
                    if (status == "200") {
                        data = rsp_obj.getString("data")
                        setDataOnWebView(data)
                    } else if (status == "401") {
                        goToSplash()
                    }

                } catch (e: Exception) {
                    Fun.Variables.alertError(this@EducationCardActivity, "Something went wrong:::: $e");
                }
            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i("This is the error", "Error :$error")
                Fun.Variables.showVolleyException(error, this@EducationCardActivity)
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // The stored token is sent exactly as saved, with no scheme prefix added.
                headers["Authorization"] = stToken
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
            override fun getParamsEncoding(): String {
                return "utf-8"
            }

        }
        postRequest.setShouldCache(false)
        rq.add(postRequest)
    }

    private fun setDataOnWebView(stData: String) {
        val wvLearning = findViewById<WebView>(R.id.wv_education_card)
        // The empty base URL gives relative links or resources in the HTML nothing to resolve
        // against.
        wvLearning.loadDataWithBaseURL("", stData, "text/html", "UTF-8", "");
    }

    private fun goToSplash() {
        intent = Intent(this, SplashPageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }
}
