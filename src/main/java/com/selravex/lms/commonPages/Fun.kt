/*
 * Shared helpers kept as functions on a nested object, so callers reach them without creating an
 * instance. Volley failures are mapped to one of four error screens, and the comingFrom extra
 * tells each screen whether the failure came from the splash flow or from elsewhere. The storage
 * permission checks request whatever is missing under one request code, and the answer comes back
 * to the calling activity. The remaining helpers show simple alert dialogs or finish an activity.
 */
package com.selravex.lms.commonPages

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.selravex.lms.R
import com.selravex.lms.loginPage.LogoutActivity
import com.selravex.lms.volleyExceptionPages.ExceptionError
import com.selravex.lms.volleyExceptionPages.InternetConnectivityError
import com.selravex.lms.volleyExceptionPages.ServerErrorActivity

class Fun {
    object Variables {
        /**
         * Request code passed to requestPermissions; the calling activity's
         * onRequestPermissionsResult must match on this value to recognise the storage answer.
         */
        val Request_Id_Multiple_Permissions = 1

        /**
         * Picks the screen from the error's runtime type, testing the branches in order; a
         * VolleyError that matches none of the listed types starts nothing. No new-task flag is
         * added to the intent, so context should be an Activity.
         */
        fun showVolleyException(error: VolleyError, context: Context){
            // Timeouts and lost or absent connections all share the connectivity screen.
            if (error is TimeoutError || error is NoConnectionError || error is NetworkError) {
                val intent = Intent(context, InternetConnectivityError::class.java)
                intent.putExtra("comingFrom", "other")
                context.startActivity(intent)
            } else if (error is AuthFailureError) {
                val intent = Intent(context, LogoutActivity::class.java)
                intent.putExtra("comingFrom", "other")
                context.startActivity(intent)
            } else if (error is ServerError) {
                val intent = Intent(context, ServerErrorActivity::class.java)
                intent.putExtra("comingFrom", "other")
                context.startActivity(intent)
            } else if (error is ParseError) {
                val intent = Intent(context, ExceptionError::class.java)
                intent.putExtra("comingFrom", "other")
                context.startActivity(intent)
            }
        }

        /**
         * Shows the password rules from a string resource in a cancelable dialog. Any exception
         * thrown while building or showing it is caught and ignored, so the caller gets no sign
         * that nothing appeared.
         */
        fun alertPasswordMessage(ctx: Context?) {

            try {
                val builder = AlertDialog.Builder(ctx, R.style.CustomAlertDialog)
                builder.setTitle("Info")
                builder.setCancelable(true)

                builder.setMessage(R.string.password_tnc)

                builder.setPositiveButton("OK") { dialog, id -> builder.create().dismiss() }
                val alert = builder.create()
                alert.show()
            }catch (e: Exception){

            }
        }


        /**
         * Same type-to-screen mapping as showVolleyException, but every intent is tagged Splash so
         * the error screens can tell that this launch came from the splash flow.
         */
        fun showVolleyExceptionSplash(error: VolleyError, context: Context){
            if (error is TimeoutError || error is NoConnectionError || error is NetworkError) {
                val intent = Intent(context, InternetConnectivityError::class.java)
                intent.putExtra("comingFrom", "Splash")
                context.startActivity(intent)
            } else if (error is AuthFailureError) {
                val intent = Intent(context, LogoutActivity::class.java)
                intent.putExtra("comingFrom", "Splash")
                context.startActivity(intent)
            } else if (error is ServerError) {
                val intent = Intent(context, ServerErrorActivity::class.java)
                intent.putExtra("comingFrom", "Splash")
                context.startActivity(intent)
            } else if (error is ParseError) {
                val intent = Intent(context, ExceptionError::class.java)
                intent.putExtra("comingFrom", "Splash")
                context.startActivity(intent)
            }
        }

        /**
         * Finishes the given activity, which removes it from the back stack.
         */
        fun finishscreen(context: Activity){
            context.finish()
        }

        /**
         * The dialog is not cancelable, so back or an outside tap will not close it; only the OK
         * button does. Exceptions are caught and dropped, as in alertPasswordMessage.
         */
        fun alertError(ctx: Context, errmsg: String) {
            try {
                val builder = AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
                builder.setTitle("Alert")
                builder.setCancelable(false)

                builder.setMessage(errmsg)

                builder.setPositiveButton("OK") { dialog, id -> builder.create().dismiss() }
                val alert = builder.create()
                alert.show()
            }catch (e: Exception){

            }
        }

        /**
         * Returns true only when both write and read external storage are already granted.
         * Otherwise it requests just the missing ones and returns false at once, and the user's
         * answer arrives later. Example: with write granted and read denied, the list holds only
         * READ_EXTERNAL_STORAGE, one request goes out with code 1, and the result is false.
         */
        fun checkRunTimePermission(ctx: Activity): Boolean {
            val WriteCapture_Permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val result = ContextCompat.checkSelfPermission(ctx, WriteCapture_Permission)
            val ReadCapture_Permission = Manifest.permission.READ_EXTERNAL_STORAGE
            val result1 = ContextCompat.checkSelfPermission(ctx, ReadCapture_Permission)
            val listPermissionRequest: MutableList<String> = ArrayList()
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (result1 != PackageManager.PERMISSION_GRANTED) {
                listPermissionRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (!listPermissionRequest.isEmpty()) {
                ActivityCompat.requestPermissions(ctx, listPermissionRequest.toTypedArray(), Request_Id_Multiple_Permissions)
                return false
            }
            return true
        }

        /**
         * Runs the same check-and-request as checkRunTimePermission, but the result is
         * Request_Id_Multiple_Permissions on both paths, so callers learn the permission state
         * only from the later permission callback.
         */
        fun runtime_capture_storage_permission(ctx: Activity): Int {
            val WriteCapture_Permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val result = ContextCompat.checkSelfPermission(ctx, WriteCapture_Permission)
            val ReadCapture_Permission = Manifest.permission.READ_EXTERNAL_STORAGE
            val result1 = ContextCompat.checkSelfPermission(ctx, ReadCapture_Permission)
            val listPermissionRequest: MutableList<String> = ArrayList()
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (result1 != PackageManager.PERMISSION_GRANTED) {
                listPermissionRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (!listPermissionRequest.isEmpty()) {
                ActivityCompat.requestPermissions(ctx, listPermissionRequest.toTypedArray(), Request_Id_Multiple_Permissions)
                return Request_Id_Multiple_Permissions
            }
            return Request_Id_Multiple_Permissions
        }

        /**
         * Non-cancelable dialog with fixed text saying that storage access is needed to update the
         * profile picture.
         */
        fun alertErrorforPermission(ctx: Context) {
            try {
                val builder = AlertDialog.Builder(ctx, R.style.AlertDialogCustom)
                builder.setTitle("Alert")
                builder.setCancelable(false)

                builder.setMessage("Must allow Storage permission to update profile pic")

                builder.setPositiveButton("OK") { dialog, id -> builder.create().dismiss() }
                val alert = builder.create()
                alert.show()
            }catch (e: Exception){

            }
        }
    }
}
