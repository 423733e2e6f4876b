/*
 * Receives the outcome of a bid: either a parsed response or an error code.
 */
package com.xiaomi.miglobaladsdk.bid;

import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;

public interface BidCallback {

    void bidSuccess(BidResponse bidResponse);

    void bidFailed(int errorCode);
}
