/*
 * Runs a multiple-choice quiz screen: it picks a quiz from the launching intent, POSTs to fetch
 * its questions, shows them one at a time with four radio options, and on submit POSTs the chosen
 * option id for every question. onResume selects the quiz, and initHome wires the listeners and
 * calls callApi. The response fills parallel question, id and answer arrays and shows the first
 * question through setDataOnFields. The Next and Previous listeners move questionIndex, while
 * getAnswerIds and arrAnsIndex record each choice so that going back re-checks it. When the screen
 * is launched from the video page with several quizzes, arrIndex walks the quiz arrays, and after
 * each successful submit checkNewQuiz and callNextQuiz load the next quiz or skip one not marked
 * incomplete.
 */
package com.selravex.lms.testPackage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selravex.lms.R;
import com.selravex.lms.commonPages.Fun;
import com.selravex.lms.commonPages.FunJava;
import com.selravex.lms.commonPages.Settings;
import com.selravex.lms.commonPages.TransparentProgressDialog;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.volleyExceptionPages.ExceptionError;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All quiz state lives in fields shared by the button listeners and the Volley callbacks, so it
 * persists across presses for as long as the activity does.
 */
public class QuestionListActivityJava extends AppCompatActivity {
    /**
     * Either "VideoPage" (quiz arrays, taken in turn) or "HomePage" (one quiz in separate extras);
     * it is checked again after a submit to decide whether another quiz can follow.
     */
    String stComingFrom = "";

    String stQuizId = "";
    String stQuizTitle = "";
    /**
     * Only "incomplete", in any letter case, lets a quiz load; any other value shows the
     * already-submitted alert.
     */
    String stQuizStatus = "";
    /**
     * Parallel arrays from the VideoPage intent, all indexed by arrIndex.
     */
    String[] arrQuizId, arrQuizTitle, arrQuizStatus;
    int questionIndex = 0;
    /**
     * After a quiz loads, callApi increments this, so it points at the quiz that would come next;
     * loading quiz 0 leaves it at 1.
     */
    int arrIndex = 0;
    /**
     * Besides holding the questions, a non-null value tells onResume a quiz is already loaded;
     * callNextQuiz resets it to null before the next quiz loads.
     */
    JSONArray question_array = null;
    String[] arrQuesList;
    /**
     * Zero-based option position 0–3, set by the radio listener; clearing the group leaves it at
     * its last value.
     */
    int answeredIndex;
    /**
     * "next" makes setDataOnFields clear the radios, and "previous" makes it re-check the stored
     * answer.
     */
    String lastMove = "";
    /**
     * arrQuesId, arrAnsId and arrAnsIndex are sized to the question count and share the question's
     * index; arrAnsIndex keeps option positions as strings so a previous move can restore the
     * choice.
     */
    String[] arrQuesId;
    String[] arrAnsId;
    String[] arrAnsIndex;
    String userId = "";
    String stToken= "";
    /**
     * The "LMS" preferences supply the "stUserId" and "stToken" values sent with every request.
     */
    SharedPreferences pref;
    /**
     * Both requests share this field, and each call replaces it with a new dialog.
     */
    TransparentProgressDialog pDialog;
    String stMsg= "";

    TextView tv_quiz_title, qname;
    Button btn_next_question, btn_previous_question;

    RadioButton radioButton1, radioButton2, radioButton3, radioButton4;
    RadioGroup radioAnswer;

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the home page is started.
        super.onBackPressed();

