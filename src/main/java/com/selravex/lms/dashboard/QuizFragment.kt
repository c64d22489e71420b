/*
 * Loads quizzes grouped by category into an expandable list and opens a quiz only once its video
 * has been watched to within ten seconds of its end. Data comes either from a response cached in
 * shared preferences or from a Volley POST to the category-wise video endpoint. postData turns
 * each quiz of each video into one child in the flat childList and adds one MenuModel per category
 * to headerList. setAllData then splits that flat list into parallel maps keyed by header name,
 * and setListViewAdapter binds them. The click handler reads those maps by group and child
 * position, saves the selection to preferences and starts QuestionListActivity, while a "401"
 * status at any stage goes to the splash screen.
 */
package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.Toast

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
import com.selravex.lms.testPackage.QuestionListActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class QuizFragment : Fragment() {
    lateinit var expandableListView_quiz: ExpandableListView
    internal lateinit var expandableListAdapter: ExpandableListViewAdapter
    /**
     * Group names in display order; setAllData fills it in step with listDataHeader_catId, so
     * index i of both lists describes the same group.
     */
    internal lateinit var listDataHeader: MutableList<String>
    internal lateinit var listDataHeader_catId: MutableList<String>
    /**
     * These maps are parallel: each is keyed by a header name, and position j in every list
     * describes the same child, which is how the click handler looks up one quiz's fields by group
     * and child position.
     */
    internal lateinit var listDataChild: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoId: HashMap<String, List<String>>
    internal lateinit var listDataChild_duration: HashMap<String, List<String>>
    internal lateinit var listDataChild_watchTime: HashMap<String, List<String>>
    internal lateinit var listDataChild_thumb: HashMap<String, List<String>>
    internal lateinit var listDataChild_is_liked: HashMap<String, List<String>>
    internal lateinit var listDataChild_is_bookmarked: HashMap<String, List<String>>
    internal lateinit var listDataChild_like_no: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoLow: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoMid: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoHigh: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoURL: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoTitle: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoDes: HashMap<String, List<String>>
    internal lateinit var listDataChild_isQuiz: HashMap<String, List<String>>
    internal lateinit var listDataChild_videoQuiz: HashMap<String, List<JSONArray>>
    internal lateinit var listDataChild_quizId: HashMap<String, List<String>>
    internal lateinit var listDataChild_quizTitle: HashMap<String, List<String>>

    lateinit var arr_cat_name: Array<String>
    lateinit var arr_video_name: Array<String>
    lateinit var arr_data: JSONArray
    lateinit var arr_video_details: JSONArray
    lateinit var arr_quiz: JSONArray
    /**
     * Number of quizzes in the video currently being parsed; postData overwrites it for each
     * video.
     */
    var arr_quiz_len = 0

    lateinit var arr_watchTime: MutableList<String>
    lateinit var arr_videoThumb: MutableList<String>
    lateinit var arr_duration: MutableList<String>
    /**
     * Quiz titles and ids collected while parsing, one per quiz child; the click handler only
     * opens a quiz when the id list is non-empty.
     */
    lateinit var arrQuizTitleList: ArrayList<String>
    lateinit var arrQuizIdList: ArrayList<String>

    lateinit var intent: Intent

    lateinit var menuModel: MenuModel
    lateinit var videoDetailsModel: VideoDetailsModel
    lateinit var pDialog: TransparentProgressDialog
    lateinit var pref: SharedPreferences
    lateinit var cDialog: Dialog

    /**
     * Authorization token read from preferences in getVideoDetails and passed on to callAPI.
     */
    var stToken = ""
    var stQuizTitle = ""
    var headerLength = 0
    var childLength = 0

    /**
     * Set from the tapped child on each click; the quiz opens only when currentWatchTime is
     * greater than totalDuration minus 10.
     */
    var currentWatchTime = 0
    var totalDuration = 0


    /**
     * childList holds the children of all groups back to back, and each MenuModel in headerList
     * carries how many consecutive entries belong to it.
     */
    var headerList = ArrayList<MenuModel>()
    var childList = ArrayList<VideoDetailsModel>()
    var stVideoMid = ""
    var stResponseData = ""
    var stVideoWatchTime = ""
    var stVideoDuration = ""
    var stVideoid = ""
    var stLikedNo = ""
    var stIsLike = ""
    var stIsBookmarked = ""
    var stVideoHigh = ""
    var stVideoURL = ""
    var stVideoLow = ""
    var stVideoDescription = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the layout, opens preferences, starts loading the data and attaches the child-click
     * handler. The list only gets an adapter after setAllData has built the maps, so no child can
     * be tapped before the maps the handler reads exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_quiz, container, false)
        // context is non-null while the fragment is attached, which holds during onCreateView.
        pref = context!!.getSharedPreferences(
            GlobalSettings.CommonVariables.LOCAL_DB_NAME,
            Context.MODE_PRIVATE
        )
        expandableListView_quiz = view.findViewById<ExpandableListView>(R.id.expandableListView_quiz)
        arrQuizTitleList = arrayListOf<String>()
        arrQuizIdList = arrayListOf<String>()
        arr_quiz = JSONArray()

        // Gives the lateinit field a value before any response is parsed; it is built from empty
        // strings, the fresh empty quiz array and a count of 0.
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
        // With a cached response this parses and binds the list at once; otherwise the list is
        // filled later, when the Volley response arrives.
        getVideoDetails()

        expandableListView_quiz.setOnChildClickListener(ExpandableListView.OnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val stCatId = listDataHeader_catId[groupPosition]

            val stVideoId = listDataChild_videoId[listDataHeader[groupPosition]]!![childPosition]
            val stDuration = listDataChild_duration[listDataHeader[groupPosition]]!![childPosition]
            val stWatchTime = listDataChild_watchTime[listDataHeader[groupPosition]]!![childPosition]
            val stLikeNo = listDataChild_like_no[listDataHeader[groupPosition]]!![childPosition]
            val stIsLike = listDataChild_is_liked[listDataHeader[groupPosition]]!![childPosition]
            val stbookmarked = listDataChild_is_bookmarked[listDataHeader[groupPosition]]!![childPosition]
            val stVideoLow = listDataChild_videoLow[listDataHeader[groupPosition]]!![childPosition]
            val stVideoMid = listDataChild_videoMid[listDataHeader[groupPosition]]!![childPosition]
            val stVideoHigh = listDataChild_videoHigh[listDataHeader[groupPosition]]!![childPosition]
            val stVideoURL = listDataChild_videoURL[listDataHeader[groupPosition]]!![childPosition]
            val stVideoTitle = listDataChild_videoTitle[listDataHeader[groupPosition]]!![childPosition]
            val stVideoDes = listDataChild_videoDes[listDataHeader[groupPosition]]!![childPosition]
            val stVideoId1 = listDataChild_videoId[listDataHeader[groupPosition]]!![childPosition]
            val stjsonArray =
                listDataChild_videoQuiz[listDataHeader[groupPosition]]!![childPosition]

            // toInt throws NumberFormatException if the server sent a non-numeric duration or
            // watch time, and nothing in this handler catches it.
            totalDuration = stDuration.toInt()
            currentWatchTime = stWatchTime.toInt()

            // When no quiz id was parsed, a tap does nothing and falls through to the final false.
            if (arrQuizIdList.size > 0) {
                val stQuizId = listDataChild_quizId[listDataHeader[groupPosition]]!![childPosition]
                val stQuizTitle = listDataChild_quizTitle[listDataHeader[groupPosition]]!![childPosition]

                Log.d("stWatchTimeonClick", stWatchTime)
                Log.d("totalDurationonClick", totalDuration.toString())
                Log.d("stDurationonClick", stDuration)

                // Children built by postData carry "quiz" in the low, mid and high video fields,
                // so this check passes for them. An empty value in any of the three shows the same
                // message as an incomplete watch.
                if(stVideoLow != "" && stVideoMid != "" && stVideoHigh != ""){
                    // Worked example: with a duration of 300, a watch time of 291 passes (291 >
                    // 290), while 290 shows the toast.
                    if(currentWatchTime > totalDuration-10){

                        // Hands the selected video and quiz data to later screens through shared
                        // preferences; apply writes in the background, and the quiz array is
                        // stored as its JSON text.
                        pref.edit()
                            .putString("catId", stCatId)
                            .putString("videoId", stVideoId)
                            .putString("stSelectedDuration", stDuration)
                            .putInt("stSelectedWatchTime", stWatchTime.toInt())
                            .putString("stSelectedLikeNo", stLikeNo)
                            .putString("stSelectedIsLiked", stIsLike)
                            .putString("stSelectedIsBookmarked", stbookmarked)
                            .putString("stSelectedVideoTitle", stVideoTitle)
                            .putString("stSelectedVideoLow", stVideoLow)
                            .putString("stSelectedVideoMid", stVideoMid)
                            .putString("stSelectedVideoHigh", stVideoHigh)
                            .putString("stSelectedVideoURL", stVideoURL)
                            .putString("stSelectedVideoDes", stVideoDes)
                            .putString("stSelectedVideoId", stVideoId1)
                            .putString("QuizjsonArray", stjsonArray.toString()).apply()

                        // The quiz id and title go as extras, and "HomePage" tells the next screen
                        // where it was started from; the host activity is then passed to
                        // Fun.Variables.finishscreen.
                        intent = Intent(context, QuestionListActivity::class.java)
                        intent.putExtra("QuizId", stQuizId.toString())
                        intent.putExtra("QuizTitle", stQuizTitle.toString())
                        intent.putExtra("ComingFrom", "HomePage")
                        startActivity(intent)
                        activity?.let { Fun.Variables.finishscreen(it) }
                    }else{
                        Toast.makeText(context, "Please watch corresponding video completely", Toast.LENGTH_LONG).show()
                    }
                }else{
                    Toast.makeText(context, "Please watch corresponding video completely", Toast.LENGTH_LONG).show()
                }
            }

            // Returning false reports the click as not consumed, so the list view's default
            // child-click handling still runs.
            false
        })

        return view
    }

    /**
     * Reads the user id, user type and token saved in preferences, then either reuses the cached
     * "ResponseQuiz" body or calls the API.
     */
    private fun getVideoDetails() {
        val stUserId = pref.getString("stUserId", "")
        val stUserType = pref.getString("stUserType", "")
        stToken = pref.getString("stToken", "").toString()

        // Builds the JSON request body by concatenating strings, for example
        // {"userid":"12","user_type": "student"} for id 12 and type student.
        val inputData = "{" +
                "\"userid\":\"" + stUserId +
                "\",\"user_type\": \"" + stUserType +
                "\"}"
        Log.d("inputData", inputData)

        val stURL = GlobalSettings.CommonVariables.CAT_WISE_VIDEO_URL
        // "ResponseQuiz" is written by callAPI only after a response with a non-empty data array
        // has been parsed.
        stResponseData = pref.getString("ResponseQuiz", "").toString()

        // A cached response is shown without calling the API again
        if(stResponseData != ""){
            Log.d("PostDelayed", "Called")
            postData(stResponseData)
        }else{
            Log.d("API", "Called")
            callAPI(stToken, inputData, stURL)
        }
    }

    /**
     * Shows a non-cancelable progress dialog and clears both lists, then posts inputData with the
     * token header. A new request queue is created on each call, and the dialog is dismissed in
     * both the success and the error listener.
     */
    private fun callAPI(stToken: String, inputData: String, apiURL: String) {
        pDialog = TransparentProgressDialog(context)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        headerList.clear()
        childList.clear()
        val requestQueue = Volley.newRequestQueue(context)
        val jsObjRequest = object : StringRequest(Request.Method.POST, apiURL, Response.Listener<String> { response ->
            if (pDialog.isShowing) pDialog.dismiss()
            try {
                // Any exception in this block, including a malformed body, a missing "status" or
                // "data" key, or a failure inside postData, is caught below and shown as an alert.
                Log.d("ResponseHomeD::::", response.toString())
                val obj = JSONObject(response)
                // An expired session ("401") carries no "data" and goes to the splash screen. Only a
                // response with a non-empty "data" array is shown, and cached once parsed. An empty
                // array leaves the list unchanged and shows no message.
                if (obj.getString("status") == "401") {
                    goToSplash()
                } else if (obj.getJSONArray("data").length()>0){
                    // postData runs before the body is cached, so a response that throws while
                    // being parsed is never stored and the next load calls the API again.
                    postData(response)
                    pref.edit().putString("ResponseQuiz", response).apply()
                }
            } catch (e: Exception) {
                context?.let { Fun.Variables.alertError(it, "Something went wrong1111  $e") }
            }
        }, Response.ErrorListener { error ->
            if (pDialog.isShowing) pDialog.dismiss()
            // Network failures, timeouts and HTTP error codes arrive here and are handed to
            // Fun.Variables.showVolleyException with the current context.
            Log.i("This is the error", "Error :$error")
            context?.let { Fun.Variables.showVolleyException(error, it) }
        }) {
            override fun getBody(): ByteArray {
                // The body is the hand-built JSON text, encoded as UTF-8.
                return inputData.toByteArray(Charsets.UTF_8)
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // The stored token is sent as the whole Authorization value, with nothing added in
                // front of it.
                headers["Authorization"] = stToken
                return headers
            }
        }
        // This only turns off Volley's own response cache; the fragment keeps its own copy in
        // preferences.
        jsObjRequest.setShouldCache(false)
        requestQueue.add(jsObjRequest)
    }

    /**
     * Parses a response body with status "200" into headerList and childList and then calls
     * setAllData. A "401" status goes to the splash screen, and any other status only clears the
     * two lists. getString and getJSONArray throw JSONException when a key is missing, and callers
     * catch that in callAPI but not on the cached path.
     */
    private fun postData(response: String) {
        val obj = JSONObject(response)

        val status = obj.getString("status")
        Log.d("status_login", status)
        headerList.clear()
        childList.clear()
        if (status == "200") {
            arr_data = obj.getJSONArray("data")
            headerLength = arr_data.length()
            Log.d("headerLength", headerLength.toString())

            arr_cat_name = Array(headerLength) { "" }
            for (i in 0 until headerLength) {
                arr_cat_name[i] = (i * i).toString()
            }

            // A status "200" response with an empty data array takes the else branch, which reads
            // "msg" and shows it in an alert.
            if (arr_data.length() > 0) {
                for (i in 0..headerLength - 1) {
                    val jo_inside: JSONObject = arr_data.getJSONObject(i)
                    val stCatId = jo_inside.getString("cat_id")
                    val stLevel = jo_inside.getString("level")
                    // Records where this category's children start. For example, if childList
                    // holds 5 entries here and the category's videos have 2 and 1 quizzes, it ends
                    // with 8 entries and the header gets a child count of 3.
                    val childStart = childList.size

                    arr_video_details = jo_inside.getJSONArray("videodetails")
                    childLength = arr_video_details.length()
                    Log.d("childLength", childLength.toString())

                    arr_cat_name = Array(childLength) { "" }
                    for (j in 0 until childLength) {
                        arr_cat_name[j] = (j*j).toString()
                    }

                    for (j in 0..childLength - 1) {
                        val videoDetailsJsonObj: JSONObject = arr_video_details.getJSONObject(j)
                        val stTitle = videoDetailsJsonObj.getString("title")
                        // Every quiz child gets these fixed values in its video fields in place of
                        // real video data.
                        stVideoid = "quiz"
                        stLikedNo = "2"
                        stIsLike = "quiz"
                        stIsBookmarked = "quiz"
                        stVideoHigh = "quiz"
                        stVideoMid =  "quiz"
                        stVideoLow = "quiz"
                        stVideoURL = "quiz"
                        stVideoDescription = "quiz"
                        // A video without a "quiz" key throws here, and a video with an empty quiz
                        // array adds no children.
                        arr_quiz = videoDetailsJsonObj.getJSONArray("quiz")
                        arr_quiz_len = arr_quiz.length()

                        arr_cat_name[j] = stTitle

                        if(arr_quiz_len>0) {
                            arr_video_name = Array(arr_quiz_len) { "" }
                            for (k in 0 until arr_quiz_len) {
                                arr_video_name[k] = (k * k).toString()
                            }

                            for (k in 0..arr_quiz_len - 1) {
                                val quizDetailsObj: JSONObject = arr_quiz.getJSONObject(k)
                                stQuizTitle = quizDetailsObj.getString("quiz_title")
                                val id = quizDetailsObj.getString("id")
                                Log.d("stQuizTitle", stQuizTitle)

                                arrQuizTitleList.add(stQuizTitle)
                                arrQuizIdList.add(id)

                                // Watch time and duration come from the parent video, so every
                                // quiz of one video shares the same watch check.
                                stVideoWatchTime =  videoDetailsJsonObj.getString("watch_time")
                                stVideoDuration =  videoDetailsJsonObj.getString("duration")

                                arr_video_name[k] = stQuizTitle

                                Log.d("stVideoWatchTimeAPI", stVideoWatchTime)
                                Log.d("stVideoDurationAPI", stVideoDuration)

                                // Every child from one video holds a reference to that video's
                                // whole quiz array, and later it is stored in preferences when
                                // that child is tapped.
                                videoDetailsModel = VideoDetailsModel(
                                    arr_video_name[k],
                                    stVideoWatchTime,
                                    stVideoDuration,
                                    stVideoid,
                                    stLikedNo,
                                    stIsBookmarked,
                                    stIsLike,
                                    stVideoLow,
                                    stVideoMid,
                                    stVideoHigh,
                                    stVideoURL,
                                    stVideoDescription,
                                    arr_quiz,
                                    arr_quiz_len,
                                    "true",
                                    id,
                                    stQuizTitle,
                                    "",
                                    ""
                                )
                                childList.add(videoDetailsModel)
                            }
                        }
                    }

                    for (j in 0 until childList.size) {
                        val vidoModel = childList[j]
                        Log.d("childListQuiz", vidoModel.stQuizTitle)
                    }

                    // A category with quizzes gets a header named by its level, with as many
                    // children as the quizzes of all its videos; setAllData reads exactly that
                    // many children for the group.
                    if (childList.size > childStart) {
                        menuModel = MenuModel(stLevel, stCatId, childList.size - childStart, videoDetailsModel)
                        headerList.add(menuModel)
                    }
                }
                // Runs once, after all categories have been parsed, so the maps are rebuilt from
                // the complete flat list.
                setAllData()

            } else {
                val errmsg = obj.getString("msg")
                alertError(errmsg)
            }
        }else if (status == "401") {
            goToSplash()
        }
    }

    /**
     * Shows errmsg in a non-cancelable dialog with one OK button; any exception while building or
     * showing it, for example with no context, is caught and no alert appears.
     */
    fun alertError(errmsg: String) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Alert")
            builder.setCancelable(false)

            // Set the alert dialog message.
            builder.setMessage(errmsg)


            // Set a listener to be invoked when the positive button of the dialog is pressed.
            builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })


            // Display the alert dialog on app interface.
            builder.create().show()
        } catch (e: Exception) {
        }
    }

    /**
     * Starts the splash activity and then passes the host activity to Fun.Variables.finishscreen.
     */
    private fun goToSplash() {
        intent = Intent(activity, SplashPageActivity::class.java)
        startActivity(intent)
        activity?.let { Fun.Variables.finishscreen(it) }
    }

    @Throws(JSONException::class)
    private fun setCategoryData() {
        for (i in 0..headerLength - 1) {
            val jo_inside: JSONObject = arr_data.getJSONObject(i)
            val stCatId = jo_inside.getString("cat_id")

            if (arrQuizTitleList.size > 0) {
                menuModel = MenuModel(arr_cat_name[i], stCatId, childLength, videoDetailsModel)
                headerList.add(menuModel)
            }
        }

        setAllData()
    }


    /**
     * Rebuilds every per-header map from headerList and the flat childList, then attaches the
     * adapter. If two headers share a level name, the later group's lists replace the earlier
     * one's under that key, so both header rows map to the later group's children.
     */
    private fun setAllData() {

        listDataHeader = ArrayList<String>()
        listDataHeader_catId = ArrayList<String>()
        listDataChild = HashMap<String, List<String>>()
        listDataChild_videoId = HashMap<String, List<String>>()
        listDataChild_duration = HashMap<String, List<String>>()
        listDataChild_watchTime = HashMap<String, List<String>>()
        listDataChild_thumb = HashMap<String, List<String>>()
        listDataChild_isQuiz = HashMap<String, List<String>>()
        listDataChild_quizId = HashMap<String, List<String>>()
        listDataChild_quizTitle = HashMap<String, List<String>>()

        listDataChild_is_bookmarked = HashMap<String, List<String>>()
        listDataChild_is_liked = HashMap<String, List<String>>()
        listDataChild_like_no = HashMap<String, List<String>>()
        listDataChild_videoLow = HashMap<String, List<String>>()
        listDataChild_videoMid = HashMap<String, List<String>>()
        listDataChild_videoHigh = HashMap<String, List<String>>()
        listDataChild_videoURL = HashMap<String, List<String>>()
        listDataChild_videoTitle = HashMap<String, List<String>>()
        listDataChild_videoDes = HashMap<String, List<String>>()
        listDataChild_videoQuiz = HashMap<String, List<JSONArray>>()


        // Children of all groups lie one after another in childList
        var startPoint = 0
        for (i in 0..headerList.size - 1) {
            Log.d("headerList", headerList[i].menuName)
            listDataHeader.add(headerList[i].menuName)
            listDataHeader_catId.add(headerList[i].catId)

            // Adding child data
            var videoName: MutableList<String> ?= ArrayList<String>()
            var stVideoId: MutableList<String> ?= ArrayList<String>()
            arr_watchTime = ArrayList()
            arr_videoThumb = ArrayList()
            arr_duration = ArrayList()
            var stLikeNo: MutableList<String> ?= ArrayList<String>()
            var stbookmarked: MutableList<String> ?= ArrayList<String>()
            var stIsLike: MutableList<String> ?= ArrayList<String>()
            var stIsQuiz: MutableList<String> ?= ArrayList<String>()
            var stVideoLow: MutableList<String> ?= ArrayList<String>()
            var stVideoMid: MutableList<String> ?= ArrayList<String>()
            var stVideoHigh: MutableList<String> ?= ArrayList<String>()
            var stVideoURL: MutableList<String> ?= ArrayList<String>()
            var stVideoTitle: MutableList<String> ?= ArrayList<String>()
            var stVideoDes: MutableList<String> ?= ArrayList<String>()
            var stjsonArray: MutableList<JSONArray> ?= mutableListOf()
            var stQuizId: MutableList<String> ?= ArrayList<String>()
            var stQuizTitle: MutableList<String> ?= ArrayList<String>()

            // Number of consecutive childList entries for this group, set from childList.size -
            // childStart in postData.
            var length_of_subcat = headerList[i].child_length
            Log.d("length_of_subcat", length_of_subcat.toString())

            // Worked example: with child counts of 2 and 3, the first group reads childList[0] and
            // [1], and the second reads [2] to [4].
            for (j in 0..length_of_subcat-1) {
                videoName!!.add(childList[startPoint +j].videoName)
                stVideoId!!.add(childList[startPoint +j].stVideoId)
                arr_duration.add(childList[startPoint + j].stDuration)
                arr_watchTime.add(childList[startPoint + j].stWatchTime)
                arr_videoThumb.add(childList[startPoint + j].stVideoThumb)
                stLikeNo!!.add(childList[startPoint + j].stLikedNo)
                stbookmarked!!.add(childList[startPoint + j].stIsBookmarked)
                stIsLike!!.add(childList[startPoint + j].stIsLike)
                stIsQuiz!!.add(childList[startPoint + j].stIsQuiz)
                stVideoURL!!.add(childList[startPoint + j].stVideoURL)
                stVideoHigh!!.add(childList[startPoint + j].stVideoHigh)
                stVideoLow!!.add(childList[startPoint + j].stVideoLow)
                stVideoMid!!.add(childList[startPoint + j].stVideoMid)
                stVideoTitle!!.add(childList[startPoint + j].videoName)
                stVideoDes!!.add(childList[startPoint + j].stVideoDescription)
                stjsonArray!!.add(childList[startPoint + j].arr_quiz)
                stQuizId!!.add(childList[startPoint + j].stQuizId)
                stQuizTitle!!.add(childList[startPoint + j].stQuizTitle)

                // The same list objects are stored again on each pass, so the maps always point at
                // the lists still being filled; a group with a count of 0 would get no map entries
                // at all.
                listDataChild[listDataHeader[i]] = videoName
                listDataChild_thumb[listDataHeader[i]] = arr_videoThumb
                listDataChild_videoId[listDataHeader[i]] = stVideoId
                listDataChild_watchTime[listDataHeader[i]] = arr_watchTime
                listDataChild_duration[listDataHeader[i]] = arr_duration
                listDataChild_quizId[listDataHeader[i]] = stQuizId
                listDataChild_quizTitle[listDataHeader[i]] = stQuizTitle

                listDataChild_isQuiz[listDataHeader[i]] = stIsQuiz

                listDataChild_is_bookmarked[listDataHeader[i]] = stbookmarked
                listDataChild_like_no[listDataHeader[i]] = stLikeNo
                listDataChild_is_liked[listDataHeader[i]] = stIsLike
                listDataChild_videoLow[listDataHeader[i]] = stVideoLow
                listDataChild_videoMid[listDataHeader[i]] = stVideoMid
                listDataChild_videoHigh[listDataHeader[i]] = stVideoHigh
                listDataChild_videoURL[listDataHeader[i]] = stVideoURL
                listDataChild_videoTitle[listDataHeader[i]] = stVideoTitle
                listDataChild_videoDes[listDataHeader[i]] = stVideoDes
                listDataChild_videoQuiz[listDataHeader[i]] = stjsonArray
            }
            // Moves past this group's children so the next group starts at the following entry.
            startPoint = startPoint + length_of_subcat


        }

        // Logs only the last group's watch times and durations, because arr_watchTime and
        // arr_duration are replaced for each group.
        for (k in 0..arr_watchTime.size - 1) {
            Log.d("Child_watchTime", arr_watchTime[k])
            Log.d("Child_duration", arr_duration[k])
        }


        setListViewAdapter()
    }


    /**
     * Binds the adapter only when at least one group has children; otherwise an adapter set by an
     * earlier call stays in place. The maps are passed as they are, so the adapter reads the
     * objects that setAllData built.
     */
    private fun setListViewAdapter() {
        // setting list adapter
        if (listDataChild.size > 0) {
            expandableListAdapter = ExpandableListViewAdapter(
                context, listDataHeader, listDataChild,
                listDataChild_duration, listDataChild_watchTime, listDataChild_isQuiz, listDataChild_thumb, listDataChild_thumb
            )
            expandableListView_quiz.setAdapter(expandableListAdapter)
        }
    }

}
