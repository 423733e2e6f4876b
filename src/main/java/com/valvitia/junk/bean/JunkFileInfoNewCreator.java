/*
 * Parcelable creator for JunkFileInfoNew that delegates each parcel to its parcel constructor and
 * allocates typed arrays of the requested length.
 */
package com.valvitia.junk.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class JunkFileInfoNewCreator implements Parcelable.Creator<JunkFileInfoNew> {

    @Override
    public JunkFileInfoNew createFromParcel(Parcel in) {
        return new JunkFileInfoNew(in);
    }

    @Override
    public JunkFileInfoNew[] newArray(int size) {
        return new JunkFileInfoNew[size];
    }
}
