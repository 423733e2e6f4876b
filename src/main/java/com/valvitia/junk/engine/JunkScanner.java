/*
 * Contract for a junk scanner: it holds a SettingsAccessor, reports a STATE_ value through
 * getStatus, and exposes the items it found, grouped by data type. A ProgressListener receives
 * progress, found items, per-type sizes, errors and completion.
 */
package com.valvitia.junk.engine;

import com.valvitia.junk.bean.JunkInfoBase;

import java.util.List;
import java.util.Map;

/**
 * Interface describing the junk scan contract.
 */
public interface JunkScanner {

    void setConfig(SettingsAccessor config);
    SettingsAccessor getConfig();

    int STATE_IDLE = 0;
    int STATE_SCANNING = 1;
    int STATE_CLEANING = 2;
    int STATE_FINISHED = 4;

    interface ProgressListener {
        int EVENT_PROGRESS = 1;
        int EVENT_ITEM = 2;
        int EVENT_SIZE = 3;

        void onProgress(int type, long value);
        void onItemFound(JunkInfoBase item);
        void onSizeCounted(IJunkRequest.EM_JUNK_DATA_TYPE type, long size);
        void onError(String error);
        /**
         * Receives the scanner itself, so the listener can read its status and junk map.
         */
        void onFinished(JunkScanner scanner);
    }

    int getStatus();
    Map<IJunkRequest.EM_JUNK_DATA_TYPE, List<JunkInfoBase>> getJunkMap();

    ProgressListener getProgressListener();
}
