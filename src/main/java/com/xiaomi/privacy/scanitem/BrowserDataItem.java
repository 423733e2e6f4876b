/*
 * A single browser record, such as a history entry, bookmark or folder, told apart by its type
 * code. It holds a title, URL, extra text, raw byte data and a timestamp. writeToParcel writes the
 * fields in a fixed order, and BrowserDataItemCreator, installed as CREATOR in the static block,
 * reads them back in that same order. BrowserItem writes these records inline inside its own
 * parcel.
 */
package com.xiaomi.privacy.scanitem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BrowserDataItem implements Parcelable{
    final public static int TYPE_BOOKMARK = 2;
    /**
     * Assigned once in the static initializer below. BrowserItemCreator reads each nested record
     * through it.
     */
    public static Creator CREATOR;
    final public static int TYPE_UNKNOWN = 0;
    final public static int TYPE_FOLDER = 3;
    final public static int TYPE_HISTORY = 1;

    private byte[] data;
    private String extra;
    private long timestamp;
    private String url;
    private String title;
    private int type= 0;

    static {
        BrowserDataItem.CREATOR = new BrowserDataItemCreator();
    }

    public BrowserDataItem()
    {

    }

    public boolean isBookmark() {
        // Compares with the literal 2, the value of TYPE_BOOKMARK; isFolder does the same with 3,
        // the value of TYPE_FOLDER.
        return this.getType() == 2 ? true : false;
    }

    public boolean isFolder() {
        return this.getType() == 3 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return this.title;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getUrl() {
        return this.url;
    }

    public String getExtra() {
        return this.extra;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Date reads timestamp as milliseconds since the epoch. A null field prints as the text
        // "null".
        return this.title + "\n" + this.url + "\n" + this.extra + "\n" + new Date(this.getTimestamp());
    }

    public int getType() {
        return this.type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.url);
        // The order here is title, url, type, data length and bytes, timestamp, extra. It must
        // match BrowserDataItemCreator.createItem exactly, or every later field is read from the
        // wrong place.
        parcel.writeInt(this.type);
        // data is written with a length prefix; 0 stands for no data
        if((this.data == null) || (this.data.length == 0)) {
            // Null and empty arrays both write 0, so an empty array comes back as null after a
            // round trip.
            parcel.writeInt(0);
        }
        else {
            parcel.writeInt(this.data.length);
            parcel.writeByteArray(this.data);
        }

        parcel.writeLong(this.timestamp);
        parcel.writeString(this.extra);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }
}
