/*
 * Robolectric tests for VideoPlayActivity, each run on an activity started with a
 * USER_RECORDED_CLIP_URL extra that names a small file under the public Downloads folder. One test
 * checks that the player plays that file, that a touch on the player view shows its
 * MediaController, and that pausing and resuming the activity stops and restarts the player. The
 * other covers the share buttons and the close button. For the share buttons it checks the toast
 * when an app is absent, which package each button targets once apps are installed, and the
 * content Uri they send.
 */
package com.fenvelio.vidyoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;

import com.fenvelio.vidyoads.activity.VideoPlayActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private Context context;
    private File made;
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        context = Host.device();
        // The file holds only the five bytes "video", which the sharing test reads back through
        // the content Uri.
        made = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VidyoAds/VID_MEARGE_1.mp4");
        made.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(made);
        writer.write("video");
        writer.close();
        Host.playable(context, made.getAbsolutePath());
        controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(context, VideoPlayActivity.class).putExtra("USER_RECORDED_CLIP_URL", made.getAbsolutePath())).setup();
        activity = controller.get();
        Host.idle();
    }

    @Test
    public void playsFileFromExtraShowsControllerOnTouchAndFollowsPauseResume() {
        // The player is read reflectively from the private field, so renaming mSimpleExoPlayer in
        // the activity breaks this test.
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "mSimpleExoPlayer");
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration());

        PlayerView view = activity.findViewById(R.id.player_view_video);
        // The controller is hidden first so that the check proves the touch showed it, and not the
        // auto-show that PlayerView does on reaching STATE_READY.
        MediaController media = ReflectionHelpers.getField(view, "controller");
        media.hide();
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(media.isShowing());

        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
    }

    /**
     * Clicks a button and returns the activity that the click started, or null if it started none.
     */
    private Intent share(int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesFileToWhatsAppInstagramAndOthersOrSaysAppIsMissing() throws Exception {
        assertNull(share(R.id.iv_wa));
        assertEquals(context.getString(R.string.whatsapp_install_msg), ShadowToast.getTextOfLatestToast());
        assertNull(share(R.id.iv_ig));
        assertEquals(context.getString(R.string.insta_install_msg), ShadowToast.getTextOfLatestToast());

        // Each click follows one more install, so among the installed packages the WhatsApp button
        // must prefer com.whatsapp, then com.whatsapp.w4b, then com.gbwhatsapp.
        Host.install("com.gbwhatsapp");
        assertEquals("com.gbwhatsapp", share(R.id.iv_wa).getPackage());
        Host.install("com.whatsapp.w4b");
        assertEquals("com.whatsapp.w4b", share(R.id.iv_wa).getPackage());
        Host.install("com.whatsapp");
        Intent send = share(R.id.iv_wa);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", video.getScheme());
        assertEquals(context.getString(R.string.file_provider_authority), video.getAuthority());
        // Getting "video" back proves that the provider serves the very file written in setUp.
        InputStream in = context.getContentResolver().openInputStream(video);
        assertEquals("video", new String(in.readAllBytes()));
        in.close();

        Host.install("com.instagram.android");
        assertEquals("com.instagram.android", share(R.id.iv_ig).getPackage());
        Intent others = share(R.id.iv_others);
        // The generic share names no package and must carry the same stream Uri as the WhatsApp
        // share.
        assertNull(others.getPackage());
        assertEquals(video, others.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.imgClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
