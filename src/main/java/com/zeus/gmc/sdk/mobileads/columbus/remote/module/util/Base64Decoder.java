package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

/**
 * Unhides a literal the SDK keeps encoded in its code. This project unhides none of its own
 * literals (DEVELOPERS.md), so the text is given back as it is.
 */
public final class Base64Decoder {
    private Base64Decoder() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
