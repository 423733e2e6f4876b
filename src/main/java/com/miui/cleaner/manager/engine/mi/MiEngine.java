/*
 * Runs a scan request by starting one AbsScanner per requested type through EventBus.executeHeavy
 * and relaying scanner events to an EngineScanListener. All scanners share one inner
 * MyScanListener, which forwards progress, items and type start and finish unless the engine is
 * canceled. Each finished type, and each requested type with no scanner, increments a counter;
 * when it reaches the number of requested ranges the listener gets one onScanFinished, or
 * onScanCanceled if cancelScan ran. cancelScan stops running scanners and reports at once, and a
 * flag under mFinishLock keeps any later report from repeating it.
 */
package com.miui.cleaner.manager.engine.mi;

import android.content.Context;
import android.util.Log;

import com.miui.cleaner.manager.engine.AbsEngine;
import com.miui.cleaner.manager.engine.mi.scanner.AbsScanner;
import com.miui.cleaner.manager.engine.mi.scanner.AdditonDirScanner;
import com.miui.cleaner.manager.engine.mi.scanner.ApkScanner;
import com.miui.cleaner.manager.engine.mi.scanner.LargeFileScanner;
import com.miui.cleaner.manager.engine.mi.scanner.SystemCacheScanner;
import com.miui.cleaner.manager.engine.mi.scanner.VideoScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.clean.model.AppInfoCache;
import app.clean.model.ScanItem;

import scan.CacheScanner;
import scan.CleanRequest;

import app.resources.EventBus;

public class MiEngine extends AbsEngine {
   private static final String TAG = "MiEngine";
   public static final int UPDATE_TYPE_CHECK_FAILED = 1;
   public static final int UPDATE_TYPE_NO_UPDATE = 3;
   public static final int UPDATE_TYPE_SUCCESS = 0;
   public static final int UPDATE_TYPE_UPDATE_FAILED = 2;
   private AbsEngine.EngineScanListener mEngineScanListener;
   /**
    * Atomic because scanners report their finish from worker threads.
    */
   private AtomicInteger mFinishedScannedCount = new AtomicInteger();
   private Object mFinishLock = new Object();
   private boolean mIsCanceled = false;
   /**
    * Guarded by mFinishLock; once true, no further finish or cancel report is sent.
    */
   private boolean mIsFinished = false;
   private AbsScanner.ScanListener mScanListener;
   private int mScanCount = 0;
   /**
    * Also the lock for adding and canceling scanners; scanners are not removed when they finish,
    * so cancelScan reaches every one started.
    */
   private List<AbsScanner> mRunningScanner = new ArrayList<>();

   public MiEngine(Context context, AbsEngine.EngineScanListener listener) {
      super(context);
      this.mScanListener = new MyScanListener();
      this.mEngineScanListener = listener;
   }

   /**
    * The first caller, either cancelScan or the last finished type, reports under the lock and
    * later calls do nothing. The choice between onScanCanceled and onScanFinished depends on
    * mIsCanceled at that moment. With a null listener nothing is reported and the flag stays
    * false.
    */
   private void notifyScanFinished() {
      synchronized (this.mFinishLock) {
         if (!this.mIsFinished && this.mEngineScanListener != null) {
            StringBuilder message = new StringBuilder();
            message.append("MiEngine ");
            message.append(this.hashCode());
            message.append(" scan finished");
            Log.i("MiEngine", message.toString());
            if (this.mIsCanceled) {
               this.mEngineScanListener.onScanCanceled(this);
            } else {
               this.mEngineScanListener.onScanFinished(this);
            }

            this.mIsFinished = true;
         }
      }
   }

   private void release() {
   }

   /**
    * Example: a request for types 4, 16 and 512 sets mScanCount to 3; type 512 has no scanner and
    * counts 1 at once, and when scanners 4 and 16 finish the count reaches 3 and the finish is
    * reported. The equality test fires only at that exact count.
    */
   private void verifyAlreadyFinish() {
      // mScanCount is the number of requested ranges, including types with no scanner here; such a
      // type counts as finished when it is skipped.
      if (this.mFinishedScannedCount.incrementAndGet() == this.mScanCount) {
         this.notifyScanFinished();
         this.release();
      }

   }

   @Override
   public void cancelScan() {
      StringBuilder message = new StringBuilder();
      message.append("MiEngine ");
      message.append(this.hashCode());
      message.append(" try cancel");
      Log.i("MiEngine", message.toString());
      // Set before canceling scanners so events they raise meanwhile are no longer forwarded by
      // MyScanListener.
      this.mIsCanceled = true;
      synchronized (this.mRunningScanner) {
         for (AbsScanner scanner : this.mRunningScanner) {
            scanner.cancelScan();
         }
      }

      // Cancel is reported without waiting for scanners to finish; their later finish calls hit
      // the guard in notifyScanFinished.
      this.notifyScanFinished();
   }

