/*
 * Listener that forwards a monitor event to the app's other processes. It packs the type and both
 * parameters into MonitorIpcArgs and sends them as a broadcast limited to this app's package, then
 * always returns 0.
 */
package com.fenmevex.security.monitor;

import android.content.Intent;

import com.fenmevex.security.AppInfo;

class IpcListener implements MonitorManager.MonitorListener {
    final MonitorManager manager;

    IpcListener(MonitorManager man) {
        manager = man;
    }

    @Override
    public int onEvent(int type, Object param1, Object param2) {
        Intent intent = new Intent();
        // This throws if either parameter is non-null and not Serializable, so events routed here
        // must carry serializable values.
        MonitorManager.MonitorIpcArgs args = new MonitorManager.MonitorIpcArgs(type, param1, param2);
        intent.setPackage(AppInfo.getCurrentPackageName());
        intent.putExtra("extra_ipc_broadcast", args);
        intent.setAction("action.com.xiaomi.ipc.broadcast");
        manager.context.sendBroadcast(intent);
        return 0;
    }
}
