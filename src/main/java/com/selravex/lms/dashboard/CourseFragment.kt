/*
 * Loads a course catalogue and shows it as an expandable list, with categories as groups and their
 * videos or PDFs as children, then opens the chosen item in a viewer screen. On creation the
 * fragment reads the user id, user type and token from shared preferences. It then either parses a
 * response cached under "ResponseCourse" or posts a request with Volley, caching a reply that
 * holds at least one category. postData turns the JSON into one MenuModel per category plus one
 * flat list of VideoDetailsModel items in category order, and setCategoryData splits that flat
 * list back into per-category lists, keyed by category name, for the adapter and the click
 * handler. The click listener reads those maps by group name and child position, writes the
 * selection to shared preferences and starts the PDF or video screen. The lateinit maps are
 * created only in setCategoryData, which runs before the adapter is set, so no child exists to be
 * clicked before they are filled.
 */
package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.adapter.ExpandableListViewAdapter
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dataModel.MenuModel
import com.selravex.lms.dataModel.VideoDetailsModel
import com.selravex.lms.loginPage.SplashPageActivity
import com.selravex.lms.testPackage.ReadPdfActivity
import com.selravex.lms.volleyExceptionPages.ExceptionError
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment that holds the parsed catalogue in its fields, so the parse, the list building and the
 * click handler all work on the same state.
 */
class CourseFragment : Fragment() {
    /**
     * Number of categories in the last parsed response, set in postData.
     */
    var headerLength = 0
    /**
     * Item count of the category being parsed; after postData it holds the count of the last
     * category.
     */
    var childLength = 0
    /**
     * Response body read from the "ResponseCourse" preference; an empty string means nothing is
     * cached and the network request is used instead.
     */
    var stResponseData = ""
    var stCatName = ""
    /**
     * Holds video_url2 of the item being parsed and is overwritten for each item.
     */
    var stVideoMid = ""
    /**
     * Quiz count of the item being parsed, stored into that item's VideoDetailsModel.
     */
    var arr_quiz_len: Int = 0
    /**
     * Session token from preferences, sent as the Authorization header value.
     */
    var stToken = ""

    // Custom expandable list view
    internal lateinit var expandableListAdapter: ExpandableListViewAdapter
    lateinit var expandableListView: ExpandableListView

    /**
     * Opened in onCreateView; read by getVideoDetails and written by the response handler and the
     * click listener.
     */
    lateinit var pref: SharedPreferences
    /**
     * Created anew for each network call and dismissed in both the success and the error listener.
     */
    lateinit var pDialog: TransparentProgressDialog

    /**
     * Category names sized to the category count; each slot starts as i*i as text (slot 3 holds
     * "9") and is replaced with the category's level before it is read.
     */
    lateinit var arr_cat_name: Array<String>
    lateinit var arr_video_name: Array<String>
    lateinit var arr_trainer_name: Array<String>
    /**
     * One MenuModel per category in response order, each carrying the item count that
     * setCategoryData uses to slice childList.
     */
    var headerList = ArrayList<MenuModel>()
    /**
     * Items of all categories in one flat list in category order; its size equals the sum of the
     * item counts stored in headerList.
     */
    var childList = ArrayList<VideoDetailsModel>()
    lateinit var arr_video_details: JSONArray
    /**
     * Reassigned with a new array for each item rather than mutated, so each VideoDetailsModel
     * keeps its own quiz array.
     */
    lateinit var arr_quiz: JSONArray

