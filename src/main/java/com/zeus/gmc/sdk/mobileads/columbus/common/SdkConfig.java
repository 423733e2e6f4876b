/*
 * Compile-time constants; a static final boolean is inlined into its callers, so changing it needs
 * them recompiled.
 */
package com.zeus.gmc.sdk.mobileads.columbus.common;

/**
 * Build switches of the Columbus SDK part.
 */
public final class SdkConfig {
    /** Whether events and requests go to the staging configuration instead of the live one. */
    public static final boolean USE_STAGING = false;

    private SdkConfig() {
    }
}
