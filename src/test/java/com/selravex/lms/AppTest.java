package com.selravex.lms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.selravex.lms.loginPage.LoginPageActivity;

import lmsbackend.LmsBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one backend stand-in per test JVM, the app pointed at it before its URL
 * constants are first read, and the steps a user takes (type, tap, wait for Volley's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * One server serves every test in the JVM, so it is reset before each test.
     */
    protected static final LmsBackend backend = LmsBackend.start(0);
    static {
        // Set in the static block so the values exist before Robolectric loads any app class.
        for (String key : new String[] {"lms.base_url", "lms.shop_url", "lms.promo_url"}) {
            System.setProperty(key, backend.baseUrl());
        }
    }

    @Before
    public void resetBackend() {
        // Tests change passwords, watch times and bookmarks, so each test starts again from the
        // backend's initial data.
        backend.reset();
    }

    /** Runs the main looper, letting background answers arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each pass runs the queued main-looper tasks and then sleeps 20 ms so Volley's worker
        // threads can post their answers. It gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local, so the intent goes into a one-element array.
        // getNextStartedActivity consumes the intent, so each intent is returned only once.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity started and checks that it is the given screen. */
    protected static Intent expectScreen(Class<? extends Activity> screen) {
        Intent next = nextStarted();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for an alert dialog to show and returns its message. */
    protected static String alertMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed and reset so the next alertMessage waits for a new dialog instead of returning
        // this one.
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A hidden view fails here, since a user could not tap it; the message names the view's
        // id.
        assertTrue("shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LMS", Context.MODE_PRIVATE);
    }

    /** Logs in through the login screen and returns the session token it stored. */
    protected static String logIn(String email, String password) {
        LoginPageActivity login = open(LoginPageActivity.class);
        type(login, R.id.ed_username, email);
        type(login, R.id.ed_password, password);
        tap(login, R.id.btn_login);
        // Consumes the screen the login led to, so later expectScreen calls see only later
        // screens.
        nextStarted();
        return prefs().getString("stToken", "");
    }

    /** Calls the backend directly, to read what it now holds. */
    protected static JSONObject call(String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        // A null body means GET.
        c.setRequestMethod(body == null ? "GET" : "POST");
        // The token is sent as the whole header value, with no scheme in front.
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        // The "\\A" delimiter reads the whole stream as one token, and an empty body becomes {}.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }
}
