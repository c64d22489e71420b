/*
 * Tests the home screen's drawer, bookmarks, search, notices, education card and about page
 * against the backend. list readies a RecyclerView for reading: it waits for the adapter that the
 * server's answer brings, then measures and lays out the view at 1080 by 4000 pixels so the row
 * view holders exist. rows then joins the chosen text views of each row with " | ". home logs in
 * one seeded user and opens a fresh home screen, which is where most tests start.
 */
package com.selravex.lms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.selravex.lms.biztool.BizToolSelData;
import com.selravex.lms.commonPages.StudentCardReport;
import com.selravex.lms.dashboard.*;
import com.selravex.lms.loginPage.LogoutActivity;
import com.selravex.lms.profile.ChangePasswordActivity;
import com.selravex.lms.profile.EditProfile;
import com.selravex.lms.profile.OtherAppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {
    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        waitUntil(() -> rv.getAdapter() != null);
        // Nothing here lays the list out on its own, and without a layout
        // findViewHolderForAdapterPosition has no holders to return. The 4000-pixel height gives
        // room for every row the tests expect at once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Each row's texts of the given views, joined with " | ". */
    static List<String> rows(RecyclerView rv, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Every adapter position is read. A row that falls outside the laid-out height would
            // have no holder and fail here.
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            List<String> texts = new ArrayList<>();
            for (int id : ids) texts.add(((TextView) row.findViewById(id)).getText().toString());
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    static HomePageActivity home() {
        logIn("asha.verma@example.com", "Learn@1234");
        return open(HomePageActivity.class);
    }

    @Test
    public void drawerShowsTheUserAndOpensEachItem() {
        logIn("asha.verma@example.com", "Learn@1234");
        // The profile picture is pointed at a backend thumbnail and storage permissions are
        // granted before home opens, so the drawer can load the picture.
        prefs().edit().putString("stProfilePic", backend.baseUrl() + "thumb/101.png").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePageActivity home = open(HomePageActivity.class);
        assertEquals("Asha Verma", ((TextView) home.findViewById(R.id.tvCustomerName)).getText().toString());
        ImageView picture = home.findViewById(R.id.imageView);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso delivers in timed batches
            return picture.getDrawable() instanceof BitmapDrawable;
        });
        // Clicking the toolbar starts a new home screen and finishes the current one.
        home.findViewById(R.id.toolbar).performClick();
        expectScreen(HomePageActivity.class);
        assertTrue(home.isFinishing());

        // The two arrays are parallel: the item at each index must start the screen at the same
        // index.
        int[] items = {R.id.lms_home, R.id.lms_profile, R.id.lms_bookmark, R.id.lms_report_card, R.id.lms_msg_center,
                R.id.lms_glaze_tool, R.id.lms_cross_app, R.id.lms_about_bt, R.id.lms_change_pwd, R.id.lms_logout};
        List<Class<?>> screens = Arrays.asList(HomePageActivity.class, EditProfile.class, BookmarkListActivity.class,
                StudentCardReport.class, LibraryActivityJava.class, BizToolSelData.class, OtherAppActivity.class,
                AboutBtActivity.class, ChangePasswordActivity.class, LogoutActivity.class);
        for (int i = 0; i < items.length; i++) {
            // Each item gets a fresh home screen, so an item that leaves or finishes home cannot
            // affect the next one. The menu must hold all 10 items every time.
            NavigationView nav = open(HomePageActivity.class).findViewById(R.id.nav_view);
            assertEquals(10, nav.getMenu().size());
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens.get(i).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void bookmarksListTheUsersVideosAndOpenTheTappedOne() throws Exception {
        String token = logIn("asha.verma@example.com", "Learn@1234");
        // The bookmark for video 303 is set on the server directly, so it shows in the list next
        // to whatever bookmarks the backend already holds.
        call("video_bookmark", new JSONObject().put("user_id", "1").put("video_id", "303").put("status", "0"), token);
        // Opening a course video first stores another video's selection. The checks below then
        // show that the bookmark tap replaced it.
        CourseTest.tapChild(CourseTest.list(open(HomePageActivity.class), R.id.expandableListView_course), 0, 1);
        expectScreen(VideoPageActivityJava.class);
        NavigationView nav = open(HomePageActivity.class).findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.lms_bookmark, 0);
        BookmarkListActivity bookmarks = open(BookmarkListActivity.class, expectScreen(BookmarkListActivity.class));
        RecyclerView rv = list(bookmarks, R.id.rlv_bookmark);
        // Each row is the title and the watched percentage.
        assertEquals(Arrays.asList("Product Range Overview | 60", "Closing a Sale | 0"), rows(rv, R.id.tv_title, R.id.tv_percentage_rlv));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        expectScreen(VideoPageActivityJava.class);
        assertEquals("303", prefs().getString("stSelectedVideoId", ""));
        assertEquals("Closing a Sale", prefs().getString("stSelectedVideoTitle", ""));
        assertEquals("1", prefs().getString("stSelectedIsBookmarked", ""));
        // The duration is stored as decimal text, and stSelectedTName must be absent after a
        // bookmark tap.
        assertEquals("300.0", prefs().getString("stSelectedDuration", ""));
        assertEquals("Sales Skills Quiz", new JSONArray(prefs().getString("QuizjsonArray", "")).getJSONObject(0).getString("quiz_title"));
        assertFalse(prefs().contains("stSelectedTName"));
    }

    @Test
    public void searchFromHomeListsMatchesOrTheBackendsMessage() {
        HomePageActivity home = home();
        tap(home, R.id.btn_search);
        // An empty search is refused with an alert. A typed word is stored as query, which the
        // results screen reads.
        assertEquals("Please enter a word to search", alertMessage());
        type(home, R.id.ed_search, "ing");
        tap(home, R.id.btn_search);
        assertEquals("ing", prefs().getString("query", ""));
        // The controller is kept so the activity can be paused and resumed. Resuming fetches again
        // and sets a new adapter, which the wait detects by comparing with the first one.
        ActivityController<SearchedListActivity> results = Robolectric.buildActivity(SearchedListActivity.class,
                expectScreen(SearchedListActivity.class)).setup();
        RecyclerView rv = list(results.get(), R.id.rlv_searched_list);
        RecyclerView.Adapter<?> first = rv.getAdapter();
        results.pause().resume();
        waitUntil(() -> rv.getAdapter() != first);
        // After the refetch exactly one item decoration remains, so resuming does not add a second
        // one.
        assertEquals(1, rv.getItemDecorationCount());
        // The list is measured and laid out again so the new adapter's rows get holders.
        list(results.get(), R.id.rlv_searched_list);
        assertEquals(Arrays.asList("Setting Your Goals", "Ingredients and Care", "Meeting Customers", "Handling Questions",
                "Closing a Sale"), rows(rv, R.id.tv_title));
        // Position 2 is the third result. Its tap stores the video's id, title, category and
        // duration, and "[]" as its quiz array.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        expectScreen(VideoPageActivityJava.class);
        assertEquals("301", prefs().getString("stSelectedVideoId", ""));
        assertEquals("Meeting Customers", prefs().getString("stSelectedVideoTitle", ""));
        assertEquals("3", prefs().getString("catId", ""));
        assertEquals("240.0", prefs().getString("stSelectedDuration", ""));
        assertEquals("[]", prefs().getString("QuizjsonArray", ""));

        HomePageActivity again = open(HomePageActivity.class);
        // A word with no match brings the backend's message as an alert on the results screen.
        type(again, R.id.ed_search, "zebra");
        tap(again, R.id.btn_search);
        open(SearchedListActivity.class, expectScreen(SearchedListActivity.class));
        assertEquals("No video found", alertMessage());
    }

    @Test
    public void noticesFromHomeShowTitleBodyAndDate() {
        tap(home(), R.id.btn_notices);
        HomeNoticeActivity notices = open(HomeNoticeActivity.class, expectScreen(HomeNoticeActivity.class));
        // Notices are listed newest first, each row being title, body and date.
        assertEquals(Arrays.asList(
                "Certificate ready | You finished Welcome to the Course. Download your certificate from the report card. | 2024-05-04 18:40:00",
                "New course added | Selling Skills is now open for Level 3. | 2024-05-03 10:15:00",
                "Welcome aboard | Start with Level 1 and take the quizzes after each video. | 2024-05-01 09:00:00"),
                rows(list(notices, R.id.rlv_notice_list), R.id.tv_title, R.id.tv_msg_body, R.id.tv_date));
    }

    @Test
    public void educationCardFromHomeShowsTheBackendsPage() {
        tap(home(), R.id.btn_education_card);
        EducationCardActivity card = open(EducationCardActivity.class, expectScreen(EducationCardActivity.class));
        WebView web = card.findViewById(R.id.wv_education_card);
        // The card is HTML put into the WebView with loadDataWithBaseURL. The test waits for that
        // call, then checks that the page holds the user's heading and a row of course progress.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Asha Verma (D1001), level AD") && html.contains("<td>Welcome to the Course</td><td>100 %</td>"));
    }

    @Test
    public void aboutFromTheDrawerShowsTheTextStoredAtLogin() {
        NavigationView nav = home().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.lms_about_bt, 0);
        AboutBtActivity about = open(AboutBtActivity.class, expectScreen(AboutBtActivity.class));
        // Only the start of the about text is compared, so the rest of it may change without
        // breaking the test.
        assertTrue(((TextView) about.findViewById(R.id.tv_glaze_dec1)).getText().toString()
                .startsWith("This learning app offers short video courses"));
    }
}
