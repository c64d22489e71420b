/*
 * Lists tools in a RecyclerView, each row showing category, name and type with a spinner of
 * languages whose index picks the matching entry of the tool's file list. Rows of type "Print" get
 * a download icon: a tap saves the chosen file to an app folder under public Downloads with
 * DownloadFileFromURL, or opens it if it is already there. showDownloadedFile then hands PDF and
 * image files to a viewer. Other rows get an action text whose tap opens the chosen entry either
 * as a store app, launching it when installed, or as a plain view link. The task and the viewer
 * read the shared field file_or_name rather than arguments, so the click must set it before either
 * runs.
 */
package com.selravex.lms.biztool;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.selravex.lms.R;
import com.selravex.lms.commonPages.FunJava;
import com.selravex.lms.commonPages.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * State such as the selected file, language and download name lives in adapter fields shared by
 * all rows; a click first reads its own row's file and language into them.
 */
public class BizToolDataAdapter extends RecyclerView.Adapter<BizToolDataAdapter.MyViewHolder> {
    private List<BizToolDataModel> albumList;
    private Context mContext;
    View itemView;
    /**
     * stSelFile and stSelLang hold the last chosen file and language of whichever row wrote them.
     * file_dowload is the URL to fetch, and file_or_name is the local name the task writes and the
     * viewer opens.
     */
    String stSelectedCatLang = "", file_dowload, filename_download, stSelFile = "", stSelLang = "", file_or_name;
    int stSelectedPos = 0;
    boolean isDownloaded = false;
    /**
     * A new dialog is created for each download in onPreExecute and dismissed in onPostExecute.
     */
    TransparentProgressDialog pDialog;

