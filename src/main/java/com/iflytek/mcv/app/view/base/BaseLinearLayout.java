package com.iflytek.mcv.app.view.base;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 页面视图基类: 宿主 Activity 依次调用创建, 恢复, 暂停, 销毁和返回键.
 */
public abstract class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
	}

	/**
	 * The view system does not call these. The host Activity must call them.
	 */
	public abstract void onCreateView();

	public abstract void onResumeView();

	public abstract void onPauseView();

	public abstract void onDestroyView();

	public abstract void onBackPressed();
}
