/*
 * The contract FragmentBaseShell implements: it gives the AppModule, a Context and a name, and
 * four hooks run from onCreate, onResume, onPause and onRestart, and onDestroy.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;

/** 
 * 所有Shell都需要继承这个接口标识，使用外观模式思想，同时也使用了
 * 依赖倒转原则
 */
public interface IBaseShell {

	public AppModule getAppModule();
	public Context getContext();
	public String getShellName();
	public void onCreateShell(Bundle saveInstanceState);
	public void onLoadShell();
	public void onCloseShell();
	public void onReleaseShell();
}
