/*
 * Holds the pricing details of one ad impression and keeps a nested AdValue in step with them.
 * Each price or currency setter sanitizes its input through AdValueUtils, makes sure the AdValue
 * exists, then copies the value into it. setPrice and setRawPrice write the same AdValue price, so
 * the last call decides what getAdValue().getPrice() returns after its division by 1000.
 */
package com.xiaomi.miglobaladsdk.advalue;

/**
 * Details information about the value of an ad impression.
 */
public class AdImpressValue {
  private double rawPrice; // price(raw price)
  private double price;
  private int priceType;
  private String currencyCode; // currencyCode
  private String requestId;
  private AdValue adValue;

  public AdImpressValue() {
    initAdValue();
  }

  /**
   * Creates the AdValue only once, from the current fields. With the no-arg constructor these are
   * price 0 and a null currency, which AdValue turns into "USD".
   */
  private void initAdValue(){
    if(adValue == null) {
      adValue = new AdValue(price, currencyCode);
    }

  }

  public AdValue getAdValue() {
    return adValue;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public double getPrice() {
    return price;
  }

  public int getPriceType() {
    return priceType;
  }

  public double getRawPrice() {
    return rawPrice;
  }

  public String getRequestId() {
    return requestId;
  }

  @Override
  public String toString() {
    return "AdValue{"
        + "price=" + price
        + ", priceType=" + priceType
        + ", currencyCode='" + currencyCode + '\''
        + ", requestId='" + requestId + '\''
        + '}';
  }

  public void setPrice(double price) {
    this.price = AdValueUtils.sanitizePrice(price);
    initAdValue();
    adValue.setPrice(this.price);
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }


  public AdImpressValue(double price, int priceType, String currencyCode, String requestId) {
    this.price = AdValueUtils.sanitizePrice(price);
    this.priceType = priceType;
    this.currencyCode = AdValueUtils.sanitizeCurrency(currencyCode);
    this.requestId = requestId;
    initAdValue();
  }

  /**
   * @param rawPrice 乘了1000的原始价格
   */
  public void setRawPrice(double rawPrice) {
    this.rawPrice = AdValueUtils.sanitizePrice(rawPrice);
    initAdValue();
    // Passes the unsanitized argument, but AdValue.setPrice sanitizes it again; setRawPrice(2500)
    // makes getAdValue().getPrice() return 2.5.
    adValue.setPrice(rawPrice);
  }

  public void setPriceType(int priceType) {
    this.priceType = priceType;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = AdValueUtils.sanitizeCurrency(currencyCode);
    initAdValue();
    adValue.setCurrencyCode(this.currencyCode);
  }
}
