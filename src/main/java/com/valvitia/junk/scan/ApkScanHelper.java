/*
 * Turns a file on storage into an APKModel and classifies it against the installed apps. scanFile
 * registers the path with the retry tracker, buildApkModel runs a native check and fills size,
 * path and modify time, and updateInstallStatus either reuses title and version from the persisted
 * cache or parses the archive through PackageManager. It then compares the model with the
 * installed package list. init loads that list and the DAO; without it nothing is persisted and
 * every model gets type 4. Entries for changed files collect in apkCache and newApkPaths until
 * flushCache writes them through the DAO.
 */
package com.valvitia.junk.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import com.valvitia.junk.bean.APKModel;
import com.valvitia.junk.bean.JunkItemInfo;
import com.valvitia.junk.intro.IApkParserBaseDao;
import com.valvitia.junk.util.DaoFactory;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.util.ScanNative;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.junk.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkScanHelper {
    public static final long LOCAL_HEADER_SIGNATURE = 0x04034b50;
    /**
     * The process id is taken once per class load and the thread id once per instance, at
     * construction. Both go with every retry-tracker call, so the tid is the constructing thread's
     * even when scanFile runs on a worker.
     */
    private static int myPid = android.os.Process.myPid();
    private Context context;
    private int myTid = android.os.Process.myTid();

    /**
     * Guards the writes to apkCache and newApkPaths in updateInstallStatus against flushCache
     * handing them to the DAO.
     */
    private final Object lock = new Object();
    private ArrayMap<String, APKModel> apkCache = null;
    private List<String> newApkPaths = null;
    /**
     * Set by stop() and checked between steps of updateInstallStatus. init clears it only when it
     * has to load the package list or DAO.
     */
    private boolean stopped = false;
    private List<PackageInfo> packageInfos = null;
    private IApkParserBaseDao apkParserDao = null;

    public ApkScanHelper(Context context) {
        this.context = context;
    }

    private boolean checkApkValid(File packageFile) {
        // The native check runs only when the library loads. Otherwise every file counts as
        // invalid and buildApkModel returns null.
        boolean doLoad = NativeLoader.loadNativeLibrary(false);
        if (doLoad) {
            return ScanNative.a(packageFile.getAbsolutePath());
        }
        return false;
    }

    private boolean loadApkInfo(APKModel apkModel) {
        boolean z = false;
        try {
            PackageManager packageManager = this.context.getApplicationContext().getPackageManager();
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkModel.getPath(), 0);
            if (packageArchiveInfo != null) {
                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                // An uninstalled archive has no installed source directory, so both paths point at
                // the APK itself so that loadLabel can read its label resources.
                applicationInfo.sourceDir = apkModel.getPath();
                applicationInfo.publicSourceDir = apkModel.getPath();
                apkModel.setPackageName(applicationInfo.packageName);
                CharSequence loadLabel = applicationInfo.loadLabel(packageManager);
                if (loadLabel != null) {
                    z = true;
                } else {
                    return false;
                }
                apkModel.setTitle(loadLabel.toString());
                apkModel.setVersion(packageArchiveInfo.versionName);
                apkModel.setVersionCode(packageArchiveInfo.versionCode);
            }
            z = true;
        } catch (OutOfMemoryError error) {
            return false;
        }
        return z;
    }

    public boolean init() {
        if (this.context == null) {
            return false;
        }
        // Once both the package list and the DAO are loaded, later calls return straight away.
        if (this.packageInfos != null && this.apkParserDao != null) {
            return true;
        }
        try {
            if (this.packageInfos == null) {
                this.packageInfos = JunkUtils.getPkgInfoList();
            }
            if (this.apkParserDao == null) {
                this.apkParserDao = DaoFactory.getApkParserBaseDaoImpl(this.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        this.stopped = false;
        return true;
    }

    public void stop() {
        this.stopped = true;
    }

    /**
     * Does nothing until init has set the DAO. Runs under lock so updateInstallStatus cannot add
     * entries while the cache and the new-path list are being written.
     */
    public void flushCache() {
        if (this.apkParserDao != null) {
            synchronized (this.lock) {
                this.apkParserDao.updateCahce(this.apkCache, this.newApkPaths);
            }
        }
    }

    /**
     * Replaces one exact title, compared case-insensitively, with a localized string resource.
     * Null models and empty titles pass through unchanged.
     */
    private void fixAlipayTitle(APKModel apkModel) {
        if (apkModel != null && !TextUtils.isEmpty(apkModel.getTitle())) {
            if (apkModel.getTitle().compareToIgnoreCase("com.alipay.mobile.command.logMonitor") == 0) {
                apkModel.setTitle(this.context.getString(R.string.apk_title_alipay_plugin));
            }
        }
    }

    /**
     * Two models count as the same APK only when path, size and modify time all match, so a file
     * replaced in place with a new size or timestamp is parsed again. Returns false if either
     * model is null.
     */
    private boolean isSameApk(APKModel apkModel, APKModel apkModel2) {
        return apkModel != null && apkModel2 != null && apkModel.getPath().equals(apkModel2.getPath()) && apkModel.getSize() == apkModel2.getSize() && apkModel.getModifyTime() == apkModel2.getModifyTime();
    }

    /**
     * Registers the path with the retry tracker before parsing. If registering throws, scanning
     * still goes ahead with true; a false result makes scanFile skip the file.
     */
    private boolean scanApkPath(String str) {
        boolean z;
        try {
            z = JunkUtils.scanApkFile(myPid, myTid, str, ScanRetryTracker.MODE_ADD);
        } catch (Exception e) {
            e.printStackTrace();
            z = true;
        }
        return z;
    }

    public boolean isUpdateBlocked() {
        if (this.apkParserDao != null) {
            return this.apkParserDao.isUpdateBlock();
        }
        return false;
    }

    /**
     * Copies the white-file, display-type and check-type flags from the item's check info onto the
     * model. Returns null when the file is skipped or invalid.
     */
    public APKModel scanItem(JunkItemInfo junkItemInfo) {
        APKModel apkModel = scanFile(junkItemInfo.getFile());
        if (apkModel != null) {
            apkModel.setIsWhiteFile(junkItemInfo.getCheckInfo().isWhiteFile());
            apkModel.setDisplayType(junkItemInfo.getCheckInfo().getDisplayType());
            apkModel.setCheckType(junkItemInfo.getCheckInfo().getCheckType());
        }
        return apkModel;
    }

    /**
     * Removes the path from the retry tracker after parsing. Failures are only logged.
     */
    private void markApkScanned(String str) {
        try {
            JunkUtils.scanApkFile(myPid, myTid, str, ScanRetryTracker.MODE_REMOVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The native check comes first. The cache is then loaded lazily on first use, from the DAO or
     * as an empty map when there is no DAO or it returns null, so updateInstallStatus can always
     * read apkCache. Empty files return null.
     */
    public APKModel buildApkModel(File file) {
        if (!checkApkValid(file)) {
            return null;
        }
        if (this.apkCache == null) {
            if (this.apkParserDao != null) {
                this.apkCache = this.apkParserDao.getAllApkCache();
            }
            if (this.apkCache == null) {
                this.apkCache = new ArrayMap<>();
            }
        }
        if (file.length() <= 0) {
            return null;
        }
        APKModel apkModel = new APKModel();
        apkModel.setSize(file.length());
        apkModel.setPath(file.getAbsolutePath());
        apkModel.setFileName(file.getName());
        apkModel.setModifyTime(file.lastModified());
        if (updateInstallStatus(apkModel)) {
            return apkModel;
        }
        return null;
    }

    public APKModel scanFile(File file) {
        boolean scanApkPath = scanApkPath(file.getAbsolutePath());
        APKModel apkModel = null;
        if (!scanApkPath) {
            return null;
        }
        try {
            apkModel = buildApkModel(file);
        } catch (Exception e) {
        }
        // Runs even when buildApkModel throws, because that exception is caught first; the model
        // is then null.
        markApkScanned(file.getAbsolutePath());
        return apkModel;
    }

    public boolean updateInstallStatus(APKModel apkModel) {
        boolean z;
        // install status: 0 older than the installed app, 1 same version, 2 newer
        int i = 0;
        try {
            // A cache hit with the same path, size and time reuses title, version and package name
            // without parsing. A miss or a changed file is parsed again and marked as new in z3.
            APKModel aPKModel = this.apkCache.get(apkModel.getPath());
            boolean z3 = !isSameApk(apkModel, aPKModel);
            if (aPKModel == null || z3) {
                if (!loadApkInfo(apkModel)) {
                    return false;
                }
            } else {
                apkModel.setTitle(aPKModel.getTitle());
                apkModel.setVersion(aPKModel.getVersion());
                apkModel.setVersionCode(aPKModel.getVersionCode());
                apkModel.setPackageName(aPKModel.getPackageName());
            }
            fixAlipayTitle(apkModel);
            if (this.stopped) {
                return false;
            }
            // Without a package name the file cannot be matched to an installed app, so it is
            // dropped.
            if (TextUtils.isEmpty(apkModel.getPackageName())) {
                return false;
            }
            if (this.packageInfos != null) {
                z = false;
                // A linear search for the installed package with the same name; the first match
                // decides.
                Iterator<PackageInfo> it = this.packageInfos.iterator();
                while (it.hasNext()) {
                    PackageInfo next = it.next();
                    if (this.stopped) {
                        break;
                    } else if (next.applicationInfo.packageName.equals(apkModel.getPackageName())) {
                        apkModel.setAppVersionCode(next.versionCode);
                        z = true;
                        // versionCode decides first. Only equal codes fall back to comparing
                        // versionName strings case-insensitively and character by character. For
                        // example, codes 5 and 5 with names "1.2" against installed "1.10" differ
                        // at '2' versus '1', which gives a positive result and status 2.
                        if (apkModel.getVersionCode() < next.versionCode) {
                            i = 0;
                        } else if (apkModel.getVersionCode() > next.versionCode) {
                            i = 2;
                        } else if (apkModel.getVersion().compareToIgnoreCase(next.versionName) == 0) {
                            i = 1;
                        } else if (apkModel.getVersion().compareToIgnoreCase(next.versionName) >= 0) {
                            i = 2;
                        } else {
                            i = 0;
                        }
                        break;
                    }
                }
                // Only parsed models are cached and queued for flushCache. Cache hits are not
                // queued again.
                if (z3) {
                    if (this.newApkPaths == null) {
                        this.newApkPaths = new ArrayList<>();
                    }
                    synchronized (this.lock) {
                        this.apkCache.put(apkModel.getPath(), apkModel);
                        this.newApkPaths.add(apkModel.getPath());
                    }
                }
                if (this.stopped) {
                    return false;
                }
            } else {
                z = false;
            }
            // Matched packages get type 2 plus the install status. Unmatched ones get type 4,
            // which covers every APK when the package list is null.
            apkModel.setInstalledByApkName(z);
            if (z) {
                apkModel.setApkInstallStatus(i);
                apkModel.setType(2);
            } else {
                apkModel.setType(4);
            }
            return true;
        } catch (Exception e) {
            // Unexpected errors still return true, so buildApkModel keeps the partly filled model.
            e.printStackTrace();
            return true;
        }
    }

    // Reads a RandomAccessFile from a start offset up to its length.
    static class RandomAccessFileInputStream extends InputStream {
        private final RandomAccessFile file;
        /**
         * Read once at construction, so later growth of the file is not seen.
         */
        private long length;
        private long position;

        public RandomAccessFileInputStream(RandomAccessFile randomAccessFile, long j) throws IOException {
            this.file = randomAccessFile;
            this.position = j;
            this.length = this.file.length();
        }

        @Override
        public int available() {
            // Reports 1 while bytes remain and 0 at the end, not the true remaining count.
            return this.position < this.length ? 1 : 0;
        }

        @Override
        public int read() throws IOException {
            return com.xiaomi.teg.config.device.IoUtils.readByte(this);
        }

        @Override
        public long skip(long j) {
            // Clamps to the bytes left. With length 100 and position 90, skip(50) moves the
            // position by 10 and returns 10.
            long j2 = j > this.length - this.position ? this.length - this.position : j;
            this.position += j2;
            return j2;
        }

        @Override
        public int read(byte[] bArr, int i, int i2) throws IOException {
            int i3;
            int i4 = i2;
            // Seek and read run under the file's monitor so that streams sharing one
            // RandomAccessFile do not interleave their seeks. Each stream keeps its own position.
            synchronized (this.file) {
                long j = this.length - this.position;
                // Requests are trimmed to the bytes left. At the end i4 becomes 0, the read
                // returns 0, and the method reports -1 for end of stream.
                if (((long) i2) > j) {
                    i4 = (int) j;
                }
                this.file.seek(this.position);
                i3 = this.file.read(bArr, i, i4);
                if (i3 > 0) {
                    this.position = ((long) i3) + this.position;
                } else {
                    i3 = -1;
                }
            }
            return i3;
        }
    }
}
