/*
 * Gives every test the same bound CleanService that a client would get under Robolectric. register
 * creates the service and tells the shadow application which component and binder its action
 * intent resolves to. bind then goes through the ordinary bindService path and wraps that binder
 * as the cleaner interface. The service's init leaves a static wake-config instance behind, so a
 * class that binds in setUp calls reset in tearDown.
 */
package com.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.cloudcfg.CloudWakeConfig;
import com.xiaomi.sdk.IXiaomiCleaner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binds com.xiaomi.CleanService as its clients do (bindService with the service's action): the host
 * (Robolectric) is given the created service's binder for that intent.
 */
public final class BoundCleanService {
    public static final String ACTION = "com.xiaomi.action.sdk.CleanService";

    private BoundCleanService() {
    }

    /**
     * The host's part, as a phone does it: creates the service and lets bindService with the
     * service's action hand out its binder. Returns that intent.
     */
    public static Intent register() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
        // create() runs the service's onCreate before onBind is asked for the binder, so the
        // binder comes from a fully created service.
        CleanService service = Robolectric.buildService(CleanService.class, intent).create().get();
        // The binder is taken once here and handed out for this intent; bind passes this same
        // returned intent to bindService, so the registered intent and the bound one always agree.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CleanService.class), service.onBind(intent));
        return intent;
    }

    /** Creates the service, lets bindService hand out its binder and binds it. */
    public static IXiaomiCleaner bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = register();
        // A one-element array lets the anonymous connection hand the binder back out to this
        // method.
        IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The shadow delivers onServiceConnected through the main looper, so idling it runs the
        // callback; bound[0] is read only after that, otherwise it would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return IXiaomiCleaner.Stub.asInterface(bound[0]);
    }

    /**
     * The service's init starts the wake config on the test's application; as in a new process, the
     * next test starts without it.
     */
    public static void reset() throws Exception {
        // Clearing the static instance makes the next init start the wake config anew instead of
        // reusing one tied to an earlier test's application.
        ReflectionHelpers.setStaticField(CloudWakeConfig.class, "instance", null);
    }
}
