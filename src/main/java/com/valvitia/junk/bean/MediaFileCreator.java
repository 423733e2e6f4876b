/*
 * Parcelable creator that rebuilds a MediaFile value by value, assigning most of them straight to
 * its fields.
 */
package com.valvitia.junk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvitia.junk.engine.IJunkRequest;

/**
 * Rebuilds a MediaFile from a parcel, reading the values in the order MediaFile.writeToParcel
 * writes them.
 */
final class MediaFileCreator implements Parcelable.Creator<MediaFile> {

    @Override
    public MediaFile createFromParcel(Parcel parcel) {
        // The data type is read first because the constructor needs it; readValue returns Object,
        // so a different value at this position fails the cast with ClassCastException.
        MediaFile file = new MediaFile((IJunkRequest.EM_JUNK_DATA_TYPE) parcel.readValue(MediaFile.class.getClassLoader()));
        file.title = parcel.readString();
        file.path = parcel.readString();
        file.setSize(parcel.readLong());
        file.mediaType = parcel.readInt();
        file.mimeType = parcel.readString();
        // The check flag travels as an int: 1 means checked, any other value unchecked.
        file.setCheck(parcel.readInt() == 1);
        file.playPosition = parcel.readLong();
        file.album = parcel.readString();
        file.duration = parcel.readLong();
        file.lastModified = parcel.readLong();
        file.mediaId = parcel.readLong();
        file.orientation = parcel.readInt();
        file.dateTaken = parcel.readLong();
        file.thumbnail = parcel.readString();
        file.videoType = parcel.readInt();
        file.audioType = parcel.readInt();
        file.apk = parcel.readString();
        file.artist = parcel.readString();
        file.lastPlayLength = parcel.readLong();
        file.lastPlayTime = parcel.readLong();
        // Every read must stay at the same position as its write; inserting a value on one side
        // shifts all later ones.
        return file;
    }

    @Override
    public MediaFile[] newArray(int size) {
        return new MediaFile[size];
    }
}
