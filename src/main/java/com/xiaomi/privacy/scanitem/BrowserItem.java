/*
 * Groups BrowserDataItem records under one privacy scan entry with a title, summary, URL,
 * priority, position and checked and visible flags. writeToParcel writes the three strings, then
 * an item count followed by each nested item's own fields, then priority, the two flags as 1 or 0,
 * and position. BrowserItemCreator, set as CREATOR in the static block, reads that same sequence
 * back. toString lists each nested item's trimmed URL with its type code.
 */
package com.xiaomi.privacy.scanitem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserItem extends BasePrivacyInfo {
    public static Parcelable.Creator CREATOR;
    public final static int STATE_ACTIVE = 1;
    public final static int STATE_ARCHIVED = 2;


    private String url = null;
    private String title = null;
    private String summary = null;
    private int priority = 0;
    /**
     * A raw List whose elements are cast to BrowserDataItem. It stays null after the no-argument
     * constructor until setItems is called. getItemCount and toString call into it directly, so it
     * has to be set before they are used.
     */
    private List items = null;
    private boolean visible = false;
    private boolean checked = false;
    private int position = 0;

    private int index = 0;

    static {
        BrowserItem.CREATOR = new BrowserItemCreator();
    }

    public BrowserItem() {
        super(BasePrivacyInfo.INFO_TYPE.BROWSER_INFO_ITEM);
    }

    public String getUrl() {
        return this.url;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public String getSummary() {
        return this.summary;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(this.getTitle());
        localStringBuilder.append("\n");
        localStringBuilder.append(this.getSummary());
        localStringBuilder.append("\n");
        // Each line is the item's URL with surrounding whitespace trimmed, then " # " and its
        // numeric type; for example, a bookmark gives "a.com # 2".
        Iterator localIterator = this.getItems().iterator();
        while(localIterator.hasNext()) {
            BrowserDataItem dataItem = (BrowserDataItem)localIterator.next();
            localStringBuilder.append(dataItem.getUrl().trim());
            localStringBuilder.append(" # ");
            localStringBuilder.append(dataItem.getType());
            localStringBuilder.append("\n");
        }

        return localStringBuilder.toString();
    }

    public List getItems() {
        return this.items;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.summary);
        parcel.writeString(this.url);
        Iterator localIterator;
        // Null and empty lists both write a count of 0, and the creator turns that into a new
        // empty list.
        if((this.items == null) || (this.items.isEmpty())) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(this.items.size());
            localIterator = this.items.iterator();
            // Each item writes its fields inline right after the count, with no separators, so the
            // reader must consume exactly that many items before reading priority.
            while(localIterator.hasNext()) {
                ((BrowserDataItem)localIterator.next()).writeToParcel(parcel, flags);
            }
        }

        parcel.writeInt(this.priority);
        // i starts at 1 and is used twice. j copies it when checked is true, then i itself is set
        // to 0 when visible is false. For example, checked true and visible false writes 1 and
        // then 0.
        int i = 1;
        int j;
        if(this.checked) {
            j = i;
        }
        else {
            j = 0;
        }

        parcel.writeInt(j);
        if(!this.visible) {
            i = 0;
        }

        parcel.writeInt(i);
        parcel.writeInt(this.position);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Sets every field except priority, position and index, which stay at 0. url goes through
     * setUrl, while the other fields are assigned directly.
     */
    public BrowserItem(String title, String summary, String url, boolean visible, boolean checked, ArrayList items) {
        super(BasePrivacyInfo.INFO_TYPE.BROWSER_INFO_ITEM);
        this.setUrl(url);
        this.title = title;
        this.summary = summary;
        this.visible = visible;
        this.checked = checked;
        this.items = items;
    }
}
