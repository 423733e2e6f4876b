// Stand-in for an ad service: Meta Audience Network (plain stand-in, see standin.ads.StandInAds).
package com.facebook.ads;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Gives this install's bidder token: a random id made once per process, Base64 encoded. */
public class BidderTokenProvider {
    private static final String TOKEN = Base64.encodeToString(
            UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

    public static String getBidderToken(Context context) {
        return TOKEN;
    }
}
