/*
 * Sends commands by explicit intents to two services in other packages. One service shows, hides
 * and moves a control panel window; the other locks and unlocks the screen and sends praise to
 * students. Each method builds an Intent with a fixed ComponentName and action, adds extras, calls
 * startService on the given context and logs the step. The lock, unlock and praise commands also
 * carry the current user info JSON from GlobalInfoManager and the caller's package name.
 */
package com.iflytek.real.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.launcher.model.GlobalInfoManager;

/**
 * service通讯工具类
 * 
 */
public class ServerUtils {
	public static final String ACTION_CONTROLL_SEND_HIDE = "com.iflytek.cxk.hideWindow";// 隐藏View
	public static final String ACTION_CONTROLL_SEND_SHOW = "com.iflytek.cxk.showWindow";// 显示View
	public static final String ACTION_CONTROLL_SEND_MOVE = "com.iflytek.cxk.moveWindow";// 移动View

	// 锁屏服务的Action
	public static final String ACTION_CONTROLL_SEND_LOCK = "com.iflytek.mcv.service.commandhandlerservice.lock_screen";
	// 解锁服务的Action
	public static final String ACTION_CONTROLL_SEND_UNLOCK = "com.iflytek.mcv.service.commandhandlerservice.open_screen";
	// 给学生点赞服务的Action
	public static final String ACTION_CONTROLL_SEND_GOOD = "com.iflytek.mcv.service.commandhandlerservice.sendgood";

	/**
	 * 发送显示控制面板操作
	 * 
	 * @param context
	 */
	public static void sendShowViewAction(Context context) {
		Intent intent = new Intent();
		// An explicit component, so the action alone does not choose the receiver; the show, hide
		// and move methods all use this same panel service.
		intent.setComponent(new ComponentName("com.iflytek.controllpanel",
				"com.iflytek.controllpanel.ControllPanelService"));
		intent.setAction(ACTION_CONTROLL_SEND_SHOW);
		context.startService(intent);

		ManageLog.Action("通知全局管控栏执行显示操作");
	}

	/**
	 * 发送隐藏控制面板操作
	 * 
	 * @param context
	 */
	public static void sendHideViewAction(Context context) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.iflytek.controllpanel",
				"com.iflytek.controllpanel.ControllPanelService"));
		intent.setAction(ACTION_CONTROLL_SEND_HIDE);
		context.startService(intent);

		ManageLog.Action("通知全局管控栏执行隐藏操作");
	}

	/***
	 * 发送控制面板移动操作
	 * 
	 * @param context
	 * @param validDeltX
	 *            x 方向位移
	 * @param validDeltY
	 *            y 方向位移
	 */
	public static void sendMobileControlAction(Context context,
			int validDeltX, int validDeltY) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.iflytek.controllpanel",
				"com.iflytek.controllpanel.ControllPanelService"));
		intent.setAction(ACTION_CONTROLL_SEND_MOVE);
		// x and y are the displacement deltas, which the panel service reads under these extra
		// names.
		intent.putExtra("x", validDeltX);
		intent.putExtra("y", validDeltY);
		context.startService(intent);

		ManageLog.Action("通知全局管控栏执行移动操作");
	}

	/**
	 * 发送锁屏的操作
	 * 
	 * @param context
	 */
	public static void sendLockAction(Context context) {
		Intent locktIntent = new Intent();
		// Lock, unlock and praise go to the command handler service and name the sending app by
		// its package.
		locktIntent.setComponent(new ComponentName("com.iflytek.mcv",
				"com.iflytek.mcv.service.CommandHandlerService"));
		locktIntent.setAction(ACTION_CONTROLL_SEND_LOCK);
		locktIntent.putExtra("user_info_json", GlobalInfoManager
				.getInstance().getUserInfoJson());
		locktIntent.putExtra("package_name", context.getPackageName());
		context.startService(locktIntent);
		ManageLog.Action("通知全局管控栏执行锁屏操作");
	}

	/**
	 * 发送解锁的操作
	 * 
	 * @param context
	 */
	public static void sendUnLockAction(Context context) {
		Intent unLocktIntent = new Intent();
		unLocktIntent.setComponent(new ComponentName("com.iflytek.mcv",
				"com.iflytek.mcv.service.CommandHandlerService"));
		unLocktIntent.setAction(ACTION_CONTROLL_SEND_UNLOCK);
		unLocktIntent.putExtra("user_info_json", GlobalInfoManager
				.getInstance().getUserInfoJson());
		unLocktIntent.putExtra("package_name", context.getPackageName());
		context.startService(unLocktIntent);
		ManageLog.Action("通知全局管控栏执行解锁操作");
	}

	/**
	 * 发送表扬给学生的操作
	 * 
	 * @param context
	 */
	public static void sendGoodToStuAction(Context context, String userData) {
		Intent unLocktIntent = new Intent();
		unLocktIntent.setComponent(new ComponentName("com.iflytek.mcv",
				"com.iflytek.mcv.service.CommandHandlerService"));
		unLocktIntent.setAction(ACTION_CONTROLL_SEND_GOOD);
		// userData is passed through under userinfos as given and is not parsed here.
		unLocktIntent.putExtra("userinfos", userData);
		unLocktIntent.putExtra("user_info_json", GlobalInfoManager
				.getInstance().getUserInfoJson());
		unLocktIntent.putExtra("package_name", context.getPackageName());
		context.startService(unLocktIntent);
		ManageLog.Action("通知全局管控栏执行表扬操作");
	}

}
