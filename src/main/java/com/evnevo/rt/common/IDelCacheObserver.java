/*
 * Binder interface with one one-way call, deleteCaches, which passes a list of strings to an
 * observer that may live in another process. Stub is the receiving side. asInterface returns the
 * local object when the binder belongs to this process, and otherwise wraps it in Proxy. Proxy
 * writes the interface token and the list into a Parcel and sends them under the shared
 * transaction code. Stub.onTransact checks the token, reads the list back in the same order and
 * calls deleteCaches on the implementation.
 */
package com.evnevo.rt.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDelCacheObserver extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IDelCacheObserver {
		private static final String DESCRIPTOR = "com.evnevo.rt.common.IDelCacheObserver";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
			// in the same process skip the Parcel round trip.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDelCacheObserver interface, generating a
		 * proxy if needed.
		 */
		public static IDelCacheObserver asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// This is non-null only when the binder lives in this process; a remote binder falls
			// through to a new Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDelCacheObserver))) {
				return ((IDelCacheObserver) iin);
			}
			return new IDelCacheObserver.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_deleteCaches: {
					// enforceInterface rejects a caller whose token is not DESCRIPTOR; nothing is
					// written to reply because the call is one-way.
					data.enforceInterface(DESCRIPTOR);
					java.util.ArrayList<String> _arg0;
					_arg0 = data.createStringArrayList();
					this.deleteCaches(_arg0);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDelCacheObserver {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void deleteCaches(List<String> pkgList) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringList(pkgList);
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// remote deleteCaches, so its failures never reach this caller.
					mRemote.transact(Stub.TRANSACTION_deleteCaches, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Proxy and onTransact must agree on this code and on DESCRIPTOR for a call to reach
		 * deleteCaches.
		 */
		static final int TRANSACTION_deleteCaches = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void deleteCaches(List<String> pkgList) throws RemoteException;
}
