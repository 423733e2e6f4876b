/*
 * Wraps a remote IBinder: obtainData starts a request parcel with the descriptor, the subclass
 * writes its arguments, and transactForReply sends it and returns the reply.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Remote side of a hand-written AIDL interface: calls go through transaction 1 of the binder. */
public abstract class BinderProxyBase implements IInterface {
    private final IBinder remote;

    protected BinderProxyBase(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A request parcel headed with the remote interface's descriptor. */
    protected Parcel obtainData() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(remote.getInterfaceDescriptor());
        return data;
    }

    /** Sends data (then recycled) and returns the reply; a remote exception is rethrown here. */
    protected Parcel transactForReply(Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes a blocking call that waits for the reply.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        // The caller owns the reply and must recycle it; on an exception, it has already been
        // recycled here.
        return reply;
    }
}
