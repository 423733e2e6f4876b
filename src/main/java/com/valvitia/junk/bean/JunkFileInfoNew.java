/*
 * Parcelable holder for a total size and a list of file paths; writeToParcel writes the size and
 * then the list, in the order the Parcel constructor reads them back.
 */
package com.valvitia.junk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JunkFileInfoNew implements Parcelable {
	public long size;
	public ArrayList<String> files = new ArrayList<String>();

	public JunkFileInfoNew() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(size);
		parcel.writeList(files);
	}

	public static final Parcelable.Creator<JunkFileInfoNew> CREATOR = new JunkFileInfoNewCreator();

	public JunkFileInfoNew(Parcel data) {
		// Read errors are swallowed, leaving any fields that were not read at their defaults.
		try {
			this.size = data.readLong();
			this.files = data.readArrayList(String.class.getClassLoader());
		} catch (Exception e) {
		}
	}
}
