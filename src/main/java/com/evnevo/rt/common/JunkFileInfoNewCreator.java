/*
 * Parcelable.Creator for JunkFileInfoNew: createFromParcel rebuilds an object through its Parcel
 * constructor, and newArray allocates an empty typed array.
 */
package com.evnevo.rt.common;

import android.os.Parcel;
import android.os.Parcelable;

final class JunkFileInfoNewCreator implements Parcelable.Creator {

    @Override
    public JunkFileInfoNew createFromParcel(Parcel in) {
        return new JunkFileInfoNew(in);
    }

    @Override
    public JunkFileInfoNew[] newArray(int size) {
        return new JunkFileInfoNew[size];
    }
}
