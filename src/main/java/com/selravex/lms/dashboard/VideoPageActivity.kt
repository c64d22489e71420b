/*
 * Plays a lesson video chosen on an earlier screen, and handles its quality, progress, like,
 * bookmark, related-video list, offline download and follow-up quiz. Everything arrives through
 * the shared preferences store. onCreate reads the selected URLs, the server and local watched
 * seconds and the quiz list, loads the lowest available quality and seeks to the later of the two
 * positions. init then fills the header, wires the controls and fetches related videos over
 * Volley. Like and bookmark flip their stored flags first, post to the server, and on a 200 reply
 * rerun init so the icons are redrawn from those flags. Picking a related video saves progress,
 * writes that video's details into the same keys and restarts this activity. Downloads are stored
 * under the public Downloads folder and encrypted in place with AES in CTR mode, and decrypt
 * reverses that into a temporary copy for playback.
 */
package com.selravex.lms.dashboard

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.adapter.BookmarkVideoAdapter_kotlin
import com.selravex.lms.adapter.WatchedVideoService
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.Fun.Variables.finishscreen
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables
import com.selravex.lms.commonPages.GridSpacingItemDecoration
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dataModel.GetCatDataModel
import com.selravex.lms.loginPage.SplashPageActivity
import com.selravex.lms.testPackage.QuestionListActivity
import com.selravex.lms.volleyExceptionPages.ExceptionError

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.MalformedURLException
import java.net.URL

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlinx.android.synthetic.main.activity_video_page.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Activity built around the layout's vimeoPlayer_video view, reached through synthetic view
 * accessors. Most fields mirror preference keys, so methods pass values to each other through
 * fields rather than parameters.
 */
class VideoPageActivity : AppCompatActivity() {

    private var relatedVideo_adapter: BookmarkVideoAdapter_kotlin? = null
    /**
     * Preference store named by CommonVariables.LOCAL_DB_NAME. It is the channel through which the
     * previous screen, this screen and this screen's own restart exchange the selected video.
     */
    lateinit var pref: SharedPreferences
    /**
     * Recreated by each API call before it is shown, so the response handlers dismiss whichever
     * dialog the field holds when they run.
     */
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Filled by the related-video response and cleared at the start of each request, so repeated
     * init calls do not pile up duplicates.
     */
    var relatedVideoItemList: ArrayList<GetCatDataModel> = ArrayList()
    var stVideoLow = ""
    var stVideoMid = ""
    var stVideoHigh = ""
    var stVideoName = ""
    var stVideoId = ""
    var stSelectedDuration = ""
    var resumeTime = 0f
    /**
     * Lets the spinner listener skip its first selection event, which comes from setting the
     * adapter rather than from the user.
     */
    var isFirstTime = true
    /**
     * Server-side watched seconds from the preference. It is overwritten with the player's current
     * second whenever the user switches quality.
     */
    var stWatchedTime = 0
    /**
     * Seconds last saved on this device for the current video id by saveWatchedTimed.
     * playVideoPlayer seeks to whichever of this and stWatchedTime is larger.
     */
    var stWatchedTime_local = 0
    /**
     * Set to "completed" by the completion listener. saveWatchedTimed then takes 5 ms off the
     * position before converting it to seconds.
     */
    var stVideoStatus = ""
    /**
     * Like count as text. likeDislikeVideo parses it with toInt, so it must hold digits when the
     * like icon is tapped.
     */
    var stLikedNo = ""
    var stTotalLikes = 0
    lateinit var getCatDataModel: GetCatDataModel
    var catName = ""
    /**
     * File name taken from the low-quality URL. It names the download under the Downloads folder
     * and is checked to see whether the file already exists.
     */
    var st_timeStamp = ""
    /**
     * Quality labels in spinner order, so spinner position N maps to element N. Only qualities
     * with non-empty URLs are added, always in Low, Medium, High order.
     */
    val type_of_video = ArrayList<String>()
    private var watched_percentage: Int? = null
    lateinit var progressBar: ProgressBar
    var video_pos = 0
    /**
     * Reassigned for each related video parsed. After a response it holds the quiz array of the
     * last video in the list.
     */
    lateinit var arr_quiz_api: JSONArray
    /**
     * Quizzes of the current video, parsed from the "QuizjsonArray" preference. It stays an empty
     * array when that string does not parse.
     */
    lateinit var arr_quiz: JSONArray
    var arr_quiz_len = 0
    /**
     * Initialized only when arr_quiz has entries. The completion listener checks that length
     * first, so it never reads these arrays uninitialized.
     */
    lateinit var arrQuizId: Array<String>
    lateinit var arrQuizTitle: Array<String>

