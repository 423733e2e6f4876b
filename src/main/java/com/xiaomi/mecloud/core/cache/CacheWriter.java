/*
 * Writes lookup results from LocalRequest and LocalEntry objects into the query-cache tables,
 * through SqlUtils.writeInTransaction on the database from dbPath.getSecondResult(). One shared
 * routine writes both the per-package rows and the path rows, chosen by a flag, and saveEntries
 * stores per-language names and descriptions. Each call stamps all of its rows with one time
 * value, and a conflicting row replaces the existing one.
 */
package com.xiaomi.mecloud.core.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.LocalQuery.LocalEntry;
import com.xiaomi.mecloud.LocalQuery.LocalRequest;
import com.xiaomi.mecloud.core.util.SqlUtils;

import org.json.JSONArray;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Keeps app-cache query results in pkgcache_cache.db (tables of KCacheQueryDbOpenHelper), where
 * PkgCacheStore reads them back: per package its path ids (pkgquery), the path rules (pathquery)
 * and their texts in a language (langquery).
 */
public class CacheWriter {
    private final CacheDbPath dbPath;

    public CacheWriter(Context context, CleanCloudHelper helper, CacheDbPath dbPath) {
        this.dbPath = dbPath;
    }

    /** One pkgquery row per looked-up package, with the ids of its folder and file rules. */
    public boolean writeDirs(Collection requests) {
        return write(requests, true);
    }

    /** The path rules found for the packages. */
    public boolean writeFiles(Collection requests) {
        return write(requests, false);
    }

    public boolean saveEntries(LinkedList entries, String lang) {
        long now = System.currentTimeMillis();
        return SqlUtils.writeInTransaction(dbPath.getSecondResult(), db -> {
            for (Object item : entries) {
                LocalEntry entry = (LocalEntry) item;
                // Entries without a mode carry no text and are skipped.
                if (entry.mode == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("pathid", entry.signId);
                values.put("lang", lang);
                values.put("time", now);
                values.put("name", entry.mode.key);
                values.put("desc", entry.mode.value);
                db.insertWithOnConflict("langquery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    private boolean write(Collection requests, boolean packages) {
        long now = System.currentTimeMillis();
        return SqlUtils.writeInTransaction(dbPath.getSecondResult(), db -> {
            for (Object item : requests) {
                LocalRequest request = (LocalRequest) item;
                CacheEntryData data = (CacheEntryData) request.extra;
                // Requests lacking entry data or a page are skipped in both modes.
                if (data == null || request.page == null) {
                    continue;
                }
                if (packages) {
                    ContentValues values = new ContentValues();
                    // The package id comes from the page's limit field.
                    values.put("pkgid", request.page.limit);
                    values.put("pkg", data.pkg);
                    values.put("time", now);
                    // Each rule list is stored as a JSON array of its signIds, or as null when the
                    // list is null.
                    values.put("dirs", ids(data.dirs));
                    values.put("redirs", ids(data.redirs));
                    values.put("files", ids(data.files));
                    values.put("refiles", ids(data.refiles));
                    db.insertWithOnConflict("pkgquery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    // All four rule lists go into the same pathquery table.
                    writePaths(db, data.dirs);
                    writePaths(db, data.redirs);
                    writePaths(db, data.files);
                    writePaths(db, data.refiles);
                }
            }
        });
    }

    private static void writePaths(SQLiteDatabase db, Collection entries) {
        if (entries == null) {
            return;
        }
        for (Object item : entries) {
            LocalEntry entry = (LocalEntry) item;
            ContentValues values = new ContentValues();
            values.put("pathid", entry.signId);
            // Several columns take LocalEntry fields under other names: level into pathtype, flags
            // into cleantime, score into cleanop, checkCount into contenttype, sequence into
            // isneedcheck and hits into cmtype; a reader must map them back the same way.
            values.put("pathtype", entry.level);
            values.put("path", entry.path);
            values.put("cleantype", entry.cleanType);
            values.put("cleantime", entry.flags);
            values.put("cleanop", entry.score);
            values.put("contenttype", entry.checkCount);
            values.put("privacytype", entry.privacyType);
            values.put("isneedcheck", entry.sequence);
            values.put("cmtype", entry.hits);
            db.insertWithOnConflict("pathquery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * signIds 5 and 9 give "[5,9]"; an empty list gives "[]", which differs from the null written
     * for a missing list.
     */
    private static String ids(Collection entries) {
        if (entries == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Object item : entries) {
            array.put(((LocalEntry) item).signId);
        }
        return array.toString();
    }
}
