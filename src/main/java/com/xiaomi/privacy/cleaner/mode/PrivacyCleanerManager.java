/*
 * Runs a set of privacy cleaners for browser data, search history, app data, SMS and call logs,
 * and relays what they find to client callbacks. initCleaners records the mode in cleanerType and
 * builds the cleaners. addCleaner registers this manager as each cleaner's listener. startScan and
 * startCleaners then run scan() or clean() on one low-priority thread per cleaner, and those
 * threads call back into onCleanStart, onPrivacyItemFound and onScanFinish. In ALL mode every
 * event goes to the single IPrivacyDataCallback and is also recorded as a ScanResult in resultMap.
 * In any single-type mode, events go to that type's own callback. resultsByType (per-type item
 * lists) and resultMap are each locked on themselves, because the worker threads update them
 * concurrently.
 */
package com.xiaomi.privacy.cleaner.mode;

import android.content.Context;
import android.os.Looper;

import com.evnevo.cleaner.bean.CallLogItem;
import com.evnevo.cleaner.bean.SmsItem;
import com.evnevo.cleaner.cache.BaseCache;
import com.evnevo.cleaner.cache.TertiaryCache;
import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.common.helper.device.RegionChecker;
import com.xiaomi.nativeloader.NativeLoader;
import com.xiaomi.privacy.browser.ContactCache;
import com.xiaomi.privacy.cleaner.AppDataCleaner;
import com.xiaomi.privacy.cleaner.BrowserCleaner;
import com.xiaomi.privacy.cleaner.CallLogCleaner;
import com.xiaomi.privacy.cleaner.SearchHistoryCleaner;
import com.xiaomi.privacy.cleaner.SmsCleaner;
import com.xiaomi.privacy.scanitem.AppDataItem;
import com.xiaomi.privacy.scanitem.BasePrivacyInfo;
import com.xiaomi.privacy.scanitem.BrowserItem;
import com.xiaomi.privacy.scanitem.CallLogInfo;
import com.xiaomi.privacy.scanitem.PriHistoryItem;
import com.xiaomi.privacy.scanitem.SmsInfo;
import com.xiaomi.sdk.IAppPrivacyCallback;
import com.xiaomi.sdk.IBrowserPrivacyCallback;
import com.xiaomi.sdk.ICallPrivacyCallback;
import com.xiaomi.sdk.IHistoryPrivacyCallback;
import com.xiaomi.sdk.IPrivacyDataCallback;
import com.xiaomi.sdk.ISMSPrivacyCallback;
import com.xiaomi.util.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PrivacyCleanerManager implements CleanerListener {

    public static final int STATE_ERROR = 3;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_STARTED = 1;
    /**
     * Cleaners in the order they were added; iteration over it is done while holding this
     * manager's lock.
     */
    private Vector cleaners;
    private Context context;
    /**
     * Incremented for each added cleaner and decremented for each scan-finish report.
     */
    private int runningCount;
    private List listeners;
    /**
     * Maps a CLEANER_TYPE to an ArrayList of found items; startScan empties it and onCleanStart
     * creates each list, so items reported before a type's start event are not kept.
     */
    private HashMap resultsByType;

    private SearchHistoryCleaner historyCleaner;
    private BrowserCleaner browserCleaner;
    private AppDataCleaner appDataCleaner;
    private SmsCleaner smsCleaner;
    private CallLogCleaner callLogCleaner;

    private IPrivacyDataCallback dataCallback;
    private IBrowserPrivacyCallback browserCallback;
    private IHistoryPrivacyCallback historyCallback;
    private IAppPrivacyCallback appCallback;
    private ISMSPrivacyCallback smsCallback;
    private ICallPrivacyCallback callCallback;

    private AbstractCleaner.CLEANER_TYPE cleanerType;
    private boolean scanStarted;
    /**
     * Indexed by CLEANER_TYPE ordinal; a slot already true counts as done without any cleaner
     * reporting, and checkAllFinished waits for all seven.
     */
    private boolean[] finishedFlags;
    /**
     * Device data from the shared cache; it is handed to each cleaner when that cleaner is added,
     * so loadBackgroundData must run before initCleaners for cleaners to receive it.
     */
    private DatabaseWrapper deviceInfo;
    private long scanStartTime;
    /**
     * Keyed by ScanResult.tag and guarded by locking on the map itself; only ALL-mode scans add to
     * it.
     */
    HashMap resultMap;

    /**
     * Only stores the context. A working sequence is loadBackgroundData, the set*Callback calls,
     * initCleaners, then startScan or startCleaners.
     */
    public PrivacyCleanerManager(Context p_context) {
        deviceInfo = null;
        cleaners = new Vector();
        browserCleaner = null;
        historyCleaner = null;
        smsCleaner = null;
        appDataCleaner = null;
        callLogCleaner = null;

        cleanerType = null;
        scanStarted = false;

        listeners = new ArrayList();
        runningCount = 0;
        resultsByType = new HashMap();
        scanStartTime = 0L;
        finishedFlags = new boolean[] {true, false, false, false, true, false,
                false};

        context = null;

        resultMap = new HashMap();
        cleaners.clear();
        listeners.clear();
        context = p_context;
    }

    /**
     * Sends onStartScan(0) only once per scan round; checkAllFinished clears scanStarted when the
     * round ends. If onStartScan throws, the flag stays false and the next start event retries.
     */
    private synchronized void notifyScanStarted(
            AbstractCleaner.CLEANER_TYPE p_type) {
        if (dataCallback == null) {
            return;
        }
        try {
            if (scanStarted == false) {
                dataCallback.onStartScan(0);
                scanStarted = true;
            }
        } catch (Exception p_e) {
        }
    }

    /**
     * Locks on this so the cleaners Vector is not changed while getTotalCount, getTotalSize or the
     * start methods iterate over it.
     */
    public synchronized void addCleaner(AbstractCleaner cleaner) {
        runningCount++;
        cleaner.setListener(this);
        cleaner.setCleanerInfo(deviceInfo);
        cleaners.add(cleaner);
    }

    /**
     * With no data callback the flag is not even recorded, so this method has no effect until
     * setDataCallback has been called. The ordinal store sits outside the try, so an ordinal
     * beyond the array would throw out to onScanFinish.
     */
    private void checkAllFinished(AbstractCleaner.CLEANER_TYPE p_type) {
        int i;
        boolean finished;

        if (dataCallback == null || p_type == null) {
            return;
        }
        finishedFlags[p_type.ordinal()] = true;
        i = 0;
        finished = true;
        try {
            for (i = 0; i < finishedFlags.length; i++) {
                if (finishedFlags[i] == false) {
                    finished = false;
                }
            }
            // Once every slot is true, all slots except those of ALL and FILE_CACHE_CLEANER are
            // reset, so the next round again waits for each cleaner type. The finish callback
            // fires once per completed round.
            if (finished == true) {
                scanStarted = false;
                for (i = 0; i < finishedFlags.length; i++) {
                    if (i != AbstractCleaner.CLEANER_TYPE.ALL.ordinal()
                            && i != AbstractCleaner.CLEANER_TYPE.FILE_CACHE_CLEANER.ordinal()) {
                        finishedFlags[i] = false;
                    }
                }
                dataCallback.onPrivacyDataScanFinish();
            }
        } catch (Exception p_e) {

        }
    }

    /**
     * The cast and the callback share one try, so a non-AppDataItem is dropped silently. The
     * checked flag is always passed as true.
     */
    private void dispatchAppFound(AbstractCleaner.CLEANER_TYPE p_type,
                                  BasePrivacyInfo p_info) {
        AppDataItem info = null;
        if (appCallback == null) {
            return;
        }
        try {
            info = (AppDataItem) p_info;
            appCallback.onFindPrivacyDataItem(
                    AbstractCleaner.CLEANER_TYPE.APP_DATA_CLEANER.ordinal(),
                    info.getLabel(), info.getIconPath(), true,
                    info.getTitle());
        } catch (Exception p_e) {

        }
    }

    /**
     * Passes the item's own checked state; an item that is not a BrowserItem throws
     * ClassCastException, which is swallowed.
     */
    private void dispatchBrowserFound(AbstractCleaner.CLEANER_TYPE p_type,
                                      BasePrivacyInfo p_info) {
        BrowserItem info = null;
        if (browserCallback == null) {
            return;
        }
        try {
            info = (BrowserItem) p_info;
            browserCallback.onFindPrivacyDataItem(
                    AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER.ordinal(),
                    info.getTitle(), info.getSummary(),
                    info.isChecked(), info.getUrl());
        } catch (Exception p_e) {

        }
    }

    /**
     * Call-log cleaners report two shapes. A CallLogInfo is a summary sent as label plus count,
     * and a CallLogItem is a single entry with number, name, area, date and call type. Any other
     * type is ignored.
     */
    private void dispatchCallLogFound(AbstractCleaner.CLEANER_TYPE p_type,
                                      BasePrivacyInfo p_info) {
        if (callCallback == null) {
            return;
        }
        try {
            if (p_info instanceof CallLogInfo) {
                CallLogInfo logInfo = (CallLogInfo) p_info;
                callCallback.onFindPrimePrivacyData(
                        AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER.ordinal(),
                        logInfo.getLabel(),
                        logInfo.getCount());
            } else if (p_info instanceof CallLogItem) {
                CallLogItem info = (CallLogItem) p_info;
                callCallback.onFindPrivacyItem(
                        AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER.ordinal(),
                        info.getNumber(), info.getName(),
                        info.getArea(),
                        info.getDate(), info.getCallType());
            }
        } catch (Exception p_e) {

        }
    }

    /**
     * The second argument to the callback is always null; rank, app name and description come from
     * the item.
     */
    private void dispatchHistoryFound(AbstractCleaner.CLEANER_TYPE p_type,
                                      BasePrivacyInfo p_info) {
        if (historyCallback == null) {
            return;
        }
        try {
            PriHistoryItem info = (PriHistoryItem) p_info;
            historyCallback.onFindPrivacyItem(
                    AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER.ordinal(),
                    info.getPackageName(), null, info.getRank(),
                    info.getAppName(), info.getDescription());
        } catch (Exception p_e) {

        }
    }

    /**
     * Same two-shape split as call logs: an SmsInfo summary sends label and count, and an SmsItem
     * sends one message with its address, contact, body, date and ids.
     */
    private void dispatchSmsFound(AbstractCleaner.CLEANER_TYPE p_type,
                                  BasePrivacyInfo p_info) {
        if (smsCallback == null) {
            return;
        }
        try {
            if (p_info instanceof SmsInfo) {
                SmsInfo info = (SmsInfo) p_info;
                smsCallback.onFindPrimePrivacyData(
                        AbstractCleaner.CLEANER_TYPE.SMS_CLEANER.ordinal(),
                        info.getLabel(),
                        info.getCount());
            } else if (p_info instanceof SmsItem) {
                SmsItem item = (SmsItem) p_info;
                smsCallback.onFindPrivacyItem(
                        AbstractCleaner.CLEANER_TYPE.SMS_CLEANER.ordinal(),
                        item.getAddress(), item.getContactName(),
                        item.getBody(), item.getFormattedDate(),
                        item.getMessageId(), item.getThreadId());
            }
        } catch (Exception p_e) {

        }
    }

    /**
     * Sums getTotalCount over all added cleaners and returns 0 when none are added. The lock
     * matches addCleaner, so the Vector is not modified during the loop.
     */
    public int getTotalCount() {
        int iCount = 0;
        synchronized (this) {
            for (Iterator i = cleaners.iterator(); i.hasNext(); ) {
                AbstractCleaner absCleaner = (AbstractCleaner) i.next();
                iCount += absCleaner.getTotalCount();
            }
        }
        return iCount;
    }

    /**
     * A null type is ignored and leaves the previous mode in place. Each call appends new cleaners
     * without removing earlier ones, so calling it twice leaves both sets in cleaners and both get
     * scanned. The typed fields point only to the newest instances.
     */
    public void initCleaners(AbstractCleaner.CLEANER_TYPE p_type) {
        if (p_type == null) {
            return;
        }
        cleanerType = p_type;
        // ALL builds all five cleaners and each single type builds just its own. A type handled by
        // default still becomes the mode, but no cleaner is added.
        switch (p_type) {
            case ALL:
                browserCleaner = new BrowserCleaner(context);
                // The browser cleaner is given scan mode 1 both here and in the single-browser
                // case.
                browserCleaner.setScanMode(1);
                addCleaner(browserCleaner);
                historyCleaner = new SearchHistoryCleaner(context);
                addCleaner(historyCleaner);
                appDataCleaner = new AppDataCleaner(context);
                addCleaner(appDataCleaner);
                smsCleaner = new SmsCleaner(context);
                addCleaner(smsCleaner);
                callLogCleaner = new CallLogCleaner(context);
                addCleaner(callLogCleaner);
                break;
            case BROWSER_CLEANER:
                browserCleaner = new BrowserCleaner(context);
                browserCleaner.setScanMode(1);
                addCleaner(browserCleaner);
                break;

            case HISTORY_CLEANER:
                historyCleaner = new SearchHistoryCleaner(context);
                addCleaner(historyCleaner);
                break;
            case APP_DATA_CLEANER:
                appDataCleaner = new AppDataCleaner(context);
                addCleaner(appDataCleaner);
                break;
            case SMS_CLEANER:
                smsCleaner = new SmsCleaner(context);
                addCleaner(smsCleaner);
                break;
            case CALLLOG_CLEANER:
                callLogCleaner = new CallLogCleaner(context);
                addCleaner(callLogCleaner);
                break;
            default:
                break;
        }
    }

    /**
     * Takes a cache entry from TertiaryCache only when NativeLoader reports the native library
     * loaded; otherwise deviceInfo stays null and cleaners are given null.
     */
    private void loadDeviceInfo() {
        BaseCache baseCache = TertiaryCache.getInstance();
        if (NativeLoader.loadNativeLibrary(false)) {
            deviceInfo = baseCache.acquire();
        } else {
            deviceInfo = null;
        }
    }

    /**
     * Contacts are loaded only when RegionChecker reports the China version. Errors as well as
     * exceptions are caught and logged by message, so a failure here never stops loadDeviceInfo's
     * result from being used.
     */
    private void loadContacts() {
        if (!RegionChecker.isChinaVersion()) {
            PrivacyLogger.logPrivacy("GetContactsInfo-is not cn version,pass");
            return;
        }
        PrivacyLogger.logPrivacy("GetContactsInfo-start");
        try {
            ContactCache.getInstance(context).loadContacts();
        } catch (Exception p_e) {
            PrivacyLogger.logPrivacy("GetContactsInfo-error " + p_e.getMessage());
        } catch (Error er) {
            PrivacyLogger.logPrivacy("GetContactsInfo-error " + er.getMessage());
        }
    }

    /**
     * Loads the device info first and then the contacts, and blocks the calling thread while both
     * load.
     */
    public void loadBackgroundData() {
        loadDeviceInfo();
        loadContacts();
    }

    /**
     * Calls execute() on every Cleanable attached through onCleanerAttached, in the order they
     * were attached. The loop body is empty because each call happens in the loop's update clause.
     */
    public void notifyListeners() {
        if (listeners == null || listeners.size() <= 0) {
            return;
        }
        for (Iterator i = listeners.iterator(); i.hasNext(); ((Cleanable) i
                .next()).execute()) {
            ;
        }
    }

    /**
     * Used in single-type mode, where every finish report for the mode's type goes straight to
     * that type's callback; a throwing callback is ignored.
     */
    private void notifyBrowserFinished(AbstractCleaner.CLEANER_TYPE p_type) {
        if (browserCallback != null) {
            try {
                browserCallback.onPrivacyDataScanFinish();
            } catch (Exception p_e) {

            }
        }
    }

    private void notifyHistoryFinished(AbstractCleaner.CLEANER_TYPE p_type) {
        if (historyCallback != null) {
            try {
                historyCallback.onPrivacyDataScanFinish();
            } catch (Exception p_e) {

            }
        }
    }

    private void notifyAppFinished(AbstractCleaner.CLEANER_TYPE p_type) {
        if (appCallback != null) {
            try {
                appCallback.onPrivacyDataScanFinish();
            } catch (Exception p_e) {

            }
        }
    }

    private void notifySmsFinished(AbstractCleaner.CLEANER_TYPE p_type) {
        if (smsCallback != null) {
            try {
                smsCallback.onPrivacyDataScanFinish();
            } catch (Exception p_e) {

            }
        }
    }

    private void notifyCallFinished(AbstractCleaner.CLEANER_TYPE p_type) {
        if (callCallback != null) {
            try {
                callCallback.onPrivacyDataScanFinish();
            } catch (Exception p_e) {

            }
        }
    }

    public void setDataCallback(IPrivacyDataCallback data) {
        dataCallback = data;
    }

    public void setBrowserCallback(IBrowserPrivacyCallback browser) {
        browserCallback = browser;
    }

    public void setHistoryCallback(IHistoryPrivacyCallback history) {
        historyCallback = history;
    }

    public void setAppCallback(IAppPrivacyCallback app) {
        appCallback = app;
    }

    public void setSmsCallback(ISMSPrivacyCallback sms) {
        smsCallback = sms;
    }

    public void setCallCallback(ICallPrivacyCallback call) {
        callCallback = call;
    }

    /**
     * Returns the cleaner built most recently for the type. It returns null before initCleaners,
     * for ALL and for any type not listed.
     */
    public AbstractCleaner getCleaner(AbstractCleaner.CLEANER_TYPE p_type) {
        if (p_type == AbstractCleaner.CLEANER_TYPE.APP_DATA_CLEANER) {
            return appDataCleaner;
        } else if (p_type == AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER) {
            return historyCleaner;
        } else if (p_type == AbstractCleaner.CLEANER_TYPE.SMS_CLEANER) {
            return smsCleaner;
        } else if (p_type == AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER) {
            return callLogCleaner;
        } else if (p_type == AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER) {
            return browserCleaner;
        }
        return null;
    }

    /**
     * For ALL, every cleaner gets its own CleanerThread. For a specific type, only the first
     * cleaner whose getCleanerType matches is started, and the loop then stops. Example: cleaners
     * [browser, history] with HISTORY_CLEANER skips browser, starts history, then breaks. A null
     * element ends the loop instead of being skipped.
     */
    public synchronized void startCleaners(AbstractCleaner.CLEANER_TYPE p_type) {
        Iterator i = cleaners.iterator();
        Thread scanThread;
        do {
            if (!i.hasNext()) {
                break;
            }
            AbstractCleaner cleaner = (AbstractCleaner) i.next();
            if (cleaner == null) {
                break;
            }
            scanThread = null;
            if (p_type == AbstractCleaner.CLEANER_TYPE.ALL) {
                scanThread = new CleanerThread(cleaner);
                scanThread.setPriority(Thread.MIN_PRIORITY);
                scanThread.start();
                continue;
            }
            if (p_type == cleaner.getCleanerType()) {
                scanThread = new CleanerThread(cleaner);
                scanThread.setPriority(Thread.MIN_PRIORITY);
                scanThread.start();
                break;
            }
        } while (true);
    }

    /**
     * Clearing resultsByType makes each type's next onCleanStart create a fresh list and send its
     * start notification again. Each cleaner scans on its own minimum-priority thread, and this
     * method returns at once.
     */
    public synchronized void startScan() {
        scanStartTime = System.currentTimeMillis();
        resultsByType.clear();
        for (Iterator i = cleaners.iterator(); i.hasNext();) {
            AbstractCleaner cleaner = (AbstractCleaner) i.next();
            if (cleaner == null) {
                continue;
            }
            Thread scanThread = new ScanThread(cleaner);
            scanThread.setPriority(Thread.MIN_PRIORITY);
            scanThread.start();
        }
    }

    /**
     * Removes a single item off the calling thread; only history and browser types do anything,
     * and they use the cleaner fields set by initCleaners.
     */
    public synchronized void runInfoAction(AbstractCleaner.CLEANER_TYPE p_type,
                                           BasePrivacyInfo p_info) {
        Thread scanThread = new InfoActionThread(p_info, p_type);
        scanThread.setPriority(Thread.MIN_PRIORITY);
        scanThread.start();
    }

    private void onAppStart(AbstractCleaner.CLEANER_TYPE p_type) {
    }

    private void onBrowserStart(AbstractCleaner.CLEANER_TYPE p_type) {
    }

    private void onCallStart(AbstractCleaner.CLEANER_TYPE p_type) {
    }

    @Override
    public void onCleanFinish(AbstractCleaner.CLEANER_TYPE p_type) {
    }

    /**
     * Takes the result-map lock but changes nothing.
     */
    @Override
    public void onCleanError(AbstractCleaner.CLEANER_TYPE p_type) {
        synchronized (resultsByType) {

        }
    }

    /**
     * Ignores null and listeners already attached, so notifyListeners runs each Cleanable at most
     * once per call.
     */
    @Override
    public void onCleanerAttached(Cleanable listener) {
        if (listener != null && listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    private void onHistoryStart(AbstractCleaner.CLEANER_TYPE p_type) {
    }

    /**
     * Called from scan threads. In ALL mode the report counts toward the whole-scan finish, while
     * a single-type mode forwards it at once. cleanerType must be set by initCleaners first,
     * because a switch on a null enum throws NullPointerException.
     */
    @Override
    public void onScanFinish(AbstractCleaner.CLEANER_TYPE p_type) {
        runningCount--;
        synchronized (resultsByType) {
            switch (cleanerType) {
                case ALL:
                    checkAllFinished(p_type);
                    break;
                case BROWSER_CLEANER:
                    notifyBrowserFinished(p_type);
                    break;
                case HISTORY_CLEANER:
                    notifyHistoryFinished(p_type);
                    break;
                case APP_DATA_CLEANER:
                    notifyAppFinished(p_type);
                    break;
                case SMS_CLEANER:
                    notifySmsFinished(p_type);
                    break;
                case CALLLOG_CLEANER:
                    notifyCallFinished(p_type);
                    break;
                default:
                    break;
            }
        }
    }

    private void onSmsStart(AbstractCleaner.CLEANER_TYPE p_type) {
    }

    /**
     * Each branch calls the data callback before the final put, so a failing cast or a throwing
     * callback leaves resultMap without this result.
     */
    private void recordResult(AbstractCleaner.CLEANER_TYPE p_type,
                              BasePrivacyInfo p_info) {
        ScanResult result = null;
        String secondTag = null;
        if (dataCallback == null) {
            return;
        }
        try {
            PriHistoryItem hisInfo = null;
            AppDataItem appInfo = null;
            BrowserItem brInfo = null;
            String brTag = null;
            SmsInfo smsPriInfo = null;
            SmsItem item = null;
            CallLogInfo callInfo = null;
            result = new ScanResult();
            // Type codes are browser 6, history 1, app data 2, SMS summary 3 and call summary 4.
            // SMS and call-log single items keep type 0 and a null tag, so each one overwrites the
            // same null-key entry.
            switch (p_type) {
                case BROWSER_CLEANER:
                    brInfo = (BrowserItem) p_info;
                    brTag = brInfo.getUrl();
                    result.type = 6;
                    // A browser tag is title plus url in brackets, e.g. title "News" and url
                    // "a.com" give "News(a.com)". onPrivacyItemCleaned rebuilds the same string to
                    // find this entry.
                    result.tag = brInfo.getTitle() + "("
                            + brTag + ")";
                    if (brInfo.getItems() != null) {
                        result.count = brInfo.getItems()
                                .size();
                    }
                    dataCallback.onFindBrowserPrivacyItem(
                            AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER.ordinal(),
                            brInfo.getTitle(), brInfo.getSummary(),
                            brInfo.isChecked(), brInfo.getUrl());
                    break;
                case HISTORY_CLEANER:
                    hisInfo = (PriHistoryItem) p_info;
                    secondTag = hisInfo.getPath()
                            + hisInfo.getAppName();
                    result.type = 1;
                    result.count = hisInfo.getLevel();
                    // Rank 2 keys the entry by path plus app name; rank 3 and every other rank
                    // share the fixed clipboard and normal tags, so later items of those ranks
                    // replace earlier ones.
                    if (hisInfo.getRank() == 2) {
                        result.tag = secondTag;
                    } else if (hisInfo.getRank() == 3) {
                        result.tag = "history_clipboard_tag";
                    } else {
                        result.tag = "history_normal_tag";
                    }
                    dataCallback.onFindHistoryPrivacyItem(
                            AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER.ordinal(),
                            hisInfo.getPackageName(), null, hisInfo.getRank(),
                            hisInfo.getAppName(), hisInfo.getDescription());
                    break;
                case APP_DATA_CLEANER:
                    appInfo = (AppDataItem) p_info;
                    appInfo.getIconPath();
                    result.type = 2;
                    // The icon path is the key, so two app items with the same icon path keep only
                    // the later result.
                    result.tag = appInfo.getIconPath();
                    result.count = 1;
                    dataCallback.onFindAppPrivacyItem(
                            AbstractCleaner.CLEANER_TYPE.APP_DATA_CLEANER.ordinal(),
                            appInfo.getLabel(), appInfo.getIconPath(), true,
                            appInfo.getTitle());
                    break;
                case SMS_CLEANER:
                    if (p_info instanceof SmsInfo) {
                        smsPriInfo = (SmsInfo) p_info;
                        result.type = 3;
                        result.tag = "sms_tag";
                        result.count = smsPriInfo.getCount();
                        dataCallback.onFindSMSPrimePrivacyData(
                                AbstractCleaner.CLEANER_TYPE.SMS_CLEANER.ordinal(),
                                smsPriInfo.getLabel(),
                                smsPriInfo.getCount());
                    } else if (p_info instanceof SmsItem) {
                        item = (SmsItem) p_info;
                        dataCallback.onFindSMSPrivacyItem(
                                AbstractCleaner.CLEANER_TYPE.SMS_CLEANER.ordinal(),
                                item.getAddress(), item.getContactName(),
                                item.getBody(), item.getFormattedDate(),
                                item.getMessageId(), item.getThreadId());
                    }
                    break;
                case CALLLOG_CLEANER:
                    if (p_info instanceof CallLogInfo) {
                        callInfo = (CallLogInfo) p_info;
                        result.type = 4;
                        result.tag = "call_tag";
                        result.count = callInfo.getCount();
                        dataCallback.onFindCallPrimePrivacyData(
                                AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER
                                        .ordinal(),
                                callInfo.getLabel(),
                                callInfo.getCount());
                    } else if (p_info instanceof CallLogItem) {
                        CallLogItem logitem = (CallLogItem) p_info;
                        dataCallback
                                .onFindCallPrivacyItem(
                                        AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER
                                                .ordinal(),
                                        logitem.getNumber(),
                                        logitem.getName(),
                                        logitem.getArea(),
                                        logitem.getDate(),
                                        logitem.getCallType());
                    }
                    break;
                default:
                    break;
            }
            synchronized (resultMap) {
                resultMap.put(result.tag, result);
            }
        } catch (Exception p_e) {

        }
    }

    /**
     * Only the first start event per type in a scan gets past the containsKey check, so start
     * notifications are not repeated when one type reports start more than once.
     */
    @Override
    public void onCleanStart(AbstractCleaner.CLEANER_TYPE p_type) {
        synchronized (resultsByType) {
            if (resultsByType.containsKey(p_type)) {
                return;
            }
            resultsByType.put(p_type, new ArrayList());
        }
        // Like onScanFinish, this switch needs a non-null cleanerType.
        switch (cleanerType) {
            case ALL:
                notifyScanStarted(p_type);
                break;
            case BROWSER_CLEANER:
                onBrowserStart(p_type);
                break;
            case HISTORY_CLEANER:
                onHistoryStart(p_type);
                break;
            case APP_DATA_CLEANER:
                onAppStart(p_type);
                break;
            case SMS_CLEANER:
                onSmsStart(p_type);
                break;
            case CALLLOG_CLEANER:
                onCallStart(p_type);
                break;
            default:
                break;
        }
    }

    /**
     * Passes this manager to a newly started MapDrainThread; the call returns at once.
     */
    public void startManagerThread() {
        new MapDrainThread(this).start();
    }

    @Override
    public void onPrivacyItemCleaned(AbstractCleaner.CLEANER_TYPE p_type,
                                     BasePrivacyInfo p_info) {
        // Removes by equals from the type's list, if that list exists.
        synchronized (resultsByType) {
            if (resultsByType.containsKey(p_type)) {
                ((ArrayList) resultsByType.get(p_type)).remove(p_info);
            }
        }
        synchronized (resultMap) {
            // Any history item that is not rank 3 looks up the normal tag, including rank 2 items,
            // which recordResult stored under path plus app name. For history, state becomes the
            // stored count; for browser it becomes 1.
            if (p_info instanceof PriHistoryItem) {
                PriHistoryItem info = (PriHistoryItem) p_info;
                ScanResult result = null;
                if (info.getRank() == 3) {
                    result = (ScanResult) resultMap.get("history_clipboard_tag");
                } else {
                    result = (ScanResult) resultMap.get("history_normal_tag");
                }
                if (result != null) {
                    result.finished = true;
                    result.state = result.count;
                    result.position = 0;
                }
            } else if (p_info instanceof BrowserItem) {
                BrowserItem info = (BrowserItem) p_info;
                ScanResult result = (ScanResult) resultMap.get(info
                        .getTitle()
                        + "(" + info.getUrl() + ")");
                if (result != null) {
                    result.finished = true;
                    result.position = 0;
                    result.state = 1;
                }
            }
        }
    }

    /**
     * Null types or items are dropped before anything is stored. Items are added to the per-type
     * list only after that type's onCleanStart, and are then routed by mode as in onScanFinish.
     */
    @Override
    public void onPrivacyItemFound(AbstractCleaner.CLEANER_TYPE p_type,
                                   BasePrivacyInfo p_info) {
        if (p_type == null || p_info == null) {
            return;
        }
        synchronized (resultsByType) {
            if (resultsByType.containsKey(p_type)) {
                ((ArrayList) resultsByType.get(p_type)).add(p_info);
            }
        }
        switch (cleanerType) {
            case ALL:
                recordResult(p_type, p_info);
                break;
            case BROWSER_CLEANER:
                dispatchBrowserFound(p_type, p_info);
                break;
            case HISTORY_CLEANER:
                dispatchHistoryFound(p_type, p_info);
                break;
            case APP_DATA_CLEANER:
                dispatchAppFound(p_type, p_info);
                break;
            case SMS_CLEANER:
                dispatchSmsFound(p_type, p_info);
                break;
            case CALLLOG_CLEANER:
                dispatchCallLogFound(p_type, p_info);
                break;
            default:
                break;
        }
    }

    // A value of -2 leaves the corresponding field unchanged.
    public void updateResult(Object p_tag, int p_visible, int p_finished,
                             int p_state, int p_position) {
        synchronized (resultMap) {
            ScanResult result = (ScanResult) resultMap.get(p_tag);
            if (result != null) {
                // visible and finished become true only for exactly 1, so 0 or any other value
                // except -2 sets them false. Example: updateResult(tag, -2, 1, 5, -2) sets
                // finished true and state 5. An unknown tag changes nothing.
                if (p_state != -2) {
                    result.state = p_state;
                }
                if (p_visible != -2) {
                    result.visible = p_visible == 1;
                }
                if (p_finished != -2) {
                    result.finished = p_finished == 1;
                }
                if (p_position != -2) {
                    result.position = p_position;
                }
            }
        }
    }

    /**
     * The cleaner is assigned in the loop body and its size is added in the update clause, so each
     * cleaner is counted once; with no cleaners the result is 0.
     */
    public synchronized int getTotalSize() {
        AbstractCleaner cleaner = null;
        int iCount = 0;
        for (Iterator i = cleaners.iterator(); i.hasNext(); iCount += cleaner
                .getTotalSize()) {
            cleaner = (AbstractCleaner) i.next();
        }
        return iCount;
    }

    /**
     * One row of ALL-mode results: count comes from the scan, position starts at -1 and is set to
     * 0 when the item is cleaned, and the other fields are changed by updateResult.
     */
    public class ScanResult {
        public int type;
        public String tag;
        public int count = 0;
        public int state = 0;
        public boolean visible = false;
        public boolean finished = false;
        public int position = -1;

        public ScanResult() {
        }
    }

    /**
     * Runs one cleaner's clean() on its own thread; startCleaners sets its priority.
     */
    private class CleanerThread extends Thread {

        private AbstractCleaner cleaner;

        public CleanerThread(AbstractCleaner cleaner) {
            this.cleaner = cleaner;
        }

        @Override
        public void run() {
            cleaner.clean();
        }
    }

    private class InfoActionThread extends Thread {

        private BasePrivacyInfo info;
        private AbstractCleaner.CLEANER_TYPE type;

        /**
         * Looper.prepare gives this fresh thread a Looper before the cleaner's delete call. The
         * cast assumes the item matches the type passed to runInfoAction.
         */
        @Override
        public void run() {
            Looper.prepare();
            if (type == AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER) {
                historyCleaner.deleteItem((PriHistoryItem) info);
            } else if (type == AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER) {
                browserCleaner.removeItem((BrowserItem) info);
            }
        }

        private InfoActionThread(BasePrivacyInfo p_info,
                                 AbstractCleaner.CLEANER_TYPE p_type) {
            info = p_info;
            type = p_type;
        }
    }

    /**
     * Runs one cleaner's scan(); progress comes back through this manager's listener methods on
     * this thread.
     */
    private class ScanThread extends Thread {

        private AbstractCleaner cleaner;

        public ScanThread(AbstractCleaner cleaner) {
            this.cleaner = cleaner;
        }

        @Override
        public void run() {
            cleaner.scan();
        }
    }

    /**
     * Contract for scan progress: onResult takes a list and an int, with separate start and finish
     * signals.
     */
    public static interface ScanListener {

        public abstract void onResult(ArrayList arraylist, int i);

        public abstract void onScanFinished();

        public abstract void onScanStarted();
    }

}
