/*
 * Writes and reads must be paired in the same order. A null value writes only the int 0; a present
 * value writes 1 followed by its own fields.
 */
package binder;

import android.os.Parcel;
import android.os.Parcelable;

/** Nullable Parcelable values in AIDL form: a 0/1 flag, then the value. */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
