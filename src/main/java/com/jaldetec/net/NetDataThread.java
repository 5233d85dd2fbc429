/*
 * Runs a looper thread that owns a NetDataThreadHandler, so package matching happens off the
 * caller's thread. The handler is made inside run after Looper.prepare and stays null until then.
 * Both processData and quit check for it before using it.
 */
package com.jaldetec.net;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

class NetDataThread extends Thread {
	private static final String TAG = "NetDataThread";
	static final boolean DEBUG = NetManager.DEBUG;
	
	NetDataThreadHandler mHandler = null;
	private NetDataReceiverManager mNDRM;
	
	final void log_i(String text) {
		if (DEBUG) Log.i(TAG, text);
	}
	
	public NetDataThread(NetDataReceiverManager ndrm) {
		setName("NetDataThread"+getId());
		mNDRM = ndrm;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		mHandler = new NetDataThreadHandler(mNDRM);
		log_i("NetDataThread is created!");
		Looper.loop();
	}
	
	/**
	 * If the handler exists, a quit message is sent. Otherwise, while the thread is alive, it
	 * polls every 50 ms and gives up after about 200 ms without sending anything.
	 */
	public void quit() {
		long ts = SystemClock.uptimeMillis();
		while (true) {
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainQuitMessage());
				break;
			} else if (isAlive()) {
				// wait for the handler to be prepared, at most about 200 ms
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if (Math.abs(SystemClock.uptimeMillis() - ts) > 200) {
					break;
				}
			} else {
				break;
			}
		}
		log_i("Quit NetDataThread !");
	}
	
	public void processData (ByteBufferPackage pack, NetUser nu) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainDataMessage(pack, nu));
		} else {
			log_i("Thread has not prepared!");
		}
	}
}
