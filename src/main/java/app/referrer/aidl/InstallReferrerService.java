/*
 * Binder interface for a remote install-referrer service. Stub.asInterface returns the local
 * implementation when the binder belongs to this process. Otherwise it wraps the binder in a
 * Proxy. The Proxy writes the request Bundle into a parcel, makes a transaction, and reads the
 * reply Bundle back.
 */
package app.referrer.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderBase;
import binder.BinderProxyBase;
import binder.ParcelUtils;

/**
 * 对GooglePlay的调用，用于获取应用的安装包来源referrer
 */
public interface InstallReferrerService extends IInterface {

    abstract class Stub extends BinderBase implements InstallReferrerService {

        public static InstallReferrerService asInterface(IBinder obj) {
            // A null binder gives a null interface, not a proxy.
            if (obj == null) {
                return null;
            } else {
                // A match on the descriptor means the service lives in this process, so calls skip
                // parceling.
                IInterface iInterface = obj.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                if (iInterface instanceof InstallReferrerService) {
                    return (InstallReferrerService) iInterface;
                } else {
                    return new Proxy(obj);
                }
            }

        }

        public static class Proxy extends BinderProxyBase implements InstallReferrerService {

            Proxy(IBinder obj) {
                super(obj);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle request) throws RemoteException {
                Parcel data = this.obtainData();
                ParcelUtils.writeParcelable(data, request);
                // Blocks until the remote side replies; transport failures surface as
                // RemoteException.
                Parcel reply = this.transactForReply(data);
                Bundle result = ParcelUtils.readParcelable(reply, Bundle.CREATOR);
                // The reply parcel is recycled only after the Bundle has been read from it.
                reply.recycle();
                return result;
            }
        }
    }

    /**
     * The request and the returned Bundle cross the binder as parcelables; the result may be
     * whatever the reply parcel held.
     */
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;
}
