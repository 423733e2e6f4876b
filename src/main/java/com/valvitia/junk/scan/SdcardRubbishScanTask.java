/*
 * Scans external storage for removable junk and reports each find as an SDcardRubbishResult
 * through the inherited callback. scan runs fixed stages in order: an optional parent scanner,
 * cloud-matched leftover folders on the primary and any secondary storage root, a download-folder
 * sweep, the Dalvik cache leftover check, temp and empty folders, and finally a wait that flushes
 * the cloud query batches. scanFlags, set before scan, switches each stage on and decides whether
 * sizes are computed. The whitelist maps, resultList and the shared rubbishFilter carry state
 * between stages. Cloud answers come back through DirQueryCallback, are held per storage root in a
 * CloudQueryBatch, and are turned into results and upload items by buildResults and
 * uploadCloudResults.
 */
package com.valvitia.junk.scan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valvitia.commons.ArrayUtil;
import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.bean.WhiteListItem;
import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.junk.intro.ISDCardCachePathDAO;
import com.valvitia.junk.util.CompetitorPkgUtil;
import com.valvitia.junk.util.DalvikCacheHelper;
import com.valvitia.junk.util.DaoFactory;
import com.valvitia.junk.util.JunkCloudConfig;
import app.util.StorageVolumeUtils;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.junk.util.MediaScanStats;
import com.xiaomi.util.helper.text.StringUtils;
import com.valvitia.junk.util.PathUtils;
import com.valvitia.junk.util.ResolverQueryRunner;
import com.valvitia.mecloud.CloudCleanPolicy;
import com.valvitia.mecloud.CloudFacade;
import com.valvitia.mecloud.IKResidualCloudQuery;
import com.valvitia.mecloud.core.cleanquery.CleanQueryInfo;
import com.valvitia.mecloudhelper.ResidualCacheManager;
import com.valvitia.mecloudhelper.UploadPolicy;
import androidx.collection.ArrayMap;
import com.valvitia.util.DirListCache;
import com.xiaomi.util.IProgressCtrl;
import com.xiaomi.nativeloader.NativeLoader;
import com.valvitia.util.scan.FileSizeUtils;
import com.xiaomi.junk.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Besides scanning, the task answers whitelist checks through isFilter, which its stages use to
 * mark results ignored or drop them.
 */
public class SdcardRubbishScanTask extends IScanTask.ScanTask implements IPathFilter {
   /**
    * Holds 180000 ms, three minutes, the same value CloudQueryBatch.waitAndFlush passes as a
    * literal when waiting for a query.
    */
   private static final int QUERY_TIMEOUT_MS = 180000;
   private static final int RETRY_LIMIT = 4;
   public static final String TAG = "RubbishFileScanTask";

   // Scan flags
   public static final int SCAN_FLAG_CALC_SIZE = 1;
   /**
    * Each constant is a distinct bit combined into scanFlags, and the stages test them through
    * their literal values. For example, SCAN_FLAG_CALC_SIZE | SCAN_FLAG_SIZE_CHECKED |
    * SCAN_FLAG_LEFTOVERS = 1 + 64 + 1024 = 1089 turns on leftover scanning, with sizes only for
    * checked results.
    */
   public static final int SCAN_FLAG_EMPTY_FOLDERS = 2;
   public static final int SCAN_FLAG_BIT_4 = 4;
   public static final int SCAN_FLAG_TEMP_FOLDERS = 8;
   public static final int SCAN_FLAG_BIT_16 = 16;
   /**
    * When set, whitelisted items are dropped entirely; when clear, they are still reported, with
    * setIgnore(true).
    */
   public static final int SCAN_FLAG_SKIP_IGNORED = 32;
   /**
    * SIZE_CHECKED and SIZE_UNCHECKED choose which results get a size computed, by their default
    * check state. Either one only has an effect when SCAN_FLAG_CALC_SIZE is set too.
    */
   public static final int SCAN_FLAG_SIZE_CHECKED = 64;
   public static final int SCAN_FLAG_SIZE_UNCHECKED = 128;
   /**
    * STANDARD and ADVANCED decide scanMode and resultFlag in scanExternalDirs. ADVANCED also makes
    * getScanMode return 2, which leaves leftover results unchecked.
    */
   public static final int SCAN_FLAG_STANDARD = 256;
   public static final int SCAN_FLAG_ADVANCED = 512;
   public static final int SCAN_FLAG_LEFTOVERS = 1024;
   public static final int SCAN_FLAG_DALVIK_CACHE = 2048;
   public static final int SCAN_FLAG_BIT_4096 = 4096;
   /**
    * When set, buildResultFull allocates no media counter array, so media counts then come only
    * from the file collector.
    */
   public static final int SCAN_FLAG_NO_MEDIA_COUNT = 8192;
   public static final int SCAN_FLAG_BIT_16384 = 16384;
   public static final int SCAN_FLAG_WECHAT_DOWNLOAD = 32768;
   public static final int SCAN_FLAG_THUMBNAILS = 65536;

   // Callback message codes
   public static final int MSG_CURRENT_PATH = 1;
   /**
    * Codes passed as the first callbackMessage argument; the methods use the literal values, e.g.
    * 6 for a new result and 7 when a result was merged into an earlier one.
    */
   public static final int MSG_FINISH = 2;
   public static final int MSG_START = 3;
   public static final int MSG_TOTAL = 4;
   public static final int MSG_STEP = 5;
   public static final int MSG_FOUND = 6;
   public static final int MSG_UPDATE = 7;
   public static final int MSG_IGNORED = 8;
   public static final int MSG_TEMP_DONE = 9;
   public static final int MSG_CACHE_DONE = 10;
   /**
    * scan sends 11 and then 2 from its finally block, so listeners get both even when a stage
    * throws.
    */
   public static final int MSG_SCAN_END = 11;
   public static final int MSG_EXTRA = 12;

   /**
    * Set to true in the static block, so every check written as !ASSERTIONS_OFF && ... is false
    * and none of the AssertionError branches can run.
    */
   private static final boolean ASSERTIONS_OFF;
   private static long WAIT_INTERVAL_MS;
   /**
    * Package names isProtectedPackage compares against with an exact match; entries must be lower
    * case because the argument is lowercased first.
    */
   private static final String[] PROTECTED_PACKAGES;

