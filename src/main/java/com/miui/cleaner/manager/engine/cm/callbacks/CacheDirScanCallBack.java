/*
 * Adapts SDK cache-directory callbacks into ScanItems of a type chosen by the caller, so one class
 * serves several cache scan types. Each found directory gets its size, a default name when the SDK
 * gives none, a cleanable flag from the package whitelist and app info from an AppInfoCache kept
 * for the callback's lifetime. Progress and finish calls are forwarded under the same type.
 */
package com.miui.cleaner.manager.engine.cm.callbacks;

import android.content.Context;

import com.miui.cleaner.go.R;
import com.xiaomi.sdk.ICacheCallback;

import app.clean.model.AppInfoCache;
import app.clean.model.ScanItem;

import app.util.FileSizeUtils;

import whitelist.WhiteListConfig;

public class CacheDirScanCallBack extends ICacheCallback.Stub {
   private Context mContext;
   /**
    * Created once per callback and queried for every found item's package.
    */
   private AppInfoCache mAppInfoCache;
   /**
    * Type tag stamped on every item, progress call and finish call this callback forwards.
    */
   private int mScanType;
   private XMTypeScanListener mWrappeScanListener;

   public CacheDirScanCallBack(Context context, int type, XMTypeScanListener wrappeScanListener) {
      this.mContext = context;
      this.mScanType = type;
      this.mWrappeScanListener = wrappeScanListener;
      this.mAppInfoCache = new AppInfoCache();
   }

   @Override
   public void onCacheScanFinish() {
      XMTypeScanListener listener = this.mWrappeScanListener;
      if (listener != null) {
         listener.onTypeScanFinished(this.mScanType);
      }

   }

   @Override
   public void onFindCacheItem(String cacheType, String cacheDir, String packageName, boolean mainChecked, String uniqueTag, String summary) {
      // Items without a package name or with a null or empty directory are dropped; a missing
      // cacheType is allowed and filled in below.
      if (packageName != null) {
         if (cacheDir != null) {
            if (!cacheDir.isEmpty()) {
               if (this.mWrappeScanListener != null) {
                  long size = FileSizeUtils.getFileSize(cacheDir);
                  ScanItem item = new ScanItem();
                  if (cacheType == null || cacheType.isEmpty()) {
                     // A null or empty cache type is replaced by the localized default label.
                     cacheType = this.mContext.getString(R.string.default_cache_type);
                  }

                  item.setType(this.mScanType);
                  item.setPath(cacheDir);
                  item.setFileName(cacheDir);
                  item.setSummary(summary);
                  item.setPackageName(packageName);
                  item.setName(cacheType);
                  item.setSize(size);
                  item.setSelected(true);
                  // The whitelist decides cleanable from the package and the SDK's mainChecked
                  // flag; recommended then mirrors that result, while selected is always true.
                  item.setCleanable(WhiteListConfig.getInstance(this.mContext).isPackageAllowed(packageName, mainChecked));
                  item.setRecommended(item.isCleanable());
                  item.setAppInfo(this.mAppInfoCache.getAppInfo(this.mContext, packageName));
                  this.mWrappeScanListener.onTargetScan(this.mScanType, cacheDir, item);
               }
            }
         }
      }
   }

   @Override
   public boolean onScanItem(String path, int outFiles) {
      XMTypeScanListener listener = this.mWrappeScanListener;
      // Progress is forwarded under mScanType; with no listener it returns true.
      return listener != null ? listener.onScan(this.mScanType, path) : true;
   }

   @Override
   public void onStartScan(int outFiles) {
   }
}
