/*
 * A View that hands all drawing to an OnDrawListener; with no listener set, onDraw draws nothing.
 */
package com.jaldetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class FreeDrawView extends View{
	
	protected OnDrawListener mOnDrawListener;

	public FreeDrawView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) { 
		if(mOnDrawListener != null)
			mOnDrawListener.onDraw(canvas);
	}
	
	/**
	 * The listener is used from the next draw pass on.
	 */
	public void setOnDrawListener(OnDrawListener listener){
		mOnDrawListener = listener;
	}
	
	public interface OnDrawListener{
		void onDraw(Canvas canvas);
	}

}
