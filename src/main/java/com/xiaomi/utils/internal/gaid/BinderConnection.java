/*
 * Service connection that passes the binder from onServiceConnected, through a queue, to one
 * caller waiting in takeBinder.
 */
package com.xiaomi.utils.internal.gaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BinderConnection implements ServiceConnection {
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();
    private boolean connected;

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    // The binder may only be taken once per connection.
    IBinder takeBinder() throws InterruptedException {
        if (this.connected) {
            throw new IllegalStateException();
        }
        // Set before waiting, so a second call throws even while the first is still blocked.
        this.connected = true;
        // Blocks until onServiceConnected has queued a binder.
        return this.binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // The queue is unbounded, so put returns at once and does not wait for takeBinder.
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
        }
    }
}
