package com.selravex.lms.adapter

import android.app.IntentService
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.selravex.lms.commonPages.GlobalSettings
import org.json.JSONObject

/**
 * IntentService runs onHandleIntent on a worker thread, but the Volley callback fires after this
 * method returns; the response listener reads pref from this field and the watch time it sent.
 */
class WatchedVideoService : IntentService("WatchedVideoService"){
    var watchedTime=0
    var stToken=""
    lateinit var pref:SharedPreferences

    override fun onHandleIntent(intent: Intent?) {
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, MODE_PRIVATE)
        // Throws if started with a null intent. A missing "watchedSec" extra sends a watch time of
        // 0.
        watchedTime= intent!!.getIntExtra("watchedSec",0)
        Log.d("watchedTimeService111",""+watchedTime)
        val userId=intent.getStringExtra("userId")
        // toString() turns a missing token into the text "null", and that text is sent as the
        // Authorization header.
        stToken = intent.getStringExtra("stToken").toString()
        val videoId=intent.getStringExtra("videoId")
        val apiURL = GlobalSettings.CommonVariables.SAVE_WATCHED_TIME_URL

        // Built by string concatenation, so a quote in userId or videoId breaks the JSON.
        // watch_time is sent as a string, e.g. 125 becomes "125".
        val inputData =
            "{\"user_id\": \"" + userId + "\"," +
                    "\"video_id\": \"" + videoId + "\"," +
                    "\"watch_time\": \"" + watchedTime + "\"}"
        Log.d("inputData111", inputData)

        saveWatchedTime(inputData,stToken,apiURL)
    }


    private fun saveWatchedTime(inputData: String, stToken: String, apiURL: String) {
        // A new request queue is created for each intent handled, and stopped once its request ends.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        val savedTime = watchedTime
        val getResultData = WatchedVideoRequest(this,stToken,
            inputData,apiURL, Request.Method.POST, apiURL,
            Response.Listener<String> { response ->
                try {
                    Log.d("ResponseService111", "" + response.toString())
                    val obj = JSONObject(response)
                    // status 200 means the watched time was saved
                    val status_login = obj.getString("status");

                    Log.d("status_login", "" + status_login)
                    if (status_login == "200") {
                        obj.getString("msg");
                        // The last saved watch time is stored locally only after the server
                        // confirms it, and the cached lists are dropped so they show it. A failed
                        // save leaves the previous value in place.
                        pref.edit().putInt("stSelectedWatchTime", savedTime)
                            .putString("ResponseCourse", "").putString("ResponseQuiz", "").commit()
                    }

                } catch (e: Exception) {
                    Log.d("Exception::", "" + e.toString())
                }
            },WatchedVideoErrorListener)

        // Each POST must reach the server, so a cached response must never answer it.
        getResultData.setShouldCache(false)
        queue.add(getResultData)
    }
}
