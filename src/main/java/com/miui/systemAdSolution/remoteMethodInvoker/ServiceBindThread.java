/*
 * Runs bindService on its own thread, using the connection's Context and passing the connection
 * itself as the callback for the bound service.
 */
package com.miui.systemAdSolution.remoteMethodInvoker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ServiceBindThread extends Thread {
    final RemoteServiceConnection connection;
    final Intent intent;

    ServiceBindThread(RemoteServiceConnection connection, Intent intent) {
        this.connection = connection;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            // BIND_AUTO_CREATE starts the service if needed; any exception is only logged, never
            // rethrown.
            connection.mContext.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("RemoteMethodInvoker", "invokeInNewThread: ", e);
        }
    }
}
