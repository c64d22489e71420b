/*
 * Plays one remote video in a FullscreenVideoLayout. onCreate links the layout to this activity.
 * Each onResume, including the first one after onCreate, resets the layout and sets its source
 * again from VIDEO_PATH.
 */
package com.selravex.lms

import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.github.rtoshiro.view.video.FullscreenVideoLayout

import java.io.IOException

class MainActivity : AppCompatActivity() {
    var VIDEO_PATH =
        "https://player.vimeo.com/external/363285523.hd.mp4?s=VIMEO_SIGNATURE_PLACEHOLDER&profile_id=174"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        var videoView: FullscreenVideoLayout = findViewById(R.id.videoview)

        videoView.setActivity(this)

    }

    override fun onResume() {
        super.onResume()

        var videoView: FullscreenVideoLayout = findViewById(R.id.videoview)
        // A failed source load is only logged, so the layout stays without a video.
        try {
            videoView.reset()
            videoView.setVideoPath(VIDEO_PATH)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }
}
