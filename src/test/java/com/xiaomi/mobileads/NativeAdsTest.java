/*
 * Checks that each network's native ad loads through NativeAdManager and renders into the template
 * layout. The load helper creates a manager, records its listener's events, waits for the first
 * event, and keeps the manager so the caller can fetch its ad view. For each network the test
 * requires adLoaded first, then searches the view tree for a visible TextView holding the expected
 * label, and checks the template's single-child structure. An unknown tag must fail to load. A
 * second test places a Yandex ad in an activity and waits for its impression.
 */
package com.xiaomi.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.cleaner.ViewTexts;
import com.miui.cleaner.go.R;
import com.xiaomi.miglobaladsdk.AdTestSupport;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each network's native adapter loads through NativeAdManager and renders into the template layout. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    /** Loads the tag's ad; returns what its listener records, adLoaded or adFailedToLoad (with its code) first. */
    private static List<String> load(String tagId, List<NativeAdManager> managers) throws Exception {
        // Each load gets its own list, so events from an earlier manager never reach this one's
        // assertions.
        List<String> events = new CopyOnWriteArrayList<>();
        NativeAdManager manager = new NativeAdManager(AdTestSupport.context(), tagId, true);
        manager.setNativeAdManagerListener(AdTestSupport.recorder(NativeAdManager.NativeAdManagerListener.class, events));
        manager.loadAd();
        // Only the first event is awaited, so the list may still grow after return, for example
        // with an impression.
        AdTestSupport.waitFor(() -> !events.isEmpty());
        // The manager is kept so the caller can fetch its ad view, which is taken from the last
        // manager added.
        managers.add(manager);
        return events;
    }

    /**
     * Depth-first search for a TextView whose text equals the string. A matching but hidden view
     * returns false and does not stop the search, so a visible duplicate elsewhere can still
     * satisfy it.
     */
    private static boolean showsText(View view, String text) {
        // String.valueOf turns a null text into "null", so a null text never matches an ordinary
        // label.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachNetworkLoadsAndRenders() throws Exception {
        AdNetworks.initSdk();
        List<NativeAdManager> managers = new ArrayList<>();
        String[][] cases = {{"1.900.1.1", "AdMob ad ca-app-pub-1/11"}, {"1.900.1.2", "Audience Network ad 11_12"},
                {"1.900.1.3", "Yandex ad R-M-1-13"}, {"1.900.1.4", "Columbus ad 1.900.1.14"}};
        for (String[] c : cases) {
            assertEquals(c[0], "adLoaded", load(c[0], managers).get(0));
            NativeAdManager manager = managers.get(managers.size() - 1);
            View adView = manager.getAdView();
            assertNotNull(c[0], adView);
            assertTrue(c[0] + " shows " + c[1], showsText(adView, c[1]));
            // The template's one child (in the network's ad view where it wraps it) holds the title.
            ViewGroup root = adView.findViewById(R.id.ll_adView);
            assertTrue(c[0], root.getChildCount() == 1 && root.getChildAt(0).findViewById(R.id.tv_title) != null);
        }
        assertTrue(load("1.900.9.1", managers).get(0).startsWith("adFailedToLoad"));
    }

    @Test
    public void yandexAdShowsOnScreen() throws Exception {
        AdNetworks.initSdk();
        List<NativeAdManager> managers = new ArrayList<>();
        List<String> events = load("1.900.1.3", managers);
        assertEquals("adLoaded", events.get(0));
        View adView = managers.get(0).getAdView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad view becomes the activity's content and is laid out through ViewTexts before the
        // impression is awaited.
        activity.setContentView(adView);
        ViewTexts.layout(adView);
        AdTestSupport.waitFor(() -> events.contains("adImpression"));
    }
}
