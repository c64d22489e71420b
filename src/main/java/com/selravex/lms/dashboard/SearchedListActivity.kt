/*
 * Runs a video search for the keyword saved in shared preferences and shows the matching videos of
 * every category in one flat, single-column list. onCreate opens the preferences, and each
 * onResume calls init, which builds a JSON body in getSearchedVideoList and posts it through
 * callApi with Volley. The response listener fills bookmarkItemList from the nested categories and
 * their videos, then calls setAdapter to bind it to the RecyclerView. A tap stores the chosen
 * video's fields in the same preferences and opens VideoPageActivityJava. Back opens
 * HomePageActivity, a "401" status opens SplashPageActivity, and each of these paths ends with
 * Fun.Variables.finishscreen.
 */
package com.selravex.lms.dashboard

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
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
import java.io.UnsupportedEncodingException

class SearchedListActivity : AppCompatActivity() {

    /**
     * Holds the most recently built item; it is overwritten for every video parsed, so only
     * bookmarkItemList keeps them all.
     */
    lateinit var getCatDataModel: GetCatDataModel
    /**
     * Flattened results across all categories; callApi clears it before each request so repeated
     * resumes do not duplicate items, and the adapter receives this same list object.
     */
    var bookmarkItemList:ArrayList<GetCatDataModel> = ArrayList<GetCatDataModel>()
    private var bookmark_adapter: BookmarkVideoAdapter_kotlin? = null
    /**
     * Category id of the category being parsed; every video model built inside that category
     * copies it, and after parsing it keeps the last category's id.
     */
    var stCatID:String = ""
    /**
     * Reassigned for each category in the response; childLength holds its size.
     */
    lateinit var arr_video_details: JSONArray
    /**
     * Set to an empty array on every resume, then replaced by each video's own "quiz" array while
     * parsing, with arr_quiz_len holding its size.
     */
    lateinit var arr_quiz: JSONArray
    var arr_quiz_len = 0
    var childLength = 0
    /**
     * Opened in onCreate, which runs before onResume, so the request code can read it.
     */
    lateinit var pref: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    /**
     * A new dialog is created and shown on every callApi; both Volley listeners dismiss it before
     * doing anything else.
     */
    lateinit var pDialog: TransparentProgressDialog

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, starting HomePageActivity and finishing this
        // screen.
        goBack()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_searched_list)
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
    }

    private fun goBack() {
        // Assigning intent replaces the activity's own intent (setIntent), so getIntent returns
        // this one afterwards.
        intent =
            Intent(
                this@SearchedListActivity,
                HomePageActivity::class.java
            )
        startActivity(intent)
        Fun.Variables.finishscreen(this@SearchedListActivity)
    }

    override fun onResume() {
        super.onResume()
        arr_quiz = JSONArray()
        // Runs on every resume, so returning to this screen fetches the list again.
        init()
    }

    private fun init() {
        getSearchedVideoList()
    }
    private fun getSearchedVideoList() {
        val stUserId: String = pref.getString("stUserId", "")!!
        val stUserType: String = pref.getString("stUserType", "")!!
        val query: String = pref.getString("query", "")!!
        val stToken: String = pref.getString("stToken","",).toString()
        // Produces a body such as {"userid":"u1","user_type":"t","search_keyword":"math"}; the
        // keyword comes from the "query" preference, not from the launching intent.
        val input_data = JSONObject()
            .put("userid", stUserId)
            .put("user_type", stUserType)
            .put("search_keyword", query)
            .toString()
        Log.d("inputData",input_data)
        val apiURL: String = GlobalSettings.CommonVariables.SEARCHED_LIST_URL
        Log.d("apiURL",apiURL)
        callApi(apiURL, input_data, stToken)
    }

    private fun callApi(apiURL: String, input_data: String, stToken: String) {
        pDialog = TransparentProgressDialog(this@SearchedListActivity)
        pDialog.setCancelable(false)
        val window = pDialog.getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        pDialog.show()
        // Clear before adding new data.
        bookmarkItemList.clear()
        // Each call builds its own queue, and the finished-listener stops it once this one request
        // completes, success or error.
        val queue : RequestQueue = Volley.newRequestQueue(this@SearchedListActivity)
        queue.addRequestFinishedListener<String> { queue.stop() }

        // request POST
        val postRequest: StringRequest = object : StringRequest(
            Method.POST, apiURL,
            Response.Listener { response ->
                if (pDialog.isShowing())
                    pDialog.dismiss()
                try {
                    Log.d("ResponseSearch::::", response.toString())
                    val jObject = JSONObject(response)
                    val status_login = jObject.getString("status")
                    Log.d("status_login", status_login)
                    // The status is compared as a string; for any value other than "200" or "401",
                    // the dialog is closed and nothing else happens.
                    if (status_login.equals("200")) {
                        val arr_search_list: JSONArray = jObject.getJSONArray("data")
                        // A "data" array of length 0 shows the server's "msg" text as an error
                        // instead of updating the list.
                        if (arr_search_list.length() > 0) {
                            // Outer loop walks categories; the inner loop below reuses the name i,
                            // shadowing this index.
                            for (i in 0..arr_search_list.length() - 1) {
                                val obj_dummy: JSONObject =
                                    arr_search_list.getJSONObject(i)
                                stCatID = obj_dummy.getString("cat_id")
                                val stCategoryName = obj_dummy.getString("category_name")
                                arr_video_details = obj_dummy.getJSONArray("videodetails")
                                childLength = arr_video_details.length()
                                Log.d("childLength",childLength.toString())
                                // A category with an empty "videodetails" adds nothing; if every
                                // category is empty, setAdapter still runs with an empty list.
                                if (childLength > 0) {
                                    for (i in 0..childLength - 1) {
                                        val jsonObject: JSONObject =
                                            arr_video_details.getJSONObject(i)
                                        val stFileName =
                                            jsonObject.getString("thumbnail_small")
                                        val stTitle = jsonObject.getString("title")
                                        val stVideoid = jsonObject.getString("video_id")
                                        val stLikedNo = jsonObject.getString("total_likes");
                                        val stIsLike = jsonObject.getString("like_dislike");
                                        val stIsBookmarked =
                                            jsonObject.getString("is_bookmarked");
                                        val stVideoHigh = jsonObject.getString("video_url3");
                                        val stVideoMid = jsonObject.getString("video_url2");
                                        val stVideoLow = jsonObject.getString("video_url1")
                                        val stVideoURL = jsonObject.getString("videoUrl")
                                        // "duration" is parsed as Float and "watch_time" as Int,
                                        // e.g. "12.5" becomes 12.5f, while a watch_time of "30.0"
                                        // throws NumberFormatException, so control goes to the
                                        // catch below and setAdapter is skipped, although items
                                        // added before the failure stay in bookmarkItemList.
                                        val stDuration = jsonObject.getString("duration").toFloat()
                                        val stWatchedTime = jsonObject.getString("watch_time").toInt()
                                        arr_quiz = jsonObject.getJSONArray("quiz")
                                        arr_quiz_len = arr_quiz.length()
                                        // Arguments are positional; the third and fourth are fixed
                                        // at 0 and "No" for every search result, and the model
                                        // keeps a reference to this video's quiz array.
                                        getCatDataModel = GetCatDataModel(
                                            stFileName,
                                            stTitle,
                                            0,
                                            "No",
                                            stVideoid,
                                            stLikedNo,
                                            stIsLike,
                                            stIsBookmarked,
                                            stVideoHigh,
                                            stVideoMid,
                                            stVideoLow,
                                            stVideoURL,
                                            stCatID,
                                            stDuration,
                                            stWatchedTime,
                                            arr_quiz,
                                            arr_quiz_len
                                        )
                                        bookmarkItemList.add(getCatDataModel)
                                    }
                                }
                            }
                            setAdapter()
                        } else {
                            val msg_response = jObject.getString("msg")
                            Fun.Variables.alertError(
                                this@SearchedListActivity,
                                msg_response
                            )
                        }
                    } else if (status_login.equals("401")) {
                        goToSplash()
                    }
                } catch (e: Exception) {
                    Fun.Variables.alertError(
                        this@SearchedListActivity,
                        "Something went wrong"
                    )
                }
            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing())
                    pDialog.dismiss()
                Log.i("This is the error", "Error :" + error.toString())
                Fun.Variables.showVolleyException(
                    error,
                    this@SearchedListActivity
                )
            }) {
            // Together with getBody, this sends the JSON string as the raw request body rather
            // than as form parameters.
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
            override fun getBody(): ByteArray? {
                return try {
                    // Encodes the JSON text as UTF-8 bytes; an encoding failure is logged and the
                    // request is sent with no body.
                    if (input_data == null) null else input_data.toByteArray(
                        charset("utf-8")
                    )
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        input_data,
                        "utf-8"
                    )
                    null
                }
            }

            override fun getParamsEncoding(): String {
                return "utf-8"
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String>? {
                val headers: MutableMap<String, String> = HashMap()
                headers["Authorization"] = stToken
                return headers
            }
        }
        // With caching off, every resume gets a fresh server response rather than a cached one.
        postRequest.setShouldCache(false)
        queue.add(postRequest)
    }

    private fun goToSplash() {
        // Reached on a "401" status; like goBack, it replaces the activity's intent before
        // starting the next screen.
        intent = Intent(
            this@SearchedListActivity,
            SplashPageActivity::class.java
        )
        startActivity(intent)
        Fun.Variables.finishscreen(this@SearchedListActivity)
    }

    private fun setAdapter() {
        // A new adapter is built on every successful response, and the lambda routes item taps to
        // partItemClicked.
        bookmark_adapter =
            BookmarkVideoAdapter_kotlin(
                bookmarkItemList,
                { partItem: GetCatDataModel ->
                    partItemClicked(
                        partItem
                    )
                }, this@SearchedListActivity
            )
        val recyclerView = findViewById<RecyclerView>(R.id.rlv_searched_list)
        val horizontalSpacingDecoration =
            GridSpacingItemDecoration(1, 2, true)
        // The decoration is added only when the list has none yet, so repeated responses do not
        // stack spacing.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(horizontalSpacingDecoration)
        // A span count of 1 lays the grid out as a single column.
        val layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = bookmark_adapter
    }

    private fun partItemClicked(partItem: GetCatDataModel) {
        // The selection is passed to the next screen through shared preferences; the intent
        // carries no extras.
        editor = pref.edit()
        editor.putString("catId", partItem.catId)
        editor.putString("videoId", partItem.stVideoid)
        // Duration is stored as the float's text, e.g. 12.5f becomes "12.5", while watch time is
        // stored as an Int.
        editor.putString("stSelectedDuration", partItem.stDuration.toString())
        editor.putInt("stSelectedWatchTime", partItem.stWatchedTime)
        editor.putString("stSelectedLikeNo", partItem.stLikedNo)
        editor.putString("stSelectedIsLiked", partItem.stIsLike)
        editor.putString("stSelectedIsBookmarked", partItem.stIsBookmarked)
        editor.putString("stSelectedVideoLow", partItem.stVideoLow)
        editor.putString("stSelectedVideoMid", partItem.stVideoMid)
        editor.putString("stSelectedVideoHigh", partItem.stVideoHigh)
        editor.putString("stSelectedVideoURL", partItem.stVideoURL)
        editor.putString("stSelectedVideoTitle", partItem.stTitle)
        // The same id is written under both "videoId" and "stSelectedVideoId".
        editor.putString("stSelectedVideoId", partItem.stVideoid)
        // The item's own quizzes ("[]" when it has none); search results carry no trainer.
        editor.putString("QuizjsonArray", partItem.arr_quiz.toString())
        editor.remove("stSelectedTName")
        // apply writes to disk in the background, but the new values are visible at once to code
        // in this process that reads the same preferences.
        editor.apply()
        intent = Intent(this@SearchedListActivity, VideoPageActivityJava::class.java)
        startActivity(intent)
        // The video page starts before this screen is finished, so its own back handling decides
        // where the user returns.
        Fun.Variables.finishscreen(this@SearchedListActivity)
    }
}
