/*
 * Static helpers for the data files that UpdateManager manages. They resolve file paths, read
 * version stamps, unpack and patch downloaded files, and handle general file, asset and storage
 * work. The path getters first call waitForInit, which polls UpdateManager until it reports itself
 * initialised or about 32 seconds pass, and then ask it for the path of a named file. readVersion
 * chooses one of four readers from a TYPE_ constant. The zip and patch helpers write to a
 * destination path and try to delete it whenever they report failure. CacheFileNames holds a
 * key-to-file-name map that is filled lazily and shared by all threads.
 */
package com.fenmevex.security.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.fenmevex.security.AppInfo;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.xiaomi.options.AppOptions;
import com.xiaomi.settings.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

/**
 * Has no instance state. The string constants name data files, and the TYPE_ values tell
 * readVersion where a version comes from.
 */
public class SecurityFileUtils {
    public static final String ANTIVIRUS_DB = "antivirus.db";
    private static final String GAME_MEMORY_CN_FILE = "game_memory_cn.bin";
    private static final String GAME_MEMORY_INT_FILE = "game_memory_int.bin";
    /**
     * These are version-source kinds for readVersion. TYPE_NONE, TYPE_CONFIG and any value not
     * listed here all fall through to the preference lookup.
     */
    public static final int TYPE_BINARY = 2;
    public static final int TYPE_CONFIG = 1;
    public static final int TYPE_DEPRECATED = 4;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SQLITE = 3;
    public static final String CONFIG_DIR_NAME = "config";
    public static final String DATA_DIR_NAME = "data";
    public static final String XIAOMI_APK_NAME = "xiaomi.apk";
    public static final String PROCESS_TIPS_DB = "process_tips.db";
    public static final String PATHCLEANE_DB = "pathcleane.db";
    public static final String CLEARPATH5_SOFTDETAIL_DB = "clearpath5_softdetail.db";
    public static final String STRINGS2_SOFTDETAIL_DB = "strings2_softdetail.db";
    public static final String STRB_CACHE_DB = "strb_cache_q.db";
    public static final String MELIB_FILE = "melib.dat";
    public static final String ANTIVIRUS_LW_DB = "antivirus_lw.db";
    public static final String SE_DNS_FILE = "se_dns.bin";
    public static final String TAPP_DATA_FILE = "tapp.dat";
    public static final String PATHCLEANE_EFC_DB = "pathcleanefc.db";
    public static final String DESC_PVIRUS_DB = "descpvirus.db";
    public static final String PRIVACY_CACHE_DB = "privacy_cache.db";
    public static final String STRB_THERES_DB = "strb_theres_q.db";

    /**
     * Returns the text after the last '/'. For "a/b.db", i is 1 and the result is "b.db". Null or
     * empty input gives an empty string.
     */
    public static String getFileName(String str) {
        if (!TextUtils.isEmpty(str)) {
            int i = str.lastIndexOf('/');
            // A trailing slash, as in "dir/", passes this check and gives an empty substring.
            if (i >= 0 && i < str.length()) {
                return str.substring(i + 1);
            }
            // A path with no slash at all also gives an empty string rather than the input,
            // because lastIndexOf returns -1.
            return "";
        }
        return "";
    }

    /**
     * Returns whatever getFilePath gives for the se_dns file, even when the wait timed out first.
     */
    public static String getSeDnsPath() {
        // Blocks until UpdateManager is initialised or the wait times out, because it
        // resolves file paths only after that point.
        waitForInit();
        return UpdateManager.getInstance().getFilePath(SE_DNS_FILE);
    }

