/*
 * Returning this from asBinder lets the same object serve as both binder and interface.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Local side of a hand-written AIDL interface: the binder is the interface itself. */
public abstract class BinderBase extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
