/*
 * Loads ignore-list rules from a database file into memory, grouped by integer type, and tests
 * paths against them. A lazily created singleton holds the rules. loadIgnoreList must run before
 * matchRule can return anything but false, and it reads the rows at most once per instance,
 * because loaded is set in a finally block and the rules are cleared only before a load. Matching
 * takes the rules of one type sorted longest title first. For each storage prefix it checks
 * whether the input starts with that prefix plus the rule's title, and when the rule has a path,
 * whether the rest matches the path as a regular expression. The first match is copied into the
 * caller's item.
 */
package com.xiaomi.cache;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.evnevo.cleaner.cache.BaseCache;
import com.fenmevex.security.update.UpdateFiles;
import app.util.StorageVolumeUtils;
import com.xiaomi.util.helper.text.StringUtils;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.util.DatabaseWrapper;
import com.xiaomi.util.PatternCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WhiteInfoManager {
    /**
     * The two groups of constants share the values 0 to 3, so TYPE_PACKAGE and TYPE_OTHER are both
     * 0, and the rule list keyed by 0 serves both.
     */
    public static final int TYPE_PACKAGE = 0;
    public static final int TYPE_CACHE = 1;
    public static final int TYPE_OBB = 2;
    public static final int TYPE_THIRD_PARTY = 3;
    public static final int TYPE_SYSTEM = 4;
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_DATA = 1;
    public static final int TYPE_APP_DATA = 2;
    public static final int TYPE_MEDIA = 3;
    /**
     * TYPE_ROOT_DIR is the only type for which matchRule does not prefix a non-file rule's
     * expression with ^.
     */
    public static final int TYPE_ROOT_DIR = 5;
    public static final int TYPE_FILE_ROOT = TYPE_ROOT_DIR;
    public static final String TAG = "WhiteInfoManager";
    /**
     * volatile is what makes the double-checked creation in getInstance publish a fully
     * constructed object to other threads.
     */
    private static volatile WhiteInfoManager instance = null;
    /**
     * Set only while loading and set back to null once the handle is released.
     */
    private DatabaseWrapper database = null;
    /**
     * Guards rulesByType and the whole load, so loading and sorted copies never overlap.
     */
    private final Object lock = new Object();
    /**
     * Maps each Integer rule type to an ArrayList of ScanItem rules kept in table row order.
     */
    private Map rulesByType = new HashMap();
    /**
     * Set to true at the end of every load attempt, even when the native library or the database
     * is unavailable, so a failed load yields no rules and is not repeated.
     */
    private boolean loaded = false;
    private PatternCache patternCompiler = new PatternCache();
    /**
     * Storage root prefixes that each rule's title is appended to. matchRule returns false when
     * this is null or empty.
     */
    ArrayList pathPrefixes = null;

    private WhiteInfoManager() {
    }

    /**
     * The first check avoids locking once the instance exists. The second, inside the class lock,
     * stops two threads from each creating one.
     */
    public static WhiteInfoManager getInstance() {
        if (instance == null) {
            synchronized (WhiteInfoManager.class) {
                if (instance == null) {
                    instance = new WhiteInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * The lock is reentrant, so loadIgnoreList can call this while it already holds the lock.
     */
    private void clearRules() {
        synchronized (lock) {
            rulesByType.clear();
            loaded = false;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadIgnoreList() {
        synchronized (lock) {
            if (!isLoaded()) {
                clearRules();
                // The prefixes are fetched before the database is opened, so they are set even
                // when no rules load.
                pathPrefixes = new StorageVolumeUtils().getStoragePrefixes();
                String dbPath = UpdateFiles.getClearPathOtherFile();
                BaseCache db = new Database(dbPath);
                // Without the native library the database is never opened, and the load finishes
                // with an empty rule map.
                if (NativeLoader.loadNativeLibrary(false)) {
                    database = db.acquire();
                    // Clearing db when acquire fails makes the finally block skip the release.
                    if (null == database) {
                        db = null;
                    }
                } else {
                    db = null;
                    database = null;
                }
                try {
                    if (null != database) {
                        // The column order fixes the indices read below: 0 type, 1 fixpath into
                        // title, 2 regpath into path, 3 isFile into hidden, 4 checktype into
                        // count, 5 displaytype into level.
                        DatabaseWrapper.Statement state = database.prepare((new StringBuilder()).append(
                                " SELECT ")
                                .append("type")
                                .append(", fixpath, regpath, isFile, checktype, displaytype")
                                .append(" FROM ")
                                .append("ignorelist")
                                .toString().trim());
                        // The first row is read after execute returns 1, and each further row
                        // after step returns 1. Any other result ends the reading.
                        if (null != state && 1 == state.execute()) {
                            try {
                                int type = state.getInt(0);
                                String title = state.getString(1);
                                String path = state.getString(2);
                                boolean hidden = 1 == state.getInt(3);
                                int count = state.getInt(4);
                                int level = state.getInt(5);
                                // An empty title makes matchRule compare against the bare storage
                                // prefix.
                                if (null == title || TextUtils.isEmpty(title)) {
                                    title = "";
                                }
                                addRule(type, new ScanItem(type, title, path,
                                        hidden, count, level, false));
                                while (1 == state.step()) {
                                    type = state.getInt(0);
                                    title = state.getString(1);
                                    path = state.getString(2);
                                    hidden = 1 == state.getInt(3);
                                    count = state.getInt(4);
                                    level = state.getInt(5);
                                    if (null == title
                                            || TextUtils.isEmpty(title)) {
                                        title = "";
                                    }
                                    addRule(type, new ScanItem(type, title,
                                            path, hidden, count, level, false));
                                }
                            } catch (Exception e) {
                                // A failure partway keeps the rules already added, and the
                                // statement is still reset.
                                e.printStackTrace();
                            } finally {
                                state.reset();
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    // A RuntimeException whose cause is an SQLiteException, compared by canonical
                    // class name, is logged and dropped. Any other is rethrown after the finally
                    // block marks the manager loaded.
                    Throwable cause = e.getCause();
                    if (null != cause) {
                        if ((SQLiteException.class.getCanonicalName()).equals(
                                cause.getClass().getCanonicalName())) {
                            cause.printStackTrace();
                        } else {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                } finally {
                    if (null != db) {
                        db.release(database);
                        database = null;
                    }
                    loaded = true;
                }
            }
        }
    }

    /**
     * Callers hold lock. The list for a type is created when its first rule arrives.
     */
    private void addRule(int type, ScanItem item) {
        ArrayList list = (ArrayList) rulesByType.get(type);
        if (null == list) {
            list = new ArrayList();
            rulesByType.put(type, list);
        }
        list.add(item);
    }

    // Rules with longer titles come first
    private ArrayList getSortedRules(int type) {
        // The sort works on a copy, so the stored order never changes, and callers can iterate
        // without holding the lock. A null or empty list is returned as it is.
        synchronized (lock) {
            ArrayList list = (ArrayList) rulesByType.get(type);
            if (null != list && !list.isEmpty()) {
                list = new ArrayList(list);
                // Longest titles first means a rule for a deeper directory is tried before a
                // shorter one that the same input would also match.
                Collections.sort(list, new PathLengthComparator(this));
            }
            return list;
        }
    }

    /**
     * Returns true on the first rule of the given type that matches the input under any storage
     * prefix. When item is non-null, that rule's fields are copied into it. Returns false before
     * loading, with no prefixes, or with no rules of that type.
     */
    public boolean matchRule(int type, String input, ScanItem item) {
        if (!isLoaded()) {
            return false;
        } else if (null != pathPrefixes && !pathPrefixes.isEmpty()) {
            ArrayList rules = getSortedRules(type);
            if (null != rules && !rules.isEmpty()) {
                Iterator ruleIterator = rules.iterator();

                while (true) {
                    while (ruleIterator.hasNext()) {
                        ScanItem rule = (ScanItem) ruleIterator.next();
                        String title = rule.getTitle();
                        String path = rule.getPath();
                        boolean hidden = rule.isHidden();
                        int count = rule.getCount();
                        int level = rule.getLevel();
                        boolean matched = false;
                        Iterator prefixIterator = pathPrefixes.iterator();

                        while (true) {
                            String prefix;
                            label130:
                            while (true) {
                                if (prefixIterator.hasNext()) {
                                    prefix = (String) prefixIterator.next();
                                    String mprefix = prefix;
                                    if (!TextUtils.isEmpty(title)) {
                                        mprefix = prefix + title;
                                    }

                                    // Comparison ignores case. With prefix "/sdcard/" and title
                                    // "Foo", mprefix is "/sdcard/Foo", which "/SDCARD/foo/x"
                                    // passes.
                                    if (input.length() >= mprefix.length() &&
                                            input.substring(0, mprefix.length()).equalsIgnoreCase(mprefix)) {
                                        // With no path, a non-file rule matches only entries
                                        // strictly inside the directory, so "/sdcard/Foo/a"
                                        // matches but "/sdcard/Foo" and "/sdcard/Foobar" do not. A
                                        // file rule, where hidden is true, matches only the exact
                                        // prefix plus title.
                                        if (TextUtils.isEmpty(path)) {
                                            if (!hidden) {
                                                if (input.length() > mprefix.length() &&
                                                        StringUtils.toLowerCaseSafe(input).startsWith(StringUtils.toLowerCaseSafe(mprefix) + "/")) {
                                                    matched = true;
                                                    break label130;
                                                }
                                            } else if (input.length() == mprefix.length()) {
                                                matched = true;
                                                break label130;
                                            }
                                        } else {
                                            // The rest of the input is matched against the rule's regular expression
                                            String remain = input.substring(mprefix.length());
                                            // A file rule's expression must match the entire
                                            // remainder.
                                            if (hidden) {
                                                prefix = "^" + path + "$";
                                            } else {
                                                if (type != TYPE_ROOT_DIR) {
                                                    prefix = "^" + path;
                                                } else {
                                                    prefix = path;
                                                }

                                                // Unless the path already ends with $, the remainder
                                                // must go on with a slash. Path "cache" becomes
                                                // "^cache\/.*$", which matches "cache/x" but not
                                                // "cache" alone.
                                                if (!path.endsWith("$")) {
                                                    prefix = prefix + "\\/.*$";
                                                }
                                            }

                                            try {
                                                // matches() requires the whole remainder to fit the
                                                // expression, and CASE_INSENSITIVE keeps this check
                                                // consistent with the case-blind prefix test.
                                                Pattern pattern = patternCompiler.compileWithFlags(prefix, Pattern.CASE_INSENSITIVE);
                                                Matcher ma = pattern.matcher(remain);
                                                if (ma.matches()) {
                                                    matched = true;
                                                    break label130;
                                                }
                                            } catch (PatternSyntaxException e) {
                                                // An invalid expression is logged and counts as no
                                                // match for this prefix, and the next prefix is then
                                                // tried.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Go on to the next storage prefix for the same rule.
                                    continue;
                                }
                                // All prefixes are exhausted without a match.
                                break label130;
                            }

                            // A null item lets callers test a path without receiving the rule. A
                            // matched item is also marked selected.
                            if (matched && null != item) {
                                item.setType(type);
                                item.setTitle(title);
                                item.setPath(path);
                                item.setHidden(hidden);
                                item.setCount(count);
                                item.setLevel(level);
                                item.setSelected(true);
                            }

                            if (matched) {
                                return true;
                            }
                            // Leaves the prefix loop so the outer loop can move on to the next
                            // rule.
                            break;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Binds the base cache class to the ignore-list file path. loadIgnoreList acquires and
     * releases its database handle through inherited methods.
     */
    public class Database extends BaseCache {
        public Database(String dbPath) {
            super(dbPath);
        }
    }
}
