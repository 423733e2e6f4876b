/*
 * Turns the white-list config's cache and ad rules into scan items for rules whose files take up
 * space, and reports them to the listener between onTypeScanStarted(1024) and
 * onTypeScanFinished(1024). Cache rules are reported as type 1 and ad rules as type 8. Each rule
 * gives at most one item, and the rule's path is both the item's path and its only file.
 * Cancellation through cancelScan is polled before each rule and again just before each report.
 */
package com.miui.cleaner.manager.engine.mi.scanner;

import com.miui.cleaner.whitelist.WhitelistEntry;

import whitelist.WhiteListConfig;
import whitelist.WhitelistType;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

import app.clean.model.ScanItem;

import app.util.FileSizeUtils;

public class AdditonDirScanner extends AbsScanner {

    public AdditonDirScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
    }

    /** The white-list config's rules of the type; none when it has none. */
    private static ArrayList<WhitelistEntry> getEntries(WhitelistType type) {
        Set<WhitelistEntry> rules = WhiteListConfig.getRules(type);
        return rules == null ? new ArrayList<>() : new ArrayList<>(rules);
    }

    @Override
    public void startScan() {
        if (mScanListener != null) {
            // 1024 brackets both passes below, while the listener receives 1 or 8 as the type of
            // each found target.
            mScanListener.onTypeScanStarted(1024);
        }
        // 缓存
        {
            ArrayList<WhitelistEntry> arrayList = getEntries(WhitelistType.CACHE);
            for (WhitelistEntry item : arrayList) {
                if (mIsCanceled) {
                    break;
                }

                String path = item.getPath();
                // An empty pattern sizes the whole directory; otherwise only the files matching
                // the pattern count, so a rule can target part of a directory.
                long size = item.getPattern().isEmpty() ? FileSizeUtils.getDirSize(path) : FileSizeUtils.getMatchedSize(path, item.getPattern());
                // A rule whose size comes out as zero or less produces no item at all.
                if (size > 0) {
                    ScanItem scanTarget = new ScanItem();
                    scanTarget.setPath(path);
                    scanTarget.addFile(path);
                    scanTarget.setName(getContext().getString(item.getNameResId()));
                    scanTarget.setPackageName(item.getPackageName());
                    // Cache items keep the rule's default checked state, package and description;
                    // the ad pass below sets none of these and always checks its items.
                    scanTarget.setChecked(item.isDefaultChecked());
                    scanTarget.setDescription(getContext().getString(item.getDescriptionResId()));
                    scanTarget.setSize(size);
                    scanTarget.setType(1);
                    // Checked again after the size work, so a cancel that arrives during sizing
                    // stops the pass without reporting this rule.
                    if (mIsCanceled) {
                        break;
                    }

                    if (mScanListener != null) {
                        mScanListener.onTargetScan(1,
                                scanTarget.getPath(), scanTarget);
                    }
                }
            }
        }

        //广告文件
        {
            ArrayList<WhitelistEntry> arrayList = getEntries(WhitelistType.AD);
            for (WhitelistEntry item : arrayList) {
                if (mIsCanceled) {
                    break;
                }
                String path = item.getPath();
                long size = item.getPattern().isEmpty() ? FileSizeUtils.getDirSize(path) : FileSizeUtils.getMatchedSize(path, item.getPattern());
                if (size > 0) {
                    ScanItem scanTarget = new ScanItem();
                    scanTarget.setName(getContext().getString(item.getNameResId()));
                    scanTarget.addFile(path);
                    scanTarget.setPath(path);
                    scanTarget.setType(8);
                    scanTarget.setSize(size);
                    scanTarget.setChecked(true);
                    if (mIsCanceled) {
                        break;
                    }

                    if (mScanListener != null) {
                        mScanListener.onTargetScan(8,
                                scanTarget.getPath(), scanTarget);
                    }
                }
            }
        }
        if (mScanListener != null) {
            mScanListener.onTypeScanFinished(1024);
        }
    }
}
