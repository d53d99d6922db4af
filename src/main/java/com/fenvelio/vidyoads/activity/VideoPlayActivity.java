/*
 * Plays one local video clip whose path arrives in the USER_RECORDED_CLIP_URL intent extra, shows
 * a banner ad, and lets the user share that same file with other apps. onCreate runs findViews,
 * initViews and setListeners in that order, because the later two use the views that findViews
 * looks up. The path is kept in mediaUri and used in two ways: it is parsed as a Uri for the
 * ExoPlayer media source, and it is wrapped in a File for FileProvider when sharing. A single
 * SimpleExoPlayer is built on demand, paused and resumed from onPause and onResume, and released
 * in onDestroy.
 */
package com.fenvelio.vidyoads.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenvelio.vidyoads.R;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = VideoPlayActivity.class.getCanonicalName();
    static final String STATE_MEDIA_PLAYBACK_INFO = "state:playback";
    /**
     * Path of the clip, set from the intent extra in initViews and read by initializePlayer and
     * all three share methods; it becomes null if the extras lack the key.
     */
    public String mediaUri = "";
    public String title = "";
    public String description = "";
    /**
     * Static, so every instance of the activity shares one meter; it is handed to
     * AdaptiveTrackSelection.Factory so that track choice can follow measured bandwidth.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private PlayerView playerView;
    private SimpleExoPlayer mSimpleExoPlayer;
    private AdView mAdView;
    private AppCompatImageView imgClose, iv_wa, iv_ig, iv_others;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, since findViewById searches the inflated
        // content view.
        setContentView(R.layout.activity_video_play);
        findViews();
        initViews();
        setListeners();
    }


    public void findViews() {
        playerView = findViewById(R.id.player_view_video);
        mAdView = findViewById(R.id.adView);
        imgClose = findViewById(R.id.imgClose);
        iv_wa = findViewById(R.id.iv_wa);
        iv_ig = findViewById(R.id.iv_ig);
        iv_others = findViewById(R.id.iv_others);
    }

    public void initViews() {
        // Ad SDK initialization is asynchronous, and the banner is requested only from this
        // completion callback, so loadAd is not called before MobileAds has finished initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadBannerAdv();
            }
        });
        playerView.setControllerAutoShow(true);

        try {
            Bundle extras = getIntent().getExtras();
            // Without extras no player is created, so mSimpleExoPlayer stays null and the null
            // checks in onResume and onPause skip their work.
            if (extras != null) {
                // If the key is missing, getString returns null and Uri.parse then throws; the
                // catch below prints the exception and no player is created.
                mediaUri = extras.getString("USER_RECORDED_CLIP_URL");
                initializePlayer(mediaUri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListeners() {
        imgClose.setOnClickListener(this);
        iv_wa.setOnClickListener(this);
        iv_ig.setOnClickListener(this);
        iv_others.setOnClickListener(this);
        // Returns true for every event, so PlayerView's own touch handling never runs; each
        // ACTION_DOWN forces the controller visible instead of toggling it.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e(TAG, "onTouch: ");
                        playerView.showController();
                        break;
                }
                return true;
            }
        });
    }

    private void loadBannerAdv() {
        String deviceId = "YOUR_TEST_DEVICE_ID";
        // The request registers deviceId as a test device and is then loaded into the banner from
        // the layout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mAdView.loadAd(adRequest);
    }

    private void initializePlayer(String uri) {
        // The player is built once and reused, so a later call only prepares a new media source on
        // the existing instance.
        if (mSimpleExoPlayer == null) {
            // 1. Create a default TrackSelector
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // 2. Create LoadControl to control video-streaming's pausing & play
            LoadControl loadControl = new DefaultLoadControl();

            // 3. Create a player using ExoPlayerFactory
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this,
                    new DefaultRenderersFactory(this),
                    trackSelector, loadControl);

            // 4. Bind <player> view to ExoPlayer
            playerView.setPlayer(mSimpleExoPlayer);
        }

        // 5. Prepare/ loading <MediaSource> object
        MediaSource mediaSource = buildMediaSource(Uri.parse(uri));
        // resetPosition=true starts the new source from its default position, and resetState=false
        // keeps the existing state. playWhenReady is not set here, so playback actually begins
        // when onResume runs after onCreate.
        mSimpleExoPlayer.prepare(mediaSource, true, false);
    }

    // create a new ExtractorMediaSource using progressive video source
    private MediaSource buildMediaSource(Uri uri) {
        // Progressive single-file source: DefaultDataSourceFactory opens the URI using the given
        // user agent string, DefaultExtractorsFactory picks the container parser, and the two
        // nulls mean no handler or listener receives load events.
        return new ExtractorMediaSource(
                uri,
                new DefaultDataSourceFactory(this, "ua"),
                new DefaultExtractorsFactory(),
                null,
                null
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // The teardown is wrapped in a try, so any exception, including one from a player that was
        // never created, is only printed and onDestroy still completes.
        try {
            if (playerView != null) {
                playerView.onPause();
                mSimpleExoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mSimpleExoPlayer != null) {
                // Sets the player to play whenever the activity comes to the foreground; this is
                // also what starts the first playback.
                mSimpleExoPlayer.setPlayWhenReady(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
        try {
            if (mSimpleExoPlayer != null) {
                // Pauses without releasing, so the position and buffers survive and onResume can
                // continue from the same point.
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState: ");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                // The close icon behaves exactly like the back key.
                onBackPressed();
                break;
            case R.id.iv_others:
                shareWithOthers();
                break;
            case R.id.iv_wa:
                // Tries three package names in a fixed order and shares to the first one that is
                // installed; if none is found, a toast is shown.
                if (appInstalledOrNot("com.whatsapp")) {
                    shareWithWhatsApp("com.whatsapp");
                } else if (appInstalledOrNot("com.whatsapp.w4b")) {
                    shareWithWhatsApp("com.whatsapp.w4b");
                } else if (appInstalledOrNot("com.gbwhatsapp")) {
                    shareWithWhatsApp("com.gbwhatsapp");
                } else {
                    showToastMsg(getString(R.string.whatsapp_install_msg));
                }
                break;
            case R.id.iv_ig:
                // Only one package name is checked; if it is missing, the user gets a toast
                // instead.
                if (appInstalledOrNot("com.instagram.android")) {
                    shareWithInstagram("com.instagram.android");
                } else {
                    showToastMsg(getString(R.string.insta_install_msg));
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time focus returns, because dialogs or the share
        // sheet can bring the system bars back.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * With IMMERSIVE_STICKY, bars that the user swipes in hide again by themselves without
     * clearing these flags.
     */
    private void hideSystemUI() {
        // Enables sticky immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Drops the hide and immersive flags but keeps the three LAYOUT flags, so the bars reappear
     * while the content stays laid out full screen and does not jump.
     */
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // Only whether NameNotFoundException is thrown matters; the returned package info is
            // discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void shareWithWhatsApp(String packageName) {
        try {
            // mediaUri is treated as a file path here. FileProvider maps it to a content URI under
            // the configured authority and throws IllegalArgumentException when the file lies
            // outside the provider's paths, which the outer catch prints.
            Uri videoURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority),
                    new File(mediaUri));
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("video/*");
            whatsappIntent.setPackage(packageName);
            // setFlags replaces all flags, so it has to come before the addFlags call for the read
            // grant, or that grant would be lost.
            whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // it give read permission
            try {
                // When resolveActivity returns null, nothing happens and no toast appears; the
                // toast only covers a failure to start a resolved activity.
                if (whatsappIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(whatsappIntent);
                }
            } catch (android.content.ActivityNotFoundException ex) {
                showToastMsg(getString(R.string.whatsapp_install_msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareWithInstagram(String packageName) {
        try {
            // Builds the same URI and intent as shareWithWhatsApp, differing only in the target
            // package and the toast text.
            Uri videoURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority),
                    new File(mediaUri));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.setPackage(packageName);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // it give read permission
            try {
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            } catch (android.content.ActivityNotFoundException ex) {
                showToastMsg(getString(R.string.insta_install_msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareWithOthers() {
        try {
            Uri videoURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority),
                    new File(mediaUri));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // it give read permission
            try {
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            } catch (android.content.ActivityNotFoundException ex) {
                showToastMsg(getString(R.string.share_error_msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public Player.EventListener eventListener = new Player.EventListener() {
        
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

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
    };
}
