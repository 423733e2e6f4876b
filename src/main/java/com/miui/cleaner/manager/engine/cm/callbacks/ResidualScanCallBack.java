/*
 * Forwards SDK residual-file findings to an XMTypeScanListener as type 2 ScanItems, along with
 * progress and finish. The SDK's cleanable flag sets both cleanable and recommended, and its
 * fingerprint string is stored as the item's summary. Findings with a null name or a null or empty
 * path are dropped.
 */
package com.miui.cleaner.manager.engine.cm.callbacks;

import com.xiaomi.sdk.IResidualCallback;

import app.clean.model.ScanItem;

import app.util.FileSizeUtils;

public class ResidualScanCallBack extends IResidualCallback.Stub {
   private XMTypeScanListener mWrappeScanListener;

   public ResidualScanCallBack(XMTypeScanListener wrappeScanListener) {
      this.mWrappeScanListener = wrappeScanListener;
   }

   @Override
   public void onFindResidualItem(String itemPath, String name, boolean cleanable, String fingerPrint) {
      if (name != null) {
         if (itemPath != null) {
            if (!itemPath.isEmpty()) {
               if (this.mWrappeScanListener != null) {
                  // Size is measured from the path when the finding arrives, not supplied by the
                  // SDK.
                  long size = FileSizeUtils.getFileSize(itemPath);
                  ScanItem item = new ScanItem();
                  item.setType(2);
                  item.setPath(itemPath);
                  item.setFileName(itemPath);
                  item.setCleanable(cleanable);
                  // Recommended follows the SDK's cleanable flag, while every item starts
                  // selected.
                  item.setRecommended(cleanable);
                  item.setSummary(fingerPrint);
                  item.setName(name);
                  item.setSize(size);
                  item.setSelected(true);
                  this.mWrappeScanListener.onTargetScan(2, itemPath, item);
               }
            }
         }
      }
   }

   @Override
   public void onResidualScanFinish() {
      XMTypeScanListener listener = this.mWrappeScanListener;
      if (listener != null) {
         listener.onTypeScanFinished(2);
      }

   }

   @Override
   public boolean onScanItem(String path, int outFiles) {
      XMTypeScanListener listener = this.mWrappeScanListener;
      // Progress is forwarded as type 2; with no listener it returns true.
      return listener != null ? listener.onScan(2, path) : true;
   }

   @Override
   public void onStartScan(int bigFileType) {
   }
}
