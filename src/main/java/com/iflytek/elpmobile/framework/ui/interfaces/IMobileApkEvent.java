/*
 * Receives shell and actor lifecycle events; FragmentBaseShell calls onShellResume and
 * onShellPause, passing itself as the Context.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import android.content.Context;

/** 
 * pad直接与各个端的回调基类
 */
public interface IMobileApkEvent {
	public void onShellResume(Context context);
	public void onShellPause(Context context);
	public void onActorStart(IBaseViewGroup actor);
	public void onActorEnd(IBaseViewGroup actor);
	public void onActorEndMe(IBaseViewGroup actor);
}
