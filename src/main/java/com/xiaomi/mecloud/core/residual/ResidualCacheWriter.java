/*
 * Writes cloud query results into two local SQLite caches. Each call runs in one transaction on a
 * database leased through SqlUtils.writeInTransaction, which hands the lease back afterwards.
 * writeDirs turns each CleanItem into a dirquery row, plus a langquery row under the same dirid
 * when the item has info and a language is known. writePkgs turns each ScanResult into a pkgquery
 * row. Collection fields are stored as JSON array text, all rows of one call share one time stamp,
 * and a false result means nothing was committed.
 */
package com.xiaomi.mecloud.core.residual;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.CloudQuery.CleanItem;
import com.xiaomi.mecloud.CloudQuery.ItemInfo;
import com.xiaomi.mecloud.CloudQuery.QueryState;
import com.xiaomi.mecloud.CloudQuery.ScanResult;
import com.xiaomi.mecloud.core.util.SqlUtils;
import com.xiaomi.mecloud.core.util.LocaleUtils;

import org.json.JSONArray;

import java.util.Collection;

/**
 * Keeps residual query results in the local caches residual_dircache.db (folder → packages,
 * dirquery and langquery) and residual_pkgcache.db (package → folders, pkgquery), in the columns
 * ResidualLocalQuery reads back.
 */
public class ResidualCacheWriter {
    private final CleanCloudHelper helper;
    private final ResidualDatabaseSource dirDb;
    private final ResidualDatabaseSource pkgDb;

    public ResidualCacheWriter(Context context, CleanCloudHelper helper, ResidualDatabaseSource dirDb,
            ResidualDatabaseSource pkgDb) {
        this.helper = helper;
        this.dirDb = dirDb;
        this.pkgDb = pkgDb;
    }

    public boolean writeDirs(Collection<CleanItem> items) {
        long now = System.currentTimeMillis();
        // The language is normalized once per call. A null helper or a null language leaves lang
        // null, and then no langquery rows are written at all.
        String lang = helper == null ? null : LocaleUtils.normalizeLocale(helper.getLanguage());
        return SqlUtils.writeInTransaction(dirDb.getSecondResult(), db -> {
            for (CleanItem item : items) {
                QueryState state = item.category;
                // Items without a category, or whose target isn't a ResidualModels.Entry, are
                // skipped without failing the rest of the batch.
                if (state == null || !(item.target instanceof ResidualModels.Entry)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // dirid is the key shared with langquery and comes from state.total. The type
                // columns come from the other QueryState counters.
                values.put("dirid", state.total);
                values.put("dir", ((ResidualModels.Entry) item.target).name);
                values.put("queryresult", state.state);
                values.put("cleantype", state.current);
                values.put("contenttype", state.code);
                values.put("cmtype", state.retries);
                values.put("time", now);
                values.put("dirs", json(state.failed));
                values.put("pkgs", json(state.pending));
                values.put("repkgs", json(state.done));
                // With CONFLICT_REPLACE, a row that clashes with a stored one on a unique or
                // primary key replaces it. Rewriting an item therefore updates its row instead of
                // aborting the transaction.
                db.insertWithOnConflict("dirquery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                ItemInfo info = state.info;
                if (info != null && lang != null) {
                    ContentValues text = new ContentValues();
                    text.put("dirid", state.total);
                    text.put("lang", lang);
                    text.put("name", info.title);
                    text.put("alert", info.iconUrl);
                    text.put("desc", info.summary);
                    db.insertWithOnConflict("langquery", null, text, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });
    }

    public boolean writePkgs(Collection<ScanResult> items) {
        long now = System.currentTimeMillis();
        return SqlUtils.writeInTransaction(pkgDb.getSecondResult(), db -> {
            for (ScanResult item : items) {
                // Results without a page, or whose payload isn't a ResidualModels.NameHolder, are
                // skipped.
                if (item.page == null || !(item.payload instanceof ResidualModels.NameHolder)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("pkgid", item.page.index);
                values.put("pkg", ((ResidualModels.NameHolder) item.payload).name);
                values.put("time", now);
                values.put("dirs", json(item.page.items));
                db.insertWithOnConflict("pkgquery", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /**
     * A null collection stores SQL NULL in the column, while an empty one stores the text "[]".
     */
    private static String json(Collection values) {
        return values == null ? null : new JSONArray(values).toString();
    }
}
