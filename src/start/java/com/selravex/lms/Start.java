package com.selravex.lms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selravex.lms.loginPage.SplashPageActivity;

import lmsbackend.LmsBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine: starts the backend stand-in, points the app at it and opens the
 * launcher activity under Robolectric (the app's host here), then prints the screen it lands on.
 * Robolectric's sandbox is only reached through its JUnit runner, so main() hands this class to it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // The optional first argument is the port number; a non-numeric argument makes parseInt
        // throw before anything starts.
        LmsBackend backend = LmsBackend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // All three app addresses point at the one server, and they are set before JUnitCore loads
        // any app class.
        for (String key : new String[] {"lms.base_url", "lms.shop_url", "lms.promo_url"}) {
            System.setProperty(key, backend.baseUrl());
        }
        System.out.println("backend stand-in at " + backend.baseUrl());
        // The backend stops before exit either way, and the exit code is 1 when the launch test
        // failed.
        boolean ok = new JUnitCore().run(Start.class).wasSuccessful();
        backend.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void launch() throws InterruptedException {
        Robolectric.buildActivity(SplashPageActivity.class).setup();
        Intent next = null;
        // Polls at most 200 times with 50 ms sleeps, about 10 s. If nothing else starts, the
        // splash page is reported as the landing screen.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println("landed on: " + (next == null ? "SplashPageActivity" : next.getComponent().getClassName()));
    }
}
