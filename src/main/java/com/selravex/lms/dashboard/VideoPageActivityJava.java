/*
 * Plays one selected course video with ExoPlayer and surrounds it with like, bookmark, download,
 * resolution and related-video controls. The chosen video arrives through the "LMS"
 * SharedPreferences, which initInstances reads to pick the resume position, fill the resolution
 * spinner and request the related videos; tapping a related row rewrites those same preferences
 * and restarts this screen. The player is created and released in lifecycle callbacks chosen by
 * API level, and releasePlayer keeps position, window and play state so the next initializePlayer
 * can resume. Watched seconds are saved locally and through WatchedVideoService on pause and when
 * playback ends, and the end also opens the quiz list when the video has quizzes. Like and
 * bookmark taps update the preferences at once, post JSON with the stored token, and rerun
 * initInstances on a 200 reply.
 */
package com.selravex.lms.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selravex.lms.R;
import com.selravex.lms.adapter.BookmarkVideoAdapter;
import com.selravex.lms.adapter.WatchedVideoService;
import com.selravex.lms.commonPages.FunJava;
import com.selravex.lms.commonPages.Settings;
import com.selravex.lms.commonPages.LMSApplication;
import com.selravex.lms.commonPages.TransparentProgressDialog;
import com.selravex.lms.dataModel.GetCatDataModelJava;
import com.selravex.lms.dataModel.VideoRealmModel;
import com.selravex.lms.downloadvideo.DownloadTracker;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.testPackage.QuestionListActivity;
import com.selravex.lms.volleyExceptionPages.ExceptionError;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import io.realm.Realm;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own player listener (only onPlayerStateChanged does work) and its own
 * download listener, so download state changes can refresh the download icons and rebuild the
 * media source.
 */
