/*
 * Static pass-through to CloudFactory for creating cloud and local queries and for getting,
 * setting or resetting the shared helper, plus access to the application context from the app
 * singleton; it keeps no state of its own.
 */
package com.xiaomi.mecloud;

import android.content.Context;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.mecloud.core.CloudFactory;

public class CleanCloudFactory
{
  public static Context getContext()
  {
    return XiaomiSecurityApplication.getInstance().getApplicationContext();
  }

  public static CloudQuery createCloudQuery()
  {
    return CloudFactory.createCloudQuery();
  }

  public static CleanCloudHelper getHelper()
  {
    return CloudFactory.getHelper();
  }

  public static LocalQuery createLocalQuery()
  {
    return CloudFactory.createLocalQuery();
  }

  public static void reset()
  {
    CloudFactory.reset();
  }

  public static void setHelper(CleanCloudHelper helper)
  {
    CloudFactory.setHelper(helper);
  }
}
