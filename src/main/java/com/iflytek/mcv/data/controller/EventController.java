/*
 * Static entry points for starting and stopping screen sharing; the one-argument stop forwards
 * with isSwitchLastMricoWBTab set to false.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;

public class EventController {
	
	public static void sendStopScreenShare(Context context){
		sendStopScreenShare(context, false);
	}
	
	/**
	 * @param isSwitchLastMricoWBTab 是否切换到上一个文档呈现网络选项卡
	 */
	public static void sendStopScreenShare(Context context, boolean isSwitchLastMricoWBTab){

	}
	
	public static void sendStartScreenShare(Context context){

	}

}