    public BizToolDataAdapter(Context context, List<BizToolDataModel> albumList) {
        this.mContext = context;
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tool_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BizToolDataModel album = albumList.get(position);
        holder.tv_cat_val.setText(album.getStCategory());
        holder.tv_name_val.setText(album.getStToolName());
        holder.tv_type_val.setText(album.getStType());
        final String stSelType = album.getStType();
        // The spinner entries are the language names, and their positions also index file_list, so
        // both arrays must have the same length and order.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_dropdown_item,
                album.getLang_list());
        holder.sp_lang_list.setAdapter(spinnerArrayAdapter);
        holder.sp_lang_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Picking a language updates the shared selection and, for Print rows, refreshes the
            // download icon for that language's file.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stSelLang = album.getLang_list()[position];
                stSelFile = album.getFile_list()[position];
                Log.d("stSelFile",stSelFile);
                Log.d("stSelLang",stSelLang);
                if (stSelType.equalsIgnoreCase("Print")) {
                    checkDownloadedFile(holder, stSelFile);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The file at the spinner's current selection decides whether the row shows the checked or
        // the download icon. That position is 0 right after a non-empty adapter is set.
        if (stSelType.equalsIgnoreCase("Print")) {
            stSelFile = album.getFile_list()[holder.sp_lang_list.getSelectedItemPosition()];
            holder.tv_action.setVisibility(View.GONE);
            holder.download.setVisibility(View.VISIBLE);
            checkDownloadedFile(holder, stSelFile);
        } else {
            holder.tv_action.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
        }


        holder.tv_action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stSelFile = album.getFile_list()[holder.sp_lang_list.getSelectedItemPosition()];
                stSelLang = album.getLang_list()[holder.sp_lang_list.getSelectedItemPosition()];
                // A language named "Android" marks the file entry as a store link that holds the
                // app id; any other language treats the entry as a URI to view.
                if (stSelLang.equalsIgnoreCase("Android")) {

                    // The app id is the text between the first '=' and the first '&'; for
                    // "x?id=a.b&hl=en" that gives "a.b". With no '&' it runs to the end.
                    int start = stSelFile.indexOf('=');
                    // With no '=' present, start is -1, so the id begins at the start of the
                    // string.
                    int end = stSelFile.indexOf('&');
                    if (end < 0) end = stSelFile.length();
                    System.out.println(stSelFile.substring(start + 1, end));
                    String stAppId = stSelFile.substring(start + 1, end);
                    Log.d("stAppId",stAppId);
                    nav_open_click(stAppId);
                } else {
                    try {
                        Intent playStore = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(stSelFile));
                        mContext.startActivity(playStore);
                    } catch (ActivityNotFoundException e) {
                        // If no app can view the link, the exception is only printed and nothing
                        // opens.
                        e.printStackTrace();
                    }
                }
            }

        });

        holder.download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stSelFile = album.getFile_list()[holder.sp_lang_list.getSelectedItemPosition()];
                file_dowload = stSelFile;
                File file_chek = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT" + File.separator + stSelFile);
                String fileNameWithOutExt = file_chek.getName();
                String path2 = file_chek.getAbsolutePath();
                // Backslashes are turned into separators, so a name written with them is also
                // split at the last one.
                String pathFull = new File(path2).toString().replace("\\", File.separator);
                File f_check1 = new File(pathFull);
                filename_download = f_check1.getName();
                Log.d("filename_download_d",filename_download);
                file_or_name = filename_download;
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT");
                File file = new File(folder, filename_download);
                // A file already on disk is opened at once; otherwise the URL is fetched and the
                // file is opened when the task finishes.
                if (file.exists()) {
                    showDownloadedFile();
                } else {
                    new BizToolDataAdapter.DownloadFileFromURL().execute(file_dowload);
                }
            }

        });


    }

    /**
     * An installed package is started with its own launch intent. Otherwise the store page for the
     * id is opened through a market URI, and any failure to start it is ignored.
     */
    private void nav_open_click(String packageName) {
        boolean installApp = is_Install_Or_Not(packageName);
        if (installApp == true) {
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            mContext.startActivity(launchIntent);
        } else {
            try {
                Intent playStore = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                mContext.startActivity(playStore);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The package counts as installed when getPackageInfo finds it; NameNotFoundException means it
     * is absent.
     */
    private boolean is_Install_Or_Not(String packageName) {
        boolean app_installed = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Uses the same name logic as the download click and leaves file_dowload, filename_download
     * and file_or_name set for this file, so the last row bound or picked decides their values.
     */
    private void checkDownloadedFile(MyViewHolder holder, String stSelFile) {
        file_dowload = stSelFile;
        Log.d("file_dowloadd",file_dowload);
        File file_chek = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT" + File.separator + stSelFile);
        String fileNameWithOutExt = file_chek.getName();
        String path2 = file_chek.getAbsolutePath();
        String pathFull = new File(path2).toString().replace("\\", File.separator);
        File f_check1 = new File(pathFull);
        filename_download = f_check1.getName();
        Log.d("filename_download",filename_download);
        file_or_name = filename_download;
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT");
        File file_name_check = new File(folder, filename_download);
        Log.d("f123456", file_name_check.toString());
        if (file_name_check.exists()) {
            holder.download.setImageResource(R.drawable.checkedicon2);

        } else {
            // Both branches set the image, since a recycled holder may still carry another row's
            // icon.
            holder.download.setVisibility(View.VISIBLE);
            holder.download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_download_icon));
        }
    }


    /**
     * Downloads the URL given as the first execute argument into the app folder, under the name in
     * file_or_name, while a blocking progress dialog is shown. It returns the file name on success
     * and null on failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new TransparentProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // The connection is used only for its content length; the bytes come from a
                // separate stream opened with url.openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT");
                if (!folder.exists()) {
                    // mkdirs creates the folder and any missing parents before the file is opened
                    // for writing.
                    folder.mkdirs();
                }
                // Output stream to write file
                OutputStream output = new FileOutputStream(folder + File.separator + file_or_name);
                byte data[] = new byte[1024];
                long total = 0;
                // Each pass reads up to 1024 bytes and writes that chunk straight out. Progress is
                // total times 100 over the length, so 512 of 2048 bytes publishes 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                return file_or_name;
            } catch (Exception e) {
                // A failure removes the partial file and returns null, so onPostExecute reports it
                // and opens nothing.
                Log.e("Error: ", "" + e.getMessage());
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT" + File.separator + file_or_name).delete();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after the background work; file_url is null when the download
            // failed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (file_url == null) {
                Toast.makeText(mContext, "Download Failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(mContext, "Download Finished", Toast.LENGTH_LONG).show();
            showDownloadedFile();
        }

    }

    /**
     * Opens the file named by file_or_name in the app folder and picks the viewer from its
     * extension.
     */
    private void showDownloadedFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GalwayBT");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder + File.separator + file_or_name);
        Log.d("storage_file_name", "" + file);
        String stExtension = getFileExtension(file);
        if (stExtension.equalsIgnoreCase("pdf")) {
            Uri uri;
            // From Android N, passing a file URI to another app fails, so the FileProvider
            // authority supplies a content URI; older versions pass the file itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.selravex.lms.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the
            // viewer open the content URI.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(pdfIntent);
        } else if (stExtension.equalsIgnoreCase("jpg") || stExtension.equalsIgnoreCase("png") || stExtension.equalsIgnoreCase("jpeg")) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.selravex.lms.fileProvider", file);
            } else {
                uri = Uri.parse(String.valueOf(file));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setDataAndTypeAndNormalize lower-cases the scheme and MIME type before setting them.
            intent.setDataAndTypeAndNormalize(uri, "image/*");
            //Grant the viewer temporary read access to the URI
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } else {
            // Any extension other than pdf, jpg, png or jpeg, in any letter case, only shows an
            // error alert.
            FunJava.alertError("Unable to show File\nCheck file on Download\\GalwayNew folder", mContext);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_type_val, tv_name_val, tv_cat_val, tv_action;
        Spinner sp_lang_list;
        ImageView download;

        public MyViewHolder(View view) {
            super(view);
            tv_type_val = view.findViewById(R.id.tv_type_val);
            tv_name_val = view.findViewById(R.id.tv_name_val);
            tv_cat_val = view.findViewById(R.id.tv_cat_val);
            tv_action = view.findViewById(R.id.tv_action);
            sp_lang_list = view.findViewById(R.id.sp_lang_list);
            download = view.findViewById(R.id.download);
        }
    }


    /**
     * The request code sent with the permission request, which comes back to the activity's
     * onRequestPermissionsResult.
     */
    public static final int Request_Id_Multiple_Permissions = 1;
    Boolean permission_status = false;

    /**
     * Asks for the write and read storage permissions that are not yet granted and returns false
     * when it made a request. The answer arrives later in the activity's callback, so true only
     * means both were already granted.
     */
    public static Boolean checkRunTimePermission(Activity context) {
        int Hasphoto = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int hasWriteStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> permissions = new ArrayList<String>();
        if (hasWriteStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasReadStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(context, permissions.toArray(new String[permissions.size()]), Request_Id_Multiple_Permissions);
            return false;
        }
        return true;
    }

    /**
     * Returns the text after the last dot: "a.b.pdf" gives "pdf". A name with no dot gives
     * lastIndexOf -1, so the whole name comes back and matches no viewer type.
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        try {
            return name.substring(name.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One row for each tool model in the list given to the constructor.
     */
    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
