/*
 * Bridges a native progress callback to FileSizeUtils.ForwardingEventAdapter, forwarding name,
 * size and flags to onItem as they arrive.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanNative.NativeProgressCallback;

final class ForwardingEventAdapter implements NativeProgressCallback {

    final FileSizeUtils.ForwardingEventAdapter delegate;

    ForwardingEventAdapter(FileSizeUtils.ForwardingEventAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgress(String name, long size, long flags) {
        // No null check: a missing delegate throws NullPointerException on the first progress
        // event.
        delegate.onItem(name, size, flags);
    }
}
