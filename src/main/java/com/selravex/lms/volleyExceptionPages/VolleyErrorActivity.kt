package com.selravex.lms.volleyExceptionPages

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.loginPage.SplashPageActivity

/**
 * The error screens' shared page: shows the subclass's message. "Try again" starts the splash page
 * again when it came from there ("comingFrom" = "Splash"); otherwise it closes, back to the screen
 * the user was on.
 */
open class VolleyErrorActivity(private val message: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_volley_error)
        findViewById<TextView>(R.id.tv_error_msg).setText(message)
        findViewById<Button>(R.id.btn_try_again).setOnClickListener {
            // Only the splash page passes "Splash". A missing extra reads as null and, like any
            // other value, just closes this page.
            if (intent.getStringExtra("comingFrom") == "Splash") {
                // The splash page is started fresh rather than returned to, and this page closes
                // in both cases.
                startActivity(Intent(this, SplashPageActivity::class.java))
            }
            Fun.Variables.finishscreen(this)
        }
    }
}
