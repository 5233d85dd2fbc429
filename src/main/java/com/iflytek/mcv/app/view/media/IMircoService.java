package com.iflytek.mcv.app.view.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 微课服务(com.iflytek.mcv.service.MircoService)的远程接口, 按 AIDL 的形式写成.
 */
public interface IMircoService extends IInterface {

	/**
	 * 与教师端的连接是否存活
	 */
	boolean isConnectionLive() throws RemoteException;

	/**
	 * Service side: subclasses implement isConnectionLive. DESCRIPTOR must be identical in the
	 * caller's and the service's copy of this interface.
	 */
	public static abstract class Stub extends Binder implements IMircoService {
		private static final String DESCRIPTOR = "com.iflytek.mcv.app.view.media.IMircoService";
		static final int TRANSACTION_isConnectionLive = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMircoService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from the same process yields the Stub itself, so calls skip parceling; only
			// a remote binder gets a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMircoService) {
				return (IMircoService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_isConnectionLive) {
				// Rejects a call whose interface token differs from DESCRIPTOR; Proxy writes that
				// token first.
				data.enforceInterface(DESCRIPTOR);
				boolean result = isConnectionLive();
				// Write order (no-exception header, then an int) must match the Proxy's read order
				// (readException, then readInt).
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMircoService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean isConnectionLive() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isConnectionLive, data, reply, 0);
					// Rethrows an exception the service reported before the result is read.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
