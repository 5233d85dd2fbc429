/*
 * Runs the classroom logic behind the whiteboard activity. The constructor collects shared
 * director objects and registers the activity, a connection sink, a class-work handler and the
 * event bus with them; unInit and finishConnect undo those registrations. While the screen is
 * resumed, mOnlineCourseCallback receives session, desktop-share and upload updates. These feed
 * handleSessionsChange and the activity, which decide who presents, whose hand is raised and who
 * must release the microphone. The current presenter session, the logged-in user and the
 * desktop-share flag are the state these paths share; the remaining methods open dialogs, start
 * external camera screens or forward toolbar clicks to the current recorder view.
 */
package com.iflytek.real.helper.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.AppInfoUtils;
import com.iflytek.elpmobile.utils.BaseApplication;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.ConnectionSinkHelper;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.event.MEvent;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.CommonHorizontalProgressDialog;
import com.iflytek.online.net.SessionManager;
import com.iflytek.online.net.SessionManager.SessionInfo;
import com.iflytek.real.app.ImportedMaterialActivity;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.MeetInfoController;
import com.iflytek.real.controller.OnlineCourseCenter;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.ui.WBRecordUIHelper;
import com.iflytek.real.ui.dialog.NSCloseConnectDialog;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.realtimemirco.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WhiteBoardImpl {
	public static final String TAG = "WhiteBoardImpl";
	/**
	 * Used both as the speak role set in sendOpenLesson and as the target passed with switch-tab
	 * messages in onDeskTopShare.
	 */
	public static final String AUDIO_CAST_ROLE = "all";

	private WhiteBoardActivity mActivity;
	private View mContextView;

	private NSCloseConnectDialog mCloseDialog = null;
	private CommonDialog mCommonDialog = null;
	private UserInfo mLoginUser = null;
	/**
	 * Set to true by onCloseStuSpeaker, even when it returns early, and by handleFinishClass; it
	 * is read back only through isFeedBack.
	 */
	private boolean isFeedback = false;
	/**
	 * Written by onDeskTopShare, showHomeForDeskTopShare and cancelScreenShareByUser;
	 * updateShotScreenView reads it to hide or show a student's paint view.
	 */
	public boolean mIsShareDeskTop = false;
	/**
	 * Shared by setIsBarrage and setMsgFloatWndEnable, and returned by getmNoMessageFloatWnd.
	 */
	private boolean isBarrage = true;
	private long mLastMessageTime = 0;
	/**
	 * Holds the draw mode saved in implonPause and handed back in implonResume; before the first
	 * pause it is 0.
	 */
	private int mMode = 0;

	private Animation mAnimationOut = null;
	private Animation mAnimationIn = null;

	/**
	 * Created lazily when an upload starts and reused for later uploads.
	 */
	CommonHorizontalProgressDialog mProgDlg = null;
	private OnlineCourseCenter mOnlineCourseCenter;
	private PduUIHandler mPduHandler;
	private ConnectionSinkHelper mConnectionSinkHelper;
	private RelativeLayout mContentView;
	/**
	 * Null means no presenter is known; onCloseStuSpeaker compares it with the login user and
	 * clears it after the speaker is closed.
	 */
	private SessionManager.SessionInfo mCurrentPresenterInfo;

	/**
	 * Zero means no click has been accepted yet, so the first click always passes.
	 */
	private long mLastOpenviedoClick = 0;

	// Rejects a second click within 4 seconds of the last accepted one
	private boolean isValidOpenVideoClick() {
		if (mLastOpenviedoClick == 0) {
			mLastOpenviedoClick = System.currentTimeMillis();
		} else {
			// Example: a click is accepted at t=10000 ms. A click at 13000 gives 3000 < 4000 and
			// is rejected without moving the timestamp, so a click at 14000 is accepted.
			if (System.currentTimeMillis() - mLastOpenviedoClick < 4 * 1000) {
				return false;
			}
			mLastOpenviedoClick = System.currentTimeMillis();
		}
		return true;
	}

	/**
	 * Private; callers use newInstance. The director objects are read here before init because
	 * init uses mOnlineCourseCenter, mPduHandler and mConnectionSinkHelper.
	 */
	private WhiteBoardImpl(WhiteBoardActivity activity, View contextView) {
		mActivity = activity;
		mContextView = contextView;
		mOnlineCourseCenter = RealTimeDirector.getDirector().getOnlineCourse();
		mPduHandler = RealTimeDirector.getDirector().getPduUIHandler();
		mConnectionSinkHelper = MircoDirector.getDirector()
				.getConnectionSink();
		mContentView = mActivity.getContentView();

		init();
	}

	/**
	 * Order matters: mLoginUser must be set before initClassWorkView reads it, and mRecordUIHelper
	 * must exist before getWBHandler reads its handler.
	 */
	private void init() {
		mLoginUser = mOnlineCourseCenter.getLogin();
		mActivity.mRecordUIHelper = new WBRecordUIHelper(mActivity);
		AppModule.instace().RegisterShell(mActivity);
		MircoGlobalVariables.setContext(mActivity);
		// Registration keeps this object on the event bus until unInit unregisters it.
		EventBus.getDefault().register(this);
		initCloseConnectDialog();
		RealTimeDirector.getDirector().attachWhiteBoard(mActivity);
		RecorderView.clearMaterialUsedList();
		initClassWorkView();
		// Resets the new-message count from the center's own current count.
		mOnlineCourseCenter.setNewMsgCount(mOnlineCourseCenter
				.getNewMessageNum());
		mPduHandler.addClassWorkHandler(getWBHandler());
		mConnectionSinkHelper.addClassMeetConnSink(mConn_Sink);
		startShotService();
		mAnimationOut = AnimationUtils.loadAnimation(mActivity,
				R.anim.discussion_out);
		mAnimationIn = AnimationUtils.loadAnimation(mActivity,
				R.anim.discussion_in);
	}

	public void setIsBarrage(boolean isBarrage) {
		this.isBarrage = isBarrage;
	}

	public static WhiteBoardImpl newInstance(WhiteBoardActivity activity,
			View contextView) {
		return new WhiteBoardImpl(activity, contextView);
	}

	public void onTabChange(boolean isLeftTab) {
		mActivity.mRecordUIHelper.onTabChange(isLeftTab);
	}

	public void classStateChange(String state) {
		mActivity.mRecordUIHelper.ClassStateChaged(state);
	}

	/**
	 * Only a student's presenter view is set from the global presenter flag; for teachers or a
	 * missing login user nothing changes.
	 */
	private void initClassWorkView() {
		if (mLoginUser != null) {
			if (mLoginUser.isStudent()) {
				mActivity.showPresenterView(MircoGlobalVariables
						.isPresenter());
			}
		}
	}

	/**
	 * Falls back to the whiteboard recorder when the activity has no current recorder view.
	 * Recording is clicked again only when the recorder reports status 2, and then the pause-time
	 * draw mode is restored.
	 */
	public void implonResume() {
		RecorderView recorder = mActivity.getCurrentRecorderView();
		if (recorder == null) {
			recorder = mActivity.getWBRecorderView();
		}
		ManageLog.Action("当前getCurrentRecorderView 返回的view="
				+ recorder.getClass().getName());
		recorder.onResumeView();

		if (recorder.getRecorder().getRecorderStatus() == 2) {
			recorder.clickRecord(true,
					RealTimeDirector.getDirector().getLocalRecNmae());
		}

		recorder.getRecordProxy().setPauseRecordUI(false, mMode);

		MobclickAgent.onResume(mActivity);
		// The course callback is registered only while resumed and removed again in implonPause,
		// so updates that arrive while paused are not handled here.
		mOnlineCourseCenter.registerCallback(mOnlineCourseCallback);
		StuHandUpHelper.getInstance().syncStuHandUpInfo();
		
	}

	/**
	 * The draw mode is read before onPauseView so implonResume can restore the mode that was in
	 * use.
	 */
	public void implonPause() {
		RecorderView recorder = mActivity.getCurrentRecorderView();
		if (recorder == null) {
			recorder = mActivity.getWBRecorderView();
		}
		mMode = recorder.getDrawMode();
		recorder.onPauseView();
		MobclickAgent.onPause(mActivity);
		mOnlineCourseCenter.removeCallback(mOnlineCourseCallback);
	}

	private void initCloseConnectDialog() {
		if (mCloseDialog == null) {
			mCloseDialog = new NSCloseConnectDialog(mActivity);
			mCloseDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void startShotService() {
	}

	public Handler getWBHandler() {
		return mActivity.mRecordUIHelper.getHandler();
	}

	/**
	 * Only a closed connection matters here: it is turned into a NET_DISCONNECT_CLOSECAM event on
	 * the bus. Registered in init and removed in finishConnect.
	 */
	protected SocketChannelHandler.IConnection_Sink mConn_Sink = new SocketChannelHandler.IConnection_Sink() {
		@Override
		public void onConnectClose(ISocketChannelHandler socket) {
			EventBus.getDefault().post(
					new MEvent("NET_DISCONNECT_CLOSECAM", null));
		}

		@Override
		public void ConnectSuccess(ISocketChannelHandler socket) {
		}

		@Override
		public void ConnectFail(ISocketChannelHandler socket) {
		}
	};

	/**
	 * The first guard returns when there is no presenter or login user, or when a student is not
	 * the presenter. The second returns when the teacher is the presenter. Example: teacher uid T,
	 * presenter uid S, so both guards pass and the confirm dialog opens. The dialog is reused, its
	 * title depends on the role, and a new listener replaces the old one on each call.
	 */
	public void onCloseStuSpeaker() {
		isFeedback = true;
		if ((mCurrentPresenterInfo == null) || (mLoginUser == null)
				|| (!mLoginUser.isTeacher() && !mCurrentPresenterInfo
						.get_uid().equalsIgnoreCase(mLoginUser.getUid()))) {
			return;
		}
		if ((mLoginUser.isTeacher())
				&& (mCurrentPresenterInfo.get_uid()
						.equals(mLoginUser.getUid()))) {
			return;
		}

		if (mCommonDialog == null) {
			mCommonDialog = new CommonDialog(mActivity);
		}{
		if(mLoginUser.isTeacher()){
			mCommonDialog.setCustomTitle(String.format("确定结束%s同学的讲解吗？",mActivity.getPresentName()));
		} else {
			mCommonDialog.setCustomTitle("确定要结束讲解吗？");
		}
	}
	mCommonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {

		@Override
		public void btnTwoClick() {
			mCommonDialog.dismiss();
		}

		@Override
		public void btnOneClick() {
			// When no presenter is set any more, confirming does nothing and the dialog stays
			// open.
			if (mCurrentPresenterInfo != null) {
				StuHandUpHelper.getInstance().closeSpeakerFromOuter(
						mCurrentPresenterInfo);
				mActivity.showPresenterView(false);
				mCurrentPresenterInfo = null;
				mCommonDialog.dismiss();
			}
		}
	});
	// Avoids showing the reused dialog a second time while it is already on screen.
	if (!mCommonDialog.isShowing())
		mCommonDialog.show();
}

	/**
	 * Builds a new confirm dialog on each call, but only while the activity is not finishing.
	 * Confirming closes the lesson view and resets hand-up state.
	 */
	public void onCloseCourseWare() {
		if (!mActivity.isFinishing()) {

			final CommonDialog commonDialog = new CommonDialog(mActivity, null,
					"您的课上完了吗？");
			commonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {

				@Override
				public void btnTwoClick() {
					commonDialog.dismiss();
				}

				@Override
				public void btnOneClick() {
					commonDialog.dismiss();
					mActivity.showCloseingLesson(false);
					StuHandUpHelper.getInstance().reset();
				// 上课完了 重置
				}
			});
			commonDialog.show();
		}
	}
	public void setPresenterInfo(SessionManager.SessionInfo sesssionInfo) {
		this.mCurrentPresenterInfo = sesssionInfo;
	}

	public SessionManager.SessionInfo getPresenterInfo() {
		return this.mCurrentPresenterInfo;
	}

	/**
	 * Returns null when the course center has no teacher object.
	 */
	public SessionManager.SessionInfo getTeacher() {
		SessionInfo teacherInfo = null;
		if (RealTimeDirector.getDirector().getOnlineCourse()
				.getTeacher() != null) {
			teacherInfo = RealTimeDirector.getDirector()
					.getOnlineCourse().getTeacher().getSessionInfo();
		}
		return teacherInfo;
	}

	public boolean isFeedBack() {
		return isFeedback;
	}

	public void setFeedBack(boolean isfeedback) {
		isFeedback = isfeedback;
	}

	/**
	 * Clears the speaker flag on the local session, sets the speak role to all and puts the
	 * recorder into presenter drawing. That call returns the delay after which the draw mode is
	 * reset and, only if isSend, the course start is sent. The toast is skipped for local type.
	 * openCourseWare on the whiteboard view runs at once, without waiting for that delay.
	 */
	public void sendOpenLesson(final boolean isSend) {

		RecorderView recorder = mActivity.getCurrentRecorderView();
		if (recorder == null) {
			recorder = mActivity.getWBRecorderView();
		}
		ManageLog.A("openLesson", "speakState = "
				+ RealTimeDirector.getDirector().getOnlineCourse()
						.isSpeak());
		SessionManager.SessionInfo sessionInfo = RealTimeDirector
				.getDirector().getSessionManager().getSession();
		if (sessionInfo != null) {
			sessionInfo.set_speaker(false);
		}
		RealTimeDirector.getDirector().getOnlineCourse()
				.setSpeak(AUDIO_CAST_ROLE);
		// If no current recorder and no whiteboard recorder exist, the delayed reset and the
		// course start are skipped entirely.
		if (recorder != null) {
			int time = recorder.setPresenterDraw(true);
			recorder.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.resetDrawMode();
					ManageLog.I(TAG,"start send start course cmd");
					if (isSend) {
						RealTimeDirector.getDirector().startCourseWare();
						if (!MircoGlobalVariables.isLocaltype())
						SystemToolsHelper
								.showToast(
										mActivity.getResources().getString(
												R.string.toast_start_course),
										R.drawable.suspension_ic_smile);
					}
				}
			}, time);
		}
		mActivity.getWBRecorderView().openCourseWare();
	}

	public OnlineCourseCenter.IOnlineCourseCallback mOnlineCourseCallback = new OnlineCourseCenter.IOnlineCourseCallback() {

		@Override
		public void onSessionChange(List<SessionInfo> lstSession) {
			if (!RealTimeDirector.getDirector().getSessionManager()
					.checkLogin()) {
				if (!mActivity.isFinishing()) {
					String toastString = mActivity.getResources()
							.getString(R.string.account_conflict);
					if (!RealTimeDirector.getDirector()
							.getSessionManager().isUniqueTeacher()) {
						toastString = mActivity.getResources().getString(
								R.string.teacher_conflict);
					}
					mActivity.finishActivity();
					SystemToolsHelper.showToast(toastString,
							R.drawable.suspension_ic_sad);
				}
			} else {
				mActivity.mWhiteBoardTopHelper.onStuNumChange();
				handleSessionsChange(lstSession);
			}
		}

		@Override
		public void onSessionChange(SessionInfo sessionInfo) {
			mActivity.mWhiteBoardTopHelper.onStuNumChange();
			ManageLog.Action("==========onSessionChange====1===sessionInfo single name = "
					+ sessionInfo.get_name()
					+ ",uid = "
					+ sessionInfo.get_name());
			if (sessionInfo != null) {
				if (!sessionInfo.is_online()) {
					if ((mCurrentPresenterInfo != null) && sessionInfo.equals(mCurrentPresenterInfo)) {
						mActivity.onChangePresenter(sessionInfo);
					}
					StuHandUpHelper.getInstance().removeHandUpStu(sessionInfo);
				} else {
					StuHandUpHelper.getInstance().updateSubscribe();
					if ((mCurrentPresenterInfo == null) || mCurrentPresenterInfo.get_uid().equals(sessionInfo.get_uid()) || mCurrentPresenterInfo.is_teacher()) {
						mActivity.onChangePresenter(sessionInfo);
					}

					// A raised hand is shown to the teacher
					if (sessionInfo.is_handup() && mLoginUser.isTeacher()) {
						ManageLog.A("onSessionChange","handsup sessionInfo name = "+ sessionInfo.get_name()+ ",uid = "+ sessionInfo.get_name());
						StuHandUpHelper.getInstance().addNewHandUpStu(
								sessionInfo);
						mActivity.mWhiteBoardTopHelper
								.onStuHandUpChange(sessionInfo);
						if (!sessionInfo.is_initSpeecher()
								&& !sessionInfo.is_speecher()
								&& ((mCurrentPresenterInfo == null) || !mCurrentPresenterInfo.equals(sessionInfo))) {
							return;
						}
					}

					// The login user's own session asked to speak but not yet speaking gets the
					// release-microphone notice.
					if (sessionInfo.get_uid().equalsIgnoreCase(
							mLoginUser.getUid())
							&& sessionInfo.is_initSpeecher()
							&& !sessionInfo.is_speecher()) {
						ManageLog.A("initSpeecher", "session initSpeecher ");
						mActivity.mWhiteBoardTopHelper
								.showReleaseMicroPhoneNotice(sessionInfo);
					}

					// For a teacher, a session that is asked to speak but not yet speaking is
					// passed to the hand-up helper.
					if (mLoginUser.isTeacher()
							&& sessionInfo.is_initSpeecher()
							&& !sessionInfo.is_speecher()) {
						ManageLog.A("handleSpeecher", "handle Speecher");
						StuHandUpHelper.getInstance().handleSpeecher(
								sessionInfo);

					}
				}
			}
		}

		@Override
		public void onDeskTopShare(boolean isShare) {
			if (!isShare) {
				mIsShareDeskTop = false;
				if (mLoginUser != null) {
					if (mLoginUser.isTeacher()) {
						if (mActivity.getCurrentView() == WhiteBoardActivity.CURRENTVIEW.RECORDERVIEW) {
							MircoConnHandler
									.getInstance()
									.sendSwitchtab(
											"0",
											AUDIO_CAST_ROLE,
											mActivity.getMisGoClass());
						} else {
							MircoConnHandler
									.getInstance()
									.sendSwitchtab(
											"4",
											AUDIO_CAST_ROLE,
											mActivity.getMisGoClass());
						}
					}
				}
				updateShotScreenView();
			} else {
				mIsShareDeskTop = true;
				updateShotScreenView();
			}
		}

		@Override
		public void callStartUpload(int percent) {
			if (mLoginUser.isStudent() && mActivity.getMisGoClass()) {
				if (percent == 0) {
					if (mProgDlg == null) {
						mProgDlg = new CommonHorizontalProgressDialog(
								mActivity);
						mProgDlg.getWindow().setLayout(
								(int) (mActivity
										.getResources()
										.getDimension(
												R.dimen.common_progress_dialog_height)),
								(int) (mActivity
										.getResources()
										.getDimension(
												R.dimen.common_progress_dialog_height)));
					}
					mProgDlg.setMessage("老师正在上传素材");
					mProgDlg.setButtonText("取消显示");
					mProgDlg.setMax(100);
					mProgDlg.setProgress(0);
					mProgDlg.show();
				} else if (mProgDlg != null) {
					mProgDlg.dismiss();
				}
			}
		}

		@Override
		public void callUpdatePercent(int percent) {
			if (mLoginUser.isStudent() && mActivity.getMisGoClass()) {
				if (mProgDlg != null) {
					mProgDlg.setProgress(percent);
				}
			}
		}

		@Override
		public void onStudentUnderStand(boolean isUnderStand, String uid) {

		}

		@Override
		public void onLockScreen(boolean isLock) {

		}
	};

	public void questionClick() {
	}

	public void reportClick() {
	}

	public void examineClick() {
	}

	public void clickDraft() {
	}

	public void setMsgFloatWndEnable(boolean enable) {
		isBarrage = enable;
	}

	public boolean getmNoMessageFloatWnd() {
		return isBarrage;
	}

	/**
	 * Does nothing when there is no local session. Otherwise it marks the local hand raised, sends
	 * it addressed to teacher and shows a toast.
	 */
	public void setHandsUp() {
		SessionManager.SessionInfo sessionInfo = RealTimeDirector
				.getDirector().getSessionManager().getSession();
		if (sessionInfo != null) {
			sessionInfo.set_handup(true);
			RealTimeDirector.getDirector().SendHandup(true,
					sessionInfo.get_uid(), "teacher");
			SystemToolsHelper
					.showToast(
							mActivity.getResources().getString(
									R.string.toast_hand_up),
							R.drawable.suspension_ic_hans_up);
		}
	}

	/**
	 * Unlike the single-session callback, every session that is not skipped is passed to
	 * onChangePresenter, whoever the current presenter is. Example: a teacher sees a raised hand
	 * with initSpeecher and speecher false from a non-presenter; it is added to the hand-up list
	 * and skipped with continue.
	 */
	public void handleSessionsChange(List<SessionInfo> lstSession) {
		for (SessionInfo sessionInfo : lstSession) {
			ManageLog.Action("sessionInfo name = " + sessionInfo.get_name()
					+ ",uid = " + sessionInfo.get_uid() + ",is_handup = "
					+ sessionInfo.is_handup() + ",is_speecher = "
					+ sessionInfo.is_speecher() + ",is_initSpeecher = "
					+ sessionInfo.is_initSpeecher());

			// A raised hand is shown to the teacher
			if (sessionInfo.is_handup() && mLoginUser.isTeacher()) {
				ManageLog.A("onSessionChange","handsup sessionInfo name = "+ sessionInfo.get_name()+ ",uid = "+ sessionInfo.get_name());
				StuHandUpHelper.getInstance().addNewHandUpStu(
						sessionInfo);
				mActivity.mWhiteBoardTopHelper
						.onStuHandUpChange(sessionInfo);
				if (!sessionInfo.is_initSpeecher()
						&& !sessionInfo.is_speecher()
						&& ((mCurrentPresenterInfo == null) || !mCurrentPresenterInfo.equals(sessionInfo))) {
					continue;
				}
			}

			mActivity.onChangePresenter(sessionInfo);
			
			if (sessionInfo.get_uid().equalsIgnoreCase(
					mLoginUser.getUid())
					&& sessionInfo.is_initSpeecher()
					&& !sessionInfo.is_speecher()) {
				ManageLog.A("initSpeecher", "session initSpeecher ");
				mActivity.mWhiteBoardTopHelper
						.showReleaseMicroPhoneNotice(sessionInfo);
			}

			if (mLoginUser.isTeacher()
					&& sessionInfo.is_initSpeecher()
					&& !sessionInfo.is_speecher()) {
				StuHandUpHelper.getInstance().handleSpeecher(
						sessionInfo);
				// One second after handling a new speaker, the student status dialog is closed if
				// the activity is not finishing and the dialog is showing.
				mActivity.getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						StudentStatusDialog studentStatusDialog = mActivity.mWhiteBoardTopHelper
								.getmStudentStatusDialog();
						if (mActivity != null
								&& (!mActivity.isFinishing())
								&& studentStatusDialog != null&& 
								studentStatusDialog.isShowing()) {
							studentStatusDialog.dismiss();
						}
					}
				}, 1000);

			}
			ManageLog.Action("sessionInfo name = " + sessionInfo.get_name()
					+ ",uid = " + sessionInfo.get_uid() + ",is_speecher = "
					+ sessionInfo.is_speecher() + ",is_initSpeecher = "
					+ sessionInfo.is_initSpeecher());

			// This check sits inside the loop, so it runs once per session in the list while a
			// teacher presenter is speaking and not merely asked to speak.
			if ((mCurrentPresenterInfo != null)
					&& mCurrentPresenterInfo.is_teacher()
					&& mCurrentPresenterInfo.is_speecher()
					&& !mCurrentPresenterInfo.is_initSpeecher()) {
				StuHandUpHelper.getInstance().closeSpeakerFromOuter(
						mCurrentPresenterInfo);
			}

		}
	}

	/**
	 * mshow is a View visibility constant. It targets the touch view's paint view on the
	 * whiteboard, otherwise the recorder view's paint view, and stops at the first null link in
	 * either chain.
	 */
	private void updatePaintView(int mshow) {
		if (mActivity.getCurrentView() == WhiteBoardActivity.CURRENTVIEW.WBRECORDERVIEW) {
			if (mActivity.getWBRecorderView() != null) {
				if (mActivity.getWBRecorderView().getCurrentTouchView() != null) {
					if (mActivity.getWBRecorderView().getCurrentTouchView().getPaintView() != null) {
						mActivity.getWBRecorderView()
								.getCurrentTouchView().getPaintView()
								.setVisibility(mshow);
					}
				}
			}
		} else {
			if (mActivity.getRecorderView() != null) {
				if(mActivity.getRecorderView().getPaintView()!=null){
				mActivity.getRecorderView().getPaintView()
						.setVisibility(mshow);
				}
			}
		}
	}

	/**
	 * Only a student's paint view is toggled: hidden while the desktop is shared, visible
	 * otherwise.
	 */
	public void updateShotScreenView() {
		if (mLoginUser != null) {
			if (mLoginUser.isStudent()) {
				if (!mIsShareDeskTop) {
					updatePaintView(View.VISIBLE);
				} else {
					updatePaintView(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Mic mode is switched on before the activity updates its in-class view.
	 */
	public void handleStartClass(boolean isInit) {
		RealTimeDirector.getDirector().setMicMode(true);
		mActivity.updateOnClassView(isInit);
	}

	/**
	 * Undoes the event bus and shell registrations made in init; the other registrations are
	 * removed in finishConnect.
	 */
	public void unInit() {
		EventBus.getDefault().unregister(this);
		AppModule.instace().UnRegisterShell(mActivity);
	}

	public void clickVote() {
	}

	public void clickQuick(final Context mContext) {

	}

	public void clickRandom(final Context mContext) {

	}

	public void onEventMainThread(MEvent event) {

	}

	Handler mNotifyDeskTopShareHandler = new Handler();

	public void showShareDskBar() {
	}

	/**
	 * The home screen is started from the UI thread with a new-task flag; the share flag is set
	 * immediately, possibly before that Runnable runs.
	 */
	public void showHomeForDeskTopShare() {
		showShareDskBar();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mActivity.startActivity(mHomeIntent);
			}
		});
		mIsShareDeskTop = true;
	}

	/**
	 * 释放旧资源，清空网络连接
	 */
	public void finishConnect() {
		StuHandUpHelper.getInstance().reset();
		RealTimeDirector.getDirector().getOnlineCourse().resetTeacherInfo();

		MircoDirector.getDirector().getConnectionSink()
				.removeClassMeetConnSink(mConn_Sink);
		RealTimeDirector.getDirector().getSessionManager().resetStatus();
		ProxyDirector.getDirector().getPduUIHandler()
				.closeRecorder(mActivity.getWBRecorderView());

		RealTimeDirector.getDirector().closeCourseWare();
		RealTimeDirector.getDirector().attachWhiteBoard(null);

		MircoDirector.getDirector().getSocketChannelHandler()
				.disConnectAll();

		RealTimeDirector.getDirector().getPduUIHandler()
				.removeClassWorkHandler(getWBHandler());

		RealTimeDirector.getDirector().getMediaProvider().closeStreams();

		RealTimeDirector.getDirector().stopShotService();

		System.gc();
	}

	/**
	 * When the whiteboard state is true the course ware is shown. Otherwise the lock or unlock
	 * instruction is re-sent according to the static lock flag before the whiteboard is shown.
	 */
	public void clickWhiteboardMaterial() {
		mActivity.mWhiteBoardLeftHelper.changeMarkLine(0);
			if (mActivity.getWhiteboardState()) {
				mActivity.showCourseWare(true);
			} else {
				if (WhiteboardTopImpl.isLockScreen) {
					mActivity.mWhiteBoardTopHelper.lockInstructionsSend();
				} else {
					mActivity.mWhiteBoardTopHelper.unLockInstructionsSend();
				}
				mActivity.showWhiteBoard(true);
			}
	}

	/**
	 * Requires the external camera package. A pause broadcast is sent first, then its photo
	 * selector starts with imgaeCount as the maximum. Without the package a short toast is shown
	 * using the application context.
	 */
	public void showPicture(final Context context,int imgaeCount,int intentFrom) {
		if (AppInfoUtils
				.isAppInstalled("com.iflytek.commoncamera")) {
			pauseScreen(context,"");
			Intent intent = new Intent();
			intent.setClassName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.photoselector.ui.PhotoSelectorActivity");
			intent.putExtra("from", intentFrom);
			intent.putExtra("key_max", imgaeCount);
			intent.putExtra("to_comment", true);
			intent.putExtra("anim", "change");
			context.startActivity(intent);
		} else {
			Toast.makeText(BaseApplication.getBaseApplication(), "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The broadcast always carries an empty sender extra and goes out through the given context.
	 */
	private void pauseScreen(Context context, String senderName) {
		Intent intent = new Intent();
		intent.setAction("com.iflytek.JustCast_PAUSE");
		intent.putExtra("sender", "");// 广播发送者是一个字符串
		context.sendBroadcast(intent);
	}

	/**
	 * Starts the camera screen through mActivity rather than the passed context, and sends no
	 * pause broadcast first.
	 */
	public void openVideo(final Context context) {
		if (AppInfoUtils
				.isAppInstalled("com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			intent.setClassName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.continuousshoot.CameraActivity");
			mActivity.startActivity(intent);
		} else {
			Toast.makeText(BaseApplication.getBaseApplication(), "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Started with request code 0, so the chosen material is returned to the activity's result
	 * callback.
	 */
	public void openCourseView() {

		ManageLog.Action("打开素材列表ImportedMaterialActivity");
		Intent intent = new Intent(mActivity,
				ImportedMaterialActivity.class);
		mActivity.startActivityForResult(intent, 0);

	}

	public void clickClearPage(){
		if(mActivity.getCurrentRecorderView()!=null){
			mActivity.getCurrentRecorderView().clearPage();
		}
	}
	/**
	 * After switching to the eraser, its width is fixed at 72.
	 */
	public void clickEraser(){
		if(mActivity.getCurrentRecorderView()!=null){
			mActivity.getCurrentRecorderView().clickEraser(null);
			mActivity.getCurrentRecorderView().setEraserWidth(72);
		}
	}
	/**
	 * Sends the pause broadcast before starting continuous shooting with capture mode 0;
	 * is_noAcquire is passed through as the no_album extra.
	 */
	public void startCamera(final Context context,int from,boolean is_noAcquire) {
		if (AppInfoUtils
				.isAppInstalled("com.iflytek.commoncamera")) {
			pauseScreen(context,"CommonCamera");
			Intent intent = new Intent();
			ComponentName cn = new ComponentName(
					"com.iflytek.commoncamera",
					"com.iflytek.commoncamera.continuousshoot.ContinuousShootActivity");
			intent.setComponent(cn);
			intent.putExtra("capture_mode", 0);
			intent.putExtra("from", from);
			intent.putExtra("no_album", is_noAcquire);// 是否禁止进入相册
			intent.putExtra("anim", "change");
			context.startActivity(intent);
		} else {
			Toast.makeText(BaseApplication.getBaseApplication(), "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void clickRedo(){
		if(mActivity.getCurrentRecorderView()!=null){
			mActivity.getCurrentRecorderView().clickRedo();
		}
	}
	/**
	 * Sets draw mode 0, the same value mMode starts with.
	 */
	public void clickMouse(){
		if(mActivity.getCurrentRecorderView()!=null){
			mActivity.getCurrentRecorderView().setDrawMode(0);
		}
	}
	/**
	 * Any type other than h5 or pdf, including null, yields null, so callers must check the
	 * result.
	 */
	public RecorderView createRecordView(Context context, String type) {
		if ("h5".equals(type)) {
			return new H5RecorderView(context);
		} else if ("pdf".equals(type)) {
			return new PdfRecorderView(context);
		}
		return null;
	}

	/**
	 * Always sets the feedback flag; only a non-teacher creates a class record from the current
	 * conference id and conference.
	 */
	public void handleFinishClass() {
		setFeedBack(true);
		MeetInfoController mMeetInfoController = new MeetInfoController();
		if (!mLoginUser.isTeacher()) {
			mMeetInfoController.createClassRecord(RealTimeDirector
					.getDirector().getConference().getId(),
					RealTimeDirector.getDirector().getConference());
		}
	}

	/**
	 * Acts only when the shot service is running and the screen has gone home. The share-off
	 * message targets all or wb depending on whether sharing went to students, and only then is
	 * the share flag cleared.
	 */
	public void cancelScreenShareByUser() {
		if(MircoDirector.getDirector().isStartService()&&MircoDirector.getDirector().isScreenShowHome()){
			MircoDirector.getDirector().cancelShotService();
			if(MircoGlobalVariables.getIsShareToStudent()){
				RealTimeDirector.getDirector().sentDeskTopShare(false,"all", "all");
			}else{
				RealTimeDirector.getDirector().sentDeskTopShare(false,"all", "wb");
			}
			mIsShareDeskTop = false;
		}
	}
}
