/*
 * Handles two broadcast actions that end the current lesson, and builds and opens a real-time
 * connection from local config files. For the stop-cast and logout actions, a closing-lesson
 * message is sent when the network is available, and the global error-end flag is set. The
 * connection path runs from getConnectInfo through connectStart and saveMeetInfo into initConnect.
 * initConnect stores the class id and websocket URL globally and in the user settings. It then
 * connects the socket channels and opens the conference.
 */
package com.iflytek.real.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.helper.SmartClassHelper;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.real.ui.dialog.SettingIpDialog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class BootService extends BroadcastReceiver {
	/**
	 * Broadcast action compared first in onReceive; any other action except the logout one is
	 * ignored.
	 */
	public static final String ACTION_STOP_CAST = "com.iflytek.JustCast.ACTION_HAND_STOP_CASTING";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ACTION_STOP_CAST)){
			if(NetworkUtils.isnetWorkAvilable()){
				RealTimeDirector.getDirector().getMircoPduExecuter().sendClosingLesson();
			}
			// Set whether or not the closing message could be sent.
			MircoGlobalVariables.isErrorEnd = true;
		}
		else if("com.iflytek.action.logout".equals(intent.getAction())){
			if(NetworkUtils.isnetWorkAvilable()){
				RealTimeDirector.getDirector().getMircoPduExecuter().sendClosingLesson();
			}
			else{
				// With no network the server cannot be told the lesson closed, so the process is
				// ended here; System.exit does not return, so the flag below is set only on the
				// networked path.
				System.exit(0);
			}
			MircoGlobalVariables.isErrorEnd = true;
		}
	}
	
	/**
	 * The display name comes from nameconfig.txt, URL-decoded as UTF-8, and falls back to the
	 * default name when empty or when decoding throws. The websocket URL comes from ipconfig.txt
	 * and is wrapped only if checkIp accepts it, otherwise it becomes an empty string.
	 */
	private void getConnectInfo(Context context){
		String custname = "智慧课堂";
		try {
			custname= URLDecoder.decode(SmartClassHelper.getInstance().tryGetContentExtAppConfigFile("nameconfig.txt"),"utf-8");
			if("".equals(custname)||custname.isEmpty()){
				custname = "智慧课堂";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			custname = "智慧课堂";
		}
		String cast_classId = "realtimelocal";
		String cast_wsurl = SmartClassHelper.getInstance().tryGetContentExtAppConfigFile("ipconfig.txt");
		if(SmartClassHelper.getInstance().checkIp(cast_wsurl)){
			cast_wsurl = SmartClassHelper.getInstance().wrapWsUrl(cast_wsurl);
		}else{
			cast_wsurl = "";
		}
		connectStart(context, cast_wsurl, cast_classId, custname);
	}
	
	private void connectStart(Context context,String wsUrl,String clsId,String displayName){
		MeetInfo mMeet = saveMeetInfo(clsId,wsUrl,displayName);
		initConnect(context, mMeet);
	}
	
	private MeetInfo saveMeetInfo(String clsId,String wsUrl,String displayName){
		MeetInfo mMeet = new MeetInfo();
		mMeet.setId(clsId);
		URI uri = null;
		try {
			uri = new URI(wsUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		mMeet.setMeetip(uri.getHost()==null?null:uri.getHost() + ":" + uri.getPort());
		mMeet.setRoomName(displayName);
		mMeet.setTeacherId(MircoGlobalVariables.getUserToken());
		mMeet.setTeaName(MircoGlobalVariables.getUserName());
		return mMeet;
	}
	
	public void initConnect(Context context,MeetInfo meet){
			String meetip = meet.getMeetip();
			// The full URL is rebuilt from the host:port pair between the dialog's fixed head and
			// tail strings.
			String wsurl = SettingIpDialog.ipHead + meetip + SettingIpDialog.ipTail;
			String clsid = meet.getId();
			String displayname = meet.getTeaName();
			MircoGlobalVariables.setCID(clsid); // 全局保存ClassID
			MircoGlobalVariables.setWsURL(wsurl); // 全局保存WSURL
			// The settings object is updated and set back so the class id and URL are kept
			// alongside the globals.
			UserSettingInfo setinfo = MircoGlobalVariables.getSettingInfo();
			setinfo.setClassId(clsid);
			setinfo.setWsUrl(wsurl);
			MircoGlobalVariables.setSettingInfo(setinfo);
			
			// Sockets are connected before the conference is opened, using the teacher name as
			// display name and the device id from the context.
			MircoDirector.getDirector().getSocketChannelHandler().connectAll(wsurl, clsid, displayname,SocketChannelHandler.getMeiId(context));
			
			RealTimeDirector.getDirector().openConference(meet);
	}
}
