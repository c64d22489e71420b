/*
 * Robolectric tests for the app's small single-purpose screens: the force-update prompt, the
 * sample video screen, the three error screens, and the routing of each Volley error to one of
 * those screens. Each test opens a screen, drives a button or the lifecycle, and then checks the
 * intent started next or whether the screen is finishing. The error-screen test depends on the
 * "comingFrom" extra, which decides whether try-again only closes the screen or also returns to
 * the splash screen.
 */
package com.selravex.lms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.selravex.lms.commonPages.ForceUpdateActivity;
import com.selravex.lms.commonPages.Fun;
import com.selravex.lms.loginPage.LogoutActivity;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.testPackage.ActivityDemo;
import com.selravex.lms.volleyExceptionPages.ExceptionError;
import com.selravex.lms.volleyExceptionPages.InternetConnectivityError;
import com.selravex.lms.volleyExceptionPages.ServerErrorActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SmallScreensTest extends AppTest {
    @Test
    public void forceUpdateOpensThisAppsStoreListing() {
        ForceUpdateActivity a = open(ForceUpdateActivity.class);
        // Tapping try-again must start a view intent with the store's market scheme and the app's
        // own package id.
        tap(a, R.id.txt_try_again);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selravex.lms", store.getDataString());
    }

    @Test
    public void mainActivityPlaysTheSamplePathAndTheDemoOpens() {
        // The activity is only created at this point, so its video path can be read and registered
        // with the shadow player before start() begins playback.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Robolectric's player takes only a source it knows, so any other path would throw here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(controller.get().getVIDEO_PATH()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        FullscreenVideoLayout video = controller.start().resume().visible().get().findViewById(R.id.videoview);
        // The player must still be preparing after the first resume and again after a full pause,
        // stop, restart and resume cycle.
        assertEquals(FullscreenVideoView.State.PREPARING, video.getCurrentState());
        controller.pause().stop().restart().start().resume();
        assertEquals(FullscreenVideoView.State.PREPARING, video.getCurrentState());
        // The demo screen only has to open without throwing.
        open(ActivityDemo.class);
    }

    @Test
    public void errorScreensShowTheirMessageAndGoBack() {
        // Each row pairs an error screen with the string resource it must show in tv_error_msg.
        Object[][] screens = {{InternetConnectivityError.class, R.string.error_internet},
                {ServerErrorActivity.class, R.string.error_server}, {ExceptionError.class, R.string.error_exception}};
        for (Object[] s : screens) {
            // The cast is unchecked because the rows are held in an Object array.
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            // With comingFrom "other", try-again only finishes the screen and starts nothing.
            Activity other = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("comingFrom", "other"));
            assertEquals(other.getString((Integer) s[1]), ProfileTest.text(other, R.id.tv_error_msg));
            tap(other, R.id.btn_try_again);
            assertTrue(other.isFinishing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // With comingFrom "Splash", the same tap finishes the screen and also starts the
            // splash screen.
            Activity splash = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("comingFrom", "Splash"));
            tap(splash, R.id.btn_try_again);
            assertTrue(splash.isFinishing());
            expectScreen(SplashPageActivity.class);
        }
    }

    @Test
    public void eachVolleyErrorLeadsToItsScreen() {
        Activity from = open(ActivityDemo.class);
        // Timeout and no-connection both lead to the connectivity screen, a server error to the
        // server screen, a parse error to the exception screen, and an auth failure to logout.
        Object[][] cases = {{new TimeoutError(), InternetConnectivityError.class}, {new NoConnectionError(), InternetConnectivityError.class},
                {new ServerError(), ServerErrorActivity.class},
                {new ParseError(), ExceptionError.class}, {new AuthFailureError(), LogoutActivity.class}};
        for (Object[] c : cases) {
            // Each error is reported from the demo activity, and the started intent must carry
            // comingFrom "other", so the error screen will not go back to splash.
            Fun.Variables.INSTANCE.showVolleyException((VolleyError) c[0], from);
            Intent next = expectScreen((Class<? extends Activity>) c[1]);
            assertEquals("other", next.getStringExtra("comingFrom"));
        }
    }
}
