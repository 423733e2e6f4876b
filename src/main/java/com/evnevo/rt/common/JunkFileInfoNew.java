/*
 * Parcelable that holds a total size and a list of path strings; writeToParcel and the Parcel
 * constructor must keep the same order, the long first and then the list.
 */
package com.evnevo.rt.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JunkFileInfoNew implements Parcelable {

    public long totalSize;
    public ArrayList<String> paths = new ArrayList<String>();

    public JunkFileInfoNew() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalSize);
        dest.writeList(paths);
    }

    public static final Creator CREATOR = new JunkFileInfoNewCreator();


    /**
     * Any read error is swallowed, so whatever was not read keeps its default: totalSize stays 0
     * and paths stays the initial empty list.
     */
    public JunkFileInfoNew(Parcel in) {
        try {
            totalSize = in.readLong();
            paths = in.readArrayList(String.class
                    .getClassLoader());

        } catch (Exception e) {
        }
    }

}
