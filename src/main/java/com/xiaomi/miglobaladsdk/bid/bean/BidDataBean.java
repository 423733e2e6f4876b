/*
 * Mutable holder for the fields of one bid. Values enter only through setters and come back
 * unchanged through getters, with no checks and no derived values. Every string stays null until
 * its setter runs.
 */
package com.xiaomi.miglobaladsdk.bid.bean;

public class BidDataBean {
    private String original;
    private String dsp;
    /**
     * Price starts at 0.0, so a bid whose price was never set reads as zero instead of failing.
     */
    private double price = 0.0d;
    private String adm;
    private String ext;
    private String nurl;
    private String burl;
    private String lurl;
    private String dspPlacementId;//每一个dsp对应的广告位id
    private String impid;
    private String iid;
    private String notification_data;

    public String getOriginal() {
        return original;
    }

    public String getDsp() {
        return dsp;
    }

    public double getPrice() {
        return price;
    }

    public String getAdm() {
        return adm;
    }

    public String getExt() {
        return ext;
    }

    public String getNurl() {
        return nurl;
    }

    public String getBurl() {
        return burl;
    }

    public String getLurl() {
        return lurl;
    }

    public String getImpid() {
        return impid;
    }

    public String getIid() {
        return iid;
    }

    public String getDspPlacementId() {
        return dspPlacementId;
    }

    public String getNotification_data() {
        return notification_data;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    /**
     * This price is separate from the price field in BidDspListBean, and nothing in either class
     * copies one into the other.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setNurl(String nurl) {
        this.nurl = nurl;
    }

    public void setBurl(String burl) {
        this.burl = burl;
    }

    public void setLurl(String lurl) {
        this.lurl = lurl;
    }

    public void setImpid(String impid) {
        this.impid = impid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public void setDspPlacementId(String dspPlacementId) {
        this.dspPlacementId = dspPlacementId;
    }

    public void setNotification_data(String notification_data) {
        this.notification_data = notification_data;
    }
}
