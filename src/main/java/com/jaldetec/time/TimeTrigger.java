/*
 * Runs a callback once after a delay in milliseconds on a java.util.Timer; a negative delay counts
 * as zero. The callback is posted to the creating thread's Handler when there is one. start and
 * clear cancel the pending timer and also remove that callback from the Handler queue, so an
 * earlier posted run is dropped.
 */
package com.jaldetec.time;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTrigger {

	private Timer mTT = null;
	private TimeTriggerTask mTTTask = null;
	Handler mH;

	public TimeTrigger() {
		this(true);
	}

	public TimeTrigger(boolean mainThread) {
		if(mainThread)
			mH = new Handler();
		else
			mH = null;		
	}

	public void start(final int delay, final Runnable onTrigger){

		final int d = delay<0? 0:delay;

		if(mTTTask != null){
			if(mH != null)
				mH.removeCallbacks(mTTTask.mOnTrigger);
			mTT.cancel();
			mTTTask.cancel();
		}

		mTT = new Timer();
		mTTTask = new TimeTriggerTask(d, onTrigger);
		mTT.schedule(mTTTask, d);
	}

	public void clear(){
		if(mTTTask != null){
			if(mH != null)
				mH.removeCallbacks(mTTTask.mOnTrigger);
			mTT.cancel();
			mTTTask.cancel();
			mTT = null;
			mTTTask = null;			
		}
	}

	private class TimeTriggerTask extends TimerTask {

		protected final Runnable mOnTrigger;

		public TimeTriggerTask(int delay, Runnable onTrigger){
			mOnTrigger = onTrigger;
		}

		@Override
		public void run() {

			if(mOnTrigger != null){
				if(mH != null)
					mH.post(mOnTrigger);
				else
					mOnTrigger.run();
			}
		} 
	}

}
