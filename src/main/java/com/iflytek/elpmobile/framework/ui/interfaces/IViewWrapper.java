/*
 * Links an IBaseViewGroup to a layout id, with the same four view lifecycle callbacks.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

/** 
 * FragmnetViewwrapper基础接口
 */
public interface IViewWrapper {

	
	public IBaseViewGroup getViewGroup();
	
	public void onCreateView();
	public void onLoadView();
	public void onCloseView();
	public void onReleaseView();
	public int getLayoutId();
}
