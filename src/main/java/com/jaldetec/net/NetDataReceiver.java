/*
 * Holds one registration for packages that match an action, id and key, and hands each match to
 * its listener. Unless infinit is set, the receiver carries a timer that touch restarts. If that
 * timer fires, the listener's onTimeOut runs and the manager removes and destroys the receiver.
 */
package com.jaldetec.net;

import android.util.Log;

import com.jaldetec.time.TimeTrigger;

class NetDataReceiver {
	private static final String TAG = "NetDataReceiver";
	static final boolean DEBUG = NetManager.DEBUG;
	
	protected int mAction;
	protected int mId;
	protected int mKey;	
	protected NetDataReceiverListener mProcess;
	protected NetDataReceiverManager mManager;
	protected TimeTrigger mTimeout;
	
	final void log_i(String text) {
		if (DEBUG) Log.i(TAG, text);
	}
	
	final void log_w(String text) {
		if (DEBUG) Log.w(TAG, text);
	}
	
	final void log_e(String text) {
		if (DEBUG) Log.e(TAG, text);
	}
	
	NetDataReceiver(int action, int id, int key, NetDataReceiverListener process, NetDataReceiverManager manager,
			boolean infinit) {
		mAction = action;
		mId = id;
		mKey = key;
		mProcess = process;
		mManager = manager;
		if (!infinit) {
			mTimeout = new TimeTrigger();
			touch();
		}
	}
	
	boolean runIfMatch(int action, int id, int key, ByteBufferPackage pack, NetUser nui) {
		// matched is true whenever the three values match, even when no listener is set, and the
		// manager stops at the first receiver that returns true.
		boolean matched = true;
		
		// action 2004287493 matches regardless of key
		if (action != mAction || id != mId || (action != 2004287493 && key != mKey)) matched = false;
		else {
			log_i("Match Action:" + mAction + " [" + String.format("0x%08x", mId) + ":" + mKey + "]");
			if (mProcess != null) {
				// Touching before run restarts the timeout, so a receiver that keeps getting
				// packages is not killed.
				touch();
				mProcess.run(key, pack, nui);
			}
		}
		return matched;
	}
	
	boolean isMatch(int action, int id, int key) {
		if (action != mAction || id != mId || (action != 2004287493 && key != mKey)) return false;
		else return true;
	}
	
	void touch() {
		if (mTimeout != null) {
			mTimeout.clear();
			mTimeout.start(10 * 1000, new Runnable() {
				@Override
				public void run() {
					if (mProcess != null) mProcess.onTimeOut(mAction, mId, mKey);
					// kill takes this receiver out of the manager's list and calls destroy, which
					// clears the timer and drops the listener.
					mManager.kill(NetDataReceiver.this);
				}
			});
		}
	}
	
	void destroy() {
		if (mTimeout != null) {
			mTimeout.clear();
			mTimeout = null;
		}
		mAction = 0;
		mId = 0;
		mKey = 0;
		mProcess = null;
		mManager = null;
	}
	
}
