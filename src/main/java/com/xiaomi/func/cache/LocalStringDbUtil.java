package com.xiaomi.func.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.update.SecurityFileUtils;
import com.xiaomi.locale.LocaleInfo;
import com.xiaomi.settings.AppPreferences;
import com.xiaomi.util.DatabaseOpener;

import androidx.collection.ArrayMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide singleton that opens each cached string database once, keeps it open in a map keyed
 * by its resolved file path and serves localized strings from it.
 */
public class LocalStringDbUtil {
    private static String TAG = "LocalStringDBUtil";
    
    private static LocalStringDbUtil INSTANCE = new LocalStringDbUtil();
    
    
    /**
     * Receives a single string value; StringHolder keeps the last value passed in so it can be
     * read afterwards.
     */
    public static interface StringCallback {
        public void onValue(String value);
        
        public static class StringHolder implements StringCallback {
            protected String value;

            public StringHolder(String value) {
                super();
                this.value = value;
            }

            @Override
            public void onValue(String value) {
                this.value = value;
            }
            
            public String getValue() {
                return this.value;
            }
        }
    }
    
    /**
     * Receives one flag from getLocalizedString: true when the id exists in the table in some
     * language but has no usable text for the current one.
     */
    public static interface BooleanCallback {
        public void onFlag(boolean flag);
        
        public static class BooleanHolder implements BooleanCallback{
            private boolean flag = false;
            

            public BooleanHolder() {
                super();
            }

            public boolean getFlag() {
                return this.flag;
            }

            @Override
            public void onFlag(boolean flag) {
                this.flag = flag;
            }
        }
    }
    
    /**
     * Language codes that have their own rows; any other code is served as "en". Chinese is
     * handled apart, in getLanguage.
     */
    private static String[] SUPPORTED_LANGUAGES = new String[]{
        "ar", 
        "de",
        "el",
        "es",
        "fr",
        "hu",
        "in",
        "it",
        "iw",
        "ja",
        "ko",
        "nb",
        "nl",
        "pl",
        "pt",
        "ru",
        "sk",
        "en",
        "th",
        "tr",
        "uk",
        "vi",
    };
    
    /**
     * Maps resolved database path to an open SQLiteDatabase. It is read and written only while
     * holding the TAG lock.
     */
    private Map databases = new HashMap();
    
    private Object cacheLock = new Object();
    
    private LocalStringDbUtil(){}
    
    public static LocalStringDbUtil getInstance() {
        return INSTANCE;
    }
    
    /**
     * Case-insensitive match against SUPPORTED_LANGUAGES, returning the canonical lower-case code,
     * so "DE" gives "de" and "xx" gives "en".
     */
    private static String normalizeLanguage(String language){
        for (String supportedLanguage : SUPPORTED_LANGUAGES) {
            if (supportedLanguage.equalsIgnoreCase(language)){
                return supportedLanguage;
            }
        }
        
        return "en";
    }
    
