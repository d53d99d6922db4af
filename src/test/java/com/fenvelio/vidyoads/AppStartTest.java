/*
 * Starts the app the way the launcher does and checks each entry screen. The package manager is
 * asked for this package's MAIN/LAUNCHER activities. Each one is opened through Host.launch,
 * checked for a banner and for having no player yet, drawn to a PNG and closed with its close
 * button. Host.device runs first because it sets up the ABI, storage and permissions these screens
 * use.
 */
package com.fenvelio.vidyoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvelio.vidyoads.activity.FontOverlayActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start: opens each launcher entry of the manifest as the launcher does and writes what
 * it shows to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherScreensOpenWithBannerAndEmptyPlayerAndCloseGoesBack() throws Exception {
        Host.device();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The manifest must declare exactly two launcher entries.
        assertEquals(2, entries.size());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (ResolveInfo entry : entries) {
            // Each entry names its class, which is loaded by name so that every launcher screen is
            // opened the same way.
            Activity activity = Host.launch((Class<? extends Activity>) Class.forName(entry.activityInfo.name));
            if (activity instanceof FontOverlayActivity) {
                assertTrue(((AdView) activity.findViewById(R.id.adView)).isShown());
            }
            // No video has been picked yet, so the player field must still be empty.
            assertNull(ReflectionHelpers.getField(activity, "mSimpleExoPlayer"));

            View window = activity.getWindow().getDecorView();
            // The whole decor view is drawn into a bitmap of its own size, and native graphics
            // mode makes these real pixels.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            FileOutputStream out = new FileOutputStream(new File(screens, activity.getClass().getSimpleName() + ".png"));
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // Tapping the close button must finish the screen.
            activity.findViewById(R.id.imgClose).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
