/*
 * Lets the user pick a video from the gallery, preview it in an ExoPlayer view, style a line of
 * text through AddFontDialogFragment, and burn that text into a new MP4 with FFmpeg, after which
 * VideoPlayActivity is opened on the result. A video must be picked first: the pick fills
 * selected_video and, from the file's metadata, totalVideoLength, which the FFmpeg progress
 * handler divides by. Font, position, colour and text chosen in the dialog come back through
 * onTextItemAdd and are kept in fields that the save path reads. Interstitial ads sit in front of
 * saving and of every third add-text tap, and when an ad is shown the deferred action runs from
 * that ad's onAdClosed callback.
 */
package com.fenvelio.vidyoads.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.fenvelio.vidyoads.R;
import com.fenvelio.vidyoads.fragments.AddFontDialogFragment;
import com.fenvelio.vidyoads.model.FontModel;
import com.fenvelio.vidyoads.model.FontPosModel;
import com.fenvelio.vidyoads.util.PearlFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FontOverlayActivity extends AppCompatActivity implements View.OnClickListener, AddFontDialogFragment.TypeFaceFontListener, ColorPickerDialogListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_READ_WRITE_STORAGE = 200;
    private static String[] PERMISSIONS_READ_WRITE_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shared by every player this activity builds, as the bandwidth source for adaptive track
     * selection.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final String TAG = StickerOverlay2Activity.class.getName();
    /**
     * Request code for the gallery intent; onActivityResult only handles a result carrying this
     * code.
     */
    private static final int PICK_REQUEST = 53;
    /**
     * Only colour-picker results whose dialog id equals this value are forwarded to the open font
     * dialog.
     */
    private static final int DIALOG_ID = 0;
    FFmpeg ffmpeg;
    AddFontDialogFragment bottomSheetFragment;
    PERMISSION_FOR permission_for;
    ADV_MODE adv_mode = ADV_MODE.NONE;
    private PlayerView playerView;
    private SimpleExoPlayer mSimpleExoPlayer;
    private ImageView imgClose;
    private AdView mAdView;
    private InterstitialAd mInterstitialAdAddText, mInterstitialAdSave;
    private ImageView iv_video_thumb;
    private LinearLayout ll_gallery, ll_save, ll_add_text;
    private RelativeLayout rl_overlay;
    private TextView tv_text_overlay;
    private ProgressDialog mProgressDialog;
    /**
     * Video length in whole seconds, filled by gettotalVideoDuration and used as the divisor in
     * calculateProgress.
     */
    private long totalVideoLength = 0;
    /**
     * Pixel height and width read from the picked video's metadata.
     */
    private int vid_height = 0;
    private int vid_width = 0;
    /**
     * Path of the picked video; an empty string means nothing has been picked yet, which the save
     * and add-text taps test for.
     */
    private String selected_video = "";
    /**
     * Position in the dialog's gravity list, passed back into each new AddFontDialogFragment so it
     * opens on the last choice.
     */
    private int gravityPos = 0;
    private FontModel fontModelSelected;
    /**
     * Defaults to "Bottom Left", whose position string matches the fixed x=10:y=H-th-10 used by
     * the drawtext command.
     */
    private FontPosModel fontPosModelSelected;
    private int fontColorSelected = Color.BLACK;
    /**
     * Counts add-text taps since the last interstitial; it cycles 0, 1, 2 and is reset on the
     * third tap.
     */
    private int advShowCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first, then initViews creates the interstitial objects, and only
        // then does setListeners attach ad listeners to them, so this order must be kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_overlay);

        findViews();

        initViews();

        setListeners();
    }

    private void findViews() {
        mAdView = findViewById(R.id.adView);
        playerView = findViewById(R.id.player_view_video);
        imgClose = findViewById(R.id.imgClose);
        iv_video_thumb = findViewById(R.id.iv_video_thumb);
        ll_gallery = findViewById(R.id.ll_gallery);
        ll_save = findViewById(R.id.ll_save);
        ll_add_text = findViewById(R.id.ll_add_text);
        rl_overlay = findViewById(R.id.rl_overlay);
        tv_text_overlay = findViewById(R.id.tv_text_overlay);
    }

    private void initViews() {
        // The banner request is made from the initialization callback, so it waits until the ads
        // SDK reports that it is ready.
        MobileAds.initialize(this, initializationStatus -> {
            loadBannerAdv();
        });

        // Both interstitials start loading here so they may be ready by the time the user taps
        // save or add text.
        mInterstitialAdSave = new InterstitialAd(this);
        mInterstitialAdSave.setAdUnitId(getResources().getString(R.string.edit_sv_ia_id));
        mInterstitialAdSave.loadAd(new AdRequest.Builder().build());

        mInterstitialAdAddText = new InterstitialAd(this);
        mInterstitialAdAddText.setAdUnitId(getResources().getString(R.string.edit_at_ia_id));
        mInterstitialAdAddText.loadAd(new AdRequest.Builder().build());

        // The default font is loaded from the same asset folder that saveTextVideo later copies
        // from, using the same file name.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/typefaces/" + "Quicksand-Regular.ttf");
        fontModelSelected = new FontModel();
        fontModelSelected.setTypeface(typeface);
        fontModelSelected.setFontName("Quicksand-Regular.ttf");

        fontPosModelSelected = new FontPosModel();
        fontPosModelSelected.setGravity("Bottom Left");
        fontPosModelSelected.setCmd("x=10:y=H-th-10");

        // The FFmpeg binary is loaded once at start-up, ahead of any execute call from the overlay
        // methods.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }

    private void loadBannerAdv() {
        // The banner request is built with a test device id set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
    }

    private void setListeners() {
        ll_gallery.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        ll_add_text.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        tv_text_overlay.setOnClickListener(this);

        // Each interstitial gets its own listener so that closing it resumes the action that
        // triggered it.
        mInterstitialAdSave.setAdListener(adListenerSaveVideo);
        mInterstitialAdAddText.setAdListener(adListenerAddText);
    }

    private void initializePlayer(String uri) {
        // The player is created on the first pick only; later picks reuse it and just prepare a
        // new source.
        if (mSimpleExoPlayer == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this,
                    new DefaultRenderersFactory(this), trackSelector,
                    new DefaultLoadControl());
            playerView.setPlayer(mSimpleExoPlayer);
            mSimpleExoPlayer.addListener(eventListener);
        }
        MediaSource mediaSource = buildMediaSource(Uri.parse(uri));
        // resetPosition true starts the newly picked video from its beginning, while resetState
        // false keeps the player's other state.
        mSimpleExoPlayer.prepare(mediaSource, true, false);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The local path is wrapped as a Uri and read by the default extractors; "ua" is the
        // user-agent string handed to the data source factory, and the null handler and listener
        // mean no load events are reported.
        return new ExtractorMediaSource(uri, new DefaultDataSourceFactory(this, "ua"), new DefaultExtractorsFactory(), null, null);
    }

    Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object o, int i) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

        }

        @Override
        public void onLoadingChanged(boolean b) {

        }

        // Only logs each playback state; no behaviour depends on it.
        @Override
        public void onPlayerStateChanged(boolean b, int i) {
            switch (i) {
                case Player.STATE_IDLE:
                    Log.e(TAG, "onPlayerStateChanged: STATE_IDLE");
                    break;
                case Player.STATE_BUFFERING:
                    Log.e(TAG, "onPlayerStateChanged: STATE_BUFFERING");
                    break;
                case Player.STATE_READY:
                    Log.e(TAG, "onPlayerStateChanged: STATE_READY");
                    break;
                case Player.STATE_ENDED:
                    Log.e(TAG, "onPlayerStateChanged: STATE_ENDED");
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {

        }

        @Override
        public void onPositionDiscontinuity(int i) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onRepeatModeChanged(int i) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {

        }
    };

    /**
     * Modes for the interstitial flow; onClick sets it before opening the text dialog.
     */
    enum ADV_MODE {
        SAVE,
        ADD_TEXT,
        NONE
    }

    /**
     * Remembers which action asked for storage permission, so onRequestPermissionsResult can
     * resume it once granted.
     */
    enum PERMISSION_FOR {
        GALLERY,
        SAVE
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_gallery:
                // If both storage permissions are already held the gallery opens at once;
                // otherwise the gallery is reopened from the permission callback.
                if (checkReadWriteStoragePermission()) {
                    openGallery();
                } else {
                    permission_for = PERMISSION_FOR.GALLERY;
                    requestReadWriteStoragePermission(PERMISSIONS_READ_WRITE_STORAGE, REQUEST_PERMISSION_READ_WRITE_STORAGE);
                }
                break;
            case R.id.ll_save:
                if (selected_video.length() == 0) {
                    showSnackbar("Select video from gallery");
                    return;
                }

                // When the interstitial is ready the save is deferred to
                // adListenerSaveVideo.onAdClosed; otherwise it runs straight away.
                if (mInterstitialAdSave.isLoaded())
                    mInterstitialAdSave.show();
                else
                    saveTextVideo();
                break;
            case R.id.ll_add_text:
                adv_mode = ADV_MODE.SAVE;
                if (selected_video.length() == 0) {
                    showSnackbar("Select video from gallery");
                    return;
                }
                // every third tap shows the interstitial before the dialog
                if (advShowCount == 2) {
                    // Trace: taps one and two show the dialog and raise the count to 1 and 2; tap
                    // three finds 2, resets it to 0 and shows the ad, or the dialog if no ad is
                    // loaded.
                    advShowCount = 0;
                    if (mInterstitialAdAddText.isLoaded())
                        mInterstitialAdAddText.show();
                    else
                        showAddTextBottomSheetDialog();
                } else {
                    showAddTextBottomSheetDialog();
                    advShowCount++;
                }
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.tv_text_overlay:
                // Tapping the overlay text reopens the editor prefilled with the current text,
                // colour, font, position and gravity index, unlike the add-text path, which starts
                // from empty text in black.
                bottomSheetFragment = AddFontDialogFragment.newInstance(fontModelSelected, fontPosModelSelected, tv_text_overlay.getText().toString(), fontColorSelected, gravityPos);
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                break;
        }
    }

    private AdListener adListenerAddText = new AdListener() {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int adError) {
        }

        public void onAdOpened() {
        }

        public void onAdClosed() {
            // A fresh ad is requested right away so the next third tap has one ready.
            mInterstitialAdAddText.loadAd(new AdRequest.Builder().build());
            if (selected_video.length() == 0) {
                showSnackbar("Select video from gallery");
                return;
            }

            // A new sheet is shown only when none is visible, so a sheet already on screen is not
            // stacked a second time.
            if (bottomSheetFragment != null) {
                if (!bottomSheetFragment.isVisible()) {
                    bottomSheetFragment = AddFontDialogFragment.newInstance(fontModelSelected, fontPosModelSelected, "", Color.BLACK, gravityPos);
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                }
            } else {
                bottomSheetFragment = AddFontDialogFragment.newInstance(fontModelSelected, fontPosModelSelected, "", Color.BLACK, gravityPos);
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }
        }

        public void onAdLeftApplication() {
        }
    };
    private AdListener adListenerSaveVideo = new AdListener() {
        public void onAdLoaded() {
            Log.e(TAG, "onAdLoaded: ");
        }

        public void onAdFailedToLoad(int adError) {
        }

        public void onAdOpened() {
        }

        public void onAdClosed() {
            // The used interstitial is reloaded before the deferred save runs.
            mInterstitialAdSave.loadAd(new AdRequest.Builder().build());
            saveTextVideo();
        }

        public void onAdLeftApplication() {
        }
    };

    private void saveTextVideo() {
        // drawtext reads its font from a file, so the chosen font asset is copied once into the
        // cache folder.
        File fontFile = new File(getCacheDir(), fontModelSelected.getFontName());
        try {
            if (!fontFile.exists()) {
                InputStream in = getAssets().open("fonts/typefaces/" + fontModelSelected.getFontName());
                FileOutputStream out = new FileOutputStream(fontFile);
                // Copies the asset in 8 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }
            // The text and colour burned in are those shown on the preview TextView, as last set
            // by onTextItemAdd.
            overlayTextOnVideo(fontFile, tv_text_overlay.getText().toString(), fontColorSelected);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new fragment with empty text and black, and skips showing it while the
     * previous sheet is still visible.
     */
    public void showAddTextBottomSheetDialog() {
        if (bottomSheetFragment != null) {
            if (!bottomSheetFragment.isVisible()) {
                bottomSheetFragment = AddFontDialogFragment.newInstance(fontModelSelected, fontPosModelSelected, "", Color.BLACK, gravityPos);
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }
        } else {
            bottomSheetFragment = AddFontDialogFragment.newInstance(fontModelSelected, fontPosModelSelected, "", Color.BLACK, gravityPos);
            bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
        }
    }

    public void openGallery() {
        // ACTION_GET_CONTENT with a video MIME type lets any app that provides videos answer; the
        // result arrives in onActivityResult under PICK_REQUEST.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_REQUEST);
    }

    protected void showLoading(@NonNull String message) {
        try {


            // A single dialog is created on first use and reused afterwards, only updating its
            // message; it cannot be cancelled by the user.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(message);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } else {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                mProgressDialog.setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected void showSnackbar(@NonNull String message) {
        // The activity's content root is used as the Snackbar anchor, with a Toast when that view
        // is not found.
        View view = this.findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean checkReadWriteStoragePermission() {
        int res1 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int res2 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // True only when both the read and the write permission are granted.
        return (res1 == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED);
    }

    public void requestReadWriteStoragePermission(String[] permission_array, int permission_request_code) {
        ActivityCompat.requestPermissions(this, permission_array, permission_request_code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_READ_WRITE_STORAGE) {
            // Starts false, so an empty result array, as when the request is cancelled, counts as
            // denied; any single denial breaks the loop with false.
            boolean allPermissionGranted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = true;
                } else {
                    allPermissionGranted = false;
                    break;
                }
            }
            if (allPermissionGranted) {
                if (permission_for == PERMISSION_FOR.GALLERY) {
                    openGallery();
                } else if (permission_for == PERMISSION_FOR.SAVE) {
                }
            } else {
                showToastMSG("Plz grant the permissions...");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_REQUEST) {
                try {
                    Uri source = data.getData();

                    // A Uri whose text contains "video" is accepted directly; otherwise the file
                    // extension of its path is checked through isVideoFile.
                    if (source.toString().contains("video")) {
                        iv_video_thumb.setVisibility(View.GONE);
                        // PearlFileUtil turns the content Uri into a file path; a null path leaves
                        // the previous selection in place.
                        String video_path = PearlFileUtil.getPath(this, source);
                        if (video_path != null) {
                            selected_video = video_path;
                            Log.e(TAG, "onActivityResult: " + video_path);
                            // Metadata is read before the player is prepared, so totalVideoLength
                            // is set before any save can start.
                            gettotalVideoDuration(video_path);

                            initializePlayer(video_path);

                        }
                    } else if (isVideoFile(source.getPath())) {
                        iv_video_thumb.setVisibility(View.GONE);
                        String video_path = PearlFileUtil.getPath(this, source);
                        if (video_path != null) {
                            selected_video = video_path;
                            Log.e(TAG, "onActivityResult: " + video_path);
                            gettotalVideoDuration(video_path);

                            initializePlayer(video_path);
                        }
                    } else {
                        showSnackbar("Please select video file.");
                    }
                } catch (Exception e) {
                    // Any exception here, including one from a null intent or Uri, is printed and
                    // the pick is ignored.
                    e.printStackTrace();
                }
            }
        }
    }

    public void gettotalVideoDuration(String video_path) {
        // Reads duration, height and width from the file's metadata; the retriever is released in
        // the finally block whatever happens.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(this, Uri.fromFile(new File(video_path)));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing metadata value makes parsing throw NumberFormatException, a subclass of
            // IllegalArgumentException, so it is caught below and the remaining fields keep their
            // old values.
            long timeInmillisec = Long.parseLong(time);
            // Truncating conversion, so 180900 ms becomes 180 seconds.
            totalVideoLength = TimeUnit.MILLISECONDS.toSeconds(timeInmillisec);
            Log.e(TAG, "gettotalVideoDuration: totalVideoLength " + totalVideoLength);

            vid_height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Log.e(TAG, "gettotalVideoDuration: vid_height " + vid_height);

            vid_width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            Log.e(TAG, "gettotalVideoDuration: vid_width " + vid_width);

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // release() declares IOException from SDK 29 on.
                e.printStackTrace();
            }
        }

    }

    public static boolean isVideoFile(String path) {
        // The guess comes from the file name's extension, so a path with no known extension gives
        // null and returns false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }


    private void showToastMSG(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private File getOutputMediaFile() {
        File mediaStorageDir = null;
        try {
            String state = Environment.getExternalStorageState();
            // With external storage mounted the output folder is the app name, spaces removed,
            // inside the public Downloads directory.
            if (state.equals(Environment.MEDIA_MOUNTED)) {

                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());


                mediaStorageDir = new File(file.getAbsolutePath(), File.separator + getResources().getString(R.string.app_name).replace(" ", ""));
                if (!mediaStorageDir.exists()) {
                    // The Downloads folder is created first if needed; null is returned when it or
                    // the app subfolder cannot be made.
                    if (!file.exists()) file.mkdirs();
                    if (file.exists()) {
                        if (!mediaStorageDir.mkdirs()) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }

            } else {
                // With no mounted external storage, output goes to a subfolder of the cache
                // directory, created here.
                mediaStorageDir = new File(getCacheDir(), File.separator + getResources().getString(R.string.app_name).replace(" ", ""));
                mediaStorageDir.mkdirs();
            }
        } catch (Exception e) {

        }

        // The catch returns whatever folder had been chosen before the exception, which may be
        // null.
        return mediaStorageDir;
    }

    public void overlayImageOnVideo(String overlay_path) {

        // The millisecond timestamp keeps each output name distinct. Without an output folder
        // nothing is run.
        File outputDir = getOutputMediaFile();
        if (outputDir == null) {
            showToastMSG("Something went wrong.");
            return;
        }
        final File mMergedVideoFile = new File(outputDir, "VID_MEARGE_" + System.currentTimeMillis() + ".mp4");


        // add the command elements in a list
        List<String> commandList = new ArrayList<>();

        commandList.add("-i");
        // The picked video is input 0 and the overlay image is input 1.
        commandList.add(selected_video);

        commandList.add("-i");
        commandList.add(overlay_path);

        commandList.add("-filter_complex");
        // Draws input 1 with its top-left corner at the video's top-left corner.
        commandList.add("overlay=0:0");

        commandList.add("-codec:a");
        // Audio is copied without re-encoding, and the ultrafast preset trades output size for
        // encoding speed.
        commandList.add("copy");

        commandList.add("-preset");
        commandList.add("ultrafast");

        commandList.add(mMergedVideoFile.getAbsolutePath());

        String[] cmd = commandList.toArray(new String[commandList.size()]);

        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The start message is replaced by a percentage once progress lines arrive.
                    showLoading("Creating Slide...");
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);

                    // calculateProgress returns 100 for lines without a usable timestamp, so those
                    // and any value above 100 leave the message unchanged; values below 100 are
                    // shown after truncation, for example 50.28 as 50%.
                    if ((100 - (int) calculateProgress(message) == 0)) {

                    } else if ((int) calculateProgress(message) > 100) {

                    } else {

                        if (mProgressDialog != null) {
                            mProgressDialog.setMessage("Creating Video "+(int) calculateProgress(message) + "%");
                        }

                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    // hideLoading runs both here and in onFinish; dismissing an already dismissed
                    // dialog is what the second call does.
                    hideLoading();
                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    hideLoading();

                    // On success the new file's absolute path is handed to the player screen under
                    // the USER_RECORDED_CLIP_URL extra.
                    startActivity(new Intent(FontOverlayActivity.this, VideoPlayActivity.class)
                            .putExtra("USER_RECORDED_CLIP_URL", mMergedVideoFile.getAbsolutePath()));

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    // turns the "time=hh:mm:ss.xx" part of an ffmpeg progress line into a percentage of the video length
    private float calculateProgress(String message) {
        // Trimming removes surrounding whitespace before the "time=" search.
        message = message.trim();
        float progress = 100.0f;
        int progressIndex = message.indexOf("time=");
        // Lines with no "time=" field report 100, which the onProgress callers treat as no update.
        if (progressIndex == -1) return progress;
        // Skips the five characters of "time=" so the index points at the first hour digit.
        progressIndex += 5;
        // The substrings assume the fixed hh:mm:ss.xx layout right after "time=". A line that
        // does not hold it, such as ffmpeg's "time=N/A", returns 100 like a line without "time=".
        if (!message.substring(progressIndex).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d.*")) return progress;
        // Fixed offsets in hh:mm:ss.xx: hours at 0 to 2, minutes at 3 to 5, seconds at 6 to 8,
        // hundredths at 9 to 11.
        String hrs = message.substring(progressIndex, progressIndex + 2);
        String mins = message.substring(progressIndex + 3, progressIndex + 5);
        String seconds = message.substring(progressIndex + 6, progressIndex + 8);
        String mili_sec = message.substring(progressIndex + 9, progressIndex + 11);

        Log.i("here", "hrs: " + hrs + "mins: " + mins + "sec: " + seconds + " milisec: " + mili_sec);
        // Worked example for "time=00:01:30.50": 0*3600 + 1*60 + 30 + 50/100 = 90.5 seconds.
        // With totalVideoLength 180 that gives 50.28, shown as 50%.
        float progressInSeconds = Float.parseFloat(hrs) * 3600 + Float.parseFloat(mins) * 60 + Float.parseFloat(seconds) + Float.parseFloat(mili_sec) / 100;

        // Float division, so with totalVideoLength 0 the result is infinity, or NaN at time zero,
        // rather than an exception.
        progress = (progressInSeconds / totalVideoLength) * 100;
        return progress;
    }

    private void loadFFMpegBinary() {
        try {
            // The load callbacks take no action; the only reaction is the toast when the device
            // cannot run the binary.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            showToastMSG("FFmpeg is not supported on this device.");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mSimpleExoPlayer != null) {
                // Playback resumes when the activity returns to the foreground and pauses in
                // onPause, keeping the preview tied to visibility.
                mSimpleExoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (playerView != null) {
                // The view is paused before the player is released; any exception during teardown
                // is printed.
                playerView.onPause();
                mSimpleExoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextItemAdd(FontModel fontModel, FontPosModel fontPosModel, String text, int selectedItemPosition, int fontColor) {
        fontModelSelected = fontModel;
        fontPosModelSelected = fontPosModel;
        gravityPos = selectedItemPosition;
        fontColorSelected = fontColor;

        tv_text_overlay.setText(text);
        tv_text_overlay.setTextColor(fontColor);
        // The preview text takes the chosen colour and typeface so it matches what drawtext will
        // render.
        tv_text_overlay.setTypeface(fontModel.getTypeface());

        // New WRAP_CONTENT params replace any earlier rules, so each choice positions the text
        // from scratch.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (fontPosModel.getGravity()) {
            case "Top Left":
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv_text_overlay.setLayoutParams(params);
                break;
            case "Top Right":
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tv_text_overlay.setLayoutParams(params);
                break;
            case "Bottom Right":
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tv_text_overlay.setLayoutParams(params);
                break;
            case "Center":
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv_text_overlay.setLayoutParams(params);
                break;
            case "Bottom Left":
                // RelativeLayout places a child at the left by default, so bottom alignment alone
                // gives bottom left.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tv_text_overlay.setLayoutParams(params);
                break;
            case "Center Bottom":
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tv_text_overlay.setLayoutParams(params);
                break;
            case "Center Align":
                break;
        }
    }

    public void overlayTextOnVideo(File asset, String add_option_overlay, int rgb) {
        File outputDir = getOutputMediaFile();
        if (outputDir == null) {
            showToastMSG("Something went wrong.");
            return;
        }
        final File mMergedVideoFile = new File(outputDir, "VID_MEARGE_" + System.currentTimeMillis() + ".mp4");

        // -y overwrites an existing output file; drawtext changes the frames, so video is
        // re-encoded with libx264 while audio is copied.
        String[] cmd = new String[]{"-y",
                "-i",
                selected_video,
                "-vf",
                "drawtext=fontfile=" + asset.getPath() + ": text=" + add_option_overlay + ": fontcolor=#" + String.format("%06x%02x", rgb & 0xFFFFFF, rgb >>> 24) + ": fontsize=32: x=10:y=H-th-10",
                "-c:v",
                "libx264",
                "-c:a",
                "copy",
                "-movflags",
                "+faststart",
                mMergedVideoFile.getAbsolutePath()};


        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoading("Creating Slide...");
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);

                    if ((100 - (int) calculateProgress(message) == 0)) {

                    } else if ((int) calculateProgress(message) > 100) {

                    } else {

                        if (mProgressDialog != null) {
                            mProgressDialog.setMessage("Creating Video "+(int) calculateProgress(message) + "%");
                        }

                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    // FFmpeg's failure output is logged before the loading dialog is hidden.
                    Log.e(TAG, "onFailure: " + message);
                    hideLoading();
                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    hideLoading();
                    // The result path is passed to VideoPlayActivity the same way as in
                    // overlayImageOnVideo.
                    startActivity(new Intent(FontOverlayActivity.this, VideoPlayActivity.class)
                            .putExtra("USER_RECORDED_CLIP_URL", mMergedVideoFile.getAbsolutePath()));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Colour-picker results are passed on only for DIALOG_ID and only while a font dialog
        // instance exists.
        if (dialogId == DIALOG_ID) {
            if (bottomSheetFragment != null) {
                bottomSheetFragment.onColorSelected(color);
            }
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
