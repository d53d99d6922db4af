/*
 * Drives the text overlay screen as a user would, on the host that Host sets up: picking a video,
 * adding text through the font sheet, saving and reading ffmpeg progress. The shared helpers here
 * (pick, snackbar, sheet, item, chooseColour, frame) are also used by the sticker screen's tests.
 * The videos are real clips made by the system ffmpeg. A saved result is therefore checked by
 * comparing first-frame pixels before and after the save.
 */
package com.fenvelio.vidyoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelio.vidyoads.activity.FontOverlayActivity;
import com.fenvelio.vidyoads.activity.VideoPlayActivity;
import com.fenvelio.vidyoads.fragments.AddFontDialogFragment;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FontOverlayActivityTest {
    private Context context;
    private FontOverlayActivity activity;
    private Typeface chosenFont;

    @Before
    public void setUp() {
        context = Host.device();
        activity = Host.launch(FontOverlayActivity.class);
    }

    /**
     * Taps the gallery button, takes the intent the screen started for a result and answers it
     * with RESULT_OK and uri as its data. It returns the request so callers can check its action
     * and type.
     */
    static Intent pick(Activity activity, Uri uri) {
        activity.findViewById(R.id.ll_gallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        Host.idle();
        return request;
    }

    static String snackbar(Activity activity) {
        // Idling first lets a pending snackbar be added before its text view is looked up.
        Host.idle();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** The visible sheet of the given kind, or null. */
    static <T extends Fragment> T sheet(FragmentActivity activity, Class<T> kind) {
        // Idling commits pending fragment transactions, so a sheet that was just shown or
        // dismissed is seen in its new state.
        Host.idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment) && fragment.isVisible()) return kind.cast(fragment);
        }
        return null;
    }

    private AddFontDialogFragment sheet() {
        return sheet(activity, AddFontDialogFragment.class);
    }

    static TextView item(View sheet, int recyclerId, int position) {
        RecyclerView list = sheet.findViewById(recyclerId);
        // A RecyclerView creates view holders only after it is measured and laid out. The
        // unbounded height lets every row be laid out, so a holder exists at the given position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a colour in the ColorPickerDialog the sheet opened, and presses its Select button. */
    static void chooseColour(Activity activity, int colour) {
        // Idles so that the colour dialog the sheet opened is showing and is the latest dialog.
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_picker_view)).setColor(colour, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * Adds text in the order a user would: type it, tap the first font, tap the position row, pick
     * a colour if one is given, then tap done. The typeface is read from the edit text right after
     * the font tap and kept in chosenFont, so a test can check that the overlay holds that same
     * object. A null colour skips the colour dialog.
     */
    private void addText(String text, int position, Integer colour) {
        activity.findViewById(R.id.ll_add_text).performClick();
        View sheet = sheet().getView();
        ((EditText) sheet.findViewById(R.id.edt_text)).setText(text);
        item(sheet, R.id.rv_font_list, 0).performClick();
        chosenFont = ((EditText) sheet.findViewById(R.id.edt_text)).getTypeface();
        item(sheet, R.id.rv_font_pos, position).performClick();
        if (colour != null) {
            sheet.findViewById(R.id.iv_color_pick).performClick();
            chooseColour(activity, colour);
        }
        sheet.findViewById(R.id.iv_done).performClick();
        Host.idle();
    }

    @Test
    public void pickVideoResolvesPathAndPreparesPlayer() throws Exception {
        // Host.video makes a white 2 s clip and makes PICKED resolve to the clip's path through
        // the test MediaStore provider.
        File video = Host.video(context, "white");
        assertEquals(Intent.ACTION_GET_CONTENT, pick(activity, Host.PICKED).getAction());

        assertEquals(video.getPath(), ReflectionHelpers.getField(activity, "selected_video"));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_video_thumb).getVisibility());
        SimpleExoPlayer player = ReflectionHelpers.getField(activity, "mSimpleExoPlayer");
        // 2000 ms is the duration Host registered for the clip with the media framework.
        assertEquals(2000, player.getDuration());
    }

    @Test
    public void pickOfNoVideoOrWithoutPermissionIsRefused() {
        // This is an image Uri, for which the test provider returns no row. The screen must refuse
        // it and keep selected_video empty.
        pick(activity, Uri.parse("content://media/external/images/media/1"));
        assertEquals("Please select video file.", snackbar(activity));
        assertEquals("", ReflectionHelpers.getField(activity, "selected_video"));

        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ll_gallery).performClick();
        assertEquals(FontOverlayActivity.REQUEST_PERMISSION_READ_WRITE_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A grant result of -1 is PERMISSION_DENIED, so the refusal toast must follow.
        activity.onRequestPermissionsResult(FontOverlayActivity.REQUEST_PERMISSION_READ_WRITE_STORAGE,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Plz grant the permissions...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addTextShowsChosenFontPositionAndColourThenTapReopensSheetFilledIn() throws Exception {
        // Before any video is picked, adding text only shows a snackbar and opens no sheet.
        activity.findViewById(R.id.ll_add_text).performClick();
        assertEquals("Select video from gallery", snackbar(activity));
        assertNull(sheet());

        Host.video(context, "white");
        pick(activity, Host.PICKED);
        // Position row 5 must place the text at the top left, as the layout rules below check.
        addText("Hello", 5, Color.RED);

        TextView overlay = activity.findViewById(R.id.tv_text_overlay);
        assertEquals("Hello", overlay.getText().toString());
        assertEquals(Color.RED, overlay.getCurrentTextColor());
        // This checks identity, not equality: the overlay must hold the very typeface the sheet
        // applied.
        assertTrue(chosenFont == overlay.getTypeface());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertNull(sheet());

        // Tapping the overlay reopens the sheet filled with its text, colour and font. The chosen
        // position row is drawn black and the other rows white.
        overlay.performClick();
        View sheet = sheet().getView();
        EditText edit = sheet.findViewById(R.id.edt_text);
        assertEquals("Hello", edit.getText().toString());
        assertEquals(Color.RED, edit.getCurrentTextColor());
        assertEquals(overlay.getTypeface(), edit.getTypeface());
        assertEquals(Color.BLACK, item(sheet, R.id.rv_font_pos, 5).getCurrentTextColor());
        assertEquals(Color.WHITE, item(sheet, R.id.rv_font_pos, 0).getCurrentTextColor());
    }

    @Test
    public void blankTextSendsNothingAndEveryThirdTapOpensSheetAfterInterstitial() throws Exception {
        Host.video(context, "white");
        pick(activity, Host.PICKED);
        // Whitespace-only text counts as the first tap on add text but puts nothing on the
        // overlay.
        addText("   ", 1, null);
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_text_overlay)).getText().toString());
        assertNull(sheet());

        // Taps two and three must still open the sheet, and after the third tap the ad counter
        // must be back at 0.
        for (int tap = 2; tap <= 3; tap++) {
            activity.findViewById(R.id.ll_add_text).performClick();
            DialogFragment sheet = sheet();
            assertTrue("sheet on tap " + tap, sheet != null);
            sheet.dismiss();
        }
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "advShowCount"));
    }

    @Test
    public void saveBurnsTextIntoVideoAndOpensPlayer() throws Exception {
        File video = Host.video(context, "white");
        pick(activity, Host.PICKED);
        addText("Hi", 0, null);
        // Save shows a progress dialog and runs ffmpeg in the background; ffmpegDone waits for the
        // command and its callbacks.
        activity.findViewById(R.id.ll_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Host.ffmpegDone(activity);

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        File made = new File(play.getStringExtra("USER_RECORDED_CLIP_URL"));
        assertEquals("VidyoAds", made.getParentFile().getName());
        byte[] before = frame(video), after = frame(made);
        int dark = 0;
        // Counts pixels that were bright in the white source and are dark in the result. With no
        // colour chosen the text is black, so more than 20 such pixels show that it was burned in.
        for (int i = 0; i < after.length; i++) {
            if ((before[i] & 0xFF) > 200 && (after[i] & 0xFF) < 100) dark++;
        }
        assertTrue("black text pixels: " + dark, dark > 20);
        assertTrue(!((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void saveWithoutVideoRunsNothing() {
        activity.findViewById(R.id.ll_save).performClick();
        assertEquals("Select video from gallery", snackbar(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ReflectionHelpers.getField(com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity), "ffmpegExecuteAsyncTask"));
    }

    @Test
    public void progressReadsFfmpegTimeAndSkipsLinesWithoutOne() throws Exception {
        Host.video(context, "white");
        pick(activity, Host.PICKED);
        // With the 2000 ms clip loaded, time=00:00:01.00 is 1 s of 2 s, which gives 50. A line
        // with time=N/A, or with no time at all, must give 100.
        assertEquals(50f, progress("frame=   10 fps=0.0 q=-1.0 size=  1kB time=00:00:01.00 bitrate= 1.8kbits/s"), 0.01f);
        assertEquals(100f, progress("size=N/A time=N/A bitrate=N/A speed=N/A"), 0f);
        assertEquals(100f, progress("Stream mapping:"), 0f);
    }

    private float progress(String line) {
        // calculateProgress is private, so it is called by reflection with its single String
        // argument.
        return ReflectionHelpers.callInstanceMethod(activity, "calculateProgress", ReflectionHelpers.ClassParameter.from(String.class, line));
    }

    /** The first frame as 8-bit grey pixels, read by Debian's ffmpeg. */
    static byte[] frame(File video) throws Exception {
        // Asks ffmpeg for the first frame as raw 8-bit grey on stdout, one byte per pixel of the
        // 160x120 clip.
        Process process = new ProcessBuilder("/usr/bin/ffmpeg", "-loglevel", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        InputStream in = process.getInputStream();
        byte[] pixels = new byte[160 * 120];
        int read = 0;
        // Keeps reading until the buffer is full or the stream ends, because a single read may
        // return fewer bytes. Reading before waitFor keeps the process from blocking on a full
        // pipe.
        for (int n; read < pixels.length && (n = in.read(pixels, read, pixels.length - read)) > 0; ) read += n;
        // A zero exit code and all 19200 bytes read mean the whole frame arrived.
        assertEquals(0, process.waitFor());
        assertEquals(pixels.length, read);
        return pixels;
    }
}
