/*
 * Static helpers that scale stored prices down by 1000 and replace unusable prices and currency
 * codes with defaults.
 */
package com.xiaomi.miglobaladsdk.advalue;

import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.math.BigDecimal;

public class AdValueUtils {

  private static final String TAG="ValueUtils";

  public static double convertMicros(double rawPrice) {
    double convertedValue;
    if (rawPrice >= 0) {
      try {
        BigDecimal bigDecimal = BigDecimal.valueOf(rawPrice);
        // Uses six decimals, half-up, so 0.0005 becomes 0.000001. Positive infinity passes the >=
        // 0 test, makes BigDecimal.valueOf throw and yields 0 from the catch; NaN fails the test
        // and yields -1.
        bigDecimal = bigDecimal.divide(BigDecimal.valueOf(1000),6, BigDecimal.ROUND_HALF_UP);
        convertedValue = bigDecimal.doubleValue();
      } catch (Exception e) {
        MLog.e(TAG, "Instance getValue Error", e);
        convertedValue = 0;
      }
    } else {
      convertedValue = -1;
    }
    return convertedValue;
  }

  /**
   * Replaces NaN and Infinite values with 0.
   */
  public static double sanitizePrice (double value) {
    if (Double.isNaN(value)){
      return 0;
    }
    if (Double.isInfinite(value)) {
      return 0;
    }
    return value;
  }

  /**
   * Returns default currency code if the input currencyCode string is empty.
   */
  public static String sanitizeCurrency(String currencyCode) {
    // TextUtils.isEmpty is true for null as well, so both null and "" give "USD".
    return (TextUtils.isEmpty(currencyCode)) ? "USD" : currencyCode;
  }
}
