package com.xiaomi.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.zeus.logger.MLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.SdkGlobals;

/** The debug receiver that the ad SDK's init registers switches its logging on and off. */
@RunWith(RobolectricTestRunner.class)
public class DebugInitializerTest {

    private void send(Context context, String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application registered() throws Exception {
        // The flag is static: an earlier test's app may have registered the receiver on its own context.
        java.lang.reflect.Field registered = DebugInitializer.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        DebugInitializer.register();
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void debugOnAndOffSwitchTheSdkLogging() throws Exception {
        Application context = registered();
        // the sender is adb's shell, which holds DUMP
        shadowOf(context).grantPermissions(Manifest.permission.DUMP);
        send(context, "com.xiaomi.ad.intent.DEBUG_ON");
        assertTrue(MLog.isDebugOn());
        assertTrue(SdkGlobals.debug);
        send(context, "com.xiaomi.ad.intent.DEBUG_OFF");
        assertFalse(MLog.isDebugOn());
        assertFalse(SdkGlobals.debug);
    }

    @Test
    public void aSenderWithoutDumpSwitchesNothing() throws Exception {
        Application context = registered();
        send(context, "com.xiaomi.ad.intent.DEBUG_ON");
        assertFalse(MLog.isDebugOn());
        assertFalse(SdkGlobals.debug);
    }
}
