/*
 * Receives ad-directory scan results from the SDK callback binder and forwards them to an
 * XMTypeScanListener as type 8 items. Each found directory is sized, checked against the AD
 * whitelist and passed on as a selected ScanItem. Completion comes either from the SDK's finish
 * callback or from a ScanTaskManager countdown registered in the constructor. An AtomicBoolean
 * lets the listener hear onTypeScanFinished(8) once, and after that point found items and progress
 * calls are dropped.
 */
package com.miui.cleaner.manager.engine.cm.callbacks;

import whitelist.WhiteListConfig;
import whitelist.WhitelistType;

import android.util.Log;

import androidx.annotation.MainThread;

import app.resources.EventBus;

import com.miui.cleaner.Application;
import com.xiaomi.sdk.IAdDirCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import app.clean.model.ScanItem;

import app.util.FileSizeUtils;
import app.util.ScanTaskManager;

public class AdDirScanCallBack extends IAdDirCallback.Stub implements ScanTaskManager.CountDownTarget {
   /**
    * Set by the first notifyFinished call that has a listener; onFindAdDir and onScanItem check it
    * to stop forwarding.
    */
   private final AtomicBoolean mFinished = new AtomicBoolean();
   /**
    * Handle returned by addTarget, kept so the countdown can be removed when the SDK finishes
    * first.
    */
   private final int mTag;
   private final XMTypeScanListener mWrappeScanListener;

   public AdDirScanCallBack(XMTypeScanListener listener) {
      this.mWrappeScanListener = listener;
      // If the SDK never reports completion, the countdown finishes the scan after 20 seconds.
      this.mTag = ScanTaskManager.getInstance().addTarget(this, 20000L);
   }

   /**
    * compareAndSet lets only the first of the SDK callback and the countdown report; the second
    * call does nothing. With a null listener nothing is reported and the flag stays false. Only
    * the callback path removes the countdown, since on the countdown path it has already fired.
    */
   private void notifyFinished(boolean fromCallback) {
      if (this.mWrappeScanListener != null && this.mFinished.compareAndSet(false, true)) {
         StringBuilder message = new StringBuilder();
         message.append("finished by normal=");
         message.append(fromCallback);
         Log.i("AdDirScanCallBack", message.toString());
         this.mWrappeScanListener.onTypeScanFinished(8);
         if (fromCallback) {
            ScanTaskManager.getInstance().removeTarget(this.mTag);
         }
      }

   }

   public final int getTag() {
      return this.mTag;
   }

   @Override
   public void onAdDirScanFinish() {
      this.notifyFinished(true);
   }

   @Override
   @MainThread
   public void onCountDownFinished() {
      // The finish is handed to EventBus.executeLight instead of running directly in this
      // main-thread callback.
      EventBus.getInstance().executeLight(() -> this.notifyFinished(false));
   }

   @Override
   public void onFindAdDir(String adLabel, String adDir) {
      XMTypeScanListener listener = this.mWrappeScanListener;
      if (listener != null) {
         if (adLabel != null) {
            if (adDir != null) {
               if (!adDir.isEmpty()) {
                  // Early exit skips the file size computation once the scan is finished.
                  if (this.mFinished.get()) {
                     return;
                  }

                  long size = FileSizeUtils.getFileSize(adDir);
                  ScanItem item = new ScanItem();
                  item.setType(8);
                  item.setPath(adDir);
                  item.setFileName(adDir);
                  item.setName(adLabel);
                  item.setSize(size);
                  // Whitelisted directories are still reported, only marked not cleanable.
                  if (WhiteListConfig.getInstance(Application.getContext()).isWhiteListed(WhitelistType.AD, adDir)) {
                     item.setCleanable(false);
                  } else {
                     item.setCleanable(true);
                  }

                  item.setSelected(true);
                  // Checked again because measuring the directory takes time and the countdown may
                  // finish meanwhile; the item is then dropped.
                  if (!this.mFinished.get()) {
                     listener.onTargetScan(8, adDir, item);
                  }
               }
            }
         }
      }
   }

   @Override
   public boolean onScanItem(String path, int outFiles) {
      // While running, returns the listener's answer; with no listener or after finishing it
      // returns true.
      return this.mWrappeScanListener != null && !this.mFinished.get() ? this.mWrappeScanListener.onScan(8, path) : true;
   }

   @Override
   public void onStartScan(int dirType) {
   }
}
