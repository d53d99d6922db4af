/*
 * Drives the sticker overlay screen: picking a video, dragging the sticker, adding and editing a
 * text sticker through its sheet, and saving. Helpers from FontOverlayActivityTest pick the video,
 * find sheet rows and choose colours. A save is checked twice. The layer PNG it writes must hold
 * the sticker and the text background but no edit frame. The result video's first frame must
 * differ from the source's in enough pixels.
 */
package com.fenvelio.vidyoads;

import static com.fenvelio.vidyoads.FontOverlayActivityTest.chooseColour;
import static com.fenvelio.vidyoads.FontOverlayActivityTest.frame;
import static com.fenvelio.vidyoads.FontOverlayActivityTest.item;
import static com.fenvelio.vidyoads.FontOverlayActivityTest.pick;
import static com.fenvelio.vidyoads.FontOverlayActivityTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvelio.vidyoads.activity.StickerOverlay2Activity;
import com.fenvelio.vidyoads.activity.VideoPlayActivity;
import com.fenvelio.vidyoads.fragments.AddTextDialogFragment;
import com.fenvelio.vidyoads.view.StickerView;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerOverlay2ActivityTest {
    private Context context;
    private StickerOverlay2Activity activity;
    private RelativeLayout layer;

    @Before
    public void setUp() {
        context = Host.device();
        activity = Host.launch(StickerOverlay2Activity.class);
        // rl_sticker is the layer that holds the screen's overlays; its first child is the sticker
        // view.
        layer = activity.findViewById(R.id.rl_sticker);
    }

    private View sheet() {
        AddTextDialogFragment sheet = FontOverlayActivityTest.sheet(activity, AddTextDialogFragment.class);
        // Returns the sheet's root view, or null when no text sheet is visible.
        return sheet == null ? null : sheet.getView();
    }

    private void touch(int action, float x, float y) {
        // Events go to the layer, not to the sticker, so they reach the children by the same
        // routing as real touches.
        layer.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void pickVideoReadsDataColumnAndPreparesPlayer() throws Exception {
        File video = Host.video(context, "white");
        Intent request = pick(activity, Host.PICKED);

        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals("video/*", request.getType());
        assertEquals(video.getPath(), ReflectionHelpers.getField(activity, "selected_video"));
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "mSimpleExoPlayer");
        assertEquals(2000, player.getDuration());
    }

    @Test
    public void stickerFollowsDragThatStartsOnIt() {
        StickerView sticker = (StickerView) layer.getChildAt(0);
        // The sticker starts untranslated, so the down at (10,10) must fall inside its rect. The
        // move from (10,10) to (60,70) then translates it by (50,60).
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 70);
        touch(MotionEvent.ACTION_UP, 60, 70);
        float[] values = new float[9];
        sticker.getImageMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0f);
        assertEquals(60f, values[Matrix.MTRANS_Y], 0f);

        // The sticker's rect now starts at (50,60), so a down at (5,5) misses it. onTouchEvent
        // returns false, the move is not delivered to it, and the translation stays at 50.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        sticker.getImageMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textStickerIsAddedEditedAndSavedWithStickerIntoVideo() throws Exception {
        File video = Host.video(context, "white");
        pick(activity, Host.PICKED);

        // Types the text, picks the first font, red text and a blue background, then taps done.
        activity.findViewById(R.id.ll_add_text).performClick();
        View sheet = sheet();
        ((EditText) sheet.findViewById(R.id.edt_text)).setText("Sale");
        item(sheet, R.id.rv_font_list, 0).performClick();
        sheet.findViewById(R.id.iv_color_pick).performClick();
        chooseColour(activity, Color.RED);
        sheet.findViewById(R.id.iv_back_pick).performClick();
        chooseColour(activity, Color.BLUE);
        sheet.findViewById(R.id.iv_done).performClick();
        Host.idle();

        // The text sticker is added after the sticker, so it is child 1.
        assertEquals(2, layer.getChildCount());
        TextView text = (TextView) layer.getChildAt(1);
        assertEquals("Sale", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) text.getBackground()).getColor());

        // Tapping the text reopens its sheet filled in. Done then updates the same view, so the
        // child count stays 2 and the background is kept.
        text.performClick();
        sheet = sheet();
        EditText edit = sheet.findViewById(R.id.edt_text);
        assertEquals("Sale", edit.getText().toString());
        assertEquals(Color.RED, edit.getCurrentTextColor());
        edit.setText("SALE");
        sheet.findViewById(R.id.iv_done).performClick();
        Host.idle();
        assertEquals(2, layer.getChildCount());
        assertEquals("SALE", text.getText().toString());
        assertEquals(Color.BLUE, ((ColorDrawable) text.getBackground()).getColor());

        activity.findViewById(R.id.ll_save).performClick();
        Host.idle();
        // Waits for the save's ffmpeg command and its callbacks.
        Host.ffmpegDone(activity);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VidyoAds");
        File[] layers = folder.listFiles((dir, name) -> name.endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(layers[0].getPath());
        // The PNG is as wide as the 160-pixel clip the media framework reports.
        assertEquals(160, png.getWidth());
        // Colours are matched exactly. The sticker's colour and the text background must be in the
        // layer. No white pixel means the white edit frame was off when the layer was drawn.
        assertTrue("sticker in layer", has(png, 0xFFFF9800));
        assertTrue("text background in layer", has(png, Color.BLUE));
        assertTrue("no edit frame in layer", !has(png, Color.WHITE));

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        byte[] before = frame(video), after = frame(new File(play.getStringExtra("USER_RECORDED_CLIP_URL")));
        int changed = 0;
        // Counts pixels whose grey value changed by more than 50 between the source and result
        // frames; more than 100 shows that the layer was burned in.
        for (int i = 0; i < after.length; i++) if (Math.abs((before[i] & 0xFF) - (after[i] & 0xFF)) > 50) changed++;
        assertTrue("overlay pixels: " + changed, changed > 100);
    }

    @Test
    public void blankTextAddsNoStickerAndSaveNeedsVideo() {
        activity.findViewById(R.id.ll_add_text).performClick();
        View sheet = sheet();
        ((EditText) sheet.findViewById(R.id.edt_text)).setText("  ");
        sheet.findViewById(R.id.iv_done).performClick();
        Host.idle();
        assertEquals(1, layer.getChildCount());
        assertEquals(null, sheet());

        activity.findViewById(R.id.ll_save).performClick();
        // Without a video, save only shows a snackbar and starts nothing.
        assertEquals("Select video from gallery", snackbar(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedSaveHidesDialogAndRestoresEditMode() throws Exception {
        StickerView sticker = (StickerView) layer.getChildAt(0);
        Host.video(context, "white");
        // The clip's registered metadata is cleared before picking, and this save must fail.
        ShadowMediaMetadataRetriever.reset();
        pick(activity, Host.PICKED);
        activity.findViewById(R.id.ll_save).performClick();
        Host.idle();
        // After a failure the progress dialog is hidden, the sticker is back in edit mode and a
        // toast reports the failure.
        assertFalse(ReflectionHelpers.<ProgressDialog>getField(activity, "mProgressDialog").isShowing());
        assertTrue(ReflectionHelpers.<Boolean>getField(sticker, "inEdit"));
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());

        Host.video(context, "white");
        pick(activity, Host.PICKED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VidyoAds");
        // A plain file now takes the output folder's path. This save must fail the same way, which
        // gives a second toast.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.ll_save).performClick();
        Host.idle();
        assertFalse(ReflectionHelpers.<ProgressDialog>getField(activity, "mProgressDialog").isShowing());
        assertTrue(ReflectionHelpers.<Boolean>getField(sticker, "inEdit"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Returns true when any pixel matches colour exactly, alpha included.
     */
    private static boolean has(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }
}
