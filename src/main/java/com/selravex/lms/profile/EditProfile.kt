/*
 * Shows the signed-in user's profile from shared preferences and lets them edit their name and
 * mobile number, which are sent as a JSON POST. It also lets them pick a gallery picture, which is
 * shrunk, recompressed into a cache JPEG and uploaded as a multipart file. init runs on every
 * onResume, and again after a successful upload, to reload the stored values and set all click
 * listeners again. Picking a picture first checks storage permission; when the permission has to
 * be asked for, the answer returns through onRequestPermissionsResult, matched by result_code.
 * onActivityResult turns the chosen URI into a file path, compressImage writes the copy and
 * imageUpload sends it, saving the returned picture address under stProfilePic.
 */
package com.selravex.lms.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dashboard.HomePageActivity
import com.selravex.lms.loginPage.SplashPageActivity
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_edit_profile.*
import org.json.JSONObject

/**
 * Values loaded by init are kept in plain fields so the edit form, the update request and the
 * upload all read the same copy.
 */
class EditProfile : AppCompatActivity() {
    /**
     * Each request makes a new dialog and stores it here; a response callback dismisses whichever
     * dialog the field holds at that moment.
     */
    lateinit var pDialog: TransparentProgressDialog
    lateinit var pref: SharedPreferences

    /**
     * The code used by the last permission request; onRequestPermissionsResult acts only when the
     * incoming code equals it. It stays 0 until a request is made.
     */
    internal var result_code = 0
    lateinit var stSelectedGender: String

    //DATE PICKER
    val type_of_gender = arrayOf("Select Gender", "Male", "Female", "Others")
    /**
     * The date picker writes the chosen day into this calendar, while year, month and day below
     * are read once, when the activity is built, and give the picker its opening date.
     */
    var cal: Calendar = Calendar.getInstance()
    val year = cal.get(Calendar.YEAR)
    val month = cal.get(Calendar.MONTH)
    val day = cal.get(Calendar.DAY_OF_MONTH)
    var stEmailId = ""
    var stMobileNo = ""
    var tokenData = ""
    var stUserName = ""
    var UPLOAD_URL = ""
    var stUserId = ""

    //Upload Photo
    internal val PICK_IMAGE_REQUEST6 = 6
    /**
     * Path of the last picked image, filled by onActivityResult through getPath.
     */
    internal var filePath1 = ""
    internal var permission_status: Boolean? = false

    public override fun onBackPressed() {
        // super finishes this activity first, then goBack starts the home page.
        super.onBackPressed()
        goBack()
    }

    private fun goBack() {
        // This assigns the activity's own intent property, not a local, before starting the home
        // page and handing this screen to finishscreen.
        intent = Intent(this@EditProfile, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this@EditProfile)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        //Action Bar code
        val actionBar = supportActionBar
        // add the custom view to the action bar
        actionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar?.setDisplayShowCustomEnabled(true)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.custom_action_bar_layout, null)
        // The !! throws if the theme gives no support action bar.
        actionBar!!.customView = v

