/*
 * Process-wide hub that holds the shell being displayed, a MessageCenter of registered shell
 * handlers, a one-shot Bundle for the next shell switch and a name-to-class map of controllers.
 * Shells register through RegisterShell and then receive every broadcast, including the lifecycle
 * events that ActivityCenter forwards here. switchShell starts the next shell activity from the
 * display shell's context, so setDisplayShell must have been called first, and SetBundle must come
 * before switchShell to pass data along. The registered handlers are also walked to change screen
 * orientation or to finish shells on exit.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.elpmobile.framework.msg.entity.MessageCenter;
import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;
import com.iflytek.elpmobile.utils.ManageLog;

import java.util.Hashtable;

public class AppModule {
	public static final String BUNDLE_KEY = "Director_Bundle_Key";
	public static AppModule sAppModule = null;
	private static String TAG = "AppModule";
	private IBaseShell mStartShell = null;
	private IBaseShell mDisplayShell = null;
	private MessageCenter mMessageCenter  = new MessageCenter();
	private Bundle mBundle = null;
	private Hashtable<String, String> mControllerList = new Hashtable<String, String>(); 
	private IMobileApkEvent mMobileApkEvent = null;
	public static AppModule instace() {
		// Created lazily on first call with no locking; the instance then lives for the whole
		// process.
		if (sAppModule == null){
			sAppModule = new AppModule();
			ManageLog.Action("创建AppModule实例 sAppModule=" + sAppModule.hashCode());
		}
		return sAppModule;
	}
	
	public void setDisplayShell(IBaseShell shell) {
		// The first shell ever set is kept as the start shell and never replaced; later calls only
		// change the display shell.
		if ( mStartShell == null)
			mStartShell = shell;
		mDisplayShell = shell;
	}
	
	public void registerControllor(String controllerName, Class<?> cls) {
		if ( controllerName==null) {
			Log.d(TAG, "registerControllor controllerName is null");
		}
		// The first class registered under a name wins and later registrations with the same name
		// are ignored; only the class name string is stored.
		if (!mControllerList.containsKey(controllerName))
			mControllerList.put(controllerName, cls.getName());
	}
	
	public void switchShell(String shellClsName) {
		Intent intent = new Intent();
		intent.setClassName(mDisplayShell.getContext(), shellClsName);
		// Lets the start succeed even when the shell's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mBundle != null) {
			intent.putExtra(BUNDLE_KEY, mBundle);
			// The bundle is consumed by one switch; a later switch without a fresh SetBundle
			// carries no extra.
			mBundle = null;
		}
		mDisplayShell.getContext().startActivity(intent);
	}
	/**
	 * 应该先调用这个函数，然后调用SwitchShell函数
	 */
	public void SetBundle(Bundle bundle) {
		mBundle = bundle;
	}
	
	public void RegisterShell(IMsgHandler shell) {
		mMessageCenter.SubscribeMsgHandler(shell);
	}
	
	public void UnRegisterShell(IMsgHandler shell) {
		mMessageCenter.UnsubscribeMsgHandler(shell);
	}
	
	public void broadcast(Context context, int what, Object para) {
		mMessageCenter.broadcast(context, what, para);
	}
	
	public boolean sendMessage(Class<?> clss, Context context ,int what, Object para) {
		return mMessageCenter.sendMessage(clss, context ,what, para);
	}
	
	public void setRequestedOrientation(int Orientation) {
		Object obj = null;
		int n = mMessageCenter.getCount();
		for (int i=0; i<n;i++) {
			obj = mMessageCenter.getItem(i);
			// Only handlers that are Activities are changed; other registered handlers are
			// skipped.
			if (obj instanceof Activity) {
				((Activity) obj).setRequestedOrientation(Orientation);
			}
		}
	}
	
	public void exitApp(Class<?> aliveCls) {
		Object obj = null;
		int n = mMessageCenter.getCount();
		for (int i=0; i<n;i++) {
			obj = mMessageCenter.getItem(i);
			if (obj instanceof BaseShell) {
				// Shells of exactly this class stay alive; subclasses do not match and are
				// finished.
				if (aliveCls != obj.getClass()){
					((BaseShell) obj).finish();
				}
			}
		}
	}
	
	public void exitApp() {
		Object obj = null;
		int n = mMessageCenter.getCount();
		for (int i=0; i<n;i++) {
			obj = mMessageCenter.getItem(i);
			// Every registered BaseShell is finished, with no exception for the start or display
			// shell.
			if (obj instanceof BaseShell) {
				((BaseShell) obj).finish();
			}
		}
	}
	//注册移动端和Server Apk交互的接口
	public void setMobileApkEvent(IMobileApkEvent mobileApkEvent) {
		mMobileApkEvent = mobileApkEvent;
	}
	//给ServerApk调用移动端接口
	public IMobileApkEvent getMobileApkEvent() {
		// A fresh do-nothing implementation is returned when none is set, so callers can invoke it
		// without a null check; the stub is not stored, so a later setMobileApkEvent still takes
		// effect.
		if (mMobileApkEvent == null) {
			return new IMobileApkEvent() {
				@Override
				public void onShellResume(Context context) {}
				
				@Override
				public void onShellPause(Context context) {}
				
				@Override
				public void onActorStart(IBaseViewGroup viewgroup) {}
				
				@Override
				public void onActorEndMe(IBaseViewGroup viewgroup) {}
				
				@Override
				public void onActorEnd(IBaseViewGroup viewgroup) {}
			};
		}
		return mMobileApkEvent;
	}
	public IBaseShell getDisplayShell() {
		return mDisplayShell;
	}
}
