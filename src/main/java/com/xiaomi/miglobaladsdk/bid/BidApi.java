/*
 * Contract each bid adapter implements: a token for the server-side auction, setup and bid
 * execution that report through a BidCallback, and win and loss notices keyed by request id.
 */
package com.xiaomi.miglobaladsdk.bid;

import android.content.Context;

import java.util.Map;

/**
 * 所有的bid adapter都需要实现BidApi的接口
 */
public interface BidApi {
    /**
     * 返回token，token在服务器竞价阶段会用到
     */
    String getBiddingToken(Context applicationContext, Object tokenInfo);

    void initBid(Context applicationContext, Map<String, Object> initInfo, BidCallback bidCallback);

    void executeBid(Context applicationContext, Map<String, Object> executeInfo, BidCallback bidCallback);

    /**
     * 竞价成功后调用
     */
    void notifyWin(String requestId, Map<String, Object> notifyInfo);

    /**
     * 竞价失败时调用
     */
    void notifyLose(String requestId, Map<String, Object> notifyInfo);
}
