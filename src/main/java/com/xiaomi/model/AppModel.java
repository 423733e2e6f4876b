/*
 * Describes one installed application as a serializable bean whose fields are set one by one
 * through setters and read back unchanged. Instances sort by name using Chinese-locale collation.
 */
package com.xiaomi.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

public class AppModel implements Serializable, Comparable<AppModel> {
	
    /**
     * A fixed serial version lets previously serialized instances stay readable; changing it
     * breaks deserialization of stored objects.
     */
    private static final long serialVersionUID = -6665713355081465148L;
    private String appId;
    private String dataDir;
    private long size;
    private int id;
    private String name;
    private String packageName;
    private String publicSourceDir;
    private int storage;
    /**
     * Stays -1 until setCount is called, which keeps it distinct from a count that was set to
     * zero.
     */
    private long count = -1;

    public String getAppId() {
        return appId;
    }

    public long getCount() {
        return count;
    }

    public String getDataDir() {
        return dataDir;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPublicSourceDir() {
        return publicSourceDir;
    }

    public long getSize() {
        return size;
    }

    public int getStorage() {
        return storage;
    }

    public void setAppId(String str) {
        appId = str;
    }

    public void setCount(long j) {
        count = j;
    }

    public void setDataDir(String str) {
        dataDir = str;
    }

    public void setId(int i) {
        id = i;
    }

    public void setName(String str) {
        name = str;
    }

    public void setPackageName(String str) {
        packageName = str;
    }

    public void setPublicSourceDir(String str) {
        publicSourceDir = str;
    }

    public void setSize(long j) {
        size = j;
    }

    public void setStorage(int i) {
        storage = i;
    }

    /**
     * Compares names by locale collation rules rather than by char code, and fetches a Collator on
     * every call, which a sort makes many times.
     */
    public int compareTo(AppModel appModel) {
        return Collator.getInstance(Locale.CHINA).compare(name, appModel.name);
    }
}
