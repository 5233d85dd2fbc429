/*
 * Handles "chat.onsub_send" messages whose JSON, taken from string 3 of the Param, has sortid
 * "chat.msg". The inner "data" object's "cmd" selects a handler. These handlers change
 * SessionManager state, online-course callbacks or MircoGlobalVariables: talk bans, hand raising,
 * user state flags, closing speakers, roll call, mic mode, desktop share, upload progress,
 * understanding feedback and screen lock. The sender uid is filtered and stored as the current
 * message session before dispatch. Strict JSON getters throw JSONException when a field is
 * missing; the exception is caught and printed, so that message stops at the missing field.
 * Execute returns true for every method, which ends the executer chain here.
 */
package com.iflytek.real.controller;

import android.widget.Toast;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.SwitchFragmentEvent;
import com.iflytek.mcv.pdu.IMsgExecuter;
import com.iflytek.online.net.SessionManager;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.real.app.AppContext;
import com.iflytek.real.utils.UserInfoHelper;
import com.iflytek.realtimemirco.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgChatExecuter implements IMsgExecuter {

	/**
	 * Set from outside through setClassworkPlugProxy and read only in Execute.
	 */
	private boolean mIsClassworkPlugProxy = false;

	public void setClassworkPlugProxy(boolean classworkPlugProxy) {
		mIsClassworkPlugProxy = classworkPlugProxy;
	}

	/**
	 * 返回true 消息处理完毕 不再往下执行，
	 * 返回false 消息未处理完成 继续执行下一个消息执行对象
	 */
	public boolean Execute(WebsocketControl.IMsgSender sender, Param param) {
		String method = param.getMethod();
		if ("chat.onsub_send".equals(method)) {
			onSubSend(param);
		}
		if (mIsClassworkPlugProxy) {
			UserInfo userInfo = MircoGlobalVariables.getCurrentUser();
			if (userInfo != null) {
				if (userInfo.isStudent()) {
				}
			}
		}
		// Returns true even for methods this class ignores, so no executer after this one sees any
		// message.
		return true;
	}

	private void onSubSend(Param param) {
		String paramData = param.getString(3);
		// A payload that does not yield JSON, or whose sortid is not "chat.msg", is ignored.
		JSONObject json = param.getJson(paramData);
		if (json != null
				&& "chat.msg".equals(json
						.optString("sortid"))) {
			onChatMessage(param);
			ManageLog.A("WS", "chat: " + json.toString());
		}
	}

	private void onChatMessage(Param param) {
		String paramData = param.getString(3);
		JSONObject json = param.getJson(paramData);
		try {
			if (json != null) {
				// The raw uid goes through UserInfoHelper's filter and is then recorded as the
				// message session before the command runs.
				String uid = UserInfoHelper.getFilterUserId(json.optString("uid"));
																
				RealTimeDirector.getDirector().getOnlineCourse().setmMsgSessionInfo(uid);
				// getJSONObject throws when "data" is missing; the catch below then skips every
				// command.
				JSONObject data = json.getJSONObject("data");
				
				String cmd= data.optString("cmd");
				 
				ManageLog.Action("MsgChatExecutr===== uid = "+uid+ ",cmd"+cmd  + ",child" + data);
				if ("talk".equals(cmd)) {
					onUserTalk(uid, data);
				} else if ("handup".equals(cmd)) {
					onUserHandup(uid, data,param.isAgePdu());
				} else if ("stat".equals(cmd)) {
					onUserState(uid, data,param.isAgePdu());
				} else if ("closespeak".equals(cmd)) {
					// For closespeak, the target uid is taken from data "close", not from the
					// sender.
					onCloseSpeak(data.optString("close"), data);
				} else if("showcallover".equals(cmd)){
 					// Strict getters are used here, so a missing "sort" or "uid" aborts the
 					// command through the JSONException catch.
 					int sort = data.getInt("sort");
 					String callUid = data.getString("uid");
					receiveCallOver(callUid,sort);
				} else if("callover".equals(cmd)){
					boolean isCallOver = data.getBoolean("iscallover");
 					int sort = data.getInt("sort");
 					String callUid = data.getString("uid");
 					String callName = data.getString("name");
					setCallOver(callUid,callName,sort,isCallOver);
				} else if("mic".equals(cmd)){
					boolean isMicProhibit = data.getBoolean("flag");
					onMicProhibit(uid, isMicProhibit);
				} else if("dsksfsh".equals(cmd)){
					boolean isScreenShared = data.getBoolean("flag");
					RealTimeDirector.getDirector().getOnlineCourse().callDeskTopShare(isScreenShared);					
					
				} else if("startupload".equals(cmd)){
					int status = data.getInt("status");
					RealTimeDirector.getDirector().getOnlineCourse().callStartUpload(status);
 					
				} else if("uploadpercent".equals(cmd)){
					int percent = data.getInt("percent");
					RealTimeDirector.getDirector().getOnlineCourse().callUpdatePercent(percent);
				} else if("myunderstanding".equals(cmd)){
					RealTimeDirector.getDirector().getOnlineCourse().callStudentUnderStand(data.getBoolean("flag"), uid);					
				}else if("lockscreen".equals(cmd)){
					// Screen lock applies only to students: it sets the global force lock,
					// notifies the course and posts SwitchFragmentEvent(1).
					if (MircoGlobalVariables.getCurrentUser().isStudent()) {
						MircoGlobalVariables.setForceLock(data.getBoolean("flag")?MircoGlobalVariables.ForceLock.LOCK:MircoGlobalVariables.ForceLock.UNLOCK);
						RealTimeDirector.getDirector().getOnlineCourse().callLockScreen(data.getBoolean("flag"));
						EventBus.getDefault().post(new SwitchFragmentEvent(1));
					}
				}else{
					// An unknown cmd returns without the final log line.
					return;
				}
				
				ManageLog.A("chat", "onChatMessage, uid: " + uid + ", data: " + (data == null ? "" : data.toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onUserTalk(String uid, JSONObject data) {
		// A missing "flag" reads as false, which means talking is allowed.
		boolean state = data.optBoolean("flag");

		SessionManager.SessionInfo info = RealTimeDirector.getDirector().getSessionManager().getSession();
		// Applies only when the target is "all" or this session's own uid, and this session's role
		// is not teacher; the toast then reports a ban or an allow.
		if (info != null && info.get_uid() != null 
				&& ("all".equals(uid) || info.get_uid().equals(uid))
				&& !"teacher".equals(info.get_role())) {
			RealTimeDirector.getDirector().getSessionManager().setNoTalk(state, uid);
			if (state) {
				Toast.makeText(AppContext.getInstance(),
						R.string.students_prohibit_discuss, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(AppContext.getInstance(),
						R.string.students_allow_discuss, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void onMicProhibit(String uid,boolean isMicProhibit) {
		RealTimeDirector.getDirector().getOnlineCourse().setMicMode(isMicProhibit);				
	}

	private void onUserHandup(String uid, JSONObject data,boolean isAged) {
		ManageLog.Action("onUserHandup, uid: " + uid + ", data: " + (data == null ? ""
				: data.toString() + ",isAged = " + isAged));
		boolean state = data.optBoolean("flag");
		// Raising a hand clears the microphone-given flag before the hand-up state is stored.
		MircoGlobalVariables.isGaveMicrophone = false;
		RealTimeDirector.getDirector().getSessionManager().setHandup(state, uid);
	}

	private void onUserState(String uid, JSONObject data,boolean isAged) {
		ManageLog.A("chat", "onUserState, uid: " + uid + ", data: " + (data == null ? "" : data.toString())); 

		// The "flag" value is an int bit mask; a missing value reads as 0.
		int state = data.optInt("flag");
		String name = data.optString("name");
		// Example: flag 0x21 gives 0x21 & 0x20 = 0x20, so an aged pdu seen by a teacher is only
		// logged; flag 0x01 gives 0 and is stored, with microphone-given set to true.
		if (isAged && MircoGlobalVariables.getCurrentUser().isTeacher() && ((state & 0x20) != 0)) {
			ManageLog.A("onUserState", "handup, uid: " + uid + ", data: "
					+ (data == null ? "" : data.toString()));
		}
		else {
			MircoGlobalVariables.isGaveMicrophone = true;
			RealTimeDirector.getDirector().getSessionManager().setUserState(uid, name, state);
		}
	}

	private void onCloseSpeak(String uid, JSONObject data) { 
		List<SessionManager.SessionInfo> notifys = new ArrayList<SessionManager.SessionInfo>();

		List<SessionManager.SessionInfo> lst = RealTimeDirector.getDirector().getSessionManager().get_users();
		for (SessionManager.SessionInfo info : lst) {
			// Matches every user for "all", or else the given uid; teachers are skipped, and the
			// speaker flag is cleared on the listed SessionInfo objects in place.
			if ("all".equals(uid) || info.get_uid().equals(uid)) {
				if ("teacher".equals(info.get_role()))
					continue;

				info.set_speaker(false);
			}
		}

		ManageLog.Action("onCloseSpeak, uid: " + uid + ", data: " + (data == null ? "" : data.toString()));

		RealTimeDirector.getDirector().getSessionManager().notifyChange(notifys);
	}

	private void receiveCallOver(String uid,int sort){
		RealTimeDirector.getDirector().getOnlineCourse().receiveCallOver(uid,sort);
	}
	
	private void setCallOver(String uid,String name,int sort,boolean isCallOver){
		RealTimeDirector.getDirector().getOnlineCourse().setCallOver(uid,name,sort,isCallOver);
	}
}
