/*
 * Mutable bean that the APK scan fills through setters for one found archive: its path, name, size
 * and modification time, the package, label and version the archive declares, and fields that
 * place it against the installed app and carry its white-list, display and check settings. No
 * field is set by construction, so each stays null, 0 or false until its setter runs.
 */
package com.valvitia.junk.bean;

/**
 * An APK file found by the APK scan: the file's own data, what its archive declares, and how it
 * stands against the installed app of the same package.
 */
public class APKModel {
    private String path;
    private String fileName;
    private long size;
    private long modifyTime;
    private String packageName;
    private String title;
    private String version;
    private int versionCode;
    /**
     * Held beside versionCode; the class only stores both and compares nothing.
     */
    private int appVersionCode;
    private boolean installedByApkName;
    /** 0 older than the installed app, 1 same version, 2 newer. */
    private int apkInstallStatus;
    /** 2 its package is installed, 4 it is not. */
    private int type;
    /**
     * isWhiteFile, displayType and checkType take the three kinds of value a
     * JunkItemInfo.CheckInfo carries, each through its own setter.
     */
    private boolean isWhiteFile;
    private int displayType;
    private int checkType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Stored apart from path; it is not derived from the path here.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setInstalledByApkName(boolean installedByApkName) {
        this.installedByApkName = installedByApkName;
    }

    public void setApkInstallStatus(int apkInstallStatus) {
        this.apkInstallStatus = apkInstallStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsWhiteFile(boolean isWhiteFile) {
        this.isWhiteFile = isWhiteFile;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }
}
