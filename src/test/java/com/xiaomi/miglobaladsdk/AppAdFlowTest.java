package com.xiaomi.miglobaladsdk;

import android.content.Intent;

import com.miui.cleaner.MainActivity;
import com.miui.cleaner.ads.AdManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own ad flow: the Application inits the SDK, the main screen requests the result
 * screen's interstitial once init has finished, and the result screen shows it when it is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAdFlowTest {

    @Test
    @SuppressWarnings("unchecked")
    public void interstitialIsRequestedAfterInitAndShownOnTheResultScreen() throws Exception {
        AdTestSupport.server();
        AdManager adManager = AdManager.Companion.getInstance();
        // This Application's own ad init ends first; an earlier test's main screen left its
        // interstitial request in the SDK, which outlives a test.
        AdTestSupport.waitForAppInit();
        adManager.releaseAds();
        // Robolectric leaves the main screens of earlier tests resumed: their result screens
        // still observe the app's interstitial and would show this test's ad on their screen;
        // the value their loads left is cleared too.
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        List<Observer<? super Boolean>> left = new ArrayList<>();
        for (Object entry : (Iterable<?>) observers.get(adManager.getInterstitialLiveData())) {
            left.add((Observer<? super Boolean>) ((Map.Entry<?, ?>) entry).getKey());
        }
        left.forEach(adManager.getInterstitialLiveData()::removeObserver);
        ((MutableLiveData<Boolean>) adManager.getInterstitialLiveData()).setValue(null);
        // The main screen's scan reads the external storage, which the host starts without.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AdTestSupport.waitFor(() -> Boolean.TRUE.equals(adManager.getInitLiveData().getValue()));
        AdTestSupport.waitFor(() -> Boolean.TRUE.equals(adManager.getInterstitialLiveData().getValue()));

        // As ResultFragment.showAd does when the interstitial live data turns true.
        adManager.showInterstitialAd(main);
        AdTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals("standin.ads.StandInAdActivity", shown.getComponent().getClassName());
    }
}
