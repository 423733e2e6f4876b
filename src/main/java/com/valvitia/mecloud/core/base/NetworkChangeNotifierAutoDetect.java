/*
 * Listens for connectivity-change broadcasts and reports each one to an observer as the previous
 * and current network type codes from NetworkHelper. startListening and stopListening each
 * register or unregister the receiver at most once, tracked by a flag under the instance monitor.
 * The last code seen is kept in currentNetworkType, seeded in the constructor and refreshed on
 * each broadcast or call to getCurrentNetworkType.
 */
package com.valvitia.mecloud.core.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valvitia.commons.XiaomiBaseReceiver;
import com.valvitia.junk.util.NetworkHelper;

public class NetworkChangeNotifierAutoDetect extends XiaomiBaseReceiver {

    private static class NetworkConnectivityIntentFilter extends IntentFilter {
        NetworkConnectivityIntentFilter() {
            addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }
    }

    public interface NetworkChangeObserver {
        void onNetworkChanged(int i, int i2);
    }

    private static final String TAG = "NetworkChangeNotifierAutoDetect";
    private final NetworkConnectivityIntentFilter filter = new NetworkConnectivityIntentFilter();
    private int currentNetworkType;
    private boolean registered;
    private final Context context;
    private NetworkHelper connectivityHelper;
    private final NetworkChangeObserver observer;

    public NetworkChangeNotifierAutoDetect(NetworkChangeObserver watcher, Context context) {
        this.observer = watcher;
        // Registration uses the application context, so the receiver is not tied to the caller's
        // possibly shorter-lived context.
        this.context = context.getApplicationContext();
        this.connectivityHelper = new NetworkHelper(context);
        this.currentNetworkType = getCurrentNetworkType();
    }

    /**
     * The observer is called on every broadcast, even when the old and new codes match, and
     * outside the lock so it can call back into this object.
     */
    private void notifyObserverIfChanged() {
        int networkType = this.connectivityHelper.getNetworkTypeCode();
        int oldValue;
        synchronized (this) {
            oldValue = this.currentNetworkType;
            this.currentNetworkType = networkType;
        }
        this.observer.onNetworkChanged(oldValue, networkType);
    }

    @Override
    public void handleReceive(Context context, Intent intent) {
        notifyObserverIfChanged();
    }

    public void stopListening() {
        synchronized (this) {
            // Prevents unregistering a receiver that is not registered, which Android rejects with
            // IllegalArgumentException.
            if (this.registered) {
                this.registered = false;
                this.context.unregisterReceiver(this);
            }
        }
    }

    @Override
    public void onReceiveBase(Context context, Intent intent) {
    }

    public int getCurrentNetworkType() {
        int networkType = this.connectivityHelper.getNetworkTypeCode();
        synchronized (this) {
            try {
                this.currentNetworkType = networkType;
            } finally {
                networkType = this.currentNetworkType;
            }
        }
        return networkType;
    }

    public void startListening() {
        synchronized (this) {
            // On SecurityException or IllegalArgumentException the flag stays false, so a later
            // call tries again.
            if (!this.registered) {
                try {
                    this.context.registerReceiver(this, this.filter);
                    this.registered = true;
                } catch (SecurityException que) {
                    que.printStackTrace();
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }
            }
        }
    }
}
