/*
 * Loads the signed-in user's quizzes from a remote endpoint and turns them into header and child
 * rows for an expandable list. onCreateView inflates the layout and calls getVideoDetails, which
 * builds a JSON body from the user id and type kept in the "LMS" preferences and hands it to
 * callAPI. callAPI posts that body with Volley and shows a blocking progress dialog until a reply
 * or an error arrives. A reply whose "data" array is non-empty is cached under "ResponseQuiz",
 * kept in jsonObject, and parsed by prepareMenuData through postData. Parsing fills headerList,
 * childList and the sub_cat_* lists, which are fields and keep entries from earlier calls.
 */
package com.selravex.lms.javaDashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selravex.lms.R;
import com.selravex.lms.commonPages.Settings;
import com.selravex.lms.commonPages.TransparentProgressDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizFragmentPage extends Fragment{
    /**
     * Category headers in the order they are first seen; each cat_id gets at most one header.
     */
    List<MenuModelNew> headerList = new ArrayList<>();
    List<MenuModelNew> childModelsList;
    MenuModelNew childModel;

    /**
     * Maps each header instance held in headerList to the quiz rows of its category.
     */
    HashMap<MenuModelNew, List<MenuModelNew>> childList = new HashMap<>();
    ExpandableListView expandableListView_quiz;
    JSONArray childrenData = null;
    JSONArray subChildrenData = null;
    /**
     * Parsed reply from onResponse; prepareMenuData reads it, so it must be set before postData
     * runs.
     */
    JSONObject jsonObject;
    String sub_category_id = "";
    String sub_category_name = "";
    SharedPreferences pref;
    String stResponseData = "";
    TransparentProgressDialog pDialog;
    String stToken = "";
    String [][] dtHeader;
    String [] arr_category_name;
    String [] arr_category_active;
    /**
     * Quiz count per category as text, in category order; each count says how many consecutive
     * entries of sub_cat_get_name and sub_cat_get_id belong to that category, e.g. counts "2","1"
     * put the first two names under the first category and the third under the next.
     */
    ArrayList<String> sub_cat_length_list = new ArrayList<>();
    ArrayList<String> sub_cat_get_name = new ArrayList<>();
    ArrayList<String> sub_cat_get_id = new ArrayList<>();
    String [] arr_category_id;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        pref = getContext().getSharedPreferences("LMS", Context.MODE_PRIVATE);
        expandableListView_quiz = view.findViewById(R.id.expandableListView_quiz);

        // Starts the network load as soon as the view exists; the list data is built later, in the
        // response callback.
        getVideoDetails();

        return view;
    }

    private void getVideoDetails() {
        String stUserId = pref.getString("stUserId", "");
        String stUserType = pref.getString("stUserType", "");
        stToken = pref.getString("stToken","").toString();
        // For user id "12" and type "student" this yields {"userid":"12","user_type": "student"}.
        String inputData = "{\"userid\":\""+stUserId+"\",\"user_type\": \"" +stUserType+"\"}" ;
        Log.d("inputData",inputData);
        String urlCatWiseVideo =  Settings.CAT_WISE_VIDEO_URL;
        // Cached reply from an earlier successful load; empty when none has been stored.
        stResponseData = pref.getString("ResponseQuiz","").toString();


        // Both branches send the request, so a cached reply does not skip the network call; only
        // the log tag differs.
        if(!stResponseData.equals("")){

                Log.d("PostDelayed","Called");
                    callAPI(stToken,inputData,urlCatWiseVideo);

        }else{
                Log.d("API","Called");
                    callAPI(stToken,inputData,urlCatWiseVideo);

        }


    }

    /**
     * Posts inputData as the raw body to the given URL with stToken as the Authorization header;
     * the listeners run on the main thread.
     */
    private void callAPI(final String stToken, final String inputData, String uRLCatWiseVideo) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the listeners
        // dismisses it.
        pDialog= new TransparentProgressDialog(getContext());
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        // A new request queue is created on every call.
        RequestQueue requestQueues = Volley.newRequestQueue(getContext());
        StringRequest req = new StringRequest(Request.Method.POST, uRLCatWiseVideo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response::::", String.valueOf(response) );
                if (pDialog.isShowing())
                    pDialog.dismiss();
                if (response != null) {
                    try {
                        Log.d("ResponseHomeDemo::::", response.toString());
                        jsonObject = new JSONObject(response);
                        // Only a non-empty "data" array is cached and parsed; an empty one leaves
                        // the cache and the lists untouched, and a missing key or malformed JSON
                        // throws into the catch below.
                        if(jsonObject.getJSONArray("data").length()>0){
                            // Cached before parsing, so a reply that later fails to parse is still
                            // stored.
                            pref.edit().putString("ResponseQuiz", response).apply();
                            postData(response);
                        }

                    } catch (Exception ex) {
                        // Any exception from parsing that prepareMenuData does not catch itself is
                        // shown to the user as a toast.
                        Log.d("ex.toString()", ex.toString());
                        Toast.makeText(getContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Log.d("VolleyError", "response is null");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the dialog and log; nothing is shown to the user.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                Log.d("VolleyError", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Overriding the body means the empty getParams map is not used to build it.
                return inputData == null ? null : inputData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", stToken);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            protected String getParamsEncoding() {
                return "utf-8";
            }

        };
        // 60-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueues.add(req);
    }

    /**
     * The response argument is not read; parsing works from the jsonObject field set in
     * onResponse.
     */
    private void postData(String response) {
        prepareMenuData();
    }


    /**
     * Makes two passes over "data": the first builds headers and quiz rows from watched videos,
     * the second records category names and quiz titles and ids into the flat arrays and lists.
     */
    private void prepareMenuData() {
        // keeps the last added header, also for categories already listed
        MenuModelNew menuModel = null;
        try {
            // Throws if "data" is missing; the outer catch then skips both passes.
            childrenData = jsonObject.getJSONArray("data");
            int lenchild = childrenData.length();

            int sub_lenchild = 0;


            for (int i = 0; i < childrenData.length(); i++) {
                JSONObject childObj = childrenData.getJSONObject(i);

                String stLevel = childObj.getString("level");
                String stCatId = childObj.getString("cat_id");
                JSONArray childArr = childObj.getJSONArray("videodetails");

                    if (childArr.length() > 0) {
                        // One list per category, so each watched video of this category adds its
                        // quizzes to the same list.
                        childModelsList = new ArrayList<>();//fresh child list for this category
                        childModelsList.clear();
                        for (int j = 0; j < childArr.length(); j++) {
                            try {
                                JSONObject subChildObj = childArr.getJSONObject(j);
                                String stWatchStatus = subChildObj.getString("watch_status");
                                // A non-numeric watch_status throws NumberFormatException, which
                                // the JSONException catch below does not take, so it leaves this
                                // method and reaches the toast in onResponse.
                                int watchStatus = Integer.parseInt(stWatchStatus);

                                // Only videos with a positive watch status contribute quizzes; "0"
                                // and negative values are skipped.
                                if (watchStatus > 0) {
                                    JSONArray subChildArr = subChildObj.getJSONArray("quiz");

                                    if (subChildArr.length() > 0) {

                                        boolean isDisplyed = false;

                                        boolean hasChild = false;
                                        // Searches the existing headers by cat_id, so a category
                                        // with several watched videos gets one header rather than
                                        // one per video.
                                        for (int k = 0; k < headerList.size(); k++) {
                                            if (headerList.get(k).menuId.equals(stCatId)) {
                                                isDisplyed = true;
                                                menuModel = headerList.get(k);
                                            }
                                        }

                                        // New header named by the category's level text and
                                        // flagged as a group with children.
                                        if (!isDisplyed) {
                                            hasChild = true;
                                            menuModel = new MenuModelNew(stLevel, stCatId, true, hasChild, "");
                                            headerList.add(menuModel);
                                        }

                                        // Each quiz becomes a non-group child row carrying its
                                        // quiz_status.
                                        for (int l = 0; l < subChildArr.length(); l++) {
                                            JSONObject menumodelObj = subChildArr.getJSONObject(l);
                                            String stTitle = menumodelObj.getString("quiz_title");
                                            String stChildId = menumodelObj.getString("id");
                                            String sttQuizStatus = menumodelObj.getString("quiz_status");

                                            Log.d("testData", stTitle);
                                            childModel = new MenuModelNew(stTitle, stChildId, false, false,sttQuizStatus);
                                            childModelsList.add(childModel);
                                        }
                                        // For a header found above, hasChild is still false here,
                                        // so it is taken from the header, which was created with
                                        // hasChildren true; this lets a later watched video store
                                        // the grown list again. Example: cat_id "7" with two
                                        // watched videos of 2 quizzes each ends as one header
                                        // mapped to a list of 4 rows.
                                        if (menuModel != null) {
                                            hasChild = menuModel.hasChildren;
                                        }


                                        if (hasChild) {
                                            // menuModel is this category's header, made or found
                                            // above, so the list is stored under it.
                                            childList.put(menuModel, childModelsList);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error in one video skips only that video; rows already
                                // added stay in the list.
                                e.printStackTrace();
                                Log.d("qwerty", e.toString());
                            }
                        }
                    }

            }

            // One slot per category in "data", filled in order.
            arr_category_name = new String[lenchild];

            // Pre-incremented below, so the first name goes into slot 0.
            int x = -1;

            for (int i = 0; i < lenchild; i++) {
                JSONObject cat_obj = null;
                try {
                    cat_obj = childrenData.getJSONObject(i);

                    String stlevel = cat_obj.getString("level");
                    try {

                        arr_category_name[++x] = stlevel;
                        // Categories holding "videodetails" have a "quiz" array read from the
                        // category object itself; if that key is absent, getJSONArray throws and
                        // the catch below returns, leaving later categories unread.
                        if (cat_obj.has("videodetails")) {
                            subChildrenData = cat_obj.getJSONArray("quiz");
                            JSONObject sub_cat_obj = null;
                            sub_lenchild = subChildrenData.length();
                            // The count is added before the titles it describes, keeping the
                            // counts and the flat lists in step.
                            sub_cat_length_list.add(String.valueOf(sub_lenchild));
                            for (int k = 0; k < sub_lenchild; k++) {
                                sub_cat_obj = subChildrenData.getJSONObject(k);
                                sub_category_name = sub_cat_obj.getString("quiz_title");
                                sub_category_id = sub_cat_obj.getString("id");
                                sub_cat_get_name.add(sub_category_name);
                                sub_cat_get_id.add(sub_category_id);

                            }
                        }

                    } catch (IndexOutOfBoundsException e) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error in any category ends the second pass there; the headers and
                    // rows from the first pass are kept.
                    return;
                }
            }


        } catch (JSONException e) {
            // Reached only when "data" itself cannot be read.
            e.printStackTrace();
        }

    }



}
