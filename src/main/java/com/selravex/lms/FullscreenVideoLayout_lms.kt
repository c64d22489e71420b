package com.selravex.lms

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.VideoView
import java.io.IOException

/**
 * A VideoView with a fullscreen button, which turns the activity given to setActivity to landscape
 * and back to portrait.
 */
class FullscreenVideoLayout_lms(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val videoView = VideoView(context)
    private val fullscreenButton = Button(context)
    private lateinit var hostActivity: Activity
    private var isFullscreen = false

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        fullscreenButton.setText(R.string.video_fullscreen)
        fullscreenButton.setOnClickListener {
            isFullscreen = !isFullscreen
            hostActivity.requestedOrientation =
                if (isFullscreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            fullscreenButton.setText(if (isFullscreen) R.string.video_exit_fullscreen else R.string.video_fullscreen)
        }
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setActivity(activity: Activity) {
        hostActivity = activity
    }

    /** Loads the video at the path (a file or a URL) and starts it. */
    @Throws(IOException::class)
    fun setVideoPath(path: String) {
        videoView.setVideoPath(path)
        videoView.start()
    }
}
