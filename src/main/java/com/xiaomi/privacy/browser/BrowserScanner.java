/*
 * Finds and clears browsing history kept by third-party browsers, reaching other apps' files
 * through ShellExecutor shell commands. scanBrowserData first sets the shared static tempDir. Each
 * scanner then copies a browser's history file there and reads URLs from it, either by SQLite
 * query or by regex over raw text. It wraps them in a BrowserItem that keeps the original path.
 * The static clean methods take that path back: they force-stop the browser, then either delete
 * the file or edit rows in the temp copy and copy it over the original. The clean methods build
 * paths from tempDir, so they depend on a scan having set it in this process.
 */
package com.xiaomi.privacy.browser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.packages.util.PackageInfoHelper;
import com.xiaomi.privacy.cleaner.BrowserCleaner;
import com.xiaomi.privacy.scanitem.BrowserDataItem;
import com.xiaomi.privacy.scanitem.BrowserItem;
import com.xiaomi.sdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shell.ShellExecutor;

public class BrowserScanner {
    public static final String UC_BROWSER_PACKAGE = "com.UCMobile";
    public static final String QQ_BROWSER_PACKAGE = "com.tencent.mtt";
    private static final String TEMP_DIR = "temp/";
    private static final String URL_REGEX = "(https?://.*?)\\x00";
    public static final String CHROME_PACKAGE = "com.android.chrome";
    public static final String OUPENG_BROWSER_PACKAGE = "com.oupeng.browser";
    public static final String OPERA_BROWSER_PACKAGE = "com.opera.browser";
    public static final String OUPENG_MINI_PACKAGE = "com.oupeng.mini.android";
    public static final String OPERA_MINI_PACKAGE = "com.opera.mini.android";
    /**
     * getBrowserPackages returns this list only when BrowserCleaner.isChromeScanAllowed permits,
     * and the list without Chrome otherwise.
     */
    private static final String[] BROWSER_PACKAGES_WITH_CHROME = {
            CHROME_PACKAGE,
            OUPENG_BROWSER_PACKAGE,
            OPERA_BROWSER_PACKAGE,
            OPERA_MINI_PACKAGE
    };
    private static final String[] BROWSER_PACKAGES = {
            OUPENG_BROWSER_PACKAGE,
            OPERA_BROWSER_PACKAGE,
            OPERA_MINI_PACKAGE
    };
    /**
     * Shared by all instances and the static clean methods. initTempDir sets it to a directory
     * ending in "temp/". copyFileToTemp and restoreFile rely on that trailing separator when they
     * append a bare file name.
     */
    static String tempDir = "";

    public BrowserScanner() {
    }

