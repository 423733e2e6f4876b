/*
 * Keeps one shared CleanCloudHelper and builds a new residual cloud query or cache-backed local
 * query on each call. Each new object receives the current helper and is given the device id and
 * app version code before it is returned.
 */
package com.xiaomi.mecloud.core;

import android.content.Context;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.CloudQuery;
import com.xiaomi.mecloud.LocalQuery;
import com.xiaomi.mecloud.core.cache.CacheManager;
import com.xiaomi.mecloud.core.residual.ResidualCloudQueryImpl;

public class CloudFactory
{
  private static CleanCloudHelper helper;
  private static Object lock = new Object();

  public static void reset()
  {
  }

  public static void setHelper(CleanCloudHelper helper)
  {
    // A null helper is ignored, so once set the helper can be replaced but not cleared; until the
    // first call, queries receive a null helper.
    if (helper == null) {
      return;
    }
    synchronized (lock) {
      if (helper != CloudFactory.helper) {
        CloudFactory.helper = helper;
      }
    } }

  public static CloudQuery createCloudQuery()
  {
    Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
    // Fails fast with IllegalStateException when the application context is unavailable, before
    // any query object is built.
    if (context == null) {
      throw new IllegalStateException(
        "AppGlobalData.setApplicationContext()  needs to be calledbefore FenmeVexCloudFactroy.createResidualCloudQuery()");
    }

    ResidualCloudQueryImpl cloud = new ResidualCloudQueryImpl(context, helper);
    cloud.canDeleteResidual(DeviceInfo.getDeviceId(), DeviceInfo.getVersionCode());
    return cloud;
  }

  public static LocalQuery createLocalQuery()
  {
    Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
    if (context == null) {
      throw new IllegalStateException(
        "AppGlobalData.setApplicationContext()  needs to be calledbefore FenmeVexCloudFactroy.createResidualCloudQuery()");
    }

    CacheManager cache = new CacheManager(context, helper);
    cache.isCached(DeviceInfo.getDeviceId(), DeviceInfo.getVersionCode());
    return cache;
  }

  public static CleanCloudHelper getHelper() {
    synchronized (lock) {
      return helper; 
    }
  }
}
