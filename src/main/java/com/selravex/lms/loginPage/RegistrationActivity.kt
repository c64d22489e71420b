/*
 * Registers a new account in one of two modes chosen with a radio group: a distributor, whose
 * details are fetched by id, or a new user who types them in. In distributor mode, Next sends a
 * GET with the typed id. The answer fills the name, masked email and masked mobile into the form,
 * keeps the unmasked values and a rank-derived level in fields, and locks the id. Sign up checks
 * the form, builds a JSON body from the typed values and those fields, and posts it; a "200"
 * status opens the login screen. In distributor mode the lookup must succeed first, because
 * sign-up takes the mobile from stDistMobile, which stays empty until then.
 */
package com.selravex.lms.loginPage

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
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

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class RegistrationActivity : AppCompatActivity() {
     /**
      * Each request builds a new dialog and stores it here, and that request's listeners dismiss
      * it.
      */
     lateinit  var  pDialog :TransparentProgressDialog
      /**
       * Holds the rank from the lookup, first as parsed and then rounded to one decimal, which
       * picks distLevel.
       */
      var  rankIdFloat :Float = 0f
     /**
      * Starts as "Dist", so the distributor layout is the default; the radio listener switches it
      * between "Dist" and "NewUser", and sign-up branches on it.
      */
     var stRadioClick = "Dist"
    /**
     * Level code sent with the registration; the lookup sets it, and new-user sign-up clears it.
     */
    var distLevel = ""
    var stFullName = ""
    var stDistEmail = ""
    var stDistMobile = ""
    var stUserType = ""
    var stDistId = ""
    var stMsg = ""
    var stEmail = ""
    var stMobile = ""
    /**
     * Masked copies are kept so sign-up can tell whether the email field still shows the lookup's
     * masked text or text the user typed.
     */
    var stDistEmail_masked = ""
    var stDistMobile_masked = ""
    /**
     * After the default back handling, the welcome screen is opened and Fun.Variables.finishscreen
     * is called on this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,WelcomePageActivity::class.java))
        Fun.Variables.finishscreen(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg_page)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set again on every resume. The distributor layout is applied again too;
        // new-user mode keeps its layout and typed fields, which setLayout clears only when the
        // user picks that mode.
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_existing_user).setOnClickListener {
            intent = Intent(this, LoginPageActivity::class.java)
            startActivity(intent)
            Fun.Variables.finishscreen(this)
        }
        findViewById<RadioGroup>(R.id.rd_group).setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.rd_btn_distributor -> {
                    stRadioClick = "Dist"
                    setLayout(stRadioClick)
                }
                R.id.rd_btn_user -> {
                    stRadioClick = "NewUser"
                    setLayout(stRadioClick)
                }
            }

        }
        if (stRadioClick == "Dist") setLayout(stRadioClick)
        // Next clears the form first, so a failed or different lookup never leaves the details of
        // an earlier distributor behind.
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            findViewById<EditText>(R.id.ed_name).setText("")
            findViewById<EditText>(R.id.ed_reg_password).setText("")
            findViewById<EditText>(R.id.ed_email).setText("")
            findViewById<EditText>(R.id.ed_mob_number).setText("")
            findViewById<EditText>(R.id.ed_pwd_again).setText("")
            stDistId = findViewById<EditText>(R.id.ed_dist_id).text.toString().trim()
            // The id is trimmed above, so an id made only of spaces also counts as empty.
            if (stDistId == "" || stDistId == null) {
                Fun.Variables.alertError(this, "Please enter distributor id")
            } else {
                checkDistId(stDistId)
            }
        }
        findViewById<Button>(R.id.btn_sign_up).setOnClickListener {
            // This local shadows the field of the same name; in distributor mode the name field
            // holds the full name that setDefaultValue wrote.
            val stFullName = findViewById<EditText>(R.id.ed_name).text.toString().trim()
            val stPwd = findViewById<EditText>(R.id.ed_reg_password).text.toString().trim()
            val stCnfPwd = findViewById<EditText>(R.id.ed_pwd_again).text.toString().trim()
            val stCheckTnC: Boolean = findViewById<CheckBox>(R.id.check_tnc).isChecked
            Log.d("stCheckTnC", stCheckTnC.toString())
            if (stRadioClick == "Dist") {
                stUserType = "1"
                // A local stDistEmail shadows the field here, which is why the next line reads the
                // real address through this.stDistEmail.
                var stDistEmail = findViewById<EditText>(R.id.ed_email).text.toString()
                stEmail =stDistEmail.trim()
                // If the field still shows the masked text, the unmasked address from the lookup
                // is sent; if the user typed another address, that is sent instead.
                if (stEmail == stDistEmail_masked) stEmail = this.stDistEmail else stEmail = findViewById<EditText>(R.id.ed_email).text.toString().trim()
                // The mobile comes from the lookup field, not from the disabled mobile field,
                // which shows the masked number.
                stMobile = stDistMobile
            }
             else if (stRadioClick == "NewUser") {
                stUserType = "0"
                stDistId = ""
                distLevel = ""
                var stNewEmail = findViewById<EditText>(R.id.ed_email).text.toString()
                stEmail = stNewEmail.trim()
                var stNewMobile = findViewById<EditText>(R.id.ed_mob_number).text.toString()
                stMobile = stNewMobile.trim()
            }
            // Checks run in a fixed order (terms, name, email, mobile, password, match), and only
            // the first failure is shown.
            if (stCheckTnC) {
                if (stFullName != "" && stFullName != null) {
                    if (stEmail != "" && stEmail != null) {
                        if (stMobile != "" && stMobile != null) {
                            if (stPwd != "" && stPwd != null) {
                                if (stPwd == stCnfPwd) {
                                    registerNewUser(stFullName, stEmail, stMobile, stPwd)
                                } else {
                                    Fun.Variables.alertError(this, "Password and Confirm password should be same")
                                }
                            } else {
                                Fun.Variables.alertError(this, "Please enter your password first")
                            }
                        } else {
                            Fun.Variables.alertError(this, "Please enter your stMobile first")
                        }
                    } else {
                        Fun.Variables.alertError(this, "Please enter your Email first")
                    }
                } else {
                    Fun.Variables.alertError(this, "Please enter your name first")
                }
            } else {
                Fun.Variables.alertError(this, "Please check term and condition first")
            }
        }
    }

    /**
     * Looks up a distributor by appending the id to DIST_CHECK_URL; the reply is read as a JSON
     * array whose first object carries the details.
     */
    private fun checkDistId(stDistId: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val URL = GlobalSettings.CommonVariables.DIST_CHECK_URL + stDistId
        Log.d("API_URL",URL)
        // A new request queue is created for each lookup.
        val requestQueue = Volley.newRequestQueue(this)
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, URL, Response.Listener { response ->
            if (pDialog.isShowing) pDialog.dismiss()
            Log.d("Response::::", response.toString())
            try {
                    val ja_data = JSONArray(response)
                    val obj = ja_data.getJSONObject(0)
                    stFullName = obj.getString("FName")
                    // An empty FName means the id was not found, and the object's "Message" is
                    // shown instead. An empty array, a missing key or a rankid that is not a
                    // number throws and lands in the catch block.
                    if (stFullName != "") {
                        var rankId = obj.getString("rankid")
                        stFullName = obj.getString("FName") + " " + obj.getString("LName")
                        stDistEmail = obj.getString("EmailID")
                        stDistMobile = obj.getString("PhoneNo")
                        rankIdFloat = rankId.toFloat()
                        Log.d("rankIdFloatBefore", rankIdFloat.toString())
                        // Rounds the rank to one decimal so it can match the exact float values
                        // below, e.g. rankid "0.46" becomes "0.5", then 0.5f, which maps to "AD".
                        // DecimalFormat rounds half-even by default, so "0.25" gives 0.2. Its
                        // symbols are Locale.ROOT's, so the text keeps a '.' that toFloat reads.
                        val df = DecimalFormat("#.#", DecimalFormatSymbols(Locale.ROOT))
                        // The rounded text is parsed back, so rankid "2.04" becomes 2.0f and maps
                        // to "PD"; any value outside the list, such as 1.5 or 8, maps to "BD".
                        rankIdFloat = df.format(rankIdFloat).toFloat()
                        Log.d("rankIdFloat", rankIdFloat.toString())
                        // Map the distributor rank to its level code
                        distLevel =
                            if (rankIdFloat == 0f) "BD" else if (rankIdFloat == 0.5f) "AD" else if (rankIdFloat == 1.0f) "CD" else if (rankIdFloat == 2.0f) "PD" else if (rankIdFloat == 3.0f) "ED" else if (rankIdFloat == 4.0f) "SD" else if (rankIdFloat == 5.0f) "RD" else if (rankIdFloat == 6.0f) "DD" else if (rankIdFloat == 7.0f) "GDD" else "BD"
                        stDistMobile = stDistMobile.replace(".(?=.{4})", "*")
                        // Masks indexes 2 to 7, so "9876543210" is shown as "98******10"; a number
                        // of one character makes maskString throw, which ends in the catch block.
                        stDistMobile_masked = maskString(stDistMobile, 2, 8, '*').toString()
                        stDistEmail_masked = maskString(stDistEmail, 2, stDistEmail.length - 2, '*').toString()
                        Log.d("stDistMobile", stDistMobile)
                        Log.d("stDistEmail", stDistEmail)
                        Log.d("stDistEmail_masked", stDistEmail_masked)
                        setDefaultValue(stDistMobile_masked, stDistEmail_masked, stFullName) // for default text edit value
                    } else {
                        stMsg = obj.getString("Message")
                        Fun.Variables.alertError(this, stMsg)
                    }

              } catch (e: Exception) {
                // The answer may be an object carrying only a "Message"; anything else (the usual
                // array whose details failed above) gets the general message.
                val stMsg = runCatching { JSONObject(response).getString("Message") }.getOrDefault("Something went wrong")
                Fun.Variables.alertError(this,stMsg)
            }

        }, Response.ErrorListener { error ->
            if (pDialog.isShowing) pDialog.dismiss()
            Log.i("This is the error", "Error :$error")
            Fun.Variables.alertError(this,"Something went wrong")
        }) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        // With caching off, each Next tap queries the server again instead of reusing a stored
        // reply.
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }

    /**
     * Replaces the characters in [start, end) with maskChar after clamping start to at least 0 and
     * end to at most the length, e.g. ("abcdef", 1, 4, '*') gives "a***ef". Empty text gives "",
     * and a start past the clamped end throws.
     */
    @Throws(Exception::class)
    private fun maskString(strText: String?, start: Int, end: Int, maskChar: Char): String? {
        var start = start
        var end = end
        if (strText == null || strText == "") return ""
        if (start < 0) start = 0
        if (end > strText.length) end = strText.length
        if (start > end) throw Exception("End index cannot be greater than start index")
        val maskLength = end - start
        // A zero-length range, such as start 2 and end 2, returns the text unchanged.
        if (maskLength == 0) return strText
        val sbMaskString = StringBuilder(maskLength)
        for (i in 0 until maskLength) {
            sbMaskString.append(maskChar)
        }
        return (strText.substring(0, start)
                + sbMaskString.toString()
                + strText.substring(start + maskLength))
    }

    /**
     * Parameters come as mobile, email, name; the masked values go into the fields, while the
     * unmasked ones stay in the activity's fields for sign-up.
     */
    private fun setDefaultValue(strDistMobile: String, strDistEmail: String, strDistName: String) {
        findViewById<EditText>(R.id.ed_email).setText(strDistEmail)
        findViewById<EditText>(R.id.ed_mob_number).setText(strDistMobile)
        findViewById<EditText>(R.id.ed_name).setText(strDistName)
        // Only this method changes the id field's enabled state, so it stays locked after a
        // lookup; a later setLayout("Dist") shows Next again.
        findViewById<EditText>(R.id.ed_dist_id).isEnabled = false
        findViewById<EditText>(R.id.ed_dist_id).setTextColor(resources.getColor(R.color.ed_color_style))
        findViewById<Button>(R.id.btn_next).setVisibilityGone()
    }

    /**
     * Switches the form between the two modes: distributor mode locks name and mobile for the
     * lookup to fill, and new-user mode unlocks and clears every field.
     */
    private fun setLayout(radioOptn: String) {
        if (radioOptn.equals("Dist")) {
            // Checking the button fires the group listener only when the checked button changes,
            // so calling this for the mode already checked does not call it again.
            findViewById<RadioButton>(R.id.rd_btn_distributor).isChecked = true
            findViewById<EditText>(R.id.ed_dist_id).setVisibilityVisible()
            findViewById<Button>(R.id.btn_next).setVisibilityVisible()
            findViewById<EditText>(R.id.ed_name).isEnabled = false
            findViewById<EditText>(R.id.ed_name).setTextColor(resources.getColor(R.color.ed_color_style))
            findViewById<EditText>(R.id.ed_mob_number).setTextColor(resources.getColor(R.color.ed_color_style))
            // Email stays editable in distributor mode so another address can replace the masked
            // one.
            findViewById<EditText>(R.id.ed_email).isEnabled = true
            findViewById<EditText>(R.id.ed_mob_number).isEnabled = false
            stUserType = "1"
        } else if (radioOptn.equals("NewUser")) {
            findViewById<RadioButton>(R.id.rd_btn_user).isChecked = true
            findViewById<EditText>(R.id.ed_dist_id).setVisibilityGone()
            findViewById<Button>(R.id.btn_next).setVisibilityGone()
            findViewById<EditText>(R.id.ed_name).isEnabled = true
            findViewById<EditText>(R.id.ed_name).setText("")
            findViewById<EditText>(R.id.ed_email).isEnabled = true
            findViewById<EditText>(R.id.ed_email).setText("")
            findViewById<EditText>(R.id.ed_mob_number).isEnabled = true
            findViewById<EditText>(R.id.ed_name).setTextColor(resources.getColor(R.color.color_black))
            findViewById<EditText>(R.id.ed_mob_number).setTextColor(resources.getColor(R.color.color_black))
            findViewById<EditText>(R.id.ed_mob_number).setText("")
            findViewById<EditText>(R.id.ed_pwd_again).setText("")
            findViewById<EditText>(R.id.ed_reg_password).setText("")
            stUserType = "0"
        }
    }

    /**
     * Besides its arguments, the body takes stUserType, stDistId and distLevel from the fields,
     * which sign-up set just before this call.
     */
    private fun registerNewUser(Name: String, email_id: String, mobile: String, password: String) {
        val input = JSONObject()
        input.put("user_type", stUserType)
        input.put("distributor_id", stDistId)
        input.put("distributor_level", distLevel)
        input.put("name", Name)
        input.put("email_id", email_id)
        input.put("password", password)
        input.put("mobileno", mobile)
        // Status is always sent as "1", whatever the mode.
        input.put("status", "1")
        val input_data = input.toString()
        // The password is hidden in the logged copy
        Log.d("input_data", JSONObject(input_data).put("password", "***").toString())
        callAPI(input_data, GlobalSettings.CommonVariables.REGISTER_NEW_USER_URL)
    }


    /**
     * Posts the JSON text as the body to API_URL. On a reply with status "200" its msg is toasted
     * and the login screen opens; any other status shows msg. A reply that is not such an object,
     * or a network error, shows a general message.
     */
    private fun callAPI(INPUT_DATA: String, API_URL: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val requestQueue = Volley.newRequestQueue(this)
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, API_URL, Response.Listener { response ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.d("ResponseReg::::", response.toString())
                try {
                    val obj = JSONObject(response)
                    val status = obj.getString("status")
                    val msg = obj.getString("msg")
                    Log.d("status_login", status)
                    // The status is compared as text; Android's getString coerces a numeric 200 to
                    // "200", so both forms match.
                    if (status == "200") {
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                        intent = Intent(this, LoginPageActivity::class.java)
                        startActivity(intent)
                        Fun.Variables.finishscreen(this)
                    } else {
                        Fun.Variables.alertError(this,msg)
                    }
                } catch (e: Exception) {
                    Log.d("Error", e.toString())
                    Fun.Variables.alertError(this,"Something went wrong!")
                }
        }, Response.ErrorListener { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i("This is the error", "Error :$error")
                Fun.Variables.alertError(this,"Something went wrong!")
         })
        {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray? {
                return try {
                    if (INPUT_DATA == null) null else INPUT_DATA.toByteArray(Charset.forName("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        INPUT_DATA,
                        "utf-8"
                    )
                    null
                }
            }

            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        stringRequest.setShouldCache(false)
        requestQueue.add(stringRequest)
    }

    /**
     * These extensions are members of the activity, so they can be called only inside this class.
     */
    fun View.setVisibilityVisible() {
        this.visibility = View.VISIBLE
    }

    fun View.setVisibilityGone() {
        this.visibility = View.GONE
    }
}
