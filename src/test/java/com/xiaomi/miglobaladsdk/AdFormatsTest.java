/*
 * Drives each ad format's manager through its public load and show calls after the shared SDK
 * init. Every callback is recorded by name into events through AdTestSupport.recorder. Each check
 * waits for the first recorded callback, which must be the load result. Show calls then run
 * against a fresh Robolectric activity or a plain container view. The 1.436.x.1 placement ids pick
 * the formats out of the shipped default config that setUp applies.
 */
package com.xiaomi.miglobaladsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback;
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdManager;
import com.xiaomi.miglobaladsdk.appopenad.OpenNativeAdActivity;
import com.xiaomi.miglobaladsdk.audio.AudioAdCallback;
import com.xiaomi.miglobaladsdk.audio.AudioAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdCallback;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdManager;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.instream.InstreamVideoAdCallback;
import com.xiaomi.miglobaladsdk.instream.InstreamVideoAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.CustomAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each ad format's public calls over the shipped config: the formats with a network load and
 * show, audio and instream (no network in the config) report their failure code.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {
    /**
     * Callbacks can arrive on SDK threads while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A resumed activity, built anew before every test through setup().
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns only index 0. The list must therefore be cleared before a second manager's result is
     * awaited, otherwise the earlier event is returned.
     */
    private String awaitFirst() throws Exception {
        AdTestSupport.waitFor(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void nativeAdLoadsAndShowsInTheAppsView() throws Exception {
        // The custom manager hands out the raw ad object, with no rendered view.
        CustomAdManager manager = new CustomAdManager(activity, "1.436.1.1");
        manager.setNativeAdManagerListener(AdTestSupport.recorder(CustomAdManager.CustomAdManagerListener.class, events));
        manager.loadAd();
        assertEquals("adLoaded", awaitFirst());
        assertTrue(manager.isReady());
        ICustomAd ad = manager.getAd();
        assertNotNull(ad.getAdTitle());
        TextView title = new TextView(activity);
        title.setText(ad.getAdTitle());
        // The ad must accept the app's own view, which here only holds the title, as its
        // interaction view.
        assertTrue(ad.registerViewForInteraction(title));

        // The public manager with the default renderers renders the ad into the style's template.
        NativeAdManager publicManager = new NativeAdManager(activity, "1.436.1.1", true);
        // Without this clear, awaitFirst would return the custom manager's "adLoaded" at once.
        events.clear();
        publicManager.setNativeAdManagerListener(AdTestSupport.recorder(NativeAdManager.NativeAdManagerListener.class, events));
        publicManager.loadAd();
        assertEquals("adLoaded", awaitFirst());
        AdView adView = publicManager.getAdView();
        assertNotNull(adView);
        // tv_title comes from the style template's layout, so finding it shows the renderer
        // inflated that template.
        assertNotNull(adView.findViewById(R.id.tv_title));
    }

    @Test
    public void bannerLoadsAndShowsInItsContainer() throws Exception {
        BannerAdManager manager = new BannerAdManager(activity, "1.436.2.1");
        manager.setBannerSize(BannerAdSize.BANNER_320_50);
        manager.setBannerAdCallback(AdTestSupport.recorder(BannerAdCallback.class, events));
        manager.loadAd();
        assertEquals("adLoaded", awaitFirst());
        FrameLayout container = new FrameLayout(activity);
        assertTrue(manager.showAd(container));
        // showAd must have added the banner as a child of the given container.
        assertTrue(container.getChildCount() > 0);
    }

    @Test
    public void appOpenAdLoadsAndShowsOnItsScreen() throws Exception {
        AppOpenAdManager manager = new AppOpenAdManager(activity, "1.436.3.1");
        manager.setAppOpenAdCallback(AdTestSupport.recorder(AppOpenAdCallback.class, events));
        manager.loadAd();
        // This callback interface names its load event onAdLoaded, not adLoaded.
        assertEquals("onAdLoaded", awaitFirst());
        // The ad is not drawn into the caller; showAd starts OpenNativeAdActivity, which is taken
        // from the caller's started-activity queue.
        assertTrue(manager.showAd(activity));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenNativeAdActivity.class.getName(), launch.getComponent().getClassName());

        // The app-open screen shows the ad's view; skipping it closes the screen.
        OpenNativeAdActivity screen = Robolectric.buildActivity(OpenNativeAdActivity.class, launch).setup().get();
        ViewGroup container = screen.findViewById(R.id.open_ad_container);
        // Exactly one child: the ad's view.
        assertEquals(1, container.getChildCount());
        screen.findViewById(R.id.open_ad_skip).performClick();
        assertTrue(screen.isFinishing());
        // contains is used because the list also holds onAdLoaded ahead of the skip and dismiss
        // events.
        assertTrue(events.contains("onAdSkipped"));
        assertTrue(events.contains("onAdDismissed"));
    }

    @Test
    public void rewardedVideoLoadsAndShows() throws Exception {
        RewardedVideoAdManager manager = new RewardedVideoAdManager(activity, "1.436.4.1");
        manager.setRewardedVideoAdCallback(AdTestSupport.recorder(RewardedVideoAdCallback.class, events));
        manager.loadAd();
        assertEquals("adLoaded", awaitFirst());
        // Only the show result is checked; no reward callback is awaited.
        assertTrue(manager.showAd(activity));
    }

    @Test
    public void audioAndInstreamReportNoNetwork() throws Exception {
        AudioAdManager audio = new AudioAdManager(activity, "1.436.5.1");
        audio.setAudioAdCallback(AdTestSupport.recorder(AudioAdCallback.class, events));
        audio.loadAd();
        // The recorder appends the trailing int argument, so adFailedToLoad with code 10023 is
        // recorded as "adFailedToLoad 10023".
        assertEquals("adFailedToLoad 10023", awaitFirst());

        events.clear();
        InstreamVideoAdManager instream = new InstreamVideoAdManager(activity, "1.436.6.1");
        instream.setInstreamAdCallback(AdTestSupport.recorder(InstreamVideoAdCallback.class, events));
        FrameLayout player = new FrameLayout(activity);
        // The player gets full width and a fixed height of 400 before it is passed to loadAd.
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        instream.loadAd(player);
        assertEquals("adFailedToLoad 10023", awaitFirst());
    }
}
