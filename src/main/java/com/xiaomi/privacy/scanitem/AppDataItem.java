/*
 * Holds one app's entry in a privacy scan: package name, label, title, size, count, timestamp and
 * a selection flag, all filled through plain setters after construction. The superclass gets the
 * fixed APP_DATA_INFO type tag in the constructor. The Context given at construction is used only
 * by loadIcon, which passes it with iconPath to PackageInfoHelper to get a Drawable.
 */
package com.xiaomi.privacy.scanitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.xiaomi.packages.util.PackageInfoHelper;

public class AppDataItem extends BasePrivacyInfo {
    final public static int TYPE_ALTERNATE = 1;
    final public static int TYPE_DEFAULT = 0;
    
    private String iconPath;
    private String label;
    private long timestamp;
    /**
     * count and size start at 0 and keep that value until their setters are called; the other
     * fields start at Java defaults, so the strings are null and selected is false.
     */
    private int count= 0;
    private boolean selected;
    private String packageName;
    private String title;
    private int size= 0;
    private Context context;

    /**
     * The context is kept only so loadIcon can reach the package manager.
     */
    public AppDataItem(Context context) {
        super(BasePrivacyInfo.INFO_TYPE.APP_DATA_INFO);
        this.context = context;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTitle() {
        return this.title;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    /**
     * Each call loads the icon of the package named by iconPath.
     */
    public Drawable loadIcon() {
        // Nothing is cached, so every call repeats the lookup. packageName is not used here, so
        // setIconPath must be called with the package to show before the icon is loaded.
        return PackageInfoHelper.getPackageIcon(this.context, this.iconPath);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
