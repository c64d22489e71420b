/*
 * A base screen that sets up a shared navigation drawer and sends each drawer item to its own
 * activity. initNavigationDrawer must run on a layout holding the toolbar, drawer_layout and
 * nav_view ids, since it looks them up and fills the lateinit view fields; before that call those
 * fields and preferences are unset. onNavigationItemSelected replaces the activity's intent with
 * one for the chosen screen, starts it in a new, cleared task and calls Vari.finishscreen. The
 * BizTool item first checks runtime permission; if that is not granted, result_code keeps the
 * request code so onRequestPermissionsResult can launch BizToolSelData once the answer arrives.
 */
package com.selravex.lms.commonPages

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.selravex.lms.R
import com.selravex.lms.biztool.BizToolSelData
import com.selravex.lms.commonPages.Fun.Variables as Vari
import com.selravex.lms.dashboard.AboutBtActivity
import com.selravex.lms.dashboard.BookmarkListActivity
import com.selravex.lms.dashboard.HomePageActivity
import com.selravex.lms.dashboard.LibraryActivityJava
import com.selravex.lms.loginPage.LogoutActivity
import com.selravex.lms.profile.ChangePasswordActivity
import com.selravex.lms.profile.EditProfile
import com.selravex.lms.profile.OtherAppActivity
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

