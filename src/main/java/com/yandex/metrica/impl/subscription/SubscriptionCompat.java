/*
 * Converts a subscription's MCC and MNC strings to Integer, returning null when a code is absent
 * or not a number.
 */
package com.yandex.metrica.impl.subscription;

import android.annotation.TargetApi;
import android.telephony.SubscriptionInfo;

/**
 * The mobile country and network codes of a subscription, read as strings (API 29 and up).
 */
@TargetApi(29)
public final class SubscriptionCompat {
    private SubscriptionCompat() {
    }

    public static Integer getMcc(SubscriptionInfo info) {
        return parse(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return parse(info.getMncString());
    }

    private static Integer parse(String code) {
        try {
            // Integer.valueOf drops leading zeros, so an MNC of "01" becomes 1.
            return code == null ? null : Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
