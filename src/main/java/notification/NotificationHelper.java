/*
 * Turns NotificationItem objects into system notifications on two channels and keeps track of the
 * ones it posted. showNotification builds on the low-importance channel, records the item in
 * pendingNotifications and notifies. showHighPriorityNotification uses a high-importance channel
 * and records nothing. refreshNotifications, run when the status bar style setting changes, drops
 * recorded items whose ids are no longer shown and posts the rest again. The lazily created
 * singleton only serves notification ids, through NotificationIdStore.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import app.util.NotificationUtils;

import com.miui.cleaner.Application;
import com.miui.cleaner.go.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    private volatile static NotificationHelper instance;
    /**
     * Items posted by showNotification, kept so they can be posted again. Entries are matched by
     * notification id, since NotificationItem equality compares only that.
     */
    private static List<NotificationItem> pendingNotifications = new ArrayList<>();
    /**
     * Last value read from the status_bar_notification_style setting. It is -2 until loadStyle
     * runs and -1 when the setting does not exist.
     */
    private static int classicalStyle = -2;
    // Reloads the notification style and reposts the active notifications when the style changes.
    private static ContentObserver styleObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d("NotificationHelper", "NotificationStyle has Changed:" + selfChange);
            loadStyle(Application.getInstance());
            refreshNotifications();
        }
    };
    private NotificationIdStore idStore;

    private NotificationHelper() {}

    static void refreshNotifications() {
        cancelStaleNotifications();
    }

    /**
     * Registers the channel with id com.miui.cleaner at low importance and returns a builder bound
     * to it. Creating a channel that already exists only updates its name, so calling this on
     * every post keeps a single channel.
     */
    private static Notification.Builder createDefaultChannel(NotificationManager manager, Context context, CharSequence name) {
        NotificationChannel channel = new NotificationChannel("com.miui.cleaner",name,NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);
        return new Notification.Builder(context,"com.miui.cleaner");
    }

    /**
     * The importance passed here only takes effect when the channel is first created, because the
     * system keeps the existing importance of a registered channel.
     */
    private static void createChannel(Context context, NotificationManager manager, String channelId,int importance){
        String name = context.getResources().getString(R.string.activity_title_garbage_cleanup);
        NotificationChannel channel = new NotificationChannel(channelId,name,importance);
        manager.createNotificationChannel(channel);
    }

    /**
     * Double-checked locking on the volatile field creates one instance. It is built from the
     * application context rather than the caller's, so an Activity passed in is not held.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance==null){
            synchronized (NotificationHelper.class){
                if (instance==null){
                    instance=new NotificationHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Adds FLAG_IMMUTABLE to the given flags and keeps the rest, so FLAG_ONE_SHOT passed in stays
     * set.
     */
    public static int withImmutableFlag(int flag){
        return flag | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Empty text fields leave the layout's own text in place, and a button background of -1 means
     * no override is applied.
     */
    private static RemoteViews buildRemoteViews(NotificationItem item) {
        RemoteViews remoteViews = new RemoteViews(item.getPackageName(), item.getLayoutId());
        if (!TextUtils.isEmpty(item.getTitle())) {
            remoteViews.setTextViewText(R.id.notification_text, item.getTitle());
        }
        if (!TextUtils.isEmpty(item.getSummary())) {
            remoteViews.setTextViewText(R.id.notification_summary, item.getSummary());
        }

        if (!TextUtils.isEmpty(item.getButtonText())) {
            remoteViews.setTextViewText(R.id.notification_button, item.getButtonText());
        }
        remoteViews.setImageViewResource(R.id.notification_icon, item.getIconResId());
        if (item.getButtonBackgroundRes()!=-1){
            remoteViews.setInt(R.id.notification_button,"setBackgroundResource",item.getButtonBackgroundRes());
        }

        return remoteViews;
    }

    public static boolean isCustomStyle() {
        return false;
    }

    /**
     * Scans the notifications this app currently shows for a matching id; tags are not compared.
     */
    private static boolean hasActiveNotification(Context app, int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = manager.getActiveNotifications();
        if (notifications!=null){
            for (StatusBarNotification notification:notifications){
                if (notification.getId()==id){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the records from newest to oldest and keeps one item per id whose notification is
     * still shown, so the most recently added item wins. For example, records [A(5), B(7), A'(5)]
     * with both ids active become [A'(5), B(7)]. The survivors replace the list and are posted
     * again in that newest-first order.
     */
    private static synchronized void cancelStaleNotifications() {
        List<NotificationItem> newNotifications = new ArrayList<>();
        int size = pendingNotifications.size();
        for (int i=size-1;i>=0;i--){
            NotificationItem item = pendingNotifications.get(i);
            if (hasActiveNotification(Application.getInstance(), item.getNotificationId())
                    &&!newNotifications.contains(item)) {
                newNotifications.add(item);
            }
        }
        pendingNotifications.clear();
        pendingNotifications.addAll(newNotifications);
        size = newNotifications.size();
        for (int i = 0; i < size; i++) {
            NotificationItem item = newNotifications.get(i);
            NotificationHelper.showNotification(Application.getInstance(), item);
        }
    }

    /**
     * A missing setting is stored as -1 rather than left at -2, which marks that a read was
     * attempted.
     */
    private static void loadStyle(Context context){
        try {
            NotificationHelper.classicalStyle = Settings.System.getInt(context.getContentResolver(), "status_bar_notification_style");
        } catch (Settings.SettingNotFoundException e) {
            NotificationHelper.classicalStyle = -1;
            e.printStackTrace();
        }
        Log.d("TAG", "mClassicalNotificationStyle = " + classicalStyle);

    }


    /**
     * Unlike showNotification, this does not record the item for reposting and does not apply
     * noClear.
     */
    public static void showHighPriorityNotification(Context context, NotificationItem item) {
        boolean isCustomStyle = isCustomStyle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(context,manager,"com.miui.cleaner.high",NotificationManager.IMPORTANCE_HIGH);
        Notification.Builder builder = new Notification.Builder(context, "com.miui.cleaner.high");
        builder.setSmallIcon(item.getSmallIconRes()).setWhen(System.currentTimeMillis()).setAutoCancel(true);
        PendingIntent pendingIntent = item.getContentIntent();
        if (pendingIntent !=null){
            builder.setContentIntent(pendingIntent);
        }
        RemoteViews view = NotificationHelper.buildRemoteViews(item);
        if (view!=null){
            // With the default style, the title, summary and button label go into the standard
            // template, and the button becomes an action that fires the content intent.
            if (isCustomStyle){
                builder.setContent(view);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),item.getSmallIconRes()));
            }else {
                builder.setContentTitle(item.getTitle());
                builder.setContentText(item.getSummary());
                builder.addAction(item.buildAction());
            }
        }
        Notification notification = builder.build();
        NotificationUtils.setCustomizedIcon(notification,true);
        // 0x10 is Notification.FLAG_AUTO_CANCEL, the same bit that setAutoCancel sets.
        notification.flags=notification.flags | 0x10;
        manager.notify(item.getNotificationId(),notification);
    }

    public static void showNotification(Context context, NotificationItem item) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = createDefaultChannel(manager,context,context.getString(R.string.activity_title_garbage_cleanup));
        builder.setSmallIcon(R.drawable.cleaner_small_icon);
        boolean isCustomStyle = isCustomStyle();

        // The large icon is decoded only for the custom style and only when the item has set a
        // small icon; -1 means unset.
        if (isCustomStyle && item.getSmallIconRes()!=-1){
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),item.getSmallIconRes()));
        }

        if (item.getContentIntent()!=null){
            builder.setContentIntent(item.getContentIntent());
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        if (isCustomStyle){
            RemoteViews remoteViews = buildRemoteViews(item);
            builder.setCustomContentView(remoteViews);
        }else {
            builder.setContentTitle(item.getTitle());
            builder.setContentText(item.getSummary());
            builder.addAction(item.buildAction());
        }
        Notification notification = builder.build();
        NotificationUtils.setCustomizedIcon(notification,true);
        // 0x10 is FLAG_AUTO_CANCEL and 0x20 is FLAG_NO_CLEAR; the second keeps the notification
        // when the user clears all.
        notification.flags=notification.flags | 0x10;
        if (item.isNoClear()){
            notification.flags|=0x00000020;
        }
        // Each call appends the item, even when one with the same id is already listed;
        // cancelStaleNotifications reduces those to one per id.
        pendingNotifications.add(item);
        manager.notify(item.getNotificationId(),notification);
    }

    private NotificationHelper(Context context) {
        idStore=new NotificationIdStore(context);
    }
    /**
     * The key key_perm_notification_bar is pinned to 1000. Every other key gets a stored id
     * starting at 1002, so the two ranges never meet.
     */
    public int getIdForKey(String key){
        if (TextUtils.equals(key,"key_perm_notification_bar")){
            return 1000;
        }else {
            return idStore.getOrCreateId(key);
        }

    }


}
