/*
 * Binder interface of the net service (com.jaldetec.apps.inc.stage.sharebox.netservice.NetService),
 * written in the form the aidl tool gives (client side: the service runs in its own package); the
 * transaction codes follow the order of the methods.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice;

/**
 * The order of the methods fixes the transaction codes; client and service must be built from the
 * same list, or calls reach the wrong method.
 */
public interface INetServiceManager extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements INetServiceManager {
		/**
		 * Written first into every request and checked by the receiving side; it must be the same
		 * string in the service's copy of this interface.
		 */
		private static final String DESCRIPTOR = "com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager";

		public Stub() {
			// Lets queryLocalInterface find this object, so a caller in the same process gets it
			// directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * null gives null; a binder of this process gives the local object itself with no parcels,
		 * any other binder a Proxy that marshals each call.
		 */
		public static INetServiceManager asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof INetServiceManager))) {
				return ((INetServiceManager) iin);
			}
			return new INetServiceManager.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Client side: each method writes the token and its arguments in the declared order, calls
		 * transact, then reads the reply in the order the service writes it.
		 */
		private static class Proxy implements INetServiceManager {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void notifyHomeResume() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					// Token first, so the service can reject a parcel built for another interface.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes a synchronous call: transact blocks until the service has
					// answered.
					mRemote.transact(Stub.TRANSACTION_notifyHomeResume, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply; it has to come
					// before any result is read.
					_reply.readException();
				} finally {
					// Parcels come from a pool and go back in finally, also when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyTopApp() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_notifyTopApp, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void notifyCloudIMELaunch() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_notifyCloudIMELaunch, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean registerApplicationUser(String packageName, String className, android.os.ResultReceiver receiver) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeString(className);
					// A Parcelable is preceded by a 1/0 marker so that null can pass; the service
					// has to read the marker before the object.
					if ((receiver != null)) {
						_data.writeInt(1);
						receiver.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_registerApplicationUser, _data, _reply, 0);
					_reply.readException();
					// booleans travel as int; any non-zero value is true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void unregisterApplicationUser(String packageName, String className) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeString(className);
					mRemote.transact(Stub.TRANSACTION_unregisterApplicationUser, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void broadcast(String packageName, String className, byte[] data) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeString(className);
					// writeByteArray writes the length first, so null and an empty array stay
					// apart on the other side.
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_broadcast, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void send(String packageName, String className, String ipAdress, int port, byte[] data) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeString(className);
					// The service must read in this same order: package, class, address, port,
					// data.
					_data.writeString(ipAdress);
					_data.writeInt(port);
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_send, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getUserNumber() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUserNumber, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getUserAccount(int id) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_getUserAccount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getUserName(int id) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_getUserName, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public android.graphics.Bitmap getUserIcon(int id) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.graphics.Bitmap _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					mRemote.transact(Stub.TRANSACTION_getUserIcon, _data, _reply, 0);
					_reply.readException();
					// Same 1/0 marker as for the receiver: 0 means the service sent null.
					if ((0 != _reply.readInt())) {
						_result = android.graphics.Bitmap.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getName() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setName(String name) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					mRemote.transact(Stub.TRANSACTION_setName, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setMouseSpecialMode(boolean mode) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The boolean goes as 1 or 0.
					_data.writeInt(((mode) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_setMouseSpecialMode, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isMouseSpecialMode() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isMouseSpecialMode, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void performKeyClick(int keyCode) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyCode);
					mRemote.transact(Stub.TRANSACTION_performKeyClick, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void moveMouse(int dx, int dy) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(dx);
					_data.writeInt(dy);
					mRemote.transact(Stub.TRANSACTION_moveMouse, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void forceStopPackage(String packageName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_forceStopPackage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes must lie between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION. Inserting a
		 * method shifts every later code.
		 */
		static final int TRANSACTION_notifyHomeResume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_notifyTopApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_notifyCloudIMELaunch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerApplicationUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_unregisterApplicationUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_broadcast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getUserNumber = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getUserAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getUserName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getUserIcon = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_setMouseSpecialMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_isMouseSpecialMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_performKeyClick = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_moveMouse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_forceStopPackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
	}

	public void notifyHomeResume() throws android.os.RemoteException;

	public void notifyTopApp() throws android.os.RemoteException;

	public void notifyCloudIMELaunch() throws android.os.RemoteException;

	public boolean registerApplicationUser(String packageName, String className, android.os.ResultReceiver receiver) throws android.os.RemoteException;

	public void unregisterApplicationUser(String packageName, String className) throws android.os.RemoteException;

	public void broadcast(String packageName, String className, byte[] data) throws android.os.RemoteException;

	public void send(String packageName, String className, String ipAdress, int port, byte[] data) throws android.os.RemoteException;

	public int getUserNumber() throws android.os.RemoteException;

	public String getUserAccount(int id) throws android.os.RemoteException;

	public String getUserName(int id) throws android.os.RemoteException;

	public android.graphics.Bitmap getUserIcon(int id) throws android.os.RemoteException;

	public String getName() throws android.os.RemoteException;

	public void setName(String name) throws android.os.RemoteException;

	public void setMouseSpecialMode(boolean mode) throws android.os.RemoteException;

	public boolean isMouseSpecialMode() throws android.os.RemoteException;

	public void performKeyClick(int keyCode) throws android.os.RemoteException;

	public void moveMouse(int dx, int dy) throws android.os.RemoteException;

	public void forceStopPackage(String packageName) throws android.os.RemoteException;
}
