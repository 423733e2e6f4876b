/*
 * Builds SQL fragments for the clean-cloud queries and runs batched writes. The paging and list
 * helpers forward unchanged to the same-named SqlUtils of another package, and appendList builds a
 * literal list in place. writeInTransaction runs a Rows callback inside one transaction and hands
 * the database lease back after the write.
 */
package com.xiaomi.mecloud.core.util;

import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.mecloud.core.base.DbAccess.DbPair;

import java.util.Collection;

/**
 * The IN lists of the clean-cloud queries; the paging is com.valvitia.junk.util.SqlUtils'.
 */
public class SqlUtils {
    /** Page `page` of pageSize values as an IN list, hex blob literals when hex; null past the end. */
    public static String pageRange(Collection<String> values, int pageSize, int page, boolean hex) {
        return com.valvitia.junk.util.SqlUtils.pageInClause(values, pageSize, page, hex);
    }

    public static String page(Collection<String> values, int pageSize, int page) {
        return com.valvitia.junk.util.SqlUtils.pageStrings(values, pageSize, page);
    }

    public static String toQuotedList(Collection<? extends CharSequence> values) {
        return com.valvitia.junk.util.SqlUtils.buildQuotedList(values);
    }

    public static void dropAllTables(SQLiteDatabase db) {
        com.valvitia.junk.util.SqlUtils.dropAllTables(db);
    }

    /** Appends "(v1,v2,...)": quoted strings when quote, hex blob literals when hex, else as they are. */
    public static void appendList(StringBuilder sql, Collection<?> values, boolean quote, boolean hex) {
        sql.append('(');
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sql.append(',');
            }
            first = false;
            // Single quotes are doubled, so o'k becomes 'o''k' when quoted. A null value becomes
            // the text null.
            String text = String.valueOf(value).replace("'", "''");
            // hex takes precedence over quote when both are set. An empty collection gives "()".
            if (hex) {
                sql.append("x'").append(text).append('\'');
            } else if (quote) {
                sql.append('\'').append(text).append('\'');
            } else {
                sql.append(text);
            }
        }
        sql.append(')');
    }

    /** The rows one write puts into a leased database. */
    public interface Rows {
        void write(SQLiteDatabase db);
    }

    /**
     * Writes rows in one transaction on the leased database, then hands the lease back; false when
     * there is no database or a write fails.
     */
    public static boolean writeInTransaction(DbPair pair, Rows rows) {
        if (pair == null || pair.database == null) {
            return false;
        }
        SQLiteDatabase db = pair.database;
        try {
            db.beginTransaction();
            rows.write(db);
            // endTransaction commits only after setTransactionSuccessful. A RuntimeException
            // thrown by the rows therefore rolls the whole batch back.
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            // The lease is released in finally, so it goes back on success and on failure alike.
            // Callers must not release it again.
            pair.table.release();
        }
    }
}