    /**
     * super finishes the activity first, and goBack still runs after it, so back always ends with
     * HomePageActivity started.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    private fun goBack() {
        // commit writes synchronously, so both cached response strings are emptied before the home
        // screen is launched.
        pref.edit().putString("ResponseCourse", "").commit()
        pref.edit().putString("ResponseQuiz", "").commit()
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        finishscreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_page)
        pref = getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        progressBar = findViewById(R.id.progressbar)
        //setting navigation
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        }
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true)
        }
        val mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mCustomView: View = mInflater.inflate(R.layout.custom_action_bar_layout, null)
        // The !! throws when the theme has no action bar; the null checks above only guard the two
        // option calls.
        actionBar!!.setCustomView(mCustomView)

        val action_back: ImageButton = findViewById(R.id.action_bar_back)
        action_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }
        })

        // Reset so that the spinner event fired by init's adapter assignment is ignored.
        isFirstTime = true

        pref = getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        //spinner
        type_of_video.clear()
        // Start with empty arrays so the later length checks work even when the stored quiz JSON
        // fails to parse.
        arr_quiz = JSONArray()
        arr_quiz_api = JSONArray()
        //get selected video from prev screen
        stVideoLow = pref.getString("stSelectedVideoLow", "").toString()
        stVideoMid = pref.getString("stSelectedVideoMid", "").toString()
        stVideoHigh = pref.getString("stSelectedVideoHigh", "").toString()
        stVideoName = pref.getString("stSelectedVideoTitle", "").toString()
        // Watched seconds stored by the caller. partItemClicked fills this from the server's
        // watch_time.
        stWatchedTime = pref.getInt("stSelectedWatchTime", 0)
        val stQuizArray = pref.getString("QuizjsonArray", "")
        Log.d("stVideoLow!!!!", stVideoLow)

        stVideoId = pref.getString("stSelectedVideoId", "").toString()
        stSelectedDuration = pref.getString("stSelectedDuration", "").toString()
        Log.d("stVideoId", stVideoId)
        Log.d("stWatchTimeCurrentNow", stWatchedTime.toString())

        //Play Video Player
        val playerFragment: PlayerFragment = PlayerFragment()
        // Puts PlayerFragment into contentContainer. The calls below drive the activity's own
        // vimeoPlayer_video view directly.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.contentContainer, playerFragment)
        transaction.commit()


        // Local progress is keyed per video id, so each video keeps its own saved second, or 0
        // when none was saved.
        stWatchedTime_local = pref.getInt("watchedSec_" + stVideoId, 0)
        try {
            // An empty or malformed string throws here and is only logged, which leaves arr_quiz
            // empty. For example, [{"id":"7","quiz_title":"Intro"}] gives arrQuizId ["7"] and
            // arrQuizTitle ["Intro"].
            arr_quiz = JSONArray(stQuizArray)
            if (arr_quiz.length() > 0) {
                arrQuizId = Array(arr_quiz.length()) { "" }
                arrQuizTitle = Array(arr_quiz.length()) { "" }
                for (i in 0 until arr_quiz.length()) {
                    val jsonobject = arr_quiz.getJSONObject(i)
                    arrQuizId[i] = jsonobject.getString("id")
                    arrQuizTitle[i] = jsonobject.getString("quiz_title")
                }
            }
        } catch (e: Exception) {
            Log.d("Error::", e.toString())
        }

        Log.d("stWatchedTime_local", stWatchedTime_local.toString())


        //initialise data
        if (!stVideoLow.equals("")) {
            // Each available quality adds a spinner label and loads its URL. Later calls replace
            // the earlier path, so this block alone would leave the highest available quality
            // loaded.
            type_of_video.add("Low")
            playVideoPlayer(stWatchedTime, stVideoLow, stWatchedTime_local)
        }

        if (!stVideoMid.equals("")) {
            type_of_video.add("Medium")
            playVideoPlayer(stWatchedTime, stVideoMid, stWatchedTime_local)
        }

        if (!stVideoHigh.equals("")) {
            type_of_video.add("High")
            playVideoPlayer(stWatchedTime, stVideoHigh, stWatchedTime_local)
        }

        // Reloads the lowest available quality so playback starts on it. That matches spinner
        // position 0, which always holds the lowest label.
        if(!stVideoLow.equals("")) {
            playVideoPlayer(stWatchedTime, stVideoLow, stWatchedTime_local)
        } else if (!stVideoMid.equals("")) {
            playVideoPlayer(stWatchedTime, stVideoMid, stWatchedTime_local)
        } else if (!stVideoHigh.equals("")) {
            playVideoPlayer(stWatchedTime, stVideoHigh, stWatchedTime_local)
        }
        // Must follow the path setup, because it starts playback and hooks the prepare and
        // completion listeners onto the player just configured.
        setVideoLayout()

        init()
    }

    private fun setVideoLayout() {
        // The bar stays visible until the player reports prepared.
        progressBar.visibility = View.VISIBLE
        vimeoPlayer_video.start()
        vimeoPlayer_video.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                progressBar.visibility = View.GONE
            }
        })
        vimeoPlayer_video.setOnCompletionListener(object: MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                stVideoStatus = "completed"
                val current_playedPos_onComplet: Int = vimeoPlayer_video.getCurrentPosition() / 1000
                Log.d("current_playedOnComplet", current_playedPos_onComplet.toString())
                // With quizzes attached, completion goes straight to the quiz list with parallel
                // id and title arrays and closes this screen. Without quizzes it only logs.
                if(arr_quiz.length() > 0) {
                    intent = Intent(this@VideoPageActivity, QuestionListActivity::class.java)
                    intent!!.putExtra("arrQuizId", arrQuizId)
                    intent!!.putExtra("arrQuizTitle", arrQuizTitle)
                    intent!!.putExtra("QuizId","course")
                    intent!!.putExtra("ComingFrom","VideoPage")
                    startActivity(intent)
                    finishscreen(this@VideoPageActivity)

                } else {
                    Log.d("arr_quizLength", arr_quiz.length().toString())
                }

            }
        })
    }

    /**
     * Saves the current position in whole seconds on the device and hands it to
     * WatchedVideoService. For example, 125400 ms gives 125. After completion, 120000 ms becomes
     * 119995 and then 119.
     */
    private fun saveWatchedTimed() {
        val stUserId: String? = pref.getString("stUserId", "")
        val stToken: String = pref.getString("stToken", "").toString()
        // The service gets the "videoId" preference, while the local key uses stVideoId from
        // "stSelectedVideoId". partItemClicked writes both keys with the same id.
        val videoId: String? = pref.getString("videoId", "")
        try {
            var current_played_sec = 0


            if(stVideoStatus.equals("completed")) {
                val current_playedPos: Int = vimeoPlayer_video.getCurrentPosition() - 5
                current_played_sec = current_playedPos / 1000
                Log.d("current_played_sec1", current_played_sec.toString())
            } else {
                val current_playedPos: Int = vimeoPlayer_video.getCurrentPosition()
                current_played_sec = current_playedPos / 1000
                Log.d("current_played_sec2", current_played_sec.toString())
            }
            pref = getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
            // commit writes synchronously, so the saved second is stored before partItemClicked
            // restarts the activity, whose onCreate reads it back.
            pref.edit().putInt("watchedSec_" + stVideoId, current_played_sec).commit()

            val watchedSec: Int = current_played_sec.toInt()

            intent = Intent(this, WatchedVideoService::class.java)
            intent!!.putExtra("watchedSec", watchedSec)
            intent!!.putExtra("userId", stUserId)
            intent!!.putExtra("stToken", stToken)
            intent!!.putExtra("videoId", videoId)
            startService(intent)

        } catch (e: Exception) {
            // An exception anywhere above is logged, and the service start is then skipped.
            Log.d("errorWatchTime", e.toString())
        }
    }

