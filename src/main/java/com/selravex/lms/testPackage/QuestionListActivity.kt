/*
 * Runs a multiple-choice quiz: it posts a quiz id to the server, shows the returned questions one
 * at a time with four radio options, collects the chosen option ids and posts them back as one
 * JSON body. onResume picks one of two flows from the "ComingFrom" extra. The HomePage flow runs
 * one quiz named by extras. The VideoPage flow runs a list of quizzes one after another, and
 * arrIndex advances after each load. Both flows share questionIndex, the answer lists and objData,
 * and setDataOnFields must have run on a loaded response before the Next and Previous buttons
 * touch them. A success dialog after a submit loads the next quiz, an error dialog returns to the
 * home page, and a 401 status sends the user to the splash page.
 */
package com.selravex.lms.testPackage

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.selravex.lms.R
import com.selravex.lms.commonPages.Fun.Variables
import com.selravex.lms.commonPages.Fun.Variables.finishscreen
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables.GET_QUIZ_QUESTIONS
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables.LOCAL_DB_NAME
import com.selravex.lms.commonPages.GlobalSettings.CommonVariables.SUBMIT_QUIZ_URL
import com.selravex.lms.commonPages.TransparentProgressDialog
import com.selravex.lms.dashboard.HomePageActivity
import com.selravex.lms.loginPage.SplashPageActivity

import java.io.UnsupportedEncodingException

import org.json.JSONArray
import org.json.JSONObject

class QuestionListActivity : AppCompatActivity() {

    /**
     * Zero-based index of the question on screen. In the HomePage flow it is also the position at
     * which answers are inserted.
     */
    var questionIndex = 0
    /**
     * Latest parsed server response, from either a question load or a submit. setDataOnFields
     * reads questions from it, so after a submit it holds no questions until callAPI replaces it.
     */
    lateinit var objData: JSONObject
    lateinit var arrQuestionList: JSONArray
    /**
     * Options of the question on screen; the radio listeners map button n to element n-1.
     */
    lateinit var arrQuizOptions: JSONArray
    /**
     * Holds the quiz ids passed in by the VideoPage flow, and arrQuizTitle holds their titles.
     * init and callNextQuiz read both at arrIndex, so the two must have the same length. Both are
     * empty in the HomePage flow.
     */
    lateinit var arrQuizId : Array<String>
    lateinit var arrQuizTitle : Array<String>
    /**
     * Chosen option ids; at submit, entry i is paired with arrQuestionIdList[i].
     */
    lateinit var arrAnswerList : ArrayList<String>
    /**
     * Option numbers "1" to "4" recorded by the HomePage listener so that Previous can check the
     * same button again.
     */
    lateinit var arrGivenAns : ArrayList<String>
    lateinit var pref: SharedPreferences
    lateinit var pDialog: TransparentProgressDialog
    /**
     * Quiz id in the VideoPage flow, looked up again by onResume; the HomePage flow keeps its id
     * in stQuizID instead.
     */
    var stQuizId = ""
    var stQuizTitle = ""
    /**
     * Index into arrQuizId of the next quiz to load. callAPI adds one after each successful load,
     * so while a quiz is shown this is one past it.
     */
    var arrIndex = 0
    lateinit var arrQuestionIdList : ArrayList<String>
    /**
     * Set by the radio listeners and cleared when moving on. It gates Submit in both flows and
     * gates Next in the VideoPage flow.
     */
    var isAnswered = false
     /**
      * Message from the last question load; it is also shown when a submit response cannot be
      * parsed.
      */
     var stmsg = ""
     /**
      * Option id of the last checked button. It is not cleared between questions, so the answerId
      * != "" checks only skip the case where nothing has been picked yet.
      */
     var answerId = ""
     var stSubmitMsg = ""
     var userId = ""
     var stQuizID = ""
    /**
     * After the default back handling, the home page is started in place of the quiz.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    /**
     * Only the layout and preferences are set here; all quiz state is built in onResume, so every
     * return to the screen reloads.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionaire)
        // Holds "stUserId" and "stToken", which are read before each request.
        pref = getSharedPreferences(LOCAL_DB_NAME, MODE_PRIVATE)

    }

    /**
     * Replaces the activity's intent with one for HomePageActivity and starts it; alertError and
     * onBackPressed both end here.
     */
    private fun goBack() {
        intent = Intent(this, HomePageActivity::class.java)
        startActivity(intent)
        finishscreen(this)

    }

