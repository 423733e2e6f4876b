package com.miui.cleaner.ads;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for the app's ad layer (AdManager.kt of issue 11, not on this branch), with only what
 * the result screen calls: no interstitial ever becomes ready and nothing is shown or reported.
 * Delete this folder (stubs/java/com/miui/cleaner/ads) when issue 11's AdManager is merged.
 */
public class AdManager {
    public static final Companion Companion = new Companion();

    private final MutableLiveData<Boolean> interstitialLiveData = new MutableLiveData<>(false);

    public static final class Companion {
        private final AdManager instance = new AdManager();

        public AdManager getInstance() {
            return instance;
        }
    }

    public LiveData<Boolean> getInterstitialLiveData() {
        return interstitialLiveData;
    }

    public void reportPv() {
    }

    public void showInterstitialAd(Activity activity) {
    }
}
