/*
 * Shows an about screen whose HTML text comes from shared preferences; both its custom action bar
 * back button and the system back key open HomePageActivity.
 */
package com.selravex.lms.dashboard

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings

class AboutBtActivity : AppCompatActivity() {
    lateinit var pref: SharedPreferences
    var stAboutGlaze: String = ""


    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed has already begun finishing this activity before the home page is
        // started.
        goBack()
    }

    private fun goBack() {
        intent = Intent(this@AboutBtActivity, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this@AboutBtActivity)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_bt)
        pref = this.getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)

        val actionBar = supportActionBar
        // Assigning displayOptions replaces all flags, leaving only the custom view shown.
        actionBar?.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        actionBar?.setDisplayShowCustomEnabled(true)

        // Inflate your custom layout:
        val customView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.custom_action_bar_layout, null)
        // The !! throws if the theme gives this activity no action bar.
        actionBar!!.customView = customView

        // Access the ImageButton of the custom action bar
        val imageButton: ImageButton = findViewById(R.id.action_bar_back)
        imageButton.setOnClickListener {
            goBack()
        }


    }

    override fun onResume() {
        super.onResume()
        // Read on each resume, so a value saved while this screen was hidden shows when it
        // returns.
        stAboutGlaze = pref.getString("stAboutGlaze", "").toString()
        // An empty value keeps whatever text the layout defines.
        if (!stAboutGlaze.equals("")) {
            val htmlText: Spanned = Html.fromHtml(stAboutGlaze)
            val textView: TextView = findViewById(R.id.tv_glaze_dec1)
            textView.text = htmlText
        }
    }
}