    /**
     * The lists are rebuilt on every resume, so answers from an earlier visit never carry over and
     * the quiz on screen starts again at its first question.
     * The "ComingFrom" extra picks the flow; any other value loads nothing.
     */
    override fun onResume() {
        super.onResume()
        arrAnswerList = ArrayList()
        arrGivenAns = ArrayList()
        arrGivenAns.clear()
        arrQuestionIdList = ArrayList()
        arrQuizId = arrayOf()
        arrQuizTitle = arrayOf()
        questionIndex = 0
        isAnswered = false
        // The Next handlers compare this label with "Next" and "Submit", so resetting it puts the
        // button back in Next mode.
        findViewById<Button>(R.id.btn_next_question).text = "Next"
        val comingFrom = intent.getStringExtra("ComingFrom")
        if(comingFrom == "VideoPage"){
            // The !! throws if the extra is absent.
            arrQuizId  = intent.getStringArrayExtra("arrQuizId")!!
            arrQuizTitle  = intent.getStringArrayExtra("arrQuizTitle")!!
            // Reload the quiz on screen, not the next one arrIndex points at once a quiz has loaded.
            arrIndex = maxOf(arrQuizId.indexOf(stQuizId), 0)
            // Example: arrQuizId = [a, b] and quiz b is on screen, so arrIndex is 2; indexOf gives
            // 1 and init loads b again. If stQuizId is not in the array, indexOf gives -1 and
            // maxOf picks 0.
            init()
        }
        else if(comingFrom == "HomePage"){
            initHome()
        }


    }

