package com.iflytek.real.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class PropertyAnimationUtils {

	/**
	 * 构造float 型数据的动画
	 * 
	 * @param view
	 * @param propertyName
	 * @param StartPosition
	 * @param endPosition
	 * @param time
	 * @return
	 */
	public static ObjectAnimator baseFloatAnimtor(View view, String propertyName, float StartPosition,float endPosition,
			long time) {
		// propertyName must match a float setter on the view, for example "translationX" for
		// setTranslationX. time is in milliseconds.
		ObjectAnimator translationAnimtor = ObjectAnimator.ofFloat(view,
				propertyName, new float[] {StartPosition ,endPosition});
		translationAnimtor.setDuration(time);
		return translationAnimtor;
	}

	/**
	 * 开启属性动画
	 * 
	 * @param view
	 * @param propertyName
	 * @param StartPosition
	 * @param endPosition
	 * @param time
	 */
	public static void startAnimtors(View view, String propertyName,
			float StartPosition,float endPosition, long time) {
		ObjectAnimator translationAnimtor = baseFloatAnimtor(view, propertyName, StartPosition,endPosition, time);
		// start must run on a thread with a Looper, normally the UI thread.
		translationAnimtor.start();
	}
}
