/*
 * Fetches the signed-in user's bookmarked videos from the server each time the screen resumes and
 * shows them in a one-column grid. Control runs from onResume through init and
 * getBookMarkedVideoList, which builds the JSON body from SharedPreferences, to callApi, which
 * sends a BookmarkStringRequest and parses the reply into GetCatDataModel items before setAdapter
 * binds them. The fields pref, bookmarkItemList and pDialog are shared across these steps, and
 * pref must be set in onCreate before onResume reads it. Tapping an item copies its fields into
 * SharedPreferences and opens VideoPageActivityJava, while a 401 status sends the user back to
 * SplashPageActivity.
 */
package com.selravex.lms.dashboard

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.adapter.BookmarkVideoAdapter_kotlin
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.GridSpacingItemDecoration
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dataModel.GetCatDataModel
import com.selravex.lms.loginPage.SplashPageActivity
import org.json.JSONArray
import org.json.JSONObject
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

class BookmarkListActivity : AppCompatActivity() {

    private lateinit var bookmark_adapter: BookmarkVideoAdapter_kotlin
    lateinit var pref: SharedPreferences
    /**
     * The same list is refilled on every fetch; callApi clears it before each request so items are
     * not appended twice.
     */
    var bookmarkItemList = ArrayList<GetCatDataModel>()
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Reset on each resume and then overwritten once per parsed item, so after a fetch it holds
     * the quiz array of the last item.
     */
    lateinit var arr_quiz_api : JSONArray
    var arr_quiz_len = 0
    lateinit var getCatDataModel: GetCatDataModel

