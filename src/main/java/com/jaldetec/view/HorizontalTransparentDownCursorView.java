/*
 * Fills the view except for a downward-pointing triangular notch at a horizontal cursor, and
 * glides that cursor toward each target with a decaying offset. The path is rebuilt under the
 * object's lock on the TimeLine timer thread and on size changes. onDraw draws it under the same
 * lock, so a half-built path is never drawn.
 */
package com.jaldetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.jaldetec.time.TimeLine;

public class HorizontalTransparentDownCursorView extends View {

	protected Paint mPaint;
	protected Path mPath;
	protected int mWidth;
	protected int mHeight;
	protected int mTargetCursor;
	protected int mCurrentCursor;
	protected float mCursorDifference;
	protected TimeLine mCursorAnimationTL;


	public HorizontalTransparentDownCursorView(Context context) {
		super(context);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFF000000);
		mPath = new Path();

		mTargetCursor = -100;
		mCurrentCursor = -100;
		mCursorDifference = 0f;
		mCursorAnimationTL = new TimeLine(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;		
		preparePath(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		synchronized(this){
			canvas.drawPath(mPath, mPaint);
		}

	}

	private synchronized void preparePath(int w, int h){
		
		mPath.reset();
		// The left shape spans from x 0 to a slanted edge running from cursor-h at the top to the
		// cursor at the bottom. The right shape mirrors it, leaving a gap 2h wide at the top that
		// narrows to a point at the bottom.
		mPath.moveTo(0, 0);
		mPath.lineTo(mCurrentCursor-h, 0);
		mPath.lineTo(mCurrentCursor, h);
		mPath.lineTo(0, h);
		mPath.lineTo(0, 0);
		mPath.moveTo(w, 0);
		mPath.lineTo(mCurrentCursor+h, 0);
		mPath.lineTo(mCurrentCursor, h);
		mPath.lineTo(w, h);
		mPath.lineTo(w, 0);
		
	}

	public void setCursorPosition(int x){

		mTargetCursor = x;
		startCursorAnimation();

	}

	protected final Runnable mCursorAnimationOnActive = new Runnable() {

		@Override
		public void run() {

			float v = mCursorAnimationTL.getValue();
			float av = 1-v;

			mCursorDifference *= av;
			mCurrentCursor = (int)(mTargetCursor - mCursorDifference);
			preparePath(mWidth, mHeight);
			postInvalidate();

		}
	};

	private void startCursorAnimation(){

		mCursorAnimationTL.clear();
		mCursorDifference = mTargetCursor - mCurrentCursor;

		// The duration is twice the pixel distance, clamped to 300..1000 ms. For example, 120 px
		// gives 300, 250 px gives 500 and 800 px gives 1000.
		int duration = Math.abs((int)(mCursorDifference * 2f));
		if(duration > 1000){
			duration = 1000;
		}else if(duration < 300){
			duration = 300;
		}

		mCursorAnimationTL.start(0, 1, duration, TimeLine.HIGH_FPS, mCursorAnimationOnActive, null);

	}

	public void setCursorBackgroundColor(int color){
		if(mPaint != null)
			mPaint.setColor(color);
	}

}
