/*
 * Hands out a stable notification id for each string key and keeps it in the notification_ids
 * preferences.
 */
package notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationIdStore {
    private SharedPreferences prefs;

    public NotificationIdStore(Context context) {
        this.prefs = context.getSharedPreferences("notification_ids", Context.MODE_PRIVATE);
    }

    private int getMaxId() {
        return this.prefs.getInt("key_max_notification_id", 1001);
    }

    private void saveMaxId(int maxId) {
        this.prefs.edit().putInt("key_max_notification_id", maxId).commit();
    }

    private void saveId(String key, int id) {
        this.prefs.edit().putInt(key, id).commit();
    }

    /**
     * A key seen before returns its stored id. A new key takes the stored maximum plus one,
     * starting at 1002 because the default maximum is 1001. Both the new maximum and the key are
     * committed synchronously.
     */
    public int getOrCreateId(String key) {
        int storedId = this.prefs.getInt(key, -1);
        if (storedId != -1) {
            return storedId;
        }
        int maxId = getMaxId() + 1;
        saveMaxId(maxId);
        saveId(key, maxId);
        return maxId;
    }
}
