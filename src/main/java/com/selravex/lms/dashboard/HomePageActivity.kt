/*
 * Builds the home screen. Two tabs swap a fresh CourseFragment or QuizFragment into
 * home_container. Three buttons open search, notices and the education card through open(), which
 * finishes home behind them. Search hands its keyword over through the shared preferences rather
 * than the intent.
 */
package com.selravex.lms.dashboard

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.selravex.lms.R
import com.selravex.lms.commonPages.BaseActivity
import com.selravex.lms.commonPages.Fun

/**
 * Home: the drawer, the courses and quizzes tabs, search, notices and the education card. Started
 * with "pushnotification" = "yes" it shows the pushed title and message.
 */
class HomePageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        initNavigationDrawer()

        val tabs = findViewById<TabLayout>(R.id.tab_home)
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_courses))
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_quizzes))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is courses and any other position is quizzes. A new fragment is made
                // on each switch, so the previous tab's fragment state is not kept.
                showFragment(if (tab.position == 0) CourseFragment() else QuizFragment())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The listener is added after the tabs, so the first tab's selection fired no callback and
        // the first fragment is shown here. This happens only on a first start, because on
        // recreation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            showFragment(CourseFragment())
        }

        // SearchedListActivity reads the keyword from the stored "query"
        findViewById<Button>(R.id.btn_search).setOnClickListener {
            val query = findViewById<EditText>(R.id.ed_search).text.toString().trim()
            // The text is trimmed first, so input of only spaces counts as empty.
            if (query == "") {
                Fun.Variables.alertError(this, "Please enter a word to search")
            } else {
                preferences.edit().putString("query", query).apply()
                open(SearchedListActivity::class.java)
            }
        }
        findViewById<Button>(R.id.btn_notices).setOnClickListener {
            open(HomeNoticeActivity::class.java)
        }
        findViewById<Button>(R.id.btn_education_card).setOnClickListener {
            open(EducationCardActivity::class.java)
        }

        // The savedInstanceState check keeps the dialog from showing again after rotation. A
        // missing title or message extra is passed as null.
        if (savedInstanceState == null && intent.getStringExtra("pushnotification") == "yes") {
            AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(intent.getStringExtra("title"))
                .setMessage(intent.getStringExtra("message"))
                .setPositiveButton("OK", null)
                .show()
        }
    }

    /**
     * replace removes whatever fragment the container held. commit runs the transaction
     * asynchronously.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_container, fragment)
            .commit()
    }

    // These screens come back by opening a new home page, so this one finishes behind them.
    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        Fun.Variables.finishscreen(this)
    }
}
