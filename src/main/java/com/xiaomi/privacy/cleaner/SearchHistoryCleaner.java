/*
 * Finds search-related privacy traces and erases them on request. scan clears the cancel flag and
 * then appends PriHistoryItems to a shared list: a clipboard entry, one entry per exported content
 * provider whose package and authority match a searchhistory row, a YOUTUBE_PACKAGE entry and a
 * phone-search entry. clean removes each enabled item and hands it to a RemoveHistoryTask thread
 * that calls back into deleteHistory; deleteItem does the same work on the caller's thread. All
 * list access locks the list itself, and the count getters derive their numbers from item flags
 * and levels.
 */
package com.xiaomi.privacy.cleaner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.xiaomi.cache3.PrivacyLogger;
import com.xiaomi.packages.util.PackageInfoHelper;
import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.browser.SearchSuggestions;
import com.xiaomi.privacy.scanitem.PriHistoryItem;
import com.xiaomi.sdk.R;
import com.xiaomi.util.DatabaseWrapper.Statement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHistoryCleaner extends AbstractCleaner {
    public final static String GMAIL_PACKAGE = "com.google.android.gm";
    public final static String VENDING_PACKAGE = "com.android.vending";
    public final static String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private Context context;
    /**
     * Null when the system returns no clipboard service; every clipboard helper checks for that
     * before use.
     */
    private ClipboardManager clipboardManager;
    /**
     * Shared by scan, clean, deleteItem and the getters, and used as the lock for all of them.
     * Scanning only appends, so two scans without a clean in between list items twice.
     */
    private List<PriHistoryItem> items;
    /**
     * Set by execute and reset at the start of scan; each scan step checks it before starting and
     * the provider loop checks it between providers, so a stopped scan keeps the items already
     * added.
     */
    private boolean cancelled = false;
    private SearchSuggestions searchSuggestions;

    public SearchHistoryCleaner(Context context) {
        super(CLEANER_TYPE.HISTORY_CLEANER);
        clipboardManager = null;
        items = null;
        searchSuggestions = null;
        this.context = context;
        // Looks up the clipboard service by its name string; the cast targets the older
        // android.text.ClipboardManager, which the platform's content ClipboardManager extends.
        clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
        items = new ArrayList();
        searchSuggestions = new SearchSuggestions(context);
    }

    private boolean hasClipboardText() {
        boolean hasClipboardText;
        if (this.clipboardManager == null) {
            hasClipboardText = false;
        } else {
            hasClipboardText = this.clipboardManager.hasText();
        }
        return hasClipboardText;
    }

    private void scanSearchHistory() {
        // Stays null when queryContentProviders throws, which skips the whole provider scan.
        List<ProviderInfo> providers = null;
        if (!this.cancelled) {
            // cleanerInfo comes from AbstractCleaner and the lookup query is prepared on it, so
            // without it the step does nothing.
            if (cleanerInfo != null) {
                PackageManager packageManager = this.context.getPackageManager();
                try {
                    providers = packageManager.queryContentProviders(null, 0, 0);
                } catch (Exception e) {
                }
                if (providers != null) {
                    if (!this.cancelled) {
                        Iterator<ProviderInfo> iterator = providers.iterator();
                        // Prepared once and reused for every provider: result columns 0, 1 and 2
                        // are authority, useless and _id, and the package name is bound to the
                        // single parameter.
                        Statement statement = cleanerInfo.prepare(new StringBuilder(" SELECT ").append("authority").append(", ").append("useless").append(", ").append("_id").append(" FROM ").append("searchhistory").append(" WHERE ").append("pkgname").append("=?").toString().trim());
                        try {
                            // A null statement means no provider is checked; setting the cancel
                            // flag stops the loop before the next provider.
                            while (statement != null && iterator.hasNext() && !this.cancelled) {
                                ProviderInfo info = iterator.next();
                                String providerPackageName = info.packageName;
                                // Only enabled, exported providers with an authority and a
                                // non-empty package name are looked up.
                                if (info.enabled && info.exported && info.authority != null && providerPackageName != null && providerPackageName.length() > 0) {
                                    try {
                                        statement.bindString(1, info.packageName);
                                        // A provider is considered only when execute returns 1 and
                                        // the stored authority equals the provider's own
                                        // authority.
                                        if (1 == statement.execute()) {
                                            String authority = statement.getString(0);
                                            // Holds the row's _id, later stored with setCount and
                                            // written to the deletion log as dbid.
                                            int labels = statement.getInt(2);
                                            if (!TextUtils.isEmpty(authority)) {
                                                if (authority.equals(info.authority)) {
                                                    // The useless column acts as a label: empty means
                                                    // count every suggestion, -1 (any case) means list
                                                    // the provider with no count, and any other value is
                                                    // a comma-separated list whose entry count is
                                                    // subtracted.
                                                    String label = statement.getString(1);
                                                    int count = -1;
                                                    boolean contentProviderForever = false;
                                                    if (TextUtils.isEmpty(label)) {
                                                        try {
                                                            count = searchSuggestions.getSuggestionCount(authority);
                                                        } catch (Exception e) {
                                                        }
                                                    } else {
                                                        // A -1 label leaves count at -1, so getTotalCount
                                                        // and getSkippedCount each lose one for this item.
                                                        contentProviderForever = label.equalsIgnoreCase("-1");
                                                        if (!contentProviderForever) {
                                                            // Example: 7 suggestions with label a,b gives 5; if
                                                            // getSuggestionCount throws, count drops from -1 to
                                                            // -3 and the provider is not listed.
                                                            try {
                                                                count = searchSuggestions.getSuggestionCount(authority);
                                                            } catch (Exception e) {
                                                            }
                                                            // entries listed in the label are not counted
                                                            count -= label.split(",").length;
                                                        }
                                                    }
                                                    // Providers with a -1 label are kept even at count
                                                    // -1; all others need at least one suggestion beyond
                                                    // the listed entries.
                                                    if (contentProviderForever || count > 0) {
                                                        PriHistoryItem historyItem = new PriHistoryItem();
                                                        PackageItemInfo providerInfo = info.applicationInfo;
                                                        // The description gets the package name and the path
                                                        // the authority; a non-empty path is what makes
                                                        // deleteHistory call clearAuthorityHistory for this
                                                        // item.
                                                        historyItem.setDescription(info.packageName);
                                                        historyItem.setPackageName(providerInfo.loadLabel(packageManager).toString());
                                                        historyItem.setIcon(providerInfo.loadIcon(packageManager));
                                                        historyItem.setAppName(this.context.getString(R.string.search_history));
                                                        historyItem.setPath(authority);
                                                        historyItem.setLevel(count);
                                                        historyItem.setEnabled(true);
                                                        historyItem.setLabel(label);
                                                        historyItem.setCount(labels);
                                                        historyItem.setRank(2);
                                                        // The listener is called while the lock is held, so
                                                        // it must not wait on another thread that needs this
                                                        // list.
                                                        synchronized (this.items) {
                                                            this.items.add(historyItem);
                                                            if (this.listener != null) {
                                                                this.listener.onPrivacyItemFound(getCleanerType(), historyItem);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (SecurityException e) {
                                    } catch (Exception e) {
                                        // A SecurityException skips only this provider; any other
                                        // failure is rethrown here and caught by the outer
                                        // handler, which ends the provider scan.
                                        throw new RuntimeException(e);
                                    } finally {
                                        try {
                                            // Runs after every provider, failed ones included, so
                                            // the shared statement starts the next lookup with no
                                            // open cursor or old binding.
                                            statement.closeCursor();
                                            statement.clearBindings();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } catch (Error e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // any other failure ends the scan
                        } finally {
                            if (statement != null) {
                                try {
                                    // Reset once the loop ends, however it ended, so the prepared
                                    // statement can be used again.
                                    statement.reset();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (Error e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean hasSearchSettingsActivity() {
        // True when at least one activity handles the search-settings intent as a default match.
        List<ResolveInfo> infos = this.context.getPackageManager().queryIntentActivities(new Intent("android.search.action.SEARCH_SETTINGS"), PackageManager.MATCH_DEFAULT_ONLY);
        return infos != null && infos.size() > 0;
    }

    private void clearClipboard() {
        if (this.clipboardManager != null) {
            this.clipboardManager.setText("");
        }
    }

    @Override
    public void scan() {
        // Clears any earlier cancel so a new scan runs; the steps below run in this fixed order,
        // which is the order in which listeners see items found.
        this.cancelled = false;
        if (this.listener != null) {
            this.listener.onCleanStart(getCleanerType());
        }
        addClipboardItem();
        scanSearchHistory();
        addYoutubeItem();
        addPhoneSearchItem();
        if (this.listener != null) {
            this.listener.onScanFinish(getCleanerType());
        }
    }

    @Override
    protected void clean() {
        if (this.listener != null) {
            this.listener.onCleanStart(getCleanerType());
        }
        // Enabled items are removed and reported cleaned before their deletion thread has run;
        // disabled items, such as the YOUTUBE_PACKAGE and phone-search entries, stay in the list.
        synchronized (this.items) {
            Iterator iterator = this.items.iterator();
            if (iterator == null) {
                return;
            }
            while (iterator.hasNext()) {
                PriHistoryItem historyItem = (PriHistoryItem) iterator.next();
                if (historyItem != null && historyItem.isEnabled()) {
                    iterator.remove();
                    if (this.listener != null) {
                        this.listener.onPrivacyItemCleaned(getCleanerType(), historyItem);
                    }
                    // One new thread per item, so deletions run alongside each other and may
                    // finish after onCleanFinish has been sent.
                    new Thread(new RemoveHistoryTask(this, historyItem)).start();
                }
            }
        }
        if (this.listener != null) {
            this.listener.onCleanFinish(getCleanerType());
        }
    }

    public SearchSuggestions getSearchSuggestions() {
        return this.searchSuggestions;
    }

    /**
     * Adds one clipboard item with level 1 and rank 3; rank 3 is what makes deleteHistory clear
     * the clipboard for it.
     */
    public void addClipboardItem() {
        if (!this.cancelled) {
            if (hasClipboardText()) {
                PriHistoryItem historyItem = new PriHistoryItem();
                historyItem.setDescription(this.context.getString(R.string.clipboard));
                historyItem.setPackageName(this.context.getString(R.string.clipboard));
                historyItem.setAppName(this.context.getString(R.string.clip_board_history_desc));
                // Unselected, so getScannedCount includes it.
                historyItem.setSelected(false);
                historyItem.setEnabled(true);
                historyItem.setLevel(1);
                historyItem.setRank(3);
                synchronized (this.items) {
                    this.items.add(historyItem);
                    if (this.listener != null) {
                        this.listener.onPrivacyItemFound(getCleanerType(), historyItem);
                    }
                }
            }
        }
    }

    @Override
    public int getCleanedCount() {
        // Counts enabled items, the ones clean would remove.
        int n = 0;
        synchronized (this.items) {
            for (PriHistoryItem item : this.items) {
                if (item.isEnabled()) {
                    n++;
                }
            }
        }
        return n;
    }

    public String getClipboardText() {
        String str;
        if (this.clipboardManager == null || !hasClipboardText()) {
            str = null;
        } else {
            str = String.valueOf(this.clipboardManager.getText());
        }
        return str;
    }

    @Override
    public int getFailedCount() {
        synchronized (this.items) {
            // Returns the full list size, enabled or not.
            return this.items.size();
        }
    }

    @Override
    public int getTotalCount() {
        // Sums the levels of all items. Example: clipboard (1), a provider at 5 and the
        // YOUTUBE_PACKAGE item (-1) give 5.
        int n = 0;
        synchronized (this.items) {
            for (PriHistoryItem item : this.items) {
                n += item.getLevel();
            }
        }
        return n;
    }

    public void addYoutubeItem() {
        if (!this.cancelled) {
            PackageManager packageManager = this.context.getPackageManager();
            // The item is added only when PackageInfoHelper returns package info.
            PackageInfo packageInfo = PackageInfoHelper.getPackageInfoOrNull(this.context, YOUTUBE_PACKAGE);
            if (packageInfo != null) {
                PriHistoryItem historyItem = new PriHistoryItem();
                PackageItemInfo providerInfo = packageInfo.applicationInfo;
                historyItem.setDescription(YOUTUBE_PACKAGE);
                historyItem.setPackageName(providerInfo.loadLabel(packageManager).toString());
                historyItem.setIcon(providerInfo.loadIcon(packageManager));
                historyItem.setPath(null);
                // Level -1, selected and disabled: the item is listed and counted but clean skips
                // it.
                historyItem.setLevel(-1);
                historyItem.setLabel(null);
                historyItem.setSelected(true);
                historyItem.setEnabled(false);
                historyItem.setAppName(this.context.getString(R.string.search_history));
                synchronized (this.items) {
                    this.items.add(historyItem);
                    if (this.listener != null) {
                        this.listener.onPrivacyItemFound(getCleanerType(), historyItem);
                    }
                }
            }
        }
    }

    @Override
    public int getSkippedCount() {
        int n = 0;
        synchronized (this.items) {
            for (PriHistoryItem item : this.items) {
                if (item.isEnabled()) {
                    // Sums the levels of enabled items only; clipboard (1) plus a provider at 5
                    // gives 6, with the disabled YOUTUBE_PACKAGE item left out.
                    n += item.getLevel();
                }
            }
        }
        return n;
    }

    public void addPhoneSearchItem() {
        if (!this.cancelled) {
            // The phone-search item is selected and disabled with rank 1, so clean leaves it in
            // place; its level is never set here.
            if (hasSearchSettingsActivity()) {
                PriHistoryItem historyItem = new PriHistoryItem();
                historyItem.setPackageName(this.context.getString(R.string.phone_search));
                historyItem.setDescription(this.context.getString(R.string.phone_search));
                historyItem.setAppName(this.context.getString(R.string.search_history));
                historyItem.setSelected(true);
                historyItem.setEnabled(false);
                historyItem.setRank(1);
                synchronized (this.items) {
                    this.items.add(historyItem);
                    if (this.listener != null) {
                        this.listener.onPrivacyItemFound(getCleanerType(), historyItem);
                    }
                }
            }
        }
    }

    @Override
    public void execute() {
        // Only raises the cancel flag; scan steps not yet started do nothing and the provider loop
        // stops at its next check.
        this.cancelled = true;
    }

    @Override
    public int getScannedCount() {
        int n = 0;
        synchronized (this.items) {
            for (PriHistoryItem item : this.items) {
                // Counts unselected items: the clipboard item is always unselected and the
                // YOUTUBE_PACKAGE and phone-search items always selected, while provider items
                // keep PriHistoryItem's default.
                if (!item.isSelected()) {
                    n++;
                }
            }
        }
        return n;
    }

    private void removeItem(PriHistoryItem item) {
        synchronized (this.items) {
            // Matching uses List.contains and remove, so an item no longer in the list is ignored.
            if (this.items.contains(item)) {
                this.items.remove(item);
            }
        }
    }

    final void deleteHistory(PriHistoryItem item) {
        // Items without a path are matched by description or rank: VENDING_PACKAGE clears the
        // whole suggestion history, rank 3 clears the clipboard, and anything else is only logged.
        // Items with a path, as provider items have, clear that authority's history.
        if (item.getPath() == null || item.getPath().length() <= 0) {
            String description = item.getDescription();
            if (description.equals(VENDING_PACKAGE)) {
                this.searchSuggestions.clearSearchHistory();
            } else if (item.getRank() == 3) {
                clearClipboard();
            }
        } else {
            this.searchSuggestions.clearAuthorityHistory(item.getPath());
        }
        // Logged for every item, including those for which nothing was cleared; dbid is the _id
        // stored by scanSearchHistory, or whatever count other items hold.
        PrivacyLogger.logPrivacy(new StringBuilder("Remove History --> dbid:").append(Integer.toString(item.getCount())).append(" ").append(item.getDescription()).toString());
    }

    /**
     * Deletes on the calling thread, unlike clean, then reports the cleaned item to the listener.
     */
    public void deleteItem(PriHistoryItem item) {
        // Deleting before removing means an exception from deleteHistory leaves the item in the
        // list and sends no callback.
        deleteHistory(item);
        removeItem(item);
        if (this.listener != null) {
            this.listener.onPrivacyItemCleaned(getCleanerType(), item);
        }
    }
}