    private fun initHome(){
        // Both extras are required here; a missing one makes !! throw.
        stQuizID  = intent.getStringExtra("QuizId")!!
        stQuizTitle  = intent.getStringExtra("QuizTitle")!!
        val quizTitle = findViewById<TextView>(R.id.tv_quiz_title)
        quizTitle.text = stQuizTitle

        userId = pref.getString("stUserId", "").toString()
        val stToken = pref.getString("stToken", "").toString()
        // Request body for GET_QUIZ_QUESTIONS, which callAPI posts as JSON.
        val inpu = "{\"quiz_id\": \"" + stQuizID + "\",\"user_id\": \"" + userId +"\"}"
        Log.d("inputData",inpu)
        Log.d("stToken",stToken)
        val url = GET_QUIZ_QUESTIONS
        // questionIndex is 0 right after onResume, so Previous starts hidden.
        if (questionIndex == 0) {
            val previous = findViewById<Button>(R.id.btn_previous_question)
            previous.visibility = View.GONE
        }
        val radioAnswer = findViewById<RadioGroup>(R.id.radioAnswer)
        // Remember the picked option number per question so "Previous" can restore it
        radioAnswer.setOnCheckedChangeListener { group, checkedId ->
            Log.d("questionIndexRadio", questionIndex.toString())
            // clearCheck() first reports the button it unchecks; only a checked button is an answer
            if (checkedId != -1 && !group.findViewById<RadioButton>(checkedId).isChecked) return@setOnCheckedChangeListener
            when (checkedId) {
                R.id.radioButton1 -> {
                    answerId = arrQuizOptions.getJSONObject(0).getString("id")
                    isAnswered = true
                    // ArrayList.add(index, value) inserts and shifts later entries right, and it
                    // needs questionIndex to be at most the list size.
                    arrGivenAns.add(questionIndex,"1")
                }
                R.id.radioButton2 -> {
                    answerId = arrQuizOptions.getJSONObject(1).getString("id")
                    isAnswered = true
                    arrGivenAns.add(questionIndex,"2")
                }
                R.id.radioButton3 -> {
                    answerId = arrQuizOptions.getJSONObject(2).getString("id")
                    isAnswered = true
                    arrGivenAns.add(questionIndex,"3")
                }
                R.id.radioButton4 -> {
                    answerId = arrQuizOptions.getJSONObject(3).getString("id")
                    isAnswered = true
                    arrGivenAns.add(questionIndex,"4")
                }
            }
        }
        findViewById<View>(R.id.btn_next_question).setOnClickListener {
            val btnText = findViewById<Button>(R.id.btn_next_question).text
            if(btnText == "Next"){
                // This flow checks the radio buttons themselves rather than isAnswered before
                // moving on.
                if (!findViewById<RadioButton>(R.id.radioButton1).isChecked && !findViewById<RadioButton>(
                        R.id.radioButton2).isChecked && !findViewById<RadioButton>(
                        R.id.radioButton3).isChecked && !findViewById<RadioButton>(
                        R.id.radioButton4).isChecked) {
                        Variables.alertError(
                            this,
                            "Please answer the question first"
                        )
                        return@setOnClickListener
                    }
                if (answerId != "") {
                    // This inserts at the question's own index, so an answer removed by Previous
                    // is put back in the same slot.
                    arrAnswerList.add(questionIndex,answerId)
                }
                // The index only advances below the last question; with the "Next" label on the
                // last question, nothing happens.
                if (questionIndex < arrQuestionList.length()-1) {
                    // Example: with 5 questions at indices 0 to 4, leaving index 3 for index 4
                    // switches the label to Submit.
                    if (questionIndex == arrQuestionList.length() - 2) {
                        findViewById<Button>(R.id.btn_next_question).text = "Submit"
                    }
                        isAnswered = false
                        questionIndex += 1
                        setDataOnFields(objData, questionIndex)
                    val previous = findViewById<Button>(R.id.btn_previous_question)
                    previous.visibility = View.VISIBLE
                    }

            }
            else if(btnText == "Submit") {
                if (isAnswered) {
                    if (answerId != "") {
                        // The last question's answer is stored at its index before the list is
                        // serialised.
                        arrAnswerList.add(questionIndex,answerId)
                    }
                    var answersList = ""
                    // Each answer becomes one object carrying its question id. For 3 answered
                    // questions, this gives three objects joined by commas in question order.
                    for(i in 0 until arrAnswerList.size){
                        Log.d("answerList",arrAnswerList[i])
                        Log.d("QuestionIdList",arrQuestionIdList[i])
                        if(answersList == ""){
                            answersList = "{\"user_id\": \"" + userId +"\",\"quiz_id\":\"" + stQuizID + "\",\"question_id\":\"" + arrQuestionIdList[i] + "\",\"answer\":\"" + arrAnswerList[i] +"\"}"
                        }
                        else{
                            answersList = "$answersList," + "{\"user_id\": \"" + userId +"\",\"quiz_id\":\"" + stQuizID + "\",\"question_id\":\"" + arrQuestionIdList[i] + "\",\"answer\":\"" + arrAnswerList[i] +"\"}"
                        }
                    }
                    // Final body: user and quiz ids plus the array built above under
                    // "question_Ans_list".
                    val input = "{\"user_id\":\"" + userId + "\",\"quiz_id\":\"" + stQuizID + "\",\"question_Ans_list\":[" + answersList + "]}"
                    Log.d("INPUT_DATA:::", input)
                    submitAPIData(input, SUBMIT_QUIZ_URL, stToken)
                }
                else {
                    Variables.alertError(
                        this,
                        "Please answer the question first"
                    )
                }
            }
        }
        findViewById<View>(R.id.btn_previous_question).setOnClickListener {
            Log.d("questionIndex", questionIndex.toString())
            // The check runs before the decrement, so Previous hides when moving back onto the
            // first question.
            if(questionIndex == 1){
                val previous = findViewById<Button>(R.id.btn_previous_question)
                previous.visibility = View.GONE
            }
            if (questionIndex > 0) {
                questionIndex -= 1
                setDataOnFields(objData, questionIndex)
                if(arrGivenAns.size > 0){
                    // Checking the saved option fires the radio listener, which sets answerId and
                    // isAnswered and inserts another entry at questionIndex; removeAt then takes
                    // out that inserted entry.
                    val stSelectedOption = arrGivenAns[questionIndex]
                    Log.d("stSelectedOption",stSelectedOption)
                    if(stSelectedOption == "1"){
                        findViewById<RadioGroup>(R.id.radioAnswer).check(R.id.radioButton1)
                    }
                    else if(stSelectedOption == "2"){
                        findViewById<RadioGroup>(R.id.radioAnswer).check(R.id.radioButton2)
                    }
                    else if(stSelectedOption == "3"){
                        findViewById<RadioGroup>(R.id.radioAnswer).check(R.id.radioButton3)
                    }
                    else if(stSelectedOption == "4"){
                        findViewById<RadioGroup>(R.id.radioAnswer).check(R.id.radioButton4)
                    }
                    arrGivenAns.removeAt(questionIndex)
                }
                // Drops the stored answer id of the question now shown, so the next Next adds it
                // again at this index.
                arrAnswerList.removeAt(questionIndex)
            }
            // After moving back, the index is below the last question, so the label returns to
            // Next.
            if (questionIndex != arrQuestionList.length()-1) {
                findViewById<Button>(R.id.btn_next_question).text = "Next"
            }

        }
    // The listeners are attached before the load starts, so they exist when the first question
    // appears.
    callAPI(stToken, inpu, url)
    }
    /**
     * Posts the collected answers with a non-cancelable progress dialog shown until Volley reports
     * success or failure.
     */
    private fun submitAPIData(inputData: String, apiUrl: String, stToken: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)

