/*
 * Drives a full start of the app inside Robolectric as a manual run that prints and saves rather
 * than asserts. The host setup supplies the clean-service binder, disk figures and the http.agent
 * property. The main activity is then built, and the main looper is advanced in 100 ms steps while
 * the scan is under way. Afterwards the decor view is laid out at 720 x 1280, its shown texts are
 * printed depth first, and the view is drawn into a bitmap saved as a PNG. host is public and
 * static and keeps no state of its own.
 */
package com.miui.cleaner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host, Robolectric: creates the Application and MainActivity, lets the
 * main looper run, prints the visible text of the screen and writes target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host starts with no external storage volume, which Environment.isExternalStorageManager reads.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        host();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan runs on background threads too: the looper runs until the stop button is gone.
        for (int i = 0; i < 300 && (i < 50 || isShown(activity.findViewById(com.miui.cleaner.go.R.id.button_stop))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The real sleep gives background threads wall-clock time to post their results, which
            // idling the looper alone does not provide.
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        // The tree is laid out explicitly before drawing, so the views have sizes matching the 720
        // x 1280 bitmap they are drawn into.
        ViewTexts.layout(root);
        System.out.println("=== screen text ===");
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen written to " + png.getAbsolutePath() + " ===");
    }

    /**
     * What a phone gives the app and Robolectric doesn't: the clean service's binder for
     * bindService, disk figures (64 GiB, 16 GiB free) and the runtime's http.agent.
     */
    public static void host() {
        com.xiaomi.BoundCleanService.register();
        for (File root : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            // The three figures are the block count, free blocks and available blocks, and both
            // the data root and the external storage root get the same figures.
            ShadowStatFs.registerStats(root, 16_777_216, 4_194_304, 4_194_304);
        }
        // Built from the Build fields Robolectric reports, in the form of the runtime's own agent
        // string.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + " Build/" + Build.ID + ")");
    }

    private static boolean isShown(View view) {
        // A missing stop button counts as not shown, which lets the wait loop end once the scan
        // view has been replaced.
        return view != null && view.isShown();
    }

    private static void printText(View view) {
        // A hidden view's whole subtree is skipped, since its children are not shown either; text
        // views with empty text print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
