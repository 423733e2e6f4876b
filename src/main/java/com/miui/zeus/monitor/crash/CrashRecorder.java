/*
 * Sends crash records as analytics events and can also store them locally. reportCrash builds a
 * custom action with the exception, app version, package, time, APK SHA-1, MIUI version name,
 * module and debug state, and tracks it. It then calls saveCrash, which writes the same fields to
 * a per-day text file only while the enabled flag is set. Before each write the day file is
 * rotated to a numbered name once it reaches 1 MB, and the directory is pruned to its 30 most
 * recently modified entries.
 */
package com.miui.zeus.monitor.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base.Action;
import com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base.Actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import com.xiaomi.teg.config.AppContextProvider;
import util.CollectionUtils;

import system.MainThreadChecker;
import com.xiaomi.utils.Commons;

import storage.FileUtils;
import com.xiaomi.teg.config.device.IoUtils;

class CrashRecorder {

    private static CrashRecorder instance = null;

    private Context context;

    private String apkSha1;

    /**
     * Produces the per-day file name as eight digits, year then month then day, so records from
     * one day go to the same file until it is rotated.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * getCrashDir sets this when it falls back to the app's files directory, and saveCrash reads
     * it right after that call.
     */
    private boolean useInternalDir;

    /**
     * Written by setEnabled; while false, saveCrash returns without writing anything.
     */
    private boolean enabled;

    private CrashRecorder() {
        context = AppContextProvider.getContext();
    }

