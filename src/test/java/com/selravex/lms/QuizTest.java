/*
 * Robolectric tests of the quiz screen. Quizzes are started from the quiz list, from a video with
 * a chain of quiz ids, or from a PDF lesson, and moved through with Next, Previous and Submit. The
 * answer helper ticks a radio option, presses the next/submit button and returns any alert that
 * appears. The start helper waits for the first question to load, and the result helper checks the
 * score dialog and presses its home button. At the end, the stored helper asks the backend's quiz
 * call what it recorded for a quiz id, using the token from logIn.
 */
package com.selravex.lms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.testPackage.QuestionListActivity;
import com.selravex.lms.testPackage.ReadPdfActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class QuizTest extends AppTest {
    /**
     * Index 0 is a placeholder so option numbers 1 to 4 index the buttons directly; answer never
     * reads it because it skips option 0.
     */
    static final int[] RADIO = {0, R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};
    /**
     * Session token from logIn, which stored needs for its backend call.
     */
    String token;

    static String question(QuestionListActivity q) {
        return ((TextView) q.findViewById(R.id.qname)).getText().toString();
    }

    static String label(QuestionListActivity q) {
        return ((TextView) q.findViewById(R.id.btn_next_question)).getText().toString();
    }

    /** Picks option n (0: none) and presses Next/Submit; returns the alert shown, or null. */
    static String answer(QuestionListActivity q, int option) {
        if (option > 0) tap(q, RADIO[option]);
        tap(q, R.id.btn_next_question);
        // Runs posted main-thread work so a dialog raised by the press exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog from an earlier press is not counted as a new alert.
        if (d == null || !d.isShowing()) return null;
        // Cleared so the next call sees only dialogs its own press caused.
        ShadowAlertDialog.reset();
        return shadowOf(d).getMessage().toString();
    }

    static QuestionListActivity start(Intent intent) {
        QuestionListActivity q = open(QuestionListActivity.class, intent);
        // Questions load asynchronously; the "Q.1: " prefix shows the first one has arrived.
        waitUntil(() -> question(q).startsWith("Q.1: "));
        return q;
    }

    /** Waits for the result dialog, checks its message and presses its button. */
    static void result(String message) {
        // The score dialog is a plain Dialog found by its message view, so the wait also requires
        // that view to exist.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_text_msg) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.tv_text_msg)).getText().toString());
        // Cleared before pressing home so a later result call cannot match this dialog again.
        ShadowDialog.reset();
        d.findViewById(R.id.btn_home).performClick();
    }

    /**
     * Logs in, records watching of lesson 102 for 120 through CourseTest.watch, then taps the
     * given row of the quiz list and returns the quiz screen's intent.
     */
    Intent fromQuizList(int group, int child) throws Exception {
        token = logIn("asha.verma@example.com", "Learn@1234");
        CourseTest.watch(token, "102", 120);
        CourseTest.tapChild(CourseTest.quizList(), group, child);
        return expectScreen(QuestionListActivity.class);
    }

    String stored(String quizId) throws Exception {
        // The backend's msg text reports the stored score for that quiz.
        return call("quiz", new JSONObject().put("quiz_id", quizId).put("user_id", "1"), token).getString("msg");
    }

    @Test
    public void takeAQuizFromTheQuizList() throws Exception {
        QuestionListActivity q = start(fromQuizList(0, 1));
        assertEquals("Goal Setting Quiz", ((TextView) q.findViewById(R.id.tv_quiz_title)).getText().toString());
        assertEquals("Specific and measurable", ((TextView) q.findViewById(R.id.radioButton2)).getText().toString());
        assertNull(answer(q, 2));
        assertNull(answer(q, 1)); // wrong
        assertNull(answer(q, 2));
        // After three answers, the fourth question is shown and the button turns to Submit.
        assertEquals("Q.4: What should every goal have?", question(q));
        assertEquals("Submit", label(q));
        assertNull(answer(q, 1));
        // The score counts right answers: 3 of 4, because the second answer was wrong.
        result("You scored 3 out of 4");
        expectScreen(HomePageActivity.class);
        assertEquals("You have already taken this quiz. You scored 3 out of 4", stored("2"));
    }

    @Test
    public void answersSurvivePreviousAndUnansweredPresses() throws Exception {
        QuestionListActivity q = start(fromQuizList(0, 1));
        // With nothing ticked, the press alerts and the screen stays on question 1.
        assertEquals("Please answer the question first", answer(q, 0));
        assertTrue(question(q).startsWith("Q.1: "));
        assertNull(answer(q, 2));
        // Option 4 is ticked on question 2 and then left by going back, without pressing Next.
        tap(q, R.id.radioButton4);
        tap(q, R.id.btn_previous_question);
        assertTrue(question(q).startsWith("Q.1: "));
        // Going back restores question 1's saved choice.
        assertEquals(R.id.radioButton2, ((RadioGroup) q.findViewById(R.id.radioAnswer)).getCheckedRadioButtonId());
        // The restored choice counts, so Next moves on without a new pick.
        assertNull(answer(q, 0));
        // The option ticked before going back was not kept, so question 2 asks for an answer
        // again.
        assertEquals("Please answer the question first", answer(q, 0));
        assertNull(answer(q, 3));
        assertEquals("Please answer the question first", answer(q, 0)); // on the third of four: stays there
        assertEquals("Next", label(q));
        assertNull(answer(q, 2));
        assertEquals("Q.4: What should every goal have?", question(q));
        assertEquals("Please answer the question first", answer(q, 0)); // Submit
        assertNull(answer(q, 1));
        // Every answer kept across the moves is scored, giving 4 of 4.
        result("You scored 4 out of 4");
        expectScreen(HomePageActivity.class);
    }

    @Test
    public void chainedQuizzesAfterAVideoEachStartAtTheirFirstQuestion() throws Exception {
        token = logIn("asha.verma@example.com", "Learn@1234");
        // Two quiz ids and titles run one after another in the same screen.
        QuestionListActivity q = start(new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class)
                .putExtra("arrQuizId", new String[] {"1", "2"})
                .putExtra("arrQuizTitle", new String[] {"Course Basics Quiz", "Goal Setting Quiz"})
                .putExtra("QuizId", "course").putExtra("ComingFrom", "VideoPage"));
        assertNull(answer(q, 3));
        assertEquals("Please answer the question first", answer(q, 0));
        assertNull(answer(q, 1));
        // Back from question 3 to question 2, where a fresh choice is demanded again.
        tap(q, R.id.btn_previous_question);
        assertTrue(question(q).startsWith("Q.2: "));
        assertEquals("Please answer the question first", answer(q, 0));
        assertNull(answer(q, 1));
        // The first quiz has three questions, so this press is Submit.
        assertEquals("Please answer the question first", answer(q, 0)); // Submit
        assertNull(answer(q, 2)); // the last answer is sent too
        result("You scored 3 out of 3");

        // After the result, the second quiz loads into the same activity.
        waitUntil(() -> question(q).contains("goal"));
        assertEquals("Goal Setting Quiz", ((TextView) q.findViewById(R.id.tv_quiz_title)).getText().toString());
        assertEquals("Q.1: A good goal is...", question(q));
        assertEquals("Next", label(q));
        assertEquals("Please answer the question first", answer(q, 0));
        // Questions 1 to 3 of the second quiz, with question 4 left for Submit.
        for (int option : new int[] {2, 3, 2}) assertNull(answer(q, option));
        assertEquals("Submit", label(q));
        assertNull(answer(q, 1));
        result("You scored 4 out of 4");
        expectScreen(HomePageActivity.class);
        // Each quiz in the chain is stored on its own with its own score.
        assertEquals("You have already taken this quiz. You scored 3 out of 3", stored("1"));
        assertEquals("You have already taken this quiz. You scored 4 out of 4", stored("2"));
    }

    @Test
    public void aPdfLessonChainsEachOfItsQuizzesAndAOneQuestionQuizSubmits() throws Exception {
        token = logIn("asha.verma@example.com", "Learn@1234");
        // Opens Home's course list and taps child 2 of group 1, a PDF lesson.
        CourseTest.tapChild(CourseTest.list(open(HomePageActivity.class), R.id.expandableListView_course), 1, 2);
        ReadPdfActivity pdf = open(ReadPdfActivity.class, expectScreen(ReadPdfActivity.class));
        tap(pdf, R.id.btn_open_quiz);
        QuestionListActivity q = start(expectScreen(QuestionListActivity.class));
        assertEquals("Handbook Quiz", ((TextView) q.findViewById(R.id.tv_quiz_title)).getText().toString());
        for (int option : new int[] {1, 2, 2}) assertNull(answer(q, option));
        result("You scored 3 out of 3");

        waitUntil(() -> question(q).startsWith("Q.1: Which lesson"));
        // The second quiz of this lesson has one question, so its first button is already Submit.
        assertEquals("Handbook Check", ((TextView) q.findViewById(R.id.tv_quiz_title)).getText().toString());
        assertEquals("Submit", label(q));
        assertNull(answer(q, 1));
        result("You scored 1 out of 1");
        expectScreen(HomePageActivity.class);
        assertEquals("You have already taken this quiz. You scored 1 out of 1", stored("5"));
    }

    @Test
    public void aQuizLeftAndResumedStartsAgainAtItsFirstQuestion() throws Exception {
        token = logIn("asha.verma@example.com", "Learn@1234");
        // Built through a controller so the test can drive the activity's lifecycle.
        ActivityController<QuestionListActivity> screen = Robolectric.buildActivity(QuestionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class)
                        .putExtra("arrQuizId", new String[] {"1", "2"})
                        .putExtra("arrQuizTitle", new String[] {"Course Basics Quiz", "Goal Setting Quiz"})
                        .putExtra("QuizId", "course").putExtra("ComingFrom", "VideoPage")).setup();
        QuestionListActivity q = screen.get();
        waitUntil(() -> question(q).startsWith("Q.1: "));
        assertNull(answer(q, 3));
        assertNull(answer(q, 1));
        // Two answers in, question 3 is showing with Submit.
        assertEquals("Submit", label(q));

        // Leaving and coming back drops both answers and starts the first quiz again at question
        // 1.
        screen.pause().stop().restart().resume();
        waitUntil(() -> question(q).startsWith("Q.1: "));
        assertEquals("Course Basics Quiz", ((TextView) q.findViewById(R.id.tv_quiz_title)).getText().toString());
        assertEquals("Next", label(q));
        assertEquals("Please answer the question first", answer(q, 0));
        for (int option : new int[] {3, 1, 2}) assertNull(answer(q, option));
        result("You scored 3 out of 3");
        // After the restarted quiz is scored, the chain still moves on to the second quiz.
        waitUntil(() -> question(q).equals("Q.1: A good goal is..."));
    }
}
