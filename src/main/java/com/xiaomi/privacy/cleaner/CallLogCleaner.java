/*
 * Reads the device call log through the content provider, groups rows by phone number and lets
 * callers filter, check and delete those groups. scan() either reports an empty CallLogInfo when
 * the region check fails, or runs queryCallLogs, which fills groups and allKeys and then copies
 * allKeys into visibleKeys. setShowType rebuilds visibleKeys from allKeys by whether a group has a
 * name. deleteByNumber removes one number at once, while load starts at most one background thread
 * that deletes every checked group and reports progress through a Callback. The cancelled flag is
 * shared by the scan loop and that thread and stops each of them between items.
 */
package com.xiaomi.privacy.cleaner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import com.evnevo.cleaner.bean.CallLogGroup;
import com.evnevo.cleaner.bean.CallLogItem;
import com.xiaomi.callback.Callback;
import com.xiaomi.callback.Formatter;
import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.common.helper.device.RegionChecker;
import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.CleanerListener;
import com.xiaomi.privacy.scanitem.BasePrivacyInfo;
import com.xiaomi.privacy.scanitem.CallLogInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the base class as the call log cleaner type and keeps all scan results in
 * memory until numbers are removed.
 */
public class CallLogCleaner extends AbstractCleaner {
    Context context;
    /**
     * Maps a number to its CallLogGroup. allKeys holds the same numbers in first-seen order, which
     * is newest call first because the query sorts by date descending. visibleKeys is the subset
     * shown for the current showType, in allKeys order.
     */
    private Map groups;
    private List allKeys = null;
    private List visibleKeys = null;
    /**
     * Checked between cursor rows in queryCallLogs and between numbers in cleanGroups; scan() and
     * the delete thread reset it to false before they start.
     */
    private boolean cancelled = false;
    CALL_LOG_SHOW_TYPE showType = CALL_LOG_SHOW_TYPE.SHOW_TYPE_ALL;
    private CleanerThread loadThread = null;
    /**
     * Guards only loadThread, so starting and clearing the delete thread cannot race.
     */
    private Object lock = new Object();

    public CallLogCleaner(Context context) {
        super(AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER);
        this.context = context;
        this.groups = new HashMap();
        this.allKeys = new ArrayList();
        this.visibleKeys = new ArrayList();
    }

    @Override
    public void scan() {
        this.cancelled = false;
        CleanerListener listener = this.listener;
        if (listener != null) {
            listener.onCleanStart(this.getCleanerType());
        }
        // When the region check fails, no query runs and groups stay empty; the listener still
        // gets an item and the finish event so its flow completes.
        if (!RegionChecker.isChinaVersion()) {
            PrivacyLogger.logPrivacy("GetCallLog-is not cn version,pass ");
            if (this.listener != null) {
                CallLogInfo info = new CallLogInfo(this.context);
                this.listener.onPrivacyItemFound(this.getCleanerType(), info);
                this.listener.onScanFinish(this.getCleanerType());
            }
        } else {
            // The resolver is passed as the formatter that queryCallLogs uses to fill in names
            // missing from the call log.
            this.queryCallLogs(new CallLogValueResolver(this));
        }
    }

    @Override
    public int getTotalCount() {
        // Sums calls, not groups: two numbers with 3 and 2 calls give 5. Empty numbers are
        // skipped.
        int total = 0;
        for (int i = 0; i < this.allKeys.size(); i++) {
            String number = (String) this.allKeys.get(i);
            if (!TextUtils.isEmpty(number)) {
                CallLogGroup group = (CallLogGroup) this.groups.get(number);
                if (group != null) {
                    total += group.getCallCount();
                }
            }
        }
        return total;
    }

    @Override
    public int getScannedCount() {
        return 0;
    }

    @Override
    public int getCleanedCount() {
        return 0;
    }

    @Override
    public int getSkippedCount() {
        return 0;
    }

    @Override
    public int getFailedCount() {
        return 1;
    }

