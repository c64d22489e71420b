/*
 * Shows the signed-in user's per-video progress card and lets them fetch a certificate for videos
 * watched to exactly 100%. onResume reads the user id and token from the "LMS" preferences and
 * issues a GET. The response fills the header texts and contactList rows, which the inner
 * SimpleAdapter subclass binds. Tapping a row's download icon POSTs the user and video ids, and
 * the returned value is used as a file URL. That file is opened if already saved under Downloads,
 * otherwise fetched by an AsyncTask. Fields pref, pDialog and file_or_name carry state between
 * these steps.
 */
package com.selravex.lms.commonPages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selravex.lms.R;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.volleyExceptionPages.ExceptionError;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCardReport extends AppCompatActivity {
    ListView rlv_student_card;
    /**
     * Replaced by every request and by the download task; each callback dismisses whichever dialog
     * this field holds at that moment.
     */
    TransparentProgressDialog pDialog;
    /**
     * Rows keyed by the TAG_ constants plus "watch_time". Created once in onCreate and appended to
     * on each successful load.
     */
    ArrayList<HashMap<String, String>> contactList;
    SharedPreferences pref;

    /**
     * Becomes true only after a non-empty list is parsed, so onResume refetches on every resume
     * while earlier loads failed or returned no rows.
     */
    Boolean is_data_load = false;

    private static final String TAG_video_id = "id";
    private static final String TAG_title = "title";
    private static final String TAG_thumbnail_small = "thumbnail_small";
    /**
     * Rows store the computed watched percentage under this key, not the raw duration; the adapter
     * reads it for the label and the download icon.
     */
    private static final String TAG_duration = "duration";

     /**
      * Holds the URL last passed to downloadNSave.
      */
     String file_dowload;

    /**
     * These three are filled from the first element of the response's info array.
     */
    String dist_name = "";
    String dist_level = "";

    String dist_id = "";
    TextView textView_name,textView_id;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }
    /**
     * Used by both the system back key and the action bar back button.
     */
    private void goBack(){
        Intent i_a = new Intent(StudentCardReport.this, HomePageActivity.class);
        startActivity(i_a);
        finish();
    }
    /**
     * Used when the server answers status "401", sending the user back to the splash screen.
     */
    private void goToSplash(){
        Intent i_a = new Intent(StudentCardReport.this, SplashPageActivity.class);
        startActivity(i_a);
        finish();
    }
    /**
     * Only wires views and the custom action bar here; data is fetched in onResume so it can retry
     * after returning to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_card);

        contactList = new ArrayList<>();
        rlv_student_card = findViewById(R.id.rlv_student_card);
        textView_name = findViewById(R.id.textView_name);
        textView_id = findViewById(R.id.textView_id);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        ImageButton back = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               goBack();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pref is assigned here, and downloadCertificate reads it later, so a download depends on
        // onResume having run first.
        pref = this.getSharedPreferences("LMS", MODE_PRIVATE);
        String st_id = pref.getString("stUserId", "");
        String st_type = pref.getString("stUserType", "");
        String st_token = pref.getString("stToken", "").toString();

        // The user id is appended directly to the card path; for id "42" the request goes to
        // education_card_url followed by "42".
        String url = Settings.education_card_url + st_id;

        if (!is_data_load) {
            getData(st_token, url);
        }
    }
    /**
     * Shows a non-cancelable progress dialog and creates a new request queue on each call.
     */
    private void getData(final String stToken, String url) {
        pDialog = new TransparentProgressDialog(StudentCardReport.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(StudentCardReport.this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so no later path leaves it on
                        // screen.
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                          try {
                             Log.d("Response::::", response.toString());
                            JSONObject jsonObj = new JSONObject(response);
                            String st_status = jsonObj.getString("status");
                            Log.d("status_login", st_status);

                            // Status arrives as a JSON string: "200" parses the card, "401" goes
                            // to splash, and any other value only leaves the dialog dismissed.
                            if (st_status.equals("200")) {
                                // The payload is nested twice: data.data holds both the info and
                                // list arrays.
                                JSONObject data_obj = jsonObj.getJSONObject("data");
                                JSONObject data = data_obj.getJSONObject("data");
                                   JSONArray info_araay = data.getJSONArray("info");
                                   // Only the first info element is used; an empty array leaves
                                   // both header texts unchanged.
                                   if (info_araay.length()>0){
                                       JSONObject info0 = info_araay.getJSONObject(0);
                                       dist_name=info0.getString("name");
                                       dist_id=info0.getString("distributor_id");
                                       dist_level=info0.getString("distributor_level");

                                       textView_name.setText(dist_name+"("
                                               +dist_id+")");
                                       textView_id.setText("Level: "+dist_level);
                                   }

                                JSONArray rlv_student_card_array = data.getJSONArray("list");
                                if (rlv_student_card_array.length() > 0) {
                                    for (int j = 0; j < rlv_student_card_array.length(); j++) {
                                        // A JSONException drops only that row and the loop
                                        // continues, but a NumberFormatException from parseInt is
                                        // not caught here and reaches the outer catch.
                                        try {
                                            JSONObject json_sale = rlv_student_card_array.getJSONObject(j);

                                            String title = json_sale.getString("title");
                                            String watched_time = json_sale.getString("watch_time");
                                            String duration = json_sale.getString("duration");
                                            String thumbnail_small = json_sale.getString("thumbnail_small");
                                            String id = json_sale.getString("id");
                                            // Integer percentage of time watched: watch_time 45
                                            // and duration 60 give 4500/60 = 75, while 59 of 60
                                            // gives 98 after truncation. Duration 0 yields 0
                                            // instead of dividing, and watch time above duration
                                            // yields over 100, for example 90 of 60 gives 150.
                                            int watched_percentage=Integer.parseInt(duration)==0 ? 0 : Integer.parseInt(watched_time)*100/Integer.parseInt(duration);


                                            HashMap<String, String> contact = new HashMap<>();
                                            contact.put(TAG_title, title);
                                            contact.put("watch_time", watched_time);
                                            contact.put(TAG_video_id, id);
                                            contact.put(TAG_thumbnail_small, thumbnail_small);
                                            contact.put(TAG_duration, String.valueOf(watched_percentage));


                                            contactList.add(contact);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Set after the loop even if every row failed to parse, so no
                                    // refetch follows.
                                    is_data_load = true;
                                    // The overridden getView binds rows itself, so the from and to
                                    // arrays only reach the superclass.
                                    StudentCardReportAdapter adapter = new StudentCardReportAdapter(
                                            StudentCardReport.this, contactList,
                                            R.layout.student_card_list_item, new String[]{TAG_title, TAG_duration,
                                            TAG_thumbnail_small}, new int[]{R.id.expandedListItem, R.id.tv_percentage,
                                            R.id.img_vidThumb_main});
                                    if (adapter.getCount() != 0)
                                        rlv_student_card.setAdapter(adapter);
                                }
                            } else if (st_status.equals("401")) {
                                goToSplash();
                            }
                           }
                        catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            Intent i = new Intent(StudentCardReport.this, ExceptionError.class);
                            i.putExtra("comingFrom", "Others");
                            StudentCardReport.this.startActivity(i);

                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", stToken);

                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // Caching is off so each resume hits the server. The timeout is 60 seconds, with Volley's
        // default retry count and backoff.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Keeps its own reference to the row list so getView can read each row's map directly.
     */
    public class StudentCardReportAdapter extends SimpleAdapter {

        private List<Map<String, Object>> itemList;
        private Context mContext;

        public StudentCardReportAdapter(Context context, List<? extends Map<String, ?>> itemList, int resource, String[] from, int[] to) {
            super(context, itemList, resource, from, to);
            // The rows are HashMap<String, String>, so every value read back through this cast is
            // a String.
            this.itemList = (List<Map<String, Object>>) itemList;
            this.mContext = context;
        }

        /**
         * Caches a row's child views on the recycled view's tag so findViewById runs only when a
         * row is first inflated.
         */
        class ViewHolder {
            TextView expandedListItem, tv_percentage,textimg;
            ImageView img_vidThumb_main,img_download;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;
            // A new row is inflated only when ListView offers no recycled view; otherwise the
            // holder stored in the tag is reused.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.student_card_list_item, null);
                holder = new ViewHolder();
                holder.expandedListItem = convertView.findViewById(R.id.expandedListItem);
                holder.tv_percentage = convertView.findViewById(R.id.tv_percentage);
                holder.img_download = convertView.findViewById(R.id.img_download);
                holder.img_vidThumb_main = convertView.findViewById(R.id.img_vidThumb_main);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.expandedListItem.setText(String.valueOf(itemList.get(position).get(TAG_title)));
            holder.tv_percentage.setText(String.valueOf(itemList.get(position).get(TAG_duration)) +" %");
            // Only the exact text "100" shows the download icon; 99 or 150 hides it.
            String download_flag=itemList.get(position).get(TAG_duration).toString();
            Log.d("watched_percentage",download_flag);
            if (download_flag.equalsIgnoreCase("100")){
                holder.img_download.setVisibility(View.VISIBLE);
            }else {
                holder.img_download.setVisibility(View.GONE);
            }

            // The listener is reset on every bind so a recycled view always acts on the row now at
            // this position.
            holder.img_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String video_id = itemList.get(position).get(TAG_video_id).toString();
                    downloadCertificate(video_id);


                }
            });
            // Appending "" turns the map value into a String for load. The thumbnail is resized to
            // 40x40, with the default icon used as placeholder and on error.
            Picasso.with(mContext).load(itemList.get(position).get(TAG_thumbnail_small) + "").placeholder(R.drawable.profile_default_icon).resize(40, 40).error(R.drawable.profile_default_icon)
                    .into(holder.img_vidThumb_main);

            return convertView;
        }
    }
    /**
     * Builds the JSON body by string concatenation; user "42" and video "7" give
     * {"user_id":"42","video_id":"7"}.
     */
    private void downloadCertificate(String video_id){

        String st_id = pref.getString("stUserId", "");
        String st_token = pref.getString("stToken", "").toString();
        String stInputData="{\"user_id\":\""+ st_id +"\"," +
                "\"video_id\":\""+ video_id +"\"}";
        Log.d("stInputData",stInputData);

        String url=Settings.BASE_URL + "user_certificate";
        callAPI(stInputData,url,st_token);

    }
    /**
     * POSTs the JSON body with the token. On status "200" the response's data string goes to
     * downloadNSave as the file URL.
     */
    private void callAPI(final String stInputData, String Url, final String stToken) {
        pDialog = new TransparentProgressDialog(StudentCardReport.this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        RequestQueue queue = Volley.newRequestQueue(StudentCardReport.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        try {

                            Log.d("ResponseCer::::", response.toString());
                            JSONObject jsonObj = new JSONObject(response);
                            String st_status = jsonObj.getString("status");
                            Log.d("status_login", st_status);
                            if (st_status.equals("200")) {
                                 // The data field is read as a plain string and used directly as
                                 // the address to download.
                                 String data = jsonObj.getString("data");
                                downloadNSave(data);


                            } else if (st_status.equals("401")) {
                                goToSplash();
                            }

                        } catch (Exception e) {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Log.d("Error>>", e.toString());
                            Intent i = new Intent(StudentCardReport.this, ExceptionError.class);
                            i.putExtra("comingFrom", "Others");
                            StudentCardReport.this.startActivity(i);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Supplies the raw JSON bytes as the POST body, or no body when the input is null.
                return stInputData == null ? null : stInputData.getBytes(StandardCharsets.UTF_8);
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", stToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
    /**
     * Derives the local name as the URL's last path segment, so ".../certs/abc.pdf" becomes
     * "abc.pdf". It stores that name in file_or_name for the task and viewer. An existing file
     * under Downloads is opened at once; otherwise a background download starts.
     */
    private void downloadNSave(String file_dowload){
        this.file_dowload=file_dowload;
             File file = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS),
                Settings.ImagePath + File.separator + file_dowload);

        String name = file.getName();
        String path = file.getAbsolutePath();
        File filename_local = new File(path);
        // Backslashes are turned into the platform separator first, so getName splits on the last
        // segment even when the server uses them.
        filename_download = filename_local.toString().replace("\\", File.separator);
        File new_path = new File(filename_download);
        filename_download = new_path.getName();
        Log.d("filename_download_d", filename_download);
        file_or_name=filename_download;
        File directory = new File((Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS)), Settings.ImagePath);
        File apk_file=new File(directory,filename_download);
        if(apk_file.exists()){
            showDownloadedFile();

        }else {
            new DownloadFileFromURL().execute(file_dowload);
        }
    }
    /**
     * file_or_name is set by downloadNSave before the task starts and is read by doInBackground on
     * the worker thread and by showDownloadedFile.
     */
    String file_or_name,filename_download = "";
    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new TransparentProgressDialog(StudentCardReport.this);
            pDialog.setCancelable(false);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.show();
        }


        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... data) {
            int count;
            try {
                URL url = new URL(data[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // URLConnection returns -1 when the server sends no length, and the progress
                // values below are computed against that number.
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                File direct = new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS), Settings.ImagePath
                );
                // Creates the Downloads subfolder on first use so the FileOutputStream can open.
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                OutputStream output = new FileOutputStream(direct + File.separator + file_or_name);


                byte datas[] = new byte[1024];

                long total = 0;

                while ((count = input.read(datas)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(datas, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return file_or_name;

            } catch (Exception e) {
                // A failure removes the partial file and returns null, so onPostExecute reports it.
                Log.e("Error: ", "" + e.getMessage());
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Settings.ImagePath + File.separator + file_or_name).delete();
            }

            return null;
        }

        /**
         * Progress values are received but not displayed; the dialog only spins.
         */
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // Only a toast reports the result; the file is not opened here, and a later tap finds
            // it on disk and opens it.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            Toast.makeText(StudentCardReport.this, file_url == null ? "Download Failed" : "Download Finished", Toast.LENGTH_LONG).show();
        }

    }

    private void showDownloadedFile() {
        File direct = new File((Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS)), Settings.ImagePath);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file_or_name_path=new File(direct  + File.separator +file_or_name);
        Log.d("storage_file_name",file_or_name_path+"");


        String mimType = getFileExtension(file_or_name_path);
        if (mimType.equalsIgnoreCase("pdf")) {
                Uri pdfUriFileProvider;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pdfUriFileProvider = FileProvider.getUriForFile(StudentCardReport.this, "com.glazegalway.fileProvider", file_or_name_path);
                } else {
                    pdfUriFileProvider = Uri.fromFile(file_or_name_path);
                }
                Intent intentPdf = new Intent(Intent.ACTION_VIEW);
                intentPdf.setDataAndType(pdfUriFileProvider, "application/pdf");
                // Grants the receiving viewer read access to the content URI.
                intentPdf.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentPdf);

        }
        else if(mimType.equalsIgnoreCase("jpg") || mimType.equalsIgnoreCase("png") || mimType.equalsIgnoreCase("jpeg")){
            Uri imageUrl = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUrl = FileProvider.getUriForFile(StudentCardReport.this, "com.glazegalway.fileProvider", file_or_name_path);
            }else{
                imageUrl = Uri.parse(String.valueOf(file_or_name_path));
            }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Normalizing lowercases the URI scheme and the MIME type before the intent is
                // sent.
                intent.setDataAndTypeAndNormalize(imageUrl, "image/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

        }

        else {
            // Other extensions cannot be opened here, so only an alert is shown.
            FunJava.alertError("Unable to show File\nCheck file on Download\\GalwayBT folder",this);
        }
    }
    /**
     * Returns the text after the last dot; a name with no dot gives index -1 + 1 = 0, so "cert"
     * returns "cert", which matches no viewer branch. It returns an empty string if an exception
     * occurs.
     */
    private String getFileExtension(File myFile)
    {
        String mimeType="";
        try {
            String nameFile = myFile.getName();
            mimeType = nameFile.substring(nameFile.lastIndexOf(".") + 1);
        }catch (Exception e){
        }
        return mimeType;
    }
}
