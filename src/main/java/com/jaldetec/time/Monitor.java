/*
 * Polls a MonitorActions source on its own thread and posts each non-negative event to a Handler
 * bound to the constructing thread, so onTriggered runs there. A negative result means nothing
 * happened, and polling continues. With loop false, the thread ends after the first delivered
 * event. stop sets a flag and interrupts any sleep, and isRunning turns false once the loop exits.
 */
package com.jaldetec.time;

import android.os.Handler;
import android.util.Log;

public class Monitor implements Runnable{

	private static final String TAG = "Monitor";
	
	protected Handler mHandler = null;
	protected Thread mThread;
	protected boolean mRunning = false;
	protected boolean mStop = false;
	protected int mPeriod;
	protected boolean mLoop;
	protected MonitorActions mActions = null;

	public Monitor(int period, boolean loop, MonitorActions action){

		mHandler = new Handler();
		// Periods below 200 ms are raised to 200, so 50 polls every 200 ms.
		if(period < 200)
			mPeriod = 200;
		else
			mPeriod = period;

		mLoop = loop;

		if(action != null){
			mActions = action;
			mRunning = true;
			mThread = new Thread(this);
			mThread.start();
		}
	}

	@Override
	public void run() {

		while (true) {

			if(!mStop){
				final int event = mActions.isTriggered();
				if(event < 0){
					try {
						Thread.sleep(mPeriod);		
					} catch (InterruptedException e) {
						Log.e(TAG, e.toString());
					}
					// keep polling until something triggers, even when not looping
					continue;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mActions.onTriggered(event);
					}
				});
			}

			if(mStop || !mLoop)
				break;

			try {
				Thread.sleep(mPeriod);
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
		}

		mRunning = false;
	}

	public void stop(){
		mStop = true;
		if(mThread != null)
			mThread.interrupt();
	}

	public boolean isRunning(){
		return mRunning;
	}

}
