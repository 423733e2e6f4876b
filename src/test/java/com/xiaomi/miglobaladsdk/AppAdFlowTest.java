/*
 * Follows the app's ad path from start to end. Once the shared server is up and the Application's
 * own ad init has settled, MainActivity is created. The test then waits for AdManager's init live
 * data, and after it the interstitial live data, to turn true. Finally it calls showInterstitialAd
 * itself and checks which activity the main screen started.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Intent;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own ad flow: the Application inits the SDK, the main screen requests the result
 * screen's interstitial once init has finished, and the result screen shows it when it is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdFlowTest {

    @Test
    public void interstitialIsRequestedAfterInitAndShownOnTheResultScreen() throws Exception {
        // Called for its side effect of setting the server property; the returned server is not
        // used.
        AdTestSupport.server();
        AdManager adManager = AdManager.Companion.getInstance();
        // This Application's own ad init ends first.
        AdTestSupport.waitForAppInit();
        // The main screen's scan reads the external storage, which the host starts without.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Init must report true first, because the interstitial request only follows it.
        AdTestSupport.waitFor(() -> Boolean.TRUE.equals(adManager.getInitLiveData().getValue()));
        AdTestSupport.waitFor(() -> Boolean.TRUE.equals(adManager.getInterstitialLiveData().getValue()));

        // As ResultFragment.showAd does when the interstitial live data turns true.
        adManager.showInterstitialAd(main);
        // peek leaves the intent in the queue, so getNextStartedActivity can take it on the next
        // line.
        AdTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals("standin.ads.StandInAdActivity", shown.getComponent().getClassName());
    }
}