    private fun releasePlayer() {
        vimeoPlayer_video.stopPlayback()
    }

    /**
     * Fills the header from preferences, wires the spinner, like, bookmark and download controls,
     * then fetches related videos. It reruns after each successful like or bookmark call. That
     * replaces the listeners so they capture the freshly stored flags, which is how a second tap
     * sends the opposite action.
     */
    private fun init() {

        val stIsLiked: String? = pref.getString("stSelectedIsLiked", "")
        val stIsBookmark: String? = pref.getString("stSelectedIsBookmarked", "")
        val stDes: String? = pref.getString("stSelectedVideoDes", "")
        stLikedNo = pref.getString("stSelectedLikeNo", "").toString()
        tv_welcome_title.text = stVideoName
        tv_video_dec.setText(stDes)
        //setting tvs and img
        if (stIsBookmark == "1") {
            img_bookmark.setImageResource(R.drawable.added_bookmark)
        } else if (stIsBookmark == "0") {
            img_bookmark.setImageResource(R.drawable.tag_bookmark)
        }

        // Any value other than "1", such as "2" or an empty string, shows the not-liked icon.
        if (stIsLiked == "0") {
            img_like.setImageResource(R.drawable.dis_like)
        } else if (stIsLiked == "1") {
            img_like.setImageResource(R.drawable.like_heart)
        } else {
            img_like.setImageResource(R.drawable.dis_like)
        }

        tv_total_like.text = stLikedNo

        //spinner

        val spinnerArrayAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item, type_of_video
        )
        sp_settings.adapter = spinnerArrayAdapter
        sp_settings.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val stVideoType = type_of_video.get(position)
                Log.d("stVideoType", stVideoType)
                // Switching quality keeps the position: the millisecond position becomes whole
                // seconds, and playVideoPlayer seeks there unless the local saved second is
                // larger. For example, 83450 ms with a local value of 60 seeks to 83000.
                if (!isFirstTime) {
                    if (stVideoType.equals("Low")) {
                        val currentPosition = vimeoPlayer_video.currentPosition
                        stWatchedTime = currentPosition / 1000
                        Log.d("stWatchedTimeSp", stWatchedTime.toString())

                        playVideoPlayer(stWatchedTime, stVideoLow, stWatchedTime_local)

                    } else if (stVideoType.equals("Medium")) {
                        val currentPosition = vimeoPlayer_video.currentPosition
                        stWatchedTime = currentPosition / 1000
                        Log.d("stWatchedTimeSp", stWatchedTime.toString())
                        playVideoPlayer(stWatchedTime, stVideoMid, stWatchedTime_local)

                    } else if (stVideoType.equals("High")) {
                        val currentPosition = vimeoPlayer_video.currentPosition
                        stWatchedTime = currentPosition / 1000
                        Log.d("stWatchedTimeSp", stWatchedTime.toString())
                        playVideoPlayer(stWatchedTime, stVideoHigh, stWatchedTime_local)

                    }
                }
                isFirstTime = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // stIsLiked is the value read at the top of this init call, not a live read of the
        // preference.
        img_like.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                likeDislikeVideo(stIsLiked)
            }

        })

        img_bookmark.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                bookmarkVideo(stIsBookmark)
            }
        })

        img_download.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {

                // The download always uses the low-quality URL.
                val fileURL = stVideoLow
                val url: URL
                try {
                    url = URL(fileURL)
                    // url.file includes any query string, so File(path).name is everything after
                    // the last slash of the path and query together.
                    val path = url.file
                    val f = File(path)

                    val filename: String = f.name
                    print(filename)
                    st_timeStamp = f.name
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }



                val Root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(Root,CommonVariables.stImagePath)
                if(!file.exists()) {
                    file.mkdirs()
                }
                val file_f = File(
                    Root,
                    CommonVariables.stImagePath + File.separator + st_timeStamp
                ).absolutePath

                val ff = File(file_f)
                Log.d("file_f", ff.toString())

                // An existing file counts as already downloaded and is decrypted for playback.
                // Otherwise the task downloads the file and then encrypts it.
                if(ff.exists()) {
                    Toast.makeText(this@VideoPageActivity,"Already downloaded! Please Check your file manager",Toast.LENGTH_LONG).show()
                    decrypt(file_f)
                } else {
                    // The URL becomes params[0] of doInBackground.
                    DownloadFileFromURL(this@VideoPageActivity, st_timeStamp).execute(fileURL);
                }
            }

        })

        // Runs on every init call, so each like or bookmark success fetches the list again.
        getRelatedVideos()

    }

    /**
     * Reverses DownloadFileFromURL.encrypt by using the same transformation, key bytes and IV,
     * which CTR mode needs to regenerate the same keystream. The output has the same length as the
     * input because CTR adds no padding.
     */
    fun decrypt(path: String) {
        val data = ByteArray(8192)
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        val keyStr = "YOUR_16_BYTE_KEY"
        val key = SecretKeySpec(keyStr.toByteArray(), "AES")
        val initializationVector = ByteArray(16)
        val ivSpec = IvParameterSpec(initializationVector)
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)

        // Reading and writing run on the calling thread, here the click handler, so the UI waits
        // until the whole file is done.
        val `in`: InputStream = FileInputStream(path)
        val oin : InputStream = CipherInputStream(`in`, cipher)
        // write to a temporary file, which is played; the encrypted download stays as it is
        val tempFile = File("$path.tmp")
        // Each call overwrites the .tmp copy next to the encrypted file.
        val out: OutputStream = FileOutputStream(tempFile)


        // Copies in 8192-byte chunks; a read of -1 marks the end of the stream.
        while (true) {
            val bytesRead = oin.read(data)
            if (bytesRead == -1) {
                break

            } else {
                out.write(data, 0, bytesRead)
            }
        }

        out.close()
        oin.close()
        Log.d("DeCryptionDone", "Done")

        // Switches the player to the decrypted copy after 2000 ms, posted to the looper of the
        // calling thread, which here is the main thread.
        Handler().postDelayed(Runnable {
            val videoURI : Uri = Uri.parse(tempFile.path)
            Log.d("Video Player", tempFile.path)

            vimeoPlayer_video.setVideoURI(videoURI)
        }, 2000)

    }

    private fun getRelatedVideos() {
        val user_id: String? = pref.getString("stUserId", "")
        val user_type: String? = pref.getString("stUserType", "")
        val stToken: String = pref.getString("stToken", "").toString()

        // Values are inserted verbatim between quotes. The category comes from "catId", which
        // partItemClicked updates.
        val inputData =
            "{\"userid\": \"" + user_id + "\"," +
                    "\"user_type\": \"" + user_type + "\"," +
                    "\"cat_id\":\"" + pref.getString("catId", "") + "\"}"
        Log.d("inputData", inputData)

        callRelatedVideoAPI(inputData, stToken, CommonVariables.GET_RELATED_VIDEO_URL)

    }

    private fun callRelatedVideoAPI(inputData: String, stToken: String, apiURL: String) {

        // The non-cancelable dialog blocks input until the reply or error handler dismisses it.
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()

        // Cleared before the request, so the list stays empty if the reply fails.
        relatedVideoItemList.clear()



        // Each call builds its own request queue.
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)

        //creating volley string request
        val relatedVideoStringRequest = object : StringRequest(
            Request.Method.POST, apiURL,
            Response.Listener { response->
                if (pDialog.isShowing) pDialog.dismiss()


                try {
                    Log.d("ResponseRelated::::", response.toString())
                    val jObject = JSONObject(response)
                    val status = jObject.getString("status")
                    Log.d("status_login", status)
                    // Only "200" fills the list, and "401" goes to the splash screen. Any other
                    // status just dismisses the dialog and leaves the list empty.
                    if (status.equals("200")) {
                        val jsonArray: JSONArray = jObject.getJSONArray("data")

                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)

                            //getting header
                            val stCatId = obj.getString("cat_id")
                            // Overwritten for each category, so with several categories the
                            // heading shows the last one.
                            catName = obj.getString("category_name").toString()

                            val Jarray = obj.getJSONArray("videodetails")
                            //getting part header data
                            for (i1 in 0 until Jarray.length())
                            {
                                val videoObject = Jarray.getJSONObject(i1)
                                val stThumbnail = videoObject.getString("thumbnail_small")
                                val stTitle = videoObject.getString("title")
                                val duration = videoObject.getString("duration")
                                // toFloat and toInt throw on non-numeric text, and the catch below
                                // turns that into the ExceptionError screen.
                                val stDuration = duration.toFloat()
                                val watchTime = videoObject.getString("watch_time")
                                // These locals shadow the fields with the same names, so the
                                // current video's fields are left untouched.
                                val stWatchedTime = watchTime.toInt()
                                val stVideoId = videoObject.getString("video_id")
                                val stTotalLikes = videoObject.getString("total_likes")
                                val stIsLike = videoObject.getString("like_dislike")
                                val stIsBookMarked = videoObject.getString("is_bookmarked")
                                val stVideoHigh = videoObject.getString("video_url3")
                                val stVideoMid = videoObject.getString("video_url2")
                                val stVideoLow = videoObject.getString("video_url1")
                                val stVideoURL = videoObject.getString("videoUrl")
                                // Each model receives its own video's quiz array, even though the
                                // field is reassigned on every pass.
                                arr_quiz_api = videoObject.getJSONArray("quiz")
                                arr_quiz_len = arr_quiz_api.length()
                                // For example, 45 watched seconds of a 180.0 duration gives 4500 /
                                // 180.0 = 25. A zero duration gives NaN, which becomes 0, or
                                // Infinity, which becomes Int.MAX_VALUE.
                                watched_percentage = (stWatchedTime * 100 / stDuration).toInt()
                                Log.d(
                                    "watched_percentage",
                                    watched_percentage.toString()
                                )
                                getCatDataModel = GetCatDataModel(
                                    stThumbnail, stTitle, watched_percentage!!.toInt(), "Yes",
                                    stVideoId, stTotalLikes, stIsLike,
                                    stIsBookMarked, stVideoHigh, stVideoMid, stVideoLow,
                                    stVideoURL, stCatId, stDuration, stWatchedTime,arr_quiz_api, arr_quiz_len
                                )
                                relatedVideoItemList.add(getCatDataModel)
                            }
                        }

                        // Called only after every category has been read, so the adapter sees the
                        // full list.
                        setAdapterToList()

                    } else if (status.equals("401")) {
                        //Invalid User
                        goToSplash()
                    }
                } catch (e: Exception) {
                    // Any parse or conversion failure opens ExceptionError on top of this screen,
                    // which stays open.
                    val intent = Intent(this@VideoPageActivity, ExceptionError::class.java)
                    intent.putExtra("comingFrom", "Others")
                    startActivity(intent)
                }


            },
            Response.ErrorListener() { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i(
                    "This is the error",
                    "Error :" + error.toString()
                )

                // Network and HTTP errors go to the shared Volley error handler after the dialog
                // closes.
                Fun.Variables.showVolleyException(error, this@VideoPageActivity)
            }) {

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            // The token is sent as the bare Authorization value, with no scheme prefix.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = stToken
                return headers
            }

            override fun getBody(): ByteArray {
                return inputData.toByteArray(Charsets.UTF_8)
            }
        }

        // Caching is off, so each init fetches fresh counts and watch times.
        relatedVideoStringRequest.setShouldCache(false)

        //adding the string request to request queue
        requestQueue.add(relatedVideoStringRequest)

    }

    private fun setAdapterToList() {
        tv_related_vid.setText(catName)
        relatedVideo_adapter = BookmarkVideoAdapter_kotlin(
            relatedVideoItemList,
             { partItem: GetCatDataModel -> partItemClicked(partItem) }, this
        )
        // The guard keeps a single spacing decoration even though init, and therefore this method,
        // can run many times.
        if (recycler_view_video.itemDecorationCount == 0) recycler_view_video.addItemDecoration(GridSpacingItemDecoration(1, 2, true))
        // One column, so the grid lays items out as a vertical list.
        val mLayoutManager = GridLayoutManager(this, 1)
        recycler_view_video.setLayoutManager(mLayoutManager);
        recycler_view_video.isNestedScrollingEnabled = true
        recycler_view_video.adapter = relatedVideo_adapter
    }

    /**
     * Switches to another related video: it saves the current video's progress first, then writes
     * the chosen video's details into the same keys onCreate reads, and restarts this activity.
     */
    private fun partItemClicked(partItem: GetCatDataModel) {
        saveWatchedTimed()
        stWatchedTime = partItem.stWatchedTime
        Log.d("stWatchedTimeSp", stWatchedTime.toString())
        stVideoLow = partItem.stVideoLow.toString()
        stVideoMid = partItem.stVideoMid.toString()
        stVideoHigh = partItem.stVideoHigh.toString()

        tv_welcome_title.text = partItem.stTitle

        //play video
        type_of_video.clear()
        //initialise data
        if (!stVideoLow.equals("")) {
            // Same load sequence as onCreate. stWatchedTime_local still belongs to the previous
            // video here, but the restart below recomputes it for the new id.
            type_of_video.add("Low")
            playVideoPlayer(stWatchedTime, stVideoLow, stWatchedTime_local)
        }

        if (!stVideoMid.equals("")) {
            type_of_video.add("Medium")
            playVideoPlayer(stWatchedTime, stVideoMid, stWatchedTime_local)
        }

        if (!stVideoHigh.equals("")) {
            type_of_video.add("High")
            playVideoPlayer(stWatchedTime, stVideoHigh, stWatchedTime_local)

        }

        if(!stVideoLow.equals("")) {
            playVideoPlayer(stWatchedTime, stVideoLow, stWatchedTime_local)
        } else if (!stVideoMid.equals("")) {
            playVideoPlayer(stWatchedTime, stVideoMid, stWatchedTime_local)
        } else if (!stVideoHigh.equals("")) {
            playVideoPlayer(stWatchedTime, stVideoHigh, stWatchedTime_local)
        }

        pref = getSharedPreferences(CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // restarted activity already reads these values.
        pref.edit().putString("catId", partItem?.catId).apply()
        pref.edit().putString("videoId", partItem?.stVideoid).apply()
        pref.edit().putString("stSelectedDuration", partItem.stDuration.toString()).apply()
        pref.edit().putInt("stSelectedWatchTime", partItem.stWatchedTime).apply()
        pref.edit().putString("stSelectedLikeNo", partItem?.stLikedNo).apply()
        pref.edit().putString("stSelectedIsLiked", partItem.stIsLike).apply()
        pref.edit().putString("stSelectedIsBookmarked", partItem.stIsBookmarked).apply()
        pref.edit().putString("stSelectedVideoLow", partItem?.stVideoLow).apply()
        pref.edit().putString("stSelectedVideoMid", partItem?.stVideoMid).apply()
        pref.edit().putString("stSelectedVideoHigh", partItem?.stVideoHigh).apply()
        pref.edit().putString("stSelectedVideoURL", partItem?.stVideoURL).apply()
        pref.edit().putString("stSelectedVideoTitle", partItem?.stTitle).apply()
        pref.edit().putString("stSelectedVideoId", partItem.stVideoid).apply()
        // Stored as JSON text, which onCreate parses back into arr_quiz.
        pref.edit().putString("QuizjsonArray", partItem.arr_quiz.toString()).apply()


        // Restarts instead of refreshing in place, because onCreate rebuilds the quality list,
        // quizzes, header and related list from the keys just written.
        intent = Intent(this, VideoPageActivity::class.java)
        startActivity(intent)
        finishscreen(this)
    }

    private fun bookmarkVideo(stIsBookmark: String?) {
        var stStatus = ""
        // The status sent is the state before the tap, so "0" means not yet bookmarked, while the
        // stored flag is flipped now, before the server answers. A flag other than "0" or "1"
        // sends an empty status and stores nothing.
        if (stIsBookmark == "0") {
            stStatus = "0"
            pref.edit().putString("stSelectedIsBookmarked", "1").apply()
        } else if (stIsBookmark == "1") {
            stStatus = "1"
            pref.edit().putString("stSelectedIsBookmarked", "0").apply()
        }

        val user_id: String? = pref.getString("stUserId", "")
        // Read from "videoId", which partItemClicked writes.
        val videoId: String? = pref.getString("videoId", "")
        val stToken: String = pref.getString("stToken", "").toString()

        val BOOKMARK_VIDEO_URL = CommonVariables.BOOKMARK_VIDEO_URL
        Log.d("bookmarkURL", BOOKMARK_VIDEO_URL)
        //creating server parameter
        val inputData =
            "{\"user_id\":\"" + user_id + "\"," +
                    "\"video_id\":\"" + videoId + "\"," +
                    "\"status\":\"" + stStatus + "\"" +
                    "}"
        Log.d("inputData", inputData)

        callBookmarkAPI(BOOKMARK_VIDEO_URL, inputData, stToken)
    }

    private fun callBookmarkAPI(BOOKMARK_VIDEO_URL: String, inputData: String, stToken: String) {

        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()

        val requestQueue: RequestQueue = Volley.newRequestQueue(this)

        //creating volley string request
        val bookmarkStringRequest = object : StringRequest(
            Request.Method.POST, BOOKMARK_VIDEO_URL,
            Response.Listener { response->
                if (pDialog.isShowing) pDialog.dismiss()

                try {
                    Log.d("Response::::", response.toString())
                    val jObject = JSONObject(response)
                    val status = jObject.getString("status")
                    Log.d("status_login", status)
                    if (status.equals("200")) {
                        val msg = jObject.getString("msg")
                        // init redraws the icon from the already flipped flag and rewires the
                        // listeners. Other statuses leave the flipped flag in place.
                        init()

                    } else if (status.equals("401")) {
                        //Invalid User
                        goToSplash()
                    }
                } catch (e: Exception) {
                    val intent = Intent(this@VideoPageActivity, ExceptionError::class.java)
                    intent.putExtra("comingFrom", "Others")
                    startActivity(intent)
                }

            },
            Response.ErrorListener() { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i(
                    "This is the error",
                    "Error :" + error.toString()
                )

                Fun.Variables.showVolleyException(error, this@VideoPageActivity)
            }) {

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = stToken
                return headers
            }

            override fun getBody(): ByteArray {
                return inputData.toByteArray(Charsets.UTF_8)
            }
        }

        bookmarkStringRequest.setShouldCache(false)
        //adding the string request to request queue
        requestQueue.add(bookmarkStringRequest)
    }

    private fun likeDislikeVideo(stIsLiked: String?) {
        var stLikeStatus = ""
        var stStatus = ""
        val user_id: String? = pref.getString("stUserId", "")
        val videoId: String? = pref.getString("videoId", "")
        val stToken: String = pref.getString("stToken", "").toString()

        // "0" and "2" both count as not liked. For example, count "12" with flag "0" stores "1"
        // and "13" and sends like_status 1 with status 0. Flag "1" stores "0" and "11" and sends
        // like_status 0 with status 1.
        if (stIsLiked == "0" || stIsLiked == "2") {
            // toInt throws NumberFormatException on a non-numeric count; there is no try around
            // this call.
            stTotalLikes = stLikedNo.toInt() + 1
            stLikeStatus = "1"
            pref.edit().putString("stSelectedIsLiked", "1").apply()
            pref.edit().putString("stSelectedLikeNo", stTotalLikes.toString()).apply()
            stStatus = "0"
        } else if (stIsLiked == "1") {
            pref.edit().putString("stSelectedIsLiked", "0").apply()
            stTotalLikes = stLikedNo.toInt() - 1
            stLikeStatus = "0"
            pref.edit().putString("stSelectedLikeNo", stTotalLikes.toString()).apply()
            stStatus = "1"
        }

        val LIKE_DISLIKE_VIDEO_URL = CommonVariables.LIKE_DISLIKE_VIDEO_URL
        //creating server parameter
        val inputData =
            "{\"user_id\": \"" + user_id + "\"," +
                    "\"video_id\": \"" + videoId + "\"," +
                    "\"like_status\": \"" + stLikeStatus + "\"," +
                    "\"status\": \"" + stStatus + "\"}"
        Log.d("inputDataLike", inputData)

        callAPI(LIKE_DISLIKE_VIDEO_URL, inputData, stToken)
    }

    private fun callAPI(LIKE_DISLIKE_VIDEO_URL: String, inputData: String, stToken: String) {

        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()

        val requestQueue: RequestQueue = Volley.newRequestQueue(this)

        //creating volley string request
        val likeStringRequest = object : StringRequest(
            Request.Method.POST, LIKE_DISLIKE_VIDEO_URL,
            Response.Listener { response->
                if (pDialog.isShowing) pDialog.dismiss()

                try {
                    Log.d("Response::::", response.toString())
                    val jObject = JSONObject(response)
                    val status = jObject.getString("status")
                    Log.d("status_login", status)
                    if (status.equals("200")) {
                        val msg = jObject.getString("msg")
                        // As with bookmarks, init redraws from the stored flag and count and
                        // replaces the listeners.
                        init()

                    } else if (status.equals("401")) {
                        //Invalid User
                        goToSplash()
                    }
                } catch (e: Exception) {
                    val intent = Intent(this@VideoPageActivity, ExceptionError::class.java)
                    intent.putExtra("comingFrom", "Others")
                    startActivity(intent)
                }


            },
            Response.ErrorListener() { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i(
                    "This is the error",
                    "Error :" + error.toString()
                )

                Fun.Variables.showVolleyException(error, this@VideoPageActivity)
            }) {

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = stToken
                return headers
            }

            override fun getBody(): ByteArray {
                return inputData.toByteArray(Charsets.UTF_8)
            }
        }

        likeStringRequest.setShouldCache(false)

        //adding the string request to request queue
        requestQueue.add(likeStringRequest)
    }

    private fun playVideoPlayer(
        stWatchedTime: Int,
        stVideoURL: String,
        stWatchTimeLocal: Int
    ) {

        Log.d("stWatchedTimeDemo", stWatchedTime.toString())
        Log.d("stWatchTimeLocal", stWatchTimeLocal.toString())
        vimeoPlayer_video.setVideoPath(stVideoURL)

        // Seeks to the larger of the two saved seconds, in milliseconds. For example, server 30
        // and local 45 give seekTo(45000), and server 50 and local 45 give seekTo(50000).
        if (stWatchTimeLocal == stWatchedTime) vimeoPlayer_video.seekTo(stWatchedTime * 1000) else if (stWatchTimeLocal > stWatchedTime) vimeoPlayer_video.seekTo(
            stWatchTimeLocal * 1000
        ) else vimeoPlayer_video.seekTo(
            stWatchedTime * 1000
        )

    }

    /**
     * Reached on a 401 status from any of the three API calls.
     */
    private fun goToSplash() {
        intent = Intent(this, SplashPageActivity::class.java)
        startActivity(intent)
        finishscreen(this)
    }

    /**
     * Nested class, not inner, so it holds only the Context passed in. It rebuilds the folder from
     * CommonVariables and names the file from stTimestamp.
     */
    class DownloadFileFromURL(context: Context, stTimestamp: String) : AsyncTask<String?, String?, String?>() {
        val ctx: Context

        var stTimestamp: String

        init {
            this.ctx = context
            this.stTimestamp = stTimestamp
        }
        /**
         * Created in onPreExecute, which AsyncTask runs on the main thread before progress updates
         * and onPostExecute use it.
         */
        lateinit var ppDialog:ProgressDialog

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        override fun onPreExecute() {
            super.onPreExecute()
            ppDialog = ProgressDialog(ctx)
            ppDialog!!.setMessage("Downloading file. Please wait...")
            ppDialog!!.setIndeterminate(false)
            ppDialog!!.max = 100
            ppDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            ppDialog!!.setCancelable(false)
            ppDialog!!.show()
        }

        /**
         * Downloading file in background thread
         */
        override fun doInBackground(vararg params: String?): String? {
            // Runs on a worker thread, so it must not touch views; progress reaches the dialog
            // through publishProgress.
            var count: Int
            try {
                val url = URL(params[0])
                val connection = url.openConnection()
                connection.connect()

                // Total size from the first connection; URLConnection reports -1 when the server
                // sends no length.
                val lenghtOfFile = connection.getContentLength()

                // download the file
                val input: InputStream = BufferedInputStream(url.openStream(), 8192)

                // Same folder and file name that init checks for an existing download.
                val file = File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS),CommonVariables.stImagePath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val output = FileOutputStream(file.toString() + File.separator + stTimestamp)
                val data = ByteArray(1024)
                var total: Long = 0
                while (input.read(data).also { count = it } != -1) {
                    // For example, 512000 of 1024000 bytes publishes "50". A length of 0 makes the
                    // Long division throw, which the catch reports as a failure, and a length of
                    // -1 gives negative percentages.
                    total += count.toLong()
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (total * 100 / lenghtOfFile).toInt())
                    output!!.write(data, 0, count)
                }

                // flushing output
                output!!.flush()

                // closing streams
                output.close()
                input.close()
            } catch (e: Exception) {
                // The exception text is returned so onPostExecute can tell that the download
                // failed.
                Log.e("Error:::::: ", e.toString())
                return e.toString()
            }
            // null tells onPostExecute the download succeeded.
            return null
        }

        /**
         * Updating progress bar
         */
        override fun onProgressUpdate(vararg progress: String?) {
            // setting progress percentage
            ppDialog.setProgress(progress[0]!!.toInt())
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        override fun onPostExecute(file_url: String?) {
            // dismiss the dialog after the file was downloaded
            ppDialog.dismiss()
            // Rebuilds the same path that doInBackground wrote to.
            val Root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file_f  = File(
                Root,
                CommonVariables.stImagePath + File.separator + stTimestamp
            ).absolutePath

            val ff = File(file_f)
            // doInBackground returns its error when the download failed
            if (file_url != null) {
                // Removes the partial file, so init will not later treat it as a finished
                // download.
                ff.delete()
                Toast.makeText(ctx, "Download failed", Toast.LENGTH_LONG).show()
                return
            }
            Toast.makeText(ctx, "Successfully download", Toast.LENGTH_LONG).show()
            // Encryption runs here on the main thread and replaces the plain download under the
            // same name.
            encrypt(file_f)
            Log.d("file_f_post", ff.toString())
            Log.d("file_f_path", file_f.toString())

        }


        /**
         * Encrypts the whole file into path.tmp, then renames it over path, so on success only the
         * ciphertext remains under the original name.
         */
        fun encrypt(path: String) {
            val data = ByteArray(8192)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            val keyStr = "YOUR_16_BYTE_KEY"
            val key = SecretKeySpec(keyStr.toByteArray(), "AES")
            val initializationVector = ByteArray(16)
            val ivSpec = IvParameterSpec(initializationVector)
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec)

            val input: InputStream = FileInputStream(path)
            // write to a temporary file, which then replaces the original
            val tempFile = File("$path.tmp")
            // CipherOutputStream encrypts as it writes, and closing it finishes the cipher, which
            // has to happen before the rename.
            val output: OutputStream = CipherOutputStream(FileOutputStream(tempFile), cipher)

            while (true) {
                val bytesRead = input.read(data)
                if (bytesRead == -1) {
                    break
                } else {
                    output.write(data, 0, bytesRead)
                }
            }

            output.close()
            input.close()
            // Replaces the plain file in place, so the existence check in init then finds the
            // encrypted version.
            tempFile.renameTo(File(path))

            Log.d("Encryption", "Done")
            // Shown after the rename, on the main thread that called onPostExecute.
            Toast.makeText(ctx, "Encryption Done", Toast.LENGTH_LONG).show()
        }

    }
}
