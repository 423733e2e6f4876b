/*
 * Builds and posts the notification that reports how much junk can be cleaned. notifyGarbageClean
 * formats the byte count and highlights it inside the title. It wraps a launch of MainActivity in
 * a one-shot PendingIntent and fills a NotificationItem whose id comes from NotificationHelper's
 * persistent key-to-id store. The item then goes to NotificationHelper, which either posts it on
 * the low-importance channel and records it for reposting, or posts it on the high-importance
 * channel.
 */
package notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.miui.cleaner.Application;
import com.miui.cleaner.MainActivity;
import com.miui.cleaner.go.R;

import format.FileSizeFormatter;

public class GarbageNotifier {
    public static void notifyGarbageClean(Context context,long size,boolean fromAutoClean,boolean showNow, boolean noClean){
        String shortFileSize= FileSizeFormatter.format(context,size);
        String title= context.getString(R.string.notification_garbage_clean_size,shortFileSize);
        String summary=context.getString(R.string.notification_garbage_clean_hint);
        String buttonText=context.getString(R.string.notification_garbage_clean_botton_text);
        PendingIntent pendingIntent;
        Intent intent=new Intent(context, MainActivity.class);
        intent.putExtra("extra_auto_start_scan",true);
        intent.putExtra("enter_homepage_way","00005");
        // FLAG_ONE_SHOT lets the intent be sent only once, and withImmutableFlag ORs in
        // FLAG_IMMUTABLE, because newer Android versions require every PendingIntent to declare
        // its mutability.
        pendingIntent= PendingIntent.getActivity(
                 context,
                                0,
                                intent,
                                NotificationHelper.withImmutableFlag(PendingIntent.FLAG_ONE_SHOT)
                        );
        int color=context.getResources().getColor(R.color.notification_apk_text_size);
        SpannableString spannableString = new SpannableString(title);
        // Colors the formatted size inside the title. For example, the title "Found 25 MB" with
        // the size "25 MB" gives index 6 and a span over 6..11. If a translated template omits the
        // size, indexOf returns -1 and the guard skips the span.
        int index = title.indexOf(shortFileSize);
        if (index>=0&&shortFileSize.length()+index<=title.length()){
            spannableString.setSpan(new ForegroundColorSpan(color),index,shortFileSize.length()+index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        NotificationHelper instance = NotificationHelper.getInstance(context);
        // The same key resolves to the same id on every call, so a new post replaces the previous
        // garbage notification instead of adding another.
        int key = instance.getIdForKey("key_time_garbage_cleanup");
        NotificationItem item = new NotificationItem();
        item.setNotificationId(key)
                .setSmallIconRes(R.drawable.garbage_clean_icon)
                .setIconResId(R.drawable.garbage_clean_icon)
                .setTitle(spannableString)
                .setSummary(summary)
                .setButtonText(buttonText)
                .setButtonBackgroundRes(R.drawable.shape_notification_button_orange)
                .setLayoutId(R.layout.memory_clean_notification_layout)
                .setPackageName(com.miui.cleaner.Application.getInstance().getPackageName())
                .setContentIntent(pendingIntent)
                .setNoClear(noClean);
        // fromAutoClean wins over showNow, and when both are false nothing is posted. Only the
        // showNotification path reads the noClear flag set above.
        if (fromAutoClean){
            NotificationHelper.showNotification(context,item);
        }else if (showNow){
            NotificationHelper.showHighPriorityNotification(context,item);
        }
    }
}
