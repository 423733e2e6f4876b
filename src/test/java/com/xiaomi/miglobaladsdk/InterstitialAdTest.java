package com.xiaomi.miglobaladsdk;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.miglobaladsdk.interstitialad.GlobalIntersManagerHolder;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result screen's interstitial, placement 1.436.17.1 of the shipped config, through the
 * holder the app uses.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void loadsFromShippedConfigShowsAndPreloadsTheNext() throws Exception {
        AdTestSupport.initSdk();
        List<String> events = new CopyOnWriteArrayList<>();
        InterstitialAdManager manager = GlobalIntersManagerHolder.INSTANCE.getAdManager("1.436.17.1");
        // The callback is attached before loadAd so the load result is recorded.
        manager.setInterstitialAdCallback(AdTestSupport.recorder(InterstitialAdCallback.class, events));

        manager.loadAd();
        AdTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("onAdLoaded", events.get(0));
        assertTrue(manager.isReady());

        Activity resultScreen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(manager.showAd(resultScreen));
        // The network's full-screen ad screen is started from the result screen.
        AdTestSupport.waitFor(() -> shadowOf((android.app.Application) AdTestSupport.context()).peekNextStartedActivity() != null);
        Intent shown = shadowOf((android.app.Application) AdTestSupport.context()).getNextStartedActivity();
        assertEquals("standin.ads.StandInAdActivity", shown.getComponent().getClassName());
        // SHOW reaches the tracked analytics events only when it is in the log-event list that
        // initSdk waits for.
        AdTestSupport.waitFor(() -> AdTestSupport.trackedEvent("SHOW") != null);

        // Once the ad has made its impression, the next one is preloaded without a new request.
        Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class), shown).setup();
        AdTestSupport.waitFor(manager::isReady);
        // The manager becoming ready again must not have produced a second onAdLoaded.
        assertEquals(1, events.stream().filter("onAdLoaded"::equals).count());
    }
}
