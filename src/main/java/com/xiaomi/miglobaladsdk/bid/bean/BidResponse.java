/*
 * Holds a parsed bid response with its bid list, DSP list, floor price and request metadata. It
 * also tracks its own age, so callers can ask whether it has outlived its expire window in
 * minutes.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

import java.util.ArrayList;

public class BidResponse {
    private String bidid;
    private String cur;
    private ArrayList<BidDataBean> bids;
    private ArrayList<BidDspListBean> dspList; // dsp的信息列表
    private double dynamicFloorPrice;//底价
    private int expire;//自定义对象过期时间,单位为分钟
    /**
     * Creation time is stamped when the object is built, so the expiry clock starts at
     * construction unless setCreateTime replaces it.
     */
    private long createTime = System.currentTimeMillis();
    private String requestId;
    private String winBidder;

    public String getBidid() {
        return bidid;
    }

    public String getCur() {
        return cur;
    }

    public ArrayList<BidDataBean> getBids() {
        return bids;
    }

    public ArrayList<BidDspListBean> getDspList() {
        return dspList;
    }

    public double getDynamicFloorPrice() {
        return dynamicFloorPrice;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getWinBidder() {
        return winBidder;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public void setBids(ArrayList<BidDataBean> bids) {
        this.bids = bids;
    }

    public void setDspList(ArrayList<BidDspListBean> dspList) {
        this.dspList = dspList;
    }

    public void setDynamicFloorPrice(double dynamicFloorPrice) {
        this.dynamicFloorPrice = dynamicFloorPrice;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setWinBidder(String winBidder) {
        this.winBidder = winBidder;
    }

    /**
     * Age is measured from createTime. A zero or negative expire means the response never expires.
     * With expire 5 the limit is 300000 ms, so a response built 301 seconds ago is expired and one
     * built 299 seconds ago is not.
     */
    public boolean isExpired() {
        if (expire <= 0) {
            return false;
        }
        return (System.currentTimeMillis() - createTime) > expire * 60 * 1000 ? true : false;
    }
}
