/*
 * BroadcastReceiver base whose final onReceive always runs the overridable onReceiveBase hook
 * before the abstract handleReceive.
 */
package com.valvitia.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the engine's receivers: each broadcast goes first to onReceiveBase, then to
 * handleReceive.
 */
public abstract class XiaomiBaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceiveBase(context, intent);
        handleReceive(context, intent);
    }

    /**
     * Does nothing by default; overriding it adds work before every handleReceive.
     */
    public void onReceiveBase(Context context, Intent intent) {
    }

    public abstract void handleReceive(Context context, Intent intent);
}
