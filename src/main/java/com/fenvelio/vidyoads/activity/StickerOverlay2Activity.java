/*
 * Lets the user pick a gallery video, play it in an ExoPlayer view, and lay an image sticker and
 * text stickers over it inside the rl_sticker layer. On save, the layer is captured to a PNG
 * scaled to the video's pixel size, and ffmpeg overlays that PNG on the video; the result opens in
 * VideoPlayActivity. A pick fills selected_video, vid_width, vid_height and totalVideoLength,
 * which saveImage, overlayImageOnVideo and calculateProgress later read. Saving is refused until a
 * video path is stored, and the ffmpeg binary load is started at creation.
 */
package com.fenvelio.vidyoads.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.fenvelio.vidyoads.R;
import com.fenvelio.vidyoads.fragments.AddTextDialogFragment;
import com.fenvelio.vidyoads.view.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click handler for its four buttons, as the receiver of the text sheet's add and edit
 * results, and as the receiver of colour picker results, which it passes on to the sheet last
 * shown.
 */
public class StickerOverlay2Activity extends AppCompatActivity implements View.OnClickListener, AddTextDialogFragment.TypeFaceFontListener, ColorPickerDialogListener {

    private static final String TAG = StickerOverlay2Activity.class.getName();
    private LinearLayout ll_gallery;
    private LinearLayout ll_save;
    private LinearLayout ll_add_text;
    private static final int DIALOG_ID = 0;
    private static final int DIALOG_ID_BACK = 1;
    /**
     * The sheet most recently shown by showAddTextDialog; it stays set after the sheet closes, and
     * onColorSelected forwards picker results to it.
     */
    AddTextDialogFragment addTextDialogFragment;

    private PlayerView playerView;
    private SimpleExoPlayer mSimpleExoPlayer;
    /**
     * Shared by every instance and used only to build the adaptive track selection factory in
     * initializePlayer.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Whole seconds of the picked video, set by gettotalVideoDuration; calculateProgress divides
     * by it.
     */
    private long totalVideoLength = 0;
    private int vid_height = 0;
    private int vid_width = 0;
    private ImageView imgClose;
    /**
     * File path of the picked video, empty until onActivityResult stores one; it is the player
     * source and the first ffmpeg input.
     */
    private String selected_video = "";
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int PICK_REQUEST = 53;
    /**
     * Obtained and given its binary load in initViews; overlayImageOnVideo runs commands on it.
     */
    FFmpeg ffmpeg;
    /**
     * Created on the first showLoading call and reused by later calls, so one dialog serves the
     * capture and the ffmpeg run.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Container whose drawn pixels become the overlay image; it holds the image sticker and every
     * text sticker.
     */
    private RelativeLayout rl_sticker;
    StickerView stickerView;

    /**
     * findViews must run before initViews and setListeners, since both use the view fields it
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        findViews();
        initViews();
        setListeners();
    }

    private void findViews() {
        playerView = findViewById(R.id.player_view_video);
        imgClose = findViewById(R.id.imgClose);
        ll_gallery = findViewById(R.id.ll_gallery);
        ll_save = findViewById(R.id.ll_save);
        ll_add_text = findViewById(R.id.ll_add_text);
        rl_sticker = findViewById(R.id.rl_sticker);
    }

    private void initViews() {

        // The binary load starts as soon as the activity is created, so commands can be executed
        // later; an unsupported device only gets a toast.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        // The image sticker is added first and fills the layer, so text stickers added later are
        // drawn above it.
        stickerView = new StickerView(this);
        stickerView.setImageResource(R.drawable.ic_weengg);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_sticker.addView(stickerView, params);
    }

    private void setListeners() {
        ll_gallery.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        ll_add_text.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    /**
     * The player is built only on the first call; later picks reuse it and just prepare a new
     * source.
     */
    private void initializePlayer(String videoURL) {
        if (mSimpleExoPlayer == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this),
                    trackSelector, new DefaultLoadControl());


