package com.selravex.lms.loginPage

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun

/**
 * The way in for a user without a session: log in or register. Both screens come back here on
 * Back, so this one finishes behind them.
 */
class WelcomePageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_page)

        findViewById<Button>(R.id.btn_welcome_login).setOnClickListener {
            startActivity(Intent(this, LoginPageActivity::class.java))
            // The next screen is started before this one is finished. The register button does the
            // same.
            Fun.Variables.finishscreen(this)
        }
        findViewById<Button>(R.id.btn_welcome_register).setOnClickListener {
            startActivity(Intent(this, RegistrationActivity::class.java))
            Fun.Variables.finishscreen(this)
        }
    }
}
