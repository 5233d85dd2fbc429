/*
 * Draws a text label centred on a horizontal cursor that glides toward each new target.
 * setCursorPosition records the target and text, then restarts a TimeLine running 0 to 1 on its
 * timer thread. Each tick shrinks the remaining offset and calls postInvalidate, and onDraw paints
 * the text at the current x.
 */
package com.jaldetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.jaldetec.time.TimeLine;

public class HorizontalTextCursorView extends View {

	protected String mText = null;
	protected Paint mPaint;
	protected Path mPath;
	protected int mWidth;
	protected int mHeight;
	protected int mBaseLine;
	protected int mTargetCursor;
	protected int mCurrentCursor;
	protected float mCursorDifference;
	protected TimeLine mCursorAnimationTL;

	public HorizontalTextCursorView(Context context) {
		super(context);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStrokeWidth(0.5f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		mPaint.setShadowLayer(3f, 2f, 2f, 0xFF000000);

		// Both start at -100, so the first move glides in from left of the view.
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

		// The text is 80% of the view height. A baseline of -top puts the font's top at y 0.
		mPaint.setTextSize(h*0.8f);	
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		mBaseLine = (int) -fm.top;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if(mText != null)
			canvas.drawText(mText, mCurrentCursor, mBaseLine, mPaint);

	}

	public void setCursorPosition(int x, String text){

		mTargetCursor = x;
		mText = text;
		startCursorAnimation();

	}

	protected final Runnable mCursorAnimationOnActive = new Runnable() {

		@Override
		public void run() {

			float v = mCursorAnimationTL.getValue();
			float av = 1-v;

			// Each tick multiplies the remaining offset by 1-v, so it shrinks faster as v grows
			// and is 0 once v reaches 1. For example, 100 px at v 0.1 becomes 90.
			mCursorDifference *= av;
			mCurrentCursor = (int)(mTargetCursor - mCursorDifference);
			postInvalidate();

		}
	};

	private void startCursorAnimation(){

		mCursorAnimationTL.clear();
		mCursorDifference = mTargetCursor - mCurrentCursor;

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
