/*
 * Pairs an ad platform name with an ad type in two public mutable fields; the no-arg constructor
 * leaves both null.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

public class BidAdapterBean {

    /**
     * 广告平台名称
     */
    public String mAdapterName;
    /**
     * 广告类型
     */
    public String mType;

    public BidAdapterBean() {
    }

    public BidAdapterBean(String adapterName, String type) {
        mAdapterName = adapterName;
        mType = type;
    }
}
