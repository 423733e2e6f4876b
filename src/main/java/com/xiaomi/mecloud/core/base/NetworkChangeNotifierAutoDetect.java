/*
 * Broadcast receiver that reports each connectivity-change broadcast to a NetworkChangeListener.
 * It passes a pair of network classes read from NetworkMonitor: the one cached before and the one
 * read now. register and unregisterReceiver attach and detach it on the application context, and
 * the registered flag makes repeated calls harmless. currentNetworkType is the shared state,
 * written under the object's lock by readCurrentNetwork and by each notification.
 */
package com.xiaomi.mecloud.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听网络连接变化的广播接收器。
 */
public class NetworkChangeNotifierAutoDetect extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeNotifierAutoDetect";

    /**
     * 网络变化回调。
     */
    public interface NetworkChangeListener {
        /**
         * 网络类型变化时通知，参数依次为变化前和变化后的网络类型。
         */
        public void onNetworkChanged(int socketType, int connectionType);
    }
    /**
     * 检测连接更改的意图过滤器。
     */
    private static class NetworkConnectivityIntentFilter extends IntentFilter {
        NetworkConnectivityIntentFilter() {
            addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }
    }

    private final NetworkChangeListener listener;
    private final Context appContext;
    // 实际的自动检测代码.
    private NetworkMonitor networkMonitor;

    private final NetworkConnectivityIntentFilter filter;

    // 广播接收器是否已注册.
    private boolean registered;

    // 当前网络类型.
    private int currentNetworkType;

    public NetworkChangeNotifierAutoDetect(NetworkChangeListener listener, Context context) {
        this.filter = new NetworkConnectivityIntentFilter();
        this.listener = listener;
        this.appContext = context.getApplicationContext();
        this.networkMonitor = new NetworkMonitor(context);
        // Seeds the cached type, so the first notification has a previous value.
        this.currentNetworkType = readCurrentNetwork();
    }

    /**
     * 关闭监视器。
     */
    public void stop() {
        unregisterReceiver();
    }

    /**
     * 停止使用广播接收器侦听连接更改。
     */
    public void unregisterReceiver() {
        synchronized (this) {
            if (!registered)
                return;
            registered = false;
            // The flag turns a second unregister into a no-op; Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            appContext.unregisterReceiver(this);
        }
    }

    /**
     * 收听网络连接变更
     */
    public void register() {
        synchronized (this) {
            if (registered) {
                return;
            }
            registered = true;
            // Registered on the application context, which is the same one unregisterReceiver
            // uses.
            appContext.registerReceiver(this, filter);
        }

    }

    public int readCurrentNetwork() {
        int currentNetwork = networkMonitor.getNetworkClass();

        synchronized (this) {
            currentNetworkType = currentNetwork;
        }

        return currentNetwork;
    }

    // BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent intent) {
        // 注意，由于过滤器设置方式，我们知道我们只会收到网络连接更改。
        notifyNetworkChange();
    }

    private void notifyNetworkChange() {
        int currentState = networkMonitor.getNetworkClass();
        int previousNetworkType;
        synchronized (this) {
            previousNetworkType = currentNetworkType;
            currentNetworkType = currentState;
        }
        // The listener is called outside the lock, and on every broadcast, even when both values
        // are equal.
        listener.onNetworkChanged(previousNetworkType, currentState);
    }
}
