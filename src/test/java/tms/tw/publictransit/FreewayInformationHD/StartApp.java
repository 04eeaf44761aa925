/*
 * Launches the app's launcher activity under Robolectric with FreewayServer running and lets
 * queued main-thread work run for about two seconds. It then prints every shown, non-empty text in
 * the window and writes a PNG of the laid-out window to target/start.png. The single test method
 * runs these steps in order: start the server, resolve the launch intent, build and set up the
 * activity, drain the looper, walk the view tree with printTexts, then measure, lay out and draw
 * the decor view into a bitmap.
 */
package tms.tw.publictransit.FreewayInformationHD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import freewayserver.FreewayServer;

/**
 * Starts the app as a phone would (README: the start command): the launcher activity from the
 * manifest, with the stand-in server running; prints the texts on screen and saves a screenshot
 * to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Runs before the activity is built, because setup() already drives the activity through
        // its start-up callbacks.
        FreewayServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent's component names the manifest's launcher activity, and its class is
        // loaded by name so no activity is hard-coded here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Twenty rounds of idling the main looper with a 100 ms sleep give background threads
        // about two seconds to post their results before the screen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured and laid out at exactly the display size in pixels before it
        // is drawn into a bitmap of that same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality value 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints each shown TextView with text; isShown is false when the view
     * or any ancestor is hidden, so a hidden view skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
