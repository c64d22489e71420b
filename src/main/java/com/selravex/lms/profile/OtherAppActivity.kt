/*
 * Fetches the promotion list with a GET to Settings.Cross_App_Promote followed by this app's
 * package name. It fills appList from a "200" reply and refreshes the RecyclerView, whose inner
 * adapter reads appList directly. A "401" reply sends the user to the splash screen, and other
 * statuses show the server's "msg". Back, by system or by the action bar, opens a new
 * HomePageActivity.
 */
package com.selravex.lms.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.Settings
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dashboard.HomePageActivity
import com.selravex.lms.dataModel.AppPromotion_Model
import com.selravex.lms.databinding.CrossAppPromoteLayoutBinding
import com.selravex.lms.loginPage.SplashPageActivity
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Lists the apps promoted for this app's package id; each row's button opens the app when it is
 * installed, otherwise its store listing.
 */
class OtherAppActivity : AppCompatActivity() {
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Written only in the Volley response, which Volley delivers on the main thread, and read by
     * the adapter. Each change is followed by a notify.
     */
    var appList = ArrayList<AppPromotion_Model>()

    override fun onBackPressed() {
        // The default handling finishes this screen, and goBack then opens home.
        super.onBackPressed()
        goBack()
    }

    private fun goBack() {
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_app)
        val actionBar = supportActionBar
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar?.setDisplayShowCustomEnabled(true)
        // Inflated with no parent; the action bar supplies its layout parameters when the view is
        // set as its custom view.
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.custom_action_bar_layout, null)
        // Throws if the theme provides no action bar.
        actionBar!!.customView = v
        // The custom view is now part of the window, so the activity's findViewById reaches its
        // back button.
        findViewById<ImageButton>(R.id.action_bar_back).setOnClickListener { goBack() }

        val rvOtherApps = findViewById<RecyclerView>(R.id.rv_other_apps)
        rvOtherApps.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list and shows nothing until the response notifies it.
        rvOtherApps.adapter = OtherAppAdapter()
        // The package name is appended as it is, with no separator, so Cross_App_Promote must end
        // where the id begins.
        callApi(Settings.Cross_App_Promote + packageName)
    }

    private fun callApi(apiURL: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        val queue = Volley.newRequestQueue(this)
        val sr = StringRequest(Request.Method.GET, apiURL, Response.Listener { response ->
            if (pDialog.isShowing) pDialog.dismiss()
            try {
                Log.d("Response::::", response)
                val jsonObject = JSONObject(response)
                val status = jsonObject.getString("status")
                if (status == "200") {
                    val jsonArray = jsonObject.getJSONArray("data")
                    // Clearing first means a repeated call replaces the list rather than adding
                    // duplicates.
                    appList.clear()
                    // Each entry needs app_name, app_description, app_icon and app_package. A
                    // missing key throws into the catch below.
                    for (i in 0 until jsonArray.length()) {
                        val app = jsonArray.getJSONObject(i)
                        appList.add(AppPromotion_Model(app.getString("app_name"), app.getString("app_description"),
                            app.getString("app_icon"), app.getString("app_package")))
                    }
                    // The whole list may have changed, so every row is rebound.
                    findViewById<RecyclerView>(R.id.rv_other_apps).adapter?.notifyDataSetChanged()
                } else if (status == "401") {
                    goToSplash()
                } else {
                    // If the reply has no "msg", getString throws and the generic alert below is
                    // shown instead.
                    Fun.Variables.alertError(this, jsonObject.getString("msg"))
                }
            } catch (e: Exception) {
                Fun.Variables.alertError(this, "Something went wrong")
            }
        }, Response.ErrorListener { error ->
            if (pDialog.isShowing) pDialog.dismiss()
            Log.i("This is the error", "Error :$error")
            Fun.Variables.showVolleyException(error, this)
        })
        sr.setShouldCache(false)
        queue.add(sr)
    }

    private fun openApp(stPackage: String) {
        // Returns null when the package is not installed or has no launcher activity.
        val launchIntent = packageManager.getLaunchIntentForPackage(stPackage)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            try {
                // Opening a market: URI needs an app that handles it. Without one, startActivity
                // throws, the exception is caught and the tap does nothing.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$stPackage")))
            } catch (e: Exception) {
            }
        }
    }

    private fun goToSplash() {
        intent = Intent(this, SplashPageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    inner class OtherAppAdapter : RecyclerView.Adapter<OtherAppAdapter.AppViewHolder>() {
        /**
         * Holds the row's data binding, so binding a row needs no view lookups.
         */
        inner class AppViewHolder(val binding: CrossAppPromoteLayoutBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            return AppViewHolder(CrossAppPromoteLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val app = appList[position]
            // Hands the whole model to the layout's binding variable. executePendingBindings
            // applies it now, so a recycled row is not drawn with the previous item's values.
            holder.binding.appDescription = app
            holder.binding.executePendingBindings()
            // Picasso rejects an empty path, so a row with an empty icon skips the load.
            if (app.appIcon != "") {
                Picasso.with(this@OtherAppActivity).load(app.appIcon)
                    .placeholder(R.drawable.customer).error(R.drawable.customer)
                    .into(holder.binding.imageViewApp)
            }
            // The click captures this position's model, so the button opens the package bound to
            // its own row.
            holder.binding.btnApp.setOnClickListener { openApp(app.appPackage) }
        }

        /**
         * Reads appList's size at each call, so the count follows the list after a notify.
         */
        override fun getItemCount(): Int = appList.size
    }
}