    public static String getTappDataPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(TAPP_DATA_FILE);
    }

    public static String getPrivacyCacheDbPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(PRIVACY_CACHE_DB);
    }

    @Deprecated
    private static String readDescvirus(String str) {
        throw new RuntimeException("Deprecated function been called.");
    }

    /**
     * Returns only the bare file name, not a path, and does not wait for UpdateManager.
     */
    public static String getGameMemoryIntFileName() {
        return GAME_MEMORY_INT_FILE;
    }

    /**
     * Resolves CLEARPATH5_SOFTDETAIL_DB. This is a different file from the one
     * getCacheDbPath("softdetail") maps to, which is STRINGS2_SOFTDETAIL_DB.
     */
    public static String getClearPathDbPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(CLEARPATH5_SOFTDETAIL_DB);
    }

    public static String getDescVirusDbPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(DESC_PVIRUS_DB);
    }

    public static String getPathCleaneDbPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(PATHCLEANE_DB);
    }

    public static String getPathCleanEfcDbPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(PATHCLEANE_EFC_DB);
    }

    public static String getProcessTipsDbPath() {
        waitForInit();
        return UpdateManager.getInstance().getFilePath(PROCESS_TIPS_DB);
    }

    /**
     * Free space on the data partition, computed as the available block count times the block
     * size. blockSize is a long, so the product is computed in long arithmetic.
     */
    public static long getDataAvailableBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        return statFs.getAvailableBlocks() * blockSize;
    }

    /**
     * Returns 0 when external storage is not mounted. Otherwise it measures the filesystem that
     * holds the directory from getExternalDirPath.
     */
    public static long getExternalAvailableBytes() {
        if (isExternalStorageMounted()) {
            StatFs statFs = new StatFs(getExternalDirPath());
            long blockSize = statFs.getBlockSize();
            return statFs.getAvailableBlocks() * blockSize;
        }
        return 0L;
    }

    /**
     * Returns null when external storage is not mounted. Otherwise returns AppInfo.getDataDir()
     * with a separator appended if it lacks one.
     */
    public static String getExternalDirPath() {
        if (!isExternalStorageMounted()) {
            return null;
        }
        return withTrailingSeparator(AppInfo.getDataDir());
    }

    private static String readSqliteVersion(String str) {
        if (!new File(str).exists()) {
            return null;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String version = null;
        try {
            // Opens the database read-only and without localized collators, so reading the version
            // neither writes to the file nor needs locale collation setup.
            database = SQLiteDatabase.openDatabase(str, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = database.rawQuery("SELECT major, minor, build, subcnt FROM version", null);
            if (cursor != null && cursor.moveToFirst()) {
                // Locale.US keeps the digits ASCII whatever the device locale is.
                version = String.format(Locale.US, "%d.%d.%d.%d", Integer.valueOf(cursor.getInt(0)), Integer.valueOf(cursor.getInt(1)), Integer.valueOf(cursor.getInt(2)), Integer.valueOf(cursor.getInt(3)));
            }
        } catch (Exception e) {
        } finally {
            // Close failures are swallowed, so a version already read is still returned.
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            } catch (Exception | Error ignored) {
            }
        }
        return version;
    }

    private static String readBinaryVersion(String str) {
        FileInputStream fileInputStream = null;
        String format = null;
        try {
            fileInputStream = new FileInputStream(str);
            byte[] buffer = new byte[4];
            if (fileInputStream.read(buffer) >= 4) {
                format = String.format(Locale.US, "%d.%d.%d.%d", Byte.valueOf(buffer[0]), Byte.valueOf(buffer[1]), Byte.valueOf(buffer[2]), Byte.valueOf(buffer[3]));
            }
        } catch (Exception e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return format;
    }

    /**
     * Here str is a preference key, not a path. It looks the key up through
     * AppPreferences.getFvValue.
     */
    private static String readConfigProperty(String str) {
        if (str == null) return null;

        AppPreferences instance = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext());
        String string2 = instance.getFvValue(str);
        // A stored empty string gives compareTo result 0, so null is returned. A null value passes
        // through, and any non-empty value is returned unchanged.
        return string2 == null || string2.compareTo("") != 0 ? string2 : null;
    }

    public static boolean isExternalStorageMounted() {
        // Compares against the literal "mounted" state. A read-only mount reports a different
        // state, so it counts as not mounted.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Polls every 500 ms for at most 64 rounds, so the wait gives up after about 32 seconds and
     * returns whether or not UpdateManager has finished initialising.
     */
    public static void waitForInit() {
        // Counts the remaining polls. It is checked after each sleep, so at most 64 sleeps happen
        // before the method gives up.
        int i = 64;
        while (!UpdateManager.getInstance().isInitialized()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i--;
            if (i <= 0) return;
        }
    }

    /**
     * TYPE_BINARY reads the file header, TYPE_SQLITE queries the version table, and
     * TYPE_DEPRECATED throws a RuntimeException. Any other type value treats str as a preference
     * key rather than a file path.
     */
    public static String readVersion(int type, String str) {
        return type == TYPE_BINARY ? readBinaryVersion(str) : (type == TYPE_SQLITE ? readSqliteVersion(str) : (type == TYPE_DEPRECATED ? readDescvirus(str) : readConfigProperty(str)));
    }

    /**
     * Returns the File only when the path names an existing directory. An existing regular file, a
     * missing path and an empty path all give null.
     */
    public static File getExistingDir(String str) {
        File file = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        file = new File(str);
        if (file.exists() && file.isDirectory()) return file;

        return null;
    }

    /**
     * Makes sure a directory exists at the path and creates parent directories as needed. The File
     * is returned whether or not creation succeeded.
     */
    public static File ensureDirectory(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = new File(str);
        if (!file.exists() || !file.isDirectory()) {
            // Removes a regular file that sits at the path so mkdirs can use the name. On a
            // missing path delete just returns false.
            file.delete();
            file.mkdirs();
        }
        return file;
    }

    /**
     * Resolves a name inside the app's files directory. For example, "a.db" under files directory
     * "/x/files" becomes "/x/files/a.db". The File is returned only if that is an existing regular
     * file.
     */
    public static File getInternalFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = getFilesDirectory(XiaomiSecurityApplication.getInstance().getApplicationContext());
        // getFilesDirectory can return null after its retries, and this check covers that case.
        if (file == null) {
            return null;
        }
        return getExistingFile(withTrailingSeparator(file.getAbsolutePath()) + str);
    }


    /**
     * Null for an empty path, a missing path, or a path that names a directory.
     */
    public static File getExistingFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = new File(str);
        if (file.exists() && file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * Returns true for any non-empty path: when the file was absent, when it was deleted, and also
     * when the delete failed. Only a null or empty path gives false. File.delete does not remove a
     * non-empty directory.
     */
    public static boolean deleteFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        File file = new File(str);
        if (file.exists()) {
            file.delete();
        }
        return true;
    }

    /**
     * Works like ensureDirectory but calls mkdir, which creates only the last path element and
     * fails when the parent is missing.
     */
    public static File makeDirectory(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = new File(str);
        if (!file.exists() || !file.isDirectory()) {
            file.delete();
            file.mkdir();
        }
        return file;
    }

    /**
     * Runs the patch executable named by UpdateManager with the arguments src, target and delta,
     * in that order. Returns false when no tool path is set, or when starting or waiting on a
     * process throws IOException or InterruptedException. Other exceptions are printed and the
     * method still returns true. The exit value from waitFor is discarded, so true means only that
     * the tool ran; applyBinaryPatch's MD5 check confirms the output.
     */
    private static boolean runPatchTool(String src, String target, String delta) {
        String patchToolPath = UpdateManager.getInstance().getPatchToolPath();
        if (patchToolPath == null || patchToolPath.length() == 0) {
            return false;
        }
        try {
            // Waits for chmod to finish before the tool starts, so the exec below finds the file
            // already owner-executable.
            Runtime.getRuntime().exec(new String[]{"chmod", "700", patchToolPath}).waitFor();
            Runtime.getRuntime().exec(new String[]{patchToolPath, src, target, delta}).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Copies only the first entry of the zip at zipPath to destPath. When md5 is non-empty, the
     * bytes are hashed with MD5 as they stream through. Returns true only for a non-empty archive
     * whose copy finished and whose hex digest matches md5, ignoring case. With an empty md5, any
     * finished copy succeeds.
     */
    public static boolean extractZipVerified(String zipPath, String destPath, String md5) {
        ZipFile zipFile = null;
        boolean result = false;
        InputStream zipInputStream = null;
        InputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends java.util.zip.ZipEntry> zipEntries = zipFile.entries();

            // An archive with no entries leaves the result false. The finally block then deletes
            // any file already at destPath.
            if (zipEntries.hasMoreElements()) {
                java.util.zip.ZipEntry zipEntry = zipEntries.nextElement();
                zipInputStream = zipFile.getInputStream(zipEntry);
                bufferedInputStream = zipInputStream;

                MessageDigest digest;
                byte[] buf = new byte[4096];
                if (!StringUtils.isEmpty(md5)) {
                    digest = MessageDigest.getInstance("MD5");
                } else {
                    digest = null;
                }
                if (digest != null) {
                    // Wrapping the stream, instead of reading the file a second time, lets the
                    // digest cover exactly the bytes written to destPath.
                    bufferedInputStream = new DigestInputStream(zipInputStream, digest);
                }

                int count;
                fileOutputStream = new FileOutputStream(destPath);
                while ((count = bufferedInputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, count);
                }
                fileOutputStream.flush();

                boolean md5Match = true;
                if (digest != null) {
                    // digest() is called only after the stream is exhausted, so the hash covers
                    // the whole entry. The case-insensitive compare accepts md5 in upper or lower
                    // case.
                    md5Match = StringUtils.toHex(digest.digest()).compareToIgnoreCase(md5) == 0;
                }
                if (md5Match) {
                    result = true;
                }
            }
        } catch (Exception e11) {
            e11.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (zipFile != null) zipFile.close();
                // Runs after the streams close, so no open handle is left on destPath. A close
                // that throws skips the steps after it.
                if (!result) {
                    new File(destPath).delete();
                }
            } catch (Exception e1) {
            }
        }

        return result;
    }

    /**
     * Builds targetPath from src and the delta file through runPatchTool. When md5 is given, it
     * reads the whole target through a DigestInputStream and compares the hex MD5 with md5. A
     * failed patch, a mismatch or an exception gives false and deletes targetPath. Each outcome is
     * written to the UpdateLogger.
     */
    public static boolean applyBinaryPatch(String src, String deltaPath, String targetPath, String md5) {
        File targetFile;
        boolean patchResult = false;
        DigestInputStream digestInputStream = null;
        MessageDigest digest;
        try {
            if (!StringUtils.isEmpty(md5)) {
                // Getting the digest before patching means a missing MD5 provider throws before
                // the tool runs, and the catch turns that into false.
                digest = MessageDigest.getInstance("MD5");
            } else {
                digest = null;
            }
            patchResult = runPatchTool(src, targetPath, deltaPath);
            if (patchResult && digest != null) {
                digestInputStream = new DigestInputStream(new FileInputStream(targetPath), digest);
                byte buf[] = new byte[512];
                int len = 0;
                // The loop reads to the end only so the digest sees every byte. The buffer
                // contents are thrown away.
                do {
                    len = digestInputStream.read(buf);
                } while (len > 0);
            } else {
                // This branch is also taken when the tool succeeded but md5 is empty, because the
                // condition above needs both to be true.
                UpdateLogger.getInstance().logDbUpdate("patchBinary failure des =  src = " + src + " deltaPath = " + deltaPath);
            }

            // With no md5 the match defaults to true, so the outcome reduces to runPatchTool's
            // result.
            boolean md5Match = true;
            // When the patch failed, the digest has seen no bytes but is still compared. The AND
            // below keeps the result false either way.
            if (digest != null) {
                md5Match = StringUtils.toHex(digest.digest()).compareToIgnoreCase(md5) == 0;
                if (!md5Match) {
                    UpdateLogger.getInstance().logDbUpdate("patchBinary failure md5 not compared");
                } else {
                    UpdateLogger.getInstance().logDbUpdate("patchBinary  md5 equals");
                }
            }
            patchResult = patchResult && md5Match;
        } catch (Exception exception) {
            patchResult = false;
            UpdateLogger.getInstance().logDbUpdate("patchBinary exception des = " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            try {
                if (digestInputStream != null) {
                    digestInputStream.close();
                }
                // Deletes a partial or unverified target so that a false result does not leave it
                // in place.
                if (!patchResult) {
                    targetFile = new File(targetPath);
                    targetFile.delete();
                }
            } catch (Exception e) {
            }
        }
        return patchResult;
    }

    /**
     * Extracts the first entry of the archive; returns 0 on success, 3013 for an empty archive,
     * 3014 on checksum mismatch and 3015 on failure.
     */
    public static int extractZipWithCode(String zipPath, String destPath, String md5) {
        ZipFile zipFile = null;
        int result = 3004;
        InputStream zipInputStream = null;
        InputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends java.util.zip.ZipEntry> zipEntries = zipFile.entries();

            // Only a result of 0 skips the delete in the finally block. So an empty archive, code
            // 3013, also removes any file already at destPath.
            if (zipEntries.hasMoreElements()) {
                java.util.zip.ZipEntry zipEntry = zipEntries.nextElement();
                zipInputStream = zipFile.getInputStream(zipEntry);
                bufferedInputStream = zipInputStream;

                MessageDigest digest;
                byte[] buf = new byte[4096];
                if (!StringUtils.isEmpty(md5)) {
                    digest = MessageDigest.getInstance("MD5");
                } else {
                    digest = null;
                }
                if (digest != null) {
                    bufferedInputStream = new DigestInputStream(zipInputStream, digest);
                }

                int count;
                fileOutputStream = new FileOutputStream(destPath);
                while ((count = bufferedInputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, count);
                }
                fileOutputStream.flush();

                boolean md5Match = true;
                if (digest != null) {
                    md5Match = StringUtils.toHex(digest.digest()).compareToIgnoreCase(md5) == 0;
                }
                if (md5Match) {
                    result = 0;
                } else {
                    result = 3014;
                }
            } else {
                result = 3013;
            }
        } catch (Exception e11) {
            // Covers failures to open the zip, read, write or get the digest, and all of them are
            // reported with one code.
            result = 3015;
            e11.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (zipFile != null) zipFile.close();
                if (result != 0) {
                    new File(destPath).delete();
                }
            } catch (Exception e1) {
            }
        }

        return result;
    }

    /**
     * Unlike getExistingFile, this accepts directories as well as regular files.
     */
    public static File getFileIfExists(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        File file = new File(str);
        if (!file.exists()) return null;
        return file;
    }

    /**
     * Returns 0 for a missing file, and the Throwable catch turns errors such as a
     * SecurityException into 0 as well. str must be non-null, because the File constructor runs
     * outside the try.
     */
    public static long getFileLength(String str) {
        File file = new File(str);
        try {
            if (!file.exists()) return 0;
            return file.length();
        } catch (Throwable th) {
            return 0L;
        }
    }

    /**
     * Opens a packaged asset through the application context. On IOException it returns null after
     * printing the trace, so callers must null-check the stream and close it themselves.
     */
    public static InputStream openAsset(String name) {
        InputStream in = null;
        try {
            in = XiaomiSecurityApplication.getInstance().getApplicationContext().getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("show", String.format("checkAssetsFile: %s is %s", name, (in != null ? "exist" : "not exist")));
        return in;
    }


    /**
     * Copies an asset to targetFile only when no regular file is already there, so an existing
     * copy is kept even if the asset differs. The asset stream is closed here, and the boolean
     * from writeStreamToFile is not used.
     */
    public static void copyAssetToFile(String assetFile, String targetFile) {
        if (TextUtils.isEmpty(assetFile) || TextUtils.isEmpty(targetFile)) {
            return;
        }
        File file = new File(targetFile);
        if (file.exists() && file.isFile()) {
            Log.d("show", String.format("data: %s exist", targetFile));
        } else {
            InputStream inputStream = null;
            try {
                inputStream = XiaomiSecurityApplication.getInstance().getApplicationContext().getAssets().open(assetFile);
                writeStreamToFile(inputStream, file);
                Log.d("show", String.format("copyAssetToFiles: %s -> %s", assetFile, file));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Lists the asset directory and reports whether any entry equals name exactly. The loop keeps
     * scanning after a match, and an IOException leaves the result false.
     */
    public static boolean hasAssetEntry(String assetPath, String name) {
        boolean exists = false;
        try {
            String[] files = XiaomiSecurityApplication.getInstance().getApplicationContext().getAssets().list(assetPath);
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals(name)) {
                    exists = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("show", String.format("checkAssetsDir: %s is %s", name, (exists) ? "exist" : "not exist"));
        return exists;
    }

    /**
     * Maps key to a file name through CacheFileNames and asks UpdateManager for its path. The
     * "softdetail" key returns an empty string without waiting when the AppOptions flag is
     * enabled. A key with no mapping hands null to getFilePath.
     */
    public static String getCacheDbPath(String key) {
        if ("softdetail".equals(key) && AppOptions.Flags.getInstance().isEnabled()) {
            return "";
        }
        waitForInit();
        return UpdateManager.getInstance().getFilePath(CacheFileNames.getCacheFileName(key));
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * non-empty directory. A path that is neither a file nor a directory, such as a missing one,
     * is left alone.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles returns null when the directory cannot be read. The else branch still
            // tries to delete the directory.
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                //文件夹内没有文件之后，删除文件夹
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * Copies in chunks and prints the running byte total to standard output after each read. It
     * returns silently when the source does not exist, and exceptions are only printed.
     */
    public static void copyFileVerbose(String srcFile, String targetFile) {
        try {
            File file = new File(srcFile);
            if (!file.exists()) {
                return;
            }

            InputStream inputStream = new FileInputStream(srcFile);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            byte[] bytes = new byte[1444];
            int read = 0;
            int total = 0;
            while ((read = inputStream.read(bytes)) != -1) {
                total += read;
                System.out.println(total);
                fileOutputStream.write(bytes, 0, read);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies with a single transferFrom, starting at position 0, for the source's size. The
     * FileOutputStream creates or truncates the target. Any IOException, including a missing
     * source, gives false.
     */
    public static boolean copyFile(String srcFile, String targetFile) {
        try {
            FileChannel inputChannel = new FileInputStream(srcFile).getChannel();
            FileChannel outputChannel = new FileOutputStream(targetFile).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            inputChannel.close();
            outputChannel.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Copies the contents of srcPath into targetPath recursively, creating targetPath and its
     * parents first. Regular files are copied in 5 KiB chunks, and subdirectories recurse with
     * "/"-joined paths. A missing or unreadable source makes list() return null; the resulting
     * exception is caught and printed, and the copy stops.
     */
    public static void copyDirectory(String srcPath, String targetPath) {
        try {
            (new File(targetPath)).mkdirs();
            File file = new File(srcPath);
            String[] fileNames = file.list();
            File temp = null;
            for (int i = 0; i < fileNames.length; i++) {
                // Avoids a doubled separator when srcPath already ends with one. For example, "a/"
                // and "b" give "a/b".
                if (srcPath.endsWith(File.separator)) {
                    temp = new File(srcPath + fileNames[i]);
                } else {
                    temp = new File(srcPath + File.separator + fileNames[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(targetPath + "/" +
                            (temp.getName()).toString());
                    byte[] bytes = new byte[5 * 1024];
                    int len;
                    while ((len = input.read(bytes)) != -1) {
                        output.write(bytes, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {
                    copyDirectory(srcPath + "/" + fileNames[i], targetPath + "/" +
                            fileNames[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends content encoded in the platform default charset, which is UTF-8 on Android, and
     * creates the file if it is missing. IO errors are printed and dropped.
     */
    public static void appendToFile(String content, String fileName) {
        FileOutputStream outputStream = null;
        try {
            File file = new File(fileName);
            outputStream = new FileOutputStream(file, true);
            outputStream.write(content.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces target with src by deleting target first and then renaming. If target exists but
     * will not delete, it tries three times in all with a 100 ms sleep after each failure. After
     * the third failure retryTimes reaches 0 and the method returns false.
     */
    public static boolean renameWithRetry(String src, String target) {
        File targetFile = new File(target);
        if (targetFile.exists()) {
            int retryTimes = 3;
            while (true) {
                if (targetFile.delete()) {
                    File srcFile = new File(src);
                    return srcFile.renameTo(targetFile);
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
                retryTimes--;
                if (retryTimes > 0) continue;
                return false;
            }
        } else {
            File srcFile = new File(src);
            return srcFile.renameTo(targetFile);
        }
    }

    /**
     * Moves src into targetPath, creating that directory if needed. The new name is
     * targetFileName, or src's own name when targetFileName is empty. The result is renameTo's,
     * which can be false for a move between filesystems.
     */
    public static boolean moveFile(String srcPath, String targetPath, String targetFileName) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return false;
        }

        File targetDir = new File(targetPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        if (TextUtils.isEmpty(targetFileName)) {
            targetFileName = srcFile.getName();
        }

        return srcFile.renameTo(new File(targetDir, targetFileName));
    }

    /**
     * Reads the file in one read sized by available(), which for a local file is the remaining
     * byte count, and decodes the bytes as UTF-8. An empty file gives null, not an empty string. A
     * missing file, a directory or null also gives null.
     */
    public static String readFileText(File file) {
        if (file == null) return null;
        if (!file.exists() || !file.isFile()) return null;
        FileInputStream fileInputStream = null;
        String result = null;
        try {
            fileInputStream = new FileInputStream(file);
            int size = fileInputStream.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                fileInputStream.read(buffer);
                result = new String(buffer, "utf-8");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Decodes only as many bytes as available() reports at entry, so a value of 0 gives null. The
     * stream is closed here in every case, so the caller must not reuse it.
     */
    public static String readStreamText(InputStream inputStream) {
        if (inputStream == null) return null;
        String result = null;
        try {
            int size = inputStream.available();
            if (size > 0) {
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                result = new String(buffer, "utf-8");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Replaces the file with the stream's full contents, copied in 4 KiB chunks. It syncs the
     * descriptor before closing so the data is on disk once true is returned. The input stream is
     * not closed here. An IOException while opening, writing or closing gives false.
     */
    public static boolean writeStreamToFile(InputStream inputStream, File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        // A return inside the try still runs the finally block, so flush, sync and
                        // close all finish before true reaches the caller.
                        return true;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                outputStream.flush();
                try {
                    outputStream.getFD().sync();
                } catch (IOException ignored) {
                }
                outputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Dereferences the result without a check, so it throws NullPointerException when
     * getFilesDirectory returns null.
     */
    public static String getInternalFilesPath(Context context) {
        return getFilesDirectory(context).getAbsolutePath();
    }

    /**
     * A null context falls back to the application context. Null is returned only when no context
     * is available or all three tries return null.
     */
    public static File getFilesDirectory(Context context) {
        if (context == null) {
            context = XiaomiSecurityApplication.getInstance().getApplicationContext();
        }
        File filesDir = null;
        if (context == null) return null;

        // getFilesDir() may transiently return null, so retry a few times
        for (int retryTimes = 0; retryTimes < 3; retryTimes++) {
            filesDir = context.getFilesDir();
            if (filesDir != null) {
                break;
            }
            try {
                Thread.sleep(166L);
            } catch (InterruptedException ignored) {
            }
        }

        return filesDir;
    }

    /**
     * Drops a single trailing separator but keeps a one-character path such as "/", so the root
     * does not become "". For example, "/a/b/" gives "/a/b" and "/a/b//" gives "/a/b/".
     */
    public static String stripTrailingSeparator(String path) {
        String result;
        if (StringUtils.isEmpty(path) || path.length() == 1 || path.charAt(path.length() - 1) != File.separatorChar) {
            return path;
        }

        result = path.substring(0, path.length() - 1);
        return result;
    }

    /**
     * Null or empty input becomes just the separator. Otherwise the separator is appended only
     * when it is absent, so "/a" gives "/a/" and "/a/" is unchanged.
     */
    public static String withTrailingSeparator(String path) {
        if (StringUtils.isEmpty(path)) {
            return File.separator;
        }
        String result;
        if (path.charAt(path.length() - 1) != File.separatorChar) {
            result = path + File.separatorChar;
        } else {
            result = path;
        }
        return result;
    }

    /**
     * Creates, through ensureDirectory, a directory named dirName under the app's files directory.
     * Returns null for an empty name or when the files directory cannot be obtained.
     */
    public static File ensureInternalDirectory(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return null;
        }
        File filesDir = getFilesDirectory(XiaomiSecurityApplication.getInstance().getApplicationContext());
        if (filesDir == null) {
            return null;
        }

        return ensureDirectory(withTrailingSeparator(filesDir.getAbsolutePath()) + dirName);
    }

    /**
     * A null-safe version of getExistingDir that takes a File instead of a path.
     */
    public static File checkDirectory(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            return file;
        }
        return null;
    }

    /**
     * A null-safe version of getExistingFile that takes a File instead of a path.
     */
    public static File checkRegularFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * Maps cache keys to data file names and is filled once on first use. Several keys share the
     * same file, for example cache1, cache2 and advfolder.
     */
    public static class CacheFileNames {
        /**
         * ConcurrentHashMap lets readers call get without locking while ensureLoaded runs.
         */
        private static Map cacheNames = new ConcurrentHashMap();

        public static String getCacheFileName(String key) {
            ensureLoaded();
            return (String) cacheNames.get(key);
        }

        public static void ensureLoaded() {
            // Fast path without the lock: once the map holds any entry, it counts as loaded.
            if (cacheNames.size() != 0) return;

            synchronized (cacheNames) {
                // Re-checked under the lock so two threads that both pass the fast path fill the
                // map only once.
                if (cacheNames.size() == 0) {
                    cacheNames.put("cache1", STRB_CACHE_DB);
                    cacheNames.put("cache2", STRB_CACHE_DB);
                    cacheNames.put("advfolder", STRB_CACHE_DB);
                    cacheNames.put("softdetail", STRINGS2_SOFTDETAIL_DB);
                    cacheNames.put("searchhistory", STRB_THERES_DB);
                    cacheNames.put("privacy", STRB_THERES_DB);
                    cacheNames.put("privacycache", PRIVACY_CACHE_DB);
                    cacheNames.put("syscache", STRB_THERES_DB);
                    cacheNames.put("systemapps", STRB_THERES_DB);
                    cacheNames.put("exploit", STRB_THERES_DB);
                    cacheNames.put("systemapps2", STRB_THERES_DB);
                }
            }
        }
    }

    /**
     * Delegates to copyFile and has the same behaviour and result.
     */
    public static boolean transferFile(String src, String dest) {
        return copyFile(src, dest);
    }

    /**
     * Replaces a trailing separator with "0", or appends "0" when there is none. So "/a/b/" and
     * "/a/b" both become "/a/b0", and an empty path gives "0".
     */
    public static String appendZeroSuffix(String path) {
        String result;
        if (StringUtils.isEmpty(path)) {
            result = "0";
        } else if (path.charAt(path.length() - 1) != File.separatorChar) {
            result = path + "0";
        } else {
            result = path.substring(0, path.length() - 1) + "0";
        }
        return result;
    }
}
