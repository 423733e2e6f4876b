/*
 * Keeps a process-wide view of installed packages, returned whole or filtered by
 * DeviceInfo.isSystemApp or DeviceInfo.isUserApp. The constructor picks the backing list once.
 * Outside the service process it is a MonitoredPackageList, which loads the package list once,
 * guards it with its own monitor and patches it from package broadcasts. Inside the service
 * process it is a SimplePackageList, which queries the package manager on every call. The public
 * getters, refresh and removePackage each forward to one backing-list method, and every query goes
 * through getInstalledPackages, which turns any failure into null.
 */
package com.xiaomi.func.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenmevex.security.ProcessGuard;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.monitor.MonitorManager;
import com.xiaomi.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstalledPackageCache {
    /**
     * Loads the monitored list off the caller's thread: getUserPackages forwards to
     * getAllPackages, and the copy that call returns is discarded.
     */
    private class RefreshThread extends Thread {
        @Override
        public void run() {
            InstalledPackageCache.getInstance().getUserPackages();
        }
        
        RefreshThread() {
        }
    }
    
    /**
     * Lazily cached list guarded by this object's monitor. Broadcasts that arrive before the first
     * load are ignored, because that load reads the package manager afresh.
     */
    private class MonitoredPackageList extends SimplePackageList implements MonitorManager.MonitorListener {
        /**
         * State codes, set in the constructor; state holds whichever of listener registration or
         * first load happened last.
         */
        private int STATE_NONE;
        
        private int STATE_REGISTERED;
        
        private int STATE_LOADED;
        
        private int state;
        
        /**
         * Stays null until a load succeeds. Getters hand out new lists, so edits callers make to
         * those lists never reach this one.
         */
        private List packages;
        
        private boolean listening;
        
        @Override
        public List getAllPackages() {
            synchronized (this) {
                if (packages == null) {
                    packages = getInstalledPackages(0);
                    state = STATE_LOADED;
                }
                List list;
                if (packages != null) {
                    list = new ArrayList();
                    list.addAll(packages);
                } else {
                    list = null;
                }
                return list;
            }
        }
        
        @Override
        public List getSystemPackages() {
            synchronized (this) {
                if (packages == null) {
                    packages = getInstalledPackages(0);
                    state = STATE_LOADED;
                }
                List list = new ArrayList();
                // A failed load leaves packages null; it is retried on the next call.
                if (packages == null) {
                    return list;
                }
                Iterator iterator = packages.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    PackageInfo packageinfo = (PackageInfo)iterator.next();
                    if (DeviceInfo.isUserApp(packageinfo.applicationInfo)) {
                        list.add(packageinfo);
                    }
                } while (true);
                return list;
            }
        }
        
        @Override
        public List getUserPackages() {
            synchronized (this) {
                if (packages == null) {
                    packages = getInstalledPackages(0);
                    state = STATE_LOADED;
                }
                List list = new ArrayList();
                if (packages == null) {
                    return list;
                }
                Iterator iterator = packages.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    PackageInfo packageinfo = (PackageInfo)iterator.next();
                    if (DeviceInfo.isSystemApp(packageinfo.applicationInfo)) {
                        list.add(packageinfo);
                    }
                } while (true);
                return list;
            }
        }
        
        @Override
        public void startMonitoring() {
            synchronized (this) {
                // Listeners are registered at most once, even if a getter loaded the list first.
                if (!listening) {
                    listening = true;
                    MonitorManager.getInstance().addListener(MonitorManager.TYPE_PACKAGE_ADDED, this, MonitorManager.MASK_HIGH);
                    MonitorManager.getInstance().addListener(MonitorManager.TYPE_PACKAGE_REMOVED, this, MonitorManager.MASK_HIGH);
                    state = STATE_REGISTERED;
                    (new RefreshThread()).start();
                }
            }
        }
        
        @Override
        public void removePackage(String s) {
            synchronized (this) {
                if (s != null && packages != null) {
                    PackageInfo packageinfo = null;
                    Iterator iterator = packages.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        PackageInfo packageinfo1 = (PackageInfo)iterator.next();
                        if (packageinfo1 != null && s.equals(packageinfo1.packageName)) {
                            packageinfo = packageinfo1;
                            break;
                        }
                    } while (true);
                    if (packageinfo != null) {
                        packages.remove(packageinfo);
                    }
                }
            }
        }
        
        /**
         * An update arrives as an add broadcast flagged as replacing. The remove and the re-add
         * take the lock separately, so a reader in between may briefly miss the package.
         */
        private void onPackageReplaced(String s) {
            removePackage(s);
            onPackageAdded(s);
        }
        
        /**
         * If the package is gone again before getPackageInfo runs, NameNotFoundException is
         * printed and the list is left as it was.
         */
        private void onPackageAdded(String s) {
            synchronized (this) {
                if (s != null && packages != null) {
                    PackageInfo packageinfo = null;
                    try {
                        packageinfo = packageManager.getPackageInfo(s, 0);
                    }
                    catch (PackageManager.NameNotFoundException namenotfoundexception) {
                        namenotfoundexception.printStackTrace();
                    }
                    if (packageinfo != null) {
                        updatePackage(packageinfo);
                    }
                }
            }
        }
        
        @Override
        public int onEvent(int i, Object obj, Object obj1) {
            if (i == MonitorManager.TYPE_PACKAGE_ADDED) {
                Intent intent = (Intent)obj1;
                String s = intent.getData().getSchemeSpecificPart();
                if (intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
                    onPackageReplaced(s);
                } else {
                    onPackageAdded(s);
                }
            } else if (i == MonitorManager.TYPE_PACKAGE_REMOVED) {
                Intent intent1 = (Intent)obj1;
                boolean flag = intent1.getBooleanExtra("android.intent.extra.REPLACING", false);
                String s1 = intent1.getData().getSchemeSpecificPart();
                if (!flag) {
                    removePackage(s1);
                }
            }
            return 0;
        }
        
        /**
         * List.remove matches by equals; the new entry is then appended at the end of the list.
         */
        private void updatePackage(PackageInfo packageinfo) {
            synchronized (this) {
                if (packages != null && packageinfo != null) {
                    packages.remove(packageinfo);
                    packages.add(packageinfo);
                }
            }
        }
        
        private MonitoredPackageList() {
            super();
            STATE_NONE = 0;
            STATE_REGISTERED = 1;
            STATE_LOADED = 2;
            state = STATE_NONE;
            packages = null;
        }
    }
    
    /**
     * Uncached base class: each getter queries the package manager anew, and startMonitoring and
     * removePackage are no-ops because no list is kept.
     */
    private class SimplePackageList {
        public List getSystemPackages() {
            List list = getInstalledPackages(0);
            List list1 = new ArrayList();
            if (list == null) {
                return list1;
            }
            Iterator iterator = list.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                PackageInfo packageinfo = (PackageInfo)iterator.next();
                if (DeviceInfo.isUserApp(packageinfo.applicationInfo)) {
                    list1.add(packageinfo);
                }
            } while (true);
            return list1;
        }
        
        public List getUserPackages() {
            List list = getInstalledPackages(0);
            List list1 = new ArrayList();
            if (list == null) {
                return list1;
            }
            Iterator iterator = list.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                PackageInfo packageinfo = (PackageInfo)iterator.next();
                if (DeviceInfo.isSystemApp(packageinfo.applicationInfo)) {
                    list1.add(packageinfo);
                }
            } while (true);
            return list1;
        }
        
        public void startMonitoring() {
        }
        
        /**
         * Queries with GET_PERMISSIONS so that entries include permission data.
         * MonitoredPackageList does not override this, so it is never served from the cache.
         */
        public List getSystemPackagesFull() {
            List list = getInstalledPackages(PackageManager.GET_PERMISSIONS);
            List list1 = new ArrayList();
            if (list == null) {
                return list1;
            }
            Iterator iterator = list.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                PackageInfo packageinfo = (PackageInfo)iterator.next();
                if (DeviceInfo.isUserApp(packageinfo.applicationInfo)) {
                    list1.add(packageinfo);
                }
            } while (true);
            return list1;
        }
        
        public void removePackage(String s) {
        }
        
        /**
         * Returns null when the query failed.
         */
        public List getAllPackages() {
            return getInstalledPackages(0);
        }
        
        private SimplePackageList() {
            super();
        }
    }
    
    /**
     * Returns the entries accepted by DeviceInfo.isSystemApp, through the backing list's
     * getUserPackages.
     */
    public List getSystemPackages() {
        return impl.getUserPackages();
    }
    
    /**
     * Returns all packages through getAllPackages; the result may be null.
     */
    public List getUserPackages() {
        return impl.getAllPackages();
    }
    
    /**
     * Returns the entries accepted by DeviceInfo.isUserApp, through getSystemPackages; it
     * registers no listeners.
     */
    public List startMonitoring() {
        return impl.getSystemPackages();
    }
    
    public List getSystemPackagesFull() {
        return impl.getSystemPackagesFull();
    }
    
    /**
     * Only the monitored list reacts, and only on its first call.
     */
    public void refresh() {
        impl.startMonitoring();
    }
    
    public void removePackage(String s) {
        impl.removePackage(s);
    }
    
    /**
     * Runs while INSTANCE is being initialized, so XiaomiSecurityApplication must already supply a
     * context when this class is first used.
     */
    private InstalledPackageCache() {
        context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        packageManager = context.getPackageManager();
        impl = null;
        if (!ProcessGuard.isServiceProcess()) {
            impl = new MonitoredPackageList();
        } else {
            impl = new SimplePackageList();
        }
    }
    
    public static InstalledPackageCache getInstance() {
        return INSTANCE;
    }
    
    /**
     * Synchronized on the singleton, so queries run one at a time. MonitoredPackageList calls this
     * while holding its own monitor, which gives an inner-then-outer lock order. Any exception
     * becomes a null result.
     */
    public synchronized List getInstalledPackages(int flag) {
        List list = null;
        try {
            list = packageManager.getInstalledPackages(flag);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return list;
    }
    
    private static InstalledPackageCache INSTANCE = new InstalledPackageCache();
    
    Context context;
    
    PackageManager packageManager;
    
    private SimplePackageList impl;
    
}
