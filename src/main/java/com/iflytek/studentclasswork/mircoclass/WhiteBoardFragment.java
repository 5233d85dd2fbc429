/*
 * Hosts the classroom whiteboard screen, stacking two recorder views in one container: a
 * whiteboard view that bindViewPager always creates, and an optional courseware view that is
 * swapped in when a PDF or H5 document is opened. mCurrentView decides which of the two is visible
 * and active, and showWhiteBoard and showCourseWare rebuild the container when it changes. The
 * mIsGoClass flag tracks whether a lesson is running; it is raised by updateOnClassView and
 * onChangePresenter and cleared by showCloseingLesson, and it gates recording pause and resume,
 * tab-change broadcasts and lesson start. Presenter changes drive toolbar visibility and draw
 * modes through showPresenterView and resetDrawMode. Shutdown posts mFinishRunnable with a delay
 * on the whiteboard view's handler, and finishActivity cancels any pending copies before ending
 * the connection.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecordExpander;
import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderViewWrap;
import com.iflytek.mcv.app.view.recorder.WBRecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.event.MEvent;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.record.IRecorder;
import com.iflytek.mcv.record.JPdfRecorder;
import com.iflytek.mcv.record.Recorder;
import com.iflytek.mcv.record.RecorderWriter;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mvc.umeng.Umeng;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.app.view.recorder.CourseRecorder;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.controller.MeetInfoController;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.controller.UserPerssionsControl;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.MainTabActivity;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;

import de.greenrobot.event.EventBus;

@SuppressLint({"HandlerLeak", "InflateParams"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WhiteBoardFragment extends MyBaseFragment implements
		MeetInfoController.IClassStateListener, IMsgHandler, View.OnTouchListener {

	// Holds the same layout resource id that onCreateView inflates.
	public static final int INDEX = R.layout.stu_activity_whiteboard;

	public static interface UpdateMeetListListener {
		public void updateMeetList();
	}

	private UpdateMeetListListener mUpdateMeetListListener;

	public void setUpdateMeetListListener(UpdateMeetListListener listener) {
		mUpdateMeetListListener = listener;
	}

	// True while a lesson is running. The presenter branches of onChangePresenter and
	// updateOnClassView set it, and only showCloseingLesson clears it.
	private boolean mIsGoClass = false;
	
	public boolean getMisGoClass() {
		return mIsGoClass;
	}

	// 判断插入课件模式
	private boolean isInsertCourseware = false;

	// Read from the online course in findViews and may be null. Methods such as
	// setPreAndSeekBarVisible, finishUI and onChangePresenter dereference it directly, so they
	// require a logged-in user.
	private UserInfo loginUserInfo;

	private RelativeLayout mRlCamera;
	// The inflated root; it is also stored in the inherited mRootView before findViews runs.
	private View mConextView;
	/**
	 * 功能描述:把接口转移到WhiteBoardImpl中
	 */
	private WhiteBoardImpl mWhiteBoardImpl = null;

	private TextView mTvHintMsg = null;


	public WhiteBoardLeftHelper mWhiteBoardLeftHelper = null;
	public static final String TXT_GETOUT_CLASS = "下课";
	public static final String TXT_GOTO_CLASS = "上课";

	public WhiteBoardTopHelper mWhiteBoardTopHelper = null;

	public WBRecordUIHelper mRecordUIHelper = null;

	// Names which recorder view is in front: WBRECORDERVIEW is the whiteboard and RECORDERVIEW is
	// the courseware view.
	public static enum CURRENTVIEW {
		WBRECORDERVIEW, RECORDERVIEW,
	}
	
	// Starts as null. The first showCourseWare call from onCreateView therefore always rebuilds
	// the layout, and until then getCurrentRecorderView returns mRecorderView, which may also be
	// null.
	private CURRENTVIEW mCurrentView;
	
	// Time in ms at which the logged-in student became presenter. For example, if the student
	// became presenter at 10000 and lost it at 11500, the gap of 1500 is not over 2000, so the
	// "explanation ended" toast is skipped.
	private long mSessionChangeTime = 0;

	// Created once in bindViewPager and not nulled in the shown code, unlike mRecorderView, which
	// stays null until a document opens and is cleared by releaseRecorderView and reSetCourseWare.
	public WBRecorderView mWBRecorderView = null;
	public RecorderView mRecorderView = null;

	// closeCourseWare posts this with a delay. finishActivity removes every queued copy first, so
	// when several closes were scheduled, the first one to run cancels the rest.
	// updateOnClassView(false) also cancels it when a lesson restarts.
	private Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			finishActivity();
		}
	};

	// whiteboard is showing or not
	private boolean isWhiteboard = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			ManageLog.A("WhiteBoardActivity", "原进程被杀");
			FileUtils.writeString(MircoGlobalVariables.ERROR_END_FILEPATH,
					"error:" + System.currentTimeMillis());
			System.exit(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RealTimeDirector.getDirector().getOnlineCourse().setmIsOpenCamera(false);
		mConextView = inflater.inflate(R.layout.stu_activity_whiteboard,
				container, false);
		mRootView = mConextView;
		
		Handler handler = RealTimeDirector.getDirector().getOnlineCourse()
				.getHandler();
		RealTimeDirector.getDirector().getOnlineCourse()
				.setContext(getActivity(), handler);
		findViews();
		bindViewPager();
		mWhiteBoardImpl = WhiteBoardImpl.newInstance(this,mConextView);
		showCourseWare(false);
		initWaitView();
		return mConextView;
	}
	
	// The top floating view is shown only to a student in local mode; in every other case its
	// visibility is left unchanged.
	private void initWaitView() {
		if (MircoGlobalVariables.isLocaltype()
				&& loginUserInfo != null
				&& loginUserInfo.isStudent()) {
			mWhiteBoardTopHelper.setIsShowTopFloating(View.VISIBLE);
		}
	}
	
	public RelativeLayout getContentView() {
		return mContentView;
	}

	public WhiteBoardImpl getWhiteBoardImpl() {
		return mWhiteBoardImpl;
	}

	private void setPreAndSeekBarVisible(View v,
			RecorderViewWrap.PrevToNextView p) {
		ManageLog
				.Action("setPreAndSeekBarVisible  设置上下页显示，isTeacher："
						+ loginUserInfo.isTeacher() + "，isPresenter："
						+ MircoGlobalVariables.isPresenter());
		if (!loginUserInfo.isTeacher()) {
			if (MircoGlobalVariables.isPresenter()) {
				v.setVisibility(View.VISIBLE);
				p.getmPrevBtn().setVisibility(View.VISIBLE);
				p.getmNextBtn().setVisibility(View.VISIBLE);

			} else {
				v.setVisibility(View.VISIBLE);
				p.getmPrevBtn().setVisibility(View.GONE);
				p.getmNextBtn().setVisibility(View.GONE);
			}
		} else {
			v.setVisibility(View.VISIBLE);
			p.getmPrevBtn().setVisibility(View.VISIBLE);
			p.getmNextBtn().setVisibility(View.VISIBLE);
		}
	}

	public WBRecorderView getWBRecordView() {
		return mWBRecorderView;
	}
	// Applies page-button visibility to the whiteboard view and, when one exists, to the
	// courseware view, skipping any view whose wrapper has no prev/next layout.
	private void handlePreAndSeekBar() {
		View v = mWBRecorderView.getViewWrap().getPrevNextLayout();
		RecorderViewWrap.PrevToNextView p = mWBRecorderView.getViewWrap()
				.getPrevToNextView();
		ManageLog.Action("handlePreAndSeekBar 处理上下页显示，v：" + v + "，p：" + p
				+ "，mRecorderView:" + mRecorderView);
		if (v != null) {
			setPreAndSeekBarVisible(v, p);
		}

		if (mRecorderView != null) {
			v = mRecorderView.getViewWrap().getPrevNextLayout();
			p = mRecorderView.getViewWrap().getPrevToNextView();
			ManageLog.Action("handlePreAndSeekBar 处理上下页显示，v：" + v + "，p：" + p);
			if (v != null) {
				setPreAndSeekBarVisible(v, p);
			}
		}

	}
	
	// For a student, the left tool column follows value, while the new-page, image and share areas
	// are always hidden. The resource, interact and thumbnail areas follow permissions. The draw
	// mode is then set, and resetDrawMode may raise the whiteboard again. A teacher only gets the
	// page-button refresh, because both teacher branches end in handlePreAndSeekBar.
	public synchronized void showPresenterView(boolean value) {
		mRecordUIHelper.setStudentHostLockState(value);
		int flag = value ? View.VISIBLE : View.GONE;
		if (loginUserInfo != null && loginUserInfo.isStudent()) {
			mWhiteBoardLeftHelper.getLeftTools().setVisibility(flag);
			// Stores the column's last laid-out width, which is 0 if it has never been laid out.
			MyApplication.setLeftW(mWhiteBoardLeftHelper.getLeftTools().getWidth());
			mWhiteBoardLeftHelper.getNewPageArea().setVisibility(View.GONE);

			mWhiteBoardLeftHelper.getImageArea().setVisibility(View.GONE);

			mWhiteBoardLeftHelper.getShareArea().setVisibility(View.GONE);

			// Closes the column's pop-up window whenever the column is being hidden.
			mWhiteBoardLeftHelper.hidePopWindow(flag == View.GONE);

			if(!UserPerssionsControl.hasResourcePerssion())
			{
				mWhiteBoardLeftHelper.getResourceArea().setVisibility(View.GONE);
				
			}else
			{
				mWhiteBoardLeftHelper.getResourceArea().setVisibility(View.VISIBLE);
			}
			if (!UserPerssionsControl.hasInteractPerssion()) {
				mWhiteBoardLeftHelper.getInteractArea().setVisibility(View.GONE);

			} else {
				mWhiteBoardLeftHelper.getInteractArea().setVisibility(
						View.VISIBLE);
			}
			
			// When thumbnail permission is granted and the current user is a student, the middle
			// branch hides the resource area set just above and leaves the thumbnail area as it
			// was.
			if (!UserPerssionsControl.hasThumbnailPerssion()) {
				mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.GONE);

			} else if(MircoGlobalVariables.getCurrentUser().isStudent()){
				mWhiteBoardLeftHelper.getResourceArea().setVisibility(View.GONE);
			}else {
				mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.VISIBLE);
			}

			// True sets only the courseware view to mode 2, leaving the whiteboard alone. False
			// sets both views to 0, and resetDrawMode below may then set the whiteboard back to 2
			// for a presenter or teacher.
			if (value) {
				if (mRecorderView != null) {
					mRecorderView.setDrawMode(2);
				}

			} else {
				mWBRecorderView.setDrawMode(0);
				if (mRecorderView != null) {
					mRecorderView.setDrawMode(0);
				}
			}

			ManageLog.Action("showPresenterView 学生权限显示上下页  setPreNextAndSeekBar，flag:"
					+ flag + "value:" + value);
			setPreNextAndSeekBar(flag, value);

		} else if (loginUserInfo != null && loginUserInfo.isTeacher()) {
			if (!mIsGoClass) {
				handlePreAndSeekBar();
			}else {
				setPreNextAndSeekBar(flag, value);
			}
		}
		resetDrawMode();
	}

	// Both arguments are ignored; this only refreshes the page buttons on both views.
	private void setPreNextAndSeekBar(int flag, boolean value) {
		handlePreAndSeekBar();
	}

	// The seek bar is shown and enabled only for a teacher; the flag argument is not read. The
	// proxy must be a RecordExpanderProxy for the cast to succeed, and nothing happens when the
	// proxy or the seek bar is null.
	public void setSeekBar(RecorderView view, boolean flag) {
		RecordExpander.IRecordExpander proxy = view.getRecordProxy().getProxy();
		if (proxy != null) {
			SeekBar seekBar = ((RecordExpanderProxy) proxy).getSeekBar();
			if (seekBar != null) {
				if (loginUserInfo.isTeacher()) {
					seekBar.setVisibility(View.VISIBLE);
					seekBar.setEnabled(true);
				} else {
					seekBar.setVisibility(View.GONE);
					seekBar.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		ManageLog.A("wb", "whiteboardActivity::onDestroy");
		if (!MircoGlobalVariables.isLocaltype()) {
			onlineDestroy();
		} else {
			localDestroy();
		}
		mWhiteBoardImpl.unInit();
		super.onDestroy();
	}

	private void onlineDestroy() {
		releaseRecorderView();
		mWBRecorderView.getRecorder().setRecordView(null);
		mWBRecorderView.onDestroyView();
		mWhiteBoardTopHelper.teacherCallOverStop();
		ManageLog.A("wb", "whiteboardActivity::onlineDestroy");
	}

	private void localDestroy() {
		releaseRecorderView();
		ManageLog.A("wb", "whiteboardActivity::localDestroy");
	}

	private void bindViewPager() {
		mRlCamera.setOnTouchListener(this);
		mWBRecorderView = new WBRecorderView(getActivity());

		mWBRecorderView
				.onCreateView(new RecorderView.IOpenCourseWare() {
					@Override
					public void onOpenedDocument(PageInfo pageInfo,
							ImportedFileInfo fileInfo) {
						ProxyDirector.getDirector().getPduUIHandler()
								.openRecorder(mWBRecorderView);
						ManageLog.A("wb",
								"whiteboardActivity::bindViewPager, openRecorder(mWBRecorderView)");
					}

					@Override
					public void onOpeningDocument(ImportedFileInfo fileInfo) {
					}
				});
		mWBRecorderView
				.setRecorder(new CourseRecorder(getActivity(), "Recorder",mWBRecorderView));
		if (loginUserInfo != null && loginUserInfo.isTeacher()) {
			mWBRecorderView.setDrawMode(2);
			resetDrawMode();
		}
	}

	// The helpers are built and their views created before the lookups below, which go through the
	// inflated root. Permissions are rebuilt on every call: a teacher gets all of them, and anyone
	// else gets whatever the empty builder produces.
	private void findViews() {
		mWhiteBoardLeftHelper = WhiteBoardLeftHelper.newInstance(this,mConextView);
		mWhiteBoardTopHelper = WhiteBoardTopHelper
				.newInstance(this,mConextView);

		mWhiteBoardLeftHelper.onCreateView();
		mWhiteBoardTopHelper.onCreateView();

		mContentView = (RelativeLayout) findViewById(R.id.content_view);
		mPresenterName = (TextView) findViewById(R.id.txt_float_presenter_name);
		mFinishSpeaking = (TextView) findViewById(R.id.txt_float_presenter_state);
		mPresenterTag = (TextView) findViewById(R.id.txt_float_presenter);
		mStudentMicImg = (ImageView) findViewById(R.id.im_teacher_microphone);
		mRlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
		mTvHintMsg = (TextView) findViewById(R.id.tv_hint_msg);
		
		loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse()
				.getLogin();
		if (loginUserInfo != null) {
			// This is a static flag shared by every TouchView, so it reflects the most recent
			// login.
			TouchView.FLAG_IS_STUDENT = loginUserInfo.isStudent();
		} else {
			ManageLog.E("WhiteBoardActivity", "error, loginUserInfo is null");
			Log.e("WhiteBoardActivity", "error, loginUserInfo is null");
		}
		UserPerssionsControl.PerssionBuilder perssionBuilder = new UserPerssionsControl.PerssionBuilder();
		if (null != loginUserInfo && loginUserInfo.isTeacher()) {
			perssionBuilder.addAllPerssion();
		}
		UserPerssionsControl.setUserPerssion(perssionBuilder.builder());

	}

	public String getPresentName() {
		return mPresenterName.getText().toString();
	}

	// Acts as a toggle. In class, it closes the courseware through the impl. Otherwise it needs a
	// current recorder view (null on the courseware tab with nothing opened) and a live meeting
	// connection, showing a toast and returning early if either is missing. The returned value is
	// the flag at return time, not a success result.
	public boolean showIsGoClass(View v) {
		ManageLog.A("goclass", "isGoClass = " + mIsGoClass);
		if (mIsGoClass) {
			mWhiteBoardImpl.onCloseCourseWare(v);
		} else {
			if (getCurrentRecorderView() == null) {
				SystemToolsHelper.showToast(
						getResources().getString(
								R.string.toast_open_material_first),
						R.drawable.suspension_ic_tricky);
				return mIsGoClass;
			}
			if (!RealTimeDirector.getDirector().getMeetConnHandler().isAlive()) {
				SystemToolsHelper.showToast(getResources().getString(
						R.string.toast_net_error),
						R.drawable.suspension_ic_sad);
				return mIsGoClass;
			}
			showOpeningLesson(true);
		}

		return mIsGoClass;

	}

	// The guard stops a second start request while a lesson is already marked as running.
	public void showOpeningLesson(boolean isSent) {
		if (!mIsGoClass) {
			mWhiteBoardImpl.handleStartClass(isSent);
		}
	}
	
	// With isSent true, this side started the lesson: it switches tabs and sends the open-lesson
	// message, passing true only when no presenter is known. With isSent false, it only cancels a
	// pending finish. With no presenter, the teacher's session is marked as speaker and becomes
	// the default presenter. An online non-student also starts live recording.
	public void updateOnClassView(boolean isSent) {
		mWhiteBoardTopHelper.teacherCallOverStart();

		mIsGoClass = true;
		ManageLog.A("updateClassView", "change class state mIsGoClass "
				+ mIsGoClass);
		if (isSent) {
			mWhiteBoardImpl.onTabChange(true);
			if (mWhiteBoardImpl.getPresenterInfo() != null) {
				ManageLog.A("goclass", "presenterInfo != null");
				mWhiteBoardImpl.sendOpenLesson(false);
			} else {
				ManageLog.A("goclass", "presenterInfo == null");
				mWhiteBoardImpl.sendOpenLesson(true);
			}

		} else {
			mWBRecorderView.getHandler().removeCallbacks(mFinishRunnable);
		}

		if (mWhiteBoardImpl.getPresenterInfo() == null) {
			SessionManager.SessionInfo sessionInfo = mWhiteBoardImpl.getTeacher();
			if (sessionInfo != null) {
				sessionInfo.set_speaker(true);
				onChangePresenter(sessionInfo);
			}
		}

		if (!loginUserInfo.isStudent() && !MircoGlobalVariables.isLocaltype()) {
			// 课堂开始及开始上课状态下，自动打开直播录制
			mWBRecorderView.clickRecord(false,
					RealTimeDirector.getDirector().getLocalRecNmae());
		}
		// The local recording name is applied for every role, unlike the recording start just
		// above.
		Recorder.setRecNaem(RealTimeDirector.getDirector().getLocalRecNmae());
	}

	// isRemote is not read. The flag is cleared first. When a button is passed, it is disabled and
	// both the whiteboard recorder and its inner PDF recorder (if its status is non-zero) are
	// stopped. Without a button, recording is left running. The method ends by scheduling the
	// delayed finish through finish().
	public void showCloseingLesson(View v, boolean isRemote) {
		mIsGoClass = false;
		ManageLog.A("closeLesson", "close lesson");
		mWhiteBoardTopHelper.setOnClassView(View.GONE);
		if (mWBRecorderView.isOpenCourseWare()) {
			mWhiteBoardImpl.handleFinishClass();
		}

		mWhiteBoardTopHelper.teacherCallOverStop();
		if (v != null) {
			v.setEnabled(false);
			mWBRecorderView.recorderStop(true);

			if (mWBRecorderView.getRecorder() instanceof CourseRecorder) {
				JPdfRecorder wbrecorder = ((CourseRecorder) mWBRecorderView
						.getRecorder()).getWBrecorder();
				if (wbrecorder != null
						&& wbrecorder.getRecorderStatus() != 0) {
					wbrecorder.stop(true);
				}
			}
		}
		// If someone is currently speaking, the speaking state is reset to "all".
		if (RealTimeDirector.getDirector().getOnlineCourse().isSpeak()) {
			RealTimeDirector.getDirector().getOnlineCourse()
					.setSpeak("all");
		}

		if (!MircoGlobalVariables.isLocaltype() && loginUserInfo.isTeacher()) {
			MeetInfo meet = RealTimeDirector.getDirector().getOnlineCourse()
					.getOnlineMeet();
			if (meet != null) {
				// The first field joins the meet id and room name with an underscore; for example,
				// id "m1" and room "r" give "m1_r".
				MEvent.UpLoadClassInfor eData = new MEvent.UpLoadClassInfor(meet.getMeetId()
						+ "_" + meet.getRoomName(), meet.getMeetId(),
						meet.getRecordfilepath());
				MEvent et = new MEvent("com.iflytek.mcv.event.MSG_UPLOADCLASSINFOR", eData);
				EventBus.getDefault().post(et);
			}
		}

		if (MircoGlobalVariables.isLocaltype() && mWhiteBoardTopHelper != null) {
			mWhiteBoardTopHelper.unLockInstructionsSend();
		}
		MircoGlobalVariables.setIsGoToClass(false);
		finish();

	}

	// Only finishUI calls this, for a teacher whose whiteboard has courseware open.
	private void sendClosingLesson() {
		RealTimeDirector.getDirector().getMircoPduExecuter()
				.sendClosingLesson();
	}

	/**
	 * 更新presenter状态
	 * 
	 * @param session
	 *            更新为的状态
	 */

	public void onChangePresenter(SessionManager.SessionInfo session) {
		if (session != null) {
			ManageLog.A("onChangePresente", "--1--session info "
					+ session.get_name() + ";" + session.get_role() + ";"
					+ session.get_uid() + ",isSpeecher = "
					+ session.is_speecher());
			// The mic animation restarts for every non-null session, before any case is chosen.
			handlePresenterAnim();
			SessionManager.SessionInfo teacher = mWhiteBoardImpl.getTeacher();
			if (session.is_speecher()) {
				ManageLog.A("onChangePresente", "--4--session is speecher and speecher name is  "
						+ session.get_name());
				mPresenterName.setText(UserInfo.formatName(session.get_name()));
				if (mWhiteBoardTopHelper.getFinishSpeechView().getVisibility() != View.VISIBLE)
				{
					mWhiteBoardTopHelper.setOnClassView(View.VISIBLE);
				}
				if (session.is_teacher()) {
					mFinishSpeaking.setVisibility(View.GONE);
					mPresenterTag.setVisibility(View.VISIBLE);
					
				} else {
					// The finish-speaking button replaces the presenter tag only for the student
					// who is speaking and for a teacher; other students keep whatever is shown.
					if (session.get_uid().equals(loginUserInfo.getUid())
							|| loginUserInfo.isTeacher()) {
						mPresenterTag.setVisibility(View.GONE);
						mFinishSpeaking.setVisibility(View.VISIBLE);
					}
				}

				// Only a student who is the new speaker records themself as owner, opens the
				// presenter tools and stamps the time used by the 2000 ms toast check.
				if (loginUserInfo.isStudent() && loginUserInfo.getUid().equals(session.get_uid())) {
					MircoGlobalVariables.setPreSenterOwner(loginUserInfo
							.getUid());
					showPresenterView(true);
					mSessionChangeTime = System.currentTimeMillis();

				}
				mWhiteBoardImpl.setPresenterInfo(session);
				mIsGoClass = true;
			} else if (mWhiteBoardImpl.getPresenterInfo() == null || mWhiteBoardImpl.getPresenterInfo().equals(session)) {
				if (teacher != null) {
					ManageLog.A("onChangePresente", "--6--session is not speecher and current is null or currentuser is same as session session name is "
							+ session.get_name()
							+ " use teacher as default teacher name is "
							+ teacher.get_name());

					if (loginUserInfo.isStudent() && loginUserInfo.getUid().equals(session.get_uid())) {
						// Skipping the toast within 2000 ms of becoming presenter avoids
						// announcing an end right after a start.
						if (System.currentTimeMillis() - mSessionChangeTime > 2000) {
							SystemToolsHelper.showToast("您的讲解结束了！",
									R.drawable.suspension_ic_tricky);
						}
						MircoGlobalVariables.setPreSenterOwner(teacher.get_uid());
						showPresenterView(false);
						
					}
					mPresenterName.setText(UserInfo.formatName(teacher
							.get_name()));
					if (mWhiteBoardTopHelper.getFinishSpeechView().getVisibility() != View.VISIBLE)
					{
						mWhiteBoardTopHelper.getFinishSpeechView().setVisibility(View.VISIBLE);
					}
					
					

					mFinishSpeaking.setVisibility(View.GONE);
					mPresenterTag.setVisibility(View.VISIBLE);
					mWhiteBoardImpl.setPresenterInfo(teacher);
					mIsGoClass = true;
				} else {
					
					ManageLog.A("onChangePresente", "--7--session is unbelieveable mIsGoClass = " + mIsGoClass);
				}
			}else {
				ManageLog.A("onChangePresente", "--5--session is not speecher and and current user is not null & session is not same current user name is  "
						+ mWhiteBoardImpl.getPresenterInfo().get_name() + " session name is " + session.get_name());
				if (mWhiteBoardTopHelper.getFinishSpeechView().getVisibility() != View.VISIBLE)
				{
					mWhiteBoardTopHelper.setOnClassView(View.VISIBLE);
				}

				mIsGoClass = true;
				// The labels change only when the logged-in user is not the current presenter. A
				// teacher sees the finish-speaking control, and a student sees the presenter tag.
				if (!loginUserInfo.getUid().equals(mWhiteBoardImpl.getPresenterInfo().get_uid())){
					if(loginUserInfo.isTeacher())
					{
						mFinishSpeaking.setVisibility(View.VISIBLE);
						mPresenterTag.setVisibility(View.GONE);
					}else 
					{
						mFinishSpeaking.setVisibility(View.GONE);
						mPresenterTag.setVisibility(View.VISIBLE);
					}
				}
				return;
			}

			ManageLog
					.A("onChangePresenter", "loginUser role is teacher "
							+ loginUserInfo.isTeacher() + ",session uid = "
							+ session.get_uid() + ", loginUser uid = "
							+ loginUserInfo.getUid());
			// Reached only by the first two cases, and then only for a teacher whose own session
			// this is.
			if (loginUserInfo.isTeacher()
					&& session.get_uid().equals(loginUserInfo.getUid())) {
				onChangeClassState(mIsGoClass);
			}
		}
	}

	// 是否禁用工具栏
	public void isDisableLiftToolbar(boolean isSwitchWhiteBoart) {
		if (isSwitchWhiteBoart) {
			mWhiteBoardLeftHelper.uncannyClicker(true);
			if (MircoGlobalVariables.isLocaltype()
					&& MircoGlobalVariables.getCurrentUser().isTeacher()) {
				if (!mIsGoClass) {
					mWhiteBoardTopHelper.onGoClass();
				}
			}
		} else if (!isSwitchWhiteBoart) {
			if (isInsertCourseware) {
				mWhiteBoardLeftHelper.uncannyClicker(true);
			} else {
				mWhiteBoardLeftHelper.uncannyClicker(false);
			}
		}

	}

	// Runs only while the fragment is attached, because getResources needs a host. When mic mode
	// is on, everyone gets the paint animation; otherwise a teacher hides the image and a student
	// gets the mic animation. AnimationDrawable.start has no effect on a running animation, so
	// stop is called first to restart it.
	private void handlePresenterAnim() {
		if(isAdded())
		{
			ManageLog.A("onChangePresenter", "isMicProhibt = " +RealTimeDirector.getDirector().getOnlineCourse().getMicMode() + ", isStudent " + loginUserInfo.isStudent());
			if (RealTimeDirector.getDirector().getOnlineCourse().getMicMode()) {
				mStudentMicImg.setVisibility(View.VISIBLE);
				mStudentMicImg.setBackground(getResources().getDrawable(
						R.drawable.bg_localmode_paint_anim));
				AnimationDrawable animationDrawable = (AnimationDrawable) mStudentMicImg
						.getBackground();
				animationDrawable.stop();
				animationDrawable.start();

			} else {
				if (loginUserInfo.isTeacher()) {
					mStudentMicImg.setVisibility(View.GONE);
				} else {
					mStudentMicImg.setVisibility(View.VISIBLE);
					mStudentMicImg.setBackground(getResources().getDrawable(
							R.drawable.bg_mic_anim));
					AnimationDrawable animationDrawable = (AnimationDrawable) mStudentMicImg
							.getBackground();
					animationDrawable.stop();
					animationDrawable.start();
				}
			}
		}
	}

	private ImageView mStudentMicImg;

	private void onChangeClassState(boolean isGoClass) {
		// Only an in-class state changes anything, setting the global go-to-class flag; the other
		// branch only logs.
		ManageLog.A("onChangePresenter", "--2--session is teacher and loginUser ");
		if (isGoClass) {
			MircoGlobalVariables.setIsGoToClass(true);
			ManageLog.A("onChangePresenter", "--2.1--session is teacher | loginUser | speecher , "
					+ "set go out class ");
		} else {
			ManageLog.A("onChangePresenter", "--3--session is teacher and isNotSpeecher ");
			ManageLog.A("onChangePresenter",
					"--3.1--session is teacher | loginUser | !speecher , set go class ");
		}
	}

	// The courseware view is destroyed, its document is closed through the PDF or H5 handler that
	// matches its type, it is unregistered from the Pdu handler and then nulled. The container is
	// emptied even when there was no courseware, which also removes the whiteboard view. System.gc
	// is only a hint to the runtime.
	public void releaseRecorderView() {
		ManageLog.Action("在WhiteBoardActivity中 执行releaseRecorderView");
		if (mRecorderView != null) {
			mRecorderView.onDestroyView();
			if (mRecorderView instanceof PdfRecorderView) {
				ProxyDirector.getDirector().getPdfUIHandler()
						.closeDocument(mRecorderView);
			} else if (mRecorderView instanceof H5RecorderView) {
				ProxyDirector.getDirector().getH5UIHandler()
						.closeDocument(mRecorderView);
			}
			ProxyDirector.getDirector().getPduUIHandler()
					.closeRecorder(mRecorderView);
			mRecorderView = null;
			
		}
		
		mContentView.destroyDrawingCache();
		mContentView.removeAllViews();	
		System.gc();
	}

	private TextView mPresenterTag;
	private TextView mPresenterName;
	private TextView mFinishSpeaking;

	@Override
	public void onResume() {
		super.onResume();
		mWhiteBoardImpl.implonResume();

		if (MircoGlobalVariables.getIsRecordCommand() && mIsGoClass) {
			RecorderWriter.endPauseRecord();
		}
		((MainTabActivity)getActivity()).getHandler().post(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		if (MircoGlobalVariables.getIsRecordCommand() && mIsGoClass) {
			RecorderWriter.startPuseRecord();
		}

	}

	// The pen width, colour and mode are copied from the current view, or from the whiteboard when
	// there is none. Page type 5 selects "h5" and any other type selects "pdf". The new view calls
	// rl when it starts opening; rl imports the file with il, and il registers the view once the
	// document is open. The pageindex and docId arguments are not read.
	public void openImportedFile(final ImportedFileInfo info, final boolean isSent,
			String uid, String json, int pageindex, String docId, String url) {
		
		if (info == null) {
			return;
		}
		
		MircoGlobalVariables.setWebName(info.getmName());
		ManageLog.Action("WhiteBoardActivity 中openImportedFile info="
				+ info.getmName() + ",url=" + url);
		RecorderView recorder = getCurrentRecorderView();
		if (recorder == null) {
			recorder = mWBRecorderView;
		}
		isInsertCourseware = true;

		// The name and JSON extras are cleared here and filled in only after replaceRecordView
		// returns, so anything reading the intent during that call sees empty strings.
		Intent it = getActivity().getIntent();
		String doc = "pdf";
		if (info.getmPageType() == 5) {
			doc = "h5";
			it.putExtra("doc", "h5");
		} else {
			it.putExtra("doc", "pdf");
		}

		it.putExtra("load_file_name", "");
		it.putExtra("load_pdu_json", "");
		it.putExtra("load_pdu_uid", uid);
		it.putExtra("load_pdu_url", url);
		recorder.setmIsPreView(false);

		final RecorderView.IOpenCourseWare il = new RecorderView.IOpenCourseWare() {
			@Override
			public void onOpenedDocument(PageInfo pageInfo,
					ImportedFileInfo fileInfo) {
				ProxyDirector.getDirector().getPduUIHandler()
						.openRecorder(mRecorderView);
				ManageLog
						.A("wb",
								"whiteboardActivity::openImportedFile, openRecorder(mRecorderView)");

				if (loginUserInfo.isTeacher() && fileInfo != null) {
					showThumbnailButton(true);
				}
			}

			@Override
			public void onOpeningDocument(ImportedFileInfo fileInfo) {

			}
		};

		final RecorderView.IOpenCourseWare rl = new RecorderView.IOpenCourseWare() {
			@Override
			public void onOpenedDocument(PageInfo pageInfo,
					ImportedFileInfo fileInfo) {
			}

			@Override
			public void onOpeningDocument(ImportedFileInfo fileInfo) {

				// 等待mRecorderView被赋值，最多约1秒
				int waitTime = 0;
				while (mRecorderView == null) {
					if (waitTime >= 100) {
						break;
					}
					waitTime++;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (mRecorderView == null) {
					ManageLog.E("WhiteBoardActivity", "mRecorderView is null !");
					return;
				}
				mRecorderView.clickImport(info, isSent, il);
				TouchView tv = mRecorderView.getCurrentTouchView();
				// H5 pages are marked as loaded from the network. In local mode, the page's dialog
				// is closed if the lock was set before the student host was set.
				if (tv instanceof H5TouchView) {
					((H5TouchView) tv).setLoadFromNet(true);
					if (MircoGlobalVariables.isLocaltype()) {
						if(mRecordUIHelper.isLockBeforeSetStuHost()){
						   ((H5TouchView) tv).closeDialog();	
						}
					}
				}

			}

		};

		mRecorderView = ((MainTabActivity)getActivity())
				.replaceRecordView(doc, rl);
		it.putExtra("load_file_name", info.getmName());
		it.putExtra("load_pdu_json", json);
		mRecorderView.setDrawWidth(recorder.getPenWidth());
		mRecorderView.setDrawColor(recorder.getPenColor());
		mRecorderView.setDrawMode(recorder.getDrawMode());

		showPresenterView(MircoGlobalVariables.isPresenter());

	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		ManageLog.A("wb", "WhiteBoardActivity onActivityResult start!");
		if (requestCode == Constant.FLOAT_WND_MESSAGE) {
			if (resultCode == Constant.FLOAT_WND_RESULT_TRUE) {
				mWhiteBoardImpl.setIsBarrage(true);
			} else {
				mWhiteBoardImpl.setIsBarrage(false);
			}
		} else {
			if (resultCode == 1) {
				ImportedFileInfo info = (ImportedFileInfo) (resultData
						.getSerializableExtra("info"));
				if (info != null) {
					openFile(info);
				}
				return;
			} else if (resultCode == 3) {
				closeCourseWare(0);
				getWBRecorderView().closeCourseWare();
			} else if (getCurrentRecorderView() != null) {
				if (getCurrentRecorderView().getViewWrap()
						.isInsertImageResult(requestCode)
						&& !getRecorderChannel().isAlive()) {
					SystemToolsHelper.showToast(
							getResources().getString(R.string.toast_net_error),
							R.drawable.suspension_ic_sad);
					return;
				}
				getCurrentRecorderView().onActivityResult(requestCode,
						resultCode, resultData);
			}		
		}
		resetDrawMode();
	}

	// Page types 6, 7, 8 and 9 are ignored. For any other type, the current recorder is prepared
	// now, and 100 ms later, on its handler, the file is opened and the toolbar, courseware tab,
	// local auto-start and teacher lock-screen broadcast are applied. The broadcast is skipped if
	// the screen is already locked.
	private void openFile(final ImportedFileInfo info) {
			if (info.getmPageType() != 9
					&& info.getmPageType() != 8
					&& info.getmPageType() != 6
					&& info.getmPageType() != 7) {

				showThumbnailButton(true);
				final String uId = RealTimeDirector.getDirector().getLoginUser()
						.getUid();
				getRecorderView().setRecorderDraw();
				getRecorderView().setmIsPreView(false);
				getRecorderView().getHandler().postDelayed(new Runnable() {

							@Override
							public void run() {
								ManageLog
										.Action("选择素材完毕准备 openImportedFile(info) WhiteBoardActivity");
								openImportedFile(info,uId);
								MircoGlobalVariables.setWebName(info.getmName());
								resetDrawMode();

								//打开课件时  改变菜单栏
								isInsertCourseware = true;
								mWhiteBoardLeftHelper
										.changeMarkLine(3);

								isDisableLiftToolbar(false);
								showCourseWare(false);
								// 手写状态（打开课件）判断是否上课状态 若否 自动打开上课按钮
								if (MircoGlobalVariables.isLocaltype()
										&& !mIsGoClass) {
									mWhiteBoardTopHelper.onGoClass();
								}
								if (loginUserInfo != null
										&& loginUserInfo.isTeacher()
										&& !WhiteboardTopImpl.isLockScreen) {
									RealTimeDirector
											.getDirector()
											.sendLockScreen(
													RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid(),
													"all", false);

								}

							}
						}, 100);
			}
	}

	public WBRecorderView getWBRecorderView() {
		return mWBRecorderView;
	}

	public RecorderView getRecordView() {
		return mRecorderView;
	}

	public WhiteBoardTopHelper getWhiteBoardTopHelper() {
		return mWhiteBoardTopHelper;
	}

	// Returns the meeting connection when the whiteboard is the current view and the micro
	// connection otherwise, including when the courseware tab has no view.
	public ISocketChannelHandler getRecorderChannel() {
		return mWBRecorderView == getCurrentRecorderView() ? RealTimeDirector
				.getDirector().getMeetConnHandler() : RealTimeDirector
				.getDirector().getMircoConnHandler();
	}

	private void openImportedFile(ImportedFileInfo info, String uid) {
		mRecorderView = mRecordUIHelper.openImportedFile(mIsGoClass, info, uid);
	}

	@Override
	public void onStop() {
		ManageLog.Action("onStop");
		super.onStop();
	}

	@Override
	public void onStart() {
		
		super.onStart();
	}

	// Always takes the local, shorter delay path.
	public void finish() {
		finishUI(false);
	}

	// The finish delay is 400 ms locally, 1500 ms when remote, and 4000 ms for a teacher with
	// courseware open, after the closing-lesson message is sent. A teacher sets result 2 and
	// schedules the finish. A student resets the teacher and session state, and with courseware
	// open the helper closes the page instead of scheduling a finish.
	private void finishUI(boolean isRemote) {
		int tm = 400;
		if (isRemote) {
			tm = 1500;
		}

		if (loginUserInfo.isTeacher()) {
			if (mWBRecorderView.isOpenCourseWare()) {
				sendClosingLesson();
				tm = 4000;
			}
			
			getActivity().setResult(2);
			closeCourseWare(tm);
			mWBRecorderView.closeCourseWare();
		} else {
			RealTimeDirector.getDirector().getOnlineCourse()
					.resetTeacherInfo();
			RealTimeDirector.getDirector().getSessionManager().resetStatus();
			if (mWBRecorderView.isOpenCourseWare()) {
				mRecordUIHelper.closePageWhenOpenCourseWare();
			} else {
				closeCourseWare(tm);
			}
		}
	}

	public boolean getWhiteboardState() {
		return isWhiteboard;
	}

	// Uses a fixed 200 ms delay before finishing the connection.
	public void endClass() {
		closeCourseWare(200);
		getWBRecorderView().closeCourseWare();
	}

	// The courseware view finishes at once, while the connection ends time ms later through
	// mFinishRunnable. Every call queues another copy, and the first copy to run removes the
	// others.
	private void closeCourseWare(int time) {
		if (mRecorderView != null) {
			mRecorderView.finishView();
		}
		mWBRecorderView.getHandler().postDelayed(mFinishRunnable, time);
	}

	public void finishActivity() {
		mWBRecorderView.getHandler().removeCallbacks(mFinishRunnable);
		mWhiteBoardImpl.finishConnect();
		
	}
	
	// Follows the selected tab, so it can return null on the courseware tab when no document is
	// open. getRecorderView prefers the courseware view and falls back to the whiteboard, so it is
	// non-null once bindViewPager has run.
	public RecorderView getCurrentRecorderView() {
		return mCurrentView == CURRENTVIEW.WBRECORDERVIEW ? mWBRecorderView : mRecorderView;
	}

	public RecorderView getRecorderView() {
		return mRecorderView != null ? mRecorderView : mWBRecorderView;
	}

	public CURRENTVIEW getCurrentView() {
		return mCurrentView;
	}
	
	// The usage event and the pane state are applied on every call, but the layout is rebuilt only
	// when switching tabs. The whiteboard is added first and the courseware view is stacked above
	// it but invisible, so it stays attached. The later hideOpenCourse(true) overrides the false
	// set when there is no courseware.
	public void showWhiteBoard(boolean isSent) {
		Umeng.getInstance().wb_opt();
		isWhiteboard = true;
		getWBRecorderView().setPaneState(true);
		if (mCurrentView == CURRENTVIEW.WBRECORDERVIEW) {
			ManageLog.A("wb", "showWhiteBoard WBRECORDERVIEW isSent: " + isSent);
		} else {
			mCurrentView = CURRENTVIEW.WBRECORDERVIEW;
			mContentView.destroyDrawingCache();
			mContentView.removeAllViews();
			mContentView.addView(mWBRecorderView);

			if (mWBRecorderView.getPaintView() != null) {
				mWBRecorderView.getPaintView().setVisibility(View.VISIBLE);
			}
			mWBRecorderView.setVisibility(View.VISIBLE);

			if (mRecorderView != null) {
				mContentView.addView(mRecorderView);
				mWhiteBoardLeftHelper.hideOpenCourse(true);

				if (mRecorderView.getPaintView() != null) {
					mRecorderView.getPaintView().setVisibility(View.INVISIBLE);
				}
				mRecorderView.setVisibility(View.INVISIBLE);

			} else {
				// 关闭关闭课件按钮
				mWhiteBoardLeftHelper.hideOpenCourse(false);
			}
			mWhiteBoardLeftHelper.hideOpenCourse(true);
			// The shared recorder is rebound to the whiteboard before its record stream is made
			// current.
			mWBRecorderView.getRecorder().setRecordView(mWBRecorderView);
			mWBRecorderView.switchCurrentRecord();
			resetDrawMode();
			if (isSent) {
				mWhiteBoardImpl.onTabChange(mIsGoClass);
			}
			isDisableLiftToolbar(true);

			// 改变左边工具栏样式
			mWhiteBoardLeftHelper.changeWhiteboardMaterialUI();
			ManageLog.A("wb", "showWhiteBoard isSent: " + isSent);
		}
	}

	// Removes getRecorderView(), so when no courseware view exists this removes the whiteboard
	// view from the container.
	public void reSetCourseWare() {
		mContentView.destroyDrawingCache();
		mContentView.removeView(getRecorderView());
		mRecorderView = null;
		mWhiteBoardLeftHelper.hideOpenCourse(false);
		mWhiteBoardLeftHelper.uncannyClicker(false);
		
	}

	// Mirrors showWhiteBoard: the courseware view goes in first and the whiteboard is stacked
	// above it, invisible. An H5 view in class copies the inner whiteboard recording file when its
	// path is set. The courseware recorder is rebound and its view activated last. The pane-state
	// call targets the whiteboard when no courseware exists.
	public void showCourseWare(boolean isSent) {
		isWhiteboard = false;
		getRecorderView().setPaneState(false);

		if (mCurrentView == CURRENTVIEW.RECORDERVIEW) {
			ManageLog.A("wb", "showCourseWare RECORDERVIEW isSent: " + isSent);
		} else {
			mCurrentView = CURRENTVIEW.RECORDERVIEW;
			mContentView.destroyDrawingCache();
			mContentView.removeAllViews();

			if (mRecorderView != null) {
				mContentView.addView(mRecorderView);

				mWhiteBoardLeftHelper.hideOpenCourse(true);

				if (mRecorderView.getPaintView() != null) {
					mRecorderView.getPaintView().setVisibility(View.VISIBLE);
				}
				mRecorderView.setVisibility(View.VISIBLE);
				isInsertCourseware = true;
			} else {
				// 关闭关闭课件按钮
				mWhiteBoardLeftHelper.hideOpenCourse(false);
				isInsertCourseware = false;
			}
			mContentView.addView(mWBRecorderView);

			if (mWBRecorderView.getPaintView() != null) {
				mWBRecorderView.getPaintView().setVisibility(View.INVISIBLE);
			}
			mWBRecorderView.setVisibility(View.INVISIBLE);

			if (mRecorderView instanceof H5RecorderView && mIsGoClass) {
				IRecorder recorder = mRecorderView.getRecorder();
				if (recorder != null&& recorder instanceof CourseRecorder) {
				if (((CourseRecorder) recorder).getWBrecorder().getRecordPath() != null)
				{	
					((CourseRecorder) recorder).CopyH5File(((CourseRecorder) recorder).getWBrecorder().getRecordPath());
				}
               }
			}

			if (mRecorderView != null) {
				mRecorderView.getRecorder().setRecordView(mRecorderView);
				mRecorderView.switchCurrentRecord();
			}

			resetDrawMode();

			if (isSent) {
				mWhiteBoardImpl.onTabChange(mIsGoClass);
			}

			// 改变左边工具栏样式
			mWhiteBoardLeftHelper.changeWhiteboardMaterialUI();
			if (mRecorderView != null) {
				mRecorderView.activeView();
			}
			ManageLog.A("wb", "showCourseWare isSent: " + isSent);
		}
	}

	// 选中课件后进入得模式
	public void resetDrawMode() {
		RecorderView recorder = getCurrentRecorderView();
		if (recorder == null) {
			isDisableLiftToolbar(false);
			mWhiteBoardLeftHelper
					.changeMarkLine(2);
		} else {
			switch (recorder.getDrawMode()) {
			case 0:
				if (recorder == mWBRecorderView) {
					recorder.setDrawWidth(recorder.getPenWidth());
					recorder.setDrawColor(recorder.getPenColor());

					if (MircoGlobalVariables.isPresenter() || loginUserInfo != null && loginUserInfo.isTeacher()) {
						isDisableLiftToolbar(true);
						recorder.setDrawMode(2);
						mWhiteBoardLeftHelper
								.changeMarkLine(3);
					}
					
				} else {
					
					isDisableLiftToolbar(false);
					mWhiteBoardLeftHelper
							.changeMarkLine(2);
				}
				
				break;
			case 2:
				isDisableLiftToolbar(true);
				mWhiteBoardLeftHelper
						.changeMarkLine(3);
				break;
			case 4:
				mWhiteBoardLeftHelper.changeMarkLine(4);
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void ClassStateChaged(String state) {
		mWhiteBoardImpl.classStateChange(state);		
	}

	@Override
	public boolean handleMessage(Context context, int type, Object obj) {
		
		switch (type) {
			case 4102:
				if (getCurrentRecorderView() != null
						&& getCurrentRecorderView().getRecordProxy() != null) {
					getCurrentRecorderView().getRecordProxy()
							.insertImageToActivity(obj.toString());
				} else {
					ManageLog.A("wb",
							"error handleMessage  MSG_INSERTIMG null point");
				}
				break;
				
			case 4105:
				reSetCourseWare();
				break;
			case 4112:
				if (getRecordView() == null && (getWBRecordView() == null || getWBRecordView().getmPageList().size() == 1)) {
					getActivity().setResult(4112);
					getActivity().finish();
				}
				break;
		}

		return false;
	}
	
	// A student never sees the thumbnail area, whatever bShow is.
	public void showThumbnailButton(boolean bShow) {
		if (MircoGlobalVariables.getCurrentUser().isStudent()) {
			mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.GONE);
		} else if (bShow) {
			mWhiteBoardLeftHelper.getThumbnailArea()
					.setVisibility(View.VISIBLE);
		} else {
			mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.GONE);
		}
	}

	// The container that holds both recorder views; the show methods rebuild its children.
	public RelativeLayout mContentView;

	public ImageButton mHideChatPaneBtn;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
