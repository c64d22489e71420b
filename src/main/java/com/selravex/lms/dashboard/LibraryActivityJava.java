/*
 * Shows every VideoRealmModel in the default Realm in a ListView with its title, download date and
 * thumbnail. When there are none, tv_library_empty is shown instead. A tap writes that video into
 * the "LMS" preferences and opens VideoPageActivityJava. Back, by system or by the action-bar
 * arrow, opens a new HomePageActivity.
 */
package com.selravex.lms.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selravex.lms.R;
import com.selravex.lms.dataModel.VideoRealmModel;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.List;

/**
 * Lists the downloaded videos saved in Realm; tapping one selects it and opens the player, which
 * plays it from the download.
 */
public class LibraryActivityJava extends AppCompatActivity {

    /**
     * Opened in onCreate, before any tap can reach playVideo.
     */
    SharedPreferences pref;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    private void goBack() {
        startActivity(new Intent(LibraryActivityJava.this, HomePageActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        pref = getSharedPreferences("LMS", MODE_PRIVATE);

        // Needs a theme that provides an action bar, because getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back)
                .setOnClickListener(v -> goBack());

        // The default instance needs Realm.init, which LMSApplication.onCreate calls. The same
        // list backs both the adapter and the click handler.
        final List<VideoRealmModel> videos = Realm.getDefaultInstance().where(VideoRealmModel.class).findAll();
        ListView lv_library = findViewById(R.id.lv_library);
        lv_library.setEmptyView(findViewById(R.id.tv_library_empty));
        // The layout passed to the super constructor serves only ArrayAdapter's default getView,
        // which is overridden here.
        lv_library.setAdapter(new ArrayAdapter<VideoRealmModel>(this, R.layout.library_video_item, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and its title, date and thumbnail are all set again,
                // so no earlier item's values stay on it.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.library_video_item, parent, false);
                VideoRealmModel video = getItem(position);
                ((TextView) row.findViewById(R.id.tv_library_title)).setText(video.getSt_video_title());
                ((TextView) row.findViewById(R.id.tv_library_date)).setText(video.getSt_downloadDate());
                // Picasso loads the thumbnail URL asynchronously into the row's image view.
                Picasso.with(LibraryActivityJava.this).load(video.getSt_video_thumbnail())
                        .into((ImageView) row.findViewById(R.id.iv_library_thumbnail));
                return row;
            }
        });
        // The adapter and the click handler read the same list, so the tapped position maps to the
        // same record.
        lv_library.setOnItemClickListener((parent, view, position, id) -> playVideo(videos.get(position)));
    }

    /**
     * Stores the video as the selection VideoPageActivityJava reads. The record has one URL, the
     * downloaded one; what it does not hold (likes, bookmark, quizzes, watch time on the server) is
     * cleared, so no earlier selection's values show with it.
     */
    private void playVideo(VideoRealmModel video) {
        // commit() writes synchronously, so the selection is stored before the player is started.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("videoId", video.getSt_video_id());
        editor.putString("stSelectedVideoId", video.getSt_video_id());
        editor.putString("stSelectedVideoTitle", video.getSt_video_title());
        editor.putString("stSelectedTName", video.getSt_trainer());
        editor.putString("stSelectedVideoLow", video.getSt_video_url());
        editor.putString("stSelectedVideoMid", "");
        editor.putString("stSelectedVideoHigh", "");
        editor.putInt("stSelectedWatchTime", 0);
        editor.putString("stSelectedLikeNo", "");
        editor.putString("stSelectedIsLiked", "");
        editor.putString("stSelectedIsBookmarked", "");
        // An empty JSON array rather than an empty string, so reading it as a JSONArray yields no
        // quizzes instead of an exception.
        editor.putString("QuizjsonArray", "[]");
        editor.commit();
        startActivity(new Intent(LibraryActivityJava.this, VideoPageActivityJava.class));
        // The player starts without the library behind it.
        finish();
    }
}
