/*
 * Turns SDK big-file results into LargeFileTarget items of type 4096 and passes them, with
 * progress and completion, to an XMTypeScanListener. Items whose path is null, empty or no longer
 * on disk are dropped. The display name falls back to the file name, and the category label is a
 * string resource chosen by the whitelist config from the path.
 */
package com.miui.cleaner.manager.engine.cm.callbacks;

import whitelist.WhiteListConfig;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.sdk.IBigFileCallback;

import java.io.File;

import app.clean.model.LargeFileTarget;

import app.util.FileSizeUtils;

public class BigFileScanCallBack extends IBigFileCallback.Stub {
   private Context mContext;
   private XMTypeScanListener mWrappeScanListener;

   public BigFileScanCallBack(Context context, XMTypeScanListener wrappeScanListener) {
      this.mContext = context;
      this.mWrappeScanListener = wrappeScanListener;
   }

   @Override
   public void onFindBigFileItem(String itemPath, String name, boolean cleanable, String summary) {
      if (itemPath != null) {
         if (!itemPath.isEmpty()) {
            if (this.mWrappeScanListener != null) {
               long size = FileSizeUtils.getFileSize(itemPath);
               File file = new File(itemPath);
               // A path the SDK reported that no longer exists on disk is skipped.
               if (!file.exists()) {
                  return;
               }

               LargeFileTarget target = new LargeFileTarget();
               target.setSize(size);
               // The SDK name is kept unless empty or "unknown"; for example "unknown" with path
               // /sdcard/a.zip gives the name "a.zip".
               if (!TextUtils.isEmpty(name) && !"unknown".equals(name)) {
                  target.setName(name);
               } else {
                  target.setName(file.getName());
               }

               target.setPath(itemPath);
               target.setFileName(itemPath);
               target.setType(4096);
               target.setSummary(summary);
               // The Integer from getDirLabel is unboxed and resolved as a string resource, so it
               // must be a valid id for any reported path.
               target.setCategory(this.mContext.getString(WhiteListConfig.getDirLabel(itemPath).intValue()));
               // The SDK's cleanable flag is used as given, while every item starts selected.
               target.setCleanable(cleanable);
               target.setSelected(true);
               this.mWrappeScanListener.onTargetScan(4096, itemPath, target);
            }
         }
      }
   }

   @Override
   public void onScanFinish() {
      XMTypeScanListener listener = this.mWrappeScanListener;
      if (listener != null) {
         listener.onTypeScanFinished(4096);
      }

   }

   @Override
   public boolean onScanItem(String path, int outFiles) {
      XMTypeScanListener listener = this.mWrappeScanListener;
      // Progress is forwarded as type 4096; with no listener it returns true.
      return listener != null ? listener.onScan(4096, path) : true;
   }

   @Override
   public void onStartScan(int bigFileType) {
   }
}
