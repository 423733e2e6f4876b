/*
 * Builds SQL fragments for IN clauses and drops a database's schema objects. The public page
 * methods pick a slice [start, end) of the input, clip end to the input size and pass the slice to
 * the private builders. The builders return null for an empty or out-of-range slice and otherwise
 * a parenthesised, comma-separated list. String values are single-quoted with embedded quotes
 * doubled, optionally as x'...' hex literals.
 */
package com.valvitia.junk.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

public class SqlUtils {
    public static void dropAllTables(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Lists each schema entry with its type, so tables, indexes, views and triggers are
            // all dropped; a row ("notes", "table") runs "drop table if exists notes;".
            cursor = db.query("sqlite_master", new String[]{"name", "type"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // android_metadata and sqlite_sequence are skipped; SQLite and the Android
                // framework maintain them, not the app's own schema.
                if (!("android_metadata".equals(name) || "sqlite_sequence".equals(name))) {
                    db.execSQL(String.format("drop %s if exists %s;", cursor.getString(1), name));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            // Closes the cursor and rethrows, so a failed drop leaves earlier drops applied unless
            // the caller wraps this call in a transaction.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    private static boolean isEmptyCollection(Collection<? extends Object> collection) {
        return collection == null || collection.size() == 0;
    }

    private static String buildInClause(Collection<? extends CharSequence> values, int start, int end, boolean ishex) {
        if (values == null || values.size() == 0 || start >= end || start < 0 || end > values.size()) {
            return null;
        }
        Object[] vAry = values.toArray();
        // Copies to an array so the slice can be indexed; the collection's iteration order decides
        // which values fall in each page.
        return ishex ? buildHexInClause(vAry, start, end) : buildQuotedInClause(vAry, start, end);
    }

    private static String buildHexInClause(Object[] objects, int start, int end) {
        if (objects == null || objects.length == 0 || start >= end || start < 0 || end > objects.length) {
            return null;
        }
        // Example: value ab'c becomes x'ab''c', and values 0a, ff, 10 give (x'0a',x'ff',x'10')
        // with no spaces.
        String buffer = "x'" + String.valueOf(objects[start]).replace("'", "''") + "'";
        // The capacity is only an estimate from the first element's length; longer values just
        // make the builder grow.
        StringBuilder sb = new StringBuilder(((end - start) * (buffer.length() + 1)) + 2);
        sb.append('(');
        sb.append(buffer);
        if (start + 1 < end) {
            for (int i = start + 1; i < end; i++) {
                sb.append(",");
                sb.append("x'" + String.valueOf(objects[i]).replace("'", "''") + "'");
            }
        }
        sb.append(')');
        return sb.toString();
    }

    private static String buildQuotedInClause(Object[] values, int start, int end) {
        if (values == null || values.length == 0 || start >= end || start < 0 || end > values.length) {
            return null;
        }
        // Example: it's becomes 'it''s', so values a and it's give ('a','it''s').
        String buffer = "'" + String.valueOf(values[start]).replace("'", "''") + "'";
        StringBuilder sb = new StringBuilder(((end - start) * (buffer.length() + 1)) + 2);
        sb.append('(');
        sb.append(buffer);
        if (start + 1 < end) {
            for (int i = start + 1; i < end; i++) {
                sb.append(",");
                sb.append("'" + String.valueOf(values[i]).replace("'", "''") + "'");
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public static String buildQuotedList(Collection<? extends CharSequence> values) {
        if (values == null) {
            return null;
        }
        if (values.size() == 0) {
            // Empty and null input both give null rather than "()", so callers must handle null
            // before splicing the result into SQL.
            return null;
        }
        return buildQuotedInClause(values.toArray(), 0, values.size());
    }

    private static String buildIntInClause(int[] values, int start, int end) {
        if (values == null || values.length == 0 || start >= end || start < 0 || end > values.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder(values.length * 7);
        sb.append('(');
        // Numbers are joined with ", " unlike the bare comma of the string builders: {1, 2, 3}
        // gives (1, 2, 3).
        sb.append(values[start]);
        if (start + 1 < end) {
            for (int i = start + 1; i < end; i++) {
                sb.append(", ");
                sb.append(values[i]);
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public static String joinInts(int[] values) {
        if (!(values == null || values.length <= 0)) {
            return buildIntInClause(values, 0, values.length);
        }
        return null;
    }

    private static String buildLongInClause(long[] values, int start, int end) {
        if (values == null || values.length == 0 || start >= end || start < 0 || end > values.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder(values.length * 7);
        sb.append('(');
        sb.append(Long.toString(values[start]));
        if (start + 1 < end) {
            for (int i = start + 1; i < end; i++) {
                sb.append(", ");
                sb.append(Long.toString(values[i]));
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public static String pageInClause(Collection<String> values, int pageSize, int page, boolean ishex) {
        // Example: 5 values, pageSize 2, page 2 give start 4 and end 6, clipped to 5, so only the
        // fifth value is returned; page 3 starts at 6 and returns null. pageSize 0 passes this
        // check, but the builder returns null because start equals end.
        int start = pageSize * page;
        if (isEmptyCollection(values) || pageSize < 0 || page < 0 || start >= values.size()) {
            return null;
        }
        int end = start + pageSize;
        if (end > values.size()) {
            end = values.size();
        }
        return buildInClause(values, start, end, ishex);
    }

    public static String pageStrings(Collection<String> values, int pageSize, int page) {
        return pageInClause(values, pageSize, page, false);
    }

    public static String pageInts(int[] values, int pageSize, int page) {
        // Same paging rule as pageInClause, applied to ints.
        int start = pageSize * page;
        if (values == null || values.length <= 0 || pageSize < 0 || page < 0 || start >= values.length) {
            return null;
        }
        int end = start + pageSize;
        if (end > values.length) {
            end = values.length;
        }
        return buildIntInClause(values, start, end);
    }

    public static String pageLongs(long[] values, int pageSize, int page) {
        int start = pageSize * page;
        if (values == null || values.length <= 0 || pageSize < 0 || page < 0 || start >= values.length) {
            return null;
        }
        int end = start + pageSize;
        if (end > values.length) {
            end = values.length;
        }
        return buildLongInClause(values, start, end);
    }
}