            playerView.setPlayer(mSimpleExoPlayer);
        }


        MediaSource mediaSource = buildMediaSource(Uri.parse(videoURL));
        // resetPosition true and resetState false: the new video starts from its beginning while
        // the player's other state is kept.
        mSimpleExoPlayer.prepare(mediaSource, true, false);

    }

    /**
     * Builds a source that reads the local file path through the default data source and
     * extractors; the null handler and listener mean no source events are delivered.
     */
    @SuppressWarnings("deprecation")
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource(uri,
                new DefaultDataSourceFactory(this, "ua"), new DefaultExtractorsFactory(), null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                onBackPressed();
                break;

            case R.id.ll_gallery:
                // Without both storage permissions this only asks for them;
                // onRequestPermissionsResult does not open the picker, so the user taps again
                // after granting.
                if (!checkReadWriteStoragePermission()) {
                    requestReadWriteStoragePermission(PERMISSIONS_READ_WRITE_STORAGE, REQUEST_PERMISSION_READ_WRITE_STORAGE);
                } else {
                    // The picker is limited to video items, and its result comes back in
                    // onActivityResult under PICK_REQUEST.
                    Intent pIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    pIntent.setType("video/*");
                    startActivityForResult(pIntent, PICK_REQUEST);
                }
                break;
            case R.id.ll_save:
                // Saving needs a stored video path, both for the capture size and as the ffmpeg
                // input.
                if (selected_video.length() == 0) {
                    showSnackbar("Select video from gallery");
                    return;
                }
                saveImage();
                break;
            case R.id.ll_add_text:
                // A fresh sheet with no target view and no typeface, empty text, black text on a
                // transparent background; a tap on an existing text sticker calls the same factory
                // with true and that sticker's values.
                showAddTextDialog(AddTextDialogFragment.newInstance(null, null, "", Color.BLACK, Color.TRANSPARENT, false));
                break;
        }
    }

    /**
     * The fragment is kept so later colour picker results can be routed to it.
     */
    private void showAddTextDialog(AddTextDialogFragment fragment) {
        addTextDialogFragment = fragment;
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * A text sticker is a TextView in rl_sticker, so the saved layer holds it. A tap on it opens
     * the sheet on it, filled with its text, font and colours.
     */
    @Override
    public void onTextItemAdd(Typeface tf, String text, int cc, int backCc) {
        final TextView textSticker = new TextView(this);
        // The plain float overload sets the size in scaled pixels.
        textSticker.setTextSize(24);
        // New stickers are styled through onTextItemEdit, so adding and editing set the same text,
        // font and colour fields.
        onTextItemEdit(textSticker, tf, text, cc, backCc);
        // The cast to ColorDrawable holds because onTextItemEdit sets the background with
        // setBackgroundColor, which leaves a ColorDrawable.
        textSticker.setOnClickListener(v -> showAddTextDialog(AddTextDialogFragment.newInstance(v, textSticker.getTypeface(),
                textSticker.getText().toString(), textSticker.getCurrentTextColor(), ((ColorDrawable) textSticker.getBackground()).getColor(), true)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each new text sticker is centred in the layer, so several added in a row start on top of
        // each other.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_sticker.addView(textSticker, params);
    }

    @Override
    public void onTextItemEdit(View v, Typeface tf, String text, int cc, int backCc) {
        // v must be a TextView; both callers pass a text sticker.
        TextView textSticker = (TextView) v;
        textSticker.setText(text);
        textSticker.setTypeface(tf);
        textSticker.setTextColor(cc);
        textSticker.setBackgroundColor(backCc);
    }

    /**
     * The sheet's text colour picker has DIALOG_ID, its background colour picker DIALOG_ID_BACK.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        // Results that arrive before any sheet has been shown are dropped.
        if (addTextDialogFragment != null) {
            if (dialogId == DIALOG_ID) {
                addTextDialogFragment.onColorSelected(color);
            } else if (dialogId == DIALOG_ID_BACK) {
                addTextDialogFragment.onColorBackSelected(color);
            }
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * The first call creates a non-cancelable spinner dialog; later calls re-show it if hidden and
     * replace its message. Any exception while showing is only logged.
     */
    protected void showLoading(@NonNull @Size(min = 1L) String message) {
        try {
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

    /**
     * Dismisses but keeps the instance for reuse; several ffmpeg callbacks call it, so it can run
     * more than once per save.
     */
    protected void hideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected void showSnackbar(@NonNull @Size(min = 1L) String message) {
        // The activity's content root anchors the snackbar; a toast is used only if that view is
        // missing.
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One request code covers both storage permissions, which are always asked for together.
     */
    public static final int REQUEST_PERMISSION_READ_WRITE_STORAGE = 200;
    private static String[] PERMISSIONS_READ_WRITE_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Storage permission is checked again here because the PNG and the merged video are written to
     * shared storage.
     */
    private void saveImage() {
        if (!checkReadWriteStoragePermission()) {
            requestReadWriteStoragePermission(PERMISSIONS_READ_WRITE_STORAGE, REQUEST_PERMISSION_READ_WRITE_STORAGE);
        } else {
            showLoading("Saving...");
            // Edit mode is turned off before the snapshot and back on once the PNG is written
            // or the save fails. The capture is posted so it runs after the view has redrawn in
            // that state.
            stickerView.setInEdit(false);
            // The capture runs on the next pass of the layer's message queue, after the edit-mode
            // change has been drawn.
            rl_sticker.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = createBitmapFromView(rl_sticker);
                    // The snapshot is scaled to the video's own pixel size, read in
                    // gettotalVideoDuration, so the overlay image lines up with the video frame.
                    // vid_width and vid_height stay 0 until a video's metadata has been read; then,
                    // as when the capture fails, nothing is scaled and the else branch reports it.
                    Bitmap bitmap_resize = bitmap == null || vid_width == 0 || vid_height == 0 ? null : Bitmap.createScaledBitmap(bitmap, vid_width, vid_height, false);
                    if (bitmap_resize != null) {
                        File path = getOutputMediaFile();
                        // The name carries the current time in milliseconds, so each save gets a
                        // new file; the delete only matters on a name clash.
                        File device_file = new File(path, "IMG_" + System.currentTimeMillis() + ".png");
                        if (device_file.exists ()) device_file.delete ();
                        try (FileOutputStream outputStream = new FileOutputStream(device_file)) {
                            // PNG keeps the alpha channel, so transparent parts of the layer let
                            // the video show through; PNG is lossless, so the quality value has no
                            // effect.
                            bitmap_resize.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
                            if (!bitmap_resize.isRecycled()) {
                                // Only the file is needed after this point, so the scaled bitmap's
                                // memory is freed right away.
                                bitmap_resize.recycle();
                            }
                            hideLoading();
                            // Edit mode is restored before ffmpeg starts, and the merge reads the
                            // PNG by its path.
                            stickerView.setInEdit(true);
                            overlayImageOnVideo(device_file.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoading();
                            stickerView.setInEdit(true);
                            showToastMSG("Something went wrong.");
                        }
                    } else {
                        hideLoading();
                        stickerView.setInEdit(true);
                        showToastMSG("Something went wrong.");
                    }
                }
            });

        }
    }

    /**
     * True only when both read and write storage are granted.
     */
    public boolean checkReadWriteStoragePermission() {
        int permissionWriteExternal = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadExternal = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionWriteExternal == PackageManager.PERMISSION_GRANTED && permissionReadExternal == PackageManager.PERMISSION_GRANTED;
    }

    public void requestReadWriteStoragePermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ_WRITE_STORAGE) {
            boolean permissionGranted = false;
            // permissionGranted ends true only if every result is granted; an empty result array
            // leaves it false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
                permissionGranted = true;
            }
            if (!permissionGranted) {
                showToastMSG("Plz grant the permissions...");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_REQUEST) {
                final Uri selected_uri = data.getData();
                String request_uri = selected_uri.toString();
                Log.e(TAG, "onActivityResult: " + request_uri);

                // The content URI is turned into a file path; if none is found, the previous
                // selection stays.
                String selectedVideoPath = getPath(selected_uri);
                if (selectedVideoPath != null) {
                    selected_video = selectedVideoPath;
                    Log.e(TAG, "onActivityResult: " + selected_video);
                    // Metadata is read before playback starts; the sizes it sets are what
                    // saveImage scales the snapshot to.
                    gettotalVideoDuration(selected_video);
                    initializePlayer(selected_video);
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Reads the DATA column of the first row for the URI, and returns null when the resolver gives
     * no cursor.
     */
    public String getPath(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * Fills totalVideoLength (whole seconds), vid_height and vid_width from the file's metadata.
     * If setDataSource throws, the fields keep their previous values. The retriever is released
     * either way.
     */
    public void gettotalVideoDuration(String mediaFilePathToSet) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            try {
                mediaMetadataRetriever.setDataSource(this, Uri.fromFile(new File(mediaFilePathToSet)));
                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // The duration comes back as milliseconds in a string; toSeconds truncates, so
                // 12500 becomes 12.
                long duration = Long.parseLong(durationStr);
                totalVideoLength = TimeUnit.MILLISECONDS.toSeconds(duration);
                Log.e(TAG, "gettotalVideoDuration: totalVideoLength " + totalVideoLength);

                // Height and width are parsed from their metadata strings in pixels.
                vid_height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                Log.e(TAG, "gettotalVideoDuration: vid_height " + vid_height);

                vid_width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                Log.e(TAG, "gettotalVideoDuration: vid_width " + vid_width);

            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final SecurityException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (final IOException e) {
                // release() declares IOException from SDK 29 on.
                e.printStackTrace();
            }
        }
    }

    private void showToastMSG(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns Downloads/<app name without spaces> and creates it if needed, or null if creating it
     * fails. An existing folder is returned as is. Without mounted external storage it returns a
     * folder under the cache directory, created if needed. Exceptions are swallowed and the last
     * assigned value is returned.
     */
    private File getOutputMediaFile() {
        // Starts as null, so an exception thrown before the first assignment makes the method
        // return null.
        File mediaStorageDir = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath());
                mediaStorageDir = new File(mediaStorageDir.getAbsolutePath(), File.separator + getResources().getString(R.string.app_name).replace(" ", ""));

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.getParentFile().exists()) {
                        mediaStorageDir.getParentFile().mkdirs();
                    }

                    // mkdirs returns false when it fails, and in that case the method returns
                    // null.
                    if (mediaStorageDir.getParentFile().exists() && mediaStorageDir.mkdirs()) {
                        return mediaStorageDir;
                    }
                    return null;
                }

            } else {
                mediaStorageDir = new File(getCacheDir(), File.separator + getResources().getString(R.string.app_name).replace(" ", ""));
                mediaStorageDir.mkdirs();
            }


        } catch (Exception e) {

        }
        return mediaStorageDir;

    }

    /**
     * Copies the view's drawing cache into a new bitmap of the view's on-screen size, so the copy
     * outlives the cache. Any exception in these steps is logged and null is returned.
     */
    public Bitmap createBitmapFromView(View view) {
        Bitmap returnedBitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap rawBitmap = view.getDrawingCache();
            returnedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight());
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
            rawBitmap.recycle();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return returnedBitmap;
    }

    public void overlayImageOnVideo(String watermark) {

        // The merged video goes into the same output folder as the PNG, named with the current
        // time in milliseconds.
        File mergedVideoFile = new File(getOutputMediaFile(), "VID_MEARGE_" + System.currentTimeMillis() + ".mp4");

        List<String> cmdList = new ArrayList<>();

        // Input 0 is the video and input 1 is the PNG; the overlay filter's default inputs draw
        // the second over the first.
        cmdList.add("-i");
        cmdList.add(selected_video);


        cmdList.add("-i");
        cmdList.add(watermark);

        // The watermark is the whole layer scaled to the frame, so it starts at the top-left corner.
        cmdList.add("-filter_complex");
        cmdList.add("overlay=0:0");

        // Audio is copied without re-encoding; the video stream is re-encoded because it passes
        // through the filter.
        cmdList.add("-codec:a");
        cmdList.add("copy");

        cmdList.add(mergedVideoFile.getAbsolutePath());

        String[] command = cmdList.toArray(new String[cmdList.size()]);
        try {
            // If another command is already running, this call throws; the exception is only
            // logged and no merged video is made.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading("Creating Slide...");
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    // calculateProgress returns exactly 100 for lines without "time=", so those
                    // lines, and values over 100 (a clip under one second divides by 0), leave
                    // the dialog text unchanged.
                    int progressPercent = 100 - (int) calculateProgress(message);
                    if (progressPercent <= 0) {
                        return;
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.setMessage("Creating Video " + (int) calculateProgress(message));
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    hideLoading();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    hideLoading();
                    // The merged file path is handed to VideoPlayActivity under the
                    // USER_RECORDED_CLIP_URL extra.
                    startActivity(new Intent(StickerOverlay2Activity.this, VideoPlayActivity.class).putExtra("USER_RECORDED_CLIP_URL", mergedVideoFile.getAbsolutePath()));

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The dialog is dismissed here as well as in onSuccess and onFailure.
                    hideLoading();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    // Parses the "time=HH:MM:SS.xx" part of an ffmpeg progress line into a percentage of the video length.
    private float calculateProgress(String message) {
        // Trimming first lets the fixed offsets below count from the text after time=.
        message = message.trim();
        int time_index = message.indexOf("time=");
        if (time_index == -1) {
            return 100;
        } else {
            int actual_index = time_index + 5;
            // Fixed-width fields after "time=": hours at +0..2, minutes at +3..5, seconds at
            // +6..8, fraction at +9..11. A line without them, such as ffmpeg's "time=N/A",
            // returns 100 like a line without "time=".
            if (!message.substring(actual_index).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d.*")) {
                return 100;
            }
            String hrs = message.substring(actual_index, actual_index + 2);

            String mnts = message.substring(actual_index + 3, actual_index + 5);

            String sec = message.substring(actual_index + 6, actual_index + 8);

            String mili_sec = message.substring(actual_index + 9, actual_index + 11);

            Log.i("here", "hrs: "+hrs+"mins: "+mnts+"sec: "+sec+" milisec: "+mili_sec);

            // Example: time=00:01:05.50 gives 0 + 60 + 5 + 0.5 = 65.5 seconds; with
            // totalVideoLength 131 that is 50 percent.
            return (Float.parseFloat(hrs) * 60 * 60 + Float.parseFloat(mnts) * 60 + Float.parseFloat(sec) + Float.parseFloat(mili_sec) / 100) / totalVideoLength * 100f;
        }
    }

    private void loadFFMpegBinary() {
        try {
            // Every callback is empty, so whether the load succeeds or fails is never reported;
            // only an unsupported device, which throws here, gets a message.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess() {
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
            // The player exists only after a video has been picked; until then resuming does
            // nothing.
            if (mSimpleExoPlayer != null) {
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
            // Playback is paused but the player is kept; it is released only in onDestroy.
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        try {
            // The view is paused before the player it shows is released; an exception here is only
            // logged.
            if (playerView != null) {
                playerView.onPause();
                mSimpleExoPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