   /**
    * Size of rfWhiteListMap after the last load; isFilter answers false while it is 0.
    */
   private int whiteListCount = 0;
   /**
    * Whitelist keyed either by a path or by a fixed brace-wrapped group key, filled lazily by
    * loadRfWhiteList. Path keys must be stored in lower case, because isFilter lowercases paths
    * before looking them up.
    */
   private ArrayMap<String, WhiteListItem> rfWhiteListMap = new ArrayMap<>();
   /**
    * Task-wide list of leftover results. buildResultFull adds to it or merges into it, and
    * buildResult checks it, so a folder equal to or inside one already reported is skipped.
    */
   private List<SDcardRubbishResult> resultList = new ArrayList<>();
   /**
    * Running total of folder names seen, sent as MSG_TOTAL; both queryDirBatch and
    * DirQueryCallback.onNames add to it.
    */
   private volatile int scannedItemCount = 0;
   /**
    * Collects query bookkeeping: ignored folder names, residual items, language, upload type and
    * time. releaseTransient flushes it at the end of scan.
    */
   private ResidualCacheManager cloudHelper = new ResidualCacheManager();
   /**
    * Shared by all results. buildResult sets its age and matcher, queueCloudResults sets its
    * checker, and buildResultFull copies all three into the result. Those sets must therefore come
    * right before each buildResultFull call.
    */
   ResidualFileFilter rubbishFilter = new ResidualFileFilter();
   /**
    * Optional; while null, the task acts as not first clean, not advanced and scan id 0, and
    * batches skip the network options.
    */
   private ScanTaskState cloudConfig = null;
   /**
    * Exact-match keys from the cache whitelist, rebuilt by newCloudCache and consulted only for ad
    * results in buildAdResult.
    */
   private ArrayMap<String, WhiteListItem> cacheWhiteMap = new ArrayMap<>();
   /**
    * One batch per storage root, created by scanExternalDirs; stays null while leftover scanning
    * is off, which finishBatches checks.
    */
   List<SdcardRubbishScanTask.CloudQueryBatch> batches = null;
   /**
    * Single cached root listing for isSameFileTree; the SoftReference lets memory pressure clear
    * it, after which it is listed again.
    */
   private SoftReference<String[]> cachedPaths = null;
   RubbishDirScanner packageScanner = new RubbishDirScanner();
   /**
    * Bit set of SCAN_FLAG_* values; it must be set through setScanFlags before scan, since every
    * stage reads it.
    */
   int scanFlags = 0;
   /**
    * Mode 0 to 3 as chosen in scanExternalDirs, passed to each directory query and to the upload
    * start item.
    */
   private int scanMode = 0;
   /**
    * Stored into each leftover result through setHaveNotCleaned and into each batch query;
    * scanExternalDirs shows how it is chosen.
    */
   private byte resultFlag = 2;
   /**
    * Lower-cased primary storage path with a trailing separator, computed once when the task is
    * created; isSafePath and isWhiteListedPath measure paths against it.
    */
   final String sdcardRootPrefix = StringUtils.toLowerCaseSafe(PathUtils.withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()));
   /**
    * Sorted paths from the SD card cache path DAO, loaded on first use by isWhiteListedPath. An
    * empty array records that the DAO had nothing.
    */
   private String[] cloudPaths = null;
   private byte ignoreFlag = 0;
   private boolean cancelled = false;
   private IScanTask parentScanner = null;
   /**
    * Shared with every batch's cloud query and used by scanSecondaryAndroidData to get the
    * installed package names.
    */
   private IKResidualCloudQuery.IPackageChecker packageChecker = JunkUtils.getPackageCheckerImpl();

   static {
      ASSERTIONS_OFF = true;
      WAIT_INTERVAL_MS = 5000L;
      PROTECTED_PACKAGES = new String[]{"com.sqage.wohucanglong"};
   }

   /**
    * Keeps the separator in the result: /a/b.txt gives /b.txt. A path without a separator comes
    * back whole, and an empty or null path gives an empty string.
    */
   final String getFileName(String path) {
      if(TextUtils.isEmpty(path)) {
         return "";
      } else {
         int index = path.lastIndexOf(File.separatorChar);
         return index < 0?path:path.substring(index);
      }
   }

   /**
    * Reports Dalvik cache files whose source apk is no longer installed as one APPLEFTOVER result.
    * Each entry is reduced to the apk path it encodes. Entries that are invalid, unparsable,
    * installed or under /mnt/asec are removed, and addResultPaths sums the sizes of what is left.
    * The progress total is three steps per entry before filtering.
    */
   private void scanDalvikCache(ScanController progress) {
      boolean ignore;
      // A whitelist hit on this fixed group key sends MSG_IGNORED. With SCAN_FLAG_SKIP_IGNORED the
      // whole group is dropped; otherwise the result is kept but marked ignored.
      if(this.isFilter("{0C59CEB8-510A-4c50-A2C0-1A795D6B8BE4}")) {
         if(this.callback != null) {
            this.callback.callbackMessage(8, 0, 0, "{0C59CEB8-510A-4c50-A2C0-1A795D6B8BE4}");
         }

         if((this.scanFlags & 32) != 0) {
            return;
         }

         ignore = true;
      } else {
         ignore = false;
      }

      if(!DalvikCacheHelper.getInstance().isEnabled()) {
         return;
      }

      ArrayList<String> cacheEntries = DalvikCacheHelper.getInstance().getCacheFiles();
      if(cacheEntries == null || cacheEntries.isEmpty()) {
         return;
      }

      if(progress != null && progress.checkStop()) {
         return;
      }

      if(this.callback != null) {
         this.callback.callbackMessage(4, 0, cacheEntries.size() * 3, null);
      }

      // Removing through the iterator leaves cacheEntries holding only leftovers after the loop,
      // which both the empty check and the file count below rely on.
      Iterator<String> iterator = cacheEntries.iterator();
      while(iterator.hasNext()) {
         String entry = iterator.next();
         if(TextUtils.isEmpty(entry)) {
            iterator.remove();
            continue;
         }

         if(progress != null && progress.checkStop()) {
            return;
         }

         if(!DalvikCacheHelper.getInstance().isValidCacheFile(entry)) {
            if(this.callback != null) {
               this.callback.callbackMessage(5, 0, 0, null);
            }

            iterator.remove();
            continue;
         }

         int index = entry.lastIndexOf(47);
         if(index >= 0) {
            entry = entry.substring(index + 1, entry.length());
         }

         int atIndex = entry.lastIndexOf("@");
         if(atIndex < 0) {
            iterator.remove();
            if(this.callback != null) {
               this.callback.callbackMessage(5, 0, 0, null);
            }
            continue;
         }

         String md5_pkg = entry.substring(0, atIndex);
         if(TextUtils.isEmpty(md5_pkg)) {
            iterator.remove();
            if(this.callback != null) {
               this.callback.callbackMessage(5, 0, 0, null);
            }
            continue;
         }

         // Dalvik cache names encode the apk path with '@' in place of '/'
         String apk_path = File.separatorChar + md5_pkg.replace('@', File.separatorChar);
         if(TextUtils.isEmpty(apk_path)) {
            iterator.remove();
            continue;
         }

         // An apk that is still installed, or a path under /mnt/asec, means the cache file is
         // still in use; the entry is removed but still counted as a step.
         if(DalvikCacheHelper.getInstance().isInstalledPath(apk_path) || apk_path.startsWith("/mnt/asec")) {
            iterator.remove();
         }

         if(this.callback != null) {
            this.callback.callbackMessage(5, 0, 0, null);
         }
      }

      if(progress != null && progress.checkStop()) {
         return;
      }

      // Nothing left means there are no leftovers, so no result is sent.
      if(cacheEntries.isEmpty()) {
         return;
      }

      Context ctx = JunkUtils.getContext();
      // The result has no directory path; its paths are the individual cache files added by
      // addResultPaths, and its file count is the number of entries that were kept.
      SDcardRubbishResult result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.APPLEFTOVER);
      result.setFoldersCount(0L);
      result.setStrDirPath(null);
      result.setChineseName(ctx.getResources().getString(R.string.junk_tag_RF_DalvikCacheLeftovers));
      result.setFilesCount(cacheEntries.size());
      result.setApkName(ctx.getResources().getString(R.string.junk_tag_RF_DalvikCacheLeftovers));
      result.setCheck(true);
      result.setType(0);
      if(ignore) {
         result.setIgnore(true);
      }

      result.setScanType(1);
      if(!result.isCheck()) {
         result.setScanType(2);
         result.setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE.APPLEFTOVER_ADV);
      }

      // The result size starts at 0 and grows by each kept file's size as reported by
      // DalvikCacheHelper.
      this.addResultPaths(result, cacheEntries, ctx);
      if(this.callback != null) {
         this.callback.callbackMessage(6, 0, 0, result);
      }
   }

   /**
    * Starts cloud leftover queries for the top-level folders of the primary storage root, and of a
    * second root when findSecondaryStorage finds one. It also chooses scanMode and resultFlag from
    * the STANDARD and ADVANCED bits. Answers arrive through each batch's DirQueryCallback, and
    * finishBatches later waits for them and flushes what remains.
    */
   private void scanExternalDirs(ScanController progress) {
      if((this.scanFlags & 1024) == 0) {
         return;
      }

      File primary_dir = Environment.getExternalStorageDirectory();
      File ext_dir = this.findSecondaryStorage();
      if(primary_dir == null && ext_dir == null) {
         return;
      }

      (this.batches = new ArrayList<>()).add(new SdcardRubbishScanTask.CloudQueryBatch(primary_dir.getAbsolutePath(), progress, true));
      int mode = 0;
      if(ext_dir != null) {
         this.batches.add(new SdcardRubbishScanTask.CloudQueryBatch(ext_dir.getAbsolutePath(), progress, false));
      }

      // Both whitelists are loaded before any query is sent, so isFilter and isCacheWhite see them
      // when answers come back.
      this.loadRfWhiteList();
      this.newCloudCache();
      this.scannedItemCount = 0;
      JunkUtils.ControlWait();
      long now = System.currentTimeMillis();
      String language = UploadPolicy.getCurrentLanguage();
      int uploadType = this.getScanMode();
      this.cloudHelper.setUploadType(uploadType);
      int flags = this.scanFlags;
      // Trace of the choice: STANDARD and ADVANCED together give mode 3 and flag 3. STANDARD alone
      // gives mode 1 with flag 11 on a first standard clean per cloudConfig, else 10. ADVANCED
      // alone gives mode 2 with flag 21 or 20 the same way. Neither bit leaves mode 0 and flag
      // 127.
      this.resultFlag = 127;
      int standard = flags & 256;
      if(standard != 0 && (flags & 512) != 0) {
         mode = 3;
         this.resultFlag = 3;
      } else if(standard != 0) {
         if(this.cloudConfig != null) {
            // mode briefly holds the first-clean answer as 1 or 0 before it is overwritten with
            // the real scan mode.
            mode = this.cloudConfig.isFirstStandardClean()?1:0;
         }

         if(mode != 0) {
            this.resultFlag = 11;
         } else {
            this.resultFlag = 10;
         }

         mode = 1;
      } else if((flags & 512) != 0) {
         if(this.cloudConfig != null) {
            mode = this.cloudConfig.isFirstAdvancedClean()?1:0;
         }

         if(mode != 0) {
            this.resultFlag = 21;
         } else {
            this.resultFlag = 20;
         }

         mode = 2;
      }

      this.scanMode = mode;
      this.cloudHelper.setLanguage(language);
      this.cloudHelper.setLastUploadTime(now);

      // Each batch's query is tagged with resultFlag before its root is listed; a root that cannot
      // be listed is skipped.
      for(SdcardRubbishScanTask.CloudQueryBatch batch : this.batches) {
         batch.cloudQuery.setFirstCleanedStatus(this.resultFlag);
         File[] files = this.listFiles(batch.rootPath, new long[]{0L, 0L});
         if(files == null) {
            continue;
         }

         // Only the primary root gets the ad folder pass, which runs before that root's folder
         // names are sent to the cloud query.
         if(batch.enabled) {
            this.scanVungleAds(progress);
            this.dispatchFiles(files, batch.rootPath, progress, batch.enabled, batch);
            continue;
         }

         // For the secondary root, an engine option that defaults to true can switch the pass off.
         // When it is on, the root's folders are queried and its Android/data is checked against
         // installed packages.
         if(this.engineConfig != null && !this.engineConfig.getBoolOptionIn("junk_scan_eng_switch", "junk_2nd_sd_alo_rubbish3", true)) {
            continue;
         }

         this.dispatchFiles(files, batch.rootPath, progress, batch.enabled, batch);
         this.scanSecondaryAndroidData(batch.rootPath, progress);
      }
   }

   /**
    * Looks under android/data of the primary storage for package folders, as passed by
    * ComPackageNameFilter, that contain an ad cache subfolder. Each one is reported as an
    * ADVERTISEMENT result with sign id -10. The progress total is four steps per listed package,
    * and results are built only when SCAN_FLAG_CALC_SIZE is set.
    */
   private void scanVungleAds(ScanController progress) {
      if(!ASSERTIONS_OFF && progress == null) {
         throw new AssertionError();
      }

      File root = new File(Environment.getExternalStorageDirectory(), "android/data");
      if(!root.exists()) {
         return;
      }

      if(!root.isDirectory()) {
         return;
      }

      if(this.callback != null) {
         this.callback.callbackMessage(1, 0, 0, "android/data");
      }

      // The handle is closed in the finally block on every exit from the try, including the early
      // returns on stop.
      FileSizeUtils.NativeDirHandle handle = DirListCache.listDirectoryCached(root.getPath(), new ComPackageNameFilter(this), new long[]{0L, 0L});
      if(handle != null && handle.size() != 0) {
         try {
            if(this.callback != null) {
               this.callback.callbackMessage(4, 2, handle.size() * 4, null);
            }

            if(progress != null && progress.checkStop()) {
               return;
            }

            Context ctx = JunkUtils.getContext();
            // The label falls back to built-in text when no Context is available, choosing between
            // two texts by JunkUtils.isCNVersion.
            String ad_name;
            if(ctx != null) {
               ad_name = ctx.getString(R.string.vungle_ad_name);
            } else if(JunkUtils.isCNVersion()) {
               ad_name = "Vungle\u5e7f\u544a";
            } else {
               ad_name = "Vungle\'s ads";
            }

            for(String packageName : handle) {
               if(progress != null && progress.checkStop()) {
                  return;
               }

               if(this.callback != null) {
                  this.callback.callbackMessage(1, 0, 0, packageName);
                  this.callback.callbackMessage(5, 2, 0, null);
               }

               File ad_dir = new File(root, packageName + "/.vunglecachedir");
               if(ad_dir.exists() && ad_dir.isDirectory()) {
                  boolean ignore;
                  if(this.isFilter(ad_dir.getPath())) {
                     if((this.scanFlags & 32) != 0) {
                        if(this.callback != null) {
                           this.callback.callbackMessage(5, 2, 0, null);
                        }
                        continue;
                     }

                     ignore = true;
                  } else {
                     ignore = false;
                  }

                  // Holds size, folder count and file count, in that order; buildAdResult,
                  // scanTempDirs and buildResultFull use the same layout.
                  long[] size_info = new long[]{0L, 0L, 0L};
                  if((this.scanFlags & 1) != 0) {
                     // Without SCAN_FLAG_SIZE_CHECKED the folder is still reported, with size and
                     // counts left at 0.
                     if((this.scanFlags & 64) != 0) {
                        FileSizeUtils.computeSize(ad_dir.getPath(), size_info, new ScanProgressChecker(this, progress));
                     }

                     if(progress != null && progress.checkStop()) {
                        return;
                     }

                     SDcardRubbishResult result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.ADVERTISEMENT);
                     result.setStrDirPath(ad_dir.getPath());
                     result.setChineseName(ad_name);
                     result.setSize(size_info[0]);
                     result.setFoldersCount(size_info[1]);
                     result.setFilesCount(size_info[2]);
                     result.setApkName(ad_name);
                     result.setCheck(true);
                     result.setSignId(-10);
                     result.setType(2);
                     if(ignore) {
                        result.setIgnore(true);
                     }

                     result.setScanType(1);
                     if(this.callback != null) {
                        this.callback.callbackMessage(6, 2, 0, result);
                     }
                  }
               }
            }

            return;
         } finally {
            handle.close();
         }
      }
   }

   /**
    * Rebuilds cacheWhiteMap from the cache whitelist on every call. Items with a null key are
    * skipped, and a later duplicate key replaces an earlier one.
    */
   private void newCloudCache() {
      this.cacheWhiteMap.clear();
      List<WhiteListItem> cacheWhite = JunkUtils.getWhiteListImpl().getCacheWhiteList();
      if(cacheWhite != null) {
         for(WhiteListItem item : cacheWhite) {
            if(item.getKey() != null) {
               this.cacheWhiteMap.put(item.getKey(), item);
            }
         }
      }

   }

   private void releaseResources() {
   }

   @Override
   public String getTaskDesc() {
      return "RubbishFileScanTask";
   }

   @Override
   public boolean isFilter(String path) {
      if(TextUtils.isEmpty(path)) {
         return false;
      } else {
         String key = path.contains("/")?StringUtils.toLowerCaseSafe(path):path;
         return this.whiteListCount > 0 && this.rfWhiteListMap.get(key) != null;
      }
   }

   @Override
   public boolean scan(ScanController progress) {
      SystemClock.uptimeMillis();
      boolean mounted = "mounted".equals(Environment.getExternalStorageState());
      boolean loaded = NativeLoader.loadNativeLibrary(false);

      try {
         if(this.parentScanner != null) {
            // The parent scanner runs first, with the same progress controller, so its stop state
            // carries into the checks below.
            this.parentScanner.scan(progress);
         }

         if(progress == null || !progress.checkStop()) {
            if(mounted && loaded) {
               this.scanExternalDirs(progress);
            }

            if(progress == null || !progress.checkStop()) {
               this.scanSdcardStage(progress);
               if(progress == null || !progress.checkStop()) {
                  this.scanCacheStage(progress);
                  if(progress == null || !progress.checkStop()) {
                     this.scanTempFolders(progress);
                     if((progress == null || !progress.checkStop()) && mounted && loaded) {
                        this.finishBatches(progress);
                     }
                  }
               }
            }
         }
      } finally {
         if(this.callback != null) {
            this.callback.callbackMessage(11, 2, 0, null);
            // The MSG_FINISH argument is 1 when progress.getStatus() returns 2, otherwise 0.
            this.callback.callbackMessage(2, progress != null && 2 == progress.getStatus()?1:0, 0, null);
         }

         // Runs in finally, so cloudHelper is flushed even when a stage throws.
         this.releaseTransient();
      }

      return true;
   }

   /**
    * Runs the Dalvik stage only with SCAN_FLAG_LEFTOVERS, and then sends MSG_CACHE_DONE even if
    * the Dalvik bit itself was clear.
    */
   private void scanCacheStage(ScanController progress) {
      if((this.scanFlags & 1024) != 0) {
         this.scanDalvikStage(progress);
         if(this.callback != null) {
            this.callback.callbackMessage(10, 0, 0, null);
         }
      }

   }

   /**
    * Gated by SCAN_FLAG_TEMP_FOLDERS; releaseResources runs in finally whether or not scanTempDirs
    * throws.
    */
   private void scanTempFolders(ScanController progress) {
      if((this.scanFlags & 8) != 0) {
         try {
            this.scanTempDirs(progress);
         } finally {
            this.releaseResources();
         }
      }

   }

   /**
    * Needs mounted storage and no stop request, and loads the whitelist before the download folder
    * sweep so isFilter can match its group key.
    */
   private void scanSdcardResults(ScanController progress) {
      if(progress != null && progress.checkStop()) {
         return;
      }

      if(!"mounted".equals(Environment.getExternalStorageState())) {
         return;
      }

      Context ctx = JunkUtils.getContext();
      ArrayList<SDcardRubbishResult> sdcard_result_list = new ArrayList<>();
      this.loadRfWhiteList();
      this.scanWechatDownload(progress, ctx, sdcard_result_list);
   }

   public void cancel() {
      this.cancelled = true;
   }

   /**
    * Sends MSG_START for group 0 even when the Dalvik bit is clear, then scans the Dalvik cache
    * only with SCAN_FLAG_DALVIK_CACHE.
    */
   private void scanDalvikStage(ScanController progress) {
      if(this.callback != null) {
         this.callback.callbackMessage(3, 0, 0, null);
      }

      if((this.scanFlags & 2048) != 0) {
         this.scanDalvikCache(progress);
      }

   }

   /**
    * Gated by SCAN_FLAG_WECHAT_DOWNLOAD; the try/finally mirrors scanTempFolders.
    */
   private void scanSdcardStage(ScanController progress) {
      if((32768 & this.scanFlags) != 0) {
         try {
            this.scanSdcardResults(progress);
         } finally {
            this.releaseResources();
         }
      }

   }

   /**
    * Loads only while the map is empty, so a non-empty whitelist is read once per task, but an
    * empty or null one is read again on every call. Items with an empty key are skipped, and
    * duplicate keys keep the last item.
    */
   private void loadRfWhiteList() {
      if(this.rfWhiteListMap.isEmpty()) {
         this.whiteListCount = 0;
         this.rfWhiteListMap.clear();
         List<WhiteListItem> rf_white_list = JunkUtils.getWhiteListImpl().getRFWhiteList();
         if(rf_white_list != null) {
            for(WhiteListItem item : rf_white_list) {
               if(!TextUtils.isEmpty(item.getKey())) {
                  this.rfWhiteListMap.put(item.getKey(), item);
               }
            }

            this.whiteListCount = this.rfWhiteListMap.size();
         }

      }
   }

   /**
    * /a/b gives /a. /a gives null because its only separator is at position 0, and a name without
    * a separator also gives null. groupCacheEntries treats null as no parent to merge into.
    */
   private String parentPath(String path) {
      if(!ASSERTIONS_OFF && TextUtils.isEmpty(path)) {
         throw new AssertionError();
      }

      int pos = path.lastIndexOf(File.separatorChar);
      return pos <= 0?null:path.substring(0, pos);
   }

   /**
    * Checks each queued fixed folder under the primary storage root and reports it as a TEMPFOLDER
    * result, then runs the empty-folder scan when SCAN_FLAG_EMPTY_FOLDERS is set. Progress uses
    * group 1 and ends with MSG_TEMP_DONE.
    */
   private void scanTempDirs(ScanController progress) {
      if(progress != null && progress.checkStop()) {
         return;
      }

      Context ctx = JunkUtils.getContext();
      Queue<QueryItem> query_queue = this.buildThumbnailQueue(ctx);
      if(query_queue == null) {
         return;
      }

      // The total counts four steps per item over 50 plus the queue size; one queued thumbnail
      // folder gives 51 items and a total of 204.
      int total_items = 50;
      if(query_queue != null) {
         total_items = 50 + query_queue.size();
      }

      if(this.callback != null) {
         this.callback.callbackMessage(3, 1, 0, null);
         this.callback.callbackMessage(4, 1, total_items * 4, null);
      }

      List<SDcardRubbishResult> temp_list = new ArrayList<>();
      if(query_queue != null && !query_queue.isEmpty()) {
         this.loadRfWhiteList();
         String sdcard_path = Environment.getExternalStorageDirectory().toString();
         QueryItem item = query_queue.poll();

         // The do-while relies on the non-empty check above. Each path through the body polls the
         // next item before looping, and a null poll ends the loop.
         do {
            if(progress != null && progress.checkStop()) {
               break;
            }

            String full_path = sdcard_path + item.path;
            if(this.callback != null) {
               this.callback.callbackMessage(1, 0, 0, item.path);
            }

            File f = new File(full_path);
            if(f.exists()) {
               boolean main_dir_ignore;
               if(this.isFilter(full_path)) {
                  if(this.callback != null) {
                     this.callback.callbackMessage(8, 0, 0, full_path);
                  }

                  if((this.scanFlags & 32) != 0) {
                     item = query_queue.poll();
                     if(this.callback != null) {
                        this.callback.callbackMessage(5, 1, 0, null);
                     }
                     continue;
                  }

                  main_dir_ignore = true;
               } else {
                  main_dir_ignore = false;
               }

               long[] size_info = new long[]{0L, 0L, 0L};
               boolean fill_info;
               // Size is computed only with SCAN_FLAG_CALC_SIZE and the matching check-state bit:
               // SIZE_CHECKED for checked items, SIZE_UNCHECKED for unchecked ones.
               if((this.scanFlags & 1) != 0 && ((this.scanFlags & 64) != 0 && item.checked || (this.scanFlags & 128) != 0 && !item.checked)) {
                  FileSizeUtils.PhoneInfo progress_checker = new FileSizeUtils.PhoneInfo(progress, 60000L, 32);
                  progress_checker.attach();
                  FileSizeUtils.computeSize(f.getPath(), size_info, progress_checker);
                  fill_info = true;
               } else {
                  fill_info = false;
               }

               if(progress != null && progress.checkStop()) {
                  break;
               }

               // A measured size of 0 drops the folder, while an unmeasured folder is always
               // reported, with its size left unset and counts at 0.
               if(size_info[0] > 0L || !fill_info) {
                  SDcardRubbishResult result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER);
                  result.setStrDirPath(full_path);
                  result.setChineseName(ctx.getResources().getString(item.labelResId));
                  if(fill_info) {
                     result.setSize(size_info[0]);
                  }

                  result.setFoldersCount(size_info[1]);
                  result.setFilesCount(size_info[2]);
                  result.setApkName(ctx.getResources().getString(item.labelResId));
                  result.setCheck(item.checked);
                  result.setType(1);
                  result.setScanType(1);
                  // Items not marked scanOnly become scan type 2 with the advanced temp-folder
                  // data type.
                  if(!item.scanOnly) {
                     result.setScanType(2);
                     result.setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER_ADV);
                  }

                  if(main_dir_ignore) {
                     result.setIgnore(true);
                  }

                  temp_list.add(result);
                  if(this.callback != null) {
                     this.callback.callbackMessage(6, 1, 0, result);
                  }
               }
            }

            item = query_queue.poll();
            if(this.callback != null) {
               this.callback.callbackMessage(5, 1, 0, null);
            }
         } while(item != null);
      }

      if((this.scanFlags & 2) != 0) {
         JunkUtils.getWhiteInfoManagerImpl().initGenericWhiteList();
         this.scanEmptyFolders(progress, ctx, temp_list);
      }

      if(this.callback != null) {
         this.callback.callbackMessage(9, 1, 0, null);
      }
   }

   /**
    * Must be called before scan for the first-clean state, scan id and network options to take
    * effect, because each CloudQueryBatch reads it in its constructor.
    */
   public void setCloudConfig(ScanTaskState config) {
      this.cloudConfig = config;
   }

   /**
    * Passes EmptyFolderScanner to scanMediaStore as its listener, so the folders found and grouped
    * there end up in the scanner's result. That result is added and finished only when it holds at
    * least one path. A whitelist hit on the fixed group key marks it ignored, or skips the scan
    * with SCAN_FLAG_SKIP_IGNORED.
    */
   private void scanEmptyFolders(ScanController progress, Context ctx, List<SDcardRubbishResult> result_list) {
      if(!ASSERTIONS_OFF && ctx == null) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && result_list == null) {
         throw new AssertionError();
      }

      boolean filtered = this.isFilter("{BA72720A-60FE-4f0a-9AD2-450C91930AD4}");
      boolean ignore = false;
      if(filtered) {
         if(this.callback != null) {
            this.callback.callbackMessage(8, 0, 0, "{BA72720A-60FE-4f0a-9AD2-450C91930AD4}");
         }

         if((this.scanFlags & 32) != 0) {
            return;
         }

         ignore = true;
      }

      if(progress != null && progress.checkStop()) {
         return;
      }

      EmptyFolderScanner scanner = new EmptyFolderScanner(this, ctx, progress);
      scanner.setIgnore(ignore);
      this.scanMediaStore(ctx, new ScanStopChecker2(this, progress), scanner);
      SDcardRubbishResult result = scanner.getResult();
      List<String> path_list = result.getPathList();
      if(path_list != null && !path_list.isEmpty()) {
         result_list.add(result);
         scanner.notifyFinished();
      }
   }

   public void setScanFlags(int flags) {
      this.scanFlags = flags;
   }

   /**
    * 1 for standard, 2 when SCAN_FLAG_ADVANCED is set; buildResultFull checks results only in mode
    * 1, and cloudHelper gets this as its upload type.
    */
   private int getScanMode() {
      return (this.scanFlags & 512) == 0?1:2;
   }

   public int getScanFlags() {
      return this.scanFlags;
   }

   /**
    * Looks path up in sorted cloudPaths. An exact match without trailing separator returns its
    * index, and so does a match of path plus separator. An entry lying under path returns its
    * index complemented, and anything else returns ~(length + 1), which isValidIndex rejects.
    * Example: with cloudPaths {/r/a, /r/b/c} and path /r/b, both searches miss at insertion point
    * 1, and /r/b/c starts with /r/b/, so the result is ~1 = -2 and isValidIndex(-2) is true.
    */
   private int findPathIndex(String path) {
      if(!ASSERTIONS_OFF && this.cloudPaths == null) {
         throw new AssertionError();
      }

      int index = Arrays.binarySearch(this.cloudPaths, PathUtils.withoutTrailingSeparator(path));
      if(index >= 0) {
         return index;
      } else {
         // ~index turns the negative binarySearch result back into the insertion point.
         index = ~index;
         if(index >= 0 && index < this.cloudPaths.length) {
            index = this.binarySearchFrom(this.cloudPaths, index, path);
            if(index >= 0) {
               return index;
            } else {
               index = ~index;
               if(index >= 0 && index < this.cloudPaths.length && this.cloudPaths[index].startsWith(PathUtils.withTrailingSeparator(path))) {
                  return ~index;
               } else {
                  return ~(this.cloudPaths.length + 1);
               }
            }
         } else {
            return ~(this.cloudPaths.length + 1);
         }
      }
   }

   public void setIgnoreFlag(byte ignored_flag) {
      this.ignoreFlag = ignored_flag;
   }

   void releaseTransient() {
      this.cloudHelper.flushIfDue();
   }

   /**
    * The parent scanner runs at the start of scan with the same progress controller.
    */
   public void setParentScanner(IScanTask parent_scanner) {
      this.parentScanner = parent_scanner;
   }

   /**
    * Matches the key exactly, case included, against the map newCloudCache built.
    */
   public boolean isCacheWhite(String path) {
      if(TextUtils.isEmpty(path)) {
         return false;
      } else {
         return this.cacheWhiteMap.size() > 0 && this.cacheWhiteMap.get(path) != null;
      }
   }

   /**
    * Sums the files that pass EmoticonNameFilter in a fixed download folder under the primary
    * storage into one checked TEMPFOLDER result, with one path per file. A cloud config switch can
    * turn the sweep off. A whitelist hit on its fixed group key marks the result ignored, or skips
    * it with SCAN_FLAG_SKIP_IGNORED.
    */
   private void scanWechatDownload(ScanController progress, Context ctx, List<SDcardRubbishResult> result_list) {
      File dir = new File(Environment.getExternalStorageDirectory(), "Tencent/MicroMsg/Download");
      if(!dir.exists()) {
         return;
      }

      if(JunkCloudConfig.getBooleanValue("junk_filter", "filter_wechat_download_scan", false)) {
         return;
      }

      boolean ignore;
      if(this.isFilter("{65D854A3-E23E-4d5c-B1D8-D0C27C503039}")) {
         if(this.callback != null) {
            this.callback.callbackMessage(8, 0, 0, "{65D854A3-E23E-4d5c-B1D8-D0C27C503039}");
         }

         if((this.scanFlags & 32) != 0) {
            return;
         }

         ignore = true;
      } else {
         ignore = false;
      }

      // The handle is closed in finally, including on the early return for an empty listing.
      FileSizeUtils.NativeDirHandle handle = DirListCache.listDirectoryFiltered(dir.getPath(), new EmoticonNameFilter(this));
      if(handle == null) {
         return;
      }

      SDcardRubbishResult result;
      long total_size;
      try {
         if(handle.size() == 0) {
            return;
         }

         result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER);
         result.setFilesCount(handle.size());
         result.setCheck(true);
         result.setType(1);
         if(ignore) {
            result.setIgnore(true);
         }

         result.setScanType(1);
         if(!result.isCheck()) {
            result.setScanType(2);
            result.setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE.TEMPFOLDER_ADV);
         }

         total_size = 0L;
         for(String name : handle) {
            File real_file = new File(dir, name);
            // File.length returns 0 for a file that no longer exists, so such a file adds nothing
            // to total_size but stays in the path list.
            total_size += real_file.length();
            result.addPathList(real_file.getPath());
         }
      } finally {
         handle.close();
      }

      result.setSize(total_size);
      result.setChineseName(ctx.getResources().getString(R.string.junk_tag_RF_WechatDownload));
      result.setApkName(ctx.getResources().getString(R.string.junk_tag_RF_WechatDownload));
      if(this.callback != null) {
         this.callback.callbackMessage(6, 1, 0, result);
      }

      result_list.add(result);
   }

   /**
    * The path is lowercased first. Anything outside the primary storage root counts as safe, as
    * does a path found in the type-3 white info list. Otherwise the answer comes from
    * isWhiteListedPath on the path without its trailing separator.
    */
   final boolean isSafePath(String path) {
      if(!ASSERTIONS_OFF && TextUtils.isEmpty(path)) {
         throw new AssertionError();
      }

      String normalized = StringUtils.toLowerCaseSafe(path);
      String abs_path = PathUtils.withTrailingSeparator(normalized);
      boolean is_abs_path = false;
      if(!TextUtils.isEmpty(this.sdcardRootPrefix) && abs_path.startsWith(this.sdcardRootPrefix)) {
         is_abs_path = true;
      }

      if(!is_abs_path) {
         return true;
      } else if(JunkUtils.getWhiteInfoManagerImpl().isExistInWhiteList(3, abs_path, null)) {
         return true;
      } else {
         String abs_parent_path = PathUtils.withoutTrailingSeparator(normalized);
         return is_abs_path && this.isWhiteListedPath(abs_parent_path);
      }
   }

   /**
    * Accepts an exact hit, or a complemented index that points inside cloudPaths; ~(length + 1)
    * from findPathIndex fails the range test.
    */
   private boolean isValidIndex(int index) {
      if(index >= 0) {
         return true;
      } else {
         index = ~index;
         return index >= 0 && index < this.cloudPaths.length;
      }
   }

   private void dispatchFiles(File[] files, String dir_path, ScanController progress, boolean phone_storage, SdcardRubbishScanTask.CloudQueryBatch batch) {
      this.queryDirBatch(files, dir_path, progress, phone_storage, batch);
   }

   /**
    * Lowercases the name and looks for an exact match in PROTECTED_PACKAGES.
    */
   boolean isProtectedPackage(String package_name) {
      String normalized = StringUtils.toLowerCaseSafe(package_name);
      String[] packages = PROTECTED_PACKAGES;
      boolean found = false;
      for(String s : packages) {
         if(s.compareTo(normalized) == 0) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * A true child must continue past parent at a separator: /a/b and /a/b/c give true, /a/b and
    * /a/bc give false, and /a/b/ and /a/b/c give true. An empty parent or an equal-length child
    * gives false.
    */
   private boolean isChildPath(String parent, String child) {
      if(TextUtils.isEmpty(parent)) {
         return false;
      } else if(child.length() <= parent.length()) {
         return false;
      } else if(!child.startsWith(parent)) {
         return false;
      } else {
         return parent.charAt(parent.length() - 1) == File.separatorChar || child.charAt(parent.length()) == File.separatorChar;
      }
   }

   /**
    * Holds the list's lock while scanning it. A result without a path list is matched by its
    * directory path, otherwise by each non-null listed path; an equal path or a path inside one
    * counts as contained.
    */
   private boolean containsPath(String path, List<SDcardRubbishResult> list) {
      if(list == null) {
         return false;
      }

      synchronized(list) {
         if(list.isEmpty()) {
            return false;
         }

         for(SDcardRubbishResult r : list) {
            if(r.getPathList().isEmpty()) {
               if(path.equals(r.getStrDirPath())) {
                  return true;
               }

               if(this.isChildPath(r.getStrDirPath(), path)) {
                  return true;
               }
               continue;
            }

            for(String r_path : r.getPathList()) {
               if(r_path == null) {
                  continue;
               }

               if(path.equals(r_path)) {
                  return true;
               }

               if(this.isChildPath(r_path, path)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Lists the subdirectories of every existing storage path and returns their full paths. Returns
    * null when there are no storage paths or no subdirectories at all.
    */
   private String[] collectExternalDirs() {
      ArrayList<String> external_dirs = new StorageVolumeUtils().getStoragePaths();
      if(external_dirs == null) {
         return null;
      } else if(external_dirs.isEmpty()) {
         return null;
      } else {
         ArrayList<String> sub_dirs = new ArrayList<>();

         for(int i = 0; i < external_dirs.size(); ++i) {
            String dir_path = external_dirs.get(i);
            if(!TextUtils.isEmpty(dir_path)) {
               File dir = new File(dir_path);
               if(dir.exists() && dir.isDirectory()) {
                  FileSizeUtils.NativeDirHandle handle = DirListCache.listDirectory(dir.getPath());
                  if(handle != null) {
                     FileSizeUtils.NativeFileList names = handle.takeDirs();
                     if(names != null) {
                        for(String name : names) {
                           sub_dirs.add(new File(dir, name).getPath());
                        }

                        names.close();
                     }

                     handle.close();
                  }
               }
            }
         }

         if(sub_dirs.isEmpty()) {
            return null;
         } else {
            return sub_dirs.toArray(new String[sub_dirs.size()]);
         }
      }
   }

   // Merges empty folders found in the media store into their topmost empty ancestors
   private void groupCacheEntries(HashMap<String, Integer> total_dir_counted, IProgressCtrl task_ctrl, ScanProgressListener callback) {
      if(total_dir_counted == null || total_dir_counted.isEmpty()) {
         return;
      }

      // Storage roots, trimmed of trailing separators, act as ceilings: a root in the input is
      // skipped, and shouldPrune never merges folders into a root. Example: with {/s/x/a:1,
      // /s/x/b:1} and /s/x holding only a and b, pass 0 groups both under /s/x. canSkipDir finds
      // every child known, so /s/x enters pass 1 with 3. If /s is a root, pass 1 settles /s/x in
      // merged_counts as 3.
      ArrayList<String> ignored_paths = new StorageVolumeUtils().getStoragePaths();
      if(ignored_paths == null || ignored_paths.isEmpty()) {
         return;
      }

      for(int i = 0; i < ignored_paths.size(); ++i) {
         ignored_paths.set(i, PathUtils.withoutTrailingSeparator(ignored_paths.get(i)));
      }

      if(callback != null) {
         callback.setTotalCount(total_dir_counted.size() * 3);
      }

      // Final result: folders that cannot be merged further, each mapped to how many empty folders
      // it stands for, itself included.
      HashMap<String, Integer> merged_counts = new HashMap<>();
      HashMap<String, Integer> dir_counted = total_dir_counted;
      int depth = 0;
      // Each pass climbs one level, for at most 17 passes (depth 0 to 16). Sibling folders with a
      // common parent are grouped. If the parent holds nothing but known empty folders, it becomes
      // a candidate for the next pass with their counts summed plus one; otherwise the siblings
      // are final and go into merged_counts.
      while(depth <= 16) {
         HashMap<String, Integer> sibling_counts = new HashMap<>();
         HashMap<String, Integer> parent_counts = new HashMap<>();
         Set<String> dir_set = dir_counted.keySet();
         String[] sorted_dirs = dir_set.toArray(new String[dir_counted.size()]);
         // Case-insensitive sorting puts folders with the same parent next to each other, so a
         // change of parent closes a group.
         Arrays.sort(sorted_dirs, String.CASE_INSENSITIVE_ORDER);
         String last_parent = null;

         for(int index = 0; index < sorted_dirs.length; ++index) {
            String dir_path = sorted_dirs[index];
            if(!ASSERTIONS_OFF && TextUtils.isEmpty(dir_path)) {
               throw new AssertionError();
            }

            if(task_ctrl != null && task_ctrl.isStop()) {
               break;
            }

            if(this.containsIgnoreCase(dir_path, ignored_paths)) {
               continue;
            }

            String parent_path = this.parentPath(dir_path);
            if(parent_path == null) {
               continue;
            }

            // (index & 15) == 0 picks every 16th folder, starting with the first, as the sample
            // path for onCurrentPath.
            if(callback != null && (index & 15) == 0) {
               callback.onCurrentPath(parent_path);
            }

            SystemClock.uptimeMillis();
            // A new parent closes the previous group, and shouldPrune decides whether that group's
            // parent climbs or its folders are settled.
            if(last_parent != null && !parent_path.equals(last_parent)) {
               if(!this.shouldPrune(last_parent, dir_set, parent_counts.keySet(), merged_counts.keySet(), ignored_paths, callback)) {
                  for(String sub_dir : sibling_counts.keySet()) {
                     // A folder already in merged_counts with count c >= 1 adds c - 1 to its
                     // sibling count; for example, a stored 3 and a sibling count of 3 become 5.
                     int sub_cnt = merged_counts.get(sub_dir) != null && merged_counts.get(sub_dir).intValue() >= 1?merged_counts.get(sub_dir).intValue() - 1:0;
                     merged_counts.put(sub_dir, sibling_counts.get(sub_dir).intValue() + sub_cnt);
                  }

                  if(callback != null) {
                     callback.onStep();
                  }
               } else {
                  int base_cnt = 0;
                  for(String sub_dir : sibling_counts.keySet()) {
                     base_cnt += sibling_counts.get(sub_dir).intValue();
                  }

                  // The +1 counts the parent folder itself, so two empty children of 1 each make
                  // the parent 3.
                  ++base_cnt;
                  parent_counts.put(last_parent, base_cnt);
               }

               sibling_counts.clear();
            }

            sibling_counts.put(dir_path, dir_counted.get(dir_path));
            SystemClock.uptimeMillis();
            if(callback != null) {
               callback.onStep();
            }

            last_parent = parent_path;
         }

         // The last group has no later parent change, so it is decided here the same way.
         // dir_counted already points at parent_counts, so a climbing parent lands in the next
         // pass.
         if(!sibling_counts.isEmpty()) {
            Set<String> parent_set = parent_counts.keySet();
            Set<String> merged_set = merged_counts.keySet();
            dir_counted = parent_counts;
            if(!this.shouldPrune(last_parent, dir_set, parent_set, merged_set, ignored_paths, callback)) {
               for(String sub_dir : sibling_counts.keySet()) {
                  int sub_cnt = merged_counts.get(sub_dir) != null && merged_counts.get(sub_dir).intValue() >= 1?merged_counts.get(sub_dir).intValue() - 1:0;
                  merged_counts.put(sub_dir, sibling_counts.get(sub_dir).intValue() + sub_cnt);
               }
            } else {
               int base_cnt = 0;
               for(String sub_dir : sibling_counts.keySet()) {
                  base_cnt += sibling_counts.get(sub_dir).intValue();
               }

               ++base_cnt;
               dir_counted.put(last_parent, base_cnt);
            }
         } else {
            dir_counted = parent_counts;
         }

         // No new candidates means every group has been settled, so later passes would do nothing.
         if(dir_counted.isEmpty()) {
            break;
         }

         ++depth;
         if(callback != null) {
            callback.setTotalCount(dir_set.size() * 3);
         }
      }

      new HashMap<String, Integer>();
      if(callback != null) {
         callback.setTotalCount(merged_counts.size() * 2);
      }

      if(callback != null) {
         callback.setTotalCount(merged_counts.size());
      }

      SystemClock.uptimeMillis();
      // Reports the settled folders, summing counts for folders nested under another settled
      // folder.
      this.reportPaths(merged_counts, callback, task_ctrl);
      SystemClock.uptimeMillis();
   }

   /**
    * Returns the first storage path, with trailing separator, whose tree differs from the primary
    * root according to isSameFileTree. Returns null when storage is not mounted, no paths are
    * known, or every path matches the primary.
    */
   private File findSecondaryStorage() {
      List<String> arr = new StorageVolumeUtils().getStoragePaths();
      if(arr != null && !arr.isEmpty()) {
         if(!"mounted".equals(Environment.getExternalStorageState())) {
            return null;
         }

         File primary = Environment.getExternalStorageDirectory();
         if(primary == null) {
            return null;
         }

         String primary_path = PathUtils.withTrailingSeparator(primary.getPath());
         for(String path : arr) {
            String ext_path = PathUtils.withTrailingSeparator(path);
            if(this.isSameFileTree(primary_path, ext_path)) {
               continue;
            }

            return new File(ext_path);
         }
      }

      return null;
   }

   /**
    * Answers whether cloudPaths holds an entry equal to path, inside it, or containing it. After
    * the direct lookup, it cuts path to its first level under the storage root and walks the
    * sorted entries that start with that level. It stops with true at the first entry under path
    * or above it, and with false once entries leave that level.
    */
   private boolean isWhiteListedPath(String path) {
      if(!ASSERTIONS_OFF && TextUtils.isEmpty(path)) {
         throw new AssertionError();
      }

      // A path exactly as long as sdcardRootPrefix counts as whitelisted without any lookup.
      if(path.length() == this.sdcardRootPrefix.length()) {
         return true;
      }

      if(this.cloudPaths == null) {
         ISDCardCachePathDAO cacheDb = DaoFactory.getSDCardCachePathDAO(JunkUtils.getContext());
         if(cacheDb == null) {
            return false;
         }

         List whiteList = cacheDb.queryAllAvailableRecordData();
         if(whiteList == null || whiteList.isEmpty()) {
            // The empty array is kept, so this task does not query the DAO again.
            this.cloudPaths = new String[0];
            return false;
         }

         this.cloudPaths = (String[])whiteList.toArray(new String[whiteList.size()]);
         // Sorted once so findPathIndex and binarySearchFrom can binary search. The comparison is
         // case-sensitive, so entries must match the lower-cased paths isSafePath passes in.
         Arrays.sort(this.cloudPaths);
      }

      if(this.cloudPaths.length == 0) {
         return false;
      }

      if(this.isValidIndex(this.findPathIndex(path))) {
         return true;
      }

      // 47 is '/'. path_child keeps path up to the separator after the first folder below the
      // root; root prefix /r/ and path /r/app/cache give /r/app.
      int slash = path.indexOf(47, this.sdcardRootPrefix.length());
      String path_child = path.substring(0, slash < 0?path.length():slash);
      int index = this.findPathIndex(path_child);
      if(index >= 0) {
         return true;
      }

      index = ~index;
      if(index >= 0 && index < this.cloudPaths.length) {
         String parent_path = PathUtils.withTrailingSeparator(path);
         String parent_child = PathUtils.withTrailingSeparator(path_child);

         while(true) {
            // Sorted order keeps the entries under path_child together from index on, so the first
            // entry that does not start with it ends the search with false.
            if(index >= this.cloudPaths.length || !this.cloudPaths[index].startsWith(parent_child)) {
               return false;
            }

            if(this.cloudPaths[index].startsWith(parent_path) || parent_path.startsWith(PathUtils.withTrailingSeparator(this.cloudPaths[index]))) {
               break;
            }

            ++index;
         }

         return true;
      }

      return false;
   }

   /**
    * Returns the cached listing while the soft reference still holds it, whatever path is passed;
    * otherwise it lists path and caches that. A null or empty listing returns null and is not
    * cached. findSecondaryStorage passes the primary root on every call, so the cache holds that
    * listing.
    */
   private String[] loadPathsCache(String path) {
      SoftReference<String[]> soft_ref = this.cachedPaths;
      String[] file_paths;
      if(soft_ref != null) {
         file_paths = soft_ref.get();
      } else {
         file_paths = null;
      }

      if(file_paths != null) {
         return file_paths;
      }

      FileSizeUtils.NativeFileList first_list = DirListCache.listDirectory(path);
      if(first_list == null) {
         return null;
      }

      String[] arr;
      try {
         int arr_len = first_list.size();
         if(arr_len == 0) {
            return null;
         }

         arr = new String[arr_len];
         for(int i = 0; i < arr_len; ++i) {
            arr[i] = first_list.entryAt(i);
         }
      } finally {
         first_list.close();
      }

      this.cachedPaths = new SoftReference<>(arr);
      return arr;
   }

   /**
    * Sorts the settled folders and merges each run of folders lying under the run's first folder
    * into one onPathCounted call with the summed count. Example: /r/a 3, /r/a/b 2 and /r/c 1 give
    * (/r/a/, 5) and (/r/c/, 1). Reported paths end with a separator.
    */
   private void reportPaths(HashMap<String, Integer> total_dir_counted, ScanProgressListener callback, IProgressCtrl task_ctrl) {
      if(total_dir_counted != null && !total_dir_counted.isEmpty()) {
         Set<String> keys = total_dir_counted.keySet();
         int arr_len = total_dir_counted.size();
         String[] paths = keys.toArray(new String[total_dir_counted.size()]);
         Arrays.sort(paths, String.CASE_INSENSITIVE_ORDER);
         String first = paths[0];
         new HashMap<String, Integer>();
         int count = total_dir_counted.get(first).intValue();
         String filter_path = PathUtils.withTrailingSeparator(first);

         for(int i = 1; i < arr_len && (task_ctrl == null || !task_ctrl.isStop()); ++i) {
            if(callback != null) {
               callback.onStep();
            }

            String current = paths[i];
            if(current.startsWith(filter_path)) {
               count += total_dir_counted.get(current).intValue();
            } else {
               callback.onPathCounted(filter_path, count);
               count = total_dir_counted.get(current).intValue();
               filter_path = PathUtils.withTrailingSeparator(current);
            }
         }

         callback.onPathCounted(filter_path, count);
      }
   }

   /**
    * Linear, case-insensitive equality check against every entry.
    */
   private boolean containsIgnoreCase(String str, List<String> list) {
      if(!ASSERTIONS_OFF && TextUtils.isEmpty(str)) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && (list == null || list.isEmpty())) {
         throw new AssertionError();
      }

      for(String item : list) {
         if(item.compareToIgnoreCase(str) == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when dir_path is already a candidate or settled, when its listing is empty, or when each
    * child is in one of the three sets. False when the listing fails or any child is unknown,
    * since the folder then holds something besides empty folders. Child paths are joined with a
    * separator and compared exactly, so their case must match the keys.
    */
   private boolean canSkipDir(String dir_path, Set<String> cache_paths, Set<String> total_dir_counted, Set<String> new_new_dir_map) {
      if(!ASSERTIONS_OFF && TextUtils.isEmpty(dir_path)) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && cache_paths == null) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && total_dir_counted == null) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && new_new_dir_map == null) {
         throw new AssertionError();
      }

      if(!total_dir_counted.contains(dir_path) && !new_new_dir_map.contains(dir_path)) {
         FileSizeUtils.NativeFileList native_sub_paths = DirListCache.listDirectoryCounted(dir_path, new long[]{0L, 0L});
         String[] sub_paths;
         if(native_sub_paths != null) {
            try {
               int native_len = native_sub_paths.size();
               sub_paths = new String[native_len];

               for(int i = 0; i < native_len; ++i) {
                  sub_paths[i] = native_sub_paths.entryAt(i);
               }
            } finally {
               native_sub_paths.close();
            }
         } else {
            sub_paths = null;
         }

         if(sub_paths == null) {
            return false;
         }

         if(sub_paths.length == 0) {
            return true;
         }

         for(String sub_path : sub_paths) {
            String child_path = PathUtils.withTrailingSeparator(dir_path) + sub_path;
            if(!TextUtils.isEmpty(child_path) && !cache_paths.contains(child_path) && !total_dir_counted.contains(child_path) && !new_new_dir_map.contains(child_path)) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * True only for a folder that is not a storage root, that the callback does not stop, and that
    * canSkipDir accepts. With a null callback, nothing ever climbs a level.
    */
   private boolean shouldPrune(String dir_path, Set<String> child_map, Set<String> new_child_map, Set<String> new_new_dir_map, List<String> ignored_paths, ScanProgressListener callback) {
      return !this.containsIgnoreCase(dir_path, ignored_paths) && callback != null && !callback.isStopped(dir_path) && this.canSkipDir(dir_path, child_map, new_child_map, new_new_dir_map);
   }

   // Finds leaf folders through the media store and keeps the ones that are really empty
   @TargetApi(11)
   public void scanMediaStore(Context ctx, IProgressCtrl task_ctrl, ScanProgressListener callback) {
      if(ctx == null) {
         return;
      }

      ResolverQueryRunner runner = new ResolverQueryRunner(ctx.getContentResolver());
      if(task_ctrl != null && task_ctrl.isStop()) {
         return;
      }

      SystemClock.uptimeMillis();
      HashMap<String, Integer> empty_dirs = new HashMap<>();
      Cursor cursor = null;
      try {
         // Asks the external files table for rows with a fixed format value whose id is no row's
         // parent, ordered by path descending. The query has an 11000 ms timeout and stops early
         // through task_ctrl.
         cursor = runner.queryWithTimeout(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, "format = 12289 and _id not in (select distinct(parent) from files)", null, "_data desc", task_ctrl, 11000L);
         if(cursor != null && cursor.moveToFirst()) {
            int counted = 0;
            do {
               if(task_ctrl != null && task_ctrl.isStop()) {
                  break;
               }

               String dir_path = cursor.getString(0);
               // Each candidate is listed on disk; only folders with neither files nor subfolders
               // are kept, each with a count of 1.
               if(!TextUtils.isEmpty(dir_path) && (callback == null || !callback.isStopped(dir_path))) {
                  FileSizeUtils.NativeDirHandle handle = DirListCache.listDirectoryCounted(dir_path, new long[]{0L, 0L});
                  FileSizeUtils.NativeFileList files = null;
                  FileSizeUtils.NativeFileList folders = null;
                  try {
                     if(handle != null) {
                        files = handle.takeFiles();
                        if(files == null || files.size() > 0) {
                           // continue in a do-while goes to the moveToNext condition after the
                           // finally block runs, so a non-empty folder closes its handles but
                           // sends no progress step.
                           continue;
                        }

                        folders = handle.takeDirs();
                        if(folders == null || folders.size() > 0) {
                           continue;
                        }

                        empty_dirs.put(dir_path, 1);
                     }
                  } finally {
                     if(files != null) {
                        files.close();
                     }

                     if(folders != null) {
                        folders.close();
                     }

                     if(handle != null) {
                        handle.close();
                     }
                  }

                  if(callback != null) {
                     ++counted;
                     if((counted & 15) == 0) {
                        callback.onCurrentPath(dir_path);
                     }

                     callback.onStep();
                  }
               }
            } while(cursor.moveToNext());
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      SystemClock.uptimeMillis();
      if(task_ctrl != null && task_ctrl.isStop()) {
         return;
      }

      SystemClock.uptimeMillis();
      this.groupCacheEntries(empty_dirs, task_ctrl, callback);
      SystemClock.uptimeMillis();
   }

   @SuppressLint({"NewApi"})
   private int binarySearchFrom(String[] array, int start, String key) {
      if(!ASSERTIONS_OFF && array == null) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && start < 0) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && TextUtils.isEmpty(key)) {
         throw new AssertionError();
      }

      return Arrays.binarySearch(this.cloudPaths, start, this.cloudPaths.length, PathUtils.withTrailingSeparator(key));
   }

   /**
    * Adds each non-empty path and grows the result size by that cache file's size, so the final
    * size is the sum over all kept files.
    */
   private void addResultPaths(SDcardRubbishResult result, List<String> paths, Context ctx) {
      if(result != null && paths != null && !paths.isEmpty()) {
         Iterator<String> iterator = paths.iterator();
         if(iterator == null) {
            return;
         }

         while(iterator.hasNext()) {
            String path = iterator.next();
            if(TextUtils.isEmpty(path)) {
               continue;
            }

            result.setSize(result.getSize() + DalvikCacheHelper.getInstance().getSize(path));
            result.addPathList(path);
         }
      }

   }

   /**
    * Turns the root's child folders into names relative to the root and sends them to the batch's
    * cloud query. prefix_len skips the root and one separator, so root /r and child /r/Download
    * give Download. The result tree is cleared first, so stale entries from an earlier pass are
    * not rebuilt.
    */
   private void queryDirBatch(File[] files, String dir_path, ScanController progress, boolean phone_storage, SdcardRubbishScanTask.CloudQueryBatch batch) {
      if(TextUtils.isEmpty(dir_path)) {
         return;
      }

      int prefix_len = dir_path.length() + 1;
      int files_len = files.length;
      synchronized(batch.resultTree) {
         batch.resultTree.clear();
      }

      this.scannedItemCount += files_len;
      if(this.callback != null) {
         this.callback.callbackMessage(4, 0, this.scannedItemCount, null);
      }

      LinkedList<String> sub_dirs = new LinkedList<>();
      for(int i = 0; i < files_len; ++i) {
         if(progress != null && progress.checkStop()) {
            return;
         }

         String sub_dir = files[i].getPath();
         sub_dirs.add(sub_dir.substring(prefix_len, sub_dir.length()));
      }

      if(!sub_dirs.isEmpty() && (progress == null || !progress.checkStop())) {
         this.cloudHelper.addIgnoredPaths(sub_dirs);
         batch.cloudQuery.queryByDirName(this.scanMode, sub_dirs, batch.dirCallback, true, false);
      }
   }

   /**
    * Adds the names to the running total and sends it as MSG_TOTAL; a null collection changes
    * nothing.
    */
   private void addCountedItems(Collection<String> names) {
      if(names != null) {
         this.scannedItemCount += names.size();
         if(this.scannedItemCount > 0) {
            if(this.callback != null) {
               this.callback.callbackMessage(4, 0, this.scannedItemCount, null);
            }

         }
      }
   }

   /**
    * Handles one cloud answer. It records every entry in cloudHelper, keeps only detected entries
    * without error, keys them by full path, then builds results at once and clears the tree. The
    * resultTree lock is shared with waitAndFlush, so an answer and the final flush never build
    * from the tree at the same time.
    */
   private void queueCloudResults(Collection<IKResidualCloudQuery.PkgQueryInfo> pkg_info_list, String dir_path, ScanController progress, boolean is_phone_root, boolean is_netqueryed, SdcardRubbishScanTask.CloudQueryBatch batch) {
      if(pkg_info_list.isEmpty()) {
         return;
      }

      this.cloudHelper.addResidualItems(pkg_info_list);

      for(IKResidualCloudQuery.PkgQueryInfo pkg_info : pkg_info_list) {
         if(this.callback != null) {
            this.callback.callbackMessage(5, 0, 0, null);
            this.callback.callbackMessage(1, 0, 0, pkg_info.dirName);
         }

         if(pkg_info.errorCode != 0 || !pkg_info.detected) {
            continue;
         }

         // Full path is root, separator and folder name, so /r and app give /r/app; the builder
         // capacity is sized exactly for that.
         String full_path = new StringBuilder(dir_path.length() + 1 + pkg_info.dirName.length()).append(dir_path).append(File.separator).append(pkg_info.dirName).toString();
         synchronized(batch.resultTree) {
            batch.resultTree.put(full_path, pkg_info);
         }
      }

      synchronized(batch.resultTree) {
         // The batch's file checker goes into the shared rubbishFilter before building, so
         // buildResultFull copies the checker of the query that produced the entry.
         if(this.rubbishFilter != null && batch.cloudQuery != null) {
            this.rubbishFilter.setChecker(batch.cloudQuery.getFileChecker());
         }

         this.buildResults(batch.resultTree, progress, is_phone_root, batch.resultList);
         batch.resultTree.clear();
      }
   }

   /**
    * Sends the cloud-sourced results, those with sign id and scan type above 0, as upload items.
    * They are framed by a start item, a summary item right after it and a skip marker at the end,
    * so two results make five items. The start item's count is the item count plus those three.
    * Function id is 21 in advanced mode per cloudConfig, else 11.
    */
   private void uploadCloudResults(List<SDcardRubbishResult> result_list, boolean phone_storage) {
      if(!UploadPolicy.shouldUploadDetected()) {
         return;
      }

      int count = result_list.size();
      if(count <= 0) {
         return;
      }

      LinkedList<CloudCleanPolicy.CloudCleanItem> upload_items = new LinkedList<>();
      boolean is_ads;
      int scan_id;
      if(this.cloudConfig != null) {
         is_ads = this.cloudConfig.isAdvancedMode();
         scan_id = this.cloudConfig.getScanId();
      } else {
         is_ads = false;
         scan_id = 0;
      }

      int function_id;
      if(!is_ads) {
         function_id = 11;
      } else {
         function_id = 21;
      }

      if(count > 0) {
         // count was taken before the lock, and the loop reads the list by index while holding the
         // list's own lock.
         synchronized(result_list) {
            CloudCleanPolicy.CloudCleanItem temp_item = null;

            for(int i = 0; i < count; ++i) {
               SDcardRubbishResult result = result_list.get(i);
               if(result != null && result.getSignId() > 0 && result.getScanType() > 0) {
                  CloudCleanPolicy.CloudCleanItem item = CloudResultConverter.fromRubbishResult(result, (byte)function_id, false);
                  if(item != null) {
                     upload_items.add(item);
                     if(temp_item == null) {
                        temp_item = item;
                     }
                  }
               }
            }
         }
      }

      if(upload_items.size() <= 0) {
         return;
      }

      CloudCleanPolicy.CloudCleanItem start_item = CloudCleanPolicy.CloudCleanItem.create((byte)function_id, (byte)this.scanMode, upload_items.size() + 3, scan_id, this.resultFlag);
      start_item.phoneStorage = phone_storage;
      CloudCleanPolicy.CloudCleanItem end_item = CloudCleanPolicy.CloudCleanItem.summarize(upload_items, start_item, is_ads);
      CloudCleanPolicy.CloudCleanItem complete_item = CloudCleanPolicy.CloudCleanItem.markSkipped(start_item);
      upload_items.addFirst(end_item);
      upload_items.addFirst(start_item);
      upload_items.add(complete_item);
      CloudCleanPolicy reporter = CloudFacade.getScanTask();
      if(reporter != null) {
         reporter.applyPolicy(upload_items);
      }
   }

   /**
    * Ad entries go to buildAdResult and are reported only through its callback. Other entries go
    * through buildResult, and a non-null result is also appended to result_list, the batch list
    * later used for upload. buildResultFull has usually put that result in the task's resultList
    * already, so it ends up in both lists.
    */
   void buildResults(TreeMap<String, IKResidualCloudQuery.PkgQueryInfo> result_tree, ScanController progress, boolean is_sdcard, List<SDcardRubbishResult> result_list) {
      for(Map.Entry<String, IKResidualCloudQuery.PkgQueryInfo> entry : result_tree.entrySet()) {
         String full_path = entry.getKey();
         IKResidualCloudQuery.PkgQueryInfo pkg_info = entry.getValue();
         if(IKResidualCloudQuery.ResultCodeUtil.isAdResult(pkg_info.result)) {
            this.buildAdResult(full_path, pkg_info.result, progress, is_sdcard, pkg_info.dirName);
            continue;
         }

         SDcardRubbishResult result = this.buildResult(full_path, pkg_info, progress, is_sdcard);
         if(result != null && result_list != null) {
            result_list.add(result);
         }
      }
   }

   /**
    * Returns null when the path is whitelisted under SCAN_FLAG_SKIP_IGNORED, when the answer has
    * no path info, or when the path equals or lies inside a path already in resultList. Otherwise
    * it loads rubbishFilter with this entry's age and matcher and hands the rest to
    * buildResultFull with from_cloud true.
    */
   private SDcardRubbishResult buildResult(String full_path, IKResidualCloudQuery.PkgQueryInfo pkg_info, ScanController progress, boolean is_sdcard) {
      boolean ignore;
      if(this.isFilter(full_path)) {
         if(this.callback != null) {
            this.callback.callbackMessage(8, 0, 0, full_path);
         }

         if((this.scanFlags & 32) != 0) {
            return null;
         }

         ignore = true;
      } else {
         ignore = false;
      }

      if(pkg_info.result.pathInfo == null) {
         return null;
      }

      if(this.containsPath(full_path, this.resultList)) {
         return null;
      }

      IKResidualCloudQuery.QueryRequest request = pkg_info.result;
      int sign_id = request.signId;
      IKResidualCloudQuery.PathInfo path_info = request.pathInfo;
      String app_name = path_info.name;
      if(app_name == null) {
         app_name = "unknown";
      }

      int file_flag = request.cleanFileFlag;
      String dir_md5_str = path_info.alertInfo;
      Collection<IKResidualCloudQuery.DirEntry> files = request.filterSubDirs;

      List<String> selected_subdirs;
      if(files != null && !files.isEmpty()) {
         selected_subdirs = new ArrayList<>(pkg_info.result.filterSubDirs.size());
         for(IKResidualCloudQuery.DirEntry file : pkg_info.result.filterSubDirs) {
            if(TextUtils.isEmpty(file.path)) {
               continue;
            }

            // Sub folder filters are normalized to end with a separator; cache becomes cache/, and
            // cache/ stays as it is.
            if(!file.path.endsWith(File.separator)) {
               selected_subdirs.add(file.path + File.separator);
               continue;
            }

            selected_subdirs.add(file.path);
         }
      } else {
         selected_subdirs = null;
      }

      this.rubbishFilter.setAgeDays(pkg_info.result.cleanTime);
      this.rubbishFilter.setMatcher(pkg_info.result.filterData);
      return this.buildResultFull(full_path, dir_md5_str, sign_id, app_name, file_flag, ignore, this.resultList, progress, is_sdcard, selected_subdirs, (byte)pkg_info.source, pkg_info.result.cleanType, pkg_info.dirName, true);
   }

   /**
    * Must run after scanExternalDirs; with SCAN_FLAG_LEFTOVERS clear or no batches, it does
    * nothing. Batches are waited on and flushed in creation order, primary first.
    */
   void finishBatches(ScanController progress) {
      if((this.scanFlags & 1024) == 0) {
         return;
      }

      List<SdcardRubbishScanTask.CloudQueryBatch> batches = this.batches;
      if(batches == null) {
         return;
      }

      for(SdcardRubbishScanTask.CloudQueryBatch batch : batches) {
         batch.waitAndFlush(progress);
      }
   }

   /**
    * Reports each folder in the second root's Android/data that looks like a package name but is
    * not installed. A name qualifies when it has at least 3 characters, a '.' (char 46) after its
    * first character, no case-insensitive match among installed packages and no match in
    * PROTECTED_PACKAGES. An uninstalled com.example.old is reported, while abc and .ab are
    * skipped. Results use sign id -9, are not marked as from cloud, and count as secondary-storage
    * results.
    */
   private void scanSecondaryAndroidData(String root_path, ScanController progress) {
      File data_dir = new File(root_path, "Android/data");
      if(!data_dir.isDirectory()) {
         return;
      }

      if(progress != null && progress.checkStop()) {
         return;
      }

      Collection<String> installed = this.packageChecker.getAllPackages();
      if(installed != null && !installed.isEmpty()) {
         String label = JunkUtils.getContext().getString(R.string.junk_tag_junk_android_data_2nd_card_left_overs);
         FileSizeUtils.NativeDirHandle handle = DirListCache.listDirectoryCounted(data_dir.getPath(), new long[]{0L, 0L});
         if(handle == null) {
            return;
         }

         try {
            TreeSet<String> installed_lower = new TreeSet<>();
            for(String pkg : installed) {
               // Installed names are lowercased once into a set, so each folder lookup below is
               // case-insensitive.
               installed_lower.add(pkg.toLowerCase());
            }

            if(handle != null && !installed_lower.isEmpty()) {
               for(String name : handle) {
                  if(!TextUtils.isEmpty(name) && name.length() >= 3 && name.indexOf(46, 1) >= 0 && !installed_lower.contains(name.toLowerCase()) && !this.isProtectedPackage(name)) {
                     this.buildResultFull(data_dir.getPath() + File.separator + name, null, -9, label, 0, false, this.resultList, progress, false, null, (byte)-1, 0, name, false);
                  }
               }
            }
         } finally {
            handle.close();
         }
      }
   }

   /**
    * Treats two roots as the same storage when their paths are equal, or when their listings match
    * in order and content. A missing or empty first listing, or an unreadable second one, also
    * counts as the same, so such a root is never chosen as secondary. Listings are compared as
    * returned, without sorting.
    */
   private boolean isSameFileTree(String dir_0, String dir_1) {
      if(!ASSERTIONS_OFF && TextUtils.isEmpty(dir_0)) {
         throw new AssertionError();
      }

      if(!ASSERTIONS_OFF && TextUtils.isEmpty(dir_1)) {
         throw new AssertionError();
      }

      if(dir_1.equals(dir_0)) {
         return true;
      } else {
         String[] arr = this.loadPathsCache(dir_0);
         if(arr != null && arr.length != 0) {
            FileSizeUtils.NativeFileList second_list = DirListCache.listDirectory(dir_1);
            if(second_list == null) {
               return true;
            } else {
               if(second_list.size() == arr.length) {
                  String[] second_arr = new String[second_list.size()];

                  for(int i = 0; i < second_list.size(); ++i) {
                     second_arr[i] = second_list.entryAt(i);
                  }

                  if(Arrays.equals(second_arr, arr)) {
                     second_list.close();
                     return true;
                  }
               }

               second_list.close();
               return false;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Reports a cloud-matched ad folder as a checked ADVERTISEMENT result carrying the cloud sign
    * id. Whitelisting here goes through cacheWhiteMap rather than isFilter. Size is computed only
    * with SCAN_FLAG_CALC_SIZE and SIZE_CHECKED. A zero size drops the folder on the secondary root
    * but not on primary storage.
    */
   private SDcardRubbishResult buildAdResult(String full_path, IKResidualCloudQuery.QueryRequest request, ScanController progress, boolean is_sdcard, String ad_name) {
      boolean ignore;
      if(this.isCacheWhite(full_path)) {
         if((this.scanFlags & 32) != 0) {
            if(this.callback != null) {
               this.callback.callbackMessage(5, 2, 0, null);
            }

            return null;
         }

         ignore = true;
      } else {
         ignore = false;
      }

      int sign_id = request.signId;
      long[] size_info = new long[]{0L, 0L, 0L};
      if((this.scanFlags & 1) != 0 && (this.scanFlags & 64) != 0) {
         boolean debug_enabled = JunkUtils.DEBUG;
         FileSizeUtils.computeSize(full_path, size_info, new ScanProgressChecker(this, progress));
      }

      if(size_info[0] <= 0L && !is_sdcard) {
         return null;
      } else {
         IKResidualCloudQuery.PathInfo path_info = request.pathInfo;
         String app_name;
         if(path_info == null) {
            app_name = "";
         } else {
            app_name = path_info.name;
         }

         SDcardRubbishResult result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.ADVERTISEMENT);
         result.setStrDirPath(full_path);
         result.setChineseName(app_name);
         result.setSize(size_info[0]);
         result.setFoldersCount(size_info[1]);
         result.setFilesCount(size_info[2]);
         result.setApkName(app_name);
         result.setCheck(true);
         result.setSignId(sign_id);
         result.setType(2);
         if(ignore) {
            result.setIgnore(true);
         }

         result.setScanType(1);
         if(this.callback != null) {
            this.callback.callbackMessage(6, 2, 0, result);
            this.callback.callbackMessage(5, 2, 0, null);
         }

         return result;
      }
   }

   /**
    * Builds one APPLEFTOVER result, measures it when the size flags ask for it, and adds it to
    * result_list or merges it into an existing result with the same name. Checked state follows
    * getScanMode: checked in mode 1, otherwise unchecked with scan type 2. A result dropped as
    * empty or on a stop request is still returned, but is neither added to result_list nor
    * reported.
    */
   private SDcardRubbishResult buildResultFull(String full_path, String dir_md5_str, int cloud_id, String app_name, int file_flag, boolean ignore, List<SDcardRubbishResult> result_list, ScanController progress, boolean is_sdcard, List<String> subdirs, byte type_id, int clean_type, String dir_name, boolean from_cloud) {
      SDcardRubbishResult result = new SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE.APPLEFTOVER);
      result.setIsFromCloudEngine(from_cloud);
      result.setHaveNotCleaned(this.resultFlag);
      if(this.rubbishFilter != null) {
         result.setRubbishCleanTime(this.rubbishFilter.getAgeDays());
         result.setRubbishFilterData(this.rubbishFilter.getMatcher());
         result.setRubbishFileFilter(this.rubbishFilter.getChecker());
      }

      result.setStrDirPath(full_path);
      result.set2ndSdCardRubbishFlag(!is_sdcard);
      result.addFilterSubFolderList(subdirs);
      result.setCleanType(clean_type);
      boolean is_check = this.getScanMode() == 1;
      result.setCheck(is_check);
      result.setScanType(1);
      if(!result.isCheck()) {
         result.setScanType(2);
         result.setJunkInfoType(IJunkRequest.EM_JUNK_DATA_TYPE.APPLEFTOVER_ADV);
      }

      result.setResultSource(type_id);
      long[] size_info = new long[]{0L, 0L, 0L};
      result.setCleanFileFlag(file_flag);
      boolean has_size_info = false;
      if((this.scanFlags & 1) != 0 && ((this.scanFlags & 64) != 0 && is_check || (this.scanFlags & 128) != 0 && !is_check)) {
         // Scanner media counts are collected unless SCAN_FLAG_NO_MEDIA_COUNT is set; index 0
         // holds videos, 1 images and 2 audio, as read back below.
         long[] media_size_info = (this.scanFlags & 8192) == 0?new long[3]:null;
         FileSizeUtils.PhoneInfo progress_checker = new FileSizeUtils.PhoneInfo(progress, 60000L, 32);
         progress_checker.attach();
         boolean[] out_range_warning = new boolean[2];
         boolean has_special_filters = this.rubbishFilter != null && this.rubbishFilter.isEnabled();
         MediaScanStats file_collector = new ScanFileCollector(this, has_special_filters, result);
         // Only scan type 1 results hand rubbishFilter to the collector.
         if(result.getScanType() == 1) {
            file_collector.setFilter(this.rubbishFilter);
         }

         boolean full_scan = IKResidualCloudQuery.QueryFlags.isFullScan(result.getCleanFileFlag());
         boolean debug_enabled = JunkUtils.DEBUG;
         this.packageScanner.scanDir(full_path, size_info, progress_checker, file_collector, media_size_info, subdirs, out_range_warning, full_scan);
         result.setVideoNum(file_collector.getThirdGroupCount());
         // Collector counts win; the scanner's count is used only when the collector found none of
         // that kind.
         if(file_collector.getThirdGroupCount() == 0 && media_size_info != null) {
            result.setVideoNum((int)media_size_info[0]);
         }

         result.setImageNum(file_collector.getSecondGroupCount());
         if(file_collector.getSecondGroupCount() == 0 && media_size_info != null) {
            result.setImageNum((int)media_size_info[1]);
         }

         result.setAudioNum(file_collector.getFirstGroupCount());
         if(file_collector.getFirstGroupCount() == 0 && media_size_info != null) {
            result.setAudioNum((int)media_size_info[2]);
         }

         result.addMediaList(file_collector.getMediaFiles());
         if(file_collector.isSkipped()) {
            result.setHasFileCantDelete(true);
         }

         // No files or no bytes after a collector pass means nothing to clean, so the result goes
         // back without being listed or reported.
         if((size_info[2] == 0L || size_info[0] == 0L) && file_collector.isScanned()) {
            return result;
         }

         has_size_info = true;
      }

      if(progress != null && progress.checkStop()) {
         return result;
      }

      result.setChineseName(app_name);
      result.setAlertInfo(dir_md5_str);
      // With no bytes, a secondary-root result stops here. A primary-root result also stops when
      // it was measured with sub folder filters and found no files.
      if(size_info[0] > 0L) {
         result.setSize(size_info[0]);
      } else {
         if(!is_sdcard) {
            return result;
         }

         if(subdirs != null && !subdirs.isEmpty() && has_size_info && 0L == size_info[0] && 0L == size_info[2]) {
            return result;
         }
      }

      if(cloud_id < 0) {
         CleanQueryInfo cqi = new CleanQueryInfo();
         cqi.functionId = 1;
         cqi.signId = cloud_id;
         cqi.dirMd5 = dir_name;
         cqi.cleanType = (byte)clean_type;
         cqi.fileCount = (int)size_info[2];
         cqi.fileSize = (int)size_info[0];
         cqi.firstClean = this.resultFlag;
      }

      result.setFoldersCount(size_info[1]);
      result.setFilesCount(size_info[2]);
      result.setApkName(app_name);
      result.setType(0);
      result.setSignId(cloud_id);
      if(ignore) {
         result.setIgnore(true);
      }

      result.setCheck(is_check);
      boolean add_result = true;
      synchronized(result_list) {
         // Only scan type 1 results merge. The first earlier result with the same name, ignoring
         // case, absorbs this one, and the callback then gets MSG_UPDATE (7) instead of MSG_FOUND
         // (6).
         if(result.getScanType() == 1) {
            for(int i = 0; i < result_list.size(); ++i) {
               SDcardRubbishResult r = result_list.get(i);
               if(result.getName().compareToIgnoreCase(r.getName()) == 0) {
                  r.getSize();
                  r.mergeResult(result);
                  add_result = false;
                  break;
               }
            }
         }

         if(add_result) {
            result_list.add(result);
         }
      }

      if(this.callback != null) {
         if(add_result) {
            this.callback.callbackMessage(6, 0, 0, result);
         } else {
            this.callback.callbackMessage(7, 0, 0, result);
         }
      }

      return result;
   }

   /**
    * Returns File objects for the subdirectories of parent only; null when the listing fails or
    * yields no directory list.
    */
   private File[] listFiles(String parent, long[] info) {
      FileSizeUtils.NativeDirHandle handle = DirListCache.listDirectoryCounted(parent, info);
      File[] files = null;
      if(handle == null) {
         return null;
      }

      FileSizeUtils.NativeFileList folders = handle.takeDirs();
      if(folders != null) {
         files = new File[folders.size()];

         for(int i = 0; i < folders.size(); ++i) {
            files[i] = new File(parent, folders.entryAt(i));
         }

         folders.close();
      }

      handle.close();
      return files;
   }

   /**
    * Queues the thumbnail folder only with SCAN_FLAG_THUMBNAILS. In advanced mode it is unchecked
    * and not scan-only; otherwise it is queued only when CompetitorPkgUtil.hasCompetitorPkg(4) is
    * true, unchecked and scan-only. The returned queue may be empty but is not null.
    */
   private Queue<QueryItem> buildThumbnailQueue(Context ctx) {
      Queue<QueryItem> query_queue = new LinkedList<>();
      int flags = this.scanFlags;
      if((65536 & flags) != 0) {
         if((flags & 512) != 0) {
            query_queue.offer(new QueryItem("/DCIM/.thumbnails", R.string.junk_tag_RF_ImageThumbnails, false, false));
         } else if(CompetitorPkgUtil.hasCompetitorPkg(4)) {
            query_queue.offer(new QueryItem("/DCIM/.thumbnails", R.string.junk_tag_RF_ImageThumbnails, false, true));
         }
      }

      return query_queue;
   }

   /**
    * Plain holder for two results, with no rules of its own.
    */
   public static class ResultPair {
      public SDcardRubbishResult first;
      public SDcardRubbishResult second;

      public ResultPair(SDcardRubbishResult a, SDcardRubbishResult b) {
         this.first = a;
         this.second = b;
      }
   }

   /**
    * Stack of paths to visit. Pushed lists come out first, last element first, and the preset
    * array is drained from its end afterwards. With a limit of 0 or more, sizes keeps one
    * remaining count per pushed non-empty list. A push is refused, setting truncated, once sizes
    * holds limit entries, and pop lowers the top count, dropping counts that run out.
    */
   private class PathStack {
      private boolean truncated = false;
      private String[] array = null;
      private int count = 0;
      private LinkedList<String> pending = null;
      private ArrayList<Integer> sizes = null;
      private int limit = -1;

      public void setArray(String[] paths) {
         this.array = paths;
         if(paths != null) {
            this.count = paths.length;
         } else {
            this.count = 0;
         }

      }

      public boolean isEmpty() {
         // Empty only when the array part is used up and the pending list is missing or empty.
         return this.count > 0?false:(this.pending == null?true:this.pending.isEmpty());
      }

      public int size() {
         return this.pending != null && !this.pending.isEmpty()?this.pending.size() + this.count:this.count;
      }

      /**
       * With limit 2, push [a, b] makes sizes [2]. A pop gives b and sizes [1], the next gives a
       * and sizes [0], and the one after drops the 0 and falls back to the array.
       */
      public void push(List<String> subDirs) {
         if(subDirs != null) {
            if(this.sizes == null || this.sizes.size() < this.limit) {
               if(this.pending == null) {
                  this.pending = new LinkedList<>();
               }

               if(!subDirs.isEmpty()) {
                  if(this.sizes != null) {
                     this.sizes.add(Integer.valueOf(subDirs.size()));
                  }

                  this.pending.addAll(subDirs);
               }

            } else {
               this.truncated = true;
            }
         }
      }

      public String pop() {
         int remains;
         if(this.sizes != null) {
            while(!this.sizes.isEmpty()) {
               remains = this.sizes.remove(this.sizes.size() - 1).intValue() - 1;
               if(remains >= 0) {
                  this.sizes.add(Integer.valueOf(remains));
                  break;
               }
            }
         }

         if(this.pending != null && !this.pending.isEmpty()) {
            return this.pending.removeLast();
         } else if(this.array != null && this.count > 0 && ArrayUtil.checkRange(this.array, this.count, 1)) {
            // The slot is cleared after reading, so the array no longer holds a reference to the
            // popped path.
            String top = this.array[--this.count];
            this.array[this.count] = null;
            return top;
         } else {
            return null;
         }
      }

      public void setLimit(int limit) {
         this.limit = limit;
         if(limit >= 0) {
            this.sizes = new ArrayList<>();
         } else {
            this.sizes = null;
         }

      }
   }

   /**
    * One fixed folder for scanTempDirs: its path relative to the primary storage root, a label
    * resource, a default check state, and scanOnly, which keeps scan type 1 when true.
    */
   private class QueryItem {
      public final String path;
      public final int labelResId;
      public final boolean checked;
      public final boolean scanOnly;

      QueryItem(String path, int resId, boolean checked, boolean scanOnly) {
         this.path = path;
         this.labelResId = resId;
         this.checked = checked;
         this.scanOnly = scanOnly;
      }
   }

   /**
    * Per-root state for cloud leftover queries: the query object, the callback that feeds answers
    * back, a case-insensitive tree of pending detected folders and a synchronized list of results
    * to upload. enabled is true only for the primary root. The query is initialized in the
    * constructor and uninitialized in waitAndFlush, after which cloudQuery is null and a second
    * call does nothing.
    */
   class CloudQueryBatch {
      public boolean enabled = true;
      public IKResidualCloudQuery cloudQuery = null;
      public DirQueryCallback dirCallback = null;
      public TreeMap<String, IKResidualCloudQuery.PkgQueryInfo> resultTree = new TreeMap<>(new CaseInsensitiveComparator());
      public final List<SDcardRubbishResult> resultList = Collections.synchronizedList(new LinkedList<SDcardRubbishResult>());
      public String rootPath;
      public ScanController progress;

      public CloudQueryBatch(String rootPath, ScanController progress, boolean enabled) {
         this.cloudQuery = CloudFacade.getScanner();
         // dirCallback takes rootPath and enabled straight from the arguments, so it does not
         // depend on the fields being assigned first.
         this.dirCallback = new DirQueryCallback(progress, rootPath, enabled, this);
         this.enabled = enabled;
         this.rootPath = rootPath;
         this.progress = progress;
         String language = UploadPolicy.getCurrentLanguage();
         this.cloudQuery.initialize();
         if(SdcardRubbishScanTask.this.cloudConfig != null) {
            this.cloudQuery.setDirNetQueryTimeController(SdcardRubbishScanTask.this.cloudConfig.getProgressCallback());
            this.cloudQuery.setScanId(SdcardRubbishScanTask.this.cloudConfig.getScanId());
            this.cloudQuery.setIsDisableNetQueryWhenUsing2GNetwork(SdcardRubbishScanTask.this.cloudConfig.isDisable2GNetQuery());
         }

         this.cloudQuery.setPackageChecker(SdcardRubbishScanTask.this.packageChecker);
         this.cloudQuery.setLanguage(language);
         this.cloudQuery.setSdCardRootPath(rootPath);
      }

      /**
       * Waits up to 180000 ms for the query, ending early when progress asks to stop, then builds
       * results from what is left in the tree. It then releases the query, uploads this batch's
       * results and clears the list. The build uses the progress stored at construction, not the
       * argument.
       */
      public void waitAndFlush(ScanController progress) {
         if(this.cloudQuery != null) {
            this.cloudQuery.waitForComplete(180000L, true, progress == null?null:new ScanStopChecker(this, progress));
            synchronized(this.resultTree) {
               SdcardRubbishScanTask.this.buildResults(this.resultTree, this.progress, this.enabled, this.resultList);
               this.resultTree.clear();
            }

            this.cloudQuery.unInitialize();
            this.cloudQuery = null;
            SdcardRubbishScanTask.this.uploadCloudResults(this.resultList, this.enabled);
            this.resultList.clear();
         }
      }
   }

   /**
    * Connects the cloud query back to the task. Name batches grow the MSG_TOTAL count, answers go
    * to queueCloudResults with this root and batch, and cancellation follows progress.checkStop.
    * onStart does nothing.
    */
   private class DirQueryCallback implements IKResidualCloudQuery.IDirQueryCallback {
      private final ScanController progress;
      private final String rootPath;
      private final boolean enabled;
      private SdcardRubbishScanTask.CloudQueryBatch batch;

      public DirQueryCallback(ScanController progress, String rootPath, boolean enabled, SdcardRubbishScanTask.CloudQueryBatch cloudQueryBatch) {
         this.progress = progress;
         this.rootPath = rootPath;
         this.enabled = enabled;
         this.batch = cloudQueryBatch;
      }

      @Override
      public void onStart(int total_count) {
      }

      @Override
      public void onNames(int total, Collection<String> dirNames) {
         SdcardRubbishScanTask.this.addCountedItems(dirNames);
      }

      @Override
      public void onResult(int total, Collection<IKResidualCloudQuery.PkgQueryInfo> entries, boolean queried) {
         SdcardRubbishScanTask.this.queueCloudResults(entries, this.rootPath, this.progress, this.enabled, queried, this.batch);
      }

      @Override
      public boolean isCancelled() {
         ScanController progress = this.progress;
         // With no progress controller the query is never cancelled from this side.
         return progress != null?progress.checkStop():false;
      }
   }

   /**
    * Listener for scanMediaStore and its grouping. setTotalCount and onStep drive progress, and
    * onCurrentPath gets a sample path every 16 folders. isStopped can exclude a single folder, and
    * onPathCounted receives each final folder, with a trailing separator, and its empty-folder
    * count.
    */
   public interface ScanProgressListener {
      void setTotalCount(int count);

      void onPathCounted(String path, int count);

      boolean isStopped(String path);

      void onStep();

      void onCurrentPath(String path);
   }

   /**
    * Orders resultTree keys ignoring case, so two paths that differ only in case share one entry,
    * and the later put replaces the earlier value.
    */
   private static class CaseInsensitiveComparator implements Comparator {
      @Override
      public int compare(Object obj1, Object obj2) {
         return this.compareIgnoreCase((String) obj1, (String) obj2);
      }

      public int compareIgnoreCase(String str1, String str2) {
         return str1.compareToIgnoreCase(str2);
      }
   }
}
