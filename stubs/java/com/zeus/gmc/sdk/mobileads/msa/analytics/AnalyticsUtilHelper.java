// Stand-in for an analytics service (the Columbus SDK analytics): events are written to a local file, nothing is uploaded.
package com.zeus.gmc.sdk.mobileads.msa.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/** Appends each tracked action, as one JSON line, to files/standin_analytics.log. */
public class AnalyticsUtilHelper {
    public static final String LOG_FILE = "standin_analytics.log";
    private static volatile AnalyticsUtilHelper sInstance;

    private final Context mContext;

    private AnalyticsUtilHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AnalyticsUtilHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AnalyticsUtilHelper.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsUtilHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void trackAction(String packageName, String configKey, Map<String, ?> params) {
        try {
            JSONObject event = new JSONObject();
            event.put("package", packageName);
            event.put("configKey", configKey);
            event.put("params", params != null ? new JSONObject(params) : new JSONObject());
            synchronized (AnalyticsUtilHelper.class) {
                try (FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), LOG_FILE), true)) {
                    writer.write(event.toString());
                    writer.write('\n');
                }
            }
        } catch (IOException | org.json.JSONException e) {
            Log.e("AnalyticsUtilHelper", "trackAction", e);
        }
    }
}
