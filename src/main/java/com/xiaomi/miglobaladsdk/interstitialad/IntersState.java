/*
 * Six event kinds with no data attached. Their ordinals follow the declared order, with LOADED at
 * 0.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

/** An interstitial event as GlobalIntersManagerHolder passes it to its observers. */
public enum IntersState {
    LOADED, FAIL, DISPLAY, CLICK, DISMISS, DISLIKE
}
