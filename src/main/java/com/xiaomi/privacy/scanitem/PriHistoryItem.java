/*
 * Describes one privacy history entry: app name, package name, description, path, icon, label,
 * level, rank, count and enabled and selected flags. The superclass gets the HISTORY_INFO_ITEM
 * type tag. All of the state is plain fields filled by setters; the class has no logic beyond the
 * defaults its constructor sets.
 */
package com.xiaomi.privacy.scanitem;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class PriHistoryItem extends BasePrivacyInfo {
    /**
     * The MODE_ and TYPE_ constants share values: MODE_PAIR and TYPE_PAIR are both 2, and
     * MODE_GROUP and TYPE_GROUP are both 3.
     */
    final public static int MODE_GROUP = 3;
    final public static int MODE_PAIR = 2;
    final public static int MODE_SINGLE = 1;
    final public static int TYPE_PAIR = 2;
    final public static int TYPE_GROUP = 3;

    /**
     * Holds whatever Drawable setIcon stores; unlike AppDataItem, the icon is kept here rather
     * than loaded from a package on each call.
     */
    private Drawable icon;
    private String description;
    private String label;
    private int level;
    private String appName;
    private String path;
    private boolean selected;
    private boolean enabled;
    private int count;
    private String packageName;
    private int rank;

    public PriHistoryItem() {
        super(BasePrivacyInfo.INFO_TYPE.HISTORY_INFO_ITEM);
        // Package name, app name and description start as empty strings rather than null, so their
        // getters return non-null until a setter stores null. path and label start as null.
        this.packageName = "";
        this.appName = "";
        this.description = "";
        this.path = null;
        this.enabled = false;
        this.selected = false;
        // The numeric defaults differ: level starts at -1, rank at 1 and count at 0, so a fresh
        // item reports rank 1 even before setRank is called.
        this.level = -1;
        this.label = null;
        this.rank = 1;
        this.count = 0;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getRank() {
        return this.rank;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getCount() {
        return this.count;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getLevel() {
        return this.level;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public String getPath() {
        return this.path;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