    /**
     * Item most recently built in postData; it is the model each MenuModel receives.
     */
    lateinit var videoDetailsModel: VideoDetailsModel
    lateinit var menuModel: MenuModel
    /**
     * Group names in display order; the index matches the ExpandableListView group position.
     */
    internal lateinit var listDataHeader: MutableList<String>
    /**
     * These maps are keyed by group name and each list is indexed by child position, so every map
     * yields values for the same item at the same index.
     */
    internal lateinit var listDataChild: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoId: HashMap<String, List<String>>
    internal lateinit var listDataChild_duration: HashMap<String, List<String>>
    internal lateinit var listDataChild_watchTime: HashMap<String, List<String>>
    internal lateinit var listDataChild_isQuiz: HashMap<String, List<String>>
    internal lateinit var listDataChild_is_bookmarked: HashMap<String, List<String>>
    internal lateinit var listDataChild_is_liked: HashMap<String, List<String>>
    internal lateinit var listDataChild_like_no: HashMap<String, List<String>>
    internal lateinit var listDataChild_tName: HashMap<String, List<String>>
    internal lateinit var listDataChild_thumb: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoLow: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoMid: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoHigh: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoURL: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoTitle: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoDes: HashMap<String, List<String>>
    /**
     * Quiz arrays per item; the click handler reads them only when the matching count in
     * listDataChild_arrlen_value is above zero.
     */
    internal lateinit var listDataChild_videoQuiz: HashMap<String, List<JSONArray>>
    internal lateinit var listDataChild_arrlen_value: HashMap<String, List<Int>>
    /**
     * Category ids in group order, read by group position rather than by name.
     */
    internal lateinit var listDataHeader_catId: MutableList<String>
    /**
     * Root object of the last response passed to postData.
     */
    lateinit var obj: JSONObject

    //Intent
    lateinit var intent: Intent

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel; for example 50
     * dips at density 1.5 give 75 + 0.5 = 75.5, which truncates to 75.
     */
    fun GetPixelFromDips(dips: Float): Int {
        // Get the screen's density scale
        val scale = resources.displayMetrics.density
        // Convert the dps to pixels, based on density scale
        return (dips * scale + 0.5f).toInt()
    }

