/*
 * Acts as the app-wide director for a live class. It extends the shared director with an
 * online-course center, one connection sink and a socket channel handler, and mostly forwards
 * calls to them. load must run before use, because it installs the PDU handler factory and
 * registers the sink for both the class-meeting and micro connections. Chat, talk, mic, hand-up
 * and screen commands go straight to the course center, while courseware, cache and PDU pause
 * calls go to the connection handlers. A pending flag keeps the whiteboard activity from being
 * launched twice.
 */
package com.iflytek.real.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.database.MyProvider;
import com.iflytek.online.net.SessionManager.SessionInfo;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.model.MessageInfo;
import com.iflytek.real.net.MeetConnHandlerEx;
import com.iflytek.real.net.MircoConnHandlerEx;
import com.iflytek.real.net.MircoPduListen;
import com.iflytek.real.net.PduHandleFactroyEx;
import com.iflytek.real.net.SocketChannelHandlerEx;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.List;

public class RealTimeDirector extends MircoDirector {

	private OnlineCourseCenter mOnlineCourseCenter = null;
	private RealTimeConnSink mRealTimeConnSink = null;
	/**
	 * Set only by openConference. It stays null until then, which makes getLocalRecNmae return
	 * null.
	 */
	private MeetInfo mCurrentConference = null;
	private ISaveClassNote mIsaveClassNote;
	/**
	 * Becomes true when startWhiteBoard launches the whiteboard. It goes back to false only when a
	 * null activity or listener is attached or load runs. While it is true, further launch
	 * requests only log.
	 */
	private boolean mPendingWhiteBoard = false;


	/**
	 * Casts whatever director the proxy holds, so this works only after a RealTimeDirector has
	 * been installed as that director. Any other director type throws ClassCastException.
	 */
	public static RealTimeDirector getDirector() {
		return (RealTimeDirector) ProxyDirector.getDirector();
	}

	public RealTimeDirector() {
		MyProvider.setAuthPath("com.iflytek.realtimemirco");
		mOnlineCourseCenter = new OnlineCourseCenter();
		mRealTimeConnSink = new RealTimeConnSink();
		mSocketChannelHandler = SocketChannelHandlerEx.create();
	}

	public void registerISaveClassNote(ISaveClassNote info){
		mIsaveClassNote = info;
	}
	
	public ISaveClassNote getISaveClassNote(){
		return mIsaveClassNote;
	}
	public interface ISaveClassNote{
		void saveClassNote(String[] info);
	}
	public OnlineCourseCenter getOnlineCourse() {
		return mOnlineCourseCenter;
	}

	@Override
	public void load(Context in) {
		super.load(in);

        ManageLog.Action("在RealTimeDirector 中执行load方法 设置pdu工厂，设置回调函数 设置 receiver");
		MircoGlobalVariables.setBaseUrl(in.getResources().getString(R.string.base_url));
		ProxyDirector.getDirector().getPduUIHandler()
				.initHandler(new PduHandleFactroyEx());
		mOnlineCourseCenter.load();
		// The same sink object is registered for both connection kinds, so it receives events from
		// the class meeting and the micro channel alike.
		getConnectionSink().addClassMeetConnSink(mRealTimeConnSink);
		getConnectionSink().addMircoConnSink(mRealTimeConnSink);
		// Resets the whiteboard guard so a reload does not start with a stale pending launch.
		mPendingWhiteBoard = false;
	}

	@Override
	public void unload() {
		super.unload();
	}

	public UserInfo getLoginUser() {
		return mOnlineCourseCenter.getLogin();
	}

	public UserInfo getTeacher() {
		return mOnlineCourseCenter.getTeacher();
	}

	public List<SessionInfo> getUsers() {
		return mOnlineCourseCenter.getSessions();
	}
	
	private RealTimeConnSink getRealTimeConnSink() {
		return mRealTimeConnSink;
	}

	/**
	 * Builds a new list on each call and keeps only the sessions whose is_student is true. An
	 * empty session list gives an empty list, not null.
	 */
	public List<SessionInfo> getStudents() {
		List<SessionInfo> students = new ArrayList<SessionInfo>();
		for (int i = 0; i < mOnlineCourseCenter.getSessions().size(); i++) {
			if (mOnlineCourseCenter.getSessions().get(i).is_student()) {
				students.add(mOnlineCourseCenter.getSessions().get(i));
			}
		}
		return students;
	}