        goBack();
    }

    // ACTIVITY WILL BE DESTROYED ON PRESSING HOME
    private void goBack() {

        Intent intent_home = new Intent(QuestionListActivityJava.this, HomePageActivity.class);
        startActivity(intent_home);
        FunJava.finishScreen(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the views are found here; listeners and data are attached later by initHome, which
        // onResume calls.
        setContentView(R.layout.activity_questionaire);

        //SharedPreferences
        pref = getSharedPreferences("LMS", MODE_PRIVATE);

        //find Views
        tv_quiz_title = findViewById(R.id.tv_quiz_title);
        btn_next_question = findViewById(R.id.btn_next_question);
        btn_previous_question = findViewById(R.id.btn_previous_question);
        qname = findViewById(R.id.qname);
        radioButton1 = findViewById(R.id.radioButton1);
        radioButton2 = findViewById(R.id.radioButton2);
        radioButton3 = findViewById(R.id.radioButton3);
        radioButton4 = findViewById(R.id.radioButton4);
        radioAnswer = findViewById(R.id.radioAnswer);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once a quiz has loaded, a return to the screen keeps it and its answers as they are.
        if (question_array != null) return;

        // The extras are re-read on every resume that finds no quiz loaded, including the direct
        // onResume call made from alertError2.
        stComingFrom = getIntent().getStringExtra("ComingFrom");

        if (stComingFrom.equalsIgnoreCase("VideoPage")){
            arrQuizId = getIntent().getStringArrayExtra("arrQuizId");
            arrQuizTitle = getIntent().getStringArrayExtra("arrQuizTitle");
            arrQuizStatus = getIntent().getStringArrayExtra("arrQuizStatus");

            // Past the end of the arrays the fields keep the previous quiz's values, so that
            // quiz's status decides what happens next.
            if (arrIndex < arrQuizStatus.length){
                stQuizId = arrQuizId[arrIndex];
                stQuizTitle = arrQuizTitle[arrIndex];
                stQuizStatus = arrQuizStatus[arrIndex];
            }
        } else if (stComingFrom.equalsIgnoreCase("HomePage")){
            stQuizId = getIntent().getStringExtra("QuizId");
            stQuizTitle = getIntent().getStringExtra("QuizTitle");
            stQuizStatus = getIntent().getStringExtra("stQuizStatus");
        }

        // A source other than the two known ones leaves stQuizStatus empty, so the screen reports
        // the quiz as already submitted.
        if (stQuizStatus.equalsIgnoreCase("incomplete")){
            initHome();
        }else {
            alertError1("You have already submitted this Quiz");
        }
    }

    public void alertError1(String alert) {
        try  {

            // Non-cancelable alert whose OK button sends the user back to the home page.
            final AlertDialog.Builder builder = new AlertDialog.Builder(QuestionListActivityJava.this, R.style.CustomAlertDialog);
            builder.setTitle("Alert");
            builder.setCancelable(false);
            builder.setMessage(alert);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            AlertDialog ALERT_DIALOG = builder.create();
                            ALERT_DIALOG.dismiss();

                            goBack();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();

        } catch (Exception e) {

        }

    }

    public void alertError2(String alert) {
        try  {

            // Used when a following quiz is already done: OK advances arrIndex past it and re-runs
            // onResume, which picks the next quiz because question_array is null. With statuses
            // [incomplete, complete, incomplete], submitting quiz 0 reaches quiz 1 here, arrIndex
            // becomes 2, and quiz 2 loads.
            final AlertDialog.Builder builder = new AlertDialog.Builder(QuestionListActivityJava.this, R.style.CustomAlertDialog);
            builder.setTitle("Alert");
            builder.setCancelable(false);
            builder.setMessage(alert);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            AlertDialog ALERT_DIALOG = builder.create();
                            ALERT_DIALOG.dismiss();
                            arrIndex ++;
                            onResume();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();

        } catch (Exception e) {

        }

    }

    /**
     * Called again for every quiz loaded through onResume, so the listeners are re-registered each
     * time; the request body carries only quiz_id and user_id.
     */
    private void initHome() {
        tv_quiz_title.setText(stQuizTitle);

        btn_next_question.setOnClickListener(btn_next_questionListener);
        btn_previous_question.setOnClickListener(btn_previous_questionListener);

        userId = pref.getString("stUserId", "");
        stToken = pref.getString("stToken", "");

        // The JSON is built by string concatenation, so the ids are inserted as-is between the
        // quotes.
        String inputData = "{\"quiz_id\": \""+stQuizId+"\",\"user_id\": \""+userId+"\"}";

        Log.d("inputData", inputData);
        Log.d("apiURL", Settings.GET_QUIZ_QUESTIONS );

        callApi(stToken, inputData, Settings.GET_QUIZ_QUESTIONS);

        // clearCheck fires this listener with -1, which matches no case, so answeredIndex keeps
        // its last value until a button is checked.
        radioAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("selectedValue", ""+checkedId);

                switch(checkedId) {
                    case R.id.radioButton1:
                        Log.d("radioBtn", "1");
                        answeredIndex = 0;
                        break;
                    case R.id.radioButton2:
                        Log.d("radioBtn", "2");
                        answeredIndex = 1;
                        break;
                    case R.id.radioButton3:
                        Log.d("radioBtn", "3");
                        answeredIndex = 2;
                        break;
                    case R.id.radioButton4:
                        Log.d("radioBtn", "4");
                        answeredIndex = 3;
                        break;
                }
            }
        });

    }

    /**
     * The label decides the action: "Next" stores the answer and advances, and "Submit" sends
     * every answer.
     */
    View.OnClickListener btn_next_questionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Unless one of the four buttons is checked, only the warning is shown and nothing
            // moves.
            if (radioButton1.isChecked() || radioButton2.isChecked() || radioButton3.isChecked() || radioButton4.isChecked()){

                // The label is read before it may change below, so the press that turns it into
                // "Submit" still acts as "Next".
                String stNextQuestion = btn_next_question.getText().toString();

                int maxQuestionIndex = arrQuesList.length-1;

                // With 3 questions maxQuestionIndex is 2: pressing on question index 1 sets
                // "Submit" and moves to index 2, where the next press submits.
                if (questionIndex == maxQuestionIndex-1){
                    btn_next_question.setText("Submit");
                }

                btn_previous_question.setVisibility(View.VISIBLE);

                if (stNextQuestion.equalsIgnoreCase("Submit")){

                    // The last question's answer is recorded first, because only "Next" presses
                    // have stored the earlier ones.
                    getAnswerIds();

                    // One object per question is appended, joined by commas, pairing arrQuesId[i]
                    // with arrAnsId[i]; two questions give "{...},{...}" inside
                    // question_Ans_list's brackets.
                    String data="";
                    for (int i = 0; i < arrQuesId.length; i++)
                    {
                        Log.d("quesList", arrQuesId[i]);
                        Log.d("ansList", String.valueOf(arrAnsId[i]));

                        if (data.equals("")){
                            data= "{\"user_id\": \""+userId+"\",\"quiz_id\":\""+stQuizId+"\",\"question_id\":\""+arrQuesId[i]+"\",\"answer\":\""+arrAnsId[i]+"\"}";
                        }else {
                            data+= ",{\"user_id\": \""+userId+"\",\"quiz_id\":\""+stQuizId+"\",\"question_id\":\""+arrQuesId[i]+"\",\"answer\":\""+arrAnsId[i]+"\"}";
                        }
                    }

                    String inputData = "{\"user_id\":\""+userId+"\",\"quiz_id\":\""+stQuizId+"\",\"question_Ans_list\":["+data+"]}";

                    Log.d("INPUT_DATA:::", inputData );

                    submitAPIData(inputData, Settings.SUBMIT_QUIZ_URL, stToken );

                } else if (stNextQuestion.equalsIgnoreCase("Next")) {

                    lastMove = "next";

                    getAnswerIds();

                    // The position is kept as a string so a later previous move can re-check this
                    // answer.
                    arrAnsIndex[questionIndex] = String.valueOf(answeredIndex);

                    questionIndex += 1;

                    setDataOnFields(question_array, questionIndex);


                }

            }else {
                Settings.alertError(QuestionListActivityJava.this, "Please answer the question first");
            }


        }
    };

    /**
     * POSTs the collected answers. A "status" of "200", compared as text, leads to checkNewQuiz
     * for the video page or to the home-page dialog otherwise; any other status shows "msg" and
     * returns home. A parse failure opens the ExceptionError screen, and a network error only
     * dismisses the progress dialog, so the user can press Submit again.
     */
    private void submitAPIData(String inputData, String URL, String stToken ) {

        pDialog = new TransparentProgressDialog(QuestionListActivityJava.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(QuestionListActivityJava.this);


        final StringRequest putRequest = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        try {

                            Log.d("submitData:::::",response.toString());

                            JSONObject jsonObjectResponse = new JSONObject(response);
                            String stSubmitResponse = jsonObjectResponse.getString("status");
                            stMsg = jsonObjectResponse.getString("msg");

                            if (stSubmitResponse.equalsIgnoreCase("200")){

                                if (stComingFrom.equalsIgnoreCase("VideoPage")){

                                    checkNewQuiz(stMsg);

                                } else{
                                    alertError(stMsg);
                                }

                            } else {
                                alertError(stMsg);
                            }


                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            Log.d("Error:::", e.toString());
                            Intent intent_error = new Intent(QuestionListActivityJava.this, ExceptionError.class);
                            intent_error.putExtra("comingFrom","Others");
                            startActivity(intent_error);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body bytes are UTF-8, matching the content type declared below.
                return inputData == null ? null : inputData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // The stored token is sent unchanged as the Authorization value.
                params.put("Authorization",stToken);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        putRequest.setShouldCache(false);
        // Sets a 60-second timeout with Volley's default retry count and backoff; caching is off
        // so each POST reaches the server.
        putRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(putRequest);
    }

    /**
     * Stepping back shows the stored answer for the earlier question; the label and the button's
     * visibility are adjusted around the move.
     */
    View.OnClickListener btn_previous_questionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            lastMove = "previous";

            // Landing on the first question hides the button, since there is nothing before it.
            if (questionIndex == 1){
                btn_previous_question.setVisibility(View.GONE);
            }

            if (questionIndex > 0){
                questionIndex -= 1;

                setDataOnFields(question_array, questionIndex);
            }

            // Any question but the last reads "Next"; going back from index 2 to 1 of 3 questions
            // turns "Submit" back into "Next".
            if (questionIndex != arrQuesList.length -1){
                btn_next_question.setText("Next");
            }
        }
    };

    /**
     * Looks up options[answeredIndex].id of the current question and stores it in arrAnsId; a JSON
     * failure is only printed and leaves that entry as it was (null if never set).
     */
    private void getAnswerIds() {

        Log.d("questionIndexAns", ""+ questionIndex);

        try {

            JSONObject jsonObject = question_array.getJSONObject(questionIndex);
            JSONArray optionArray = jsonObject.getJSONArray("options");
            JSONObject jsonObject1 = optionArray.getJSONObject(answeredIndex);
            String givenAns= jsonObject1.getString("id");
            Log.d("givenAns", givenAns);

            arrAnsId[questionIndex] = givenAns;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the quiz request, then rebuilds every per-question array and shows question one. A
     * response that lacks "data.question" or the expected keys opens the ExceptionError screen;
     * network failures go to the shared Volley-exception helper.
     */
    private void callApi(String stToken, String inputData, String URL) {
        pDialog = new TransparentProgressDialog(QuestionListActivityJava.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(QuestionListActivityJava.this);


        final StringRequest putRequest = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        try {

                            Log.d("ResponseQuiz::::",response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            // Each question object must carry "quiz_question", "id" and an
                            // "options" array of objects with "id" and "option_value".
                            question_array = jsonObjectData.getJSONArray("question");

                            // New arrays per quiz, so answers from a previous quiz are dropped.
                            arrQuesList = new String[question_array.length()];
                            arrQuesId = new String[question_array.length()];
                            arrAnsId = new String[question_array.length()];
                            arrAnsIndex = new String[question_array.length()];

                            for (int i = 0; i < question_array.length(); i++) {

                                JSONObject obj = question_array.getJSONObject(i);
                                arrQuesList[i] = obj.getString("quiz_question");
                                arrQuesId[i] = obj.getString("id");

                            }

                            // Each loaded quiz starts at its first question, cleared; a quiz of one
                            // question submits from there.
                            questionIndex = 0;
                            lastMove = "next";
                            btn_next_question.setText(question_array.length() == 1 ? "Submit" : "Next");
                            setDataOnFields(question_array, questionIndex);

                            // Moves arrIndex past the quiz just loaded, which checkNewQuiz and
                            // callNextQuiz rely on.
                            arrIndex ++;

                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            Log.d("Error:::", e.toString());
                            Intent intent_error = new Intent(QuestionListActivityJava.this, ExceptionError.class);
                            intent_error.putExtra("comingFrom","Others");
                            startActivity(intent_error);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Fun.Variables.INSTANCE.showVolleyException(error, QuestionListActivityJava.this);

                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return inputData == null ? null : inputData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization",stToken);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        putRequest.setShouldCache(false);
        putRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(putRequest);
    }

    /**
     * Sets the radio state first and the texts after. When lastMove is "previous", re-checking a
     * button fires the radio listener, so answeredIndex matches the shown choice. With fewer than
     * four options the JSONException is printed and the question text and options stay as they
     * were.
     */
    private void setDataOnFields(JSONArray question_array, int questionIndex) {

        try {

            if (lastMove.equalsIgnoreCase("next")){

                radioAnswer.clearCheck();

            } else if (lastMove.equalsIgnoreCase("previous")){

                // The entry was written when "Next" left this question, and a previous move can
                // only land on a question that was left that way.
                if (arrAnsIndex[questionIndex].equalsIgnoreCase("0")){
                    radioButton1.setChecked(true);

                } else if (arrAnsIndex[questionIndex].equalsIgnoreCase("1")){
                    radioButton2.setChecked(true);

                }else if (arrAnsIndex[questionIndex].equalsIgnoreCase("2")){
                    radioButton3.setChecked(true);

                }else if (arrAnsIndex[questionIndex].equalsIgnoreCase("3")){
                    radioButton4.setChecked(true);

                }
            }


            JSONObject json_data = question_array.getJSONObject(questionIndex);
            String question=json_data.getString("quiz_question");
            JSONArray optionArray = json_data.getJSONArray("options");
            JSONObject option1Obj = optionArray.getJSONObject(0);
            JSONObject option2Obj = optionArray.getJSONObject(1);
            JSONObject option3Obj = optionArray.getJSONObject(2);
            JSONObject option4Obj = optionArray.getJSONObject(3);

            String option1= option1Obj.getString("option_value");
            String option2= option2Obj.getString("option_value");
            String option3= option3Obj.getString("option_value");
            String option4= option4Obj.getString("option_value");

            // Numbering is one-based, so index 0 shows as "Q.1: ".
            qname.setText("Q."+(questionIndex+1) +": "+ question);
            radioButton1.setText(option1);
            radioButton2.setText(option2);
            radioButton3.setText(option3);
            radioButton4.setText(option4);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Non-cancelable message dialog whose button returns to the home page.
     */
    private void alertError(String stMsg) {
        final Dialog dialog_selection = new Dialog(QuestionListActivityJava.this, R.style.CustomAlertDialog);
        dialog_selection.setContentView(R.layout.custom_dialog_view);
        dialog_selection.setCancelable(false);

        TextView tv_msg = dialog_selection.findViewById(R.id.tv_text_msg);
        Button btn_done = dialog_selection.findViewById(R.id.btn_home);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_selection.dismiss();

                goBack();

            }

        });

        tv_msg.setText(stMsg);

        dialog_selection.show();

    }

    /**
     * arrIndex already points past the quiz just submitted: with 2 quizzes, submitting the one at
     * index 1 leaves arrIndex at 2, which is not below 2, so the final message leads home.
     */
    private void checkNewQuiz(String stSubmitMsg) {

        Log.d("stSubmitMsg", stSubmitMsg);

        if (arrIndex < arrQuizId.length){
            Log.d("stSubmitMsgSuccess", stSubmitMsg);
            alertSuccess(stSubmitMsg);

        } else {
            Log.d("stSubmitMsgError", stSubmitMsg);
            alertError(stSubmitMsg);
        }

    }

    /**
     * Same dialog as alertError, but its button loads the next quiz instead of leaving.
     */
    private void alertSuccess(String stMsg) {
        final Dialog dialog_selection = new Dialog(QuestionListActivityJava.this, R.style.CustomAlertDialog);
        dialog_selection.setContentView(R.layout.custom_dialog_view);
        dialog_selection.setCancelable(false);

        TextView tv_msg = dialog_selection.findViewById(R.id.tv_text_msg);
        Button btn_done = dialog_selection.findViewById(R.id.btn_home);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_selection.dismiss();

                callNextQuiz();

            }

        });

        tv_msg.setText(stMsg);

        dialog_selection.show();

    }

    /**
     * Reads arrays at arrIndex without its own bounds check; checkNewQuiz calls it only after
     * confirming arrIndex is below the array length.
     */
    private void callNextQuiz() {

        stQuizId= arrQuizId[arrIndex];
        stQuizTitle = arrQuizTitle[arrIndex];
        stQuizStatus = arrQuizStatus[arrIndex];

        tv_quiz_title.setText(stQuizTitle);
        // Not loaded yet: a return to the screen before it loads asks for it again.
        question_array = null;

        userId = pref.getString("stUserId", "");
        // The local token shadows the field; the field keeps the value initHome read from the same
        // preference key.
        String stToken = pref.getString("stToken", "");

        String inputData = "{\"quiz_id\": \""+stQuizId+"\",\"user_id\": \""+userId+"\"}";

        Log.d("inputData $arrIndex", inputData);
        Log.d("apiURL", Settings.GET_QUIZ_QUESTIONS );

        // A quiz that is not incomplete is skipped through alertError2 rather than loaded.
        if (stQuizStatus.equalsIgnoreCase("incomplete")){
            callApi(stToken, inputData, Settings.GET_QUIZ_QUESTIONS);
        }else {
            alertError2("You have already submitted this Quiz");
        }
    }

    /**
     * Starts the splash page and passes this activity to FunJava.finishScreen.
     */
    private void goToSplash() {

        Intent intent_splash = new Intent(QuestionListActivityJava.this, SplashPageActivity.class);
        startActivity(intent_splash);
        FunJava.finishScreen(this);
    }

}
