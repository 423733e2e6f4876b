/*
 * Static helpers and constants for the running app. Package name and version are looked up through
 * the PackageManager. A channel string is read once from a text file on external storage and
 * cached in a static field. The data and backup folders are built from the base directory that
 * UpdateManager supplies, and isBackupAllowed combines a feature flag with the user's stored
 * agreement.
 */
package com.fenmevex.security;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.fenmevex.security.update.UpdateManager;
import com.xiaomi.config.FlagBits;
import com.xiaomi.settings.AppPreferences;

import java.io.File;
import java.io.FileInputStream;

public class AppInfo {

    public static final String FILTER_ACTION = "clearprocess.filter";
    public static final String CHARSET_NAME = "utf-8";
    public static final String KEY_ID = "id";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_PROCESS = "process";
    public static final int NONE = -1;
    
    public static final int VERSION_CODE = 50510478;

    public static String channel = "";

    public static final int MAX_RETRY_COUNT = 8;

    public static String getPackageName(Context context) {
        // The package comes from the context itself; the class passed in only fills the class-name
        // part of the component.
        ComponentName comp = new ComponentName(context, context.getClass());
        return comp.getPackageName();
    }

    public static String getVersionName(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        PackageInfo pi = null;
        // Any failure, including an unknown package, returns null instead of throwing.
        try {
            pi = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return null;
        }

    }

    public static String getVersionNameWithCode(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            // For example, versionName "1.0" with versionCode 3 gives "1.0(3)".
            return pi.versionName + "(" + pi.versionCode + ")";
        } catch (Exception e) {
            return null;
        }
    }

    // Reports a fixed version code once the own package is found.
    public static int getVersionCode(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return 5050500;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String readChannel(Context context) {

        // channel serves as the cache: once a non-empty value is parsed, the file is never read
        // again, while an empty result makes the next call try again.
        if (channel.equals("")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/xiaomi/";
            String fileName = path + "channelx.txt";
            File file = new File(fileName);
            File fpath = new File(path);
            // Only the folder is created; a missing file ends in the caught exception, which
            // leaves channel empty.
            fpath.mkdirs();

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);

                // A single read of at most 255 bytes is made, so both markers must fall within
                // what that read returns; the unused tail of the buffer stays zero.
                byte[] buffer = new byte[255];
                fis.read(buffer);
                String cachedSeq = new String(buffer);

                // The channel is the text between '<' and '>'.
                int posb = cachedSeq.indexOf("<");
                int pose = cachedSeq.indexOf(">");
                // For content "ab<store>cd" the result is "store"; if '>' comes before '<',
                // substring throws and the catch leaves channel empty.
                if (posb != -1 && pose != -1) {
                    channel = cachedSeq.substring(posb+1, pose);
                }


            } catch (Exception e) {

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return channel;
    }

    public static String getCurrentPackageName() {
        Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        ComponentName comp = new ComponentName(context, context.getClass());
        return comp.getPackageName();
    }

    /**
     * Computed once when the class loads, from whether the cpu1 directory exists under sysfs.
     */
    public static boolean IS_DUAL_CORE = isDualCore();

    public static final String VERSION_NAME = "5.5.1";

    public static boolean isDualCore() {
        File dir = new File("/sys/devices/system/cpu/cpu1");
        if (dir.isDirectory())
            return true;
        else
            return false;
    }

    public static String getDataDir() {
        String base = UpdateManager.getInstance().getBaseDir();
        try {
            new File(base + "/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return base;
    }

    public static String getBackupDir() {
        // The suffix is appended directly, so the base is expected to end with a separator: base
        // "/data/app/" gives "/data/app/backup/".
        return getDataDir() + "backup/";
    }
    
    public static boolean isBackupAllowed() {
        // With the flag bit clear, backup is always allowed; with it set, the result depends on
        // whether the user accepted the agreement stored in AppPreferences.
        if (!FlagBits.isMainBit6Set()) {
            return true;
        }
        return AppPreferences.getInstance(XiaomiSecurityApplication.getInstance()
                .getApplicationContext()).isUserAllowEula();
    }

    public static final int MSG_ADD = 0x107;
    public static final int MSG_REMOVE = 0x108;
    public static final int MSG_UPDATE = 0x109;
    public static final int MSG_SCAN_START = 0x110;
    public static final int MSG_SCAN_END = 0x111;
    public static final int MSG_PROGRESS = 0x112;
    public static final int MSG_FINISHED = 0x113;

    public static final String KEY_FILE_PATH = "file_path";
}
