/*
 * Builds the white-list screen from WhitelistManager's five stored lists and writes each box
 * change straight back to the manager. onCreate gets the manager, then loadGroups makes one
 * WhitelistEntry per stored path, buckets them by type and hands one header item per non-empty
 * type to WhiteListAdapter. The groups map keeps each header item with the same list object the
 * adapter gets, so a checked flag set on a row's entry is the one handleEvent reads. The removed
 * set means each box change reaches the manager at most once in each direction.
 */
package com.miui.cleaner.whitelist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clean.HolderWrapper;
import clean.EventHandler;

import com.miui.cleaner.common.base.BaseActivity;
import com.miui.cleaner.go.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import whitelist.WhiteListAdapter;
import whitelist.WhiteListItem;
import whitelist.WhiteListTypeComparator;
import whitelist.WhitelistType;

/**
 * The white-list screen, opened by the main screen's settings button: the entries the user kept
 * out of scans, grouped by type. Unchecking an entry (event 2024) takes it out of the white list,
 * so the next scan finds it again; checking it again puts it back.
 */
public class WhiteListActivity extends BaseActivity implements EventHandler {

    /**
     * The only id handleEvent acts on; every other id returns at once.
     */
    public static final int EVENT_CHECK_CHANGED = 2024;

    private WhitelistManager manager;
    private WhiteListAdapter adapter;
    /**
     * Header item to entry list, in the sorted display order; filled by loadGroups and walked by
     * handleEvent.
     */
    private final Map<WhiteListItem, List<WhitelistEntry>> groups = new LinkedHashMap<>();
    /**
     * Entries this screen has unchecked and deleted from the manager; HashSet matching is by
     * identity, since WhitelistEntry defines no equals or hashCode.
     */
    private final Set<WhitelistEntry> removed = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        initActionBar(getString(R.string.white_list_title), getResources().getColor(R.color.main_background), null);
        // Must be set before loadGroups, which reads every list from it.
        manager = WhitelistManager.getInstance(this);
        List<HolderWrapper<WhiteListItem, WhitelistEntry>> data = loadGroups();
        // The empty view shows only when no type had any entry with a non-null path.
        findViewById(R.id.white_list_empty).setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.white_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WhiteListAdapter(this, data, this);
        list.setAdapter(adapter);
    }

    private List<HolderWrapper<WhiteListItem, WhitelistEntry>> loadGroups() {
        Map<WhitelistType, List<WhitelistEntry>> byType = new LinkedHashMap<>();
        for (WhitelistManager.CacheWhiteEntry e : manager.getCacheEntries()) {
            addEntry(byType, WhitelistType.CACHE, e.dirPath, e.pkgName, e.desc);
        }
        for (WhitelistManager.AdWhiteEntry e : manager.getAdEntries()) {
            addEntry(byType, WhitelistType.AD, e.dirPath, null, e.name);
        }
        for (WhitelistManager.ResidualWhiteEntry e : manager.getResidualEntries()) {
            addEntry(byType, WhitelistType.RESIDUAL, e.dirPath, null, e.descName);
        }
        for (WhitelistManager.ApkWhiteEntry e : manager.getApkEntries()) {
            addEntry(byType, WhitelistType.APK, e.dirPath, null, e.appName);
        }
        for (String path : manager.getLargeFilePaths()) {
            // Large files carry only a path, so the row title is its last element, e.g.
            // /sdcard/Movies/a.mp4 gives a.mp4.
            addEntry(byType, WhitelistType.LARGE_FILE, path, null, new File(path).getName());
        }
        List<WhiteListItem> items = new ArrayList<>();
        // Only types that received at least one entry get a header, and each starts checked
        // because every listed path is still in the white list.
        for (WhitelistType type : byType.keySet()) {
            WhiteListItem item = new WhiteListItem();
            item.setType(type);
            item.setTitle(getString(groupTitle(type)));
            item.setChecked(true);
            items.add(item);
        }
        Collections.sort(items, new WhiteListTypeComparator());
        List<HolderWrapper<WhiteListItem, WhitelistEntry>> data = new ArrayList<>();
        for (WhiteListItem item : items) {
            List<WhitelistEntry> entries = byType.get(item.getType());
            // The same list object goes into groups and into the wrapper, which is how handleEvent
            // sees the rows' checked flags.
            groups.put(item, entries);
            data.add(new HolderWrapper<>(item, entries, true));
        }
        return data;
    }

    private static void addEntry(Map<WhitelistType, List<WhitelistEntry>> byType, WhitelistType type,
                                 String path, String pkg, String title) {
        // Records without a path are dropped, since the path is the key that delete and insert
        // pass to the manager.
        if (path == null) {
            return;
        }
        List<WhitelistEntry> entries = byType.get(type);
        if (entries == null) {
            entries = new ArrayList<>();
            byType.put(type, entries);
        }
        // An empty or null title falls back to the path, so a row always has text; this
        // constructor leaves the entry checked.
        entries.add(new WhitelistEntry(type, path, pkg, TextUtils.isEmpty(title) ? path : title));
    }

    private static int groupTitle(WhitelistType type) {
        switch (type) {
            case CACHE:
                return R.string.white_list_group_cache;
            case AD:
                return R.string.white_list_group_ad;
            case RESIDUAL:
                return R.string.white_list_group_residual;
            case APK:
                return R.string.white_list_group_apk;
            default:
                return R.string.white_list_group_large_file;
        }
    }

    /**
     * 2024 comes from an entry row whose box changed, with the entry's type: each entry of that
     * type is taken out of, or put back into, the white list to match its box.
     */
    @Override
    public void handleEvent(int id, Object arg) {
        if (id != EVENT_CHECK_CHANGED) {
            return;
        }
        for (Map.Entry<WhiteListItem, List<WhitelistEntry>> group : groups.entrySet()) {
            WhiteListItem item = group.getKey();
            // Compared by reference, so arg has to be the WhitelistType constant itself; an arg of
            // any other class matches no group.
            if (item.getType() != arg) {
                continue;
            }
            boolean allChecked = true;
            for (WhitelistEntry entry : group.getValue()) {
                // removed.add is true only the first time an unchecked entry is seen, and
                // removed.remove only for an entry this screen deleted. Example: unchecking A
                // deletes it, a second event while A is still unchecked does nothing, and
                // re-checking A inserts it once.
                if (!entry.isChecked() && removed.add(entry)) {
                    delete(entry);
                } else if (entry.isChecked() && removed.remove(entry)) {
                    insert(entry);
                }
                // The header stays checked only while every entry of its type is; one unchecked
                // entry clears it.
                allChecked &= entry.isChecked();
            }
            item.setChecked(allChecked);
            adapter.updateChecked(item, false);
        }
    }

    private void delete(WhitelistEntry entry) {
        String path = entry.getPath();
        // There is no default branch, so an entry of a type outside these five leaves the manager
        // untouched.
        switch (entry.getType()) {
            case CACHE:
                manager.deleteCachePath(path);
                break;
            case AD:
                manager.deleteAdPath(path);
                break;
            case RESIDUAL:
                manager.deleteResidualPath(path);
                break;
            case APK:
                manager.deleteApkPath(path);
                break;
            case LARGE_FILE:
                manager.deleteLargeFilePath(path);
                break;
        }
    }

    private void insert(WhitelistEntry entry) {
        String path = entry.getPath();
        // Rebuilds the stored record from the row's path, title and package alone; for a cache
        // entry the title is the stored desc, or the path when desc was empty, and the other
        // arguments go in as null.
        String title = String.valueOf(entry.getTitle());
        switch (entry.getType()) {
            case CACHE:
                manager.insertCachePath(null, path, entry.getPackageName(), null, title);
                break;
            case AD:
                manager.insertAdPath(title, path);
                break;
            case RESIDUAL:
                manager.insertResidualPath(title, path, null);
                break;
            case APK:
                manager.insertApkPath(path, title);
                break;
            case LARGE_FILE:
                manager.insertLargeFilePath(path);
                break;
        }
    }
}
