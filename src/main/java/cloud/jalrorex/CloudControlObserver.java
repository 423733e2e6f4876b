/*
 * Turns cloud-config notifications into local settings. Each onChanged call first reloads the
 * cloud-control values through CloudControlHelper, then applies the lite-ad settings through a
 * ToggleListener built fresh from the stored context.
 */
package cloud.jalrorex;

import android.content.Context;

import com.xiaomi.teg.config.CloudConfig;

import settings.ToggleListener;

/**
 * Copies the cloud-control values into the app's settings each time the rule config is loaded or
 * changed by a download (CloudConfig notifies its observers on the main thread).
 */
public class CloudControlObserver implements CloudConfig.ConfigObserver {
    private final Context context;

    public CloudControlObserver(Context context) {
        // The application context is kept so that an observer registered for a long time does not
        // hold an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChanged() {
        CloudControlHelper.loadCloudControlSettings(context);
        CloudControlHelper.applyLiteAdSettings(new ToggleListener(context));
    }
}
