package model;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.mu2ca;

public class InitPreferences {

  private static mu2ca settings = new mu2ca("common_ad_setting");

  public static String getAdvertisingId() {
    return settings.mʻ("advertising_id", "");
  }

  public static void setAdvertisingId(String advertisingId) {
    settings.mʼ("advertising_id", advertisingId);
  }

  public static boolean isLimitAdTrackingEnabled() {
    return settings.mʻ("limit_ad_tracking_enabled", true);
  }

  public static void setLimitAdTracking(boolean limitAdTrackingEnabled) {
    settings.mʼ("limit_ad_tracking_enabled", limitAdTrackingEnabled);
  }

  public static boolean isLimitAdTrackingSet() {
    return settings.mʻ("limit_ad_tracking_enabled");
  }

  public static String getUserAgent() {
    // Returns null when the http.agent system property is not set.
    String ua = System.getProperty("http.agent");
    MLog.d("ConfigRequestCommon", "UserAgent: " + ua);
    return ua;
  }

  public static boolean isFlagSet() {
    return settings.mʻ("flag", false);
  }

  /**
   * Only ever writes true; nothing in this class clears the flag.
   */
  public static void setFlag() {
    settings.mʼ("flag", true);
  }
}
