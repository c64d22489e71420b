package com.selravex.lms.commonPages;

import android.app.Activity;
import android.content.Context;

/**
 * Static helpers for the Java screens. Each hands on to its twin in Fun.Variables; alertError
 * takes the message first.
 */
public class FunJava {

    public static void finishScreen(Activity activity) {
        // Java reaches the members of the Kotlin object Fun.Variables through its INSTANCE field.
        Fun.Variables.INSTANCE.finishscreen(activity);
    }

    public static void alertError(String errmsg, Context ctx) {
        Fun.Variables.INSTANCE.alertError(ctx, errmsg);
    }

    public static void alertErrorforPermission(Context ctx) {
        Fun.Variables.INSTANCE.alertErrorforPermission(ctx);
    }
}
