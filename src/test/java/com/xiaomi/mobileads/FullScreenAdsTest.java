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
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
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
    private final List<String> events = new CopyOnWriteArrayList<>();

    private class Interstitial implements AppOpenAdCallback {
        @Override
        public void adDisliked(INativeAd nativeAd, int code) {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdDisplayed() {
            events.add("displayed");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdLoadedFailed(int code) {
            events.add("failed");
        }

        @Override
        public void onAdShowError(String error) {
            events.add("show error");
        }

        @Override
        public void onAdSkipped() {
        }

        @Override
        public void onAdCompleted() {
        }
    }

    private class Rewarded implements RewardedVideoAdCallback {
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
        }

        @Override
        public void adDisliked(INativeAd ad, int type) {
        }

        @Override
        public void onAdCompleted() {
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdRewarded() {
            events.add("rewarded");
        }

        @Override
        public void onAdStarted() {
            events.add("started");
        }
    }

    /** Waits for the ad, shows its screen and closes it; returns the events once all expected came. */
    private String showAndClose(java.util.concurrent.Callable<Boolean> show, String... expected) throws Exception {
        AdTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));
        Application app = (Application) AdTestSupport.context();
        assertTrue(show.call());
        AdTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StandInAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<StandInAdActivity> screen = Robolectric.buildActivity(StandInAdActivity.class, intent).setup();
        screen.pause().stop().destroy();
        AdTestSupport.waitFor(() -> events.containsAll(java.util.Arrays.asList(expected)));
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
            manager.setInterstitialAdCallback(new Interstitial());
            manager.loadAd();
            assertEquals(tag, "loaded,displayed,dismissed", showAndClose(() -> manager.showAd(activity), "dismissed"));
        }
        for (String tag : new String[]{"1.900.4.1", "1.900.4.2", "1.900.4.3", "1.900.4.4"}) {
            RewardedVideoAdManager manager = new RewardedVideoAdManager(AdTestSupport.context(), tag);
            manager.setRewardedVideoAdCallback(new Rewarded());
            manager.loadAd();
            String run = showAndClose(() -> manager.showAd(activity), "rewarded", "dismissed");
            assertTrue(tag + ": " + run, run.indexOf("rewarded") < run.indexOf("dismissed"));
        }
        AppOpenAdManager appOpen = new AppOpenAdManager(AdTestSupport.context(), "1.900.5.1");
        appOpen.setAppOpenAdCallback(new Interstitial());
        appOpen.loadAd();
        // The app-open impression is reported a second after the screen shows.
        showAndClose(() -> appOpen.showAd(activity), "displayed", "dismissed");
    }
}
