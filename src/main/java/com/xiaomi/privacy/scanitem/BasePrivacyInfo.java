/*
 * Abstract Parcelable root for privacy scan results; each subclass passes its INFO_TYPE to the
 * constructor, and the shared CREATOR is a BasePrivacyInfoCreator.
 */
package com.xiaomi.privacy.scanitem;

import android.os.Parcelable;

/**
 * Base of every privacy scan item; each item names its kind through INFO_TYPE.
 */
public abstract class BasePrivacyInfo implements Parcelable {
    public enum INFO_TYPE {
        APP_DATA_INFO,
        BROWSER_INFO_ITEM,
        HISTORY_INFO_ITEM,
        SMS_INFO,
        CALL_LOG_INFO
    }

    public static final Parcelable.Creator CREATOR = new BasePrivacyInfoCreator();

    /**
     * Set once at construction and never changed afterwards.
     */
    private final INFO_TYPE infoType;

    public BasePrivacyInfo(INFO_TYPE infoType) {
        this.infoType = infoType;
    }
}
