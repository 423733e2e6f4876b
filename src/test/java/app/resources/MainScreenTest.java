package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.go.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs through MainActivity, the scan engines and the result screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /** The media store's file rows that the APK scan reads. */
    public static class MediaProvider extends ContentProvider {
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String suffix = args[0].substring(1);
            for (String path : PATHS) {
                if (path.endsWith(suffix)) {
                    cursor.addRow(new Object[]{path});
                }
            }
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

    private File apk;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        apk = new File(dir, "old-game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[300_000]);
        }
        MediaProvider.PATHS.clear();
        MediaProvider.PATHS.add(apk.getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Runs the main looper until the condition holds (at most 10 s of the looper's time). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> screen(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return texts(root, new ArrayList<>());
    }

    @Test
    public void scanListsTheJunkFoundWithTheTotal() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.button_clean).getVisibility() == View.VISIBLE);
        List<String> text = screen(activity);
        System.out.println(text);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(bm));
        try (FileOutputStream o = new FileOutputStream("target/scan.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        assertTrue(text.contains(activity.getString(R.string.hints_apk_header_left)));
        assertTrue(text.contains(activity.getString(R.string.main_total_garbage)));
    }
}
