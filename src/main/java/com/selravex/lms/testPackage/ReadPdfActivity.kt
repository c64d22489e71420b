/*
 * Shows a PDF whose URL comes from shared preferences and offers a button that opens the quiz
 * list. onCreate only opens the preference store and finds the WebView. Each time the screen
 * resumes, onResume rereads the stored URL and quiz JSON, fills the parallel id and title arrays,
 * then calls init, which sets up the quiz button and loads the viewer. Both back navigation and
 * the quiz button start another screen and then pass this activity to Fun.Variables.finishscreen.
 */
package com.selravex.lms.testPackage

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun
import com.selravex.lms.commonPages.GlobalSettings
import com.selravex.lms.dashboard.HomePageActivity

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

class ReadPdfActivity : AppCompatActivity() {

    lateinit var pdf_viewer_nav: WebView;
    var pdf_url = "";
    lateinit var progressBar: ProgressBar
    lateinit var pref: SharedPreferences
    /**
     * Parallel to arrQuizTitle: slot i holds the id of the quiz at index i of arr_quiz, and both
     * arrays are allocated only when arr_quiz is non-empty.
     */
    lateinit var arrQuizId: Array<String?>
    lateinit var arrQuizTitle: Array<String?>
    lateinit var arr_quiz: JSONArray;
    var stQuiz = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        pref = getSharedPreferences(GlobalSettings.CommonVariables.LOCAL_DB_NAME, Context.MODE_PRIVATE)
        pdf_viewer_nav= findViewById(R.id.pdf_viewer_nav);

    }

    override fun onBackPressed() {
        super.onBackPressed()
        goBack();
    }

    private fun goBack() {
        // Assigning intent here replaces this activity's own intent through setIntent before the
        // new screen is started.
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        Fun.Variables.finishscreen(this)
    }

    override fun onResume() {
        super.onResume()
        // This is reset to empty first so that a failed parse leaves zero quizzes for init to see;
        // for example, a missing QuizjsonArray gives the empty string, JSONArray("") throws, and
        // the quiz button is hidden.
        arr_quiz = JSONArray()
        pdf_url = pref.getString("stSelectedVideoLow", "").toString()
        stQuiz = pref.getString("QuizjsonArray", "").toString()
        try {
            arr_quiz = JSONArray(stQuiz)
            if (arr_quiz.length() > 0) {
                arrQuizId = arrayOfNulls(arr_quiz.length())
                arrQuizTitle = arrayOfNulls(arr_quiz.length())
                for (i in 0 until arr_quiz.length()) {
                    val obj_quiz: JSONObject = arr_quiz.getJSONObject(i)
                    // Each pass fills its own slot, so every quiz's id and title reach the quiz screen.
                    arrQuizId[i] = obj_quiz.getString("id")
                    arrQuizTitle[i] = obj_quiz.getString("quiz_title")
                    if(i==(arr_quiz.length()-1)){break}
                }
            }
        } catch (e: Exception) {
            // A quiz object that lacks id or quiz_title also lands here, which leaves later slots
            // null while arr_quiz keeps its full length.
            Log.d("Error::", e.toString())
        }
        // init runs on every resume, so the button listener and the WebView load are set up again
        // each time the screen returns.
        init()
    }

    private fun init() {

        val btnOpenQuiz = findViewById<Button>(R.id.btn_open_quiz)
        btnOpenQuiz.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The length is checked again at click time because arrQuizId and arrQuizTitle are
                // initialized only for a non-empty arr_quiz, and reading them otherwise would
                // throw.
                if (arr_quiz.length() > 0) {
                    intent = Intent(this@ReadPdfActivity, QuestionListActivity::class.java)
                    intent.putExtra("arrQuizId", arrQuizId)
                    intent.putExtra("arrQuizTitle", arrQuizTitle)
                    intent.putExtra("QuizId", "course")
                    intent.putExtra("ComingFrom", "VideoPage")
                    startActivity(intent)
                    Fun.Variables.finishscreen(this@ReadPdfActivity)
                } else {
                    Fun.Variables.alertError(this@ReadPdfActivity, "No Quiz Available")
                }
            }
        })
        if (arr_quiz.length() > 0) {
            btnOpenQuiz.visibility = View.VISIBLE
        } else {
            btnOpenQuiz.visibility = View.GONE
        }

        pdf_url = pref.getString("stSelectedVideoLow", "").toString()

        // An empty URL leaves the WebView unloaded, while the quiz button still works.
        if(!pdf_url.equals("")){
            // The PDF is shown through the embedded Google Drive viewer
            pdf_viewer_nav.webViewClient = WebViewClient();
            pdf_viewer_nav.settings.setSupportZoom(true);
            pdf_viewer_nav.settings.javaScriptEnabled = true;
            // The stored URL is encoded as the viewer's url parameter; JavaScript is enabled for the
            // viewer page.
            pdf_viewer_nav.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + URLEncoder.encode(pdf_url, "UTF-8"))
        }

    }

}
