/*
 * Rebuilds BrowserItem objects from a parcel. Each nested record is handed to
 * BrowserDataItem.CREATOR, so the header, the items and the trailing fields are all read in one
 * pass through the parcel.
 */
package com.xiaomi.privacy.scanitem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class BrowserItemCreator implements Parcelable.Creator {
    BrowserItemCreator() {}

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    // fields are read in the order BrowserItem.writeToParcel writes them
    public BrowserItem createItem(Parcel parcel) {
        BrowserItem item = new BrowserItem();
        item.setTitle(parcel.readString());
        item.setSummary(parcel.readString());
        item.setUrl(parcel.readString());
        int size = parcel.readInt();
        // A count of 0 yields an empty items list.
        if(size != 0) {
            ArrayList<BrowserDataItem> list = new ArrayList<>();
            int i = 0;
            // Reads exactly size nested records, and each call moves the parcel past one
            // BrowserDataItem's fields. A negative count would never equal i, so the loop depends
            // on the writer's non-negative list size.
            while(i != size) {
                list.add((BrowserDataItem) BrowserDataItem.CREATOR.createFromParcel(parcel));
                ++i;
            }

            item.setItems(list);
        } else {
            item.setItems(new ArrayList<BrowserDataItem>());
        }

        item.setPriority(parcel.readInt());
        // Only a stored 1 counts as true, which matches the 1 or 0 that BrowserItem writes for
        // checked and visible.
        boolean checked = parcel.readInt() == 1;
        item.setChecked(checked);
        item.setVisible(parcel.readInt() == 1);
        item.setPosition(parcel.readInt());
        return item;
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public BrowserItem[] createArray(int size) {
        return new BrowserItem[size];
    }
}