    private void saveCrash(String exception, String moduleName) {
        if (context == null || TextUtils.isEmpty(exception)) return;
        if (!enabled) return;

        File baseDir = getCrashDir();

        File dir = baseDir;

        String baseName = dateFormat.format(new Date());
        File file = new File(dir, baseName);

        // Rotation runs before pruning and writing, so a full file is moved aside first and this
        // record starts a new file under baseName.
        rotateIfLarge(baseDir, baseName, file);
        pruneOldFiles(baseDir);

        // In the internal directory the day file is deleted before the write, so it holds only the
        // newest record, while rotated copies remain.
        if (useInternalDir && file.exists()) {
            FileUtils.delete(file);
        }

        StringBuffer sb = new StringBuffer();

        appendField(sb, "exception", exception);
        appendField(sb, "version", Commons.getAppVersionCode(context));
        appendField(sb, "package_name", context.getPackageName());
        appendField(sb, "time", System.currentTimeMillis());
        appendField(sb, "sha1", getApkSha1());
        appendField(sb, "miui_name", Commons.getMiuiVersionName());
        appendField(sb, "module_name", moduleName);
        appendField(sb, "debug", MLog.isDebugOn());

        // The separator line closes each record, so records appended to one file can be told
        // apart.
        sb.append("----------------------------------------------\n");

        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes the write an append. The text uses the platform
            // default charset. Any failure is logged and the record is not stored.
            raf.seek(raf.length());
            raf.write(sb.toString().getBytes());
            raf.close();
        } catch (Exception e) {
            MLog.e("CrashMonitorRecorder", "saveCrash", e);
        }
    }

    /**
     * Uses lazy creation with a second null check inside the class lock; the context is taken from
     * AppContextProvider when the instance is first built.
     */
    public static CrashRecorder getInstance() {
        if (instance == null) {
            synchronized (CrashRecorder.class) {
                if (instance == null) {
                    instance = new CrashRecorder();
                }
            }
        }
        return instance;
    }

    public void reportCrash(String exception, String moduleName) {
        MainThreadChecker.ensureInit();
        if (TextUtils.isEmpty(exception)) return;
        Action action = Actions.newCustomAction();
        action.addParam("exception", exception);
        action.addParam("version", Commons.getAppVersionCode(context));
        action.addParam("package_name", context.getPackageName());
        action.addParam("time", System.currentTimeMillis());
        action.addParam("sha1", getApkSha1());
        action.addParam("miui_name", Commons.getMiuiVersionName());
        action.addParam("module_name", moduleName);
        // The debug state goes out as the string "true" or "false", while the file record appends
        // the boolean directly.
        action.addParam("debug", "" + MLog.isDebugOn());
        AnalyticsUtilHelper.getInstance(context).trackAction("com.miui.systemAdSolution", "systemadsolution_crash", action.getMap());
        saveCrash(exception, moduleName);
    }

    // Keeps the 30 newest files and deletes the rest.
    private void pruneOldFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null && files.length > 30) {
            // Sorting compares rhs against lhs, so the newest file comes first and indices 30 and
            // above are the oldest; rotated files and any subdirectories count toward the 30.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
                }
            });
            for (int i = 30; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    // Once the day's file reaches 1 MB it is renamed to the next free "@n" suffix.
    private void rotateIfLarge(File baseDir, final String baseName, File file) {
        // 1 * 1024 * 1024 is 1,048,576 bytes; a file that does not exist yet has length 0 and is
        // left alone.
        if (file.length() >= 1 * 1024 * 1024) {

            File[] rotated = baseDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(baseName) && filename.contains("@");
                }
            });

            File rotatedFile;
            if (CollectionUtils.isEmpty(rotated)) {
                rotatedFile = new File(baseDir, baseName + "@1");
            } else {
                // Example: with <base>@1 and <base>@3 present, max becomes 3 and the file is
                // renamed to <base>@4. A suffix that is not all digits is skipped, and a name with
                // a second @ uses only the part between the first two.
                int max = 0;
                for (File sub : rotated) {
                    String name = sub.getName();
                    String[] ss = name.split("@");
                    if (ss.length <= 1) continue;
                    String str = ss[1];
                    if (TextUtils.isDigitsOnly(str)) {
                        int n = Integer.valueOf(str);
                        if (n > max) max = n;
                    }
                }
                rotatedFile = new File(baseDir, baseName + "@" + (max + 1));
            }

            // If renameTo returns false, the file keeps its day name and the new record is
            // appended to it.
            file.renameTo(rotatedFile);
        }
    }

    /**
     * Creates the directory if it is absent: either zeus/monitor/crash/ under the app's files
     * directory, or on external storage the same path with a subfolder named after the package.
     */
    private File getCrashDir() {
        PackageManager pm = context.getPackageManager();
        // External storage is used only when this permission is held and the medium is mounted.
        boolean hasSDCard = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean sdMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File file;
        if (!hasSDCard || !sdMounted) {
            file = new File(context.getFilesDir(), "zeus/monitor/crash/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The internal directory is made world readable and flagged through useInternalDir.
            FileUtils.setWorldReadable(file);
            useInternalDir = true;
        } else {
            StringBuffer sb = new StringBuffer()
                    .append("zeus/monitor/crash/").append(context.getPackageName()).append("/");
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sb.toString());
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    private void appendField(StringBuffer sb, String key, Object value) {
        sb.append(key).append(":").append(value).append("\n");
    }

    /**
     * Returns the cached hash if there is one; otherwise streams the installed APK through SHA-1
     * in 512 KB chunks. When the file is missing or hashing fails, null is returned and nothing is
     * cached, so a later call tries again.
     */
    private String getApkSha1() {
        if (!TextUtils.isEmpty(apkSha1)) return apkSha1;
        String apkPath = context.getPackageResourcePath();
        File file = new File(apkPath);
        if (!file.exists()) return null;
        char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};
        FileInputStream inputStream = null;
        byte[] buffer = new byte[512 * 1024];
        try {
            inputStream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            byte[] bt = digest.digest();
            StringBuffer sb = new StringBuffer(bt.length * 2);
            // Each byte becomes two lowercase hex digits, high nibble first: the byte 0xA3 gives
            // "a3", so a 20-byte digest yields 40 characters.
            for (int i = 0; i < bt.length; i++) {
                sb.append(HEX_DIGITS[(bt[i] & 0xf0) >> 4]);
                sb.append(HEX_DIGITS[bt[i] & 0xf]);
            }
            apkSha1 = sb.toString();
            return apkSha1;
        } catch (Exception e) {
            MLog.e("CrashMonitorRecorder", "getApkSHA1", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
