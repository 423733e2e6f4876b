/*
 * Exposes junk, cache, residual, big-file and privacy scanning as a bound service. Each bind
 * returns a new KSCleanerImp stub. Every scan method builds a fresh task and a fresh control
 * object, wraps the caller's callback in a listener that holds that control, and starts the task
 * from the thread that delivered the call. The privacy and directory queries instead start their
 * own threads, return at once and report only through the callback. The one piece of per-stub
 * state is the white-directory list, which must be set before a cache scan for that scan to use
 * it.
 */
package com.xiaomi;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.fenmevex.security.update.UpdateManager;
import com.valvitia.junk.scan.BigFileScanTask;
import com.valvitia.junk.scan.IScanTaskCallback;
import com.valvitia.junk.scan.TaskCtrlImpl;
import com.xiaomi.cache.AdvFolderScanTask;
import com.xiaomi.cache.LanguageUtils;
import com.xiaomi.cache.RubbishFileScanTask;
import com.xiaomi.cache.SdCardCacheScanTask;
import com.xiaomi.cache.SysCacheScanTask;
import com.xiaomi.cache.SysFixedFileScanTask;
import com.xiaomi.cache.TaskControlImpl;
import com.xiaomi.cloudcfg.CloudWakeConfig;
import com.xiaomi.filter.PackageFilter;
import com.xiaomi.func.cache.InstalledPackageCache;
import com.xiaomi.junk.engine.JunkEngineManager;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.privacy.cleaner.mode.PrivacyCleanerManager;
import com.xiaomi.sdk.IAdDirCallback;
import com.xiaomi.sdk.IAppPrivacyCallback;
import com.xiaomi.sdk.IBigFileCallback;
import com.xiaomi.sdk.IBrowserPrivacyCallback;
import com.xiaomi.sdk.ICacheCallback;
import com.xiaomi.sdk.ICallPrivacyCallback;
import com.xiaomi.sdk.IHistoryPrivacyCallback;
import com.xiaomi.sdk.IPrivacyDataCallback;
import com.xiaomi.sdk.IQueryInfoCallback;
import com.xiaomi.sdk.IResidualCallback;
import com.xiaomi.sdk.ISMSPrivacyCallback;
import com.xiaomi.sdk.ISysFixedFileCallback;
import com.xiaomi.sdk.ISystemCacheCallback;
import com.xiaomi.sdk.IXiaomiCleaner;
import com.xiaomi.settings.AppPreferences;
import com.xiaomi.util.FileScanner;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.List;

public class CleanService extends Service {
    /**
     * Same value as the literal that getVersion returns; the stub does not read this field.
     */
    private static final int VERSION = 2;

    /**
     * Stub handed to clients; onBind creates one per call, so state set through one binder is not
     * seen by another.
     */
    public class KSCleanerImp extends IXiaomiCleaner.Stub {
        /**
         * Null until setWhiteDirs is called; cache scans pass it as ignored packages, while
         * residual scans use their own whiteDL argument instead.
         */
        private String[] whiteDirs;

        @Override
        public void scanCache(int level, ICacheCallback callback) {
            // Passing null for whiteDL means the package list is never narrowed, though bit 0 of
            // level still picks the flags.
            scanCacheForWhite(level, callback, null);
        }

        @Override
        public void scanCacheForWhite(int level, ICacheCallback callback, String[] whiteDL) {
            int scanFlag;
            // Bit 0 of level chooses the base flags and whether whiteDL may narrow the package
            // list; bit 1 adds 32. Worked: level 0 gives 128, 1 gives 144, 2 gives 160, 3 gives
            // 176.
            boolean containWiteDir = (level & 1) != 0;
            SdCardCacheScanTask t = new SdCardCacheScanTask();
            PackageManager pm = CleanService.this.getPackageManager();
            List packageList = InstalledPackageCache.getInstance().getInstalledPackages(0);
            t.setPackageManager(pm);
            t.setPackages(packageList);
            // Applied whatever the level bits, so a list set earlier through setWhiteDirs affects
            // every later cache scan on this stub.
            t.setIgnoredPackages(this.whiteDirs);
            if (containWiteDir) {
                scanFlag = 144;
                // A null or empty whiteDL leaves the full installed list in place; otherwise the
                // filtered list replaces the one set above.
                if (whiteDL != null && whiteDL.length > 0) {
                    t.setPackages(new PackageFilter(whiteDL).filterPackages(packageList));
                }
            } else {
                scanFlag = 128;
            }
            boolean appsProcess = (level & 2) != 0;
            if (appsProcess) {
                scanFlag |= 32;
            }
            t.setScanFlags(scanFlag);
            // A new controller per call; the listener keeps it so a true answer from the callback
            // stops only this scan.
            TaskControlImpl ctrl = new TaskControlImpl();
            t.setListener(new CacheScanListener(callback, ctrl));
            t.run(ctrl);
        }

