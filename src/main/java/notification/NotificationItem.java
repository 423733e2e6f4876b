/*
 * Mutable description of one notification, filled through chained setters. NotificationHelper
 * reads it to build either the standard template or the custom RemoteViews layout.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.text.SpannableString;

import androidx.annotation.Nullable;

public class NotificationItem {


    /**
     * Package-private, so code in the notification package can reach it directly. It serves both
     * as the tap target and as the intent the action button fires.
     */
    PendingIntent contentIntent;


    private int layoutId;
    private int iconResId;
    private int notificationId;
    private SpannableString title;
    private String summary;
    private String buttonText;
    private String packageName;

    /**
     * -1 means no background override; buildRemoteViews skips the button background when it sees
     * this value.
     */
    private int buttonBackgroundRes=-1;


    private boolean noClear;
    /**
     * -1 means unset; showNotification decodes a large icon only when the value differs from -1.
     */
    private int smallIconRes=-1;


    /**
     * Builds an action with no icon, labelled with buttonText, that sends contentIntent.
     */
    public Notification.Action buildAction(){
       return new Notification.Action.Builder(null,buttonText,contentIntent).build();
    }

    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }

    public String getButtonText() {
        return buttonText;
    }


    public int getSmallIconRes() {
        return smallIconRes;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Two items are equal when their notification ids match, whatever else differs.
     * NotificationHelper relies on this to keep one record per id.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (null==obj){
            return false;
        }
        if (obj instanceof NotificationItem){
            NotificationItem item= (NotificationItem) obj;
            return item.getNotificationId()==notificationId;
        }
        return false;
    }

    /**
     * Returns the id itself, which matches equals.
     */
    @Override
    public int hashCode() {
        return notificationId;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getSummary() {
        return summary;
    }

    public SpannableString getTitle() {
        return title;
    }

    public boolean isNoClear() {
        return noClear;
    }

    /**
     * Each setter returns this so calls can be chained, as GarbageNotifier does.
     */
    public NotificationItem setButtonBackgroundRes(int buttonBackgroundRes) {
        this.buttonBackgroundRes = buttonBackgroundRes;
        return this;
    }

    public NotificationItem setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public NotificationItem setNoClear(boolean noClear) {
        this.noClear = noClear;
        return this;
    }

    public NotificationItem setSmallIconRes(int smallIconRes) {
        this.smallIconRes = smallIconRes;
        return this;
    }

    public NotificationItem setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public NotificationItem setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationItem setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public NotificationItem setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public NotificationItem setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NotificationItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public NotificationItem setTitle(SpannableString title) {
        this.title = title;
        return this;
    }
}
