/*
 * A LinearLayout that runs the IBaseViewGroup lifecycle of create, load, close and release as
 * BaseShell drives it. Layout attaching and child lookup go to a BaseViewLayout, and each step is
 * forwarded to an optional IViewWrapper. Load and close notify the IMobileApkEvent from AppModule
 * and set or clear mIsLoadView, which BaseShell reads so it does not load or close a view twice.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.entity.BaseViewLayout;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;
import com.iflytek.elpmobile.framework.ui.interfaces.IViewWrapper;

public class BaseLinearView extends LinearLayout implements IBaseViewGroup{
	private boolean mIsLoadView = false;
	private int mActorIndex = 0;
	
	private BaseViewLayout mViewLayout = null;
	
	private IViewWrapper mViewWrapper = null;
	
	protected BaseLinearView(Context context) {
		super(context);
		mViewLayout = new BaseViewLayout(this); 
		// mViewWrapper is still null here, so no wrapper layout is attached yet; that happens when
		// onCreateView runs again after setViewWrapper, as BaseShell's createViewGroups does.
		onCreateView();
	}
	
	public BaseLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewLayout = new BaseViewLayout(this); 
		onCreateView();
	}
	


	public void setViewWrapper(IViewWrapper w)
	{
		mViewWrapper = w;
	}
	
	public boolean isLoadView()
	{
		return mIsLoadView;
	}

	public Resources getResources()
	{
		return getContext().getResources();
	}
	
	/**
	 * 赋值viewIndex属性，如果已经赋值就会跳过赋值的
	 * @param index
	 */
	public void setViewIndex(int index)
	{
		// Only the first non-zero index sticks: setViewIndex(3) then setViewIndex(5) leaves 3, and
		// setViewIndex(0) leaves the view unindexed.
		if (this.mActorIndex == 0)
			this.mActorIndex = index;
	}
	
	public int getViewIndex()
	{
		return this.mActorIndex;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	public void onFinishInflate() {
		// Reloads only a view already marked loaded when inflation finishes; a fresh view waits
		// for BaseShell to call onLoadView.
		if (isLoadView())
		{
			this.onLoadView();
		}
	}
	
	@Override
	public String getInstanceName() {
		// Gives the BaseShell map key, e.g. pkg.MyView.2 for the second view registered; two views
		// of one class differ only by this index.
		return getClass().getName() + "." + this.getViewIndex();
	}
	
	public View getLastView()
	{
		return mViewLayout.getLastView();
	}
	
	/**
	 * 关联childView
	 * @param view
	 */
	public void AddChildView(View view)
	{
		mViewLayout.AddChildView(view);
	}
	
	@Override
	public void AttachView(int ctrl_id) {
		mViewLayout.AttachView(ctrl_id);
	}
	
	@Override
	public String getViewName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onCreateView() {
		if (mViewWrapper != null){
			int id = mViewWrapper.getLayoutId();
			this.AttachView(id);
			mViewWrapper.onCreateView();
		}
	}

	@Override
	public void onLoadView() {
		IMobileApkEvent evt = AppModule.instace().getMobileApkEvent();
		// The start event is sent before mIsLoadView becomes true and before the wrapper's
		// onLoadView runs.
		evt.onActorStart(this); // 设置视图显示
		mIsLoadView = true;
		
		if (mViewWrapper != null)
			mViewWrapper.onLoadView();
	}

	@Override
	public void onCloseView() {
		IMobileApkEvent evt = AppModule.instace().getMobileApkEvent();
		evt.onActorEnd(this); // 设置视图隐藏
		if (mViewWrapper != null)
			mViewWrapper.onCloseView();
		mIsLoadView = false;
	}	

	@Override
	public void onReleaseView() {
		if (mViewWrapper != null)
			mViewWrapper.onReleaseView();
		// Drops every child after the wrapper has released, so a later onCreateView has to attach
		// the layout again.
		this.removeAllViews();
	}

	/**
	 * 根据视图中的ID-Key，隐藏子视图
	 */
	public void hideChildView(int ctrl_id) 
	{
		View view = mViewLayout.findViewById(ctrl_id);
		if (view != null)
			view.setVisibility(GONE);
	}
	
	/**
	 * 根据视图中的ID-Key，显示子视图
	 */
	public void showChildView(int ctrl_id) 
	{
		View view = mViewLayout.findViewById(ctrl_id);
		if (view != null)
			view.setVisibility(VISIBLE);
	}

	@Override
	public Activity getActivity() {
		// Throws ClassCastException if the view was built with a Context that is not an Activity.
		return (Activity)super.getContext();
	}
	
	@Override
	public View findView(int id) {
		return super.findViewById(id);
	}

	@Override
	public Resources getResourcesManager() {
		return super.getResources();
	}

	@Override
	public void setAnim(Animation animation) {
		super.setAnimation(animation);
	}

}
