/*
 * Tests the home screen's course and quiz lists, the video and PDF lessons they open, and how
 * stored answers and watch times are used. list waits until an ExpandableListView has an adapter.
 * groups renders each group's children through that adapter into one comparable string. tapChild
 * clicks a child by its flat row. Watch times reach the server in two ways: directly in watch, or
 * through WatchedVideoService in postedByTheService, which also ends with the confirmed time
 * stored in preferences. The tests use that difference to tell a stored list from a freshly
 * fetched one.
 */
package com.selravex.lms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.selravex.lms.adapter.WatchedVideoService;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.dashboard.VideoPageActivityJava;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.testPackage.QuestionListActivity;
import com.selravex.lms.testPackage.ReadPdfActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseTest extends AppTest {
    /**
     * The adapter is set only when the server's answer arrives. If no answer comes, waitUntil
     * fails after 15 seconds.
     */
    static ExpandableListView list(Activity a, int id) {
        ExpandableListView lv = a.findViewById(id);
        waitUntil(() -> lv.getExpandableListAdapter() != null);
        return lv;
    }

    /**
     * The group is expanded first because a collapsed group's children have no flat row. The
     * packed position becomes the row index that performItemClick expects. For example, with group
     * 0 expanded, group 0 child 1 is row 2: header 0, child 0 at 1, child 1 at 2.
     */
    static void tapChild(ExpandableListView lv, int group, int child) {
        lv.expandGroup(group);
        lv.performItemClick(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Each group as "header: child [trainer percent], ...". */
    static List<String> groups(ExpandableListView lv) {
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            StringBuilder b = new StringBuilder(a.getGroup(g) + ":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // Each child view is made fresh by the adapter with no recycled view, so rows that
                // are not on screen are read too.
                View v = a.getChildView(g, c, false, null, lv);
                b.append(" ").append(((TextView) v.findViewById(R.id.expandedListItem)).getText());
                // The trainer and percentage are appended only when the percentage view is
                // visible. Quiz rows in these tests show none, so their groups list titles only.
                if (v.findViewById(R.id.tv_percentage).getVisibility() == View.VISIBLE)
                    b.append(" [").append(((TextView) v.findViewById(R.id.tv_TrainerName)).getText()).append(" ")
                            .append(((TextView) v.findViewById(R.id.tv_percentage)).getText()).append("]");
            }
            out.add(b.toString());
        }
        return out;
    }

    /**
     * Posts a watch time for user_id "1" straight to the server and requires status "200". Nothing
     * is stored on the device, so a screen that reuses a stored answer will not see this time.
     */
    static void watch(String token, String videoId, int seconds) throws Exception {
        assertEquals("200", call("video_watch_time", new JSONObject().put("user_id", "1").put("video_id", videoId)
                .put("watch_time", String.valueOf(seconds)), token).getString("status"));
    }

    /** Posts a watch time as the video page's WatchedVideoService does, and waits until the server's confirmation is stored. */
    static void postedByTheService(String token, String videoId, int seconds) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WatchedVideoService.class).putExtra("watchedSec", seconds)
                .putExtra("userId", "1").putExtra("stToken", token).putExtra("videoId", videoId);
        // startCommand delivers the intent with no flags as start id 1. The service's answer
        // arrives later, so the wait below polls the stored watch time until it equals the seconds
        // sent.
        Robolectric.buildService(WatchedVideoService.class, i).create().startCommand(0, 1);
        waitUntil(() -> prefs().getInt("stSelectedWatchTime", 0) == seconds);
    }

    @Test
    public void coursesListEachLevelAndATapOpensTheVideo() throws Exception {
        logIn("asha.verma@example.com", "Learn@1234");
        ExpandableListView lv = list(open(HomePageActivity.class), R.id.expandableListView_course);
        // the videos of all categories come in one flat list, cut back into groups by each category's count
        assertEquals(Arrays.asList(
                "Level 1: Welcome to the Course [Maya Singh 100%] Setting Your Goals [Maya Singh 0%]",
                "Level 2: Product Range Overview [Arjun Das 33%] Ingredients and Care [Arjun Das 0%] Product Handbook [Arjun Das 0%]",
                "Level 3: Meeting Customers [Nora Quinn 0%] Handling Questions [Nora Quinn 0%] Closing a Sale [Nora Quinn 0%]"),
                groups(lv));

        // Group 0 child 1 is the second Level 1 video. The tap stores its id, title, category,
        // low-quality address and the quiz list before the video page starts.
        tapChild(lv, 0, 1);
        expectScreen(VideoPageActivityJava.class);
        assertEquals("102", prefs().getString("stSelectedVideoId", ""));
        assertEquals("Setting Your Goals", prefs().getString("stSelectedVideoTitle", ""));
        assertEquals("1", prefs().getString("catId", ""));
        assertTrue(prefs().getString("stSelectedVideoLow", "").endsWith("/media/102_low.mp4"));
        assertEquals("Goal Setting Quiz", new org.json.JSONArray(prefs().getString("QuizjsonArray", "")).getJSONObject(1).optString("quiz_title"));

        // A Level 3 video with no quiz stores an empty QuizjsonArray. The default "x" makes the
        // check fail if the key is absent.
        tapChild(list(open(HomePageActivity.class), R.id.expandableListView_course), 2, 1);
        expectScreen(VideoPageActivityJava.class);
        assertEquals("302", prefs().getString("stSelectedVideoId", ""));
        assertEquals("", prefs().getString("QuizjsonArray", "x"));
    }

    @Test
    public void expiredSessionSendsBothHomeListsToTheSplash() {
        logIn("asha.verma@example.com", "Learn@1234");
        // A token the server refuses makes each list request fail. The course list on opening and
        // the quiz list on selecting tab 1 must both send the user to the splash screen.
        prefs().edit().putString("stToken", "expired").commit();
        HomePageActivity home = open(HomePageActivity.class);
        expectScreen(SplashPageActivity.class);
        ((TabLayout) home.findViewById(R.id.tab_home)).getTabAt(1).select();
        expectScreen(SplashPageActivity.class);
    }

    @Test
    public void secondVisitUsesTheStoredCourseList() throws Exception {
        String token = logIn("asha.verma@example.com", "Learn@1234");
        list(open(HomePageActivity.class), R.id.expandableListView_course);
        // This watch time changes only the server, so the second visit still shows 0%. That proves
        // the home screen reused the stored list.
        watch(token, "102", 60);
        String first = groups(list(open(HomePageActivity.class), R.id.expandableListView_course)).get(0);
        assertTrue(first, first.endsWith("Setting Your Goals [Maya Singh 0%]"));
        // Going through the service refreshes the stored data. The next visit shows 60 of the
        // video's 120 seconds as 50%.
        postedByTheService(token, "102", 60);
        String fresh = groups(list(open(HomePageActivity.class), R.id.expandableListView_course)).get(0);
        assertTrue(fresh, fresh.endsWith("Setting Your Goals [Maya Singh 50%]"));
    }

    @Test
    public void pdfLessonShowsItsPdfAndOpensItsQuiz() throws Exception {
        logIn("asha.verma@example.com", "Learn@1234");
        // Group 1 child 2 is a PDF lesson, so the tap opens ReadPdfActivity instead of the video
        // page.
        tapChild(list(open(HomePageActivity.class), R.id.expandableListView_course), 1, 2);
        ReadPdfActivity pdf = open(ReadPdfActivity.class, expectScreen(ReadPdfActivity.class));
        // The PDF address is URL-encoded into the viewer's url parameter, so its own ?, & and =
        // cannot split the outer query.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + URLEncoder.encode(backend.baseUrl() + "pdf/203.pdf", "UTF-8"),
                shadowOf((WebView) pdf.findViewById(R.id.pdf_viewer_nav)).getLastLoadedUrl());
        tap(pdf, R.id.btn_open_quiz);
        Intent quiz = expectScreen(QuestionListActivity.class);
        assertEquals("VideoPage", quiz.getStringExtra("ComingFrom"));
        // Opening the quiz from the lesson passes all of the lesson's quizzes as parallel id and
        // title arrays.
        assertArrayEquals(new String[] {"3", "5"}, quiz.getStringArrayExtra("arrQuizId"));
        assertArrayEquals(new String[] {"Handbook Quiz", "Handbook Check"}, quiz.getStringArrayExtra("arrQuizTitle"));

        String address = backend.baseUrl() + "pdf/203.pdf?v=2&dl=1"; // an address with its own query
        prefs().edit().putString("stSelectedVideoLow", address).commit();
        WebView viewer = open(ReadPdfActivity.class).findViewById(R.id.pdf_viewer_nav);
        // Uri.getQueryParameter decodes the url parameter. It must give back the whole address,
        // v=2&dl=1 included.
        assertEquals(address, Uri.parse(shadowOf(viewer).getLastLoadedUrl()).getQueryParameter("url"));
    }

    /**
     * The quiz list view exists only after tab 1 is selected, so this first waits for the view and
     * then, through list, for its adapter.
     */
    static ExpandableListView quizList() {
        HomePageActivity home = open(HomePageActivity.class);
        ((TabLayout) home.findViewById(R.id.tab_home)).getTabAt(1).select();
        waitUntil(() -> home.findViewById(R.id.expandableListView_quiz) != null);
        return list(home, R.id.expandableListView_quiz);
    }

    @Test
    public void quizListOpensOnlyQuizzesOfWatchedVideos() throws Exception {
        String token = logIn("asha.verma@example.com", "Learn@1234");
        // 110 seconds goes to the server before the quiz list is fetched, so the list is judged on
        // that time.
        watch(token, "102", 110);
        ExpandableListView lv = quizList();
        assertEquals(Arrays.asList("Level 1: Course Basics Quiz Goal Setting Quiz",
                "Level 2: Handbook Quiz Handbook Check", "Level 3: Sales Skills Quiz"), groups(lv));
        tapChild(lv, 0, 1); // 110 of 120 seconds: not to the end
        assertEquals("Please watch corresponding video completely", ShadowToast.getTextOfLatestToast());
        // The Level 3 quiz's video is also unwatched, so a second refusal brings the toast count
        // to 2.
        tapChild(lv, 2, 0);
        assertEquals(2, ShadowToast.shownToastCount());

        // One more second, 111 of 120, is enough to open the quiz. The app's cut-off for watching
        // to the end therefore lies between 110 and 111 seconds.
        postedByTheService(token, "102", 111);
        tapChild(quizList(), 0, 1);
        Intent quiz = expectScreen(QuestionListActivity.class);
        // A tap in the list passes a single quiz id and title, unlike the arrays the PDF lesson
        // passes.
        assertEquals("2", quiz.getStringExtra("QuizId"));
        assertEquals("Goal Setting Quiz", quiz.getStringExtra("QuizTitle"));
        assertEquals("HomePage", quiz.getStringExtra("ComingFrom"));
    }

    /** A group counts the quizzes of all its category's videos; a category without quizzes has no group. */
    @Test
    public void quizGroupsHoldEveryQuizOfTheirCategory() throws Exception {
        logIn("asha.verma@example.com", "Learn@1234");
        quizList();
        // The stored quiz answer is edited and saved back under ResponseQuiz. The expected groups
        // show that the next quizList is built from that stored copy.
        JSONObject answer = new JSONObject(prefs().getString("ResponseQuiz", ""));
        JSONArray cats = answer.getJSONArray("data");
        JSONArray first = cats.getJSONObject(0).getJSONArray("videodetails");
        // The first quiz of the second Level 1 video replaces the first video's quizzes. The Level
        // 1 group is expected unchanged, because a group gathers quizzes across all of its
        // category's videos.
        first.getJSONObject(0).put("quiz", new JSONArray().put(first.getJSONObject(1).getJSONArray("quiz").remove(0)));
        // Emptying the only Level 2 video with quizzes leaves that category with none. Its group
        // disappears and Level 3 becomes the second group.
        cats.getJSONObject(1).getJSONArray("videodetails").getJSONObject(2).put("quiz", new JSONArray());
        prefs().edit().putString("ResponseQuiz", answer.toString()).commit();
        assertEquals(Arrays.asList("Level 1: Course Basics Quiz Goal Setting Quiz", "Level 3: Sales Skills Quiz"), groups(quizList()));
    }
}