    // Groups call log entries by phone number
    private void addItem(CallLogItem item) {
        // Rows arrive newest first, so the date and time set when a group is created are those of
        // its most recent call. A later row only supplies the name if the group has none yet.
        if (this.groups.containsKey(item.getNumber())) {
            CallLogGroup group = (CallLogGroup) this.groups.get(item.getNumber());
            group.addCall(item);
            if (group.getName().equals("") && !item.getName().equals("")) {
                group.setName(item.getName());
            }
        } else {
            CallLogGroup group = new CallLogGroup();
            group.addCall(item);
            group.setDate(item.getDate());
            group.setTime(item.getTime());
            group.setName(item.getName());
            group.setNumber(item.getNumber());
            this.groups.put(item.getNumber(), group);
            this.allKeys.add(item.getNumber());
        }
    }

    private CallLogGroup getGroup(String number) {
        return (CallLogGroup) this.groups.get(number);
    }

    /**
     * Returns true for an empty visible list and false at the first unchecked visible group.
     */
    public boolean isAllSelected() {
        int i = 0;

        while (true) {
            if (i >= this.visibleKeys.size()) {
                return true;
            }

            if (!((CallLogGroup) this.groups.get(this.visibleKeys.get(i))).isChecked()) {
                break;
            }

            ++i;
        }

        return false;
    }

