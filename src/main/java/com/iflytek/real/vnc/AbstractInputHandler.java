/*
 * Contract for input handlers that take touch, trackball and key events, report whether each was
 * consumed, and supply a name and description.
 */
package com.iflytek.real.vnc;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface  AbstractInputHandler {

	public boolean onTouchEvent(MotionEvent evt);
	public boolean onTrackballEvent(MotionEvent evt);
	public boolean onKeyDown(int keyCode, KeyEvent evt);
	public boolean onKeyUp(int keyCode, KeyEvent evt);
	public String getName();
	public CharSequence getHandlerDescription();
}
