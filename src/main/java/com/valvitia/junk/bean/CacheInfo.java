/*
 * Holds one cache-cleaning result entry: its owning package, content type, file paths, sizes, file
 * lists and display texts. Name, description and warning are resolved lazily, and when srsid is
 * set each is localized once through JunkUtils, using a lookup table chosen by cacheTableType. The
 * many is...Type predicates sort contentType values into groups that overlap. compareTo orders
 * entries for sorting, with system-cache entries first and then larger sizes first.
 * getRelativePathFromFullPath strips the external storage root from a path for display.
 */
package com.valvitia.junk.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.valvitia.junk.engine.IJunkRequest;
import com.valvitia.junk.scan.SysCacheScanTask;
import com.valvitia.junk.util.FileCleaner;
import com.valvitia.junk.util.FileUtils;
import com.valvitia.junk.util.JunkUtils;
import com.valvitia.mecloud.CleanupScanner;
import com.xiaomi.junk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CacheInfo extends JunkInfoBase implements Cloneable {
    /**
     * Stored as a byte by setCacheTableTypeId; the value 3 selects the "syscache" localization
     * table, and together with cacheId it forms the personal mark.
     */
    private byte cacheTableType = 0;
    private int cacheId = 0;
    /**
     * Stays -1 until setScanType is called.
     */
    private int scanType = -1;
    private PackageInfo packageInfo;
    private String appName, description, warning;
    private int contentType;
    private String filePath;
    private int cleanTime, appCount = 1;
    private int deleteType = 0;
    /**
     * Null until first needed; the append, ensure-capacity and getter methods each create it on
     * demand.
     */
    private ArrayList<String> cleanTimeFileList;//按时间清的文件列表
    private int privacyType;
    public final static int TYPE_BIG_FILE_EXTEND_CACHE = 17;
    public final static int INFOTYPE_SYSTEMCACHE = 0;
    public final static int INFOTYPE_SYSTEMCACHEITEM = 1;
    public final static int INFOTYPE_APPCACHE = 2;
    public final static int INFOTYPE_SYSFIXEDFILE = 3;
    public final static int INFOTYPE_SYSFIXEDFIELITEM = 4;
    public final static int INFOTYPE_ROOTCACHE = 5;
    public final static int INFOTYPE_ROOTCACHEITEM = 6;
    /**
     * Holds one of the INFOTYPE_ constants; INFOTYPE_SYSTEMCACHE sorts first in compareTo, and
     * INFOTYPE_SYSTEMCACHEITEM lets getAppName look up a missing label.
     */
    private int infoType;
    private int cleanFileFlag = 0;
    /**
     * Created lazily by setFilePathInfo and keyed by path; putting the same path again replaces
     * the earlier entry.
     */
    private Map<String, FileCleaner.MediaFileEntry> filePathInfoMap;
    private boolean updateMediaStore = false;
    private boolean adv2StdItem = false;
    private long adv2StdTime = 0;
    private boolean cacheSizeSeparate = false;
    private long cacheFileNum = 0;
    private boolean canAddToPersonalCleanPlan = false;
    protected boolean mbPersonal = false;
    private ArrayList<CacheDataItem> cacheDataList = null;
    private SysCacheScanTask.CardCacheInfo sysCacheOnCardInfo;
    private int cleanTypeForWeChat = 0;
    private long cacheFolderNum = 0;
    /**
     * The value -1 turns off localization; any other value is the row id passed to the
     * localized-string lookup in the text getters.
     */
    private int srsid = -1;
    /**
     * Each flag makes its text go through localization only once, so the stored value is not
     * localized a second time.
     */
    private boolean appNameLocalized = false, descriptionLocalized = false, warningLocalized = false;
    private String personalMark = null;
    private String sysCacheOnSdCardName = null;
    private int extendType = 1;
    private int isShow = 0;
    /**
     * loadAppLabel reads this once into a local and synchronizes on the map itself; while it is
     * null, labels are loaded every time and not cached.
     */
    private volatile TreeMap<String, String> labelCache = null;
    private byte haveNotCleaned;
    private String realAppName, language;
    private byte resultSource;
    private int extraFlags = 0;
    private int needCheck = 0;

    /**
     * Values for contentType; several predicates below also test bare numbers that are not listed
     * here.
     */
    public static class CacheType {
        public final static int TYPE_1 = 1;
        public final static int IMAGE = 2;// 图片
        public final static int TYPE_3 = 3;
        public final static int TYPE_4 = 4;
        public final static int TYPE_5 = 5;
        public final static int TYPE_6 = 6;
        public final static int TYPE_7 = 7;
        public final static int TYPE_8 = 8;
        public final static int TYPE_9 = 9;
        public final static int RECEIVE_FILE = 10;//接收文件
        public final static int MUSIC = 11;//音乐
        public final static int VIDEO = 12;//视频
        public static final int TYPE_21 = 21;
        public static final int VOICE_MSG = 23;//语音
        public final static int RECEIVED_FILE = 24;// 接收文件
        public final static int DOWNLOAD_BOOK = 25;// 下载书籍
        public static final int OTHER = 22;
    }

    /**
     * Passes 1 to the base constructor.
     */
    public CacheInfo() {
        super(1);
    }

    /**
     * A null list is ignored. The first call sizes the new list to the incoming list, and
     * duplicates are kept.
     */
    public void appendAllCleanTimeFileList(List<String> list) {
        if (list == null)
            return;
        if (cleanTimeFileList == null) {
            cleanTimeFileList = new ArrayList<String>(list.size());
        }
        cleanTimeFileList.addAll(list);
    }

    /**
     * Null or empty paths are skipped, but the same path may be added more than once.
     */
    public void appendCleanTimeFileList(String file) {
        if (TextUtils.isEmpty(file))
            return;
        if (cleanTimeFileList == null) {
            cleanTimeFileList = new ArrayList<String>();
        }
        cleanTimeFileList.add(file);
    }


    /**
     * Delegates to super.clone and returns null if that throws CloneNotSupportedException.
     */
    @Override
    public Object clone() {
        CacheInfo obj = null;
        try {
            obj = (CacheInfo) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Example: type 5 or 65534 gives false, while 0, -1 or 65535 gives true.
     */
    public void configIsCanAddToPersonalCleanPlan(int type) {
        if (type > 0 && type < 65535) {
            canAddToPersonalCleanPlan = false;
            return;
        }
        canAddToPersonalCleanPlan = true;
    }

    /**
     * Returns null for a null or empty list; otherwise there is one MediaFile per item, in input
     * order, carrying its path, size and tags.
     */
    public ArrayList<MediaFile> convertSpecialList2MediaFileList(List<CacheDataItem> fileList) {
        if (fileList == null || fileList.isEmpty())
            return null;
        ArrayList<MediaFile> mediaFileList = new ArrayList<MediaFile>(fileList.size());
        MediaFile mediaFile = null;
        String tagList[] = null;
        int i = 0;
        for (CacheDataItem item : fileList) {
            mediaFile = new MediaFile();
            mediaFile.setPath(item.path);
            mediaFile.setSize(item.size);
            i = 0;
            // The counter rises when a tag is filled, so tagList holds only the filled tags; with
            // only firstTag empty, tagList[0] gets secondTag.
            if (!TextUtils.isEmpty(item.firstTag))
                i++;
            if (!TextUtils.isEmpty(item.secondTag))
                i++;
            // A new array is made for each item, so MediaFiles never share a tag array.
            if (i > 0) {
                tagList = new String[i];
                tagList[0] = TextUtils.isEmpty(item.firstTag) ? item.secondTag : item.firstTag;
                if (i == 2)
                    tagList[1] = item.secondTag;
                mediaFile.addTags(tagList);
            }
            // The suffix test is case-sensitive: "a.mp4" gets media type 3, but "a.MP4" gets 1.
            if (item.path.endsWith(".mp4")) {
                mediaFile.setMediaType(3);
            } else {
                mediaFile.setMediaType(1);
            }
            mediaFileList.add(mediaFile);
        }
        return mediaFileList;
    }

    /**
     * Does nothing for newcap <= 0; otherwise it creates or grows the list's capacity and leaves
     * its contents unchanged.
     */
    public void ensureCleanTimeFileListCapacity(int newcap) {
        if (newcap <= 0)
            return;
        if (cleanTimeFileList == null) {
            cleanTimeFileList = new ArrayList<String>(newcap);
        } else {
            cleanTimeFileList.ensureCapacity(newcap);
        }
    }

    public long getAdv2StdTime() {
        return adv2StdTime;
    }

    public ApplicationInfo getAppInfo() {
        if (packageInfo == null)
            return null;
        return packageInfo.applicationInfo;
    }

    /**
     * For a system-cache item with no name, asks JunkUtils for the label and falls back to the
     * PackageManager label; an empty result leaves appName null, so the next call tries again.
     */
    public String getAppName() {
        if (appName == null && INFOTYPE_SYSTEMCACHEITEM == infoType) {
            String label = JunkUtils.getLabelNameOut(packageInfo.applicationInfo.packageName, packageInfo);
            if (label == null) {
                label = packageInfo.applicationInfo.loadLabel(JunkUtils.getContext().getApplicationContext().getPackageManager()).toString();
            }
            if (!TextUtils.isEmpty(label)) {
                this.appName = label;
            }
        }
        // Localizes once under the "itemname" key, in the table named by getSysCacheDirName, and
        // keeps the result.
        if (appName != null && srsid != -1 && !appNameLocalized) {
            appName = JunkUtils.getLocalStringResourceOfDatabaseStringData(getSysCacheDirName(), "itemname", srsid, appName);
            appNameLocalized = true;
            setAppName(appName);
        }
        return appName;
    }

    public ArrayList<CacheDataItem> getCacheDataList() {
        return cacheDataList;
    }

    /**
     * Sums the item sizes into a long; gives 0 for a null or empty list.
     */
    public long getCacheDataListSize() {
        long size = 0;
        if (cacheDataList != null && !cacheDataList.isEmpty()) {
            for (CacheDataItem item : cacheDataList) {
                size += item.size;
            }
        }
        return size;
    }

    public long getCacheFileNum() {
        return cacheFileNum;
    }

    public long getCacheFolderNum() {
        return cacheFolderNum;
    }

    public int getCacheId() {
        return cacheId;
    }

    public byte getCacheTableType() {
        return cacheTableType;
    }

    public int getCleanFileFlag() {
        return cleanFileFlag;
    }

    public int getCleanTime() {
        return cleanTime;
    }

    /**
     * Never returns null: the empty list it creates is kept, so callers can add to the returned
     * list and the changes stay on this object.
     */
    public ArrayList<String> getCleanTimeFileList() {
        if (cleanTimeFileList == null) {
            cleanTimeFileList = new ArrayList<String>();
        }
        return cleanTimeFileList;
    }

    public int getCleanTypeForWeChat() {
        return cleanTypeForWeChat;
    }

    public int getContentType() {
        return contentType;
    }

    public int getDeleteType() {
        return deleteType;
    }

    /**
     * Trims the description before the one-time lookup under the "desc" key; a null description is
     * returned as is.
     */
    public String getDescption() {
        if (description != null && srsid != -1 && !descriptionLocalized) {
            description = JunkUtils.getLocalStringResourceOfDatabaseStringData(getSysCacheDirName(), "desc", srsid, description.trim());
            descriptionLocalized = true;
            setDescption(description);
        }
        return description;
    }

    public int getExtendType() {
        return extendType;
    }

    public String getFilePath() {
        return filePath;
    }

    public Map<String, FileCleaner.MediaFileEntry> getFilePathInfoMap() {
        return filePathInfoMap;
    }

    public byte getHaveNotCleaned() {
        return haveNotCleaned;
    }

    public int getInfoType() {
        return infoType;
    }

    public int getIsShow() {
        return isShow;
    }

    /**
     * The same codes as isImageType except 13 and 15.
     */
    private boolean isCacheImageType() {
        return contentType == CacheType.IMAGE || contentType == CacheType.TYPE_3 || contentType == CacheType.TYPE_4 || contentType == CacheType.TYPE_9;
    }

    /**
     * Only table type 3 maps to "syscache"; any other type yields an empty table name.
     */
    private String getSysCacheDirName() {
        int i = getCacheTableType();
        if (i == 3) {
            return "syscache";
        }

        return "";
    }

    @Override
    public String getName() {
        return getPackageName();
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * Gives "" when either packageInfo or its applicationInfo is null, so getName and toString
     * still work without a package.
     */
    public String getPackageName() {
        if (packageInfo == null || packageInfo.applicationInfo == null)
            return "";
        return packageInfo.applicationInfo.packageName;
    }

    /**
     * Worked once and then kept: package "pkg" with cacheId 5 gives "pkg_5", and later changes to
     * the package or id do not change it.
     */
    public String getPersonalMark() {
        if (personalMark == null)
            personalMark = getPackageName() + "_" + getCacheId();
        return personalMark;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    /**
     * Resolves the label the same way as getAppName but for any infoType and without localization;
     * an empty label is retried on the next call.
     */
    public String getRealAppName() {
        if (realAppName == null) {
            String label = JunkUtils.getLabelNameOut(packageInfo.applicationInfo.packageName, packageInfo);
            if (label == null) {
                label = packageInfo.applicationInfo.loadLabel(JunkUtils.getContext().getApplicationContext().getPackageManager()).toString();
            }
            if (!TextUtils.isEmpty(label)) {
                this.realAppName = label;
            }
        }
        return realAppName;
    }

    public String getRelativeFilePath() {
        return getRelativePathFromFullPath(filePath);
    }

    public byte getResultSource() {
        return resultSource;
    }

    @Override
    public int getScanType() {
        return scanType;
    }

    /**
     * Trims the warning before the one-time lookup under the "alertinfo" key.
     */
    public String getWarning() {
        if (warning != null && srsid != -1 && !warningLocalized) {
            warning = JunkUtils.getLocalStringResourceOfDatabaseStringData(getSysCacheDirName(), "alertinfo", srsid, warning.trim());
            warningLocalized = true;
            setWarning(warning);
        }
        return warning;
    }

    public boolean isAdv2StdItem() {
        return adv2StdItem;
    }

    /**
     * contentType 19 or TYPE_BIG_FILE_EXTEND_CACHE (17).
     */
    public boolean isApkType() {
        return contentType == 19 || contentType == TYPE_BIG_FILE_EXTEND_CACHE;
    }

    public boolean isCacheSizeSeparate() {
        return cacheSizeSeparate;
    }

    public boolean isCanAddToPersonalCleanPlan() {
        return canAddToPersonalCleanPlan;
    }

    /**
     * True if any one of the image, video, apk, map or music predicates holds.
     */
    public boolean isCheckBoxType() {
        return this.isImageType() || this.isVideoType() || this.isApkType() || this.isMapType() || this.isMusicType();
    }

    /**
     * The image codes 2, 3, 4 and 9, or OTHER (22).
     */
    public boolean isCleanCacheType() {
        return isCacheImageType() || isOtherFileType();
    }

    /**
     * 17 also satisfies isApkType, so an entry of that type counts as both.
     */
    public boolean isDownloadBookType() {
        return contentType == CacheType.DOWNLOAD_BOOK || contentType == TYPE_BIG_FILE_EXTEND_CACHE;
    }

    /**
     * Reads the raw field rather than the localized getter; null and "" both give false.
     */
    public boolean isExistWaring() {
        return !TextUtils.isEmpty(warning);
    }

    /**
     * contentType 2, 3, 4, 9, 13 or 15.
     */
    public boolean isImageType() {
        return contentType == CacheType.IMAGE || contentType == CacheType.TYPE_3 || contentType == CacheType.TYPE_4 || contentType == CacheType.TYPE_9
                || contentType == 13 || contentType == 15;
    }

    public boolean isMapType() {
        return contentType == 14;
    }

    public boolean isMbPersonal() {
        return mbPersonal;
    }

    private boolean isOtherFileType() {
        return contentType == CacheType.OTHER;
    }

    public boolean isMusicType() {
        return contentType == CacheType.MUSIC;
    }

    /**
     * True for contentType 20 or when CloudFileUtils accepts cleanFileFlag.
     */
    public boolean isPicRecycleType() {
        return contentType == 20 || CleanupScanner.CloudFileUtils.isPicRecycleFlag(cleanFileFlag);
    }

    /**
     * RECEIVED_FILE (24) or RECEIVE_FILE (10).
     */
    public boolean isReceiveFileType() {
        return contentType == CacheType.RECEIVED_FILE || contentType == CacheType.RECEIVE_FILE;
    }

    public boolean isReceivedApkType() {
        return contentType == 30;
    }

    public boolean isReceivedAudioType() {
        return contentType == 28;
    }

    public boolean isReceivedOtherType() {
        return contentType == 27;
    }

    public boolean isReceivedPictureType() {
        return contentType == 26;
    }

    public boolean isReceivedVideoType() {
        return contentType == 29;
    }

    /**
     * Only the entry with table type 0 and id 0 can match; its raw appName is compared with a
     * string resource that is loaded once and kept in sysCacheOnSdCardName.
     */
    public boolean isSysCacheOnSdCard() {
        if (getCacheTableType() == 0 && getCacheId() == 0) {
            if (sysCacheOnSdCardName == null) {
                sysCacheOnSdCardName = JunkUtils.getContext().getApplicationContext().getString(R.string.sys_cache_on_sdcard_item_name);
            }
            return sysCacheOnSdCardName.equals(appName);
        }
        return false;
    }

    public boolean isVideoType() {
        return contentType == CacheType.VIDEO;
    }

    public boolean isVoiceMsgType() {
        return contentType == CacheType.VOICE_MSG;
    }

    /**
     * Returns "" without packageInfo; otherwise it may return null when loadLabel gives null.
     */
    public String loadAppLabel(PackageManager pm) {
        String label = null;
        if (packageInfo == null)
            return "";
        // The volatile field is read once so that the lookup and the store use the same map.
        TreeMap<String, String> tmpCache = labelCache;
        if (tmpCache != null) {
            String packageName = packageInfo.applicationInfo.packageName;
            synchronized (tmpCache) {
                label = tmpCache.get(packageName);
            }
            // The lock is not held while loadLabel runs, so two threads can both load the same
            // label; only non-empty labels are stored.
            if (TextUtils.isEmpty(label)) {
                CharSequence charSequence = packageInfo.applicationInfo.loadLabel(pm);
                if (charSequence != null)
                    label = charSequence.toString();
                if (!TextUtils.isEmpty(label)) {
                    synchronized (tmpCache) {
                        tmpCache.put(packageName, label);
                    }
                }
            }
        } else {
            CharSequence charSequence = packageInfo.applicationInfo.loadLabel(pm);
            if (charSequence != null)
                label = charSequence.toString();
        }
        return label;
    }

    public boolean needUpdateMediaStore() {
        return updateMediaStore;
    }

    public void setAdv2StdItemFlag(boolean flag) {
        adv2StdItem = flag;
    }

    public void setAdv2StdTime(long adv2StdTime) {
        this.adv2StdTime = adv2StdTime;
    }

    public void setAppCount(int i) {
        appCount = i;
    }

    public void setAppName(String s) {
        this.appName = s;
    }

    public void setCacheDataList(ArrayList<CacheDataItem> cacheDataList) {
        this.cacheDataList = cacheDataList;
    }

    public void setCacheFileNum(long num) {
        this.cacheFileNum = num;
    }

    public void setCacheFolderNum(long num) {
        this.cacheFolderNum = num;
    }

    public void setCacheSizeSeparate(boolean b) {
        cacheSizeSeparate = b;
    }

    /**
     * The table type is cast to a byte, so 300 is stored as 44.
     */
    public void setCacheTableTypeId(int tableType, int id) {
        this.cacheTableType = (byte) tableType;
        this.cacheId = id;
    }

    public void setCleanFileFlag(int flag) {
        cleanFileFlag = flag;
    }

    public void setCleanTime(int i) {
        cleanTime = i;
    }

    public void setCleanTypeForWeChat(int i) {
        cleanTypeForWeChat = i;
    }

    public void setContentType(int i) {
        contentType = i;
    }

    public void setDeleteType(int i) {
        deleteType = i;
    }

    public void setDescption(String des) {
        this.description = des;
    }

    public void setExtendType(int extendType) {
        this.extendType = extendType;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Empty paths are ignored; a null entry is stored as given.
     */
    public void setFilePathInfo(String path, FileCleaner.MediaFileEntry mediaFile) {
        if (TextUtils.isEmpty(path))
            return;
        if (filePathInfoMap == null)
            filePathInfoMap = new HashMap<String, FileCleaner.MediaFileEntry>();
        filePathInfoMap.put(path, mediaFile);
    }

    public void setHaveNotCleaned(byte b) {
        haveNotCleaned = b;
    }

    public void setInfoType(int i) {
        infoType = i;
    }

    public void setIsShow(int s) {
        isShow = s;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMbPersonal(boolean mbPersonal) {
        this.mbPersonal = mbPersonal;
    }

    public void setNeedCheck(int b) {
        needCheck = b;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setPrivacyType(int type) {
        privacyType = type;
    }

    public void setResultSource(byte s) {
        resultSource = s;
    }

    @Override
    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setSrsid(int i) {
        srsid = i;
    }

    public void setUpdateMediaStore(boolean update) {
        updateMediaStore = update;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    /**
     * Example: package "pkg", id 5 and path "/sdcard/DCIM/a" print as "[pkg-5,/DCIM/a]" when
     * "/sdcard" is the storage root.
     */
    @Override
    public String toString() {
        return "[" + getPackageName() + "-" + getCacheId() + "," + getRelativeFilePath() + "]";
    }

    /**
     * Tries the absolute root, then its toString form, then the canonical path, and strips only
     * the first prefix that matches. "/storage/emulated/0/DCIM/a.jpg" becomes "/DCIM/a.jpg", with
     * the leading slash kept; null and non-matching paths are returned unchanged.
     */
    public static String getRelativePathFromFullPath(String fullPath) {
        String realPath = null;
        String externalPath = Environment.getExternalStorageDirectory().toString();
        String externalPathAbs = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            realPath = FileUtils.canonicalize(Environment.getExternalStorageDirectory()).getPath();
        } catch (IOException e) {
            // If canonicalization fails, realPath stays null and the third prefix check is
            // skipped.
            e.printStackTrace();
        }
        if (fullPath != null) {
            if (fullPath.startsWith(externalPathAbs)) {
                fullPath = fullPath.substring(externalPathAbs.length());
            } else {
                if (fullPath.startsWith(externalPath)) {
                    fullPath = fullPath.substring(externalPath.length());

                } else {
                    if (realPath != null && fullPath.startsWith(realPath)) {
                        fullPath = fullPath.substring(realPath.length());
                    }
                }

            }
        }
        return fullPath;
    }

    /**
     * Null compares as equal, and a system-cache entry on this side comes first. Otherwise entries
     * sort by size, largest first: this 100 against another 300 gives 200, so the result is 1 and
     * this sorts after. When both entries are size-separate and carry card info, the card sizes
     * are compared instead.
     */
    @Override
    public int compareTo(JunkInfoBase another) {
        int result = 1;
        if (another == null)
            return 0;
        if (getInfoType() == INFOTYPE_SYSTEMCACHE)
            return -1;
        if (((CacheInfo) another).getInfoType() == INFOTYPE_SYSTEMCACHE)
            return 1;
        long anotherSize = another.getSize();
        long thisSize = getSize();
        long size = anotherSize - thisSize;
        if (isCacheSizeSeparate() && ((CacheInfo) another).isCacheSizeSeparate() && ((CacheInfo) another).getSysCacheOnCardInfo() != null && getSysCacheOnCardInfo() != null) {
            size = ((CacheInfo) another).getSysCacheOnCardInfo().size - getSysCacheOnCardInfo().size;
        }
        // Reduces the long difference to -1, 0 or 1 rather than casting it to an int.
        if (size > 0) {
            result = 1;
        } else if (size < 0) {
            result = -1;
        } else {
            result = 0;
        }
        return result;
    }

    public SysCacheScanTask.CardCacheInfo getSysCacheOnCardInfo() {
        return sysCacheOnCardInfo;
    }

    public void setSysCacheOnCardInfo(SysCacheScanTask.CardCacheInfo sysCacheOnCardInfo) {
        this.sysCacheOnCardInfo = sysCacheOnCardInfo;
    }

    /**
     * Lets the caller choose the junk data type, where the no-argument constructor passes 1.
     */
    public CacheInfo(IJunkRequest.EM_JUNK_DATA_TYPE junkDataType) {
        super(junkDataType);
    }

}
