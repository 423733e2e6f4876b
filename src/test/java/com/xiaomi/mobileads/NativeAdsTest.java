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
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each network's native adapter loads through NativeAdManager and renders into the template layout. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private final List<String> impressions = new ArrayList<>();

    private String load(String tagId, List<NativeAdManager> managers) throws Exception {
        final String[] result = {null};
        NativeAdManager manager = new NativeAdManager(AdTestSupport.context(), tagId, true);
        manager.setNativeAdManagerListener(new NativeAdManager.NativeAdManagerListener() {
            @Override
            public void adLoaded() {
                result[0] = "loaded";
            }

            @Override
            public void adFailedToLoad(int code) {
                result[0] = "failed " + code;
            }

            @Override
            public void adClicked(INativeAd nativeAd) {
            }

            @Override
            public void adImpression(INativeAd nativeAd) {
                impressions.add(tagId);
            }

            @Override
            public void adDisliked(INativeAd nativeAd, int dislikeCode) {
            }
        });
        manager.loadAd();
        AdTestSupport.waitFor(() -> result[0] != null);
        managers.add(manager);
        return result[0];
    }

    private static boolean showsText(View view, String text) {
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
            assertEquals(c[0], "loaded", load(c[0], managers));
            NativeAdManager manager = managers.get(managers.size() - 1);
            View adView = manager.getAdView();
            assertNotNull(c[0], adView);
            assertTrue(c[0] + " shows " + c[1], showsText(adView, c[1]));
            // The template's one child (in the network's ad view where it wraps it) holds the title.
            ViewGroup root = adView.findViewById(R.id.ll_adView);
            assertTrue(c[0], root.getChildCount() == 1 && root.getChildAt(0).findViewById(R.id.tv_title) != null);
        }
        assertTrue(load("1.900.9.1", managers).startsWith("failed"));
    }

    @Test
    public void yandexAdShowsOnScreen() throws Exception {
        AdNetworks.initSdk();
        List<NativeAdManager> managers = new ArrayList<>();
        assertEquals("loaded", load("1.900.1.3", managers));
        View adView = managers.get(0).getAdView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(adView);
        ViewTexts.layout(adView);
        AdTestSupport.waitFor(() -> impressions.contains("1.900.1.3"));
    }
}
