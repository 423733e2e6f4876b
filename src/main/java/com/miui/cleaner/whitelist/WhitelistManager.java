/*
 * Keeps a whitelist of directory paths spread over five SQLite tables (ad, apk, cache, large file,
 * residual) and answers whether a file path falls under any of them. The singleton's constructor
 * reads the dir_path column of every table into one in-memory list. Each insert or delete method
 * writes its own table first and updates that list only when the database call succeeded, so the
 * list stays a cached mirror of the tables that isInWhitelist and getAllPaths read. The
 * get...Entries methods go to the database on every call instead, and each method opens a handle
 * and hands it to IoUtils.closeQuietly in its finally block.
 */
package com.miui.cleaner.whitelist;

import a4.WhitelistDbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.xiaomi.teg.config.device.IoUtils;

/**
 * Obtained only through getInstance. Every public method fetches its own database handle, so there
 * is no set-up call to make before using the instance.
 */
public class WhitelistManager {
    /**
     * Lazily created singleton, assigned only inside getInstance while the class lock is held.
     */
    private static WhitelistManager instance;
    /**
     * Source of every database handle used here; no handle outlives the method that opened it,
     * because each one reaches closeQuietly in a finally block.
     */
    private WhitelistDbHelper dbHelper;
    /**
     * Union of dir_path values from all five whitelist tables, kept without duplicates. Because it
     * is a union, one path can be backed by rows in several tables; deleting it from one table
     * drops it here only when no other table still holds it.
     */
    private List<String> dirPaths = new ArrayList();

    /**
     * One row of t_ad_white_list as read by getAdEntries, filled from the name and dir_path
     * columns.
     */
    public static class AdWhiteEntry {
        public String dirPath;
        public String name;
    }

    /**
     * One row of t_residual_white_list as read by getResidualEntries, filled from alert_info,
     * dir_path and desc_name.
     */
    public static class ResidualWhiteEntry {
        public String alertInfo;
        public String dirPath;
        public String descName;
    }

    /**
     * One row of t_apk_white_list as read by getApkEntries, filled from app_name and dir_path.
     */
    public static class ApkWhiteEntry {
        public String appName;
        public String dirPath;
    }

    /**
     * One row of t_cache_white_list as read by getCacheEntries, filled from alert_info,
     * cache_type, desc, dir_path and pkg_name.
     */
    public static class CacheWhiteEntry {
        public String alertInfo;
        public String cacheType;
        public String desc;
        public String dirPath;
        public String pkgName;
    }