        val window = pDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        pDialog.show()
        // A new RequestQueue is created for each request.
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)
        val stringReq: StringRequest = object : StringRequest(
            Request.Method.POST, apiUrl,
            Response.Listener { response ->
                if (pDialog.isShowing) pDialog.dismiss()
                try {
                    Log.d("submitData::::", response.toString())
                    objData = JSONObject(response)
                    // A submit response reports "status" with 200 for success, while a question
                    // load reports "result" with "1".
                    val result: String = objData.getString("status")
                    stSubmitMsg = objData.getString("msg")
                    Log.d("status_login", result)
                    if (result == "200") {
                        // A status other than 200 or 401 only dismisses the progress dialog.
                        checkNewQuiz(stSubmitMsg)
                    } else if (result == "401") {
                        goToSplash()
                    }
                } catch (ex: Exception) {
                    // A response that cannot be parsed shows the last load message in the dialog
                    // whose button returns home.
                    alertError(stmsg)
                }
            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i("This is the error", "Error :$error")
                Variables.showVolleyException(error, this)
            }) {
            // The JSON string is sent as UTF-8 bytes; a null return means Volley sends no body.
            override fun getBody(): ByteArray? {
                return try {
                    inputData.toByteArray(charset("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        inputData,
                        "utf-8"
                    )
                    null
                }
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // The stored token is sent as the header value exactly as saved.
                headers["Authorization"] = stToken
                return headers
            }
            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        // Caching is off, so each submit reaches the server.
        stringReq.setShouldCache(false)
        requestQueue.add(stringReq)
    }

    /**
     * Example: arrQuizId has 2 entries. After quiz 0 loads, arrIndex is 1, and 1 < 2 shows the
     * success dialog, whose button loads quiz 1. After that, arrIndex is 2, so the error dialog
     * appears and its button returns home. In the HomePage flow arrQuizId is empty, so the error
     * dialog always appears.
     */
    private fun checkNewQuiz(stSubmitMsg: String) {
        Log.d("stSubmitMsg",stSubmitMsg)
        if (arrIndex < arrQuizId.size) {
            Log.d("stSubmitMsgSuccess",stSubmitMsg)
            alertSuccess(stSubmitMsg)
        }
        else{
            Log.d("stSubmitMsgError",stSubmitMsg)
            alertError(stSubmitMsg)
        }
    }

    /**
     * Loads arrQuizId[arrIndex] for the VideoPage flow and wires the buttons for appending
     * answers.
     */
    private fun init() {
        stQuizId = arrQuizId[arrIndex]
        stQuizTitle = arrQuizTitle[arrIndex]
        val quizTitle = findViewById<TextView>(R.id.tv_quiz_title)
        quizTitle.text = stQuizTitle
        val stUserId = pref.getString("stUserId", "")
        val stToken = pref.getString("stToken", "").toString()
        val inpu = "{\"quiz_id\": \"" + stQuizId + "\",\"user_id\": \"" + stUserId +"\"}"
        Log.d("inputData $arrIndex",inpu)
        Log.d("stToken",stToken)
        val url = GET_QUIZ_QUESTIONS
        val radioAnswer = findViewById<RadioGroup>(R.id.radioAnswer)
        // This listener records only the option id, not the option number, so Previous in this
        // flow cannot restore a choice.
        radioAnswer.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != -1 && !group.findViewById<RadioButton>(checkedId).isChecked) return@setOnCheckedChangeListener
            when (checkedId) {
                R.id.radioButton1 -> {
                    answerId = arrQuizOptions.getJSONObject(0).getString("id")
                    isAnswered = true
                }
                R.id.radioButton2 -> {
                    answerId = arrQuizOptions.getJSONObject(1).getString("id")
                    isAnswered = true
                }
                R.id.radioButton3 -> {
                    answerId = arrQuizOptions.getJSONObject(2).getString("id")
                    isAnswered = true
                }
                R.id.radioButton4 -> {
                    answerId = arrQuizOptions.getJSONObject(3).getString("id")
                    isAnswered = true
                }
            }
            Log.d("answerId", answerId)
        }
        findViewById<View>(R.id.btn_next_question).setOnClickListener {
            Log.d("arrQuestionList", arrQuestionList.length().toString())
            Log.d("questionIndex", questionIndex.toString())
            val btnText = findViewById<Button>(R.id.btn_next_question).text
            if(btnText == "Next"){
                // In the VideoPage flow answers are appended; going back drops the answer of the
                // question gone back to, which is then answered again.
                if (isAnswered) {
                    if (answerId != "") {
                        // Answers are appended, so the list length equals the number of questions
                        // answered so far.
                        arrAnswerList.add(answerId)
                    }
                    if (questionIndex < arrQuestionList.length()-1) {
                        if (questionIndex == arrQuestionList.length() - 2) {
                            findViewById<Button>(R.id.btn_next_question).text = "Submit"
                        }
                        isAnswered = false
                        questionIndex += 1
                        setDataOnFields(objData, questionIndex)
                        // setDataOnFields has already cleared the group; clearing again changes
                        // nothing, because the listener ignores both reports.
                        radioAnswer.clearCheck()
                    }
                }
                else {
                    Variables.alertError(
                        this, "Please answer the question first"
                    )
                    return@setOnClickListener
                }
            }
            else if(btnText == "Submit"){
                if (!isAnswered) {
                    Variables.alertError(this, "Please answer the question first")
                    return@setOnClickListener
                }
                if (answerId != "") {
                    arrAnswerList.add(answerId)
                }
                var answersList = ""
                for(i in 0 until arrAnswerList.size){
                    Log.d("answerList",arrAnswerList[i])
                    Log.d("QuestionIdList",arrQuestionIdList[i])
                    if(answersList == ""){
                        answersList = "{\"user_id\": \"" + stUserId +"\",\"quiz_id\":\"" + stQuizId + "\",\"question_id\":\"" + arrQuestionIdList[i] + "\",\"answer\":\"" + arrAnswerList[i] +"\"}"
                    }
                    else{
                        answersList = "$answersList," + "{\"user_id\": \"" + stUserId +"\",\"quiz_id\":\"" + stQuizId + "\",\"question_id\":\"" + arrQuestionIdList[i] + "\",\"answer\":\"" + arrAnswerList[i] +"\"}"
                    }
                }
                val input = "{\"user_id\":\"" + stUserId + "\",\"quiz_id\":\"" + stQuizId + "\",\"question_Ans_list\":[" + answersList + "]}"
                Log.d("INPUT_DATA:::", input)
                submitAPIData(input, SUBMIT_QUIZ_URL, stToken)

            }
        }
        // This Previous button is never hidden; on the first question it only resets the label.
        findViewById<View>(R.id.btn_previous_question).setOnClickListener {
            Log.d("questionIndex", questionIndex.toString())
            if (questionIndex > 0) {
                questionIndex -= 1
                setDataOnFields(objData, questionIndex)
                // Removes the answer of the question now shown; with isAnswered false, Next then
                // requires a new pick.
                arrAnswerList.removeAt(questionIndex)
                isAnswered = false
            }
            if (questionIndex != arrQuestionList.length()-1) {
                findViewById<Button>(R.id.btn_next_question).text = "Next"
            }

        }
        callAPI(stToken, inpu, url)

    }

    /**
     * Loads the questions of one quiz and shows the question at questionIndex when the server
     * reports success.
     */
    private fun callAPI(stToken: String, inputData: String, apiURL: String) {
        pDialog = TransparentProgressDialog(this)
        pDialog.setCancelable(false)

        val window = pDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        pDialog.show()
        val requestQueue: RequestQueue = Volley.newRequestQueue(this)
        val stringReq: StringRequest = object : StringRequest(
            Request.Method.POST, apiURL,
            Response.Listener { response ->
                if (pDialog.isShowing) pDialog.dismiss()
                try {
                    Log.d("ResponseQuiz::::", response.toString())
                    objData = JSONObject(response)
                    // "1" means questions were returned, "0" means the server refused with a
                    // message, and "401" means the token was rejected.
                    val result: String = objData.getString("result")
                    stmsg = objData.getString("msg")
                    Log.d("status_login", result)
                    if (result == "1") {
                        setDataOnFields(objData, questionIndex)
                        // A quiz of one question opens on its last question, so its button submits.
                        if (questionIndex == arrQuestionList.length() - 1) findViewById<Button>(R.id.btn_next_question).text = "Submit"
                        // Example: arrIndex 0 before the load of quiz 0 becomes 1, which is the
                        // index checkNewQuiz and callNextQuiz use next.
                        arrIndex += 1
                    } else if (result == "0") {
                        alertError(stmsg)
                    } else if (result == "401") {
                        goToSplash()
                    }
                } catch (ex: Exception) {
                    // JSON exceptions thrown by setDataOnFields, such as a question with fewer
                    // than four options, are also caught here.
                    alertError("Something went wrong")
                }
            },
            Response.ErrorListener { error ->
                if (pDialog.isShowing) pDialog.dismiss()
                Log.i("This is the error", "Error :$error")
                Variables.showVolleyException(error, this)
            }) {
            override fun getBody(): ByteArray? {
                return try {
                    inputData.toByteArray(charset("utf-8"))
                } catch (uee: UnsupportedEncodingException) {
                    VolleyLog.wtf(
                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                        inputData,
                        "utf-8"
                    )
                    null
                }
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Authorization"] = stToken
                return headers
            }
            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }
        stringReq.setShouldCache(false)
        requestQueue.add(stringReq)

    }

    /**
     * Needs obj to contain data.question, and each question needs at least four options.
     * getJSONObject throws JSONException otherwise, and only callAPI's catch handles it; the
     * button handlers do not.
     */
    private fun setDataOnFields(obj: JSONObject, quesIndex: Int) {
        // The array is re-read on every call, so arrQuestionList always follows the current
        // objData.
        arrQuestionList = obj.getJSONObject("data").getJSONArray("question")
        val objQues = arrQuestionList.getJSONObject(quesIndex)
        val question = objQues.getString("quiz_question")
        arrQuizOptions = objQues.getJSONArray("options")
        // Submit pairs arrQuestionIdList[i] with arrAnswerList[i]: each question's id is added
        // once, the first time it is shown.
        if (quesIndex == arrQuestionIdList.size) arrQuestionIdList.add(objQues.getString("id"))
            // Uses the field rather than quesIndex; every caller passes questionIndex, so the
            // number shown is the index plus one.
            val quesNumber = questionIndex + 1
            val quesTitle = findViewById<TextView>(R.id.qname)
            quesTitle.text = "Q.$quesNumber: $question"
            findViewById<RadioButton>(R.id.radioButton1).text =
                arrQuizOptions.getJSONObject(0).getString("option_value")
            findViewById<RadioButton>(R.id.radioButton2).text =
                arrQuizOptions.getJSONObject(1).getString("option_value")
            findViewById<RadioButton>(R.id.radioButton3).text =
                arrQuizOptions.getJSONObject(2).getString("option_value")
            findViewById<RadioButton>(R.id.radioButton4).text =
                arrQuizOptions.getJSONObject(3).getString("option_value")
            // clearCheck reports the unchecked button and then -1; the listeners ignore both, so
            // answerId and isAnswered keep their previous values.
            findViewById<RadioGroup>(R.id.radioAnswer).clearCheck()
            }
    /**
     * Non-cancelable dialog whose only button returns to the home page.
     */
    fun alertError(errmsg: String) {
        val dialog: Dialog = Dialog(this,R.style.CustomAlertDialog)
        dialog.setContentView(R.layout.custom_dialog_view)
        dialog.setCancelable(false)
        val msg = dialog.findViewById<TextView>(R.id.tv_text_msg)
        val btn = dialog.findViewById<Button>(R.id.btn_home)
        btn.setOnClickListener {
            dialog.dismiss()
            goBack()
        }
        msg.text = errmsg
        dialog.show()
    }
    /**
     * Same dialog layout, but its button loads the next quiz instead of going home.
     */
    fun alertSuccess(successMsg: String) {
        val dialog: Dialog = Dialog(this,R.style.CustomAlertDialog)
        dialog.setContentView(R.layout.custom_dialog_view)
        dialog.setCancelable(false)
        val msg = dialog.findViewById<TextView>(R.id.tv_text_msg)
        val btn = dialog.findViewById<Button>(R.id.btn_home)
        btn.setOnClickListener {
            dialog.dismiss()
            callNextQuiz()
        }
        msg.text = successMsg
        dialog.show()
    }

    /**
     * Reads arrQuizId[arrIndex] with no bounds check. checkNewQuiz reaches this only while
     * arrIndex < arrQuizId.size. The next quiz starts from its first question with no answers.
     */
    private fun callNextQuiz() {
        questionIndex = 0
        // The lists are cleared so that the next submit pairs only this quiz's question ids and
        // answers.
        arrAnswerList.clear()
        arrQuestionIdList.clear()
        isAnswered = false
        // The label goes back to Next, because the quiz just finished left it on Submit.
        findViewById<Button>(R.id.btn_next_question).text = "Next"
        stQuizId = arrQuizId[arrIndex]
        stQuizTitle = arrQuizTitle[arrIndex]
        val quizTitle = findViewById<TextView>(R.id.tv_quiz_title)
        quizTitle.text = stQuizTitle

        // The user id is read again from preferences for the next quiz's request body.
        userId = pref.getString("stUserId", "").toString()
        val stToken = pref.getString("stToken", "").toString()
        val inpu = "{\"quiz_id\": \"" + stQuizId + "\",\"user_id\": \"" + userId +"\"}"
        Log.d("inputData $arrIndex",inpu)
        val url = GET_QUIZ_QUESTIONS
        callAPI(stToken, inpu, url)
    }
    /**
     * Used when a response reports 401; it replaces the intent and starts the splash page.
     */
    private fun goToSplash() {
        intent = Intent(this, SplashPageActivity::class.java)
        startActivity(intent)
        finishscreen(this)
    }

}
