/*
 * Sets a boolean customizedIcon field on the object held in the notification's extraNotification
 * field, using reflection. Any lookup or access failure is printed and leaves the notification as
 * it was.
 */
package app.util;

import android.app.Notification;

public class NotificationUtils {
    public static void setCustomizedIcon(Notification notification, boolean enabled) {
        try {
            // Both fields are looked up only among those declared on the runtime class itself, not
            // inherited ones.
            ReflectUtils.setField(ReflectUtils.getField(notification, "extraNotification"), "customizedIcon", Boolean.valueOf(enabled));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
