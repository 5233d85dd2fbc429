/*
 * Layout operations: attaching a layout by id, adding child views, finding views, setting click
 * listeners by view id, and clearing the parent view.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface IViewLayout {

	public View setOnClickListener(int resid, View.OnClickListener listener);
	public View findViewById(int id);
	public void AddChildView(View view);
	public void AttachView(int layoutId);
	public View getLastView();
	public ViewGroup getParantView();
	public void removeAllViews();
}
