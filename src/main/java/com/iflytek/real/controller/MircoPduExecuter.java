/*
 * Handles two websocket methods, "micro.syncdoc" and "chat.onsub_clear", and drives up to two UI
 * targets: a WhiteBoardActivity and a MircoPduListen. Each UI action goes to whichever targets are
 * attached. The "micro.syncdoc" commands carry JSON in string 3 of the Param, whose "sortid" picks
 * a tab switch, a course open or a course close. When no target is attached, switch and open
 * commands are handed back to the PduUIHandler to wait for a later run, and closes are dropped.
 * Attaching a target clears the room keys and replays any pending tab index. Distinct keys from
 * "chat.onsub_clear" are collected, and once two are seen, every attached target is finished.
 */
package com.iflytek.real.controller;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.pdu.IMsgExecuter;
import com.iflytek.mcv.record.RecorderWriter;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.net.MircoPduListen;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MircoPduExecuter implements IMsgExecuter{

	/**
	 * Sender from the latest Execute call; it is kept so handlers can pass it along when they
	 * defer a pdu.
	 */
	private WebsocketControl.IMsgSender mSender;
	/**
	 * Set once a pdf or h5 open has shown the courseware, so later opens skip showing it again;
	 * closemcv resets it.
	 */
	private boolean mInitMcvView = false;
	private WhiteBoardActivity mWhiteBoardActivity = null;
	/**
	 * Distinct keys from string 0 of "chat.onsub_clear" messages; being a set, a repeated key does
	 * not count twice.
	 */
	private Set<String> mRoomKeys = new HashSet<String>();
	/**
	 * Pending tab index to replay when a target attaches; -1 means none pending.
	 */
	private int mSwitchTabIndex = -1;
	private MircoPduListen mMircoPduListen = null;
	
	/**
	 * Passing null only detaches the listener; a non-null listener restarts the room key count and
	 * applies the pending tab.
	 */
	public void setMircoPduListen(MircoPduListen paramListen){
		mMircoPduListen = paramListen;
		if(mMircoPduListen != null){
			mRoomKeys.clear();
			onSwitchTab(mSwitchTabIndex);
		}
	}
	
	/**
	 * Same attach rule as setMircoPduListen, applied to the activity.
	 */
	public void setActivity(WhiteBoardActivity whiteBoardActivity){
		mWhiteBoardActivity = whiteBoardActivity;
		if(mWhiteBoardActivity != null){
			mRoomKeys.clear();
			onSwitchTab(mSwitchTabIndex);
		}
	}
	public WhiteBoardActivity getActivity(){
		return mWhiteBoardActivity;
	}
	public MircoPduListen getListen(){
		return mMircoPduListen;
	}
	/**
	 * 返回true  消息处理完毕  不再往下执行， 
	 * 返回false   消息未处理完成 继续执行下一个消息执行对象
	 */
	public boolean Execute(WebsocketControl.IMsgSender sender, Param param) {
		// Stored before dispatch so that deferring handlers can hand the same sender to
		// waitNextExecPdu.
		mSender = sender;
		String method = param.getMethod();
		if ("micro.syncdoc".equals(method)) {
			//老师端通过此消息命令学生端详细的命令消息。
			onSubSend(param);
		} else if (method.equals("chat.onsub_clear"))  {
			onSubClear(param);
		}
		// Always false, so later executers in the chain also receive these messages.
		return false;
	}
	
	//老师端通过此消息命令学生端详细的命令消息。
	private void onSubSend(Param param){
		// The command JSON is the string at index 3 of the Param, and its "sortid" selects the
		// action.
		String paramData = param.getString(3);
		JSONObject json = param.getJson(paramData);
		if("switchtab".equals(json.optString("sortid"))){
			// With no UI attached, the whole pdu is deferred and nothing is logged.
			if((mMircoPduListen == null) && (mWhiteBoardActivity == null)){
				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
				return;
			}else{
				onSwitchTab(param,json);
				// A tab switch is written to the recorder only when a login exists, the user is a
				// teacher, the record-command flag is on and a recorder instance exists; the entry
				// is tagged with the teacher's uid.
				if (RealTimeDirector.getDirector().getOnlineCourse().getLogin() != null
						&& RealTimeDirector.getDirector().getOnlineCourse().getLogin().isTeacher()
						&& MircoGlobalVariables.getIsRecordCommand() && null != RecorderWriter.getInstance()) {

					RecorderWriter.getInstance().writeContent(json,
							RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid());
				}
				
			}
		}else if("open".equals(json.optString("sortid"))
				|| "ppt".equals(json.optString("sortid"))){
			onOpenCourse(param,json);
		}else if("closemcv".equals(json.optString("sortid"))){
			onCloseCourse(param,json);
		}else{
			// An unknown sortid returns without logging.
			return;
		}
		ManageLog.A("WS", "mirco: " + json.toString());
	}
	
	private void onSwitchTab(Param param,JSONObject json){
		// A missing or unparsable "index" falls back to -1, which switches nothing.
		int switchTabIndex = StringUtils.parseInt(json.optString("index"), -1);
		if((mMircoPduListen == null) && (mWhiteBoardActivity == null)){
			mSwitchTabIndex = switchTabIndex;
			ManageLog.A("WS", "mirco: not switch, " + json.toString());
		}else{ 
			onSwitchTab(switchTabIndex);
		}
	}
	
	/**
	 * Index 4 shows the whiteboard and index 0 shows the courseware on every attached target; any
	 * other value changes nothing.
	 */
	private void onSwitchTab(int switchTabIndex){
		if(null != mWhiteBoardActivity  ){
			if(switchTabIndex == 4){
				mWhiteBoardActivity.showWhiteBoard(false);
			}else if(switchTabIndex == 0){
				mWhiteBoardActivity.showCourseWare(false);
			}
		}
		if(null != mMircoPduListen){
			if(switchTabIndex == 4){
				mMircoPduListen.showWhiteBoard(false);
			}else if(switchTabIndex == 0){
				mMircoPduListen.showCourseWare(false);
			}
		}
		
		// Cleared after use so that a later attach does not replay the same switch.
		mSwitchTabIndex = -1;
	}
	
	private void onOpenCourse(Param param,JSONObject json) {
		//当界面还没起来， 或者需要登录未登录时不处理
		if(((mMircoPduListen == null) && (mWhiteBoardActivity == null))
				||!RealTimeDirector.getDirector().getSessionManager().checkLogin()){
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
		}else{
			UserInfo userInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
			String typeString = json.optString("type");
			
			// Both "open" and "ppt" commands of type pdf or h5 bring up the courseware view, but
			// only on the first such open since the last close.
			if (typeString.equals(PageInfo.COMMAND_TYPE.pdf.name())
					|| typeString.equals(PageInfo.COMMAND_TYPE.h5.name())) {
				if (!mInitMcvView) {
					if(null != mWhiteBoardActivity ){
						mWhiteBoardActivity.showCourseWare(false);
					}
					if (null != mMircoPduListen) {
						mMircoPduListen.showCourseWare(false);
					}
				}
				mInitMcvView = true;
			} 
			// Only "open" with type wb starts courseware; unless "formsenter" is true, the current
			// courseware is closed first.
			if ("open".equals(json.optString("sortid"))
					&& typeString.equals(PageInfo.COMMAND_TYPE.wb.name())) {
				if (!json.optBoolean("formsenter")){
					RealTimeDirector.getDirector().closeCourseWare();
				}
				RealTimeDirector.getDirector().startCourseWare();
					if (null != mWhiteBoardActivity) {
						if (userInfo != null) {
						// The opening-lesson screen is shown only when a logged-in user exists,
						// but openCourseWare runs whenever the activity is attached.
						mWhiteBoardActivity.showOpeningLesson(false);
					}
						mWhiteBoardActivity.getWBRecorderView().openCourseWare();
				}
				if (mMircoPduListen != null) {
					mMircoPduListen.onOpenCourse(userInfo);
				}
			}
		}
	}
	
	private void onCloseCourse(Param param,JSONObject json){
		// A close that arrives with no UI attached is dropped rather than deferred.
		if((mMircoPduListen != null) || (mWhiteBoardActivity != null)){
			ManageLog.A("onCloseCourse", "close Lesson param: "+param.toString()+",json: "+json);
			mInitMcvView = false;
			if(null != mWhiteBoardActivity   ){
				mWhiteBoardActivity.showCloseingLesson(true);
			}
			if(null!= mMircoPduListen){
				mMircoPduListen.onCloseCourse();
			}
		}
	}
	
	public void sendClosingLesson(){
		// Restarts the room key count so the finish check in onSubClear starts from zero.
		mRoomKeys.clear();
		// Marks the meet connection as disconnecting and drops queued messages on both connections
		// before sending the close and the pdf sub-clear close on each one.
		RealTimeDirector.getDirector().getMeetConnHandler().setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTING);
		RealTimeDirector.getDirector().getMircoConnHandler().clearMessage();
		RealTimeDirector.getDirector().getMeetConnHandler().clearMessage();
		RealTimeDirector.getDirector().sendCloseMcv(RealTimeDirector.getDirector().getConference().getId(), MircoGlobalVariables.getCurrentUser().getUid());
		RealTimeDirector.getDirector().getMircoConnHandler().sendSubClear(PageInfo.COMMAND_TYPE.pdf.name(),
						BaseMircoConnHandler.SUBCLEAR_CLOSE);
		RealTimeDirector.getDirector().getMeetConnHandler().sendSubClear(PageInfo.COMMAND_TYPE.pdf.name(),
						BaseMircoConnHandler.SUBCLEAR_CLOSE);
	}
	
	public void onSubClear(Param param){
		// Keys "a" then "a" leave the set at size 1 and nothing finishes; "a" then "b" reach size
		// 2 and finish both targets, and every later message finishes them again.
		mRoomKeys.add(param.getString(0));
		if(mRoomKeys.size() >= 2){
			if(null != mWhiteBoardActivity  ){
				mWhiteBoardActivity.finishActivity();  
			}
			if(null != mMircoPduListen){
				mMircoPduListen.finishActivity();  
			}
		}
		ManageLog.A("mirco", param.getMethod() + ", " + param.getString(0));
	}
}
