package com.zeus.gmc.sdk.mobileads.columbus.cmpLib;

/**
 * A listener an app hands to CMPLib.onCreate (kept by CMPConsent, not called).
 */
public interface ConsentListener {
}