	public void SendChatMessage(MessageInfo message, String alien,
			String alienType) {
		mOnlineCourseCenter.SendChatMessage(message, alien, alienType);
	}

	public void SendTalk(boolean forbid, String alien, String alien_type) {
		mOnlineCourseCenter.SendTalk(forbid, alien, alien_type);
	}

	public void SendMicProhibit(boolean forbid, String alien, String alien_type) {
		mOnlineCourseCenter.sendMicProhibit(forbid, alien, alien_type);
	}

	public void SendHandup(boolean handup, String alien, String alien_type) {
		mOnlineCourseCenter.SendHandup(handup, alien, alien_type);
	}

	public void SendMyUnderstanding(boolean understanding, String alien,
			String alien_type) {
		mOnlineCourseCenter.SendMyUnderstanding(understanding, alien,
				alien_type);
	}

	public void sentDeskTopShare(boolean shareStatus, String alien,
			String alien_type) {
		mOnlineCourseCenter.sentDeskTopShare(shareStatus, alien, alien_type);
	}

	public void sendDoYouUnderstand(String alien, String alien_type) {
		mOnlineCourseCenter.sendDoYouUnderstand(alien, alien_type);
	}

	public void sendLockScreen(String alien, String alien_type, boolean unLock) {
		mOnlineCourseCenter.sendLockScreen(alien, alien_type, unLock);
	}

	public void SendUserState(int state, String alien, String alien_name,
			String alien_type, boolean allow) {
		mOnlineCourseCenter.SendUserState(state, alien, alien_name, alien_type,
				allow);
	}

	public void SendCloseSpeak(String session_id, String alien) {
		mOnlineCourseCenter.SendCloseSpeak(session_id, alien);
	}

	public void sendCloseMcv(String sessionID, String target_name) {
		getMircoConnHandlerEx().sendCloseMcv(sessionID, target_name);
	}

	public void openConference(MeetInfo conference) {
		mCurrentConference = conference;
	}

	public MeetInfo getConference() {
		return mCurrentConference;
	}

	/**
	 * Joins the meet id and room name with an underscore, so meet id 12 and room A give "12_A".
	 * Returns null when no conference was opened.
	 */
	public String getLocalRecNmae() {
		String name = null;
		if (mCurrentConference != null) {
			name = mCurrentConference.getMeetId() + "_"
					+ mCurrentConference.getRoomName();
		}
		return name;
	}

	/**
	 * Reaches the executer through the registered director's connection sink, not through this
	 * instance's field. getWhiteBoardActivity and getMircoPduListen read the activity and listener
	 * from that same executer.
	 */
	public MircoPduExecuter getMircoPduExecuter() {
		return RealTimeDirector.getDirector().getRealTimeConnSink()
				.getMircoPduExecuter();
	}

	public WhiteBoardActivity getWhiteBoardActivity() {
		return RealTimeDirector.getDirector().getRealTimeConnSink()
				.getMircoPduExecuter().getActivity();
	}
	public MircoPduListen getMircoPduListen() {
		return RealTimeDirector.getDirector().getRealTimeConnSink()
				.getMircoPduExecuter().getListen();
	}

	/**
	 * Casts the base handlers to their Ex types, so the installed handlers must be those
	 * subclasses.
	 */
	public MeetConnHandlerEx getMeetConnHandlerEx() {
		return (MeetConnHandlerEx) MircoDirector.getDirector()
				.getMeetConnHandler();
	}

	private MircoConnHandlerEx getMircoConnHandlerEx() {
		return (MircoConnHandlerEx) MircoDirector.getDirector()
				.getMircoConnHandler();
	}

	@Override
	public void disableCache() {
		RealTimeDirector.getDirector().getMircoConnHandlerEx()
				.disableCache();
	}

	@Override
	public void enableCache() {
		RealTimeDirector.getDirector().getMircoConnHandlerEx()
				.enableCache();
	}

	public void startCourseWare() {
		RealTimeDirector.getDirector().getMircoConnHandlerEx()
				.startCourseWare();
	}

	public void closeCourseWare() {
		RealTimeDirector.getDirector().getMircoConnHandlerEx()
				.closeCourseWare();
		RealTimeDirector.getDirector().getMeetConnHandlerEx()
				.closeCourseWare();
	}

