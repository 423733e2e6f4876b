/*
 * Creates and opens the SQLite database for rules, with one table holding each rule's id, version,
 * module and raw content. RuleStore uses it for all its reads and writes.
 */
package com.xiaomi.teg.config.rules;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RuleDbHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade, which leaves the
     * existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "teg_config.db";

    public static final String TABLE_RULES = "rules";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RULE_ID = "rule_id";
    public static final String COLUMN_RULE_VERSION = "rule_version";
    public static final String COLUMN_RULE_MODULE = "rule_module";
    public static final String COLUMN_RULE_CONTENT = "rule_content";

    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_RULES
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_RULE_ID + " INTEGER,"
            + COLUMN_RULE_VERSION + " INTEGER,"
            + COLUMN_RULE_MODULE + " TEXT,"
            + COLUMN_RULE_CONTENT + " TEXT"
            + ")";

    public RuleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
