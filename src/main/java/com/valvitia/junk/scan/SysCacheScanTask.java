/*
 * Finds cache space that installed apps could free, app by app, and reports each result to the
 * task's callback. Callers set the package manager and package list before scan(); prepare() then
 * stops the scan if either is missing. Otherwise it loads cloud rules for the packages, the
 * storage roots and the root state. When root is available, doScan measures each app's internal
 * and card cache directly and reports it. Otherwise it asks the package manager, through
 * reflection, for package sizes, with an observer that shares an atomic counter. Card sizes go
 * through buildCardInfo, results through reportCache, and finishOnce sends the final message only
 * once.
 */
package com.valvitia.junk.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valvitia.junk.bean.CacheInfo;
import com.valvitia.junk.bean.JunkInfoBase;
import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.junk.util.CompetitorPkgUtil;
import com.valvitia.junk.util.JunkCloudConfig;
import app.util.StorageVolumeUtils;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.junk.util.PathUtils;
import com.valvitia.junk.util.RootCommandHelper;
import com.valvitia.mecloud.CleanupScanner;
import com.valvitia.mecloud.CloudFacade;
import com.valvitia.mecloudhelper.UploadPolicy;
import com.xiaomi.nativeloader.NativeLoader;
import com.valvitia.util.scan.FileSizeUtils;
import com.xiaomi.junk.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统缓存扫描任务
 *
 */
public class SysCacheScanTask extends IScanTask.ScanTask {
    public final static int FLAG_BIT_1 = 1;
    public final static int FLAG_BIT_2 = 2;
    public final static int FLAG_BIT_3 = 3;
    public final static int FLAG_BIT_4 = 4;
    public final static int FLAG_BIT_5 = 5;
    public final static int FLAG_BIT_6 = 6;
    public final static int FLAG_BIT_7 = 7;
    /**
     * Bit masks built as 1 << (bit - 1), so FLAG_PROTECTED is 4, FLAG_APP_NAME is 8 and
     * FLAG_PROTECT_EXCEPT is 16; the literal 0x20 used below equals 1 << (FLAG_BIT_6 - 1).
     */
    public final static int FLAG_MASK_BIT_1 = 1 << (FLAG_BIT_1 - 1);
    public final static int FLAG_MASK_BIT_2 = 1 << (FLAG_BIT_2 - 1);
    public final static int FLAG_PROTECTED = 1 << (FLAG_BIT_3 - 1);
    public final static int FLAG_APP_NAME = 1 << (FLAG_BIT_4 - 1);
    public final static int FLAG_PROTECT_EXCEPT = 1 << (FLAG_BIT_5 - 1);
    boolean sizeQueryPending = false;
    /**
     * Read once from cloud config when the task is built; when false, setPackages keeps the
     * caller's package order unchanged.
     */
    boolean sysCacheEnabled = JunkCloudConfig.getBooleanValue("junk_system_cache", "junk_scan_sys_cache_timeout", false);
    private List<String> cardPaths = null;
    /**
     * Cloud rules keyed by package name, filled by loadPackageRules and read by getRule,
     * isProtected and the loop in doScan.
     */
    private TreeMap<String, CleanupScanner.CloudRule> packageRules = new TreeMap<String, CleanupScanner.CloudRule>();
    private boolean selectOnly = false;
    boolean externalScan = false;
    boolean sampled = false;
    private boolean finished = false;
    /**
     * Guards the finished flag so that the observer path and the scan's finally block cannot both
     * send the final message.
     */
    private final Object lock = new Object();
    private List<PackageInfo> packages = null;
    private PackageManager packageManager = null;
    /**
     * The default of -1 has every bit set, so app label lookup (FLAG_APP_NAME) is on unless a
     * caller clears it.
     */
    int scanFlags = -1;
    private boolean ignored = false;
    private long startTime = 0;
    private Context context = null;

    /**
     * Returns a new list with user apps first and system or updated-system apps after, each group
     * keeping its input order; null or empty input gives null.
     */
    private List<PackageInfo> sortUserAppsFirst(List<PackageInfo> packages) {
        if (packages == null || packages.isEmpty()) {
            return null;
        }

        List<PackageInfo> userPackages = new ArrayList<PackageInfo>();
        List<PackageInfo> systemPackages = new ArrayList<PackageInfo>();

        //优先选择用户应用，之后再扫描系统应用
        for (PackageInfo packageInfo : packages) {
            if (isUserApp(packageInfo)) {
                userPackages.add(packageInfo);
            } else {
                systemPackages.add(packageInfo);
            }
        }

        userPackages.addAll(systemPackages);
        return userPackages;
    }