    /**
     * Closes the database but leaves its entry in the map; the next lookup sees it is no longer
     * open, reopens it and replaces the entry.
     */
    public void closeDatabase(String databaseName) {
        // Locks on the TAG string, the same lock the lookups take, so a database cannot be closed
        // while a query on it is running.
        synchronized (TAG) {
            String realPath = SecurityFileUtils.getCacheFilePath(databaseName);
            if (!TextUtils.isEmpty(realPath)) {
                SQLiteDatabase db = (SQLiteDatabase) databases.get(realPath);
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }
    
    public void closeAll() {
        synchronized (TAG) {
            Iterator iterator = databases.values().iterator();
            while (iterator.hasNext()) {
                SQLiteDatabase db = (SQLiteDatabase) iterator.next();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
    }
    
    /**
     * Builds the lang column value. Chinese keeps its region, so zh with TW gives "zh_TW" and zh
     * with CN gives "zh_CN". Any other zh region stays plain "zh", which normalizeLanguage would
     * have turned into "en".
     */
    private static String getLanguage(Context context){
        LocaleInfo language = AppPreferences.getInstance(context).getLocaleInfo(context);
        String result = language.getLanguage();
        
        // zh-CN and zh-TW
        if ("zh".equals(result)) {
            if (language.getCountry().equals("TW")) {
                result += "_TW";
            } else if (language.getCountry().equals("CN")) {
                result += "_CN";
            }
        } else {
            result = normalizeLanguage(result);
        }
        
        return result;
    }
    
    public static final String[] COLUMNS = new String[]{
        "value",
    };
    
    /**
     * Returns the text stored for the id in table "group_section" in the current language; zh_TW
     * falls back to zh_CN. Returns defaultValue when there is no path, the database cannot be
     * opened, or the text is empty. The flag is reported only on these default paths and is false
     * unless the id exists in some other language.
     */
    public String getLocalizedString(String group, String section, int id, 
            String defaultValue, BooleanCallback isRightLanguage){
        String result = null;
        String tableName = (group + "_" + section).toLowerCase();
        
        String language = getLanguage(XiaomiSecurityApplication.getInstance().getApplicationContext());
        
        boolean originLanguage = false;
        
        SQLiteDatabase db = null;
        // Resolved outside the lock. An empty path means there is no file for this group, so the
        // default is returned.
        String realPath = SecurityFileUtils.getCacheFilePath(group);
        synchronized (TAG) {
            try {
                // db is always null at this point, so the cached map entry is always checked.
                if (db == null || !db.isOpen()) {
                    if ((db = (SQLiteDatabase)databases.get(realPath)) == null ||
                            !db.isOpen()) {
                        if (TextUtils.isEmpty(realPath)) {
                            if (isRightLanguage != null) {
                                isRightLanguage.onFlag(originLanguage);
                            }
                            return defaultValue;
                        }
                        db = DatabaseOpener.openDatabaseSafely(realPath);
                        // The result of the open is stored even when it is null, so a failed open
                        // is tried again on the next call.
                        databases.put(realPath, db);
                    }
                }
            } catch (Exception e) {
            }
            
            if (db == null) {
                if (isRightLanguage != null) {
                    isRightLanguage.onFlag(originLanguage);
                }
                return defaultValue;
            }
            
            // The database is queried while the lock is held, so closeDatabase and closeAll cannot
            // close it during the query.
            String optionResult = null;
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, COLUMNS, "id=? AND lang=?", 
                        new String[]{ String.valueOf(id), language }, 
                        null, null, null);
                if (cursor != null && cursor.getCount() > 0){
                    if (cursor.moveToFirst()){
                        optionResult = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
                    }
                } else if (language.equals("zh_TW")) {
                    // fallback zh-TW to zh-CN
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    cursor = db.query(tableName, COLUMNS, "id=? AND lang=?",
                            new String[]{String.valueOf(id), "zh_CN"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0 &&
                            cursor.moveToFirst()) {
                        optionResult = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
            result = optionResult;
            // This extra query is spent only when a caller wants the flag.
            if (TextUtils.isEmpty(result) && isRightLanguage != null) {
                originLanguage = rowExists(db, tableName, id);
            }
        }
        
        
        if (TextUtils.isEmpty(result)){
            if (isRightLanguage != null) {
                isRightLanguage.onFlag(originLanguage);
            }
            return defaultValue; 
        } else {
            return result;
        }
    }
    
    /**
     * Get translation from local database.
     * @param group group name
     * @param section section name
     * @return translation map, or null if no translation was found.
     */
    public ArrayMap getTranslations(String group, String section) {
        ArrayMap translations = null;
        String tableName = (group + "_" + section).toLowerCase();
        String language = getLanguage(XiaomiSecurityApplication.getInstance().getApplicationContext());
        
        SQLiteDatabase db = null;
        String realPath = SecurityFileUtils.getCacheFilePath(group);
        synchronized (TAG) {
            try {
                if (db == null || !db.isOpen()) {
                    if ((db = (SQLiteDatabase)databases.get(realPath)) == null ||
                            !db.isOpen()) {
                        if (TextUtils.isEmpty(realPath)) {
                            return null;
                        }
                        db = DatabaseOpener.openDatabaseSafely(realPath);
                        databases.put(realPath, db);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (db == null) {
                return null;
            }
            
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, new String[]{"id", "value"}, "lang=?", 
                        new String[]{language}, null, null, null);
                if (cursor != null && cursor.getCount() > 0){
                    translations = new ArrayMap();
                    if (cursor.moveToFirst()) {
                        for (; !cursor.isAfterLast(); cursor.moveToNext()){
                            String value = cursor.getString(cursor.getColumnIndex("value"));
                            String key = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("id"))).toString();
                            // The key is always non-empty, since Integer.toString never returns
                            // empty; rows with empty text are skipped.
                            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                                Translation translation = new Translation();
                                translation.primary = value;
                                translations.put(key, translation);
                            }
                        }
                    }
                }
                
                // fallback zh-TW to zh-CN
                if (language.equals("zh_TW")) {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    cursor = db.query(tableName, new String[]{"id", "value"}, 
                            "lang=?", new String[]{"zh_CN"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (translations == null) {
                            translations = new ArrayMap();
                        }
                        
                        if (cursor.moveToFirst()) {
                            for (; !cursor.isAfterLast();
                                    cursor.moveToNext()) {
                                String value = cursor.getString(cursor
                                        .getColumnIndex("value"));
                                String key = Integer.valueOf(cursor.getInt(cursor
                                        .getColumnIndex("id"))).toString();
                                if (!TextUtils.isEmpty(value) &&
                                        !TextUtils.isEmpty(key)) {
                                    Translation translation = (Translation) translations
                                            .get(key);
                                    if (translation != null) {
                                        translation.fallback = value;
                                    } else {
                                        translation = new Translation();
                                        // An id that only zh_CN has gets its text as primary,
                                        // leaving fallback null.
                                        translation.primary = value;
                                        translations.put(key, translation);
                                    }
                                }
                            }
                        }

                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        }
        
        // An empty map is returned as null, the same as when no rows were found.
        if (translations == null || translations.size() <= 0) {
            return null;
        }
        
        return translations;
    }
    
    /**
     * primary is the text in the requested language, or zh_CN when only zh_CN has it. fallback is
     * the zh_CN text, set only when zh_TW text for the same id also exists.
     */
    public class Translation {
        public String primary;
        public String fallback;
    }
    
    /**
     * Checks whether any row with this id exists, in any language. A query failure counts as
     * absent.
     */
    private boolean rowExists(SQLiteDatabase db, String table, int id) {
        assert (db != null);
        assert (!TextUtils.isEmpty(table));
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.query(table, new String[] {"_id"}, "id=?",
                    new String[] {String.valueOf(id)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
    
}
