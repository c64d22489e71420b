/*
 * Holds app-wide constants: server endpoint addresses, notification ids and intent keys, the local
 * database name, and an asset folder name. Most endpoints are a base address plus a path, where
 * the base address comes from a system property with a built-in fallback. A static helper shows a
 * blocking alert dialog with one OK button.
 */
package com.selravex.lms.commonPages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selravex.lms.R;

public class Settings {
    /**
     * Unlike the other endpoint fields this one is not final, so code elsewhere can reassign it at
     * runtime.
     */
    public static String CAT_WISE_VIDEO_URL = System.getProperty("lms.base_url", "https://lms.example/") + "category_wise_video";
    public static final String Cross_App_Promote = System.getProperty("lms.promo_url", "http://promo.example:81/") + "SSL_PHP_API/app_promotion.php?app_id=";
    public static final String education_card_url = System.getProperty("lms.base_url", "https://lms.example/") + "education-card-v1/";
    public static final String ImagePath = "GalwayBT";
    public static final String BASE_URL = System.getProperty("lms.base_url", "https://lms.example/");

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String EXTRA_MESSAGE = "message";


    /**
     * These endpoints concatenate BASE_URL, so it must stay declared above them. Static fields
     * initialize in textual order, and BASE_URL is not a compile-time constant, so declaring it
     * later would leave it null here and yield URLs starting with "null".
     */
    public static final String BOOKMARK_VIDEO_URL=BASE_URL+"video_bookmark";
    public static final String LIKE_DISLIKE_VIDEO_URL=BASE_URL+"video_likes_dislikes";
    public static final String GET_RELATED_VIDEO_URL=BASE_URL+"video_list_by_category";
    public static final String GET_QUIZ_QUESTIONS=BASE_URL+"quiz";
    public static final String SUBMIT_QUIZ_URL=BASE_URL+"submit_ans";



    public static final String LOCAL_DB_NAME = "LMS";
    public static final String WCF_Distributor_URL="http://wcfqa.example/Distributor.svc/";


    public void finishscreen(Activity activity){
        activity.finish();
    }

    /**
     * Builds a non-cancelable dialog in the custom style, so only OK closes it. Any exception
     * while building or showing it is swallowed, so callers get no signal when no dialog appears.
     */
    public static void alertError(Context context, String mMessage) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
            builder.setTitle("Alert");
            builder.setCancelable(false);
            builder.setMessage(mMessage);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                }
            });
            builder.create().show();
        }catch (Exception e){
        }

    }

}
