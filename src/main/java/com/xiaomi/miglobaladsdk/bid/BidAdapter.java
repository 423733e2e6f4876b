/*
 * Gives every BidApi method an empty body, with getBiddingToken returning null, so a concrete
 * adapter overrides only the calls it supports; BidRequest creates subclasses by class name and
 * asks them for bidding tokens.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;

import java.util.Map;

public abstract class BidAdapter implements BidApi {

    @Override
    public void notifyWin(String requestId, Map<String, Object> notifyInfo) {
    }

    @Override
    public void notifyLose(String requestId, Map<String, Object> notifyInfo) {
    }

    @Override
    public String getBiddingToken(Context context, Object tokenInfo) {
        return null;
    }

    @Override
    public void initBid(Context context, Map<String, Object> initInfo, BidCallback bidCallback) {
    }

    @Override
    public void executeBid(Context context, Map<String, Object> executeInfo, BidCallback bidCallback) {
    }
}
