package com.iflytek.studentclasswork.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画工具类
 *
 */
public class PropertyAnimationUtils {

	/**
	 * 抽取出一个基类，类型Float
	 * @return
	 */
	public static ObjectAnimator baseFloatAnimtor(View view,String propertyName,float StartPosition,float endPosition,long time){
		
		// The property name must match a float setter on the view, e.g. "rotationX" drives
		// setRotationX.
		ObjectAnimator translationAnimtor =
				ObjectAnimator.ofFloat(view,propertyName,StartPosition,endPosition);
		translationAnimtor.setDuration(time);

		return translationAnimtor;
	}
	
	/**
	 * 开始动画
	 * @param view 执行动画的view
	 * @param propertyName 属性名称 例如"rotationX" 
	 * @param StartPosition 开始动画的位置 例如0 
	 * @param endPosition  结束动画的位置 例如 -180
	 * @param time  动画持续时间
	 */
	public static void startAnimtors(View view,String propertyName,float StartPosition,float endPosition,long time){
		// Each call builds a new animator, so repeated calls on one view start independent
		// animations.
		ObjectAnimator translationAnimtor =baseFloatAnimtor(view,propertyName,StartPosition,endPosition,time);
		translationAnimtor.start();
	}
	
}
