// Stand-in for an ad service: the Columbus ad SDK (plain stand-in, see standin.ads.StandInAds).
package com.zeus.gmc.sdk.mobileads.columbus.bid;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The bid token is the request's JSON (tag id, user, model, country), Base64 encoded. */
public class BidderTokenProvider {
    public static String getBidToken(Context context, String requestJson) {
        if (requestJson == null) {
            return null;
        }
        return Base64.encodeToString(requestJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
