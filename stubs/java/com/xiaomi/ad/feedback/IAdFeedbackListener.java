package com.xiaomi.ad.feedback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface through which the phone's ad feedback app (an ad service, not
 * rebuilt) tells the dislike reason the user picked. Only in-process calls are made here.
 */
public interface IAdFeedbackListener extends IInterface {
    void onFinished(int reason) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so binder calls never reach
     * onFinished.
     */
    abstract class Stub extends Binder implements IAdFeedbackListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
