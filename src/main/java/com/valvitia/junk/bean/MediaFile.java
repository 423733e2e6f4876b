/*
 * MediaFile holds the metadata of one media item treated as junk: title, path, sizes, type codes,
 * play position and timestamps, plus a check state kept in JunkInfoBase. Equality and hashing use
 * only the path, and compareTo orders items by a rank taken from mediaType, then by play position,
 * then by path. writeToParcel writes the junk data type first and then a fixed sequence of fields,
 * and CREATOR has to read them back in that same order. The flags bit field drives isVideo,
 * isAudio, isImage and isHidden, and getOrCreateGroup fills a per-item group map lazily under the
 * object's lock.
 */
package com.valvitia.junk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvitia.junk.engine.IJunkRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaFile extends JunkInfoBase implements Parcelable {

    public static final int KIND_NONE = 0;
    public static final int KIND_SHORT = 1;
    public static final int KIND_LONG = 3;
    public static final int KIND_WIDE = 4;
    /**
     * Bit values tested by isVideo, isAudio, isImage and isHidden, which use the same numbers as
     * literals (2, 4, 8, 16).
     */
    public static final int FLAG_VIDEO = 2;
    public static final int FLAG_AUDIO = 4;
    public static final int FLAG_IMAGE = 8;
    public static final int FLAG_HIDDEN = 16;
    public static final int SOURCE_MEDIASTORE = 0;
    public static final int SOURCE_SCAN = 1;
    public static final int SOURCE_CACHE = 2;
    public static final int SOURCE_LOCAL = 1;
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Any field added to writeToParcel must also be read here, at the same position in the
     * sequence.
     */
    public static final Parcelable.Creator<MediaFile> CREATOR  =  new MediaFileCreator();
    int audioType = 0;
    public int category;
    public boolean hidden = false;
    /**
     * Bit field for FLAG_VIDEO, FLAG_AUDIO, FLAG_IMAGE and FLAG_HIDDEN, so one item can carry
     * several flags at once, e.g. 2 | 16 = 18 is a hidden video.
     */
    public int flags;
    /**
     * Keyed by caller-chosen Integer; only getOrCreateGroup reads or writes it.
     */
    private HashMap<Integer, MediaFileGroup> groupCache = new HashMap<>();
    public String displayName = "";
    String title = "";
    String path = "";
    int mediaType = 0;
    String mimeType = "";
    long playPosition = 0L;
    String album = "";
    long mediaId = 0L;
    long duration = 0L;
    long lastModified = 0L;
    long lastPlayTime = 0L;
    String thumbnail = "";
    /**
     * Kept apart from the inherited size that getSize returns; writeToParcel writes getSize and
     * never writes this field.
     */
    public long sizeOnDisk;
    long dateTaken = 0L;
    int videoType = 0;
    String apk = "";
    int orientation;
    String artist = "";
    private long dateAdded = 0L;
    long lastPlayLength = 0L;
    /**
     * Stays null until addTags receives a non-empty array, so getTags can return null.
     */
    private ArrayList<String> tags = null;

    /**
     * Every new item starts unchecked, whatever the base class default is.
     */
    public MediaFile(IJunkRequest.EM_JUNK_DATA_TYPE type) {
        super(type);
        this.setCheck(false);
    }

    // Sort priority of a media type; higher ranks come first in compareTo.
    private int rankOf(int type) {
        // Types 1 and 3 both rank 2, type 2 ranks 1, and every other value, including 0, ranks 0.
        if (type == 1) {
            return 2;
        }
        if (type == 2) {
            return 1;
        }
        return type != 3?0:2;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public long getLastPlayTime() {
        return this.lastPlayTime;
    }

    public String getTitle() {
        return this.title;
    }

    public long getLastPlayLength() {
        return this.lastPlayLength;
    }

    public String getPath() {
        return this.path;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    @Override
	public int describeContents() {
        return 0;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getApk() {
        return this.apk;
    }

    @Override
	public boolean equals(Object other) {
        // Equality depends on path alone, and a file with a null path equals nothing. hashCode is
        // overridden below to match this equality.
        return other!=null && other instanceof MediaFile?(this.path == null?false:this.path.equals(((MediaFile)other).path)):false;
    }

    @Override
    public int hashCode() {
        // Gives a null path hash 0, consistent with equals treating path as the whole identity.
        return this.path == null?0:this.path.hashCode();
    }

    public boolean isChecked() {
        return isCheck();
    }

    public int getMediaType() {
        return this.mediaType;
    }

    /**
     * Always null here; a display string must come from title or displayName instead.
     */
    @Override
	public String getName() {
        return null;
    }

    public String getArtist() {
        return this.artist;
    }

    public int getCategory() {
        return this.category;
    }

    public long getDateTaken() {
        return this.dateTaken;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getAlbum() {
        return this.album;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public String toString() {
        return "MediaFile [, title = " + this.title + ", path = " + this.path + ", size = " + this.mSize + ", id = " + this.mediaId + ", mediaType = " + this.mediaType + ", videoType = " + this.videoType + ", audioType = " + this.audioType + ", thumbnail = " + this.thumbnail + ", apk = " + this.apk + ", mLastPlayLength = " + this.lastPlayLength + ", dateTaken = " + this.dateTaken + ", duration = " + this.duration + ", lastModified = " + this.lastModified + ", lastPlayTime = " + this.lastPlayTime + ", mimeType = " + this.mimeType + "]";
    }

    public long getMediaId() {
        return this.mediaId;
    }

    public long getDuration() {
        return this.duration;
    }

    /**
     * The flags parameter is not used as passed; it is overwritten to hold the check state as 1 or
     * 0. Category, flags, hidden, displayName, sizeOnDisk, dateAdded and tags are not written.
     */
    @Override
	public void writeToParcel(Parcel parcel, int flags) {
        // Written with writeValue, so the reading side has to use readValue before the first
        // readString.
        parcel.writeValue(super.getJunkDataType());
        parcel.writeString(this.title);
        parcel.writeString(this.path);
        parcel.writeLong(this.getSize());
        parcel.writeInt(this.mediaType);
        parcel.writeString(this.mimeType);
        flags = this.isCheck()?1:0;
        parcel.writeInt(flags);
        parcel.writeLong(this.playPosition);
        parcel.writeString(this.album);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.lastModified);
        parcel.writeLong(this.mediaId);
        parcel.writeInt(this.orientation);
        parcel.writeLong(this.dateTaken);
        parcel.writeString(this.thumbnail);
        parcel.writeInt(this.videoType);
        parcel.writeInt(this.audioType);
        parcel.writeString(this.apk);
        parcel.writeString(this.artist);
        parcel.writeLong(this.lastPlayLength);
        parcel.writeLong(this.lastPlayTime);
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Throws ClassCastException unless base is a MediaFile. Example: mediaType 1 (rank 2) against
     * mediaType 2 (rank 1) gives -1, so the first sorts earlier; with equal ranks, play positions
     * 5 and 10 give -1, so the smaller position comes first.
     */
    @Override
	public int compareTo(JunkInfoBase base) {
        MediaFile file = (MediaFile)base;
        int rank = this.rankOf(this.getMediaType());
        int otherRank = file.rankOf(file.getMediaType());
        if(rank > otherRank) {
            return -1;
        } else if(rank < otherRank) {
            return 1;
        } else if(this.playPosition > file.playPosition) {
            return 1;
        } else if(this.playPosition < file.playPosition) {
            return -1;
        } else {
            // With ranks and positions equal, a null path on this side sorts first; a non-null
            // path compared with a null other path makes String.compareTo throw
            // NullPointerException.
            return this.path == null?-1:this.path.compareTo(file.path);
        }
    }

    public int getVideoType() {
        return this.videoType;
    }

    public long getSizeOnDisk() {
        return this.sizeOnDisk;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * The lock covers both the lookup and the insert, so concurrent callers with the same key get
     * the same group instance. HashMap accepts a null key, which is stored like any other.
     */
    public synchronized MediaFileGroup getOrCreateGroup(Integer key) {
        MediaFileGroup group = this.groupCache.get(key);
        if(this.groupCache.get(key) == null) {
            group = new MediaFileGroup();
            this.groupCache.put(key, group);
        }

        return group;
    }

    public boolean isHidden() {
        // Reads only the FLAG_HIDDEN bit of flags; the hidden field written by setHidden does not
        // affect the result.
        return (this.flags & 16) != 0;
    }

    public boolean isVideo() {
        return (this.flags & 2) != 0;
    }

    public boolean isAudio() {
        return (this.flags & 4) != 0;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getAudioType() {
        return this.audioType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLastPlayLength(long lastPlayLength) {
        this.lastPlayLength = lastPlayLength;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setChecked(boolean checked) {
        this.setCheck(checked);
    }

    public boolean isImage() {
        return (this.flags & 8) != 0;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSizeOnDisk(long sizeOnDisk) {
        this.sizeOnDisk = sizeOnDisk;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    /**
     * A null or empty array leaves tags unchanged, including leaving it null. Otherwise the
     * strings are appended in order without removing duplicates, and the first batch sets the
     * list's initial capacity.
     */
    public void addTags(String[] newTags) {
        if(newTags != null && newTags.length != 0) {
            int count = newTags.length;
            if(this.tags == null) {
                this.tags = new ArrayList<>(count);
            }

            for(int i = 0; i < count; ++i) {
                this.tags.add(newTags[i]);
            }

        }
    }

    /**
     * Used when the junk data type is not known, so getJunkDataType returns UNKNOWN; the item
     * still starts unchecked.
     */
    public MediaFile() {
        super(IJunkRequest.EM_JUNK_DATA_TYPE.UNKNOWN);
        this.setCheck(false);
    }
}
