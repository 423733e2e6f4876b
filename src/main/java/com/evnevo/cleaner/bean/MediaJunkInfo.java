/*
 * Describes one media junk entry: a file path, display and folder names, file size and count,
 * modification time, media type and kind, a list of item strings and a verified flag. Identity is
 * the unique key, which both equals and hashCode use, so two entries with the same key collapse in
 * hash sets even if other fields differ. compareItems sorts by the inherited size, largest first.
 * A copy constructor duplicates an entry with its own items list.
 */
package com.evnevo.cleaner.bean;

import android.widget.ImageView;

import com.fenmevex.security.update.SecurityFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaJunkInfo extends JunkInfoBase {
    public static final int TYPE_APK = 4;
    public static final int TYPE_ARCHIVE = 3;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_CAMERA = 5;
    public static final int TYPE_DCIM = 6;
    public static final int TYPE_DOCUMENT = 3;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_VIDEO = 2;
    private String displayName;
    private String filePath;
    private long fileSize;
    private int fileCount;
    private String folderName;
    /**
     * Created by both constructors and never replaced, so addItem can append without a null check.
     */
    private List items;
    private int kind;
    private int mediaType;
    private long modifiedTime;
    /**
     * Holds an ImageView reference; the copy constructor shares the same view rather than creating
     * one.
     */
    private ImageView thumbnail;
    private String uniqueKey;
    private boolean verified;

    @Override
    public int compareItems(JunkInfoBase junkInfoBase) {
        // Uses the base size, not fileSize: sizes 300 and 100 give -1, so the larger sorts first.
        // The argument must be a MediaJunkInfo or the cast throws ClassCastException.
        if (this.size > ((MediaJunkInfo) junkInfoBase).size) {
            return -1;
        }
        if (this.size < ((MediaJunkInfo) junkInfoBase).size) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MediaJunkInfo mediaJunkInfo = (MediaJunkInfo) obj;
        String key = this.uniqueKey;
        if (key != null) {
            return key.equals(mediaJunkInfo.uniqueKey);
        }
        // Two entries with null keys compare equal, which matches hashCode giving 31 for a null
        // key.
        if (mediaJunkInfo.uniqueKey == null) {
            return true;
        }
        return false;
    }

    public List getItems() {
        return this.items;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public ImageView getThumbnail() {
        return this.thumbnail;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    @Override
    public String getLabel() {
        return this.displayName;
    }

    @Override
    public int hashCode() {
        String key = this.uniqueKey;
        // Equal keys give equal hashes, as equals requires; a key "a" gives 31 + 97 = 128.
        return 31 + (key == null ? 0 : key.hashCode());
    }

    public boolean isCameraPhoto() {
        // All three conditions must hold: kind 3, media type 4 and a path whose lowercase form
        // contains "dcim/camera". So "/sdcard/DCIM/Camera/x.jpg" matches, while a null path
        // returns false before toLowerCase runs.
        return getKind() == 3 && getMediaType() == 4 && getFilePath() != null && getFilePath().toLowerCase().contains("dcim/camera");
    }

    public File getFile() {
        // Resolves the path through SecurityFileUtils.getFileIfExists; a null path or a null
        // result from that call gives null.
        String path = this.filePath;
        if (path != null) {
            File file = SecurityFileUtils.getFileIfExists(path);
            if (file != null) {
                int type = this.mediaType;
                if (type != 0 || type != 1 || type != 6) {
                    return file;
                }
            }
        }
        return null;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void markVerified() {
        this.verified = true;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFolderName(String folderName) {
        // Null is stored as an empty string; with both constructors starting it empty, folderName
        // is never null.
        if (folderName == null) {
            folderName = "";
        }
        this.folderName = folderName;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setThumbnail(ImageView imageView) {
        this.thumbnail = imageView;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int compareTo(Object obj) {
        return compareItems((JunkInfoBase) obj);
    }

    public void addItem(String item) {
        this.items.add(item);
    }

    public int getKind() {
        return this.kind;
    }

    public MediaJunkInfo() {
        // Passes type 0 to the base; kind, display name, path, key and thumbnail start unset.
        super(0);
        this.mediaType = 0;
        this.fileCount = 0;
        this.modifiedTime = 0;
        this.fileSize = 0;
        this.folderName = "";
        this.items = new ArrayList();
        this.verified = false;
    }

    public MediaJunkInfo(MediaJunkInfo mediaJunkInfo) {
        super(0);
        this.mediaType = 0;
        this.fileCount = 0;
        this.modifiedTime = 0;
        this.fileSize = 0;
        this.folderName = "";
        this.items = new ArrayList();
        this.verified = false;
        // In the copy, base-class fields other than size, sizeKnown, checked and selected keep
        // their defaults.
        this.mediaType = mediaJunkInfo.mediaType;
        this.kind = mediaJunkInfo.kind;
        this.fileCount = mediaJunkInfo.fileCount;
        this.thumbnail = mediaJunkInfo.thumbnail;
        this.filePath = mediaJunkInfo.filePath;
        this.displayName = mediaJunkInfo.displayName;
        this.uniqueKey = mediaJunkInfo.uniqueKey;
        this.sizeKnown = mediaJunkInfo.sizeKnown;
        this.size = mediaJunkInfo.size;
        this.checked = mediaJunkInfo.checked;
        this.selected = mediaJunkInfo.selected;
        this.modifiedTime = mediaJunkInfo.modifiedTime;
        this.fileSize = mediaJunkInfo.fileSize;
        this.folderName = mediaJunkInfo.folderName;
        // Copies the item references into a new list, so adding to either entry's items does not
        // affect the other.
        this.items.addAll(mediaJunkInfo.items);
        this.verified = mediaJunkInfo.verified;
    }
}
