/*
 * Supplies the Facebook bidder token for bidding: getBiddingToken asks BidderTokenProvider for a
 * token using the given context and ignores its second argument, and initBid keeps the base class
 * behaviour.
 */
package com.xiaomi.mobileads.facebook;

import android.content.Context;

import com.facebook.ads.BidderTokenProvider;
import com.xiaomi.miglobaladsdk.bid.BidAdapter;
import com.xiaomi.miglobaladsdk.bid.BidCallback;

import java.util.Map;

public class FacebookBidAdapter extends BidAdapter {
    @Override
    public String getBiddingToken(Context context, Object o) {
        return BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public void initBid(Context context, Map<String, Object> map, BidCallback bidCallback) {
        super.initBid(context, map, bidCallback);
    }
}