@SuppressLint("SetTextI18n")
public class VideoPageActivityJava extends AppCompatActivity implements
        LifecycleOwner, Player.EventListener,
        DownloadTracker.Listener {

    /**
     * Scratch model reused while parsing related videos; each parsed row gets a new instance,
     * which is added to relatedVideoItemList.
     */
    GetCatDataModelJava getCatDataModel;
    /**
     * Quizzes of the current video parsed from the "QuizjsonArray" preference; stays an empty
     * array when that text does not parse, and its length decides whether the quiz screen opens at
     * the end of playback.
     */
    JSONArray arr_quiz;
    RecyclerView recycler_view_video;
    TextView tv_related_vid;
    /**
     * Resolution labels shown in sp_settings, built in the fixed order Low, Medium, High and
     * holding only those whose URL is non-empty.
     */
    ArrayList type_of_video;
    /**
     * Recreated by getRelatedVideos; list positions must match adapter positions, because the row
     * click handler indexes this list with the clicked view's layout position.
     */
    ArrayList<GetCatDataModelJava> relatedVideoItemList;
    int watched_percentage;


    TransparentProgressDialog pDialog;
    private PlayerView playerView;
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * Carried across releasePlayer and initializePlayer so that a recreated player keeps the
     * previous paused or playing state.
     */
    private boolean playWhenReady = true;
    private int currentWindow;
    /**
     * The unit changes during the lifecycle: initInstances loads seconds and converts them to
     * milliseconds for seekTo, saveWatchedTimed turns it back into seconds, and releasePlayer then
     * stores milliseconds again from the live player.
     */
    private long playbackPosition;
    private boolean mExoPlayerFullscreen = false;
    private Dialog mFullScreenDialog;
    String videoUrl = "";
    String stVideoName = "", catName = "";
    /**
     * stWatchedTime is the server's resume second from the selected video; stWatchedTime_local is
     * the second saved on this device under "watchedSec_<video id>".
     */
    int stWatchedTime = 0, stWatchedTime_local = 0;
    String stVideoId = "", videoId = "", stToken = "";
    String userId = "";
    String stIsLiked = "";
    String stIsBookmark = "";
    TextView tv_welcome_title;
    Boolean is_video_complete = false;
    ProgressBar progressBar;
    ImageButton iv_back;
    ImageView img_bookmark, img_like;
    private ImageView exo_shrinkscreen_icon, exo_fullscreen_icon;
    TextView tv_total_like;
    ProgressBar exo_download_progress;
    int stTotalLikes;
    String stLikedNo = "", stVideoLow = "", stVideoMid = "", stVideoHigh = "", stQuiz = "",
            stSelectedTName = "";
    int arr_quiz_len = 0;
    Spinner sp_settings;
    RelativeLayout rel_header;
    /**
     * Cleared when the first player is built; until then a spinner selection keeps the resume
     * position from preferences instead of reading a player that does not exist yet.
     */
    Boolean is_first_time = true;
    SharedPreferences pref;
    private SimpleExoPlayer player;
    /**
     * Intent extra read by initializePlayer to ask the application for a renderers factory that
     * prefers extension decoders; absent means false.
     */
    public static final String PREFER_EXTENSION_DECODERS_EXTRA = "prefer_extension_decoders";
    public static final String EXTENSION_EXTRA = "extension";
    RenderersFactory renderersFactory;
    private Realm realm;


    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, and goBack then also starts the home
        // page, so back always lands on HomePageActivity.
        super.onBackPressed();
        goBack();

    }

    /**
     * Empties the cached "ResponseCourse" and "ResponseQuiz" preferences with synchronous commits
     * before the home page starts, so the home page does not read stale responses.
     */
    private void goBack() {
        pref.edit().putString("ResponseCourse", "").commit();
        pref.edit().putString("ResponseQuiz", "").commit();
        startActivity(new Intent(VideoPageActivityJava.this, HomePageActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_player);
        recycler_view_video = findViewById(R.id.recycler_view_video);
        tv_related_vid = findViewById(R.id.tv_related_vid);
        type_of_video = new ArrayList();
        playerView = findViewById(R.id.video_view);
        tv_welcome_title = findViewById(R.id.tv_welcome_title);
        progressBar = findViewById(R.id.progressBar);
        iv_back = findViewById(R.id.iv_back);
        img_bookmark = findViewById(R.id.img_bookmark);
        img_like = findViewById(R.id.img_like);
        tv_total_like = findViewById(R.id.tv_total_like);
        sp_settings = findViewById(R.id.sp_settings);
        rel_header = findViewById(R.id.rel_header);
        exo_download = findViewById(R.id.exo_download);
        exo_downloaded = findViewById(R.id.exo_downloaded);
        exo_download_progress = findViewById(R.id.exo_download_progress);
        // Must be set before onStart, which registers this activity as a listener and creates the
        // player that queries the tracker.
        downloadTracker = ((LMSApplication) getApplication()).getDownloadTracker();

        dataSourceFactory = buildDataSourceFactory();
        // Makes the class-wide cookie manager the process default only when it is not already, so
        // repeated screens keep one cookie store that accepts cookies only from the original
        // server.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        initInstances();
    }

    ImageView exo_download;
    ImageView exo_downloaded;
    private DownloadTracker downloadTracker;

    private DataSource.Factory dataSourceFactory;

    private DataSource.Factory buildDataSourceFactory() {
        return ((LMSApplication) getApplication()).buildDataSourceFactory();
    }


    /**
     * Reloads the whole screen state from the "LMS" preferences; it runs from onCreate and again
     * after a successful like or bookmark reply, so each run clears the spinner list, rebinds
     * listeners and requests the related videos again.
     */
    private void initInstances() {
        type_of_video.clear();
        pref = getSharedPreferences("LMS", MODE_PRIVATE);
        videoUrl = pref.getString("stSelectedVideoLow", "");
        stVideoName = pref.getString("stSelectedVideoTitle", "");
        stWatchedTime = pref.getInt("stSelectedWatchTime", 0);
        stVideoId = pref.getString("stSelectedVideoId", "");
        stVideoId = stVideoId.toString();
        // The local key holds what saveWatchedTimed wrote last time for this video, so a later
        // device position can beat an older server value.
        stWatchedTime_local = pref.getInt("watchedSec_" + stVideoId, 0);
        stIsLiked = pref.getString("stSelectedIsLiked", "");
        stIsBookmark = pref.getString("stSelectedIsBookmarked", "");
        userId = pref.getString("stUserId", "");
        stToken = pref.getString("stToken", "");
        videoId = pref.getString("videoId", "");
        stLikedNo = pref.getString("stSelectedLikeNo", "");
        stVideoLow = pref.getString("stSelectedVideoLow", "");
        stVideoMid = pref.getString("stSelectedVideoMid", "");
        stVideoHigh = pref.getString("stSelectedVideoHigh", "");
        stQuiz = pref.getString("QuizjsonArray", "");
        stSelectedTName = pref.getString("stSelectedTName", "");

        Log.d("stSelectedTName", stSelectedTName);
        // Starts from the server value in seconds; it is raised to the local value below if that
        // is larger and converted to milliseconds afterwards.
        playbackPosition = stWatchedTime;
        Log.d("stWatchedTime", "" + stWatchedTime);
        Log.d("stWatchedTime_local", "" + stWatchedTime_local);
        Log.d("playbackPosition", String.valueOf(playbackPosition));
        arr_quiz = new JSONArray();
        // With unparsable quiz text the constructor throws before assignment, so arr_quiz keeps
        // the empty array created above and no quiz opens; if an entry lacks a key, the arrays
        // stay partly filled with nulls after that index.
        try {
            arr_quiz = new JSONArray(stQuiz);
            if (arr_quiz.length() > 0) {
                arrQuizId = new String[arr_quiz.length()];
                arrQuizTitle = new String[arr_quiz.length()];
                arrQuizStatus = new String[arr_quiz.length()];
                for (int j = 0; j < arr_quiz.length(); j++) {
                    JSONObject object_cat = arr_quiz.getJSONObject(j);
                    arrQuizId[j] = object_cat.getString("id");
                    arrQuizTitle[j] = object_cat.getString("quiz_title");
                    arrQuizStatus[j] = object_cat.getString("quiz_status");
                    Log.d("arrQuizStatus", arrQuizStatus[j]);
                }
            }
        } catch (Exception ex) {
            Log.d("Error::", ex.toString());
        }

        // The larger of the two resume points wins, then seconds become milliseconds; for example
        // a server 30 and a local 45 give 45, which becomes 45000 ms for player.seekTo.
        if (stWatchedTime_local > stWatchedTime) {
            playbackPosition = stWatchedTime_local;
        }
        playbackPosition = playbackPosition * 1000L;
        Log.d("playbackPosition", String.valueOf(playbackPosition));

        // set resolution list in spinner.
        if (!stVideoLow.equals("")) {
            type_of_video.add("Low");
            videoUrl = stVideoLow;
        }
        if (!stVideoMid.equals("")) {
            type_of_video.add("Medium");
            videoUrl = stVideoMid;
        }
        if (!stVideoHigh.equals("")) {
            type_of_video.add("High");
            videoUrl = stVideoHigh;
        }
        tv_total_like.setText(stLikedNo);
        // Only "1" and "0" change the bookmark icon; any other value leaves the icon set in the
        // layout.
        if (stIsBookmark.equals("1")) {
            img_bookmark.setImageResource(R.drawable.added_bookmark);
        } else if (stIsBookmark.equals("0")) {
            img_bookmark.setImageResource(R.drawable.tag_bookmark);
        }

        // "1" shows the heart; "0" and every other value, including the "2" that likeDislikeVideo
        // also treats as not liked, show the dislike icon.
        if (stIsLiked.equals("0")) {
            img_like.setImageResource(R.drawable.dis_like);
        } else if (stIsLiked.equals("1")) {
            img_like.setImageResource(R.drawable.like_heart);
        } else {
            img_like.setImageResource(R.drawable.dis_like);
        }

        img_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeDislikeVideo();
            }
        });
        img_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkVideo();
            }
        });
        // The trainer name is skipped only when it is the literal text "null"; a removed key reads
        // as the empty default, which still takes this branch and adds a newline with nothing
        // after it.
        if (!stSelectedTName.equalsIgnoreCase("null")) {
            tv_welcome_title.setText(stVideoName + "\n" + stSelectedTName);
        } else {
            tv_welcome_title.setText(stVideoName);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the back button leaves full screen instead of the page, resetting
                // the same flag and icons that the full-screen button toggles.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mExoPlayerFullscreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    exo_fullscreen_icon.setVisibility(View.VISIBLE);
                    exo_shrinkscreen_icon.setVisibility(View.GONE);
                } else {
                    goBack();
                }
            }
        });
        //resolution spinner
        ArrayAdapter arrayAdapter;
        // The adapter wraps type_of_video directly, so the labels shown are exactly those
        // collected above in Low, Medium, High order.
        arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, type_of_video);
        sp_settings.setAdapter(arrayAdapter);

        sp_settings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once a player exists, the live position is kept so switching quality continues
                // from the same point; initializePlayer then reuses the existing player and
                // prepares it with the new URL without resetting position.
                Object item_tem = parent.getItemAtPosition(position);
                String selectedItem = sp_settings.getSelectedItem().toString();
                if (item_tem != null) {
                    if (!is_first_time)
                        playbackPosition = player.getCurrentPosition();
                    Log.d("playbackPosition_sp", String.valueOf(playbackPosition));
                    if (selectedItem.equalsIgnoreCase("Low")) {
                        videoUrl = stVideoLow;
                        initializePlayer();
                    } else if (selectedItem.equalsIgnoreCase("Medium")) {
                        videoUrl = stVideoMid;
                        initializePlayer();
                    } else if (selectedItem.equalsIgnoreCase("High")) {
                        videoUrl = stVideoHigh;
                        initializePlayer();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // DO Nothing here
            }
        });
        //getRelated Videos
        getRelatedVideos();
    }

    /**
     * Sends the current user, user type and the "catId" preference to the related-videos endpoint;
     * the JSON body is built by string concatenation, so every value is sent as a quoted string.
     */
    private void getRelatedVideos() {
        // Both collections are replaced, not cleared, so a rerun of initInstances starts a fresh
        // list that the new adapter receives.
        arr_quiz_api = new JSONArray();
        relatedVideoItemList = new ArrayList<>();
        String stUserId = pref.getString("stUserId", "");
        String stUserType = pref.getString("stUserType", "");
        String stToken = pref.getString("stToken", "").toString();
        String stCatId = pref.getString("catId", "");
        String inputData = "{" + "\""
                + "userid"
                + "\"" + ":" + "\""
                + stUserId
                + "\"" + ","
                + "\""
                + "user_type"
                + "\"" + ":" + "\""
                + stUserType
                + "\"" + ","
                + "\""
                + "cat_id"
                + "\"" + ":"
                + "\""
                + stCatId
                + "\""
                + "}";
        Log.d("inputData", inputData);
        callRelatedVideoAPI(Settings.GET_RELATED_VIDEO_URL, inputData, stToken);

    }


    @Override
    public void onStart() {
        super.onStart();
        downloadTracker.addListener(this);
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        saveWatchedTimed();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        downloadTracker.removeListener(this);
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    private void initializePlayer() {
        // Only the first call builds a player and seeks to the stored window and millisecond
        // position; later calls, such as from the spinner or onDownloadsChanged, keep the existing
        // player and only swap the media source and refresh controls.
        if (player == null) {
            Intent intent = getIntent();
            boolean preferExtensionDecoders =
                    intent.getBooleanExtra(PREFER_EXTENSION_DECODERS_EXTRA, false);
            RenderersFactory renderersFactory =
                    ((LMSApplication) getApplication()).buildRenderersFactory(preferExtensionDecoders);

            is_first_time = false;
            player = new SimpleExoPlayer.Builder(this, renderersFactory).build();


            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
            player.addListener(this);
            player.seekTo(currentWindow, playbackPosition);
        }
        // Download is offered only for http and https URLs; isDownloading is queried even when
        // download is unsupported.
        int errorStringId = getDownloadUnsupportedStringId();
        boolean isDownloadSupported = errorStringId == 0;
        boolean isDownloaded = isDownloadSupported && downloadTracker.isCompleteDownloaded(Uri.parse(videoUrl));
        boolean isDownloading = downloadTracker.isDownloading(Uri.parse(videoUrl));
        if (isDownloaded) {
            exo_downloaded.setVisibility(View.VISIBLE);
            exo_download.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.GONE);
        } else if (isDownloading) {
            exo_downloaded.setVisibility(View.GONE);
            exo_download.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.VISIBLE);
        } else if (isDownloading) {
            exo_downloaded.setVisibility(View.GONE);
            exo_download.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.VISIBLE);
        } else {
            exo_downloaded.setVisibility(View.GONE);
            exo_download.setVisibility(View.VISIBLE);
            exo_download_progress.setVisibility(View.GONE);
        }
        // The downloaded flag decides which source buildMediaSource returns, so a finished
        // download plays from the download path rather than the network URL.
        MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl), isDownloaded);
        FrameLayout fullScreenButton = findViewById(R.id.exo_fullscreen_button);
        exo_fullscreen_icon = findViewById(R.id.exo_fullscreen_icon);
        exo_shrinkscreen_icon = findViewById(R.id.exo_shrinkscreen_icon);
        FrameLayout download_button = findViewById(R.id.exo_download_button);


        // resetPosition and resetState are false, so a re-prepared player keeps its current
        // position and state across a quality or source change.
        player.prepare(mediaSource, false, false);
        changeResourceOnDownload(isDownloadSupported, isDownloaded, isDownloading);
        // The state is recomputed at click time because it may have changed since the player was
        // prepared: a finished download opens the library and closes this screen, an active
        // download ignores the click, and otherwise a download starts.
        download_button.setOnClickListener(v -> {
            int errorStringId1 = getDownloadUnsupportedStringId();
            boolean isDownloadSupported1 = errorStringId1 == 0;
            boolean isDownloaded1 = isDownloadSupported1 && downloadTracker.isCompleteDownloaded(Uri.parse(videoUrl));
            boolean isDownloading1 = downloadTracker.isDownloading(Uri.parse(videoUrl));
            if (isDownloaded1) {
                Intent intent1 = new Intent(VideoPageActivityJava.this, LibraryActivityJava.class);
                startActivity(intent1);
                FunJava.finishScreen(this);
            } else if (!isDownloading1) {
                onDownloadButtonClicked(isDownloaded1);
            }

        });

        // Full screen is driven only by the requested orientation; the icons and the
        // mExoPlayerFullscreen flag must stay in step with the back button's handling of
        // landscape.
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mExoPlayerFullscreen) {
                    //open in full screen
                    mExoPlayerFullscreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    exo_fullscreen_icon.setVisibility(View.GONE);
                    exo_shrinkscreen_icon.setVisibility(View.VISIBLE);
                } else {
                    mExoPlayerFullscreen = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    exo_fullscreen_icon.setVisibility(View.VISIBLE);
                    exo_shrinkscreen_icon.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shows exactly one of the three download views: the downloaded mark, the progress bar, or the
     * download button, in that order of precedence; the unused isDownloadSupported argument does
     * not affect the choice.
     */
    private void changeResourceOnDownload(boolean isDownloadSupported, boolean isDownloaded, boolean isDownloading) {
        // The download button carries the server video id as its tag.
        exo_download.setTag(videoId);
        if (isDownloaded) {
            exo_download.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.GONE);
            exo_downloaded.setVisibility(View.VISIBLE);
            exo_downloaded.setColorFilter(isDownloaded
                    ? 0xFF42A5F5
                    : 0xFFBDBDBD);

        } else if (isDownloading) {
            exo_download.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.VISIBLE);
            exo_downloaded.setVisibility(View.GONE);
        } else {
            exo_download.setVisibility(View.VISIBLE);
            exo_downloaded.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.GONE);
        }


    }

    /**
     * Rejects unsupported URL schemes with a toast, then asks the tracker to toggle the download
     * of the current URL as "mp4" content with a renderers factory that prefers extension
     * decoders.
     */
    private void onDownloadButtonClicked(Boolean isDownloaded) {
        int errorStringId = getDownloadUnsupportedStringId();
        if (errorStringId != 0) {
            Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_LONG).show();
            return;
        }
        boolean preferExtensionDecoders = true;
        renderersFactory =
                ((LMSApplication) getApplication()).buildRenderersFactory(preferExtensionDecoders);

        // When the title is empty a fixed fallback name is used for the download.
        downloadTracker.toggleDownload(
                getSupportFragmentManager(),
                stVideoName.equals("") ? "Galway BT Video" : stVideoName,
                Uri.parse(videoUrl),
                "mp4",
                renderersFactory);
        // The record is written right after the request, before the download finishes; from the
        // download button this is only reached with isDownloaded false, so it saves.
        if (isDownloaded)
            removeVideoDetailToDB();
        else
            saveVideoDetailToDB();

    }

    /**
     * Returns 0 when the current URL's scheme is http or https, and the unsupported-scheme string
     * id otherwise, including a URL with no scheme; callers treat 0 as download allowed.
     */
    private int getDownloadUnsupportedStringId() {
        String scheme = Uri.parse(videoUrl).getScheme();

        if (!("http".equals(scheme) || "https".equals(scheme))) {
            return R.string.download_scheme_unsupported;
        }
        return 0;
    }


    /**
     * True only when the menu item exists and is checked.
     */
    private static boolean isNonNullAndChecked(@Nullable MenuItem menuItem) {
        return menuItem != null && menuItem.isChecked();
    }

    /**
     * Returns a {@link MediaSource} for the downloaded content.
     */
    private MediaSource createLeafMediaSource() {
        DownloadRequest downloadRequest =
                ((LMSApplication) getApplication())
                        .getDownloadTracker()
                        .getDownloadRequest(Uri.parse(videoUrl));

        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(downloadRequest.toMediaItem());


    }

    /**
     * Returns a {@link MediaSource} for the given uri, chosen by its inferred content type.
     */
    @SuppressWarnings("unchecked")
    private MediaSource createLeafMediaSource(
            Uri uri, String extension, DrmSessionManager drmSessionManager) {
        // Util.inferContentType maps the URI and optional extension to DASH, SmoothStreaming, HLS
        // or other; other is treated as a progressive file, and any remaining type throws.
        @C.ContentType int type = Util.inferContentType(uri, extension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Builds a one-element array whose leaf is the downloaded source merged with a single-sample
     * text track read from the same URL with an "application/mp4" format; with one element the
     * method returns that merged source itself.
     */
    private MediaSource createTopLevelMediaSource(Intent intent) {
        MediaSource[] mediaSources = new MediaSource[1];
        for (int i = 0; i < 1; i++) {
            mediaSources[i] = createLeafMediaSource();
            Format format = Format.createTextSampleFormat(null, "application/mp4", C.SELECTION_FLAG_DEFAULT, "eng");
            SingleSampleMediaSource singleSampleMediaSource =
                    new SingleSampleMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(videoUrl), format, C.TIME_UNSET);
            mediaSources[i] = new MergingMediaSource(mediaSources[i], singleSampleMediaSource);
        }
        // With exactly one source the concatenating branch is never taken.
        return mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);

    }

    /**
     * Saves the millisecond position, window index and play flag before releasing, then nulls the
     * player so the next initializePlayer builds a new one and seeks back to the saved point.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * Chooses among three sources: a downloaded video rebuilds the app data source factory and
     * plays from the download; a last path segment containing "mp3" or "mp4", such as
     * "lesson.mp4", plays progressively over HTTP; any other URL, such as "manifest.mpd", is
     * treated as DASH.
     */
    private MediaSource buildMediaSource(Uri uri, Boolean isDownloaded) {
        if (uri == null)
            uri = Uri.parse(videoUrl);
        if (isDownloaded) {
            // The shared factory is rebuilt from LMSApplication here, and the cookie manager
            // reinstalled if needed, before createTopLevelMediaSource and createLeafMediaSource
            // read it.
            dataSourceFactory = buildDataSourceFactory();
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            return createTopLevelMediaSource(getIntent());


        } else if (uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4")) {
            return new ProgressiveMediaSource.Factory(
                    createDataSourceFactory(this, "exoplayer-codelab", null))
                    .createMediaSource(uri);
        } else {
            // DASH segments are fetched with a fixed user agent and the shared bandwidth meter,
            // while the manifest uses the same factory as the progressive branch.
            DashChunkSource.Factory dashChunkSourceFactory =
                    new DefaultDashChunkSource.Factory(
                            new DefaultHttpDataSourceFactory("ua", BANDWIDTH_METER));
            DefaultDataSourceFactory manifestDataSourceFactory =
                    createDataSourceFactory(this, "exoplayer-codelab", null);
            return new DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * One bandwidth meter shared by every instance of this screen, so its estimate survives screen
     * restarts.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Wraps an HTTP factory with default timeouts and cross-protocol redirects allowed, so an http
     * to https redirect is followed; DefaultDataSourceFactory also serves non-HTTP URIs such as
     * local files.
     */
    public static DefaultDataSourceFactory createDataSourceFactory(
            Context context, String userAgent, TransferListener listener) {
        DefaultHttpDataSourceFactory httpDataSourceFactory =
                new DefaultHttpDataSourceFactory(
                        userAgent,
                        listener,
                        DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                        true);

        return new DefaultDataSourceFactory(context, listener, httpDataSourceFactory);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Hide full status bar
            iv_back.setVisibility(View.GONE);
            rel_header.setVisibility(View.GONE);
            hideSystemUiFullScreen();
        } else {
            iv_back.setVisibility(View.VISIBLE);
            rel_header.setVisibility(View.VISIBLE);
            hideSystemUi();
        }
    }

    private void hideSystemUiFullScreen() {
        // LOW_PROFILE dims the navigation icons, FULLSCREEN hides the status bar, and
        // IMMERSIVE_STICKY lets swiped-in bars hide again by themselves.
        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void hideSystemUi() {
    }

    /**
     * Filled in parallel by initInstances from arr_quiz, so index j of each array describes the
     * same quiz; they remain null when there are no quizzes, which is the case the end-of-video
     * check skips.
     */
    String[] arrQuizId, arrQuizTitle, arrQuizStatus;

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner shows only while buffering.
        if (playbackState == Player.STATE_BUFFERING)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);

        // When playback ends, the final position is saved first so the last second reaches
        // preferences and the service before this screen may be closed.
        if (playbackState == Player.STATE_ENDED) {
            is_video_complete = true;
            saveWatchedTimed();
            //open quiz here
            if (arr_quiz.length() > 0) {
                // The three parallel quiz arrays go to the quiz list as extras together with fixed
                // markers for the quiz type and the calling screen, and this page is finished
                // through FunJava.
                Intent intent = new Intent(this, QuestionListActivity.class);
                intent.putExtra("arrQuizId", arrQuizId);
                intent.putExtra("arrQuizTitle", arrQuizTitle);
                intent.putExtra("arrQuizStatus", arrQuizStatus);
                intent.putExtra("QuizId", "course");
                intent.putExtra("ComingFrom", "VideoPage");
                startActivity(intent);
                FunJava.finishScreen(this);
            }
        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }


    /**
     * Splits a fixed spacing across grid columns so every column keeps the same width; for example
     * spanCount 3 and spacing 30 with edges give left/right of 30/10, 20/20 and 10/30 for columns
     * 0 to 2, and without edges 0/20, 10/10 and 20/0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from the adapter position modulo the span, so it assumes items fill
            // rows left to right with one span each.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division truncates, so spacings not divisible by spanCount can leave
                // columns a pixel apart; with spanCount 1 as used here, left and right are both
                // the full spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With edges, only first-row items get top spacing and every item gets bottom
                // spacing; without edges, every row after the first gets top spacing and there is
                // no bottom spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    //save watched details to server and local
    private void saveWatchedTimed() {
        // Turns the player's millisecond position into whole seconds by integer division, for
        // example 83750 ms into 83, writes it under "watchedSec_<id>" and sends it with user id,
        // token and video id to WatchedVideoService; any exception, such as a null player, skips
        // the save.
        try {
            playbackPosition = player.getCurrentPosition();
            // Leaves playbackPosition in seconds; releasePlayer, which runs after this in onPause
            // or onStop, sets it back to milliseconds from the player.
            playbackPosition = playbackPosition / 1000;
            Log.d("playbackPositionSave", "" + playbackPosition);
            SharedPreferences.Editor editor = getSharedPreferences("LMS", MODE_PRIVATE).edit();
            editor.putInt("watchedSec_" + stVideoId, (int) playbackPosition);
            editor.commit();
            Intent intent = new Intent(this, WatchedVideoService.class);
            intent.putExtra("watchedSec", (int) playbackPosition);
            intent.putExtra("userId", userId);
            intent.putExtra("stToken", stToken);
            intent.putExtra("videoId", videoId);
            startService(intent);
        } catch (Exception ex) {

        }
    }

    //like dislike video
    private void likeDislikeVideo() {
        // A state of "0" or "2" becomes liked and the count goes up by one, for example "12" to
        // "13"; "1" becomes not liked and the count goes down; any other state sends empty
        // like_status and status and changes nothing locally.
        String status = "";
        String is_like = "";
        if (stIsLiked.equals("0") || stIsLiked.equals("2")) {
            stIsLiked = "1";
            stTotalLikes = Integer.parseInt(stLikedNo) + 1;
            stLikedNo = String.valueOf(Integer.parseInt(stLikedNo) + 1);
            SharedPreferences.Editor editor = getSharedPreferences("LMS", MODE_PRIVATE).edit();
            editor.putString("stSelectedIsLiked", stIsLiked).apply();
            editor.putString("stSelectedLikeNo", String.valueOf(stTotalLikes)).apply();
            // status carries the state before the tap, "0" when liking and "1" when unliking,
            // while is_like carries the new state.
            status = "0";
            is_like = "1";

        } else if (stIsLiked.equals("1")) {
            stIsLiked = "0";
            stLikedNo = String.valueOf(Integer.parseInt(stLikedNo) - 1);
            SharedPreferences.Editor editor = getSharedPreferences("LMS", MODE_PRIVATE).edit();
            editor.putString("stSelectedIsLiked", stIsLiked).apply();
            status = "1";
            stTotalLikes = Integer.parseInt(stLikedNo);
            editor.putString("stSelectedLikeNo", String.valueOf(stTotalLikes)).apply();
            is_like = "0";
        } else {
            is_like = "";
        }
        String inputData = "{" + "\"" + "user_id" + "\"" + ":" + "\"" + userId + "\"" + "," +
                "\"" + "video_id" + "\"" + ":" + "\"" + videoId + "\"" + "," +
                "\"" + "like_status" + "\"" + ":" + "\"" + is_like + "\"" + "," +
                "\"" + "status" + "\"" + ":" + "\"" + status + "\"" +
                "}";
        Log.d("inputDataLike", inputData);
        callAPI(Settings.LIKE_DISLIKE_VIDEO_URL, inputData, stToken);
    }

    /**
     * Shows a non-cancelable transparent progress dialog, posts the JSON body with the token as
     * the Authorization header, and on a 200 reply reruns initInstances, which reads the
     * preferences already updated by the caller and refreshes the screen.
     */
    private void callAPI(String url, final String inputData, String stToken) {
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();

        // A new request queue is created for every call; the request is not cached and waits up to
        // 60 seconds per attempt with Volley's default retry count and backoff.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                try {
                    Log.d("Response::::", resp.toString());
                    JSONObject object_result = new JSONObject(resp);
                    String status = object_result.getString("status");
                    Log.d("status_login", status);
                    // A 401 status sends the user to the splash page; any other status only
                    // dismisses the dialog.
                    if (status.equals("200")) {
                        String messageStr = object_result.getString("msg");
                        initInstances();
                    } else if (status.equals("401")) {
                        goToSplash();
                    }
                } catch (Exception ex) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Intent intent = new Intent(VideoPageActivityJava.this, ExceptionError.class);
                    intent.putExtra("comingFrom", "Others");
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog closes, so the like state already written
                // to preferences and fields stays as changed locally.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is the caller's JSON text in UTF-8, matching the content type declared
                // below.
                return inputData == null ? null : inputData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", stToken);
                return params;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);


    }


    /**
     * Opens the splash page and finishes this one; used when the server answers 401.
     */
    private void goToSplash() {
        Intent i = new Intent(VideoPageActivityJava.this, SplashPageActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Same local-first toggle as likes: "0" becomes bookmarked and sends status "0", "1" becomes
     * not bookmarked and sends status "1", and any other value sends an empty status; the request
     * uses stVideoId, which comes from the "stSelectedVideoId" preference.
     */
    private void bookmarkVideo() {
        String status = "";
        if (stIsBookmark.equals("0")) {
            stIsBookmark = "1";
            SharedPreferences.Editor editor = getSharedPreferences("LMS", MODE_PRIVATE).edit();
            editor.putString("stSelectedIsBookmarked", stIsBookmark);
            editor.commit();
            status = "0";
        } else if (stIsBookmark.equals("1")) {
            stIsBookmark = "0";
            SharedPreferences.Editor editor = getSharedPreferences("LMS", MODE_PRIVATE).edit();
            editor.putString("stSelectedIsBookmarked", stIsBookmark).apply();
            status = "1";
        } else {
            status = "";
        }
        String inputData = "{" + "\"" + "user_id" + "\"" + ":" + "\"" + userId + "\"" + "," +
                "\"" + "video_id" + "\"" + ":" + "\"" + stVideoId + "\"" + "," +
                "\"" + "status" + "\"" + ":" + "\"" + status + "\"" +
                "}";
        Log.d("inputData", inputData);
        callBookmarkAPI(Settings.BOOKMARK_VIDEO_URL, inputData, stToken);
    }

    /**
     * Holds the quiz array of the video being parsed; each related model receives the array of its
     * own video.
     */
    JSONArray arr_quiz_api;

    /**
     * Same request pattern as callAPI; on a 200 reply it flattens the category list and its
     * "videodetails" arrays into relatedVideoItemList, then shows the list.
     */
    private void callRelatedVideoAPI(String url, final String inputData, String stToken) {
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
                try {
                    Log.d("ResponseRelated::::", resp.toString());
                    JSONObject object_result = new JSONObject(resp);
                    String status = object_result.getString("status");
                    Log.d("status_login", status);
                    if (status.equals("200")) {
                        JSONArray arr_data = object_result.getJSONArray("data");
                        for (int i = 0; i < arr_data.length(); i++) {
                            JSONObject obj = arr_data.getJSONObject(i);
                            String catId = obj.getString("cat_id");
                            // catName is overwritten for each category and ends as the last
                            // category's name.
                            catName = obj.getString("category_name").toString();
                            JSONArray arr_videodetails = obj.getJSONArray("videodetails");
                            for (int j = 0; j < arr_videodetails.length(); j++) {
                                JSONObject jsonObject = arr_videodetails.getJSONObject(j);
                                String thumbnail = jsonObject.getString("thumbnail_small");
                                String title = jsonObject.getString("title");
                                Float duration = Float.parseFloat(jsonObject.getString("duration"));
                                int watch_time = Integer.parseInt(jsonObject.getString("watch_time"));
                                String video_id = jsonObject.getString("video_id");
                                String total_likes = jsonObject.getString("total_likes");
                                String like_dislike = jsonObject.getString("like_dislike");
                                String is_bookmarked = jsonObject.getString("is_bookmarked");
                                String video_url3 = jsonObject.getString("video_url3");
                                String video_url2 = jsonObject.getString("video_url2");
                                String video_url1 = jsonObject.getString("video_url1");
                                String video_url = jsonObject.getString("videoUrl");
                                arr_quiz_api = jsonObject.getJSONArray("quiz");
                                arr_quiz_len = arr_quiz_api.length();
                                // duration is a Float, so the division is in floating point and
                                // the cast truncates: watch_time 45 and duration 180 give 4500/180
                                // = 25; a duration of 0 gives Integer.MAX_VALUE, or 0 when
                                // watch_time is also 0.
                                watched_percentage = (int) ((watch_time * 100) / duration);
                                Log.d("watched_percentage", "" + watched_percentage);
                                getCatDataModel = new GetCatDataModelJava(thumbnail, title, watched_percentage,
                                        "Yes", video_id, total_likes, like_dislike, is_bookmarked,
                                        video_url3, video_url2, video_url1, video_url,
                                        catId, duration, watch_time, arr_quiz_api, arr_quiz_len);
                                relatedVideoItemList.add(getCatDataModel);
                            }

                        }
                        //set adapter
                        setAdapterToList();
                    } else if (status.equalsIgnoreCase("401")) {
                        goToSplash();
                    }
                } catch (Exception ex) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Log.d("Error:::", ex.toString());
                    Intent intent = new Intent(VideoPageActivityJava.this, ExceptionError.class);
                    intent.putExtra("comingFrom", "Others");
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return inputData == null ? null : inputData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", stToken);
                return params;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Shows the related list as a one-column grid; the decoration is added only when none exists,
     * so reruns after like or bookmark replies do not stack spacing.
     */
    private void setAdapterToList() {
        tv_related_vid.setText("Related Course");
        BookmarkVideoAdapter bookmarkVideoAdapter = new BookmarkVideoAdapter(this, relatedVideoItemList);
        RecyclerView.LayoutManager mLayoutManager_video = new GridLayoutManager(this, 1);
        recycler_view_video.setLayoutManager(mLayoutManager_video);
        if (recycler_view_video.getItemDecorationCount() == 0)
            recycler_view_video.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        recycler_view_video.setItemAnimator(new DefaultItemAnimator());
        recycler_view_video.setAdapter(bookmarkVideoAdapter);
        bookmarkVideoAdapter.setOnItemClickListener(onItemClickListener);

    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        // Saves the current video's watched time first, then copies the tapped model into the same
        // preference keys initInstances reads and restarts this activity so the new video loads
        // from them.
        @Override
        public void onClick(View v) {
            // Call service to save watched time.
            saveWatchedTimed();
            // The layout position indexes relatedVideoItemList, which works because the adapter
            // was built from that list in the same order.
            int pos = recycler_view_video.getChildLayoutPosition(v);
            GetCatDataModelJava model = relatedVideoItemList.get(pos);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("catId", model.getCatId());
            // The id is written under both "videoId" and "stSelectedVideoId", because like
            // requests and watched-time saves read the first and bookmark requests read the
            // second.
            editor.putString("videoId", model.getStVideoid());
            editor.putString("stSelectedDuration", String.valueOf(model.getStDuration()));
            editor.putInt("stSelectedWatchTime", model.getStWatchedTime());
            editor.putString("stSelectedLikeNo", model.getStLikedNo());
            editor.putString("stSelectedIsLiked", model.getStIsLike());
            editor.putString("stSelectedIsBookmarked", model.getStIsBookmarked());
            editor.putString("stSelectedVideoTitle", model.getStTitle());
            editor.putString("stSelectedVideoLow", model.getStVideoLow());
            editor.putString("stSelectedVideoMid", model.getStVideoMid());
            editor.putString("stSelectedVideoHigh", model.getStVideoHigh());
            editor.putString("stSelectedVideoURL", model.getStVideoURL());
            editor.putString("stSelectedVideoId", model.getStVideoid());
            // The chosen video's own quizzes ("[]" when it has none); related videos carry no
            // trainer.
            editor.putString("QuizjsonArray", model.getArr_quiz().toString());
            editor.remove("stSelectedTName");
            // commit writes synchronously, so the new activity's initInstances sees every value
            // just stored.
            editor.commit();
            Intent intent = new Intent(VideoPageActivityJava.this, VideoPageActivityJava.class);
            intent.putExtra("QuizjsonArray", model.getArr_quiz().toString());
            startActivity(intent);
            FunJava.finishScreen(VideoPageActivityJava.this);
        }
    };

    /**
     * Converts density-independent pixels to pixels and rounds; 10 dp is 20 px at density 2.0 and
     * 26.25, rounded to 26, at density 2.625.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Same request pattern as callAPI for the bookmark endpoint; the dialog is dismissed inside
     * the try before parsing, and a 200 reply reruns initInstances with the bookmark state already
     * saved.
     */
    private void callBookmarkAPI(String url, final String inputData, String stToken) {
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.show();
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {

                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Log.d("Response::::", resp.toString());
                    JSONObject object_result = new JSONObject(resp);
                    String status = object_result.getString("status");
                    Log.d("status_login", status);
                    if (status.equals("200")) {
                        initInstances();
                    } else if (status.equals("401")) {
                        goToSplash();
                    }
                } catch (Exception ex) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Intent intent = new Intent(VideoPageActivityJava.this, ExceptionError.class);
                    intent.putExtra("comingFrom", "Others");
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return inputData == null ? null : inputData.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", stToken);
                return params;
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }


    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onDownloadsChanged() {
        int errorStringId = getDownloadUnsupportedStringId();
        boolean isDownloadSupported = errorStringId == 0;
        boolean isDownloaded = isDownloadSupported && downloadTracker.isCompleteDownloaded(Uri.parse(videoUrl));
        // Unlike initializePlayer, the downloading flag here also requires a supported scheme.
        boolean isDownloading = isDownloadSupported && downloadTracker.isDownloading(Uri.parse(videoUrl));


        if (isDownloaded) {
            changeResourceOnDownload(isDownloadSupported, isDownloaded, isDownloading);
            initializePlayer();
            Intent intent = new Intent(VideoPageActivityJava.this, LibraryActivityJava.class);
            startActivity(intent);
        } else if (isDownloading) {
            exo_downloaded.setVisibility(View.GONE);
            exo_download.setVisibility(View.GONE);
            exo_download_progress.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Records the download in the default Realm with the server video id, title, current URL, an
     * empty trainer and the current time formatted as day, short month, year and 12-hour time
     * without an AM/PM marker, then opens the library screen.
     */
    private void saveVideoDetailToDB() {
        Date presentTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
        String dateToStr = sdf.format(presentTime);
        realm = Realm.getDefaultInstance();
        VideoRealmModel videoRealmModel = new VideoRealmModel();
        videoRealmModel.setSt_video_id(videoId);
        videoRealmModel.setSt_video_title(stVideoName);
        videoRealmModel.setSt_video_url(videoUrl);
        videoRealmModel.setSt_trainer("");
        videoRealmModel.setSt_downloadDate(dateToStr);
        videoRealmModel.setSt_video_thumbnail("https://picsum.photos/100");
        // The write runs in its own transaction and the Realm instance is closed right after, so
        // no Realm object outlives this method.
        realm.beginTransaction();
        realm.copyToRealm(videoRealmModel);
        realm.commitTransaction();
        realm.close();
        Intent intent = new Intent(VideoPageActivityJava.this, LibraryActivityJava.class);
        startActivity(intent);
    }

    private void removeVideoDetailToDB() {


    }
}