    /**
     * Returns early when the package isn't installed. dbPath must be the temp copy, because the
     * delete runs there. The browser is then stopped and its original file at packagePath deleted.
     * The edited copy replaces it, the file is given the app's uid with mode 700, and the copy is
     * removed. Any exception stops the sequence at that step and is only logged. The database is
     * closed either way.
     */
    private static void deleteDatabaseRows(Context context, String packageName, String packagePath, String dbPath,
                                           String tableName, String whereClause) {
        // Check if the package exists
        if (PackageInfoHelper.getPackageInfoOrNull(context, packageName) == null) {
            return;
        }

        String sql = "delete from " + tableName + " where " + whereClause;
        SQLiteDatabase database = null;

        try {
            // execSQL needs a read-write open.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (database != null) {
                database.execSQL(sql);
            }

            // Stop the package
            ShellExecutor.getInstance().forceStopPackage(packageName);

            // Delete the original data file
            ShellExecutor.getInstance().deleteFile(packagePath);

            // Restore the file
            restoreFile(packagePath);

            // Fix file ownership
            fixFileOwnership(context, packageName, packagePath);

            // Remove the temporary database copy
            ShellExecutor.getInstance().deleteDirectory(dbPath);

        } catch (Exception e) {
            PrivacyLogger.logPrivacy("Delete database" + dbPath + " error faild!! ---> " + e.getMessage());
        } finally {
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * The app's uid is used for both owner and group. If the package is not found, the trace is
     * printed and the file's ownership is left unchanged.
     */
    private static void fixFileOwnership(Context context, String packageName, String packagePath) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                ShellExecutor.getInstance().runCommand("chown " + applicationInfo.uid + ":" + applicationInfo.uid + " " + packagePath);
                ShellExecutor.getInstance().runCommand("chmod 700 " + packagePath);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The where clause becomes URL <> '', which removes each history row with a non-empty URL;
     * rows whose URL is NULL don't match. The method always returns false.
     */
    public static boolean cleanQQBrowser(Context context, String url) {
        String sql = " <> ''";
        String tableName = "history";
        // The rows are edited in the temp copy that restoreFile() copies back: tempDir plus the
        // file name taken from url.
        deleteDatabaseRows(context, QQ_BROWSER_PACKAGE, url,  tempDir + new File(url).getName(), tableName, "URL" + sql);
        return false;
    }

    // Copies the temporary copy back over the original file
    private static void restoreFile(String path) {
        File file = new File(path);
        String tempPath = tempDir + file.getName();
        // Runs through the shell, so the redirect recreates the file at path after
        // deleteDatabaseRows deleted it. Its owner is set afterwards by fixFileOwnership.
        ShellExecutor.getInstance().execute("cat " + tempPath + " > " + path, null);
    }

    /**
     * When Chrome scanning isn't allowed, it does nothing and returns true. Otherwise it stops
     * Chrome, deletes the file at path and the temp History copy, and returns false.
     */
    public static boolean cleanChromeHistory(Context context, String path) {
        if (BrowserCleaner.isChromeScanAllowed(context)) {
            ShellExecutor.getInstance().forceStopPackage(CHROME_PACKAGE);
            ShellExecutor.getInstance().deleteFile(path);
            String historyPath = tempDir + "/History";
            ShellExecutor.getInstance().deleteDirectory(historyPath);
            return false;
        }
        return true;
    }

    public static boolean cleanUCData(String str) {
        ShellExecutor.getInstance().deleteFile(str);
        return false;
    }

    private static String[] getBrowserPackages(Context context) {
        return BrowserCleaner.isChromeScanAllowed(context) ? BROWSER_PACKAGES_WITH_CHROME : BROWSER_PACKAGES;
    }

    /**
     * Checks the Opera package name first, then the Oupeng one, and stops whichever appears in the
     * path; if neither appears, no stop is made. It then deletes the file and the temp copy named
     * all that scanUrlFile created.
     */
    public static boolean cleanOperaBrowser(String url) {
        if (url.contains(OPERA_BROWSER_PACKAGE)) {
            ShellExecutor.getInstance().forceStopPackage(OPERA_BROWSER_PACKAGE);
        } else if (url.contains(OUPENG_BROWSER_PACKAGE)) {
            ShellExecutor.getInstance().forceStopPackage(OUPENG_BROWSER_PACKAGE);
        }
        ShellExecutor.getInstance().deleteFile(url);
        String allPath = tempDir + "/all";
        ShellExecutor.getInstance().deleteDirectory(allPath);
        return false;
    }

    /**
     * isOupeng selects which package is checked and stopped. The rms rows with store 'b_4' that
     * scanOperaMiniDatabase read are deleted from the temp operamini.db copy, which then replaces
     * the original. Always returns true.
     */
    public static boolean cleanOperaMini(Context context, boolean isOupeng, String path) {
        String packageName;
        if (isOupeng) {
            packageName = OUPENG_MINI_PACKAGE;
        } else {
            packageName = OPERA_MINI_PACKAGE;
        }
        deleteDatabaseRows(context, packageName, path, tempDir + "/operamini.db", "rms", "store = 'b_4'");
        return true;
    }

    /**
     * Arrays.sort reorders the shared static array in place, which binarySearch requires. A
     * non-negative index means str is one of the listed packages.
     */
    public static boolean isSupportedBrowser(Context context, String str) {
        String[] browserPackages = getBrowserPackages(context);
        Arrays.sort(browserPackages);
        return Arrays.binarySearch(browserPackages, str) >= 0;
    }

    /**
     * Falls back to external storage only when this app's own package lookup fails and storage is
     * mounted. mkdirs then creates the directory if it is missing.
     */
    private void initTempDir(Context context) {
        String externalStorageState;
        try {
            tempDir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir + File.separatorChar + TEMP_DIR;
        } catch (PackageManager.NameNotFoundException e) {
            externalStorageState = Environment.getExternalStorageState();
            if (externalStorageState.equals("mounted")) {
                tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + TEMP_DIR;
            }
            e.printStackTrace();
        }
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns null when Chrome scanning isn't allowed, when Chrome is the detected system browser,
     * or when Chrome isn't installed. Returns an empty list when the History file is absent or
     * holds no URLs. Otherwise returns one BrowserItem carrying the url column of the urls table.
     */
    private ArrayList scanChromeHistory(Context context) {
        if (context == null) {
            return null;
        }
        if (!BrowserCleaner.isChromeScanAllowed(context)) {
            return null;
        }
        if (CHROME_PACKAGE.equals(BrowserCleaner.detectSystemBrowser(context))) {
            return null;
        }
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfoOrNull(context, CHROME_PACKAGE);
        if (packageInfo == null) {
            return null;
        }
        String dataDir = packageInfo.applicationInfo.dataDir;
        ArrayList list = new ArrayList();
        String fullPath = dataDir + "/app_chrome/Default/History";
        if (ShellExecutor.getInstance().fileExists(fullPath)) {
            ArrayList urls = queryDatabaseColumn(fullPath, "urls", "url");
            if (urls != null && urls.size() > 0) {
                list.add(new BrowserItem(CHROME_PACKAGE, context.getString(R.string.privacy_appdata_chrome_history_des), fullPath, false, true, urls));
            }
        }
        return list;
    }

    /**
     * A null context gives an empty list. Results keep a fixed order: Chrome, Opera, Oupeng
     * browser, then Opera Mini. Oupeng Mini is not scanned here. A null or empty result from any
     * scanner is skipped.
     */
    public ArrayList scanBrowserData(Context context) {
        ArrayList<BrowserItem> scanResults = new ArrayList<>();
        scanResults.clear();
        if (context == null) {
            return scanResults;
        }
        // Must run before the scanners, because each temp copy is written into tempDir.
        initTempDir(context);
        ArrayList chromeRes = scanChromeHistory(context);
        if (chromeRes != null && chromeRes.size() > 0) {
            scanResults.addAll(chromeRes);
        }
        ArrayList<BrowserItem> tmpRes = scanOperaBrowser(context, false);
        if (tmpRes != null && tmpRes.size() > 0) {
            scanResults.addAll(tmpRes);
        }
        tmpRes = scanOperaBrowser(context, true);
        if (tmpRes != null && tmpRes.size() > 0) {
            scanResults.addAll(tmpRes);
        }
        tmpRes = scanOperaMini(context, false);
        if (tmpRes != null && tmpRes.size() > 0) {
            scanResults.addAll(tmpRes);
        }
        return scanResults;
    }

    /**
     * Reads the binary file files/ds/4/all under the browser's data directory. isOupeng selects
     * the package to look up and the name stored in the item. Returns null when that package isn't
     * installed.
     */
    private ArrayList scanOperaBrowser(Context context, boolean isOupeng) {
        String packageName;
        if (context == null) {
            return null;
        }
        if (isOupeng) {
            packageName = OUPENG_BROWSER_PACKAGE;
        } else {
            packageName = OPERA_BROWSER_PACKAGE;
        }
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfoOrNull(context, packageName);
        if (packageInfo == null) {
            return null;
        }
        String dataDir = packageInfo.applicationInfo.dataDir;
        ArrayList list = new ArrayList();
        String fullPath = dataDir + "/files/ds/4/all";
        if (ShellExecutor.getInstance().fileExists(fullPath)) {
            ArrayList urls = scanUrlFile(fullPath);
            if (urls != null && urls.size() > 0) {
                BrowserItem browserItem;
                if (isOupeng) {
                    browserItem = new BrowserItem(OUPENG_BROWSER_PACKAGE, context.getString(R.string.privacy_appdata_chrome_history_des), fullPath, false, true, urls);
                } else {
                    browserItem = new BrowserItem(OPERA_BROWSER_PACKAGE, context.getString(R.string.privacy_appdata_chrome_history_des), fullPath, false, true, urls);
                }
                list.add(browserItem);
            }
        }
        return list;
    }

    /**
     * Follows the same flow as scanOperaBrowser, reading databases/operamini.db instead.
     * scanBrowserData calls it only with isOupeng false.
     */
    private ArrayList scanOperaMini(Context context, boolean isOupeng) {
        String packageName;
        String itemPackage;
        if (context == null) {
            return null;
        }
        if (isOupeng) {
            packageName = OUPENG_MINI_PACKAGE;
        } else {
            packageName = OPERA_MINI_PACKAGE;
        }
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfoOrNull(context, packageName);
        if (packageInfo == null) {
            return null;
        }
        String dataDir = packageInfo.applicationInfo.dataDir;
        ArrayList list = new ArrayList();
        String dbPath = dataDir + "/databases/operamini.db";
        if (ShellExecutor.getInstance().fileExists(dbPath)) {
            ArrayList urls = scanOperaMiniDatabase(dbPath);
            if (urls != null && urls.size() > 0) {
                BrowserItem browserItem;
                if (isOupeng) {
                    itemPackage = OUPENG_MINI_PACKAGE;
                } else {
                    itemPackage = OPERA_MINI_PACKAGE;
                }
                browserItem = new BrowserItem(itemPackage, context.getString(R.string.privacy_appdata_chrome_history_des), dbPath, false, true, urls);
                list.add(browserItem);
            }
        }
        return list;
    }

    /**
     * The shell copies the file, then chmod 777 lets this process open the copy. Files with the
     * same name share one temp path, so a later copy overwrites an earlier one. The temp File is
     * returned whether or not cat succeeded.
     */
    private File copyFileToTemp(String filePath) {
        File file = new File(filePath);
        String tempPath = tempDir + file.getName();
        ShellExecutor.getInstance().execute("cat " + filePath + " > " + tempPath, null);
        File temFile = new File(tempPath);
        ShellExecutor.getInstance().runCommand("chmod 777 " + temFile.getAbsolutePath());
        return temFile;
    }

    /**
     * Reads the temp copy line by line, and each regex match becomes a BrowserDataItem. secondList
     * holds the trimmed URLs already seen, so two occurrences of one URL give a single item. A
     * failure to open the copy is logged and yields an empty list.
     */
    private ArrayList scanUrlFile(String fullPath) {
        ArrayList firstList = new ArrayList();
        try {
            Pattern pattern = Pattern.compile(URL_REGEX);
            File tmpFile = copyFileToTemp(fullPath);
            BufferedReader bufferedReader = new BufferedReader(new FileReader(tmpFile));
            ArrayList secondList = new ArrayList();
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    Matcher matcher = pattern.matcher(line);
                    while (matcher.find()) {
                        String url = matcher.group();
                        if (!secondList.contains(url.trim()) && !TextUtils.isEmpty(url)) {
                            secondList.add(url.trim());
                            BrowserDataItem browserDataItem = new BrowserDataItem();
                            browserDataItem.setUrl(url.trim());
                            firstList.add(browserDataItem);
                        }
                    }
                }
            } catch (Exception e) {
                // stop reading; the URLs found so far are kept
            } finally {
                secondList.clear();
                bufferedReader.close();
            }
        } catch (Exception e2) {
            PrivacyLogger.logPrivacy("Get (" + fullPath + ") Browser Binary file faild!! ---> " + e2.getMessage());
            e2.printStackTrace();
        }
        return firstList;
    }

