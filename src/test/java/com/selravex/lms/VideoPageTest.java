/*
 * Robolectric tests for the two video player screens: the ExoPlayer-based VideoPageActivityJava
 * and the older VideoView-based VideoPageActivity. Most tests log in as a seeded user, tap a
 * category and video in Home's course list to get the player's intent, and build the player
 * through an ActivityController. That controller is kept in page, so later steps can pause, stop
 * or reconfigure the player. The checks cover the chosen quality and resume position, like and
 * bookmark toggles read back from the backend, saving and posting watch time, the quiz after a
 * video ends, encrypted downloads, and offline playback from the library.
 */
package com.selravex.lms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.selravex.lms.adapter.WatchedVideoService;
import com.selravex.lms.dashboard.BookmarkListActivity;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.dashboard.LibraryActivityJava;
import com.selravex.lms.commonPages.GlobalSettings;
import com.selravex.lms.dashboard.VideoPageActivity;
import com.selravex.lms.dashboard.VideoPageActivityJava;
import com.selravex.lms.testPackage.QuestionListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoPageTest extends AppTest {
    /**
     * Holds the controller of the player last built by show; player(), playing() and the lifecycle
     * steps all read it, so show must run before any of them.
     */
    private ActivityController<VideoPageActivityJava> page;
    /**
     * Holds the token from the last login, passed to call so that backend reads run as the same
     * user.
     */
    private String token;

    /** Logs in as the seeded distributor, who has watched 101 and 201 in part, likes 101 and bookmarked 201. */
    private void logInAsha() { token = logIn("asha.verma@example.com", "Learn@1234"); }

    /** Taps the course row (category, video) on Home's Courses list and opens the player it starts. */
    private VideoPageActivityJava watch(int group, int child) {
        ExpandableListView list = courses();
        // ExpandableListView clicks take flat positions, so the packed (group, child) position is
        // converted first; the clicked view itself may be null.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // Robolectric only records started activities, so the player is built from the recorded
        // intent and can be driven through its controller afterwards.
        return show(expectScreen(VideoPageActivityJava.class));
    }

    private static ExpandableListView courses() {
        ExpandableListView list = open(HomePageActivity.class).findViewById(R.id.expandableListView_course);
        // The list has no adapter until the course answer arrives, so the wait marks when the rows
        // exist.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    private VideoPageActivityJava show(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        page = Robolectric.buildActivity(VideoPageActivityJava.class, intent).setup();
        return page.get();
    }

    private Player player() { return ((PlayerView) page.get().findViewById(R.id.video_view)).getPlayer(); }

    /**
     * Returns the URI of the media item loaded right now, which tells the tests which quality file
     * is playing.
     */
    private String playing() { return player().getCurrentMediaItem().playbackProperties.uri.toString(); }

    /** Lets the clock run (ExoPlayer's playback thread advances the position with it) until the clip has ended. */
    private void playToTheEnd() {
        // A 15 second wall-clock limit turns a stalled player into a failure that reports its
        // playback state.
        long end = System.currentTimeMillis() + 15000;
        while (player().getPlaybackState() != Player.STATE_ENDED) {
            if (System.currentTimeMillis() > end) throw new AssertionError("player state " + player().getPlaybackState());
            // Each pass advances the main looper by 50 ms of shadow time, then sleeps 10 ms of
            // real time so the playback thread can keep up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Returns the resource id the image's drawable was created from, so icons can be compared
     * against R.drawable ids.
     */
    private static int icon(Activity a, int id) { return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Lays a list out tall enough for every row and returns the row showing the title. */
    private static View row(ViewGroup list, String title) {
        // An exact 480 by 5000 pixel layout makes the list create child views for all its rows,
        // because only laid-out rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        // Only direct children count as rows, and the first row with a matching text view anywhere
        // inside it is returned.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), title)) return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View v, String title) {
        // The match is on the whole text, so a title text view that also holds a second line does
        // not match the title alone.
        if (v instanceof TextView) return ((TextView) v).getText().toString().equals(title);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), title)) return true;
        return false;
    }

    private JSONObject record(String catId, int index) throws Exception {
        // Returns the backend's record for the video at position index in category catId, read as
        // user 1 of type 1, so server-side like, bookmark and watch-time state can be checked.
        return call("video_list_by_category", new JSONObject().put("userid", "1").put("user_type", "1").put("cat_id", catId), token)
                .getJSONArray("data").getJSONObject(0).getJSONArray("videodetails").getJSONObject(index);
    }

    /** Opens the Bookmarks list and returns the row showing the title, or null once its answer is in without it. */
    private static View bookmarked(String title) {
        BookmarkListActivity list = open(BookmarkListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rlv_bookmark);
        waitUntil(() -> rv.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert is cleared so it cannot end a later wait in the same test.
        ShadowAlertDialog.reset();
        return row(rv, title);
    }

    @Test
    public void playsTheChosenQualityFromTheFurthestWatchTime() throws Exception {
        logInAsha();
        // The server's watch time for video 202 is set to 1 second before the player opens, so the
        // player must seek there.
        call("video_watch_time", new JSONObject().put("user_id", "1").put("video_id", "202").put("watch_time", "1"), token);
        VideoPageActivityJava video = watch(1, 1);
        assertEquals("Ingredients and Care\nArjun Das", text(video, R.id.tv_welcome_title));
        assertEquals("0", text(video, R.id.tv_total_like));
        assertEquals(R.drawable.dis_like, icon(video, R.id.img_like));
        assertEquals(R.drawable.tag_bookmark, icon(video, R.id.img_bookmark));
        Spinner qualities = video.findViewById(R.id.sp_settings);
        // The spinner offers two qualities, and the first, Low, starts selected.
        assertEquals(2, qualities.getCount());
        assertEquals("Low", qualities.getSelectedItem());
        assertEquals(backend.baseUrl() + "media/202_low.mp4", playing());
        long at = player().getCurrentPosition();
        // The position lands between 1000 and 1500 ms: the seek to 1 s plus at most half a second
        // of playback before this check.
        assertTrue("resumes at the server's 1 s: " + at, at >= 1000 && at < 1500);
        // After 300 ms more of playback the position is sampled again, so the quality switch can
        // be checked to carry it over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        at = player().getCurrentPosition();
        qualities.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(backend.baseUrl() + "media/202_high.mp4", playing());
        long now = player().getCurrentPosition();
        // The high-quality file must continue from the sampled position, allowing at most 300 ms
        // of drift.
        assertTrue("continues from " + at + ", not " + now, now >= at && now < at + 300);
        // The first player is torn down before a second one replaces page, so it stops playing.
        page.pause().stop().destroy();

        // Video 102 has only a locally stored watch time of 1 second, which must be the point the
        // new player resumes from.
        prefs().edit().putInt("watchedSec_102", 1).commit();
        watch(0, 1);
        assertEquals(backend.baseUrl() + "media/102_low.mp4", playing());
        at = player().getCurrentPosition();
        assertTrue("resumes at the local 1 s: " + at, at >= 1000 && at < 1500);
    }

    @Test
    public void likeAndBookmarkToggleOnTheBackend() throws Exception {
        logInAsha();
        VideoPageActivityJava video = watch(1, 0);
        assertEquals(R.drawable.added_bookmark, icon(video, R.id.img_bookmark));
        RecyclerView related = video.findViewById(R.id.recycler_view_video);
        waitUntil(() -> related.getAdapter() != null);
        // The adapter is kept so the wait below can see it replaced after the like, which shows
        // the related list was reloaded.
        RecyclerView.Adapter<?> first = related.getAdapter();
        video.findViewById(R.id.img_like).performClick();
        waitUntil(() -> text(video, R.id.tv_total_like).equals("1"));
        waitUntil(() -> related.getAdapter() != first);
        // Reloading must not stack another item decoration onto the list.
        assertEquals(1, related.getItemDecorationCount());
        assertEquals(R.drawable.like_heart, icon(video, R.id.img_like));
        assertEquals("1", record("2", 0).getString("like_dislike"));
        assertEquals("1", record("2", 0).getString("total_likes"));
        video.findViewById(R.id.img_like).performClick();
        waitUntil(() -> text(video, R.id.tv_total_like).equals("0"));
        assertEquals(R.drawable.dis_like, icon(video, R.id.img_like));
        assertEquals("0", record("2", 0).getString("like_dislike"));

        // Removing the bookmark must clear it on the backend and drop the video from the Bookmarks
        // list; tapping again must restore both.
        video.findViewById(R.id.img_bookmark).performClick();
        waitUntil(() -> icon(video, R.id.img_bookmark) == R.drawable.tag_bookmark);
        assertEquals("0", record("2", 0).getString("is_bookmarked"));
        assertNull(bookmarked("Product Range Overview"));
        video.findViewById(R.id.img_bookmark).performClick();
        waitUntil(() -> icon(video, R.id.img_bookmark) == R.drawable.added_bookmark);
        assertEquals("1", record("2", 0).getString("is_bookmarked"));
        assertTrue(bookmarked("Product Range Overview") != null);
    }

    @Test
    public void relatedVideoOpensFromTheList() {
        logInAsha();
        VideoPageActivityJava video = watch(1, 0);
        RecyclerView related = video.findViewById(R.id.recycler_view_video);
        waitUntil(() -> related.getAdapter() != null);
        assertTrue(row(related, "Product Range Overview") != null);
        // Tapping a related row starts the player for that video.
        row(related, "Ingredients and Care").performClick();
        VideoPageActivityJava next = show(expectScreen(VideoPageActivityJava.class));
        assertTrue(text(next, R.id.tv_welcome_title).startsWith("Ingredients and Care"));
        // Opening from the related list must drop the stored selected test name and leave an empty
        // quiz array.
        assertFalse(prefs().contains("stSelectedTName"));
        assertEquals("[]", prefs().getString("QuizjsonArray", ""));
        assertEquals(backend.baseUrl() + "media/202_low.mp4", playing());
    }

    @Test
    public void fullscreenTurnsLandscapeAndBack() {
        logInAsha();
        VideoPageActivityJava video = watch(1, 1);
        // Fullscreen only requests landscape; Robolectric does not rotate, so the test applies the
        // qualifier and the configuration change itself.
        video.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(video.getResources().getConfiguration());
        assertEquals(View.GONE, video.findViewById(R.id.rel_header).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.exo_shrinkscreen_icon).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.iv_back).getVisibility());
        video.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        page.configurationChange(video.getResources().getConfiguration());
        assertEquals(View.VISIBLE, video.findViewById(R.id.rel_header).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.exo_fullscreen_icon).getVisibility());
        // Neither orientation change may start another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingSavesTheWatchTimeAndPostsIt() throws Exception {
        logInAsha();
        VideoPageActivityJava video = watch(1, 1);
        playToTheEnd();
        // The back press is followed by pause and stop, as on leaving the screen, before the saved
        // time is checked.
        video.onBackPressed();
        page.pause().stop();
        expectScreen(HomePageActivity.class);
        // The clip played to its 2 second end, so 2 seconds are stored locally under the video's
        // key.
        assertEquals(2, prefs().getInt("watchedSec_202", 0));
        // Robolectric records started services without running them, so the service is built and
        // started by hand from the recorded intent, with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WatchedVideoService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WatchedVideoService.class, started).create().startCommand(0, 1);
        // The wait ends once the service's backend post has completed and the returned time has
        // been stored.
        waitUntil(() -> prefs().getInt("stSelectedWatchTime", 0) == 2);
        assertEquals("2", record("2", 1).getString("watch_time"));
        ExpandableListView list = courses();
        // The child view for group 1, child 1 is built straight from the adapter to read the
        // progress bar for the same video.
        View row = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
        assertEquals(2, ((ProgressBar) row.findViewById(R.id.progressBar_video)).getProgress());
    }

    @Test
    public void quizOpensWhenTheVideoEnds() {
        logInAsha();
        watch(0, 1);
        playToTheEnd();
        // When the clip ends, the quiz list opens with both quizzes of the video, their ids and
        // titles in matching order.
        Intent quiz = expectScreen(QuestionListActivity.class);
        assertEquals("VideoPage", quiz.getStringExtra("ComingFrom"));
        assertArrayEquals(new String[] {"1", "2"}, quiz.getStringArrayExtra("arrQuizId"));
        assertArrayEquals(new String[] {"Course Basics Quiz", "Goal Setting Quiz"}, quiz.getStringArrayExtra("arrQuizTitle"));
    }

    @Test
    public void olderVideoPageSwitchesQualityOpensEveryQuizAtTheEndAndKeysTheRelatedVideo() {
        logInAsha();
        // The intent for the newer page is consumed, and the older page is opened on its own; its
        // path shows it still plays video 102.
        CourseTest.tapChild(courses(), 0, 1);
        expectScreen(VideoPageActivityJava.class);
        VideoPageActivity old = open(VideoPageActivity.class);
        VideoView view = old.findViewById(R.id.vimeoPlayer_video);
        assertEquals(backend.baseUrl() + "media/102_low.mp4", shadowOf(view).getVideoPath());
        ((Spinner) old.findViewById(R.id.sp_settings)).setSelection(1);
        // Idling delivers the selection, and index 1 is the mid quality on this page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(backend.baseUrl() + "media/102_mid.mp4", shadowOf(view).getVideoPath());
        RecyclerView related = old.findViewById(R.id.recycler_view_video);
        waitUntil(() -> related.getAdapter() != null);
        // The shadow VideoView's completion listener is called directly to end the video without
        // playing it.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        Intent quiz = expectScreen(QuestionListActivity.class);
        assertArrayEquals(new String[] {"1", "2"}, quiz.getStringArrayExtra("arrQuizId"));
        // A related row opens the older page again and stores video 101 as the selected one, with
        // an empty quiz array.
        row(related, "Welcome to the Course").performClick();
        expectScreen(VideoPageActivity.class);
        assertEquals("101", prefs().getString("stSelectedVideoId", ""));
        assertEquals("[]", prefs().getString("QuizjsonArray", ""));
    }

    @Test
    public void olderVideoPageDownloadsTheVideoEncryptedAndPlaysItDecrypted() throws Exception {
        logInAsha();
        CourseTest.tapChild(courses(), 0, 1);
        expectScreen(VideoPageActivityJava.class);
        VideoPageActivity old = open(VideoPageActivity.class);
        // The downloaded file goes under the public Downloads folder, inside the folder named by
        // the app's image path setting.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                GlobalSettings.CommonVariables.INSTANCE.getStImagePath() + File.separator + "102_low.mp4");
        old.findViewById(R.id.img_download).performClick();
        // The download runs asynchronously, and its end is signalled by the "Encryption Done"
        // toast.
        waitUntil(() -> "Encryption Done".equals(ShadowToast.getTextOfLatestToast()));
        byte[] clip = Files.readAllBytes(Paths.get("stubs", "backend", "media", "clip.mp4"));
        byte[] encrypted = Files.readAllBytes(file.toPath());
        // The stored file keeps the clip's exact length but not its bytes, so the encryption
        // changes bytes in place without adding any.
        assertEquals(clip.length, encrypted.length);
        assertFalse(Arrays.equals(clip, encrypted));
        // Two more taps on the downloaded video must leave the encrypted file unchanged and write
        // a decrypted copy beside it with a .tmp suffix.
        for (int tap = 0; tap < 2; tap++) {
            old.findViewById(R.id.img_download).performClick();
            assertArrayEquals(encrypted, Files.readAllBytes(file.toPath()));
            assertArrayEquals(clip, Files.readAllBytes(Paths.get(file.getPath() + ".tmp")));
        }
    }

    @Test
    public void downloadedVideoPlaysFromTheLibraryWithoutNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network gets the validated capability before the player opens, and the
        // download control is then expected to be visible.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        logInAsha();
        VideoPageActivityJava video = watch(2, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.exo_download).getVisibility());
        video.findViewById(R.id.exo_download_button).performClick();
        Intent library = expectScreen(LibraryActivityJava.class);
        // Downloading opens the library, and the player's downloaded indicator appears once the
        // download finishes.
        waitUntil(() -> video.findViewById(R.id.exo_downloaded).getVisibility() == View.VISIBLE);
        page.pause().stop().destroy();

        // The library is built from the intent the download started, and the row for the
        // downloaded video is found by its title.
        ListView list = Robolectric.buildActivity(LibraryActivityJava.class, library).setup().get().findViewById(R.id.lv_library);
        View row = row(list, "Handling Questions");
        ProxySelector network = ProxySelector.getDefault();
        // Every connection is routed to a proxy on port 1 of localhost so that network access
        // fails; the finally block restores the saved selector for the other tests.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
        });
        try {
            list.performItemClick(row, list.indexOfChild(row), 0);
            VideoPageActivityJava offline = show(expectScreen(VideoPageActivityJava.class));
            assertEquals(View.VISIBLE, offline.findViewById(R.id.exo_downloaded).getVisibility());
            // The media URI still names the server's mid file, yet playback must reach the end
            // while every connection fails.
            assertEquals(backend.baseUrl() + "media/302_mid.mp4", playing());
            playToTheEnd();
        } finally {
            ProxySelector.setDefault(network);
        }
    }
}