    /**
     * Deletes every call log row whose number matches exactly and logs only the number's length.
     * removeNumber runs even if the delete threw, so the in-memory lists drop the number either
     * way.
     */
    public void deleteByNumber(String number) {
        try {
            if (!TextUtils.isEmpty(number)) {
                PrivacyLogger.logPrivacy("clean group call log:" + Integer.toString(number.length()));
            }
            ContentResolver resolver = this.context.getContentResolver();
            resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{number});
        } catch (Exception e) {
            PrivacyLogger.logPrivacy(e.getLocalizedMessage());
            e.printStackTrace();
        }
        this.removeNumber(number);
    }

    /**
     * First pass sums the call counts of checked groups so onStart gets the total. Then each
     * number is reported with onResult before its rows are deleted. A cancel stops before the next
     * number, and rows already deleted stay deleted.
     */
    private void cleanGroups(Callback callback) {
        List numbers = this.getCheckedNumbers();
        int total = 0;
        Iterator iterator = numbers.iterator();

        while (iterator.hasNext()) {
            String number = (String) iterator.next();
            CallLogGroup group = this.getGroup(number);
            if (group != null) {
                total += group.getCallCount();
            }
        }
        callback.onStart(total);

        int size = numbers.size();
        for (int i = 0; i < size; ++i) {
            String number = (String) numbers.get(i);
            if (this.cancelled) {
                return;
            }
            callback.onResult(number, getGroup(number).getCallCount());
            try {
                if (!TextUtils.isEmpty(number)) {
                    PrivacyLogger.logPrivacy("clean call log:" + Integer.toString(number.length()));
                }
                ContentResolver resolver = this.context.getContentResolver();
                resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{number});
            } catch (Exception e) {
                PrivacyLogger.logPrivacy(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only groups in the current filter; setAllChecked covers every group.
     */
    public void setVisibleChecked(boolean checked) {
        for (int i = 0; i < this.visibleKeys.size(); ++i) {
            ((CallLogGroup) this.groups.get(this.visibleKeys.get(i))).setChecked(checked);
        }

    }

    /**
     * Walks the map's key set, so the order is HashMap order rather than allKeys order, and it
     * includes checked groups hidden by the filter.
     */
    private List getCheckedNumbers() {
        ArrayList result = new ArrayList();
        Iterator iterator = this.groups.keySet().iterator();

        while (true) {
            String number;
            do {
                if (!iterator.hasNext()) {
                    return result;
                }

                number = (String) iterator.next();
            } while (!((CallLogGroup) this.groups.get(number)).isChecked());

            result.add(number);
        }
    }

    public void setAllChecked(boolean checked) {
        for (int i = 0; i < this.allKeys.size(); ++i) {
            ((CallLogGroup) this.groups.get(this.allKeys.get(i))).setChecked(checked);
        }

    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public CallLogGroup getVisibleGroup(int index) {
        if (index < this.visibleKeys.size() && index >= 0) {
            return (CallLogGroup) this.groups.get(this.visibleKeys.get(index));
        }

        return null;
    }

    /**
     * Sums call counts over visible groups; getVisibleGroupCount counts the groups themselves.
     */
    public int getVisibleItemCount() {
        int count = 0;

        for (int i = 0; i < this.visibleKeys.size(); ++i) {
            count += ((CallLogGroup) this.groups.get(this.visibleKeys.get(i))).getCallCount();
        }

        return count;
    }

    public int getVisibleGroupCount() {
        return this.visibleKeys.size();
    }

    public int getAllGroupCount() {
        return this.allKeys.size();
    }

    public void load(Context context, Callback callback) {
        this.startLoadThread(callback);
    }

    /**
     * Only one thread runs at a time. A call made while one is running is ignored, and its
     * callback never gets events.
     */
    private void startLoadThread(Callback callback) {
        synchronized (this.lock) {
            if (this.loadThread == null) {
                this.loadThread = new CleanerThread(callback);
                this.loadThread.start();
            }
        }
    }

    /**
     * Sets the flag that both the scan loop and the delete loop check.
     */
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void execute() {
        this.cancelled = true;
    }

    /**
     * Each list holds a number at most once because addItem adds a key only for a new group, so
     * removing the first match is enough.
     */
    public void removeNumber(String number) {
        for (int i = 0; i < this.visibleKeys.size(); ++i) {
            if (number.equals(this.visibleKeys.get(i))) {
                this.visibleKeys.remove(i);
                break;
            }
        }

        for (int i = 0; i < this.allKeys.size(); ++i) {
            if (number.equals(this.allKeys.get(i))) {
                this.allKeys.remove(i);
                break;
            }
        }

        if (this.groups.containsKey(number)) {
            this.groups.remove(number);
        }

    }

    public CALL_LOG_SHOW_TYPE getShowType() {
        return this.showType;
    }

    /**
     * Returns false and leaves visibleKeys alone when the type is unchanged. Otherwise it rebuilds
     * the list. With allKeys [A named "Ann", B unnamed], CONTACTS gives [A] and UNKNOWN gives [B].
     * Names filled in by the formatter count as named.
     */
    public boolean setShowType(CALL_LOG_SHOW_TYPE type) {
        if (this.showType == type) {
            return false;
        } else {
            this.showType = type;
            this.visibleKeys.clear();
            int i;
            switch (this.showType) {
                case SHOW_TYPE_CONTACTS:
                    for (i = 0; i < this.allKeys.size(); ++i) {
                        if (!((CallLogGroup) this.groups.get(this.allKeys.get(i))).getName().equals("")) {
                            this.visibleKeys.add(this.allKeys.get(i));
                        }
                    }

                    return true;
                case SHOW_TYPE_UNKNOWN:
                    for (i = 0; i < this.allKeys.size(); ++i) {
                        if (((CallLogGroup) this.groups.get(this.allKeys.get(i))).getName().equals("")) {
                            this.visibleKeys.add(this.allKeys.get(i));
                        }
                    }

                    return true;
                case SHOW_TYPE_ALL:
                    this.visibleKeys.addAll(this.allKeys);
                    return true;
                default:
                    return true;
            }
        }
    }

    @Override
    protected void clean() {}

    public void queryCallLogs(Formatter formatter) {
        // Columns are read by position below: 0 id, 1 name, 2 number, 3 date, 4 type.
        String[] projection = new String[]{"_id", "name", "number", "date", "type"};
        Uri uri = Uri.parse("content://call_log/calls");
        ContentResolver resolver = this.context.getContentResolver();
        boolean hasLogType = false;
        Cursor cursor = null;
        try {
            // On Samsung devices, entries with logtype 300 are excluded when that column has rows
            if (Build.BRAND.toLowerCase().contains("samsung")) {
                Cursor typeCursor = null;
                try {
                    // A probe query on the logtype column. Any failure is logged and leaves
                    // hasLogType false, so the main query runs without the filter.
                    typeCursor = resolver.query(uri, new String[]{"logtype"}, (String) null, (String[]) null, (String) null);
                    hasLogType = typeCursor != null && typeCursor.getCount() > 0;
                    PrivacyLogger.logPrivacy("GetCallLog-isSamsung-" + (hasLogType ? "true" : "false"));
                } catch (Exception e) {
                    PrivacyLogger.logPrivacy("GetCallLog-error " + e.getMessage());
                } finally {
                    if (typeCursor != null) {
                        try {
                            typeCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrivacyLogger.logPrivacy("GetCallLog-error " + e.getMessage());
                        } catch (Error e) {
                            e.printStackTrace();
                            PrivacyLogger.logPrivacy("GetCallLog-error " + e.getMessage());
                        }
                    }
                }
            }

            // Ordered newest first; addItem relies on this for each group's date.
            cursor = resolver.query(uri, projection, hasLogType ? "logtype != 300" : null, (String[]) null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                PrivacyLogger.logPrivacy("GetCallLog-query-count-" + Integer.toString(count));
                int step = count / 19;
                // Reported before the rows are read, so the count includes rows later skipped by a
                // cancel or an error.
                CallLogInfo info = new CallLogInfo(this.context);
                info.setCount(count);
                if (this.listener != null) {
                    this.listener.onPrivacyItemFound(this.getCleanerType(), info);
                }

                do {
                    CallLogItem item = new CallLogItem(BasePrivacyInfo.INFO_TYPE.CALL_LOG_INFO);
                    item.setId(cursor.getInt(0));
                    item.setName(cursor.getString(1));
                    item.setNumber(cursor.getString(2));
                    // The date column is epoch milliseconds read as a string. A non-numeric value
                    // throws, and the outer catch ends the loop while keeping the groups already
                    // added. Both formats use the default time zone, and the time keeps a leading
                    // space, for example " 14:05:09".
                    Date date = new Date(Long.parseLong(cursor.getString(3)));
                    item.setDate(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    item.setTime(new SimpleDateFormat(" HH:mm:ss").format(date));
                    item.setCallType(cursor.getInt(4));
                    // The check comes after the item is built, so the row being read when cancel
                    // happens is dropped.
                    if (this.cancelled) {
                        break;
                    }

                    this.addItem(item);
                    if (this.listener != null) {
                        this.listener.onPrivacyItemFound(this.getCleanerType(), item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivacyLogger.logPrivacy("GetCallLog-error " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }

        // Fill in names for numbers that have none in the call log
        for (int i = 0; i < this.allKeys.size(); i++) {
            // Runs even after an error or a cancel, over whatever groups were added. A null from
            // the formatter leaves the name empty, which keeps the group under the UNKNOWN filter.
            CallLogGroup group = this.getGroup((String) this.allKeys.get(i));
            if (group.getName().equals("")) {
                String name = formatter.format(group.getNumber(), true);
                if (name != null) {
                    group.setName(name);
                }
            }
        }

        // Appended without clearing and without looking at showType, so after a scan every group
        // is visible.
        this.visibleKeys.addAll(this.allKeys);
        if (this.listener != null) {
            this.listener.onScanFinish(this.getCleanerType());
        }

        PrivacyLogger.logPrivacy("GetCallLog-completed");
    }

    /**
     * Runs cleanGroups, then always calls onFinish, including after a cancel, and finally clears
     * loadThread so load can start a new thread.
     */
    private class CleanerThread extends Thread {
        Callback callback;

        public CleanerThread(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Resets the flag so a cancel left from a scan does not stop this delete pass before
            // it starts.
            CallLogCleaner.this.cancelled = false;
            CallLogCleaner.this.cleanGroups(this.callback);
            this.callback.onFinish();
            synchronized (CallLogCleaner.this.lock) {
                CallLogCleaner.this.loadThread = null;
            }
        }
    }

    /**
     * Selects which groups setShowType puts in visibleKeys: all of them, only named ones, or only
     * unnamed ones.
     */
    public static enum CALL_LOG_SHOW_TYPE {
        SHOW_TYPE_ALL,
        SHOW_TYPE_CONTACTS,
        SHOW_TYPE_UNKNOWN;
    }
}
