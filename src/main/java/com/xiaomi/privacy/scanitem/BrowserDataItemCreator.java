/*
 * Rebuilds a BrowserDataItem from a parcel by reading the fields in the order
 * BrowserDataItem.writeToParcel writes them. BrowserDataItem installs it as its CREATOR.
 */
package com.xiaomi.privacy.scanitem;

import android.os.Parcel;
import android.os.Parcelable;

final class BrowserDataItemCreator implements Parcelable.Creator {
    BrowserDataItemCreator() {}

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    public BrowserDataItem createItem(Parcel parcel) {
        BrowserDataItem item = new BrowserDataItem();
        item.setTitle(parcel.readString());
        item.setUrl(parcel.readString());
        item.setType(parcel.readInt());
        int length = parcel.readInt();
        // A length of 0 leaves data null. Any other length allocates a buffer of that size, which
        // readByteArray fills.
        if(length != 0) {
            byte[] bytes = new byte[length];
            parcel.readByteArray(bytes);
            item.setData(bytes);
        }
        item.setTimestamp(parcel.readLong());
        item.setExtra(parcel.readString());
        return item;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public BrowserDataItem[] createArray(int size) {
        return new BrowserDataItem[size];
    }
}