    /**
     * Inflates the layout, places the group indicator, loads the catalogue from cache or network
     * and wires the child click handler. The context!! and activity!! calls throw if the fragment
     * is not attached at this point.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_course, container, false)

        // get component id
        pref = context!!.getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)

        expandableListView = view.findViewById(R.id.expandableListView_course)

        // Display width in pixels, used to put the indicator between 50dp and 10dp from the right
        // edge; width 1080 at density 3 gives bounds 930 to 1050.
        val displayMetrics = DisplayMetrics()
        activity!!.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        // Below API 18 only the absolute left and right setter exists; from 18 on, the relative
        // setter takes start and end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expandableListView.setIndicatorBounds(
                width - GetPixelFromDips(50F),
                width - GetPixelFromDips(10F))
        } else {
            expandableListView.setIndicatorBoundsRelative(
                width - GetPixelFromDips(50F),
                width - GetPixelFromDips(10F))
        }

        arr_quiz = JSONArray();
        // Gives videoDetailsModel an empty value before any parse, so a first category with no
        // items still has a model to hand to MenuModel.
        videoDetailsModel = VideoDetailsModel(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            arr_quiz,
            0,
            "",
            "",
            "",
            "",
            ""
        )
        // On the cached path postData runs synchronously here and the adapter is set at once; on
        // the network path the list is filled later, when Volley delivers the reply on the main
        // thread.
        getVideoDetails()

        // Listview child click listener
        expandableListView.setOnChildClickListener { _parent, _v, groupPosition, childPosition, id ->

            val stCatId: String = listDataHeader_catId[groupPosition]
            // Each lookup uses the group's name as key and the child position as index; a name
            // absent from a map makes the !! throw.
            val stVideoId: String = listDataChild_videoId[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedDuration: String = listDataChild_duration[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedWatchTime: String = listDataChild_watchTime[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedLikeNo: String = listDataChild_like_no[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedIsLiked: String = listDataChild_is_liked[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedIsBookmarked: String = listDataChild_is_bookmarked[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedVideoLow: String = listDataChild_videoLow[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedVideoMid: String = listDataChild_videoMid[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedVideoHigh: String = listDataChild_videoHigh[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedVideoURL: String = listDataChild_videoURL[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedVideoTitle: String = listDataChild_videoTitle[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedVideoDes: String = listDataChild_videoDes[listDataHeader[groupPosition]]!![childPosition]
            val stSelectedTName: String = listDataChild_tName[listDataHeader[groupPosition]]!![childPosition]
            // Same value as stVideoId, read again from the same map.
            val stSelectedVideoId: String = listDataChild_videoId[listDataHeader[groupPosition]]!![childPosition]
            // Quiz count from the response; a value above zero selects the branch that forwards
            // the quiz array.
            val quizLen: Int = listDataChild_arrlen_value[listDataHeader[groupPosition]]!![childPosition]
            Log.d("stSelectedTName", quizLen.toString())
            if (quizLen > 0) {
                val QuizjsonArray: JSONArray =
                    listDataChild_videoQuiz[listDataHeader[groupPosition]]!![childPosition]
                Log.d("stSelectedTName", stSelectedTName)
                // Element 0 exists here because the count is above zero.
                Log.d("stSelectedVideoQuiz", QuizjsonArray.getJSONObject(0).getString("id"))
                // If all three URLs are empty nothing is stored and no screen opens, and the click
                // still returns false.
                if(stSelectedVideoLow!="" || stSelectedVideoMid!="" || stSelectedVideoHigh!=""){
                    // An item whose stSelectedVideoLow contains ".pdf" anywhere, such as a URL
                    // ending in notes.pdf, opens as a document, with the viewing fields stored
                    // blank and the watch time stored as 0.
                    if(stSelectedVideoLow.contains(".pdf")) {
                        pref.edit().putString("catId", stCatId)
                            .putString("videoId", stVideoId)
                            .putString("stSelectedDuration", "")
                            .putInt("stSelectedWatchTime", 0)
                            .putString("stSelectedLikeNo", "")
                            .putString("stSelectedIsLiked", "")
                            .putString("stSelectedIsBookmarked", "")
                            .putString("stSelectedVideoTitle", stSelectedVideoTitle)
                            .putString("stSelectedVideoLow", stSelectedVideoLow)
                            .putString("stSelectedVideoMid", stSelectedVideoMid)
                            .putString("stSelectedVideoHigh", stSelectedVideoHigh)
                            .putString("stSelectedVideoURL", stSelectedVideoURL)
                            .putString("stSelectedVideoDes", stSelectedVideoDes)
                            .putString("stSelectedVideoId", stSelectedVideoId)
                            .putString("QuizjsonArray", QuizjsonArray.toString()).apply()
                        // The quiz array is passed both in preferences and as an intent extra.
                        intent = Intent(context, ReadPdfActivity::class.java)
                        intent.putExtra("QuizjsonArray", QuizjsonArray.toString())
                        startActivity(intent)
                        // The next screen is started first, then the host activity is handed to
                        // finishscreen.
                        activity?.let { Fun.Variables.finishscreen(it) }
                    }else{
                        // The watch time string is parsed with toInt, so a value that is not a
                        // plain integer, such as "12.5", throws NumberFormatException here.
                        pref.edit().putString("catId", stCatId)
                            .putString("videoId", stVideoId)
                            .putString("stSelectedDuration", stSelectedDuration)
                            .putInt("stSelectedWatchTime", stSelectedWatchTime.toInt())
                            .putString("stSelectedLikeNo", stSelectedLikeNo)
                            .putString("stSelectedIsLiked", stSelectedIsLiked)
                            .putString("stSelectedIsBookmarked", stSelectedIsBookmarked)
                            .putString("stSelectedVideoTitle", stSelectedVideoTitle)
                            .putString("stSelectedVideoLow", stSelectedVideoLow)
                            .putString("stSelectedVideoMid", stSelectedVideoMid)
                            .putString("stSelectedVideoHigh", stSelectedVideoHigh)
                            .putString("stSelectedVideoURL", stSelectedVideoURL)
                            .putString("stSelectedVideoDes", stSelectedVideoDes)
                            .putString("stSelectedVideoId", stSelectedVideoId)
                            .putString("QuizjsonArray", QuizjsonArray.toString())
                            .putString("stSelectedTName", stSelectedTName).apply()
                        Log.d("QuizjsonArrayCourse", QuizjsonArray.toString())
                        intent = Intent(context, VideoPageActivityJava::class.java)
                        intent.putExtra("QuizjsonArray", QuizjsonArray.toString())
                        startActivity(intent)
                        activity?.let { Fun.Variables.finishscreen(it) }
                    }
                }
            }else{
                // Same routing as the quiz branch, but the stored and passed QuizjsonArray is an
                // empty string.
                if(stSelectedVideoLow!="" || stSelectedVideoMid!="" || stSelectedVideoHigh!=""){
                    if(stSelectedVideoLow.contains(".pdf")) {
                        pref.edit().putString("catId", stCatId)
                            .putString("videoId", stVideoId)
                            .putString("stSelectedDuration", "")
                            .putInt("stSelectedWatchTime", 0)
                            .putString("stSelectedLikeNo", "")
                            .putString("stSelectedIsLiked", "")
                            .putString("stSelectedIsBookmarked", "")
                            .putString("stSelectedVideoTitle", stSelectedVideoTitle)
                            .putString("stSelectedVideoLow", stSelectedVideoLow)
                            .putString("stSelectedVideoMid", stSelectedVideoMid)
                            .putString("stSelectedVideoHigh", stSelectedVideoHigh)
                            .putString("stSelectedVideoURL", stSelectedVideoURL)
                            .putString("stSelectedVideoDes", stSelectedVideoDes)
                            .putString("stSelectedVideoId", stSelectedVideoId)
                            .putString("QuizjsonArray", "").putString("stSelectedTName",stSelectedTName).apply();
                        intent = Intent(context, ReadPdfActivity::class.java)
                        intent.putExtra("QuizjsonArray", "")
                        startActivity(intent)
                        activity?.let { Fun.Variables.finishscreen(it) }
                    }else{
                        pref.edit().putString("catId", stCatId)
                            .putString("videoId", stVideoId)
                            .putString("stSelectedDuration", stSelectedDuration)
                            .putInt("stSelectedWatchTime", stSelectedWatchTime.toInt())
                            .putString("stSelectedLikeNo", stSelectedLikeNo)
                            .putString("stSelectedIsLiked", stSelectedIsLiked)
                            .putString("stSelectedIsBookmarked", stSelectedIsBookmarked)
                            .putString("stSelectedVideoTitle", stSelectedVideoTitle)
                            .putString("stSelectedVideoLow", stSelectedVideoLow)
                            .putString("stSelectedVideoMid", stSelectedVideoMid)
                            .putString("stSelectedVideoHigh", stSelectedVideoHigh)
                            .putString("stSelectedVideoURL", stSelectedVideoURL)
                            .putString("stSelectedVideoDes", stSelectedVideoDes)
                            .putString("stSelectedVideoId", stSelectedVideoId)
                            .putString("QuizjsonArray", "").putString("stSelectedTName",stSelectedTName).apply();
                        intent = Intent(context, VideoPageActivityJava::class.java)
                        intent.putExtra("QuizjsonArray", "")
                        startActivity(intent)
                        activity?.let { Fun.Variables.finishscreen(it) }
                    }
                }
            }
            // Returning false reports to ExpandableListView that the click was not consumed.
            false
        }
        return view
    }

    /**
     * Chooses between cached data and a network call: a non-empty ResponseCourse preference is
     * parsed directly, so the request is sent only while nothing is cached. Missing preferences
     * fall back to empty strings.
     */
    private fun getVideoDetails() {
        val stuserId = pref.getString("stUserId", "")
        val stUserType = pref.getString("stUserType", "")
        stToken = pref.getString("stToken", "").toString()
        // Body built by string interpolation; user 42 of type student gives
        // {"userid":"42","user_type": "student"}.
        val strJson = "{\"userid\":\"$stuserId\",\"user_type\": \"$stUserType\"}"
        Log.d("inputData",strJson)
        val API = GlobalSettings.CommonVariables.CAT_WISE_VIDEO_URL
        Log.d("apiURL",API)
        stResponseData = pref.getString("ResponseCourse", "").toString()
        if(stResponseData!="") {
            Log.d("PostDelayed","Called")
            postData(stResponseData)
        }else{
            Log.d("API","CalledCourse")
            callAPI(stToken, strJson, API)
        }
    }

