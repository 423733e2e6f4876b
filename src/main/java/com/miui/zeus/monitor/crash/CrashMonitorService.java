/*
 * Receives crash reports as intents and passes them to CrashRecorder on the IntentService worker
 * thread. start checks the arguments and packs the exception text, the debug flag and the module
 * name as extras. onHandleIntent reads them back, can show the text in a toast, logs it, and sets
 * the recorder's enabled flag from the debug extra before reporting.
 */
package com.miui.zeus.monitor.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.logger.MLog;

import com.xiaomi.teg.config.AppContextProvider;

public class CrashMonitorService extends IntentService {
    private Handler handler;

    public CrashMonitorService() {
        super("CrashMonitorService");
        handler = AppContextProvider.getHandler();
    }

    /**
     * If the context is null or either string is null or empty, the request is dropped with an
     * error log and no intent is sent.
     */
    public static void start(Context context, boolean debug, String exception, String moduleName) {
        if (context == null || TextUtils.isEmpty(exception) || TextUtils.isEmpty(moduleName)) {
            MLog.e("CrashMonitorService", "start error, param is null");
            return;
        }
        Intent i = new Intent(context, CrashMonitorService.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("exception", exception);
        i.putExtra("debug", debug);
        i.putExtra("moduleName", moduleName);
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextProvider.init(this);
        MLog.i("CrashMonitorService", "onCreate");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String exception = intent.getStringExtra("exception");
        boolean debug = intent.getBooleanExtra("debug", false);

        // The toast is posted to the shared handler instead of being shown directly from this
        // worker thread.
        if (debug) handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CrashMonitorService.this, exception, Toast.LENGTH_LONG).show();
            }
        });

        MLog.e("CrashMonitorService", exception);
        // The debug extra defaults to false, so without it nothing is saved to disk, but
        // reportCrash still tracks the event.
        CrashRecorder.getInstance().setEnabled(debug);
        CrashRecorder.getInstance().reportCrash(exception, intent.getStringExtra("moduleName"));
    }
}