open class BaseActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Filled from the stUserName preference in initNavigationDrawer and shown in the drawer
     * header.
     */
    var st_userName = ""
    var stUserName = ""
    /**
     * Profile picture location read from preferences; the header image is loaded from it only when
     * it is neither empty nor "null".
     */
    var st_profilePic = ""
    /**
     * Assigned in initNavigationDrawer, so reading it before that call throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    /**
     * Holds the last result of Vari.checkRunTimePermission, and is set true when the permission
     * answer grants access.
     */
    var permission_status = false
    /**
     * Request code matched in onRequestPermissionsResult; it stays 0 until the BizTool item finds
     * permission missing.
     */
    var result_code = 0

    /**
     * The view fields below are bound only by initNavigationDrawer and then kept for subclasses to
     * use.
     */
    lateinit var toolbar: Toolbar
    lateinit var drawer_layout:DrawerLayout
    lateinit var navigationView:NavigationView
    lateinit var header:View
    lateinit var tvCustomerName:TextView
    lateinit var imageView:CircleImageView

    fun initNavigationDrawer() {
        preferences = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Activity.MODE_PRIVATE)
        toolbar = findViewById(R.id.toolbar)
        // Tapping anywhere on the toolbar opens HomePageActivity and then passes this screen to
        // Vari.finishscreen.
        toolbar.setOnClickListener {
            val displaydashboard = Intent(this@BaseActivity, HomePageActivity::class.java)
            startActivity(displaydashboard)
            Vari.finishscreen(this@BaseActivity)
        }

        setSupportActionBar(toolbar)
        drawer_layout = findViewById(R.id.drawer_layout)
        // The toggle connects the drawer to the toolbar's navigation icon, and syncState below
        // makes the icon match whether the drawer is open or closed.
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.setDrawerListener(toggle)
        toggle.syncState()
        navigationView = findViewById(R.id.nav_view)
        navigationView.setBackgroundResource(R.color.dash_bg_color)
        navigationView.itemTextColor = ContextCompat.getColorStateList(this, R.color.color_white)
        // A null tint list leaves the menu icons in their own colours instead of tinting them.
        navigationView.itemIconTintList = null

        // Clearing before inflating means a second call to initNavigationDrawer does not add
        // duplicate menu items.
        navigationView.menu.clear()
        navigationView.inflateMenu(R.menu.nav_drawer_item)
        navigationView.setNavigationItemSelectedListener(this)
        // show the user's name and profile picture in the drawer header
        header = navigationView.getHeaderView(0)
         tvCustomerName = header.findViewById(R.id.tvCustomerName)
         imageView = header.findViewById(R.id.imageView)

        // toString turns a null result into the text "null", which is why the checks below reject
        // "null" in any case as well as the empty string.
        st_profilePic = preferences.getString("stProfilePic", "").toString()
        st_userName = preferences.getString("stUserName", "").toString()
        if (!st_profilePic.equals("null", true) && !st_profilePic.equals("", true)) {
            // The picture is resized to 200 by 200 pixels, and the customer drawable is shown
            // while it loads and if loading fails.
            val requestCreator = Picasso.with(this).load(st_profilePic).resize(200, 200)
                .placeholder(R.drawable.customer).error(R.drawable.customer)
            requestCreator.into(imageView)
        }

        // When no name is stored, the header keeps whatever text its layout already has.
        if (!st_userName.equals("null", true) && !st_userName.equals("", true)) {
            tvCustomerName.text = st_userName
        }
    }
    /**
     * Every branch repeats the same launch steps for a different target; an id that matches no
     * branch only closes the drawer. The method always returns true, so the tapped item is treated
     * as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        // Starts as the current intent and is replaced inside whichever branch matches.
        var planIntent = intent

        if (id == R.id.lms_home) {
            planIntent = Intent(this, HomePageActivity::class.java)
            // Assigning intent calls setIntent, so later reads of intent on this activity return
            // the new target intent.
            intent = planIntent
            // CLEAR_TASK together with NEW_TASK starts the target as the only activity in a fresh
            // task, so Back does not return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        }  else if (id == R.id.lms_profile) {
            planIntent = Intent(this, EditProfile::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        }else if (id == R.id.lms_logout) {
            planIntent = Intent(this, LogoutActivity::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        } else if (id == R.id.lms_bookmark) {
            planIntent = Intent(this, BookmarkListActivity::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        } else if (id == R.id.lms_about_bt) {
            planIntent = Intent(this, AboutBtActivity::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        } else if (id == R.id.lms_change_pwd) {
            planIntent = Intent(this, ChangePasswordActivity::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        } else if (id == R.id.lms_report_card) {
            planIntent = Intent(this, StudentCardReport::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        } else if (id == R.id.lms_msg_center) {
            planIntent = Intent(this, LibraryActivityJava::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        } else if (id == R.id.lms_cross_app) {
            planIntent = Intent(this, OtherAppActivity::class.java)
            intent = planIntent
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            Vari.finishscreen(this)
        }
        else if (id == R.id.lms_glaze_tool) {
            // this is for glaze tool BizTool

            permission_status = Vari.checkRunTimePermission(this);
            // Logged before branching, so the log shows whether the screen opened at once or waits
            // for the permission answer.
            Log.d("permission_status",""+permission_status)
            if(permission_status){
                planIntent = Intent(this, BizToolSelData::class.java)
                intent = planIntent
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                Vari.finishscreen(this)

            }else{
                // checkRunTimePermission has asked already; only its request code is stored so
                // onRequestPermissionsResult can match the answer.
                result_code =  Vari.Request_Id_Multiple_Permissions
            }

        }

        // The drawer is closed on every path, including when a permission answer is still pending.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Only answers whose request code equals result_code are acted on; any other request code is
     * just passed to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only requests started from the drawer's BizTool item are handled here. result_code stays
        // 0 until a request has been made.
        // An empty result array means the request was cancelled, and nothing is done.
        if(requestCode == result_code && grantResults.isNotEmpty()){
            // Only the first permission in the result is checked.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The grant is recorded here, then BizToolSelData is launched with the same
                // cleared-task flags used by the drawer items.
                permission_status=true
                var planIntent = intent
                planIntent = Intent(this, BizToolSelData::class.java)
                intent = planIntent
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                Vari.finishscreen(this)

            } else {
                // The denial case is passed to FunJava.alertErrorforPermission with this activity,
                // and no screen is opened.
                FunJava.alertErrorforPermission(this)
            }

        }
    }
}
