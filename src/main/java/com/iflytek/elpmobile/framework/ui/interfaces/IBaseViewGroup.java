/*
 * The contract for actors a shell manages: FragmentBaseShell keys them by getInstanceName,
 * registers getViewName with AppModule and numbers them through setViewIndex. It calls onLoadView
 * and onCloseView only when isLoadView is true, but onReleaseView on all of them.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;

/** 
 * FragmnetViewGroup的基础接口
 */
public interface IBaseViewGroup {

	
	public void onCreateView();
	public void onLoadView();
	public void onCloseView();
	public void onReleaseView();
	public String getViewName();
	public String getInstanceName();
	public Activity getActivity();;
	
	public void AttachView(int layoutId);
	public void AddChildView(View view);
	public View findView(int id);
	public Resources getResourcesManager();

	public void removeAllViews();
	public void setViewIndex(int index);
	public void setViewWrapper(IViewWrapper wrapper);
	public boolean isLoadView();
	public void setAnim(Animation anim);
	
	public View getLastView();
}
