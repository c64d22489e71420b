/*
 * Shows the version-check screen. Tapping its try-again text sends an ACTION_VIEW intent for a
 * market details URI, which opens this app's store listing so the user can update.
 */
package com.selravex.lms.commonPages

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.selravex.lms.R

class ForceUpdateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_check)
        findViewById<TextView>(R.id.txt_try_again).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selravex.lms"))
            startActivity(i)
        }
    }
}
