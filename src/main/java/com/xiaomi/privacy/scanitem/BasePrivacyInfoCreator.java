/*
 * Parcelable.Creator for BasePrivacyInfo. The untyped createFromParcel and newArray hand off to
 * typed helpers, and createArray returns an array of the requested size whose slots are all null.
 */
package com.xiaomi.privacy.scanitem;

import android.os.Parcel;
import android.os.Parcelable;

final class BasePrivacyInfoCreator implements Parcelable.Creator {
    BasePrivacyInfoCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createInfo(parcel);
    }

    public BasePrivacyInfo createInfo(Parcel parcel) {
        return null;
    }

    @Override
    public Object[] newArray(int size) {
        return this.createArray(size);
    }

    public BasePrivacyInfo[] createArray(int size) {
        return new BasePrivacyInfo[size];
    }
}
