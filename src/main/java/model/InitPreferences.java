package model;

import com.miui.zeus.logger.MLog;
import com.xiaomi.utils.PreferenceHelper;

public class InitPreferences {

  private static PreferenceHelper settings = new PreferenceHelper("common_ad_setting");

  public static String getAdvertisingId() {
    return settings.getString("advertising_id", "");
  }

  public static void setAdvertisingId(String advertisingId) {
    settings.putString("advertising_id", advertisingId);
  }

  public static boolean isLimitAdTrackingEnabled() {
    return settings.getBoolean("limit_ad_tracking_enabled", true);
  }

  public static void setLimitAdTracking(boolean limitAdTrackingEnabled) {
    settings.putBoolean("limit_ad_tracking_enabled", limitAdTrackingEnabled);
  }

  public static boolean isLimitAdTrackingSet() {
    return settings.contains("limit_ad_tracking_enabled");
  }

  public static String getUserAgent() {
    // Returns null when the http.agent system property is not set.
    String ua = System.getProperty("http.agent");
    MLog.d("ConfigRequestCommon", "UserAgent: " + ua);
    return ua;
  }

  public static boolean isFlagSet() {
    return settings.getBoolean("flag", false);
  }

  /**
   * Only ever writes true; nothing in this class clears the flag.
   */
  public static void setFlag() {
    settings.putBoolean("flag", true);
  }
}
