/*
 * Callbacks through which AdPrefetcher reports an app-open ad's load result, paid value, click,
 * impression, show error and close.
 */
package com.xiaomi.mobileads.admob.AppOpen;

public interface AppOpenAdListener {
    void onAdLoaded();

    /** Called if fails to load ad. */
    void onAdFailedToLoad(int errorCode);

    void onAdPaidEvent(long adValueMicros, String currencyCode);

    void onAdClicked();

    void onAdImpression();

    void onAdShowError(String error);

    void onAdClosed();
}