   @Override
   public void startScan(CleanRequest request) {
      StringBuilder message = new StringBuilder();
      message.append("MiEngine ");
      message.append(this.hashCode());
      message.append(" startScan");
      Log.i("MiEngine", message.toString());
      HashMap<Integer, CleanRequest.ScanRange> ranges = request.getScanRanges();
      // Set before any scanner starts, so a scanner that finishes quickly is compared against the
      // full total. A request with no ranges starts no scanner and never reaches
      // verifyAlreadyFinish.
      this.mScanCount = ranges.size();
      AbsEngine.EngineScanListener listener = this.mEngineScanListener;
      if (listener != null) {
         listener.onScanStarted(this);
      }

      // Holding the lock for the whole loop keeps cancelScan from iterating the list while
      // scanners are added.
      synchronized (this.mRunningScanner) {
         for (Map.Entry<Integer, CleanRequest.ScanRange> entry : ranges.entrySet()) {
            int type = entry.getKey();
            AbsScanner scanner;
            // Type mapping: 4 SystemCacheScanner, 16 ApkScanner, 64 CacheScanner, 128
            // LargeFileScanner, 256 VideoScanner, 1024 AdditonDirScanner; any other type has no
            // scanner.
            if (type != 4) {
               if (type != 16) {
                  if (type != 64) {
                     if (type != 128) {
                        if (type != 256) {
                           if (type != 1024) {
                              scanner = null;
                           } else {
                              scanner = new AdditonDirScanner(this.getContext(), this.mScanListener);
                           }
                        } else {
                           scanner = new VideoScanner(this.getContext(), this.mScanListener);
                        }
                     } else {
                        scanner = new LargeFileScanner(this.getContext(), this.mScanListener);
                     }
                  } else {
                     scanner = new CacheScanner(this.getContext(), this.mScanListener);
                  }
               } else {
                  scanner = new ApkScanner(this.getContext(), this.mScanListener);
               }
            } else {
               scanner = new SystemCacheScanner(this.getContext(), this.mScanListener);
            }

            if (scanner == null) {
               this.verifyAlreadyFinish();
               continue;
            }

            this.mRunningScanner.add(scanner);
            EventBus.getInstance().executeHeavy(scanner);
         }
      }
   }

   @Override
   public void update(AbsEngine.EngineUpdateListener listener) {
      // No update work is done; a non-null listener is told at once with 0 and 0.
      if (listener != null) {
         listener.onUpdateFinished(this, 0, 0);
      }

   }

   /**
    * Shared by every scanner of this engine; relays their events to the engine listener tagged
    * with this engine.
    */
   private class MyScanListener implements AbsScanner.ScanListener {
      private AppInfoCache mAppInfoCache;

      public MyScanListener() {
         this.mAppInfoCache = new AppInfoCache();
      }

      @Override
      public boolean onScan(int type, String path) {
         if (!MiEngine.this.mIsCanceled && MiEngine.this.mEngineScanListener != null) {
            MiEngine.this.mEngineScanListener.onScan(MiEngine.this, type, path);
         }

         return false;
      }

      @Override
      public void onTargetScan(int type, String path, ScanItem item) {
         // App info is attached, looked up by the item's package name, for types 4 and 1024.
         if (type == 4 || type == 1024 || type == 4) {
            item.setAppInfo(this.mAppInfoCache.getAppInfo(MiEngine.this.mContext, item.getPackageName()));
         }

         if (!MiEngine.this.mIsCanceled && MiEngine.this.mEngineScanListener != null) {
            // The size event is sent before the item itself, with -1 as the target count.
            MiEngine.this.mEngineScanListener.onTargetScanFileSize(MiEngine.this, type, path, item.getSize(), -1, item.isCleanable());
            MiEngine.this.mEngineScanListener.onTargetScan(MiEngine.this, type, path, item);
         }

      }

      @Override
      public void onTargetScanFileSize(AbsEngine engine, int type, String path, long size, int targetCount, boolean isCleanable) {
         if (!MiEngine.this.mIsCanceled && MiEngine.this.mEngineScanListener != null) {
            MiEngine.this.mEngineScanListener.onTargetScanFileSize(MiEngine.this, type, path, size, targetCount, isCleanable);
         }

      }

      @Override
      public void onTypeScanFinished(int type) {
         StringBuilder message = new StringBuilder();
         message.append("MiEngine ");
         message.append(MiEngine.this.hashCode());
         message.append(" onTypeScanFinished type :");
         message.append(type);
         Log.i("MiEngine", message.toString());
         // Forwarding stops after cancel, but verifyAlreadyFinish still counts the type so the
         // total stays correct.
         if (!MiEngine.this.mIsCanceled && MiEngine.this.mEngineScanListener != null) {
            MiEngine.this.mEngineScanListener.onTypeScanFinished(MiEngine.this, type);
         }

         MiEngine.this.verifyAlreadyFinish();
      }

      @Override
      public void onTypeScanStarted(int type) {
         StringBuilder message = new StringBuilder();
         message.append("MiEngine ");
         message.append(MiEngine.this.hashCode());
         message.append(" onTypeScanStarted type :");
         message.append(type);
         Log.i("MiEngine", message.toString());
         // Start events are only forwarded and do not affect finish counting.
         if (!MiEngine.this.mIsCanceled && MiEngine.this.mEngineScanListener != null) {
            MiEngine.this.mEngineScanListener.onTypeScanStarted(MiEngine.this, type);
         }

      }
   }
}
