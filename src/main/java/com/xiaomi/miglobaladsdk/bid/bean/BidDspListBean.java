/*
 * Describes one DSP entry with its own price, ratio and price type plus an optional nested
 * BidDataBean, and orders entries by that price from highest to lowest.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

public class BidDspListBean implements Comparable<BidDspListBean>{
    private BidDataBean bidDataBean;
    private String adInfos;
    private String dsp;
    private String dspPlacementId;
    private double price;
    private double ratio;
    private int priceType;

    public String getAdInfos() {
        return adInfos;
    }

    public String getDspPlacementId() {
        return dspPlacementId;
    }

    public String getDsp() {
        return dsp;
    }

    public double getPrice() {
        return price;
    }

    public double getRatio() {
        return ratio;
    }

    public int getPriceType() {
        return priceType;
    }


    public BidDataBean getBidDataBean() {
        return bidDataBean;
    }

    public void setAdInfos(String adInfos) {
        this.adInfos = adInfos;
    }

    public void setDspPlacementId(String dspPlacementId) {
        this.dspPlacementId = dspPlacementId;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }


    public void setPrice(double price) {
        this.price = price;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }


    public void setBidDataBean(BidDataBean bidDataBean) {
        this.bidDataBean = bidDataBean;
    }

    /**
     * The arguments to Double.compare are swapped, so sorting gives descending price: entries
     * priced 1.5 and 3.0 sort as 3.0 then 1.5. Equal prices compare as 0. Only this object's own
     * price field is read, never the price inside the nested BidDataBean.
     */
    @Override
    public int compareTo(BidDspListBean bidDspListBean) {
        return Double.compare(bidDspListBean.getPrice(), this.getPrice());
    }
}
