/*
 * Reads the bundled tool list from a raw JSON resource once in onCreate, turns each entry into a
 * BizToolDataModel and gives the filled list to a BizToolDataAdapter on a vertical RecyclerView.
 * loadTools fills toolList before the adapter is set, and nothing later notifies the adapter of
 * changes. Back opens a new HomePageActivity.
 */
package com.selravex.lms.biztool;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravex.lms.R;
import com.selravex.lms.commonPages.BaseActivity;
import com.selravex.lms.commonPages.FunJava;
import com.selravex.lms.commonPages.GlobalSettings;
import com.selravex.lms.dashboard.HomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawer screen listing the business tools shipped with the app in res/raw/biztools.json. The
 * files of "Print" tools are paths on the backend, so they are put behind BASE_URL here; the
 * links of the other tools are used as they stand.
 */
public class BizToolSelData extends BaseActivity {
    RecyclerView rv_biz_tool;
    List<BizToolDataModel> toolList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to a fresh HomePageActivity after the default handling has finished this
        // screen.
        Intent intent = new Intent(BizToolSelData.this, HomePageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_tool_sel_data);
        initNavigationDrawer();

        rv_biz_tool = findViewById(R.id.rv_biz_tool);
        rv_biz_tool.setLayoutManager(new LinearLayoutManager(this));
        loadTools();
        rv_biz_tool.setAdapter(new BizToolDataAdapter(BizToolSelData.this, toolList));
    }

    private void loadTools() {
        try {
            InputStream input = getResources().openRawResource(R.raw.biztools);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            // Copies the resource in reads of up to 1024 bytes until read returns -1, so a file of
            // any size is whole in output before it is parsed.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            input.close();
            JSONArray arr_tools = new JSONArray(output.toString("UTF-8"));
            // Each entry needs type, languages, files, category and name. A missing key throws and
            // goes to the catch below, and toolList keeps the entries added before the failing
            // one.
            for (int i = 0; i < arr_tools.length(); i++) {
                JSONObject tool = arr_tools.getJSONObject(i);
                String stType = tool.getString("type");
                JSONArray arr_lang = tool.getJSONArray("languages");
                JSONArray arr_file = tool.getJSONArray("files");
                String[] lang_list = new String[arr_lang.length()];
                String[] file_list = new String[arr_file.length()];
                for (int j = 0; j < arr_lang.length(); j++) {
                    lang_list[j] = arr_lang.getString(j);
                }
                for (int j = 0; j < arr_file.length(); j++) {
                    // The type match ignores case. For example, type "print" with file "a.pdf"
                    // stores BASE_URL + "a.pdf" with no separator added, so the path in the JSON
                    // must start where BASE_URL ends.
                    file_list[j] = stType.equalsIgnoreCase("Print")
                            ? GlobalSettings.CommonVariables.INSTANCE.getBASE_URL() + arr_file.getString(j)
                            : arr_file.getString(j);
                }
                toolList.add(new BizToolDataModel(tool.getString("category"), tool.getString("name"),
                        stType, lang_list, file_list));
            }
        } catch (Exception e) {
            // A missing resource, bad JSON or a missing key all show this one alert. The list
            // still shows whatever entries were parsed before the failure.
            FunJava.alertError("Something went wrong", BizToolSelData.this);
        }
    }
}