    /**
     * Opens the temp copy with flags 0, which is read-write. For each rms row with store 'b_4', it
     * decodes the record blob with the platform default charset and adds every regex match. Unlike
     * scanUrlFile, repeated URLs are kept.
     */
    private ArrayList scanOperaMiniDatabase(String fullPath) {
        ArrayList list = new ArrayList();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(copyFileToTemp(fullPath).getAbsolutePath(), null, 0);
            if (database != null) {
                cursor = database.rawQuery("select record from rms where store = 'b_4'", null);
                if (cursor != null && cursor.moveToFirst()) {
                    Pattern pattern = Pattern.compile(URL_REGEX);
                    do {
                        byte[] blob = cursor.getBlob(cursor.getColumnIndex("record"));
                        if (blob != null) {
                            Matcher matcher = pattern.matcher(new String(blob));
                            while (matcher.find()) {
                                BrowserDataItem browserDataItem = new BrowserDataItem();
                                String group = matcher.group();
                                if (group != null) {
                                    browserDataItem.setUrl(group.trim());
                                    list.add(browserDataItem);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            PrivacyLogger.logPrivacy("Get getOperaMiniBinaryData faild!! ---> " + e.getMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            } catch (Error e4) {
                e4.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Synchronized on the instance. Returns an empty list if any argument is empty. Table and
     * column names are concatenated into the query, so callers pass fixed names. Null or empty
     * column values are skipped.
     */
    private synchronized ArrayList queryDatabaseColumn(String fullPath, String selectedName, String columnToSelect) {
        ArrayList list;
        list = new ArrayList();
        if (!TextUtils.isEmpty(fullPath) && !TextUtils.isEmpty(selectedName) && !TextUtils.isEmpty(columnToSelect)) {
            try {
                String query = " SELECT " + columnToSelect + "  FROM " + selectedName;
                File tempFile = copyFileToTemp(fullPath);
                SQLiteDatabase database = null;
                Cursor cursor = null;
                try {
                    database = SQLiteDatabase.openDatabase(tempFile.getAbsolutePath(), null, 0);
                    if (database != null) {
                        cursor = database.rawQuery(query.trim(), null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String value = cursor.getString(cursor.getColumnIndex(columnToSelect));
                                if (!TextUtils.isEmpty(value)) {
                                    BrowserDataItem browserDataItem = new BrowserDataItem();
                                    browserDataItem.setUrl(value.trim());
                                    list.add(browserDataItem);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    PrivacyLogger.logPrivacy("Get (" + fullPath + ") Browser db faild!! ---> " + e.getMessage());
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (database != null) {
                            database.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                PrivacyLogger.logPrivacy("Reader " + fullPath + " Database Faild!");
            }
        }
        return list;
    }

    /**
     * Each call starts a new thread running CleanupTask and returns without waiting for it.
     */
    public static void startCleanup() {
        new Thread(new CleanupTask()).start();
    }
}
