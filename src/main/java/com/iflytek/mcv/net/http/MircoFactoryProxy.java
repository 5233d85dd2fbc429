/*
 * Holds one pluggable extension factory and declares the interfaces that factory builds: an app
 * handler for broadcasts, a UI helper driven by view lifecycle calls, and a request handler for
 * each app type.
 */
package com.iflytek.mcv.net.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

public class MircoFactoryProxy {	
	/**
	 * These tags name screens; IMircoExtFactory.buildUI takes a tag string together with the
	 * container it builds into.
	 */
	public static String TAG_RECORDER_VIEW = "recorder_view";					//录音主界面
	public static String TAG_MAIN_CHAT_UI = "main_chat_ui";						//微协作聊天界面
	public static String TAG_RECORDER_CHAT_UI = "record_chat_ui";				//录音聊天界面
	public static String TAG_LOGOUT_VIEW = "logout_ui";							//注销界面
	public static String TAG_LOGIN_VIEW = "login_ui";							//登录界面
	public static String TAG_LOGINING_VIEW = "logining_view";					//登录中界面
	public static String TAG_CLASS_NOTE_VIEW = "class_note_view";				//课堂笔记界面
	public static String TAG_USER_DATA_VIEW = "user_data_view";					//个人资料界面
	public static String TAG_MY_MCV = "my_mcv"; 								//我的微课
	/**
	 * Null until setMircoExtFactory is called, and the setter replaces any earlier factory.
	 */
	private IMircoExtFactory mFactory = null;
	public void setMircoExtFactory(IMircoExtFactory factory) {
		mFactory = factory;
	}
	public IMircoExtFactory getMircoExtFactory() {
		return mFactory;
	}
	public static interface IExtAppHandler
	{
		public void initConnect();
		public void sendCloseMicroAppBroadcast();
		public void sendOpenMicroAppBroadcast();
		
		/**
		 * 注册广播
		 * */
		public void registerExtBoardcast(Context context);
		
		/**
		 * 注销广播
		 * */
		public void unRegisterExtBoardcast(Context context);
		
		/**
		 * 设置微课白板主动打开微课的白板
		 * */
		 public void sendShowWB();
	}
	
	public static interface IUIHelper
	{  
		public boolean onDone(Object ...objs);
		public void onActivityResult(int requestCode, int resultCode, Intent data);
		public boolean onExit();
		public void onCreateView();
		public void onDestroyView();
		public void onResumeView();
		public void onPauseView();
	}
	
	public static interface IMircoExtFactory
	{
		public IExtAppHandler createExtAppHandler(Activity activity);
		/**
		 * Receives the same app_type string that HttpReqestFactory passes along when an extension
		 * factory is registered with MircoDirector.
		 */
		public HttpReqestFactory.IHttpReqestHandler createHttpReqHandler(Context context, String app_type);
		public IUIHelper buildUI(String tag, ViewGroup uiContainer); 
		boolean isSurportOffline();
	}
	
}
