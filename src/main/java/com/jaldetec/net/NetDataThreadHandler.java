/*
 * Handles messages on the NetDataThread's looper. Data messages carry a package and its user to
 * the manager's runIfMatch, and a quit message stops the looper.
 */
package com.jaldetec.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class NetDataThreadHandler extends Handler {
	
	private class Data {
		ByteBufferPackage mPackage;
		NetUser mUser;
	}
	
	static final int MSG_QUIT = -1;
	static final int MSG_DATA = 0;
	
	private NetDataReceiverManager mNDRM;
	
	public NetDataThreadHandler(NetDataReceiverManager ndrm) {
		mNDRM = ndrm;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_QUIT:
			// myLooper is the NetDataThread's looper here, since handleMessage runs on that
			// thread.
			Looper.myLooper().quit();
			break;
		case MSG_DATA:
			Data data = (Data)msg.obj;
			mNDRM.runIfMatch(data.mPackage, data.mUser);
			break;
		}
	}
	
	public Message obtainDataMessage(ByteBufferPackage pack, NetUser nu) {
		Data data = new Data();
		data.mPackage = pack;
		data.mUser = nu;
		return obtainMessage(MSG_DATA, data);
	}
	
	public Message obtainQuitMessage() {
		return obtainMessage(MSG_QUIT);
	}
}
