/*
 * Static getters over the context's default SharedPreferences. Each call looks the preferences up
 * again and returns defValue when the key is absent.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads the app's default preferences. */
public final class PrefsReader {

    private PrefsReader() {
    }

    /**
     * Package-private, so other classes in the same package can share this single lookup.
     */
    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
