/*
 * Four show callbacks: completion, click, skip, and a show error that carries only a message
 * string.
 */
package com.xiaomi.miglobaladsdk.appopenad;

/**
 * What the app-open screen tells its session while and after it shows an ad.
 */
public interface AdShowListener {
    void onAdCompleted();

    void onAdClicked();

    void onAdSkipped();

    void onAdShowError(String msg);
}