    /**
     * Same split as sortUserAppsFirst but with system and updated-system apps placed ahead of user
     * apps.
     */
    private List<PackageInfo> sortUserAppsLast(List<PackageInfo> packages) {
        if (packages == null || packages.isEmpty()) {
            return null;
        }

        List<PackageInfo> userPackages = new ArrayList<PackageInfo>();
        List<PackageInfo> systemPackages = new ArrayList<PackageInfo>();
        for (PackageInfo packageInfo : packages) {
            if (isUserApp(packageInfo)) {
                userPackages.add(packageInfo);
            } else {
                systemPackages.add(packageInfo);
            }
        }

        systemPackages.addAll(userPackages);
        return systemPackages;
    }

    private List<PackageInfo> orderPackages(List<PackageInfo> packages) {
        if (!sysCacheEnabled) {
            return packages;
        }

        // Cloud switch that picks between the two orders; when it is absent, user apps are scanned
        // first.
        final boolean userAppsLast = JunkCloudConfig.getBooleanValue("junk_system_cache", "junk_scan_sys_cache_pkg_order", false);

        if (userAppsLast) {
            return sortUserAppsLast(packages);
        } else {
            return sortUserAppsFirst(packages);
        }
    }

    /**
     * Card-side cache for one package: the summed size of its cache directories on every storage
     * root, and those directory paths.
     */
    public static class CardCacheInfo {
        public long size;
        public List<String> cachePaths;
        public String packageName;
    }

    private void clearCallback() {
        callback = null;
    }

    /**
     * Asks the cloud scanner for rules matching the package names and keeps only useful ones;
     * returns false only when there are no packages.
     */
    private boolean loadPackageRules() {
        if (packages.isEmpty()) {
            return false;
        }

        ArrayList<String> paths = new ArrayList<String>(packages.size());
        for (PackageInfo p : packages) {
            ApplicationInfo appInfo = p.applicationInfo;
            if (appInfo == null) {
                continue;
            }

            paths.add(appInfo.packageName);
        }

        CleanupScanner taskResult = CloudFacade.getResultTask();

        if (null != taskResult) {
            String locale = UploadPolicy.getCurrentLanguage();
            taskResult.isRunning();
            taskResult.isValidPath(locale);

            ArrayList<CleanupScanner.CloudRule> cloudRules = taskResult.filterPaths(paths);
            taskResult.reset();

            if (cloudRules != null) {
                for (CleanupScanner.CloudRule r : cloudRules) {
                    int f = r.flags;

                    // A flags value of -1 has every bit set and would pass every test below, so it
                    // is skipped first.
                    if (-1 == f) {
                        continue;
                    }

                    // Keeps rules that mark the package as protected (4), as needing a warning (8)
                    // or as needing a delayed result (0x20).
                    if ((f & FLAG_PROTECTED) != 0 || (f & FLAG_APP_NAME) != 0 || (f & 0x20) != 0) {
                        packageRules.put(r.packageName, r);
                    }
                }
            }
        }

        return true;
    }

    public void setPriority(byte priority) {
    }

    @Override
    public String getTaskDesc() {
        return "SysCacheScanTask";
    }

    public void onReset() {
    }

    @Override
    public boolean scan(ScanController status) {
        startTime = SystemClock.uptimeMillis();
        return doScan(status);
    }

    /**
     * 根据扫描标识判断是否需要终止扫描
     */
    final boolean isStopped(ScanController status) {
        if (status != null && status.checkStop()) {
            return true;
        }

        return false;
    }