    /**
     * Fills dirPaths from all five tables before getInstance hands the object out, so the first
     * isInWhitelist call already sees the full union. The load order only sets the order of paths
     * in the list: each loader skips paths already present, so a path stored in two tables appears
     * once.
     */
    private WhitelistManager(Context context) {
        this.dbHelper = new WhitelistDbHelper(context);
        loadAdList();
        loadApkList();
        loadLargeFileList();
        loadResidualList();
        loadCacheList();
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not hold on
     * to an activity or service. The first call pays for reading all five tables; later calls
     * return the same object whatever context they pass.
     */
    public static synchronized WhitelistManager getInstance(Context context) {
        WhitelistManager whitelistManager;
        synchronized (WhitelistManager.class) {
            if (instance == null) {
                instance = new WhitelistManager(context.getApplicationContext());
            }
            whitelistManager = instance;
        }
        return whitelistManager;
    }

    /**
     * Appends each dir_path from t_apk_white_list that is not yet in dirPaths. If opening or
     * reading fails, the load ends without output and keeps any paths added before the failure.
     */
    private void loadApkList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_apk_white_list", new String[] { "dir_path" }, null, null, null, null, null);
            if (cursor != null) {
                String dirPath;
                while (cursor.moveToNext()) {
                    dirPath = cursor.getString(0);
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
    }
    /**
     * Same union step for t_ad_white_list. An exception is printed, and the paths read before it
     * stay in the list.
     */
    private void loadAdList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_ad_white_list", new String[] { "dir_path" }, null, null, null, null, null);
            if (cursor != null) {
                String dirPath;
                while (cursor.moveToNext()) {
                    dirPath = cursor.getString(0);
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Same union step for t_cache_white_list, with the same handling of partial reads on failure.
     */
    private void loadCacheList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_cache_white_list", new String[] { "dir_path" }, null, null, null, null, null);
            if (cursor != null) {
                String dirPath;
                while (cursor.moveToNext()) {
                    dirPath = cursor.getString(0);
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Unlike the other loaders, this one queries all columns and looks up dir_path by name. The
     * paths it adds to dirPaths follow the same skip-if-present rule.
     */
    private void loadLargeFileList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String dirPath;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_large_file_white_list", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Same union step for t_residual_white_list, the last table read by the constructor.
     */
    private void loadResidualList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_residual_white_list", new String[]{"dir_path"}, null, null, null, null, null);
            if (cursor != null) {
                String dirPath;
                while (cursor.moveToNext()) {
                    dirPath = cursor.getString(0);
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Reports whether dirpath still has a row in any of the five tables, stopping at the first
     * table with a match. A query that throws is printed and counted as no match for that table,
     * and the loop goes on to the next one. It reuses the caller's open database and closes only
     * the cursors it opens.
     */
    private boolean isPathInAnyTable(SQLiteDatabase db, String dirpath) {
        String[] tables = { "t_ad_white_list", "t_apk_white_list", "t_cache_white_list",
                "t_large_file_white_list", "t_residual_white_list" };
        for (String table : tables) {
            Cursor cursor = null;
            try {
                cursor = db.query(table, new String[] { "dir_path" }, "dir_path = ? ", new String[] { dirpath }, null, null, null);
                // moveToFirst is false on an empty result, so a single matching row is enough to
                // answer true.
                if (cursor != null && cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return false;
    }

    /**
     * Returns the number of deleted rows: 0 when no row matched, or -1 when opening the database
     * or the delete threw. The path leaves dirPaths only if no table still has it. For example, a
     * path stored in both the ad and cache tables stays cached after deleteAdPath and is dropped
     * only once deleteCachePath has also removed it.
     */
    public int deleteAdPath(String dirpath) {
        SQLiteDatabase db = null;
        int count = -1;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete("t_ad_white_list", "dir_path = ? ", new String[] { dirpath });
            if (count > 0) {
                // The table check and the removal share the dirPaths lock. Inserts add to the list
                // under the same lock, so none can slip in between the check and the removal.
                synchronized (dirPaths) {
                    if (!isPathInAnyTable(db, dirpath)) {
                        dirPaths.remove(dirpath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(db);
        }
        return count;
    }

    /**
     * Same return values and cache rule as deleteAdPath, applied to t_apk_white_list.
     */
    public int deleteApkPath(String dirpath) {
        SQLiteDatabase db = null;
        int count = -1;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete("t_apk_white_list", "dir_path = ? ", new String[] { dirpath });
            if (count > 0) {
                synchronized (dirPaths) {
                    if (!isPathInAnyTable(db, dirpath)) {
                        dirPaths.remove(dirpath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(db);
        }
        return count;
    }

    /**
     * Same return values and cache rule as deleteAdPath, applied to t_cache_white_list.
     */
    public int deleteCachePath(String dirpath) {
        SQLiteDatabase db = null;
        int count = -1;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete("t_cache_white_list", "dir_path = ? ", new String[] { dirpath });
            if (count > 0) {
                synchronized (dirPaths) {
                    if (!isPathInAnyTable(db, dirpath)) {
                        dirPaths.remove(dirpath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(db);
        }
        return count;
    }

    /**
     * Same return values and cache rule as deleteAdPath, applied to t_large_file_white_list.
     */
    public int deleteLargeFilePath(String dirpath) {
        SQLiteDatabase db = null;
        int count = -1;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete("t_large_file_white_list", "dir_path = ? ", new String[] { dirpath });
            if (count > 0) {
                synchronized (dirPaths) {
                    if (!isPathInAnyTable(db, dirpath)) {
                        dirPaths.remove(dirpath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(db);
        }
        return count;
    }

    /**
     * Same return values and cache rule as deleteAdPath, applied to t_residual_white_list.
     */
    public int deleteResidualPath(String dirpath) {
        SQLiteDatabase db = null;
        int count = -1;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete("t_residual_white_list", "dir_path = ? ", new String[]{dirpath});
            if (count > 0) {
                synchronized (dirPaths) {
                    if (!isPathInAnyTable(db, dirpath)) {
                        dirPaths.remove(dirpath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(db);
        }
        return count;
    }

    /**
     * Reads every row of t_ad_white_list straight from the database, not from dirPaths, in the
     * order the query returns them. The list is empty for an empty table or an early failure. If
     * reading fails partway, the rows built before the failure are still returned.
     */
    public List<AdWhiteEntry> getAdEntries() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AdWhiteEntry> entries = new ArrayList();
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_ad_white_list", null, null, null, null, null, null);
            // Checking moveToFirst before the do-while keeps the body from running on an empty
            // cursor.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AdWhiteEntry entry = new AdWhiteEntry();
                    entry.name = cursor.getString(cursor.getColumnIndex("name"));
                    entry.dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(db);
            IoUtils.closeQuietly(cursor);
        }
        return entries;
    }

    /**
     * Fresh read of t_apk_white_list. The result is empty or partial on failure, as in
     * getAdEntries.
     */
    public List<ApkWhiteEntry> getApkEntries() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ApkWhiteEntry> entries = new ArrayList();
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_apk_white_list", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ApkWhiteEntry entry = new ApkWhiteEntry();
                    entry.dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
                    entry.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(db);
            IoUtils.closeQuietly(cursor);
        }
        return entries;
    }

    /**
     * Fresh read of t_cache_white_list with all five descriptive columns. The result is empty or
     * partial on failure, as in getAdEntries.
     */
    public List<CacheWhiteEntry> getCacheEntries() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<CacheWhiteEntry> entries = new ArrayList();
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_cache_white_list", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheWhiteEntry entry = new CacheWhiteEntry();
                    entry.cacheType = cursor.getString(cursor.getColumnIndex("cache_type"));
                    entry.dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
                    entry.pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    entry.alertInfo = cursor.getString(cursor.getColumnIndex("alert_info"));
                    entry.desc = cursor.getString(cursor.getColumnIndex("desc"));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
        return entries;
    }

    /**
     * Returns only the large-file paths, read fresh from the table and de-duplicated the way the
     * loaders do it, so two rows with the same dir_path give one entry. The list is empty for an
     * empty table or an early failure.
     */
    public List<String> getLargeFilePaths() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> largeFilePaths = new ArrayList();
        String dirPath;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_large_file_white_list", null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
                    if (!largeFilePaths.contains(dirPath)) {
                        largeFilePaths.add(dirPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
        return largeFilePaths;
    }

    /**
     * Fresh read of t_residual_white_list. The result is empty or partial on failure, as in
     * getAdEntries.
     */
    public List<ResidualWhiteEntry> getResidualEntries() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ResidualWhiteEntry> entries = new ArrayList();
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("t_residual_white_list", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ResidualWhiteEntry entry = new ResidualWhiteEntry();
                    entry.alertInfo = cursor.getString(cursor.getColumnIndex("alert_info"));
                    entry.dirPath = cursor.getString(cursor.getColumnIndex("dir_path"));
                    entry.descName = cursor.getString(cursor.getColumnIndex("desc_name"));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(db);
        }
        return entries;
    }

    /**
     * Copies dirPaths under its lock. The caller gets a snapshot it can iterate or change without
     * touching the cache or colliding with concurrent inserts and deletes.
     */
    public List<String> getAllPaths() {
        List<String> list = new ArrayList();
        synchronized (dirPaths) {
            list.addAll(dirPaths);
        }
        return list;
    }

    /**
     * Returns the new row id, or -1 on failure. SQLiteDatabase.insert reports its own errors as
     * -1, and a thrown exception also ends in -1. Only a positive id adds dirPath to the cache,
     * and a path already cached from another table is not added a second time.
     */
    public long insertAdPath(String name, String dirPath) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("dir_path", dirPath);
            long id = db.insert("t_ad_white_list", null, values);
            if (id > 0) {
                synchronized (dirPaths) {
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Same return values and cache rule as insertAdPath. Note the parameter order here: dirPath
     * comes first, then appName.
     */
    public long insertApkPath(String dirPath, String appName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("dir_path", dirPath);
            values.put("app_name", appName);
            long id = db.insert("t_apk_white_list", null, values);
            if (id > 0) {
                synchronized (dirPaths) {
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Same return values and cache rule as insertAdPath. Only dir_path reaches the cache; the
     * other four values live only in t_cache_white_list.
     */
    public long insertCachePath(String cacheType, String dirPath, String pkgName, String alertInfo, String desc) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("cache_type", cacheType);
            values.put("dir_path", dirPath);
            values.put("pkg_name", pkgName);
            values.put("alert_info", alertInfo);
            values.put("desc", desc);
            long id = db.insert("t_cache_white_list", null, values);
            if (id > 0) {
                synchronized (dirPaths) {
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Same return values and cache rule as insertAdPath. The cache holds a path once, however many
     * large-file rows carry it.
     */
    public long insertLargeFilePath(String dirPath) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("dir_path", dirPath);
            long id = db.insert("t_large_file_white_list", null, values);
            if (id > 0) {
                synchronized (dirPaths) {
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Same return values and cache rule as insertAdPath. descName and alertInfo are kept only in
     * the table, for getResidualEntries.
     */
    public long insertResidualPath(String descName, String dirPath, String alertInfo) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("desc_name", descName);
            values.put("dir_path", dirPath);
            values.put("alert_info", alertInfo);
            long id = db.insert("t_residual_white_list", null, values);
            if (id > 0) {
                synchronized (dirPaths) {
                    if (!dirPaths.contains(dirPath)) {
                        dirPaths.add(dirPath);
                    }
                }
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            IoUtils.closeQuietly(db);
        }
    }

    /**
     * Reads the cache, not the database. It is true when the tables held no paths at load time and
     * every path inserted since has been deleted.
     */
    public boolean isEmpty() {
        return dirPaths.isEmpty();
    }

    /**
     * Case-insensitive prefix test of filepath against each cached path, stopping at the first
     * hit. For example, with "/SDCard/Download" cached, "/sdcard/download/a.apk" lowercases to a
     * string that starts with "/sdcard/download", so the result is true. An empty cache gives
     * false.
     */
    public boolean isInWhitelist(String filepath) {
        boolean found = false;
        String fpath = filepath.toLowerCase();
        synchronized (dirPaths) {
            for (String dpath : dirPaths) {
                if (fpath.startsWith(dpath.toLowerCase())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
