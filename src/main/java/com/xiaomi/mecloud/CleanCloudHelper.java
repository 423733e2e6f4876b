/*
 * Default cloud-clean helper whose account, sync and permission queries return fixed values, so
 * callers get null tokens and user ids, a disabled and not-syncing state and no permissions; only
 * isInIndia does real work.
 */
package com.xiaomi.mecloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.device.DeviceInfo;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;

public class CleanCloudHelper
{
  private static final String TAG = "CleanCloud";

  public String getDeviceName()
  {
    return "";
  }

  public void saveCredentials(String id, String token)
  {
  }

  public String getToken()
  {
    return null;
  }

  public boolean isEnabled()
  {
    return false;
  }

  public String getUserId()
  {
    return null;
  }

  public String getLanguage()
  {
    return "en";
  }

  /**
   * Decides India from the SIM mobile country code when one is available, otherwise from the
   * country stored in the app's locale preference, and logs each input and the final answer.
   */
  public boolean isInIndia()
  {
    boolean bRet = false;
    Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
    String mcc = DeviceInfo.getMcc(context);
    Log.d("CleanCloud", "isInIndia,mcc=" + mcc);

    if (TextUtils.isEmpty(mcc))
    {
      AppPreferences appPr = AppPreferences.getInstance(context);
      String strCountryCode = appPr.getLocaleInfo(context).getCountry();
      Log.d("CleanCloud", "isInIndia,country code=" + strCountryCode);

      // The comparison ignores case, so a stored country that differs from LocaleInfo.regionIN
      // only in letter case still counts as India.
      bRet = strCountryCode.equalsIgnoreCase(LocaleInfo.regionIN);
    }
    else
    {
      // 404, 405 and 406 are the mobile country codes of India
      if ((mcc.equalsIgnoreCase("404")) 
        ||(mcc.equalsIgnoreCase("405"))
        || (mcc.equalsIgnoreCase("406")))
      {
         bRet = true;       
      }
    }

    Log.d("CleanCloud", "isInIndia bRet=" + bRet);
    return bRet;
  }

  public boolean isSyncing()
  {
    return false;
  }

  public boolean isAllowed(String service, String permission)
  {
    return false;
  }

  public boolean isSupported(Context context)
  {
    return true;
  }
}
