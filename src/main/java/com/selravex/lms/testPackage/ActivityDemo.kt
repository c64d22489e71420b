/*
 * Inflates the PDF reader layout and logs under tag IM when created, paused and stopped, so the
 * order of these lifecycle calls can be followed in logcat.
 */
package com.selravex.lms.testPackage

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.selravex.lms.R

class ActivityDemo : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_reader)
        Log.d("IM","OnCreate");
    }

    override fun onPause() {
        super.onPause()
        Log.d("IM","OnPause");
    }

    override fun onStop() {
        super.onStop()
        Log.d("IM","OnStop");
    }
}
