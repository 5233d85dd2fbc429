/*
 * Moves a float from begin toward end, both clamped to 0..1, in equal steps on a java.util.Timer
 * ticking fps times a second. Each tick calls onActive. The final tick snaps to end and also calls
 * onFinish. With a Handler these run on the creating thread; otherwise they run on the timer
 * thread. Starting again cancels the running task first.
 */
package com.jaldetec.time;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeLine {

	public static final int LCD_FPS = 18;
	public static final int NORMAL_FPS = 30;
	public static final int HIGH_FPS = 60;

	private Timer mTL = null;
	private TimeLineTask mTLT = null;
	private boolean mForward;
	Handler mH;

	public TimeLine() {
		this(true);
	}

	public TimeLine(boolean mainThread) {
		if(mainThread)
			mH = new Handler();
		else
			mH = null;		
	}

	public void start(final float begin, final float end, final int duration, final int fps, final Runnable onActive, final Runnable onFinish){

		float b = begin;
		// fps is clamped to 1..60, so the period 1000/f stays positive (16 ms at 60). A negative
		// duration becomes 0.
		final int f = fps>60? 60:(fps<=0? 1:fps);
		final int d = duration<0? 0:duration;

		if(mTLT != null){
			mTL.cancel();
			mTLT.cancel();

			// In the requested direction, the new run resumes from the old value when that is
			// already past begin. For example, begin 0, end 1 and old value 0.4 resume at 0.4.
			if(begin < end){
				if(begin < mTLT.getValue())
					b = mTLT.getValue();
				
			}else{
				if(begin > mTLT.getValue())
					b = mTLT.getValue();
			}
		}

		mTL = new Timer();

		if(b <= end)
			mForward = true;
		else
			mForward = false;

		mTLT = new TimeLineTask(b, end, d, f, onActive, onFinish);
		mTL.scheduleAtFixedRate(mTLT, 0, 1000/f);
	}
	
	public boolean isForward(){
		return mForward;
	}

	public void clear(){
		if(mTLT != null){
			mTL.cancel();
			mTLT.cancel();
			mTL = null;
			mTLT = null;
		}
	}
	
	public float getValue(){
		
		return mTLT!=null? mTLT.getValue():-1;
		
	}

	private class TimeLineTask extends TimerTask {

		protected final Runnable mOnActive;
		protected final Runnable mOnFinish;
		private final float mBegin;
		private final float mEnd;
		private final float mDelta;
		private float mValue;

		public TimeLineTask(float begin, float end, int duration, int fps, Runnable onActive, Runnable onFinish){

			mBegin = begin>1?1:(begin<0? 0:begin);
			mEnd = end>1?1:(end<0? 0:end);	
		
			// The step count is integer fps*duration/1000, so 60 fps over 500 ms gives 30 steps of
			// (end-begin)/30. Zero steps become one so the division is defined.
			int fn = (int)(fps*duration/1000+0.5);
			fn = fn==0?1:fn;
			mDelta = (mEnd - mBegin)/fn;

			mValue = mBegin;

			mOnActive = onActive;
			mOnFinish = onFinish;

		}

		@Override
		public void run() {

			mValue += mDelta;

			// Reaching or passing end pins the value there and cancels the task. onActive then
			// fires once more, followed by onFinish.
			if(mEnd < mBegin){
				
				if(mValue <= mEnd){
					
					mValue = mEnd;
					this.cancel();
					
					if(mOnActive != null)
						if(mH != null)
							mH.post(mOnActive);
						else
							mOnActive.run();
						
					if(mOnFinish != null)
						if(mH != null)
							mH.post(mOnFinish);
						else
							mOnFinish.run();
					return;
				}
				
			}else{
				
				if(mValue >= mEnd){
					
					mValue = mEnd;
					this.cancel();
					
					if(mOnActive != null)
						if(mH != null)
							mH.post(mOnActive);
						else
							mOnActive.run();
						
					if(mOnFinish != null)
						if(mH != null)
							mH.post(mOnFinish);
						else
							mOnFinish.run();
					
					return;
				}
				
			}
			
			if(mOnActive != null)
				if(mH != null)
					mH.post(mOnActive);
				else
					mOnActive.run();
		}
		
		public float getValue(){
			return mValue;
		}
	}

}
