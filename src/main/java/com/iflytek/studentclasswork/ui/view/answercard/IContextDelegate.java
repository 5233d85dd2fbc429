/*
 * Lets answer views use the hosting Activity without holding it. They get its Context, start
 * activities directly or for a result, and register one listener to which the host passes its
 * activity results.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.content.Context;
import android.content.Intent;

/** 
 * 接口,对容器Activity别称的定义,子AnswerView需要依赖Context适宜交增加IContextDelegate提供相关的代理方法
 * 
 */
public interface IContextDelegate {

	/**
	 * 提供当前关联的Context对象,必须实现
	 * 在getAnswerView方法中使用getContext代替传入的原始context
	 * @return
	 */
	Context getContext();

	/**
	 * 转发Activity的startActivity调用
	 * @param intent
	 */
	void startActivityDelegate(Intent intent);

	
	/**
	 * 转发Activity的startActivityForResult调用
	 * @param intent
	 * @param requestCode
	 */
	void startActivityForResultDelegate(Intent intent, int requestCode);
	
	/**
	 * 接口,转发容器Activity的相关Result方法
	 *
	 */
	interface OnActivityResultListener {
		
		/**
		 * Receives the request code, result code and data from the host, so a view can match the
		 * code it passed to startActivityForResultDelegate.
		 */
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	/**
	 * 设置Activity结果响应事件
	 * @param listener
	 */
	void setOnActivityResultListener(OnActivityResultListener listener);
}
