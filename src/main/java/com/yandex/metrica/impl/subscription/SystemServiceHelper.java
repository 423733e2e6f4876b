/*
 * Looks up a system service by name, casts it to the caller's type and runs one call on it. A null
 * service and any Throwable from the lookup or the call are both logged and give null, so callers
 * must treat null as failure.
 */
package com.yandex.metrica.impl.subscription;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Reads from a system service, turning a missing service or a failed call into null.
 */
public final class SystemServiceHelper {
    private static final String TAG = "SystemServiceHelper";

    private SystemServiceHelper() {
    }

    public interface ServiceCall<S, T> {
        T call(S service) throws Throwable;
    }

    /**
     * @param whileWhat what the call does, for the log
     * @param serviceName the service's class name, for the log
     */
    @SuppressWarnings("unchecked")
    public static <S, T> T getFromSystemService(ServiceCall<S, T> call, Context context, String service,
            String whileWhat, String serviceName) {
        try {
            Object manager = context.getSystemService(service);
            if (manager == null) {
                Log.w(TAG, serviceName + " is not available while " + whileWhat);
                return null;
            }
            // The cast is unchecked; a wrong type shows up as a ClassCastException inside the
            // call, which is caught like any other failure.
            return call.call((S) manager);
        } catch (Throwable t) {
            Log.w(TAG, "Exception while " + whileWhat + " from " + serviceName, t);
            return null;
        }
    }

    public static boolean isApiAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