	public void resumePduHandler() {
		RealTimeDirector.getDirector().getMircoConnHandlerEx()
				.resumePduHandler();
	}

	public void pausePduHandler() {
		RealTimeDirector.getDirector().getMircoConnHandlerEx()
				.pausePduHandler();
	}

	/**
	 * Tears a class down in a fixed order. Teacher info and session status are reset first, then
	 * courseware is closed on both handlers and the whiteboard is detached, which also clears the
	 * pending flag. After that all socket channels are disconnected, media streams are closed and
	 * the shot service is stopped.
	 */
	public void clearUPSocketAndDisconnect() {
		RealTimeDirector.getDirector().getOnlineCourse().resetTeacherInfo();
		RealTimeDirector.getDirector().getSessionManager().resetStatus();
		RealTimeDirector.getDirector().closeCourseWare();
		RealTimeDirector.getDirector().attachWhiteBoard(null);
		MircoDirector.getDirector().getSocketChannelHandler()
				.disConnectAll();
		RealTimeDirector.getDirector().getMediaProvider().closeStreams();
		RealTimeDirector.getDirector().stopShotService();

	}

	/**
	 * A null activity clears the pending flag, which lets the next startWhiteBoard call launch
	 * again. A non-null activity leaves the flag as it is.
	 */
	public void attachWhiteBoard(WhiteBoardActivity activity) {
		getRealTimeConnSink().setActivity(activity);
		if (activity == null) {
			// 白板的界面消失了
			// 1.设置mPendingWhiteBoard = false
			mPendingWhiteBoard = false;
			ManageLog.A("wb","attachWhiteBoard, mPendingWhiteBoard == false");
		} else {
			//白板打开，界面可见
			ManageLog.A("wb","attachWhiteBoard, activity != null");
		}
	}

	/**
	 * Uses the same guard as attachWhiteBoard, but for the PDU listener: a null listener clears
	 * the pending flag.
	 */
	public void attachMircoPduListen(MircoPduListen listen) {
		
		getRealTimeConnSink().setMircoPduListen(listen);
		if (listen == null) {
			// 白板的界面消失了
			// 1.设置mPendingWhiteBoard = false
			mPendingWhiteBoard = false;
			ManageLog.A("wb","attachWhiteBoard, mPendingWhiteBoard == false");
		} else {
			//白板打开，界面可见
			ManageLog.A("wb","attachWhiteBoard, activity != null");
		}
	}
	
	/**
	 * Launches only when no launch is pending, so a repeat call before a detach just logs. cxt
	 * must be an Activity, because it is cast to start the whiteboard with request code 2.
	 */
	public void startWhiteBoard(Context cxt, Intent intent) {
		if (mPendingWhiteBoard) {
			// 白板马上就要显示了
			ManageLog.A("wb","startWhiteBoard, mPendingWhiteBoard == true");
		}else 

		{
			mPendingWhiteBoard = true;
			// 老师进入白板前暂停pdu处理
			if(MircoGlobalVariables.getCurrentUser().isTeacher()){
				// Only for teachers: PDU handling is paused and setDropPdu(false) is applied
				// before the whiteboard starts. Students skip this step.
				getMircoConnHandlerEx().pausePduHandler();
				getMircoConnHandlerEx().setDropPdu(false);
			}
			intent.setClass(cxt, WhiteBoardActivity.class);
			intent.putExtra("whiteboard", PageInfo.COMMAND_TYPE.wb.name());
			((Activity) cxt).startActivityForResult(intent, 2);
		}
	}

	/**
	 * Stores the mode in the course center, then sends it as a mic-prohibit command from the
	 * current session's uid to "all". When there is no session, only an error is logged and
	 * nothing is sent.
	 */
	public void setMicMode(boolean isLocalFaceType){
		getDirector().getOnlineCourse().setMicMode(isLocalFaceType);
		SessionInfo session = RealTimeDirector.getDirector()
				.getSessionManager().getSession();
		if(null == session) {
			ManageLog.E("RealTimeDirector", "error:RealTimeDirector.getDirector().getSessionManager().getSession() is null");
		}else {
			RealTimeDirector.getDirector().getOnlineCourse()
			.sendMicProhibit(isLocalFaceType, session.get_uid(), "all");
		}
		
	}

}
