/*
 * Checks each network's interstitial, rewarded and app-open ads end to end on one shared event
 * list. For every placement the test loads the ad and hands showAndClose a show action.
 * showAndClose waits for the load event, shows the ad, and catches the activity start the show
 * causes. It then builds that ad screen from the intent, drives it through to destroyed, and
 * returns the joined events once the expected ones arrive. Interstitials must produce exactly
 * loaded, displayed, dismissed. Rewarded ads only need the reward before the dismissal, and
 * app-open only needs its displayed and dismissed events.
 */
package com.xiaomi.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xiaomi.miglobaladsdk.AdTestSupport;
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback;
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdManager;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdManager;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback;
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ads.StandInAdActivity;

/**
 * Each network's interstitial, rewarded and app-open adapters load through their managers, show
 * the network's ad screen from the app's activity, and report it shown and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    /**
     * One list serves every manager in the test. showAndClose clears it at the end of each run, so
     * the next load's first event lands at index 0.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Waits for the ad (loaded: the callback's load event), shows its screen and closes it; returns
     * the events once all expected came.
     */
    private String showAndClose(java.util.concurrent.Callable<Boolean> show, String loaded, String... expected) throws Exception {
        AdTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(loaded, events.get(0));
        Application app = (Application) AdTestSupport.context();
        assertTrue(show.call());
        // Showing starts an activity through the application, and Robolectric records the intent.
        // The test polls until that intent appears, because the start may come after showAd
        // returns.
        AdTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent removes it from Robolectric's queue, so the next run's peek sees only
        // the screen that run starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StandInAdActivity.class.getName(), intent.getComponent().getClassName());
        // The ad screen is built from the real intent and then paused, stopped and destroyed. This
        // acts as closing it, which is what brings the dismissal callback.
        ActivityController<StandInAdActivity> screen = Robolectric.buildActivity(StandInAdActivity.class, intent).setup();
        screen.pause().stop().destroy();
        // Callbacks can arrive after the screen is destroyed, so the test waits until every
        // expected name is present rather than checking right away.
        AdTestSupport.waitFor(() -> events.containsAll(java.util.Arrays.asList(expected)));
        // The run is joined into a snapshot before clearing, so the caller can still assert on its
        // order.
        String run = String.join(",", events);
        events.clear();
        return run;
    }

    @Test
    public void eachNetworkShowsItsFullScreenAds() throws Exception {
        AdNetworks.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String tag : new String[]{"1.900.3.1", "1.900.3.2", "1.900.3.3", "1.900.3.4"}) {
            InterstitialAdManager manager = new InterstitialAdManager(AdTestSupport.context(), tag);
            // Event strings are compared with callback method names such as onAdLoaded, so the
            // recorder must add the name of each callback invoked.
            manager.setInterstitialAdCallback(AdTestSupport.recorder(InterstitialAdCallback.class, events));
            manager.loadAd();
            assertEquals(tag, "onAdLoaded,onAdDisplayed,onAdDismissed",
                    showAndClose(() -> manager.showAd(activity), "onAdLoaded", "onAdDismissed"));
        }
        for (String tag : new String[]{"1.900.4.1", "1.900.4.2", "1.900.4.3", "1.900.4.4"}) {
            RewardedVideoAdManager manager = new RewardedVideoAdManager(AdTestSupport.context(), tag);
            manager.setRewardedVideoAdCallback(AdTestSupport.recorder(RewardedVideoAdCallback.class, events));
            manager.loadAd();
            String run = showAndClose(() -> manager.showAd(activity), "adLoaded", "onAdRewarded", "onAdDismissed");
            // For rewarded ads only the order is fixed: onAdRewarded must precede onAdDismissed.
            // Any other events in the run are allowed. Example:
            // "adLoaded,onAdRewarded,onAdDismissed" passes.
            assertTrue(tag + ": " + run, run.indexOf("onAdRewarded") < run.indexOf("onAdDismissed"));
        }
        AppOpenAdManager appOpen = new AppOpenAdManager(AdTestSupport.context(), "1.900.5.1");
        appOpen.setAppOpenAdCallback(AdTestSupport.recorder(AppOpenAdCallback.class, events));
        appOpen.loadAd();
        // The app-open impression is reported a second after the screen shows.
        showAndClose(() -> appOpen.showAd(activity), "onAdLoaded", "onAdDisplayed", "onAdDismissed");
    }
}
