/*
 * Binds to the net service by its explicit component and, once the binder arrives, wraps it in a
 * NetServiceManager that getManager returns. Runnables queued with registerOnConnectRunnable wait
 * in mToRuns until onServiceConnected. That callback posts each one to the handler, or runs it
 * directly when no handler was given, and then empties the queue. A lost connection drops both the
 * manager and any queued runnables, while disconnect drops the manager and unbinds.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class NetServiceConnection implements ServiceConnection {
	private static final String TAG = "NetServiceConnection";
	private static final boolean mDebug = true;

	protected Context mContext = null;
	protected NetServiceManager mNSMgr = null;
	protected Handler mHandler = null;
	/**
	 * Every access synchronizes on the list itself, so registration and the connection callbacks
	 * never touch it at the same time.
	 */
	protected ArrayList<Runnable> mToRuns;
	private boolean mBound = false;

	public NetServiceConnection(Context context, Handler handler) {
		Log.i(TAG, "-------------------------------------------------");
		Log.i(TAG, "-- [nsif] Version 13  Release Date 2013-03-05  --");
		Log.i(TAG, "-------------------------------------------------");
		mContext = context;
		mHandler = handler;
		mToRuns = new ArrayList<Runnable>();
		return;
	}

	public void clearOnConnectRunnable() {
		synchronized (mToRuns) {
			mToRuns.clear();
		}
	}

	public NetServiceManager getManager() {
		return mNSMgr;
	}

	/**
	 * Adding the same instance twice queues it once. A runnable registered after the connection is
	 * up waits for the next onServiceConnected.
	 */
	public void registerOnConnectRunnable(Runnable run) {
		synchronized (mToRuns) {
			if (!mToRuns.contains(run)) {
				mToRuns.add(run);
			}
		}
	}

	public boolean connect() {
		boolean ret = true;
		if (mDebug) {
			Log.i(TAG, "[connect]: Connect to net service.");
		}
		Intent intent = new Intent();
		intent.setClassName("com.jaldetec.apps.inc.stage.sharebox.netservice",
				"com.jaldetec.apps.inc.stage.sharebox.netservice.NetService");
		// mBound is set only after a successful bind, which is what lets disconnect skip
		// unbindService otherwise.
		ret = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (ret) {
			mBound = true;
		}
		return ret;
	}

	/**
	 * Unbinds only if a bind succeeded, so calling this before connecting or twice is a no-op.
	 */
	public void disconnect() {
		if (mBound) {
			if (mDebug) {
				Log.i(TAG, "[disconnect]: Disconnect from net service.");
			}
			mContext.unbindService(this);
			mNSMgr = null;
			mBound = false;
		}
	}

	// Implementation of interface android.content.ServiceConnection.
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (mDebug) {
			Log.i(TAG, "[onServiceConnected]: Net service is connected to" + name.toShortString());
		}
		mNSMgr = new NetServiceManager(service, mHandler);
		synchronized (mToRuns) {
			// Runnables start only after mNSMgr is set, so they can use getManager. With no
			// handler they run on the calling thread while the list lock is held.
			for (Runnable run : mToRuns) {
				if (mHandler != null) {
					mHandler.post(run);
				} else {
					run.run();
				}
			}
			mToRuns.clear();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		if (mDebug) {
			Log.i(TAG, "[onServiceDisconnected]: Net service is disconnected from " + name.toShortString());
		}
		// mBound stays true here, so a later disconnect still unbinds.
		mNSMgr = null;
		synchronized (mToRuns) {
			mToRuns.clear();
		}
	}
}
