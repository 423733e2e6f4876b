/*
 * Abstract base for items shown in an information list: each subclass names its layout, and
 * bindView records the row position before subclass code fills the view. Items also carry a stats
 * category, test key, type, data id and temporary flag. They are Serializable with a fixed
 * serialVersionUID.
 */
package com.miui.cleaner.information.model;

import android.content.Context;
import android.view.View;

import holder.ItemViewHolder;

import java.io.Serializable;

public abstract class InformationItem implements Serializable {
    public static final String TAG = "BaseModel";
    private static final long serialVersionUID = -2190121338982417134L;
    protected String dataId;
    /**
     * Stays -1 until bindView first runs for this item.
     */
    protected int position = -1;
    private String statCategory;
    private boolean temporary = false;
    /**
     * StorageHeaderModel passes this to its event logging; it stays at this default until
     * setTestKey replaces it.
     */
    private String testKey = "default";
    private String type;

    public abstract int getLayoutId();

    public InformationItem(String statCategory) {
        this.statCategory = statCategory;
    }

    public void bindView(int position, View view, Context context) {
        this.position = position;
    }

    public ItemViewHolder createViewHolder(View convertView) {
        return new ItemViewHolder(convertView);
    }

    public String getDataId() {
        return this.dataId;
    }

    public String getStatCategory() {
        return this.statCategory;
    }

    public boolean isInternationalBuild() {
        return true;
    }

    public boolean isTemporary() {
        return this.temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public String getTestKey() {
        return this.testKey;
    }

    public void setTestKey(String key) {
        this.testKey = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