        //Back Button
        val actionbar_back: ImageButton = findViewById(R.id.action_bar_back)
        actionbar_back.setOnClickListener { goBack() }
    }

    override fun onResume() {
        super.onResume()
        // init runs on every resume, so a value saved after an upload appears when the screen
        // returns; the listeners are set again each time.
        init()
    }

    private fun init() {
        stEmailId = pref.getString("stUserEmail", "").toString()
        stMobileNo = pref.getString("stMobileNo", "").toString()
        stUserName = pref.getString("stUserName", "").toString()
        tokenData = pref.getString("stToken", "").toString()
        stUserId = pref.getString("stUserId", "").toString()
        //Profile Pic
        val str_upload_pro_pic = pref.getString("stProfilePic", "")

        // The edit button is hidden only when the stored type is exactly "1"; any other value,
        // including a missing one, shows it.
        if (pref.getString("stUserType", "").equals("1")) {
            setVisibilityGone(btn_edit_profile)
        }else{
            setVisibilityVisible(btn_edit_profile)
        }
        tv_username_value.text = stUserName
        tv_email_value.text = stEmailId
        tv_phone_value.text = stMobileNo

        // The picture loads only when a non-empty address is stored; Picasso shows the default
        // icon while loading and if loading fails.
        if (str_upload_pro_pic != "" && str_upload_pro_pic != null) {
            Picasso.with(this@EditProfile).load(str_upload_pro_pic)
                .placeholder(R.drawable.profile_default_icon)
                .error(R.drawable.profile_default_icon).into(imageView_profile)
        }

        btn_edit_profile.setOnClickListener {
            setVisibilityGone(tbl_lay)
            setVisibilityVisible(tbl_lay_edit)
            // The email is copied as display text only; the update always sends stEmailId
            // unchanged.
            tv_email_value_edit.text = stEmailId
            tv_username_value_edit.setText(stUserName)
            tv_phone_value_edit.setText(stMobileNo)

            setVisibilityGone(btn_edit_profile)
        }

        btn_update.setOnClickListener {
            updateProfile()
        }

        tv_changeProfilePic.setOnClickListener {
            // When permission is already held the gallery opens at once; otherwise the request
            // code is saved so the answer can be matched later.
            permission_status = Fun.Variables.checkRunTimePermission(this)
            Log.d("permission_status", permission_status.toString())
            if (permission_status == true) {
                browseImage()
            } else {
                result_code = Fun.Variables.runtime_capture_storage_permission(this@EditProfile)
            }
        }

        img_calendar.setOnClickListener {
            // The dialog opens at the date captured when the activity was built, not at a date
            // chosen earlier.
            DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { datePicker, selectedYear, selectedMonth, selectedDay ->
                    cal.set(Calendar.YEAR, selectedYear)
                    cal.set(Calendar.MONTH, selectedMonth)
                    cal.set(Calendar.DAY_OF_MONTH, selectedDay)

                    val myFormat =
                        "dd-MMM-yyyy"
                    // Locale.US keeps the month abbreviation, such as Mar, in English whatever the
                    // device language is.
                    val sdf = SimpleDateFormat(myFormat, Locale.US)

                    val dob_datePicker = sdf.format(cal.time)
                    tv_dob_value_edit.text = dob_datePicker

                },
                year,
                month,
                day
            ).show()

        }

        // Spinner positions map one to one onto type_of_gender, so position 0 stores the prompt
        // text Select Gender itself.
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, type_of_gender)
        //Setting the ArrayAdapter data on the Spinner
        val myspinner = findViewById<Spinner>(R.id.sp_gender)
        myspinner.adapter = aa
        myspinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                stSelectedGender = type_of_gender[position]

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun updateProfile() {
        val updateProfileUrl = GlobalSettings.CommonVariables.UPDATE_PROFILE_URL
        // The user id and token are read again from preferences here instead of from the fields
        // init filled.
        val newUserId = pref.getString("stUserId", "")
        val updateToken = pref.getString("stToken", "").toString()

        val newUserName = findViewById<EditText>(R.id.tv_username_value_edit).text
        // trim with it <= ' ' drops leading and trailing spaces and control characters, so "  abc
        // \n" becomes "abc" and an input of only spaces becomes "".
        val userName = newUserName.toString().trim { it <= ' ' }
        val mobile_no_new = findViewById<EditText>(R.id.tv_phone_value_edit).text
        val mobileno = mobile_no_new.toString().trim { it <= ' ' }

        // The JSON body is built before validation, but it is only used when both checks pass.
        val inputData = JSONObject()
            .put("email_id", stEmailId)
            .put("name", userName)
            .put("mobileno", mobileno)
            .put("user_id", newUserId)
            .toString()

        Log.d("inputData", inputData)

        // Checks run in order, so only the first missing field is reported, and the edit form
        // stays open to correct it.
        if (userName == "") {
            Fun.Variables.alertError(this, "Name is mandatory");

        } else if (mobileno == "") {
            Fun.Variables.alertError(this, "Mobile number is mandatory");
        } else {
            // The form returns to the read-only table before the reply arrives, so the table shows
            // the old values until the screen reloads.
            setVisibilityVisible(tbl_lay)
            setVisibilityGone(tbl_lay_edit)
            callAPI(inputData, updateToken, updateProfileUrl)
        }
    }

    private fun callAPI(inputData: String, stToken: String, updateProfileUrl: String) {
        // The dialog cannot be cancelled, so the user waits for the response listener to dismiss
        // it.
        pDialog = TransparentProgressDialog(this@EditProfile)
        pDialog.setCancelable(false)
        pDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()
        // Every call creates a new Volley queue.
        val queue = Volley.newRequestQueue(this)
        val reqData =
            object : StringRequest(
                Method.POST, updateProfileUrl,
                Response.Listener { response ->
                    if (pDialog.isShowing) pDialog.dismiss()
                    try {
                        Log.d("Response::::", response.toString())
                        val obj = JSONObject(response)
                        //Check the Status
                        val stStatus = obj.getString("status")
                        Log.d("status_login", stStatus)

                        // The status is compared as text. A "200" shows the data message and goes
                        // to the splash screen, a "401" goes there with no message, and any other
                        // status keeps the user on this screen.
                        if (stStatus == "200") {
                            val msg = obj.getString("data")
                            Toast.makeText(this@EditProfile, msg, Toast.LENGTH_SHORT).show()
                            goToSplash()

                        } else if (stStatus == "401") {
                            goToSplash()
                        }
                    } catch (e: Exception) {
                        // Any failure to parse the reply, including a missing status or data key,
                        // ends here with the generic alert.
                        Fun.Variables.alertError(this@EditProfile, "Something went wrong");
                    }
                }, Response.ErrorListener{ error->
                    Log.i("This is the error", "Error :" + error.toString())
                    Fun.Variables.showVolleyException(error, this@EditProfile)
                }) {
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    // The stored token is sent as the whole Authorization value, with no scheme
                    // prefix added.
                    headers["Authorization"] = stToken
                    return headers
                }
                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }

                override fun getBody(): ByteArray? {
                    try {
                        // The body is the JSON text prepared in updateProfile, encoded as UTF-8.
                        return inputData.toByteArray(Charset.forName("utf-8"))
                    } catch (e: UnsupportedEncodingException) {
                        com.android.volley.VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            inputData, "utf-8"
                        )
                        return null
                    }

                }

                override fun getParamsEncoding(): String {
                    return "utf-8"
                }
            }

        // Caching is turned off so every update reaches the server.
        reqData.setShouldCache(false)
        queue.add(reqData)
    }

    private fun goToSplash() {
        intent = Intent(this@EditProfile, SplashPageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this@EditProfile)
    }

    //BROWSE PHOTO
    private fun browseImage() {
        // ACTION_PICK on the external image collection returns a content URI for the chosen
        // picture.
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST6)
    }

    //data.getData returns the content URI for the selected Image
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        //Image from Gallery
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST6) {
                // The !! throws if the result has no intent or no URI.
                val picUri = data!!.data
                filePath1 = getPath(picUri!!)
                Log.d("picUri", picUri.toString())
                Log.d("filePath", filePath1)
                // The preview uses the content URI right away, before a recompressed copy of the
                // file is uploaded.
                imageView_profile.setImageURI(picUri)
                // A quality of 75 is passed to JPEG compression of the downsampled bitmap.
                compressImage(filePath1, 75)
            }
        }
    }

    //Image Compression
    private fun compressImage(filePath1: String, compressrate: Int) {
        //Compress image into a copy in the cache folder; the picked file stays as it is
        val imgFile = File(cacheDir, "profile_pic.jpg")
        var options = BitmapFactory.Options()
        // The decoder rounds a sample size down to a power of two, so 7 acts as 4: a 4000x3000
        // picture decodes to 1000x750.
        options.inSampleSize = 7
        var bitmapgalary = BitmapFactory.decodeFile(filePath1, options)
        var out: OutputStream? = null

        try {
            // The same cache file is overwritten by each pick.
            out = FileOutputStream(imgFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        try {
            val outStream = out!!
            //Creation of bitmap
            bitmapgalary.compress(Bitmap.CompressFormat.JPEG, compressrate, outStream)
            outStream.flush()
            outStream.close()

        } catch (e: Exception) {
            // an unreadable picture (no bitmap) or no copy: nothing is uploaded
            e.printStackTrace()
            out?.close()
            Fun.Variables.alertError(this, "Something went wrong")
            return
        }

        //Upload file to the server
        imageUpload(imgFile.path)
    }

    /**
     * Turns a media content URI into a file path through the DATA column, reading only the first
     * row; "" when that column holds no path.
     */
    private fun getPath(contentUri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val loader = CursorLoader(applicationContext, contentUri, proj, null, null, null)
        // loadInBackground is called directly, so the query runs on the calling thread.
        val cursor = loader.loadInBackground()
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        // If the cursor has no rows, getString below fails on the empty cursor.
        cursor.moveToFirst()
        val result = cursor.getString(column_index)
        cursor.close()
        return result ?: ""
    }

    private fun imageUpload(imagePath: String) {
        UPLOAD_URL =
            GlobalSettings.CommonVariables.IMAGE_UPLOAD_URL + stUserId;
        pDialog = TransparentProgressDialog(this@EditProfile)
        pDialog.setCancelable(false)
        pDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.show()

        // The picture goes in a multipart field named profile_pic, with the same raw token header
        // as the profile update.
        Ion.with(this).load(UPLOAD_URL)
            .setHeader("Authorization", tokenData)
            .setMultipartFile("profile_pic", File(imagePath))
            .asString()
            .setCallback(object : FutureCallback<String> {
                // The exception argument is not read; a missing or non-JSON result makes the
                // parsing below throw, and the catch block only logs it.
                override fun onCompleted(e: Exception?, result: String?) {

                    if (pDialog.isShowing)pDialog.dismiss()
                    try {
                        Log.d("getAsJsonObject", result)
                        val obj = JSONObject(result)
                        //Check the Status
                        val stStatus = obj.getString("status")
                        val stMessage = obj.getString("msg");

                        // Any status other than "200" shows the server's msg text as an alert.
                        if (stStatus == "200") {

                            //Data Msg
                            Toast.makeText(this@EditProfile, stMessage, Toast.LENGTH_LONG).show()
                            //Data String
                            val stProfilePic = obj.getString("data")
                            // Saving the new address before init lets init reload the picture
                            // through Picasso.
                            pref.edit().putString("stProfilePic", stProfilePic).apply()
                            init()

                        } else {
                            //Data Msg
                            Fun.Variables.alertError(this@EditProfile, stMessage)

                        }
                    } catch (e1: Exception) {
                        if (pDialog.isShowing)pDialog.dismiss()
                        e1.printStackTrace()
                        Log.d("e1:::", e1.toString())
                    }
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers to permission requests with other codes are ignored.
        if (requestCode == result_code) {
            if (grantResults.isNotEmpty()) {

                // Only the first grant result is checked, so the request's first permission
                // decides the outcome.
                val storage_permission =
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (!storage_permission) {
                    Fun.Variables.alertErrorforPermission(this@EditProfile)
                } else {
                    // The permission is recorded and the gallery opens without the user having to
                    // tap again.
                    this.permission_status = true
                    browseImage()
                }

            }
        }


    }

    //Change view
    fun setVisibilityVisible(view: View) {
        // The visibility helpers are used to switch between the read-only table, the edit table
        // and the edit button.
        view.visibility = View.VISIBLE
    }

    fun setVisibilityGone(view: View) {
        // GONE also frees the view's layout space, so the table that stays visible takes its
        // place.
        view.visibility = View.GONE
    }

}
