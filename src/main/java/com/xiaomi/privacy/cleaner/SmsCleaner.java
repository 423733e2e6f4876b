/*
 * Reads the device SMS store through the content provider, groups the messages by thread id into
 * SmsGroup objects, and deletes checked conversations or messages on a background thread. loadSms
 * fills itemMap, keeps thread ids in allIds in the order they first appear (newest thread first),
 * and then copies them into visibleIds; setShowType later rebuilds visibleIds as a filtered view.
 * A group's read flag acts as its checked state: the setters write it and getCheckedIds and
 * isAllChecked read it. Deletes go through startClean, which runs at most one CleanThread at a
 * time, and cancel or execute stops any running loop.
 */
package com.xiaomi.privacy.cleaner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evnevo.cleaner.bean.SmsGroup;
import com.evnevo.cleaner.bean.SmsItem;
import com.xiaomi.callback.Callback;
import com.xiaomi.callback.Formatter;
import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.common.config.ConfigHelper;
import com.xiaomi.common.helper.device.RegionChecker;
import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.scanitem.BasePrivacyInfo;
import com.xiaomi.privacy.scanitem.SmsInfo;
import com.xiaomi.settings.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsCleaner extends AbstractCleaner
{
    /**
     * Filters used by setShowType. CONTACTS keeps groups whose resolved body is non-empty, and
     * UNKNOWN keeps those whose body is empty.
     */
    public enum SMS_GROUP_SHOW_TYPE
    {
        SHOW_TYPE_ALL,
        SHOW_TYPE_CONTACTS,
        SHOW_TYPE_UNKNOWN
    }

    Context context;

    /**
     * Keys are Integer thread ids and values are SmsGroup objects. Every id in allIds and
     * visibleIds is expected to have an entry here, because most loops dereference the looked-up
     * group without a null check.
     */
    private Map itemMap = null;// thread id -> sms group map

    private List allIds = null; // thread ids of all groups

    private List visibleIds = null;// filtered

    /**
     * Holds a thread id that is passed straight to itemMap.get, not a position in visibleIds; -1
     * means no group is selected.
     */
    private int currentIndex = -1;// key of the currently selected group

    private CleanThread cleanThread = null;// clean thread

    /**
     * Set by cancel and execute. It is checked once per row in loadSms and once per item in both
     * performDelete loops, and reset to false when a scan or delete starts.
     */
    private boolean cancelled = false;// is thread cancelled

    private Object lock = new Object();

    SMS_GROUP_SHOW_TYPE showType = SMS_GROUP_SHOW_TYPE.SHOW_TYPE_ALL;

    public SmsCleaner(Context context)
    {
        super(CLEANER_TYPE.SMS_CLEANER);
        this.context = context;
        itemMap = new HashMap();
        allIds = new ArrayList();
        visibleIds = new ArrayList();
    }

    /**
     * Returns the visible thread ids whose group reports isRead, so checked groups hidden by the
     * current filter are never included.
     */
    private List getCheckedIds() {
        List ids = new ArrayList();
        for (int i = 0; i < visibleIds.size(); i++) {
            Integer id = (Integer) visibleIds.get(i);
            SmsGroup group = (SmsGroup) itemMap.get(id);
            if (group.isRead()) {
                ids.add(id);
            }
        }
        return ids;
    }
    
    @Override
    public void scan()
    {
        // Clears any earlier cancel so it does not stop this scan.
        cancelled = false;
        if (listener != null)
            listener.onCleanStart(getCleanerType());

        // Outside the China region the inbox is never queried. A single SmsInfo with no count set
        // is reported, gated on an operator being present when the version check is enabled.
        // Nothing at all is reported when no listener is set.
        if (!RegionChecker.isChinaVersion()) {
            PrivacyLogger.logPrivacy("GetSms-is not cn version,pass ");
            if (listener != null) {

                SmsInfo smsInfo = new SmsInfo(context);

                if (ConfigHelper.VersionChecker.isEnabled()) {
                    if (ConfigHelper.OperatorInfo.getOperator(null) != null) {
                        listener.onPrivacyItemFound(CLEANER_TYPE.SMS_CLEANER ,smsInfo);
                    }
                } else {
                    listener.onPrivacyItemFound(CLEANER_TYPE.SMS_CLEANER ,smsInfo);
                }
                listener.onScanFinish(getCleanerType());
            }
        } else {
            // Runs the full query on the calling thread, with an SmsTextFilter resolving each
            // group's display text.
            loadSms(new SmsTextFilter(this));
        }
    }

    @Override
    protected void clean()
    {
        // do nothing
    }

    /**
     * Sums message counts rather than groups; for example, visible groups of 3 and 5 messages give
     * 8 here, while getVisibleCount gives 2.
     */
    public int getVisibleSize() {
        int total = 0;
        for (int i = 0; i < visibleIds.size(); i++) {
            Integer id = (Integer) visibleIds.get(i);
            SmsGroup group = (SmsGroup) itemMap.get(id);
            total += group.getCount();
        }
        return total;
    }

    public int getAllCount()
    {
        return allIds.size();
    }

    /**
     * Called at the start of loadSms so that repeated scans do not duplicate groups.
     */
    public void clearAll()
    {
        itemMap.clear();
        allIds.clear();
        visibleIds.clear();
    }

    public int getVisibleCount()
    {
        return visibleIds.size();
    }

    /**
     * Returns true for an empty visible list.
     */
    public boolean isAllChecked()
    {
        for (int i = 0; i < visibleIds.size(); i++)
        {
            Integer id = (Integer) visibleIds.get(i);
            SmsGroup group = (SmsGroup) itemMap.get(id);
            if (!group.isRead())
                return false;
        }
        return true;
    }

    @Override
    public int getScannedCount()
    {
        return 0;
    }

    public void resetSelection()
    {
        currentIndex = -1;
    }

    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public int getCleanedCount()
    {
        return 0;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    @Override
    public int getFailedCount()
    {
        return 1;
    }

    @Override
    public int getTotalCount()
    {
       // Unlike the visible-list loops, this one skips ids that have no group.
       int total = 0;
        for (int i = 0; i < allIds.size(); i++) {
            Integer id = (Integer) allIds.get(i);
            SmsGroup group = (SmsGroup) itemMap.get(id);
            if (group != null) {
                total += group.getCount();
            }
        }
        return total;
    }

    public SMS_GROUP_SHOW_TYPE getShowType()
    {
        return showType;
    }

    @Override
    public int getSkippedCount()
    {
        return 0;
    }

    /**
     * Returns an empty string when no group is selected.
     */
    public String getCurrentTitle()
    {
        SmsGroup group = getCurrentItem();
        if (group == null)
            return "";
        return group.getEffectiveBody();
    }

    @Override
    public void execute()
    {
        // Stops a running scan or delete at its next cancel check.
        cancelled = true;
    }

    public SmsGroup getCurrentItem()
    {
        // currentIndex is boxed to an Integer key, so the result is null when no group has that
        // thread id, for example after resetSelection.
        return (SmsGroup) itemMap.get(currentIndex);
    }

    /**
     * Deletes one message row from the provider, then removes it from the currently selected group
     * in memory, not from a group looked up by the message's thread.
     */
    public void deleteSms(int id) {
        Uri uri = Uri.parse("content://sms/" + id);
        context.getContentResolver().delete(uri, null, null);
        removeFromCurrent(id);
    }

    /**
     * index is a position in visibleIds; any out-of-range index returns null.
     */
    public SmsGroup getItemAt(int index)
    {
        if (index < visibleIds.size() && index >= 0)
        {
            Integer id = (Integer) visibleIds.get(index);
            return (SmsGroup) itemMap.get(id);
        }
        return null;
    }

    public void removeFromCurrent(int messageId) {
        SmsGroup group = getCurrentItem();
        if (group != null) {
            group.removeMessage(messageId);
        }
    }

    public SmsGroup getItemById(int id) {
        return (SmsGroup) itemMap.get(id);
    }

    /**
     * Applies to the selected group only, and does nothing when none is selected.
     */
    public void setCurrentChecked(boolean isChecked) {
        SmsGroup group = getCurrentItem();
        if (group != null) {
            group.setAllRead(isChecked);
        }
    }

    /**
     * Only visible groups change; groups hidden by the filter keep their flag.
     */
    public void setVisibleChecked(boolean isChecked) {
        for (int i = 0; i < visibleIds.size(); i++) {
            Integer id = (Integer) visibleIds.get(i);
            SmsGroup group = (SmsGroup) itemMap.get(id);
            group.setRead(isChecked);
        }
    }

    public void setCurrentIndex(int index)
    {
        currentIndex = index;
    }

    /**
     * Merges one message into the group for its thread. The first message of a thread creates the
     * group with that message's address as its default body. A later message fills the default
     * body only while it is still empty and the message has a non-empty address. Because rows
     * arrive newest first, the default body comes from the newest message that has an address.
     */
    private void addOrUpdateItem(SmsItem item)
    {
        int contactId = item.getThreadId();

        if (itemMap.containsKey(item.getThreadId()))
        {
            SmsGroup group = (SmsGroup) itemMap.get(item.getThreadId());
            group.addItem(item);
            if (group.getDefaultBody().equals(""))
            {
                if (!item.getAddress().equals(""))
                {
                    group.setDefaultBody(item.getAddress());
                }
            }
        }
        else
        {
            SmsGroup group = new SmsGroup(context);
            group.addItem(item);
            group.setDefaultBody(item.getAddress());
            group.setThreadId(item.getThreadId());
            itemMap.put(item.getThreadId(), group);
            allIds.add(Integer.valueOf(item.getThreadId()));
        }
    }

    /**
     * Deletes either every checked visible group (deleteAll true) or the checked messages of the
     * current group only. The checked visible groups are found through getCheckedIds(), which uses
     * group.isRead() as the check flag. onStart is called once up front with the planned total,
     * before any row is deleted. onResult is called for each item before its delete.
     */
    private void performDelete(boolean deleteAll, Callback callback) {
        // Both counters only feed the summary log at the end.
        int markedcnt = 0;
        int nonmarkedcnt = 0;
        cancelled = false;
        // Chosen by CleanThread's selectedOnly flag: true deletes whole checked visible
        // conversations, and false deletes the checked messages of the selected group.
        if (deleteAll) {
            List ids = getCheckedIds();
            int totalcnt = 0;
            for (int i = 0; i < ids.size(); i++) {
                Integer id = (Integer) ids.get(i);
                SmsGroup group = getItemById(id);
                if (group != null) {
                    totalcnt += group.getCount();
                }
            }
            callback.onStart(totalcnt);
            
            for (int i = 0; i < ids.size(); i++) {
                // A cancel returns immediately, so the summary log is skipped.
                if(cancelled)
                    return;
                Integer id = (Integer) ids.get(i);
                SmsGroup group = getItemById(id);
                if (group != null) {
                    int count = group.getCount();
                    int threadId = group.getThreadId();                    
                    // True when the group's resolved body is empty. For example, a group with an
                    // empty body and 4 messages adds 4 to nonmarkedcnt, while a group with a
                    // non-empty body adds to markedcnt.
                    boolean hasBody = TextUtils.isEmpty(group.getBody());
                    if (hasBody) {
                        nonmarkedcnt += count;
                    } else {
                        markedcnt += count;
                    }
                    callback.onResult(threadId, count);
                    // Deleting by conversation URI removes every row of that thread in the
                    // provider. The in-memory maps are left unchanged.
                    Uri uri = Uri.parse("content://sms/conversations/" + threadId);
                    try {
                        // A failed delete is printed and the loop moves on to the next group.
                        context.getContentResolver().delete(uri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // When nothing is selected this returns before onStart; CleanThread still calls
            // onFinish.
            SmsGroup group = getCurrentItem();
            if (group == null)
                return;
            List ids = group.getReadMessageIds();
            int totalcnt = ids.size();
            callback.onStart(totalcnt);
            // The whole batch is counted as one class, based on the group's body.
            boolean hasBody = TextUtils.isEmpty(group.getBody());
            if (hasBody) {
                nonmarkedcnt += totalcnt;
            } else {
                markedcnt += totalcnt;
            }
            for (int i = 0; i < totalcnt; i++) {
                if(cancelled)
                    return;
                int id = ((Integer)ids.get(i)).intValue();
                // Each message is reported with a count of 1 before its row is deleted.
                callback.onResult(id, 1);
                Uri uri = Uri.parse("content://sms/" + id);
                // Unlike the conversation branch, a delete failure here is not caught here. It ends
                // the delete loop; the clean thread still calls onFinish and resets cleanThread.
                context.getContentResolver().delete(uri,null, null);
                PrivacyLogger.logPrivacy("delete sms:"+Integer.toString(id));
            }
        }
        // Reached only when no cancel occurred during the loop.
        PrivacyLogger.logPrivacy("delete sms:&nonmarkclean="+Integer.toString(nonmarkedcnt)+"&martclean="+Integer.toString(markedcnt));
    }

    /**
     * Removes the thread id from both lists and drops its group, in memory only; the provider is
     * not touched. An id of -1 is ignored.
     */
    public void removeId(Integer id)
    {
        if (-1 == id.intValue())
            return;
        for (int i = 0; i < visibleIds.size(); i++)
        {
            Integer id0 = (Integer) visibleIds.get(i);
            if (id.equals(id0))
            {
                visibleIds.remove(i);
                break;
            }
        }
        for (int i = 0; i < allIds.size(); i++)
        {
            Integer id0 = (Integer) allIds.get(i);
            if (id.equals(id0))
            {
                allIds.remove(i);
                break;
            }
        }

        if (itemMap.containsKey(id))
        {
            SmsGroup group = (SmsGroup) itemMap.remove(id);
            int messageCount = group.getCount();
        }
    }

    /**
     * Returns false without rebuilding when the type is unchanged. Otherwise visibleIds is rebuilt
     * from allIds, keeping its newest-first order. The body tested here is the text that loadSms
     * resolved through the formatter.
     */
    public boolean setShowType(SMS_GROUP_SHOW_TYPE type)
    {
        if (showType == type)
            return false;

        showType = type;
        visibleIds.clear();
        switch (showType)
        {
            case SHOW_TYPE_ALL:
                visibleIds.addAll(allIds);
                break;
            case SHOW_TYPE_CONTACTS:
                for (int i = 0; i < allIds.size(); i++)
                {
                    SmsGroup group = (SmsGroup) itemMap.get(allIds.get(i));
                    if (!group.getBody().equals(""))
                    {
                        visibleIds.add(allIds.get(i));
                    }
                }
                break;
            case SHOW_TYPE_UNKNOWN:
                for (int i = 0; i < allIds.size(); i++)
                {
                    SmsGroup group = (SmsGroup) itemMap.get(allIds.get(i));
                    if (group.getBody().equals(""))
                    {
                        visibleIds.add(allIds.get(i));
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Covers every group, including those hidden by the current filter.
     */
    public void setAllChecked(boolean isChecked) {
        for (int i = 0; i < allIds.size(); i++) {
            Integer id = (Integer) allIds.get(i);
            SmsGroup group = (SmsGroup) itemMap.get(id);
            group.setRead(isChecked);
        }
    }
    
    public void loadSms(Formatter formatter)
    {
        // Discards previous results so that each scan starts empty.
        clearAll();// refresh data
        ContentResolver cr = context.getContentResolver();
        // Returns without calling onScanFinish.
        if (cr == null)
            return;
        String[] projection = new String[]
        {
                "_id", "thread_id", "address", "body", "date", "type"
        };
        Uri uri = Uri.parse("content://sms/");
        String selection = null;
        String[] selectionArgs = null;
        // Newest-first order decides both the order of allIds and which address becomes a group's
        // default body.
        String sortOrder = "date desc";
        Cursor cur = null;
        try
        {
            cur = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    PrivacyLogger.logPrivacy("GetSMS-query-count-"+Integer.toString(cur.getCount()));
                    int index_Id = cur.getColumnIndex("_id");
                    int index_ThreadId = cur.getColumnIndex("thread_id");
                    int index_Address = cur.getColumnIndex("address");
                    int index_Body = cur.getColumnIndex("body");
                    int index_Date = cur.getColumnIndex("date");
                    int index_Type = cur.getColumnIndex("type");

                    int total = cur.getCount();
                    int interval = (total / 19);
                    // A summary carrying the total row count is reported before any individual
                    // message.
                    SmsInfo smsInfo = new SmsInfo(context);
                    smsInfo.setCount(cur.getCount());
                    if (listener != null)
                        listener.onPrivacyItemFound(CLEANER_TYPE.SMS_CLEANER ,smsInfo);

                    do
                    {
                        SmsItem item = new SmsItem(BasePrivacyInfo.INFO_TYPE.SMS_INFO);
                        item.setMessageId(cur.getInt(index_Id));
                        item.setThreadId(cur.getInt(index_ThreadId));
                        // A null address or body leaves that field unset on the item.
                        if (cur.getString(index_Address) != null)
                        {
                            item.setAddress(cur.getString(index_Address));
                        }
                        if (cur.getString(index_Body) != null)
                        {
                            item.setBody(cur.getString(index_Body));
                        }

                        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The date column is read as epoch milliseconds. If the value cannot be
                        // parsed, the outer catch ends the loop, but the groups collected so far
                        // are still resolved and onScanFinish is still sent.
                        String dateString = sdFormatter.format(new Date(Long.parseLong(cur.getString(index_Date))));
                        item.setFormattedDate(dateString);
                        item.setType(cur.getInt(index_Type));

                        // The row just built, and every row after it, is dropped. Resolution and
                        // onScanFinish still run for the groups already added.
                        if (cancelled)
                            break;
                        addOrUpdateItem(item);
                        if (listener != null)
                        {
                            listener.onPrivacyItemFound(CLEANER_TYPE.SMS_CLEANER ,item);
                        }
                    }
                    while (cur.moveToNext());

                }
                else
                {
                    PrivacyLogger.logPrivacy("GetSMS-query-count-0");
                }
            }
            else
            {
                PrivacyLogger.logPrivacy("GetSMS-query-count-0");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            PrivacyLogger.logPrivacy("GetSMS-error-"+e.getMessage());
        }finally{
            // The cursor is closed even after an error; failures while closing are only printed.
            try {
                if (cur != null) {
                    cur.close();
                    cur=null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e) {
                e.printStackTrace();
            }
            
        }
        // resolve the display text of every group
        for (int i = 0; i < allIds.size(); i++)
        {
            SmsGroup group = getItemById((Integer) allIds.get(i));
            String body = formatter.format(group.getDefaultBody(), true);
            if (body != null)
            {
                if(TextUtils.isEmpty(body)){
                    group.getCount();
                }
                else{
                    group.getCount();
                }
                group.setBody(body);                
            }
        }
        // The visible list always starts as every group; filtering happens only through
        // setShowType.
        visibleIds.addAll(allIds);
        
        // Sent on the thread that called loadSms, after both id lists are final.
        if (listener != null)
            listener.onScanFinish(getCleanerType());
        PrivacyLogger.logPrivacy("GetSMS-Completed");
    }

    /**
     * Returns at once; the deletion and all callback calls run on CleanThread.
     */
    public void startClean(Context context, boolean selectedOnly, Callback callback) {
        AppPreferences.getInstance(this.context);
        startThread(selectedOnly, callback);
    }
    

    /**
     * While a clean thread is running, further calls are ignored and their callback is never
     * invoked.
     */
    private void startThread(boolean selectedOnly, Callback callback) {
        synchronized (lock) {
            if (cleanThread == null) {
                cleanThread = new CleanThread(selectedOnly, callback);
                cleanThread.start();
            }
        }
    }

    private class CleanThread extends Thread {
        boolean selectedOnly;
        Callback callback;

        public CleanThread(boolean selectedOnly, Callback callback) {
            this.selectedOnly = selectedOnly;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Clears any earlier cancel so this delete runs.
            cancelled = false;
            try {
                performDelete(selectedOnly, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always called on this worker thread, including after a cancel, an early return or an
            // exception.
            callback.onFinish();
            // Clearing the reference under the lock lets the next startClean start a new thread.
            synchronized(lock ) {
                cleanThread = null;
            }
        }
    }
}
