/*
 * Estimated value of an impression, held as a price and a currency code that are both sanitized on
 * every write. AdImpressValue updates it in place through the package-private setters.
 */
package com.xiaomi.miglobaladsdk.advalue;

/**
 * AdValue represents the estimated value of an ad impression.
 */
public class AdValue {
  private String mCurrencyCode;
  private double mPrice;

  public AdValue(double price, String currencyCode) {
    mPrice = AdValueUtils.sanitizePrice(price);
    mCurrencyCode = AdValueUtils.sanitizeCurrency(currencyCode);
  }

  public String getCurrencyCode() {
    return mCurrencyCode;
  }

  /**
   * @return ad价值(除以1000返回，保留6位小数点)
   */
  public double getPrice() {
    // A stored 1234.5 returns 1.2345; a negative stored price returns -1.
    return AdValueUtils.convertMicros(mPrice);
  }

  void setCurrencyCode(String currencyCode) {
    this.mCurrencyCode = AdValueUtils.sanitizeCurrency(currencyCode);
  }

  void setPrice(double price) {
    this.mPrice = AdValueUtils.sanitizePrice(price);
  }
}