        @Override
        public void scanPrivacyCache(ICacheCallback callback) {
            SdCardCacheScanTask task = new SdCardCacheScanTask();
            PackageManager pm = CleanService.this.getPackageManager();
            List packageList = InstalledPackageCache.getInstance().getInstalledPackages(0);
            task.setPackageManager(pm);
            task.setPackages(packageList);
            // Unlike scanCache, no ignored packages are set and the flags are zero, so whiteDirs
            // and level bits play no part here.
            task.setScanFlags(0);
            TaskControlImpl ctrl = new TaskControlImpl();
            task.setListener(new CacheScanListener(callback, ctrl));
            task.run(ctrl);
        }

        @Override
        public void scanSysFixedFile(ISysFixedFileCallback callback) {
            SysFixedFileScanTask task = new SysFixedFileScanTask();
            TaskControlImpl ctrl = new TaskControlImpl();
            task.setListener(new SysFixedFileScanListener(callback, ctrl));
            task.run(ctrl);
        }

        @Override
        public void scanAdDir(IAdDirCallback callback) {
            // Null is passed both to the constructor and as the exclusion keywords, and the flags
            // are fixed, so the caller supplies only the callback.
            AdvFolderScanTask t = new AdvFolderScanTask(null);
            t.setExcludeKeywords(null);
            t.setScanFlags(1291);
            TaskControlImpl ctrl = new TaskControlImpl();
            t.setListener(new AdDirScanListener(callback, ctrl));
            t.run(ctrl);
        }

        @Override
        public void scanResidual(int level, IResidualCallback callback) {
            scanResidualForWhite(level, callback, null);
        }

        @Override
        public void scanResidualForWhite(int level, IResidualCallback callback, String[] whiteDL) {
            int scanFlag;
            // Bit 0 of level sets base flags 266 and passes whiteDL as excluded keywords; bit 1
            // ORs in 512; FLAG_APP_LEFTOVER is always added. Worked: level 3 gives 266 | 512 = 778
            // before that flag, level 0 gives the flag alone, and whiteDL is dropped when bit 0 is
            // clear.
            boolean containWiteDir = (level & 1) != 0;
            boolean rootfiles = (level & 2) != 0;
            RubbishFileScanTask t = new RubbishFileScanTask();
            if (containWiteDir) {
                t.setExcludedKeywords(whiteDL);
                scanFlag = 266;
            } else {
                scanFlag = 0;
            }
            if (rootfiles) {
                scanFlag |= 512;
            }
            t.setScanFlags(scanFlag | RubbishFileScanTask.FLAG_APP_LEFTOVER);
            TaskControlImpl ctrl = new TaskControlImpl();
            t.setListener(new ResidualScanListener(callback, ctrl));
            t.run(ctrl);
        }

        @Override
        public void scanBigFile(IBigFileCallback callback) {
            // This scan uses TaskCtrlImpl rather than TaskControlImpl, and its callback is bound
            // to the task inside createMergeCallback before scan starts.
            TaskCtrlImpl ctrl = new TaskCtrlImpl();
            BigFileScanTask task = new BigFileScanTask();
            task.setMergeCallback(CleanService.this.createMergeCallback(task, callback, ctrl));
            task.scan(ctrl);
        }

        @Override
        public void scanSystemCache(ISystemCacheCallback callback) {
            SysCacheScanTask t = new SysCacheScanTask();
            TaskControlImpl ctrl = new TaskControlImpl();
            t.setListener(new SystemCacheScanListener(callback, ctrl));
            t.setPackageManager(CleanService.this.getPackageManager());
            t.setPackages(InstalledPackageCache.getInstance().getInstalledPackages(0));
            t.run(ctrl);
        }

        @Override
        public int getVersion() {
            return 2;
        }

        @Override
        public String GetDataVersion() {
            UpdateManager UpdateHelper = UpdateManager.getInstance();
            return UpdateHelper.getDataVersion();
        }

        @Override
        public long pathCalcSize(String path) {
            if (path == null) {
                return 0L;
            }
            // The scanner fills a three-slot array and only slot 0 is returned; the never-stopping
            // control means the walk cannot be cancelled once begun. A null path returns 0 without
            // touching the file system.
            long[] size = {0, 0, 0};
            FileScanner.scanFile(new File(path), size, new NeverStopProgressCtrl(this));
            return size[0];
        }

        @Override
        public boolean IsEnableAutoUpdate() {
            AppPreferences appPreferences = AppPreferences.getInstance(CleanService.this);
            return appPreferences.isUpdateDatabaseEnabled();
        }

        @Override
        public void SetEnableAutoUpdate(boolean enabled) {
            AppPreferences appPreferences = AppPreferences.getInstance(CleanService.this);
            appPreferences.setUpdateDatabaseEnabled(enabled);
        }

        @Override
        public boolean IsEnableNetworkAccess() {
            return LanguageUtils.isEnabled(CleanService.this);
        }

