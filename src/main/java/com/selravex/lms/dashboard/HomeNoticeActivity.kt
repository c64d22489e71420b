/*
 * Lists the signed-in user's notifications. Each onResume calls getNotificationList, which builds
 * the request JSON from the stored user id and token. callApi then shows a blocking progress
 * dialog, clears msgItemList and POSTs through a one-off Volley queue. A "200" response with items
 * fills msgItemList with MsgCenterData and binds it to the RecyclerView through setAdapter. An
 * empty list shows the server's message in an alert whose OK returns to HomePageActivity, and
 * "401" sends the user to the splash screen.
 */
package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.android.volley.VolleyLog
import com.selravex.lms.R
import com.selravex.lms.adapter.MessageCentreAdapter
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.GridSpacingItemDecoration
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.loginPage.SplashPageActivity
import java.io.UnsupportedEncodingException
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class HomeNoticeActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, which runs before onResume reads the user id and token from it.
     */
    lateinit var pref : SharedPreferences
    lateinit var pDialog: TransparentProgressDialog
    private var msgCenter_adapter: MessageCentreAdapter? = null
    /**
     * Cleared at the start of every callApi, so refetching on each resume replaces the items
     * instead of appending to them.
     */
    var msgItemList = ArrayList<MsgCenterData>()
    lateinit var getMsgCenterData : MsgCenterData
    /**
     * Hold the values of the most recently parsed notification while each list item is built.
     */
    var stTitle : String = ""
    var stCreated : String = ""
    lateinit var arr_quiz_api: JSONArray
    var arr_quiz_len: Int = 0
    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    /**
     * Replaces the activity's intent with one for HomePageActivity, starts it, and leaves
     * finishing this screen to Fun.Variables.finishscreen.
     */
    private fun goBack(){
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notice_list_activity)
        pref =
            this.getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        val actionBar = supportActionBar
        actionBar?.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar?.setDisplayShowCustomEnabled(true)
        val inflater = this@HomeNoticeActivity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The non-null assertion throws if the theme provides no action bar; the custom layout
        // supplies the back button that is looked up next.
        actionBar!!.customView = inflater.inflate(R.layout.custom_action_bar_layout, null)
        findViewById<ImageButton>(R.id.action_bar_back).setOnClickListener {
            goBack()
        }
    }

    /**
     * Refetches on every return to the foreground, not only on first creation.
     */
    override fun onResume() {
        super.onResume()
        init()
    }

    private fun init() {
        getNotificationList()
    }

    private fun getNotificationList() {
        // A missing key falls back to an empty string, which then goes into the JSON as
        // "user_id":"".
        val stUserId = pref.getString("stUserId", "")
        val stToken = pref.getString("stToken", "").toString()
        // Built by string concatenation, with the id inserted as it is. For example, id 42 gives
        // {"user_id":"42","offset":"0","limit":1000}, where offset is sent as a string and limit
        // as a number.
        val inputData =
            "{" +  "\"user_id\":\"$stUserId\"" + "," +
                    "\"offset\":\"0\"" + "," +
                    "\"limit\":1000" + "}"
        Log.d("inputData", inputData)
        callApi(GlobalSettings.CommonVariables.GET_NOTIFICATION_LIST, inputData, stToken)
    }

    private fun callApi(apiURL: String, inputData: String, stToken: String) {
        // A new non-cancelable dialog is created for each call, so the user cannot dismiss it
        // while the request is in flight.
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        if (pDialog.window != null) pDialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        pDialog.show()
        msgItemList.clear()
        // A fresh queue is made for each call; the finished listener stops it once this single
        // request completes.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        val sr: StringRequest = object : StringRequest(Method.POST, apiURL, Response.Listener { response ->
            if (pDialog.isShowing) pDialog.dismiss()
            try {
                Log.d("ResponseNotifyList::", response.toString())
                val rootObj = JSONObject(response)
                val status = rootObj.getString("status")
                Log.d("status_login", status)
                // Status is compared as a string: "200" fills the list and "401" goes to splash;
                // any other status leaves the screen unchanged with no message.
                if (status == "200") {
                    val jsonArray = rootObj.getJSONArray("data")
                    if(jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val infoObject = jsonArray.getJSONObject(i)
                            // getString throws if a key is absent; the exception is caught below
                            // and shown as a generic alert that includes the exception text.
                            val notice_title = infoObject.getString("notification_title")
                            stTitle = notice_title
                            val notice_date = infoObject.getString("created")
                            stCreated = notice_date
                            val notice_msg = infoObject.getString("notification_body")
                            getMsgCenterData = MsgCenterData(
                                stTitle,
                                notice_msg,
                                stCreated
                            )
                            msgItemList.add(getMsgCenterData)
                        }
                        // Called once after the loop, so the adapter receives the complete list.
                        setAdapter()
                    } else{
                        val stMsg = rootObj.getString("msg")
                        alertError1(stMsg)
                    }
                } else if(status == "401"){
                    goToSplash()
                }
            } catch (e: java.lang.Exception) {
                Fun.Variables.alertError(this,"Something went wrong"+"  "+ e)
            }
        }, Response.ErrorListener { error: VolleyError ->
            if (pDialog.isShowing) pDialog.dismiss()
            Log.i("This is the error", "Error :$error")
            Fun.Variables.showVolleyException(error, this)
        }) {
            // Sends the stored token as the sole header, matching CallApiStringRequest.
            override fun getHeaders():MutableMap<String,String>{
                val map = HashMap<String,String>()
                map.put("Authorization",stToken)
                return map
            }
            override fun getBody(): ByteArray? {
                return try {
                    inputData?.toByteArray(charset("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        inputData,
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
        // Caching is disabled, so every resume gets a fresh response from the server.
        sr.setShouldCache(false)
        queue.add(sr)
    }

    /**
     * Non-cancelable alert whose OK button returns to HomePageActivity; any exception while
     * building or showing it is swallowed.
     */
    fun alertError1(errmsg: String) {
        try{
            val builder = AlertDialog.Builder(this,R.style.CustomAlertDialog)
            builder.setTitle("Alert")
            builder.setCancelable(false)
            builder.setMessage(errmsg)
            builder.setPositiveButton(
                "OK"
            ) { dialog: DialogInterface, id: Int ->
                builder.create().dismiss()
                goBack()
            }
            builder.create().show()
        } catch (ex: Exception){}
    }

    /**
     * Used on a "401" status to send the user back through the splash screen.
     */
    private fun goToSplash(){
        intent = Intent(this, SplashPageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    /**
     * Builds a new adapter on each load over the shared msgItemList, laid out as a one-column
     * grid.
     */
    private fun setAdapter() {
        msgCenter_adapter = MessageCentreAdapter(msgItemList,
            { partItem: MsgCenterData -> partItemClicked(partItem) }, this)
        val manager: RecyclerView.LayoutManager
        val numberOfColumns = 1
        // Spacing is added only when no decoration exists yet, so repeated loads do not stack
        // extra spacing.
        if (findViewById<RecyclerView>(R.id.rlv_notice_list).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rlv_notice_list).addItemDecoration(
            GridSpacingItemDecoration(
                numberOfColumns,
                2,
                true
            )
        )
        manager = GridLayoutManager(this, numberOfColumns)
        findViewById<RecyclerView>(R.id.rlv_notice_list).layoutManager = manager
        findViewById<RecyclerView>(R.id.rlv_notice_list).adapter = msgCenter_adapter

    }

    private fun partItemClicked(partItem: MsgCenterData) {
    }


}
