package com.miui.cleaner.manager.engine.mi.scanner;

import android.content.Context;

import com.miui.cleaner.manager.engine.AbsEngine;

import app.clean.model.ScanItem;

/**
 * Base for one scan pass; run() lets a subclass be handed to an executor or thread, and
 * startScan() does the work on the calling thread.
 */
abstract public class AbsScanner implements Runnable {
    public interface ScanListener {
        // cleaner framework, notify common type start
        public void onTypeScanStarted(int type);

        // notify common type finished
        public void onTypeScanFinished(int type);

        // notify a found target
        public void onTargetScan(int type, String name, ScanItem target);

        // notify the item currently being scanned
        public boolean onScan(int type, String name);

        /**
         * report scanned file size from an engine
         */
        public void onTargetScanFileSize(AbsEngine engine, int engineType, String target, long cleanSize, int fileCount, boolean isTarget);
    }

    private Context mContext;
    /**
     * Set by cancelScan() and only polled by subclasses between items, so a scan stops at the next
     * check, not at once.
     */
    protected boolean mIsCanceled = false;
    protected ScanListener mScanListener;

    public AbsScanner(Context context, ScanListener scanListener) {
        mContext = context;
        mScanListener = scanListener;
    }

    public abstract void startScan();

    /**
     * Cancellation is cooperative; an item already being measured still finishes.
     */
    public void cancelScan() {
        mIsCanceled = true;
    }

    @Override
    public void run() {
        startScan();
    }

    public Context getContext() {
        return mContext;
    }
}