        @Override
        public void SetEnableNetworkAccess(boolean enabled) {
            LanguageUtils.setEnabled(CleanService.this, enabled);
        }

        @Override
        public void init(String appTag, String appChannel) {
            // Cloud config is initialized first, then the locale built from appTag and appChannel
            // is saved to preferences, both against the application context.
            CloudWakeConfig.getInstance().init(CleanService.this.getApplicationContext());
            LocaleInfo localeInfo = new LocaleInfo(CleanService.this.getApplicationContext(), appTag, appChannel);
            AppPreferences.getInstance(CleanService.this.getApplicationContext()).saveLocaleInfo(localeInfo);
        }

        @Override
        public void scanBrowserPrivacyData(IBrowserPrivacyCallback callback) {
            // Each privacy call builds its own manager and thread, so it returns before scanning
            // begins and results arrive only through the callback; all six privacy threads share
            // one name.
            PrivacyCleanerManager mCleanTask = new PrivacyCleanerManager(CleanService.this);
            mCleanTask.setBrowserCallback(callback);
            new BrowserCleanThread(this, "PrivacyCleanActivity_asyncInitFactory", mCleanTask).start();
        }

        @Override
        public void scanHistoryPrivacyData(IHistoryPrivacyCallback callback) {
            PrivacyCleanerManager mCleanTask = new PrivacyCleanerManager(CleanService.this);
            mCleanTask.setHistoryCallback(callback);
            new HistoryCleanThread(this, "PrivacyCleanActivity_asyncInitFactory", mCleanTask).start();
        }

        @Override
        public void scanPrivacyData(IPrivacyDataCallback callback) {
            PrivacyCleanerManager mCleanTask = new PrivacyCleanerManager(CleanService.this);
            mCleanTask.setDataCallback(callback);
            new PrivacyCleanThread(this, "PrivacyCleanActivity_asyncInitFactory", mCleanTask).start();
        }

        @Override
        public void scanSMSPrivacyData(ISMSPrivacyCallback callback) {
            PrivacyCleanerManager mCleanTask = new PrivacyCleanerManager(CleanService.this);
            mCleanTask.setSmsCallback(callback);
            new SmsCleanThread(this, "PrivacyCleanActivity_asyncInitFactory", mCleanTask).start();
        }

        @Override
        public void scanCallPrivacyData(ICallPrivacyCallback callback) {
            PrivacyCleanerManager mCleanTask = new PrivacyCleanerManager(CleanService.this);
            mCleanTask.setCallCallback(callback);
            new CallLogCleanThread(this, "PrivacyCleanActivity_asyncInitFactory", mCleanTask).start();
        }

        @Override
        public void scanAppPrivacyData(IAppPrivacyCallback callback) {
            PrivacyCleanerManager mCleanTask = new PrivacyCleanerManager(CleanService.this);
            mCleanTask.setAppCallback(callback);
            new AppDataCleanThread(this, "PrivacyCleanActivity_asyncInitFactory", mCleanTask).start();
        }

        @Override
        public void queryDirInfo(List list, IQueryInfoCallback callback) {
            // A null or empty list or a null callback throws InvalidParameterException back to the
            // caller; valid input goes to a new thread and the call returns at once.
            if (list != null && !list.isEmpty() && callback != null) {
                new QueryDirThread(this, "queryDirThread", callback, list).start();
                return;
            }
            throw new InvalidParameterException();
        }

        @Override
        public String[] getCanDeleteResidualFilePaths(String str) {
            // Same helper as getResidualFilePaths, differing only in passing false instead of
            // true.
            return ScanPathUtil.collectPaths(str, CleanService.this.getApplicationContext(), false);
        }

        @Override
        public String[] getResidualFilePaths(String str) {
            return ScanPathUtil.collectPaths(str, CleanService.this.getApplicationContext(), true);
        }

        @Override // com.xiaomi.sdk.IXiaomiCleaner
        public void setWhiteDirs(String[] whiteDirs) {
            // Stores the array reference as given; null clears it for later cache scans.
            this.whiteDirs = whiteDirs;
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // A new stub per bind, so whiteDirs starts null for every client.
        return new KSCleanerImp();
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Delayed setup is queued first, but initEngine runs now, during onCreate, while
        // ServiceInitTask runs about ten seconds later.
        this.postDelayedInit();
        JunkEngineManager.initEngine();
    }

    private IScanTaskCallback createMergeCallback(BigFileScanTask t, IBigFileCallback callback, TaskCtrlImpl ctrl) {
        // The caller's callback and control are bound to the task here; the adapter returned wraps
        // the service and that same task.
        t.bindCallbackObj(new BigFileScanCallback(callback, ctrl));
        return new ScanTaskCallbackAdapter(this, t);
    }

    private void postDelayedInit() {
        // A no-argument Handler posts to the looper of the calling thread, which from onCreate is
        // the main thread; 10000 ms is ten seconds.
        new Handler().postDelayed(new ServiceInitTask(this), 10000);
    }
}
