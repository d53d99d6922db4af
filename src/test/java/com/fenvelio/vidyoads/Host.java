package com.fenvelio.vidyoads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

/**
 * The host's part, as on a device: its ABI and ffmpeg binary, storage permissions, the media
 * framework's answers for a video made with Debian's ffmpeg, MediaStore's DATA column, other apps.
 */
public class Host {
    public static final Uri PICKED = Uri.parse("content://media/external/video/media/1");
    static String pickedPath;
    private static int appFlags;

    /** The device: its ABI, mounted storage, granted storage permissions, a fresh FFmpeg. */
    public static Context device() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public folders (Download, Movies) lie in the external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Context context = RuntimeEnvironment.getApplication();
        appFlags = context.getApplicationInfo().flags;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return context;
    }

    /** Opens a screen the way the launcher does; then the device's ffmpeg stands in the files dir. */
    public static <T extends Activity> T launch(Class<T> screen) {
        // FFmpegAndroid's Util.isDebug masks the app's ApplicationInfo.flags in place. On a device
        // that is the app's own copy; here the package manager shares it, so the host restores it.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags = appFlags;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(FFmpeg.getInstance(activity), "ffmpegLoadLibraryAsyncTask");
        while (load != null && load.getStatus() != AsyncTask.Status.FINISHED) {
            idle();
        }
        try {
            File binary = new File(activity.getFilesDir(), "ffmpeg");
            FileWriter writer = new FileWriter(binary);
            writer.write("#!/bin/sh\nexec /usr/bin/ffmpeg \"$@\"\n");
            writer.close();
            binary.setExecutable(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return activity;
    }

    /** Runs the main looper and lets background work (ffmpeg, AsyncTasks) move on. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the running ffmpeg command has ended and its callbacks have run. */
    public static void ffmpegDone(Context context) {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(ffmpeg, "ffmpegExecuteAsyncTask");
        for (int i = 0; i < 3000 && task != null && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            idle();
        }
        idle();
    }

    /**
     * A real 2 s, 160x120 video of one colour made with Debian's ffmpeg, known to MediaStore as
     * PICKED, with the media framework's answers for it.
     */
    public static File video(Context context, String colour) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=" + colour + ":s=160x120:r=10:d=2", "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
        pickedPath = file.getPath();
        DataSource source = DataSource.toDataSource(context, Uri.fromFile(file));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        playable(context, file.getPath());
        return file;
    }

    /** Lets the media framework play the file at path, as the player's Uri.parse(path) names it. */
    public static void playable(Context context, String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Installs another app whose activity takes ACTION_SEND of video/*. */
    public static void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        packageManager.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        packageManager.addIntentFilterForActivity(share, filter);
    }

    /** MediaStore's answer: the DATA column of the picked video. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (uri.equals(PICKED)) cursor.addRow(new Object[]{pickedPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
