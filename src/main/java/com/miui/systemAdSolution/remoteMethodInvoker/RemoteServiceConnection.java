/*
 * Abstract ServiceConnection that only stores a Context; the connected and disconnected callbacks
 * are left to subclasses.
 */
package com.miui.systemAdSolution.remoteMethodInvoker;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * A connection to a remote system service, bound from the context it holds.
 */
abstract class RemoteServiceConnection implements ServiceConnection {
    final Context mContext;

    RemoteServiceConnection(Context context) {
        mContext = context;
    }
}
