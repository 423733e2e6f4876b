/*
 * Binder interface exposing an advertising identifier and a switch for limiting ad tracking, each
 * call able to fail with RemoteException.
 */
package com.xiaomi.utils.internal.gaid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean setLimitAdTracking(boolean enabled) throws RemoteException;
}