    /**
     * Checks the inputs and loads scan state; when the package manager or packages are missing, it
     * sends messages 4 and 1 and returns false.
     */
    private boolean prepare() {
        if (callback != null) {
            callback.callbackMessage(6, 0, 0, null);
        }
        if (null == packageManager) {
            if (callback != null) {
                callback.callbackMessage(4, 0, 0, null);
                callback.callbackMessage(1, 0, 0, null);
                finish();
            }
            return false;
        }

        //get packages
        if (null == packages || packages.isEmpty()) {
            if (callback != null) {
                callback.callbackMessage(4, 0, 0, null);
                callback.callbackMessage(1, 0, 0, null);
                finish();
            }
            return false;
        }

        //sdcard path
        String path = Environment.getExternalStorageDirectory().toString();
        cardPaths = null;
        // Falls back to the single external storage directory only when the storage helper gives
        // no list and that path is non-empty.
        cardPaths = new StorageVolumeUtils().getStoragePaths();
        if (!TextUtils.isEmpty(path) && null == cardPaths) {
            cardPaths = new ArrayList<String>();
            cardPaths.add(path);
        }


        context = JunkUtils.getContext();
        // Feeds isProtected: when true, a rule's protect-except bit can lift protection from card
        // cache.
        externalScan = CompetitorPkgUtil.hasCompetitorPkg(2);
        loadPackageRules();
        final RootCommandHelper helper = RootCommandHelper.getInstance();
        // A true result sends doScan down the root path, which reads sizes directly instead of
        // asking the package manager.
        selectOnly = helper.checkRoot();

        return true;
    }

    /**
     * 直接将要扫描的安装包信息传入
     */
    public void setPackages(List<PackageInfo> packageInfos) {
        packages = orderPackages(packageInfos);
    }

    private CleanupScanner.CloudRule getRule(String pkgName) {
        return (packageRules != null) ? packageRules.get(pkgName) : null;
    }

    /**
     * True only for packages with FLAG_SYSTEM set; a null package or application info counts as
     * not system.
     */
    public boolean isSystemApp(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        return false;
    }

    public boolean isUpdatedSystemApp(PackageInfo packageInfo) {
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }

        return false;
    }

    /**
     * A user app is one that is neither a system app nor an updated system app.
     */
    public boolean isUserApp(PackageInfo packageInfo) {
        return !isSystemApp(packageInfo) && !isUpdatedSystemApp(packageInfo);
    }

    public void setPackageManager(PackageManager pm) {
        packageManager = pm;
    }

    public int getScanFlags() {
        return scanFlags;
    }

    public void setScanFlags(int flags) {
        scanFlags = flags;
    }

    public static long getCacheSize(PackageStats pStats) {
        return pStats.cacheSize;
    }

    @SuppressLint("NewApi")
    public static long getExternalCacheSize(PackageInfo packageInfo, PackageStats pStats) {

        if (packageInfo == null) {
            return 0l;
        }

        if (pStats.externalCacheSize <= 0) {
            return 0l;
        }

        if (!NativeLoader.loadNativeLibrary(false)) {
            return 0l;
        }

        return (pStats.externalCacheSize <= 0 ? 0l : pStats.externalCacheSize);
    }

    /**
     * Walks every package and reports its cache; the finally block makes sure the final message is
     * still sent when packages are skipped, the loop stops early or the scan throws.
     */
    private boolean doScan(ScanController stopSign) {

        // prepare scan env.
        if (!prepare()) {
            return false;
        }

        if ("samsung".equals(Build.MANUFACTURER)) {
            "SM-G9250".equals(Build.MODEL);
        }

        sizeQueryPending = false;
        Method getPackageSizeInfoMethod = null;
        try {
            getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        // Without the reflective size method nothing can be measured, so the task sends its
        // closing messages and returns true.
        if (getPackageSizeInfoMethod == null) {
            if (callback != null) {
                callback.callbackMessage(4, 0, 0, null);
                callback.callbackMessage(1, 0, 0, null);
                finish();
            }

            return true;
        }

        if (callback != null) {
            // The message carries twice the package count as its total.
            int totalCount = packages.size() * 2;
            callback.callbackMessage(4, totalCount, 0, null);
        }

        int executed = 0;
        // Starts at one per package; each PackageStatsObserver gets this same counter, and the
        // finally block decrements it for packages that never got a size request.
        AtomicInteger counter = new AtomicInteger(packages.size());
        int ignoreAppPololicy = 100;

        if (engineConfig != null) {
            ignoreAppPololicy = engineConfig.getIntOptionIn("junk_scan_eng_setting", "junk_scan_ignore_data_data_cache", ignoreAppPololicy);
        }

        // Sampling is decided only without root: a policy of 30 lets nextInt(100) return 0..29 out
        // of 0..99, a 30% chance; 100 or more always samples, and 0 or less never does.
        if (!selectOnly && ignoreAppPololicy > 0) {
            if (ignoreAppPololicy < 100) {
                sampled = (new Random().nextInt(100) < ignoreAppPololicy);
            } else {
                sampled = true;
            }
        }

        //iterator packages
        try {
            final List<CacheInfo> delayUpdate = new ArrayList<CacheInfo>(packages.size());
            for (PackageInfo packageInfo : packages) {

                if (isStopped(stopSign)) {
                    break;
                }

                ApplicationInfo appInfo = packageInfo.applicationInfo;
                String packageName = appInfo.packageName;
                // Label lookup can be slow, so the stop signal is checked before and after it.
                if ((scanFlags & FLAG_APP_NAME) != 0) {
                    if (isStopped(stopSign)) {
                        break;
                    }
                    packageName = JunkUtils.getLabelNameOut(appInfo.packageName, packageInfo);
                    if (TextUtils.isEmpty(packageName)) {
                        // Falls back to the package manager's label when the helper returns an
                        // empty name.
                        packageName = appInfo.loadLabel(packageManager).toString();
                    }
                    if (isStopped(stopSign)) {
                        break;
                    }
                }

                if (callback != null) {
                    callback.callbackMessage(2, 0, 0, appInfo.packageName);
                }

                // store package info.
                CacheInfo cacheInfo = new CacheInfo(IJunkRequest.EM_JUNK_DATA_TYPE.SYSCACHE);
                cacheInfo.setPackageInfo(packageInfo);

                // 也要保存
                if ((scanFlags & FLAG_APP_NAME) != 0) {
                    cacheInfo.setAppName(packageName);
                }
                PackageStatsObserver scanObserver = new PackageStatsObserver(this, stopSign, counter, cacheInfo);

                // Root path: both sizes are read directly and reported in the same pass, and
                // continue also skips message 5 for this package.
                if (selectOnly) {
                    long value = getInternalCacheSize(cacheInfo.getPackageName());
                    CardCacheInfo cardInfo = buildCardInfo(cacheInfo.getPackageName(), true, 0);
                    reportCache(cacheInfo, value, cardInfo);
                    continue;
                } else {
                    // Rules are consulted only when sampled; otherwise every package goes to the
                    // package manager.
                    CleanupScanner.CloudRule rule = sampled ? packageRules.get(packageInfo.packageName) : null;
                    if (rule != null && (rule.flags & 0x20) != 0) {
                        // 延迟更新系统缓存结果的情况, 在扫描完成后再次更新结果并且不填充
                        delayUpdate.add(cacheInfo);
                    } else {

                        try {
                            // Only a successful invoke counts as executed; a package whose call
                            // throws is left for the finally block to count down.
                            getPackageSizeInfoMethod.invoke(packageManager, cacheInfo.getPackageName(), scanObserver);

                            ++executed;

                        } catch (IllegalArgumentException fail) {
                        } catch (IllegalAccessException fail) {
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 扫描进行中, 回调 sdk 一次
                if (callback != null) {
                    callback.callbackMessage(5, 0, 0, null);
                }
            }

            // 需要延迟更新的缓存项
            if (delayUpdate.size() > 0) {
                System.currentTimeMillis();
                for (CacheInfo info : delayUpdate) {
                    // Delayed items are reported with an internal size of 0, so only their card
                    // cache, if any, produces a result.
                    reportCache(info, 0, buildCardInfo(info.getPackageName(), true, 0));
                }
            }

            return true;
        } finally {

            // 跳过执行
            for (int i = executed; i < packages.size(); ++i) {
                counter.decrementAndGet();
            }

            if (callback != null && counter.get() <= 0) {
                finishOnce(callback, stopSign);
            }
        }
    }

    /**
     * The first caller sends message 1 with 1 when the controller's status is STATUS_FINISHED and
     * 0 otherwise, then drops the callback; later callers return at once.
     */
    final void finishOnce(IScanTaskCallback callback, final ScanController stopSign) {
        assert (callback != null);

        synchronized (lock) {
            if (finished) {
                return;
            }

            callback.callbackMessage(1, stopSign != null ? (ScanController.STATUS_FINISHED == stopSign.getStatus() ? 1 : 0) : 0, 0, null);
            finish();
            clearCallback();
            finished = true;

        }
    }

    /**
     * Attaches card info even when nothing is reported, then reports internal plus card size; for
     * example, 200 internal and 100 on card gives a size of 300.
     */
    final void reportCache(final CacheInfo cacheInfo, long value, CardCacheInfo cardInfo) {
        if (null != cardInfo) {
            cacheInfo.setSysCacheOnCardInfo(cardInfo);
        }

        // Nothing is reported when both the internal size and the card size are zero or less.
        if ((value <= 0) && (null == cardInfo || cardInfo.size <= 0)) {
            return;
        }

        value += (null != cardInfo) ? cardInfo.size : 0;
        cacheInfo.setCheck(true);
        CleanupScanner.CloudRule rule = getRule(cacheInfo.getPackageName());

        if (isDangerous(rule)) {
            cacheInfo.setDescption("");

            // Uses the default warning text when the rule asks for it or has no description;
            // otherwise the rule's own description becomes the warning.
            if (rule.useDefaultWarning || TextUtils.isEmpty(rule.description)) {
                if (null != context) {
                    cacheInfo.setWarning(context.getString(R.string.junk_syscache_alert_desc));
                }
            } else {
                cacheInfo.setWarning(rule.description);
            }
            // Under root, items with a warning are reported unchecked so the user must select
            // them.
            if (selectOnly) {
                // 强制结果均再次用户进行确认
                cacheInfo.setCheck(false);
            }
        }
        //add the cache info
        cacheInfo.setFileType(JunkInfoBase.FileType.Dir);
        cacheInfo.setSize(value);
        cacheInfo.setInfoType(1);
        cacheInfo.setIgnore(ignored);
        if (callback != null) {
            callback.callbackMessage(3, 0, 0, cacheInfo);
        }
    }

    /**
     * Measures /data/data/<package>/cache through the root helper; a null or empty name gives 0.
     */
    private long getInternalCacheSize(String packageName) {
        if ((packageName == null) || packageName.isEmpty()) {
            return 0l;
        }

        String target = "/data/data/" + packageName + "/cache";
        RootCommandHelper helper = RootCommandHelper.getInstance();
        return helper.getPathFileSize(target);

    }

    /**
     * Builds one <root>/Android/data/<package>/cache path for each storage root. With computeSize,
     * it sums their sizes, for example 100 + 0 = 100; otherwise it uses the value passed in. It
     * returns null for an empty name, no roots, a protected package or a total of zero or less.
     */
    final CardCacheInfo buildCardInfo(final String packageName, boolean computeSize, long value) {
        if (!TextUtils.isEmpty(packageName) && cardPaths != null && !cardPaths.isEmpty()) {
            List<String> paths = new ArrayList<String>();

            for (String path : cardPaths) {
                paths.add(PathUtils.withTrailingSeparator(path) + "Android/data/" + packageName + "/cache");

            }

            // Protected packages give no card info even if their directories hold data.
            if (isProtected(packageName, externalScan)) {
                return null;
            }

            if (computeSize) {
                value = 0;
                for (String path : paths) {
                    value += FileSizeUtils.sizeOf(path);
                }
            }

            if (value <= 0) {
                return null;
            }

            CardCacheInfo cardInfo = new CardCacheInfo();
            cardInfo.size = value;
            cardInfo.packageName = packageName;
            cardInfo.cachePaths = paths;

            return cardInfo;
        }

        return null;
    }

    private void finish() {
    }

    /**
     * A rule is treated as needing a warning when its FLAG_APP_NAME bit (8) is set; a null rule
     * never is.
     */
    private boolean isDangerous(CleanupScanner.CloudRule rule) {
        return (null != rule) && ((rule.flags & FLAG_APP_NAME) != 0);
    }

    /**
     * Protected when the rule has bit 4; with skipProtectExcept, bit 16 lifts it, so flags 20 are
     * unprotected when it is true and protected when it is false.
     */
    private boolean isProtected(String pkgName, boolean skipProtectExcept) {
        boolean result = false;
        if (null != packageRules) {
            CleanupScanner.CloudRule r = packageRules.get(pkgName);
            if (null != r) {
                result = (r.flags & FLAG_PROTECTED) != 0;

                if (skipProtectExcept && result) {
                    result = ((r.flags & FLAG_PROTECT_EXCEPT) == 0);
                }
            }
        }

        return result;
    }
}