    /**
     * Besides the default back handling, back always opens HomePageActivity and closes this
     * screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        intent = Intent(this@BookmarkListActivity, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this@BookmarkListActivity)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_list)

        // Must be assigned here because getBookMarkedVideoList, called from onResume, reads the
        // lateinit pref.
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, MODE_PRIVATE)

        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.custom_action_bar_layout)
        // Context.getDrawable(int) needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            supportActionBar!!.setBackgroundDrawable(this.getDrawable(R.color.dash_bg_color))
        val custom_view: View? = supportActionBar!!.customView
        // The back button lives in the custom action bar layout set above, so it can only be found
        // after setCustomView.
        val action_bar_back: ImageButton? = findViewById(R.id.action_bar_back)
        action_bar_back!!.setOnClickListener {
            val intent = Intent(this@BookmarkListActivity, HomePageActivity::class.java)
            startActivity(intent)
            Fun.Variables.finishscreen(this@BookmarkListActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        arr_quiz_api = JSONArray()
        // Runs on every return to this screen, so the list is fetched again each time.
        init()
    }
    private fun init() {
        getBookMarkedVideoList()
    }


    private fun getBookMarkedVideoList()
    {
        val stId: String? = pref!!.getString("stUserId","")
        val stType: String? = pref!!.getString("stUserType","")
        val stToken: String = pref!!.getString("stToken","").toString()
        // With user id 42 and type student, the body becomes {"user_id": "42","user_type":
        // "student"}.
        val jsonbuilder: StringBuilder = StringBuilder()
        jsonbuilder.setLength(0)
        jsonbuilder.append("{")
        jsonbuilder.append("\"user_id\": \"").append(stId).append("\"")
        jsonbuilder.append(",\"user_type\": \"").append(stType).append("\"")
        jsonbuilder.append("}")
        val ActualRequestsString: String = jsonbuilder.toString()
        Log.d("inputData", ActualRequestsString)

        // The token is not in the body; BookmarkStringRequest sends it as the Authorization
        // header.
        callApi(GlobalSettings.CommonVariables.GET_BOOKMARKED_VIDEO_URL, ActualRequestsString, stToken)
    }

    private fun callApi(apiURL: String, inputData: String?, stToken: String) {
        // A new non-cancelable dialog is shown for each call and is dismissed only by the success
        // or error listener.
        pDialog = TransparentProgressDialog(this@BookmarkListActivity)
        pDialog!!.setCancelable(false)
        pDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog!!.show()


        bookmarkItemList.clear()
        // A new Volley queue is created for every call.
        val queue: RequestQueue = Volley.newRequestQueue(this@BookmarkListActivity)
        val stringRequest: StringRequest = BookmarkStringRequest(
            this@BookmarkListActivity,
            stToken,
            inputData,
            apiURL,
            Request.Method.POST,
            apiURL,
            Response.Listener { response ->
                if (pDialog!!.isShowing) pDialog!!.dismiss()
                try {
                    Log.d("Response::::", response)
                    val jsonObject = JSONObject(response)
                    val status: String = jsonObject.getString("status")
                    Log.d("status_login", status)
                    // Status is compared as a string; any status other than "200" or "401" only
                    // dismisses the dialog.
                    if (status == "200") {
                        val jsonArray = jsonObject.getJSONArray("data")
                        // An empty data array shows the server's msg as an error and leaves the
                        // adapter untouched.
                        if (jsonArray.length() > 0) {
                            for (m in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.getJSONObject(m)
                                val stCatId: String = jsonObject1.getString("cat_id")
                                val stImg: String = jsonObject1.getString("thumbnail_small")
                                val stTitle: String = jsonObject1.getString("title")
                                val stId: String = jsonObject1.getString("video_id")
                                val stLike: String = jsonObject1.getString("total_likes")
                                val stIsLike: String = jsonObject1.getString("like_dislike")
                                val stIsBookmarked: String = jsonObject1.getString("is_bookmarked")
                                val stVideoHigh: String = jsonObject1.getString("video_url3")
                                val stVideoMid: String = jsonObject1.getString("video_url2")
                                val stVideoLow: String = jsonObject1.getString("video_url1")
                                val stVideoURL: String = jsonObject1.getString("videoUrl")
                                val stDuration: String = jsonObject1.getString("duration")
                                // duration is parsed as Float and watch_time as Int, so "12.5"
                                // becomes 12.5f, while a watch_time of "30.0" throws
                                // NumberFormatException and ends in the generic alert below.
                                val mStDuration: Float = stDuration.toFloat()
                                val stWatchTimes: String = jsonObject1.getString("watch_time")
                                val stWatchTime: Int = stWatchTimes.toInt()
                                arr_quiz_api = jsonObject1.getJSONArray("quiz")
                                arr_quiz_len = arr_quiz_api.length()

                                getCatDataModel = GetCatDataModel(
                                    stImg, stTitle, 0, "No", stId, stLike, stIsLike,
                                    stIsBookmarked, stVideoHigh, stVideoMid, stVideoLow, stVideoURL,
                                    stCatId, mStDuration, stWatchTime,
                                    arr_quiz_api, arr_quiz_len
                                )

                                bookmarkItemList.add(getCatDataModel!!)
                            }
                            // The adapter is rebuilt once, after all items are parsed.
                            setAdapter()
                        } else {
                            val msg: String = jsonObject.getString("msg")
                            Fun.Variables.alertError(this@BookmarkListActivity, msg)
                        }
                    } else if (status == "401") {
                        goToSplash()
                    }
                } catch (e: Exception) {
                    // Any missing key or bad number lands here; items added before the failure
                    // stay in the list but are not bound to the view.
                    Fun.Variables.alertError(this@BookmarkListActivity, "Something went wrong")
                }
            }, Response.ErrorListener { error ->
                if (pDialog!!.isShowing) pDialog!!.dismiss()
                Log.i("This is the error", "Error :$error")
                Fun.Variables.showVolleyException(error, this@BookmarkListActivity)
            })
        // Turning off caching makes each resume reach the server instead of reusing a stored
        // reply.
        stringRequest.setShouldCache(false)
        queue.add(stringRequest)
    }
    private fun goToSplash()
    {
        intent = Intent(this@BookmarkListActivity, SplashPageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this@BookmarkListActivity)
    }

    /**
     * Called after every successful fetch; the spacing decoration is added to the RecyclerView
     * only once.
     */
    private fun setAdapter() {

        // A new adapter is built on every fetch, and its click lambda routes taps to
        // partItemClicked.
        bookmark_adapter = BookmarkVideoAdapter_kotlin(bookmarkItemList,{ partItem : GetCatDataModel -> partItemClicked(partItem) }, this@BookmarkListActivity)
        val itemDecoration = GridSpacingItemDecoration(1, 2, true)
        if (findViewById<RecyclerView>(R.id.rlv_bookmark).itemDecorationCount == 0)
            findViewById<RecyclerView>(R.id.rlv_bookmark).addItemDecoration(itemDecoration)
        // A GridLayoutManager with span count 1 lays the items out as a single column.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this@BookmarkListActivity, 1)
        findViewById<RecyclerView>(R.id.rlv_bookmark).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rlv_bookmark).adapter = bookmark_adapter

    }

    private fun partItemClicked(partItem: GetCatDataModel) {

        // The video page is expected to read the selected video from these keys; duration is
        // stored as the Float's text (12.5 becomes "12.5"), the quiz array as JSON text, and
        // stSelectedTName is cleared. apply() writes asynchronously.
        pref!!.edit().putString("catId", partItem.catId)
            .putString("videoId", partItem.stVideoid)
            .putString("stSelectedDuration", "${partItem.stDuration}")
            .putInt("stSelectedWatchTime", partItem.stWatchedTime)
            .putString("stSelectedLikeNo", partItem.stLikedNo)
            .putString("stSelectedIsLiked", partItem.stIsLike)
            .putString("stSelectedIsBookmarked", partItem.stIsBookmarked)
            .putString("stSelectedVideoLow", partItem.stVideoLow)
            .putString("stSelectedVideoMid", partItem.stVideoMid)
            .putString("stSelectedVideoHigh", partItem.stVideoHigh)
            .putString("stSelectedVideoURL", partItem.stVideoURL)
            .putString("stSelectedVideoTitle", partItem.stTitle)
            .putString("stSelectedVideoId", partItem.stVideoid)
            .putString("QuizjsonArray", partItem.arr_quiz.toString())
            .remove("stSelectedTName").apply()

        // Opens the video page and closes this list, so coming back means onCreate and onResume
        // run again and the list is fetched once more.
        intent = Intent(this@BookmarkListActivity, VideoPageActivityJava::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this@BookmarkListActivity)

    }
}