    /**
     * Posts the JSON body to API with the token as the Authorization header, showing a
     * non-cancelable progress dialog until a reply or an error arrives.
     */
    private fun callAPI(stoken: String, input: String, API: String) {

        pDialog = TransparentProgressDialog(context)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        pDialog.show()

        // Cleared here and again in postData, so items from an earlier parse never mix with the
        // new ones.
        headerList.clear()
        childList.clear()

        // A new request queue is created for each call.
        val queue = Volley.newRequestQueue(context)
        val postreq = object : StringRequest(
            Request.Method.POST, API, Response.Listener<String> { response ->
                if (pDialog.isShowing) {
                    pDialog.dismiss()
                }

                try {

                    Log.d("ResponseHome::::", response.toString())

                    val jsonObject = JSONObject(response)
                    // An expired session ("401") carries no "data" and goes to the splash screen.
                    // Otherwise a missing "data" key throws and lands in the catch below, as does
                    // any other malformed response.
                    if (jsonObject.getString("status") == "401") {
                        goToSplash()
                    } else if (jsonObject.getJSONArray("data").length() > 0) {
                        // The response is cached only when it holds at least one category, and
                        // only once it has been parsed, so a response that fails is not kept.
                        postData(response)
                        pref.edit().putString("ResponseCourse", response).commit()
                    } else{
                        // Reached when the status is not 401 and data is an empty array; the
                        // server's "msg" is shown, and a missing "msg" throws into the catch.
                        val errmgs = jsonObject.getString("msg")
                        alertError(errmgs)
                    }
                }catch (e:Exception){

                    // Any failure in parsing, including one raised inside postData or
                    // setCategoryData, opens ExceptionError with comingFrom set to "Others".
                    val intent = Intent(context, ExceptionError::class.java)
                    intent.putExtra("comingFrom","Others")
                    this@CourseFragment.context?.startActivity(intent)
                }

            }, Response.ErrorListener { error ->
                if (pDialog.isShowing) {
                    pDialog.dismiss()
                }
                // Network errors only dismiss the dialog and log, so the list stays empty and no
                // retry is made.
                Log.d("This is the error", "Error :" + error.toString())

            }) {
            // The token is sent as the whole Authorization value, with no scheme prefix added
            // here.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = stoken
                return headers
            }

            // Declares the body as JSON so the server parses it as such rather than as form data.
            override fun getBodyContentType(): String {
                return "application/json"
            }

            // Body bytes use the platform default charset, which is UTF-8 on Android.
            override fun getBody(): ByteArray {
                return input.toByteArray()
            }
        }
        // Volley's own response cache is off for this request; caching happens instead by storing
        // the body under ResponseCourse.
        postreq.setShouldCache(false)
        queue.add(postreq)

    }

    /**
     * Parses a response into headerList and childList, then builds the list; it serves both cached
     * and fresh responses. Status 200 with an empty data array leaves the lists cleared and the
     * adapter untouched, and a status other than 200 or 401 does nothing. A missing field throws
     * JSONException to the caller.
     */
    private fun postData(response:String) {

        Log.d("ResponseHome::::", response.toString())

        obj = JSONObject(response)
        val status = obj.getString("status")

        Log.d("status_login", status.toString())

        headerList.clear()
        childList.clear()

        // getString turns a numeric status into text, so a JSON 200 also matches "200".
        if (status == "200") {
            val jsonArray = obj.getJSONArray("data")
            headerLength = jsonArray.length()
            Log.d("headerLengthCourswe", headerLength.toString())
            arr_cat_name = Array<String>(headerLength) { i -> (i * i).toString() }
            if (jsonArray.length() > 0) {
                // Looping through json array
                for (i in 0..(headerLength - 1)) { // categories
                    val `object` = jsonArray.getJSONObject(i)
                    val stCatId = `object`.getString("cat_id")
                    val stLevel = `object`.getString("level")
                    arr_cat_name[i] = stLevel
                    // The items of this category, each read in the inner loop below.
                    arr_video_details = `object`.getJSONArray("videodetails")
                    childLength = arr_video_details.length()
                    Log.d("childLength", childLength.toString())
                    // Per-category arrays sized to this category's item count and reallocated for
                    // each category.
                    arr_video_name = Array<String>(childLength) { i -> (i * i).toString() }
                    arr_trainer_name = Array<String>(childLength) { i -> (i * i).toString() }

                    for (j in 0..(childLength - 1)) {  // subcategories
                        val objectChild = arr_video_details.getJSONObject(j)
                        val video_name = objectChild.getString("title")
                        val stWatchTime = objectChild.getString("watch_time")
                        val stDuration = objectChild.getString("duration")
                        val stVideoId = objectChild.getString("video_id")
                        val stLikedNo = objectChild.getString("total_likes")
                        val stIsLike = objectChild.getString("like_dislike")
                        val stIsBookmarked = objectChild.getString("is_bookmarked")
                        val stVideoUrl3 = objectChild.getString("video_url3")
                        val stVideoUrl2 = objectChild.getString("video_url2")
                        stVideoMid = stVideoUrl2
                        val stVideoUrl1 = objectChild.getString("video_url1")
                        val stVideoUrl = objectChild.getString("videoUrl")
                        val stVideoDescription = objectChild.getString("description")
                        val stVideoThumb = objectChild.getString("thumbnail_small")
                        val stTrainerName = objectChild.getString("trainername")
                        // Every field read above is required; a missing "quiz" key or any other
                        // missing key throws JSONException.
                        arr_quiz = objectChild.getJSONArray("quiz")
                        arr_quiz_len = arr_quiz.length()
                        arr_video_name[j] = video_name
                        arr_trainer_name[j] = stTrainerName
                        Log.d("stVideoWatchTimeOnLoad", stWatchTime)

                        /*to get specific data class object using loop */
                        val videoName = arr_video_name[j].toString()
                        val TrainerName = arr_trainer_name[j].toString()
                        // Arguments are positional: "false" and "Course" are the same for every
                        // item, and the title is passed twice.
                        videoDetailsModel = VideoDetailsModel(
                            videoName,
                            stWatchTime,
                            stDuration,
                            stVideoId,
                            stLikedNo,
                            stIsBookmarked,
                            stIsLike,
                            stVideoUrl1,
                            stVideoMid,
                            stVideoUrl3,
                            stVideoUrl,
                            stVideoDescription,
                            arr_quiz,
                            arr_quiz_len,
                            "false",
                            "Course",
                            video_name,
                            stVideoThumb,
                            TrainerName
                        )
                        // All categories share this one list; category boundaries survive only as
                        // the counts stored in MenuModel.
                        childList.add(videoDetailsModel)
                    }

                    Log.d("arr_cat_name", arr_cat_name[i])
                    val menuName = arr_cat_name[i].toString()
                    // For a category with zero items, videoDetailsModel is still the last item of
                    // an earlier category, or the empty model from onCreateView.
                    menuModel = MenuModel(menuName, stCatId, childLength, videoDetailsModel)
                    headerList.add(menuModel)
                }
                // Reached only when data had at least one category.
                setCategoryData()
            }
        }else if (status.equals("401")){
            // An expired session in a cached or fresh response goes straight to the splash screen.
            goToSplash()
        }
    }

    /**
     * Shows a non-cancelable alert with one OK button; any exception while building or showing it,
     * such as with no attached context, is dropped.
     */
    fun alertError(errmsg:String) {

        try {
            val alertDialog = AlertDialog.Builder(context)

            alertDialog.setTitle("Alert")
            alertDialog.setCancelable(false)

            alertDialog.setMessage(errmsg)
            alertDialog.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

            val alert = alertDialog.create()
            alert.show()
        } catch (e: Exception) {

        }
    }

    /**
     * Starts the splash screen and then hands the host activity to finishscreen.
     */
    private fun goToSplash(){

        intent = Intent(activity, SplashPageActivity::class.java)
        startActivity(intent)
        activity?.let { Fun.Variables.finishscreen(it) }
    }

    /**
     * Rebuilds every lookup map from headerList and childList, slicing the flat childList by each
     * category's child_length, then sets the adapter.
     */
    private fun setCategoryData() {
           // preparing list data
            listDataHeader = ArrayList()
            listDataHeader_catId = ArrayList()
            listDataChild = HashMap<String, List<String>>()
            listDataChild_videoId = HashMap<String, List<String>>()
            listDataChild_duration = HashMap<String, List<String>>()
            listDataChild_watchTime = HashMap<String, List<String>>()
            listDataChild_isQuiz = HashMap<String, List<String>>()
            listDataChild_is_bookmarked = HashMap<String, List<String>>()
            listDataChild_is_liked = HashMap<String, List<String>>()
            listDataChild_like_no = HashMap<String, List<String>>()

            listDataChild_videoLow = HashMap()
            listDataChild_videoMid = HashMap()
            listDataChild_videoHigh = HashMap()
            listDataChild_videoURL = HashMap()
            listDataChild_videoTitle = HashMap()
            listDataChild_videoDes = HashMap()
            listDataChild_videoQuiz = HashMap()
            listDataChild_thumb = HashMap<String, List<String>>()
            listDataChild_tName = HashMap<String, List<String>>()
            listDataChild_arrlen_value = HashMap<String, List<Int>>()
            // nextStartingIndex is the offset in childList of the current category's first item;
            // length_of_subcat carries the previous category's count into the next pass.
            var nextStartingIndex = 0
            var length_of_subcat = 0

            for (i in 0..headerList.size - 1) {
                listDataHeader.add(headerList.get(i).menuName.toString())
                listDataHeader_catId.add(headerList.get(i).catId.toString())
                val loadChildRows: MutableList<String> = ArrayList()
                val loadChildRowsThumb: MutableList<String> = ArrayList()
                val loadChildRowsTName: MutableList<String> = ArrayList()
                val loadChildRows_videoId: MutableList<String> = ArrayList()
                val loadChildRowsWatchTime: MutableList<String> = ArrayList()
                val loadChildRowsDuration: MutableList<String> = ArrayList()
                var loadChildRows_arrlen: MutableList<Int> = ArrayList()
                val childRows_like_no: MutableList<String> = ArrayList()
                val childRows_is_bookmarked: MutableList<String> = ArrayList()
                val childRows_is_liked: MutableList<String> = ArrayList()
                val childRows_isQuiz: MutableList<String> = ArrayList()

                val childRows_videoLow: MutableList<String> = ArrayList()
                val childRows_videoMid: MutableList<String> = ArrayList()
                val childRows_videoHigh: MutableList<String> = ArrayList()
                val childRows_videoURL: MutableList<String> = ArrayList()
                val childRows_videoTitle: MutableList<String> = ArrayList()
                val childRows_videoDes: MutableList<String> = ArrayList()
                val childRows_videoQuiz: MutableList<JSONArray> = ArrayList()

                // With counts 3 and 2 the first category takes indices 0..2 and the second 3..4;
                // this holds only while childList follows the order of headerList.
                if (i != 0) {
                    nextStartingIndex = nextStartingIndex + length_of_subcat
                }
                length_of_subcat = headerList.get(i).child_length
                Log.d("length_of_subcat", length_of_subcat.toString())
                // For a count of zero the range is empty, so that category gets no entry in any
                // map.
                for (k in nextStartingIndex..length_of_subcat + (nextStartingIndex) - 1) {
                    loadChildRows.add(childList.get(k).videoName.toString())
                    loadChildRowsThumb.add(childList.get(k).stVideoThumb.toString())
                    loadChildRowsTName.add(childList.get(k).stTrainerName.toString())
                    loadChildRows_videoId.add(childList.get(k).stVideoId.toString())
                    loadChildRowsDuration.add(childList.get(k).stDuration.toString())
                    loadChildRowsWatchTime.add(childList.get(k).stWatchTime.toString())
                    childRows_like_no.add(childList.get(k).stLikedNo.toString())
                    childRows_is_bookmarked.add(childList.get(k).stIsBookmarked.toString())
                    childRows_is_liked.add(childList.get(k).stIsLike.toString())
                    childRows_isQuiz.add(childList.get(k).stIsQuiz.toString())
                    loadChildRows_arrlen.add(childList.get(k).arr_quiz_len)
                    childRows_videoURL.add(childList.get(k).stVideoURL.toString())
                    childRows_videoHigh.add(childList.get(k).stVideoHigh.toString())
                    childRows_videoLow.add(childList.get(k).stVideoLow.toString())
                    childRows_videoMid.add(childList.get(k).stVideoMid.toString())
                    childRows_videoTitle.add(childList.get(k).videoName.toString())
                    childRows_videoDes.add(childList.get(k).stVideoDescription.toString())
                    childRows_videoQuiz.add(childList.get(k).arr_quiz)
                    // The put repeats for every item and stores the same list reference each time,
                    // which keeps growing, so the map ends with all the category's items. Since
                    // keys are category names, two categories with equal names share one entry,
                    // the later replacing the earlier.
                    listDataChild.put(listDataHeader.get(i), loadChildRows)
                    listDataChild_thumb.put(listDataHeader.get(i), loadChildRowsThumb)
                    listDataChild_tName.put(listDataHeader.get(i), loadChildRowsTName)
                    listDataChild_videoId.put(listDataHeader.get(i), loadChildRows_videoId)
                    listDataChild_watchTime.put(listDataHeader.get(i), loadChildRowsWatchTime)
                    listDataChild_duration.put(listDataHeader.get(i), loadChildRowsDuration)
                    listDataChild_arrlen_value.put(listDataHeader.get(i), loadChildRows_arrlen)
                    listDataChild_isQuiz.put(listDataHeader.get(i), childRows_isQuiz)
                    listDataChild_is_bookmarked.put(listDataHeader.get(i), childRows_is_bookmarked)
                    listDataChild_like_no.put(listDataHeader.get(i), childRows_like_no)
                    listDataChild_is_liked.put(listDataHeader.get(i), childRows_is_liked)
                    listDataChild_videoLow.put(listDataHeader.get(i), childRows_videoLow)
                    listDataChild_videoMid.put(listDataHeader.get(i), childRows_videoMid)
                    listDataChild_videoHigh.put(listDataHeader.get(i), childRows_videoHigh)
                    listDataChild_videoURL.put(listDataHeader.get(i), childRows_videoURL)
                    listDataChild_videoTitle.put(listDataHeader.get(i), childRows_videoTitle)
                    listDataChild_videoDes.put(listDataHeader.get(i), childRows_videoDes)
                    listDataChild_videoQuiz.put(listDataHeader.get(i), childRows_videoQuiz)

                }
            }
            setListViewAdapter()
    }

    /**
     * Builds the adapter from the group names and the name, duration, watch time, quiz flag,
     * thumbnail and trainer maps, then expands every group so all items show at once. If no
     * category produced a map entry, no adapter is set.
     */
    private fun setListViewAdapter() {

        if (listDataChild.size > 0) {
            // setting list adapter
            expandableListAdapter =
                ExpandableListViewAdapter(context, listDataHeader, listDataChild,
                    listDataChild_duration,listDataChild_watchTime,listDataChild_isQuiz,
                listDataChild_thumb,listDataChild_tName)

            expandableListView.setAdapter(expandableListAdapter)
            // The group count comes from the adapter, so every group it reports is expanded.
            val count: Int = expandableListAdapter.getGroupCount()
            for (i in 0..(count - 1)) {
                expandableListView.expandGroup(i);
            }
        }
    }

}
