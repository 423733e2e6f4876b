/*
 * Checks that each ad network's banner loads and renders through BannerAdManager. The SDK is
 * initialized and a web view package is registered once. Then each placement tag gets its own
 * manager and its own event list, filled by a callback that records only loaded, failed and
 * impression. The test loads the banner and checks that the first event is a load. It then shows
 * the banner in a fresh container set as the activity's content, waits for an impression, and
 * compares the container's text with that network's expected label.
 */
package com.xiaomi.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.cleaner.ViewTexts;
import com.xiaomi.miglobaladsdk.AdTestSupport;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each network's banner adapter loads through BannerAdManager and shows in the app's container. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    /**
     * Joins every string ViewTexts collects under the view with no separator, so an expected label
     * must equal that exact concatenation.
     */
    private static String text(View view) {
        return String.join("", ViewTexts.texts(view, false));
    }

    @Test
    public void eachNetworkShowsItsBanner() throws Exception {
        AdNetworks.initSdk();
        // The phone's web view, which Columbus banners are drawn with.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        // Registers the package with Robolectric's shadow package manager, so a package lookup
        // inside the SDK finds it installed.
        shadowOf(AdTestSupport.context().getPackageManager()).installPackage(webView);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = {{"1.900.2.1", "AdMob ad ca-app-pub-1/21"}, {"1.900.2.2", "Audience Network ad 21_22"},
                {"1.900.2.4", "Columbus ad 1.900.2.24"}};
        for (String[] c : cases) {
            // A new list per case keeps one network's late callbacks out of the next case. The
            // copy-on-write list lets callbacks add from another thread while waitFor reads it.
            List<String> events = new CopyOnWriteArrayList<>();
            BannerAdManager manager = new BannerAdManager(AdTestSupport.context(), c[0]);
            manager.setBannerSize(BannerAdSize.BANNER_320_50);
            manager.setBannerAdCallback(new BannerAdCallback() {
                @Override
                public void adLoaded(int width, int height) {
                }

                @Override
                public void adClosed() {
                }

                @Override
                public void adLoaded() {
                    events.add("loaded");
                }

                @Override
                public void adFailedToLoad(int code) {
                    events.add("failed");
                }

                @Override
                public void adClicked(INativeAd ad) {
                }

                @Override
                public void adImpression(INativeAd ad) {
                    events.add("impression");
                }

                @Override
                public void adDisliked(INativeAd ad, int type) {
                }
            });
            manager.loadAd();
            // Only the first event is checked, so a "failed" arriving first makes the assertion
            // fail with the tag as its message.
            AdTestSupport.waitFor(() -> !events.isEmpty());
            assertEquals(c[0], "loaded", events.get(0));

            FrameLayout container = new FrameLayout(activity);
            // Each case replaces the activity's content with its own container, so the text read
            // afterwards comes from this banner alone.
            activity.setContentView(container);
            assertTrue(c[0], manager.showAd(container));
            // The text is read only after an impression is reported, since the banner's views may
            // not be filled in before that.
            AdTestSupport.waitFor(() -> events.contains("impression"));
            assertEquals(c[0], c[1], text(container));
        }
    }
}
