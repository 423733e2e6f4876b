/*
 * Persists rules in the SQLite table from RuleDbHelper and reads them back grouped by module.
 * loadRules walks all rows by ascending version and merges each module's JSON, so later versions
 * override earlier keys. applyChanges deletes rules and updates or inserts them by rule id inside
 * one transaction. A single lazily created instance owns the helper, built from the context of
 * AppContextProvider.
 */
package com.xiaomi.teg.config.rules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.teg.config.AppContextProvider;
import com.xiaomi.teg.config.device.TegLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rule is saved into database
 */
public class RuleStore {
    private static RuleStore instance;
    private RuleDbHelper dbHelper;

    private RuleStore() {
        Context context = AppContextProvider.getContext();
        dbHelper = new RuleDbHelper(context);
    }

    /**
     * Double-checked locking creates the instance once; AppContextProvider must supply a context
     * before the first call.
     */
    public static RuleStore getInstance() {
        if (instance == null) {
            synchronized (RuleStore.class) {
                if (instance == null) {
                    instance = new RuleStore();
                }
            }
        }
        return instance;
    }

    public HashMap<String, RuleGroup> loadRules() {
        Cursor cursor = null;
        HashMap<String, RuleGroup> rules = new HashMap<String, RuleGroup>();

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = new String[]{RuleDbHelper.COLUMN_RULE_MODULE, RuleDbHelper.COLUMN_RULE_CONTENT};

            // Ascending version order makes later versions overwrite earlier keys in the merged
            // object.
            cursor = db.query(RuleDbHelper.TABLE_RULES, columns, null, null, null, null, RuleDbHelper.COLUMN_RULE_VERSION + " ASC");
            while (cursor.moveToNext()) {
                String module = cursor.getString(0);
                String content = cursor.getString(1);
                RuleGroup group;
                // The first row of a module creates its group; later rows append to it.
                if (rules.containsKey(module)) {
                    group = rules.get(module);
                } else {
                    group = new RuleGroup();
                    group.contents = new ArrayList<String>();
                    group.merged = new JSONObject();
                    rules.put(module, group);
                }
                // Content is kept raw even when it is not valid JSON; such content is logged and
                // left out of merged.
                group.contents.add(content);
                try {
                    JSONObject json = new JSONObject(content);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only top-level keys are merged: e.g. version 1 {"a":1,"b":2} then
                        // version 2 {"b":3} give {"a":1,"b":3}, while contents keeps both strings.
                        group.merged.put(key, json.get(key));
                    }
                } catch (JSONException e) {
                    TegLog.error(e.getMessage());
                }
            }
        } catch (Exception ex) {
            // A failure partway through still returns the groups built so far, and finally closes
            // the cursor.
            TegLog.error(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rules;
    }

    public boolean applyChanges(ArrayList<RuleRecord> remove, ArrayList<RuleRecord> save) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All deletes and saves run in one transaction; if anything throws, endTransaction runs
        // without setTransactionSuccessful, so the whole batch is rolled back and false is
        // returned.
        db.beginTransaction();
        try {
            for (RuleRecord record : remove) {
                // Removal matches rule_id only, deleting every row with that id whatever its
                // version. Deletes run before saves, so a rule in both lists ends up stored with
                // its new content.
                db.delete(RuleDbHelper.TABLE_RULES, RuleDbHelper.COLUMN_RULE_ID + "=?", new String[]{String.valueOf(record.ruleId)});
            }
            for (RuleRecord record : save) {
                ContentValues values = new ContentValues();
                values.put(RuleDbHelper.COLUMN_RULE_ID, record.ruleId);
                values.put(RuleDbHelper.COLUMN_RULE_VERSION, record.version);
                values.put(RuleDbHelper.COLUMN_RULE_MODULE, record.module);
                values.put(RuleDbHelper.COLUMN_RULE_CONTENT, record.content);

                // An existing rule_id is updated in place, every matching row included; otherwise
                // a new row is inserted, which keeps one row per rule while only this method
                // writes.
                long count = DatabaseUtils.queryNumEntries(db, RuleDbHelper.TABLE_RULES, RuleDbHelper.COLUMN_RULE_ID + "=?", new String[]{String.valueOf(record.ruleId)});
                if (count > 0) {
                    db.update(RuleDbHelper.TABLE_RULES, values, RuleDbHelper.COLUMN_RULE_ID + "=?", new String[]{String.valueOf(record.ruleId)});
                } else {
                    db.insert(RuleDbHelper.TABLE_RULES, null, values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            TegLog.error(ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
