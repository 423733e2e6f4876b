/*
 * Result bean that accumulates the paths, counts, sizes, media and sub-folder lists of one SD-card
 * find, creating lists on first use except the always-present pathList. Size and file count keep
 * their first value as the original, and mergeResult folds another result's paths, size and counts
 * into this one while keeping that result in a list. Results sort by size, largest first.
 */
package com.valvitia.junk.bean;

import android.text.TextUtils;

import com.valvitia.junk.engine.IJunkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder-level find of the SD-card scans (a leftover, temp or ad folder, or a big file): its
 * path(s), display names, counts and the cloud rule it came from. getType is 0 leftover, 1 temp
 * folder, 2 advertisement. Merged results hold the results merged into them.
 */
public class SDcardRubbishResult extends JunkInfoBase {
    private int type;
    private String strDirPath;
    private String chineseName;
    private String apkName;
    private String whiteListKey;
    private int signId;
    private String alertInfo;
    /**
     * Final and created with the object, so getPathList never returns null; fileList stays null
     * until the first addFile.
     */
    private final List<String> pathList = new ArrayList<>();
    private List<String> fileList;
    private long filesCount;
    private long foldersCount;
    /**
     * -1 means no original captured yet; the first setSize or setFilesCount call with a value of 0
     * or more fills it.
     */
    private long oriSize = -1L;
    private long oriFilesCount = -1L;
    private int videoNum;
    private int imageNum;
    private int audioNum;
    private List<MediaFile> mediaList;
    private boolean hasFileCantDelete;
    private int cleanType;
    private int cleanFileFlag;
    private byte resultSource;
    private byte haveNotCleaned;
    private boolean isFromCloudEngine;
    private int rubbishCleanTime;
    private boolean secondSdCardRubbish;
    private List<String> filterSubFolderList;
    private List<SDcardRubbishResult> rubbishResult;

    public SDcardRubbishResult(IJunkRequest.EM_JUNK_DATA_TYPE junkDataType) {
        super(junkDataType);
    }

    /** The Chinese (display) name, else the apk name. */
    @Override
    public String getName() {
        return !TextUtils.isEmpty(chineseName) ? chineseName : apkName;
    }

    @Override
    public int compareTo(JunkInfoBase another) {
        // Arguments reversed for descending order: sizes 10 and 30 give Long.compare(30, 10) > 0,
        // so the 30 sorts first; Long.compare avoids the overflow a subtraction could hit.
        return Long.compare(another.getSize(), getSize());
    }

    public boolean isEmpty() {
        // Looks only at the path and file lists; size, counts and media are ignored.
        return pathList.isEmpty() && (fileList == null || fileList.isEmpty());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStrDirPath() {
        return strDirPath;
    }

    public void setStrDirPath(String strDirPath) {
        this.strDirPath = strDirPath;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void SetWhiteListKey(String whiteListKey) {
        this.whiteListKey = whiteListKey;
    }

    public String getWhiteListKey() {
        return whiteListKey;
    }

    public int getSignId() {
        return signId;
    }

    public void setSignId(int signId) {
        this.signId = signId;
    }

    public String getAlertInfo() {
        return alertInfo;
    }

    public void setAlertInfo(String alertInfo) {
        this.alertInfo = alertInfo;
    }

    public void addPathList(String path) {
        // Duplicates are kept; nothing checks for a path already present.
        pathList.add(path);
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void addFile(String path) {
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.add(path);
    }

    public long getFilesCount() {
        return filesCount;
    }

    /** The first count (and size) set is kept as the original, reported to the cloud. */
    public void setFilesCount(long filesCount) {
        this.filesCount = filesCount;
        // A negative count is not captured, so a later call sets the original again.
        if (oriFilesCount < 0) {
            oriFilesCount = filesCount;
        }
    }

    @Override
    public void setSize(long size) {
        super.setSize(size);
        // Example: setSize(100) then setSize(40) leaves size 40 and getOriSize 100.
        if (oriSize < 0) {
            oriSize = size;
        }
    }

    public void setFoldersCount(long foldersCount) {
        this.foldersCount = foldersCount;
    }

    public long getFoldersCount() {
        return foldersCount;
    }

    public long getOriSize() {
        // Falls back to the current size while no original was captured.
        return oriSize < 0 ? getSize() : oriSize;
    }

    public long getOriFilesCount() {
        return oriFilesCount < 0 ? filesCount : oriFilesCount;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public void setAudioNum(int audioNum) {
        this.audioNum = audioNum;
    }

    public void addMediaList(List<MediaFile> list) {
        // A null list is ignored; the media list is created on first use and appended to, so
        // repeated lists add duplicates.
        if (list == null) {
            return;
        }
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.addAll(list);
    }

    public void setHasFileCantDelete(boolean hasFileCantDelete) {
        this.hasFileCantDelete = hasFileCantDelete;
    }

    public int getCleanType() {
        return cleanType;
    }

    public void setCleanType(int cleanType) {
        this.cleanType = cleanType;
    }

    public int getCleanFileFlag() {
        return cleanFileFlag;
    }

    public void setCleanFileFlag(int cleanFileFlag) {
        this.cleanFileFlag = cleanFileFlag;
    }

    public byte getResultSource() {
        return resultSource;
    }

    public void setResultSource(byte resultSource) {
        this.resultSource = resultSource;
    }

    public byte getHaveNotCleaned() {
        return haveNotCleaned;
    }

    public void setHaveNotCleaned(byte haveNotCleaned) {
        this.haveNotCleaned = haveNotCleaned;
    }

    public boolean getIsFromCloudEngine() {
        return isFromCloudEngine;
    }

    public void setIsFromCloudEngine(boolean isFromCloudEngine) {
        this.isFromCloudEngine = isFromCloudEngine;
    }

    public void setRubbishCleanTime(int days) {
        this.rubbishCleanTime = days;
    }

    public void set2ndSdCardRubbishFlag(boolean secondSdCardRubbish) {
        this.secondSdCardRubbish = secondSdCardRubbish;
    }

    public void addFilterSubFolderList(List<String> list) {
        // Same create-on-first-use, append-only pattern as addMediaList.
        if (list == null) {
            return;
        }
        if (filterSubFolderList == null) {
            filterSubFolderList = new ArrayList<>();
        }
        filterSubFolderList.addAll(list);
    }

    /** The results merged into this one (null when none were). */
    public List<SDcardRubbishResult> getRubbishResult() {
        return rubbishResult;
    }

    /** Adds another result's paths, counts and size to this one and keeps it in getRubbishResult. */
    public void mergeResult(SDcardRubbishResult other) {
        if (other == null) {
            return;
        }
        if (rubbishResult == null) {
            rubbishResult = new ArrayList<>();
        }
        // other is kept by reference and left unchanged; merging it twice adds its paths, size and
        // counts twice.
        rubbishResult.add(other);
        // Only paths move over; other's files, media, sub-folder lists and names stay with other.
        pathList.addAll(other.pathList);
        // Size and file count go through their setters, so their originals are captured here when
        // this result had none, while foldersCount is summed directly. Example: size 100 merged
        // with 50 gives 150, and getOriSize stays 100.
        setSize(getSize() + other.getSize());
        setFilesCount(filesCount + other.filesCount);
        foldersCount += other.foldersCount;
    }
}
