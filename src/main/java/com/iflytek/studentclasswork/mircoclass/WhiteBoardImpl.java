/*
 * Connects a whiteboard classroom fragment to the real-time course services and turns their
 * callbacks into UI changes. Instances come only from newInstance. The constructor takes the
 * course center, the PDU UI handler and the connection sink, registers the course callback, and
 * then runs init(). init() wires the record UI helper, the event bus and a PDU listener that
 * forwards whiteboard, courseware and open or close course events to the fragment. The session
 * callbacks and the user-action methods share the presenter, desktop-share, feedback and barrage
 * state. On teardown, unInit and finishConnect undo what init registered and close the streams,
 * sockets and courseware.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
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
import com.iflytek.real.app.ImportedMaterialActivity;
import com.iflytek.real.controller.MeetInfoController;
import com.iflytek.real.controller.OnlineCourseCenter;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.net.MircoPduListen;
import com.iflytek.real.ui.dialog.NSCloseConnectDialog;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.MainTabActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 说明：WhiteBoardFragment的具体实现
 */
public class WhiteBoardImpl {

    /**
     * Cast role that addresses every participant; it is the same literal this class passes as the
     * target to setSpeak, sendSwitchtab and sentDeskTopShare.
     */
    public static final String AUDIO_CAST_ROLE = "all";

    /**
     * Set through setPresenterInfo and cleared when the end-speaker dialog is confirmed; null
     * means no presenter is tracked, and both session callbacks compare incoming sessions against
     * it before calling onChangePresenter.
     */
    private SessionManager.SessionInfo mCurrentPresenterInfo;//当前演讲者

    //socket监听器
    protected SocketChannelHandler.IConnection_Sink mConn_Sink = new SocketChannelHandler.IConnection_Sink() {
        @Override
        public void onConnectClose(ISocketChannelHandler socket) {
            // A socket close posts NET_DISCONNECT_CLOSECAM on the default bus, so any registered
            // subscriber, including this object, gets it; connect success and failure are ignored.
            // This sink is added in init and removed in finishConnect.
            EventBus.getDefault().post(new MEvent("NET_DISCONNECT_CLOSECAM", null));
        }

        @Override
        public void ConnectSuccess(ISocketChannelHandler socket) {
        }

        @Override
        public void ConnectFail(ISocketChannelHandler socket) {
        }
    };
    /**
     * Created once by initCloseConnectDialog, with cancel-on-outside-touch turned off.
     */
    private NSCloseConnectDialog mCloseDialog = null;
    /**
     * Created lazily and reused across onCloseStuSpeaker calls; its title and listener are
     * replaced each time.
     */
    private CommonDialog mCommonDialog = null;

    /**
     * Holds the owning fragment, not an activity; every UI change in this class goes through it.
     */
    private WhiteBoardFragment mActivity;
    private UserInfo mLoginUser = null;

    public static final String TAG = "WhiteBoardImpl";
    /**
     * Set true by onCloseStuSpeaker and handleFinishClass, and read and written by other code
     * through isFeedBack and setFeedBack.
     */
    private boolean isFeedback = false;//反馈

    /**
     * True while the desktop is shared; for students, updateShotScreenView hides the paint view
     * while this is true.
     */
    public boolean mIsShareDeskTop = false;//屏幕共享
    /**
     * Read by getmNoMessageFloatWnd and written by setMsgFloatWndEnable.
     */
    private boolean isBarrage = true;//弹幕

    private long mLastMessageTime = 0;
    /**
     * Draw mode saved in implonPause just before the recorder view is paused.
     */
    private int mMode = 0;

    private Animation mAnimationOut = null;
    private Animation mAnimationIn = null;

    /**
     * Upload progress dialog, created on the first start-upload callback and then reused.
     */
    CommonHorizontalProgressDialog mProgDlg = null;

    /**
     * Time of the last accepted open-video click in milliseconds; 0 means no click has been
     * accepted yet.
     */
    private long mLastOpenviedoClick = 0;

    Handler mNotifyDeskTopShareHandler = new Handler();

    //网络连接状态监听器
    private ConnectionSinkHelper mConnectionSinkHelper;

    private PduUIHandler mPduHandler;

    //在线课堂中心控制器
    private OnlineCourseCenter mOnlineCourseCenter;

    private RelativeLayout mContentView;

    private View mContextView;

    private WhiteBoardImpl(WhiteBoardFragment activity, View contextView) {
        mActivity = activity;
        mContextView = contextView;
        mOnlineCourseCenter = RealTimeDirector.getDirector().getOnlineCourse();
        // Field initializers run before the constructor body, so mOnlineCourseCallback is already
        // non-null when it is registered here.
        mOnlineCourseCenter.registerCallback(mOnlineCourseCallback);
        mPduHandler = RealTimeDirector.getDirector().getPduUIHandler();
        mConnectionSinkHelper = MircoDirector.getDirector().getConnectionSink();
        mContentView = mActivity.getContentView();
        // init runs last because it uses mOnlineCourseCenter, mPduHandler, mConnectionSinkHelper
        // and mContentView, which are assigned above.
        init();
    }

    /**
     * 打开视频，做了时间间隔的限值处理
     * @return 是否为有效点击（距上次有效点击不少于4秒）
     */
    private boolean isValidOpenVideoClick() {
        // The first click is always accepted and sets the base time. Example: a click at 10000 ms
        // is accepted, one at 12500 ms is rejected (2500 < 4000) without moving the base, and one
        // at 14100 ms is accepted (4100 ms) and becomes the new base.
        if (mLastOpenviedoClick == 0) {
            mLastOpenviedoClick = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mLastOpenviedoClick < 4000) {
            return false;
        } else {
            mLastOpenviedoClick = System.currentTimeMillis();
        }
        return true;
    }

    private void init() {

        // The login user can be null; initClassWorkView, updateShotScreenView and
        // onCloseStuSpeaker check for that before using it.
        mLoginUser = mOnlineCourseCenter.getLogin();
        // The helper must exist before getWBHandler is called further down, because that method
        // reads the helper's handler.
        mActivity.mRecordUIHelper = new WBRecordUIHelper(mActivity);
        AppModule.instace().RegisterShell(mActivity);
        MircoGlobalVariables.setContext(mActivity.getActivity());

        //注册事件
        EventBus.getDefault().register(this);
        initCloseConnectDialog();

        // Every callback is forwarded to the fragment; finishConnect replaces this listener with
        // null.
        RealTimeDirector.getDirector().attachMircoPduListen(new MircoPduListen() {
            @Override
            public void showWhiteBoard(boolean flag) {
                mActivity.showWhiteBoard(flag);
            }

            @Override
            public void showCourseWare(boolean flag) {
                mActivity.showCourseWare(flag);
            }

            @Override
            public void onOpenCourse(UserInfo currentPresenter) {
                // A non-null presenter hides the opening-lesson view, and a student presenter also
                // shows the top floating bar and the on-class view; courseware opens in every
                // case.
                if (currentPresenter != null) {
                    if (currentPresenter.isStudent()) {
                        mActivity.getWhiteBoardTopHelper().setIsShowTopFloating(View.VISIBLE);
                        mActivity.getWhiteBoardTopHelper().setOnClassView(View.VISIBLE);
                    }
                    mActivity.showOpeningLesson(false);
                }
                mActivity.getWBRecorderView().openCourseWare();
            }

            @Override
            public void onCloseCourse() {
                mActivity.showCloseingLesson(null, true);
            }

            @Override
            public void finishActivity() {
                mActivity.finishActivity();
            }

            @Override
            public void openImportedFile(ImportedFileInfo impoFileInfo, boolean flag,
                    String fileUid, String pptType, int selectedPage, String documentId, String url) {
                mActivity.openImportedFile(impoFileInfo, false, fileUid, pptType, selectedPage, documentId, url);
            }
        });

        // Empties the used-material list so each classroom session starts with none recorded.
        RecorderView.clearMaterialUsedList();
        initClassWorkView();
        // Re-applies the center's current unread count through its setter, so UI tied to that
        // count is refreshed on entry.
        mOnlineCourseCenter.setNewMsgCount(mOnlineCourseCenter.getNewMessageNum());

        // Registers the record helper's handler for PDU UI messages; finishConnect removes the
        // same handler, which it gets through getWBHandler.
        mPduHandler.addClassWorkHandler(getWBHandler());
        mConnectionSinkHelper.addClassMeetConnSink(mConn_Sink);
        startShotService();

        // Both discussion animations are loaded here, while the fragment's activity is available.
        mAnimationOut = AnimationUtils.loadAnimation(mActivity.getActivity(), R.anim.discussion_out);
        mAnimationIn = AnimationUtils.loadAnimation(mActivity.getActivity(), R.anim.discussion_in);
    }

    public void setIsBarrage(boolean isBarrage) {
        this.isBarrage = true;
    }

    /**
     * The only way to get an instance, because the constructor is private.
     */
    public static WhiteBoardImpl newInstance(WhiteBoardFragment activity, View contextView) {

        WhiteBoardImpl instance = new WhiteBoardImpl(activity, contextView);
        return instance;
    }

    public void onTabChange(boolean flag) {
        mActivity.mRecordUIHelper.onTabChange(flag);
    }

    public void classStateChange(String status) {
        mActivity.mRecordUIHelper.ClassStateChaged(status);
    }

    /**
     * 学生端按全局演讲者状态决定是否显示演讲者画面
     */
    private void initClassWorkView() {
        // Only a student's presenter view follows the global presenter flag; the teacher's view is
        // left unchanged here.
        if (mLoginUser != null && mLoginUser.isStudent()) {
            mActivity.showPresenterView(MircoGlobalVariables.isPresenter());
        }
    }

    public void implonResume() {
        // Falls back to the whiteboard recorder view when no current recorder view exists;
        // implonPause and sendOpenLesson use the same fallback.
        RecorderView recoderView = mActivity.getCurrentRecorderView();
        if (recoderView == null) {
            recoderView = mActivity.getWBRecorderView();
        }
        ManageLog.Action("当前getCurrentRecorderView 返回的view=" + recoderView.getClass().getName());
        recoderView.onResumeView();
        // 录制状态为2时继续录制
        if (recoderView.getRecorder().getRecorderStatus() == 2) {
            // Restarts recording under the director's local recording name.
            recoderView.clickRecord(true, RealTimeDirector.getDirector().getLocalRecNmae());
        }
        // Analytics resume, paired with the onPause call in implonPause.
        MobclickAgent.onResume(mActivity.getActivity());
        //进入课堂先同步一次状态
        StuHandUpHelper.getInstance().syncStuHandUpInfo();
    }

    public void implonPause() {
        RecorderView recoderView = mActivity.getCurrentRecorderView();
        if (recoderView == null) {
            recoderView = mActivity.getWBRecorderView();
        }
        // Saves the draw mode before onPauseView, so the value from before the pause is kept.
        mMode = recoderView.getDrawMode();
        recoderView.onPauseView();
        MobclickAgent.onPause(mActivity.getActivity());
    }

    private void initCloseConnectDialog() {
        if (mCloseDialog == null) {
            mCloseDialog = new NSCloseConnectDialog(mActivity.getActivity());
            mCloseDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void startShotService() {
    }

    public Handler getWBHandler() {
        return mActivity.mRecordUIHelper.getHandler();
    }

    // 主动关闭学生语音反馈
    public void onCloseStuSpeaker() {
        // The flag is set even when the user is not allowed to end the presentation and no dialog
        // appears.
        isFeedback = true;
        if (mCurrentPresenterInfo != null && mLoginUser != null) {
            // The dialog shows only when a teacher ends another user's presentation or a presenter
            // ends their own. Example: teacher T with presenter S shows it, student S with
            // presenter S shows it, teacher T with presenter T does not, and student A with
            // presenter S does not.
            if ((mLoginUser.isTeacher() || mCurrentPresenterInfo.get_uid().equalsIgnoreCase(mLoginUser.getUid())) &&
                    !(mLoginUser.isTeacher() && mCurrentPresenterInfo.get_uid().equals(mLoginUser.getUid()))) {
                if (mCommonDialog == null) {
                    mCommonDialog = new CommonDialog(mActivity.getActivity());
                }
                if (mLoginUser.isTeacher()) {
                    mCommonDialog.setCustomTitle(String.format("确定结束%s同学的讲解吗？", mActivity.getPresentName()));
                } else {
                    mCommonDialog.setCustomTitle("确定要结束讲解吗？");
                }
                // Confirming closes the speaker, hides the presenter view, clears the presenter
                // and dismisses; if the presenter is already null, confirming does nothing.
                mCommonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {
                    @Override
                    public void btnTwoClick() {
                        mCommonDialog.dismiss();
                    }

                    @Override
                    public void btnOneClick() {
                        if (mCurrentPresenterInfo != null) {
                            StuHandUpHelper.getInstance().closeSpeakerFromOuter(mCurrentPresenterInfo);
                            mActivity.showPresenterView(false);
                            mCurrentPresenterInfo = null;
                            mCommonDialog.dismiss();
                        }
                    }
                });
                // The dialog is reused, so show() is called only when it is not already visible.
                if (!mCommonDialog.isShowing()) {
                    mCommonDialog.show();
                }
            }
        }
    }

    public void onCloseCourseWare(final View v) {
        // No dialog is built while the host activity is finishing.
        if (!mActivity.getActivity().isFinishing()) {
            final CommonDialog commonDialog = new CommonDialog(mActivity.getActivity(), null, "您的课上完了吗？");

            commonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {
                @Override
                public void btnTwoClick() {
                    commonDialog.dismiss();
                }

                @Override
                public void btnOneClick() {
                    // On confirm, the closing-lesson view opens for the clicked view and all
                    // hand-up state is reset.
                    commonDialog.dismiss();
                    mActivity.showCloseingLesson(v, false);
                    StuHandUpHelper.getInstance().reset();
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
     * Returns null when the online course has no teacher.
     */
    public SessionManager.SessionInfo getTeacher() {
        SessionManager.SessionInfo sessionInfo = null;
        if (RealTimeDirector.getDirector().getOnlineCourse().getTeacher() != null) {
            sessionInfo = RealTimeDirector.getDirector().getOnlineCourse().getTeacher()
                    .getSessionInfo();
        }

        return sessionInfo;
    }

    public boolean isFeedBack() {
        return isFeedback;
    }

    public void setFeedBack(boolean input) {
        this.isFeedback = input;
    }

    public void sendOpenLesson(final boolean isSend) {
        RecorderView recoderView = mActivity.getCurrentRecorderView();
        if (recoderView == null) {
            recoderView = mActivity.getWBRecorderView();
        }
        ManageLog.A("openLesson",
                "speakState = " +
                        RealTimeDirector.getDirector().getOnlineCourse()
                                .isSpeak());
        //默认设置为全体录音
        RealTimeDirector.getDirector().getSessionManager().getSession().set_speaker(false);
        RealTimeDirector.getDirector().getOnlineCourse().setSpeak("all");
        if (recoderView != null) {
            // setPresenterDraw returns the delay that View.postDelayed then uses as milliseconds;
            // draw mode is reset and the start-course command is sent only after that delay.
            int time = recoderView.setPresenterDraw(true);
            recoderView.postDelayed(new Runnable() {
                public void run() {
                    //开始写画功能
                    mActivity.resetDrawMode();
                    ManageLog.I(TAG, "start send start course cmd");
                    if (isSend) {
                        RealTimeDirector.getDirector().startCourseWare();

                        // The start-course toast appears only when the session is not the local
                        // type.
                        if (!MircoGlobalVariables.isLocaltype()) {
                            SystemToolsHelper.showToast(mActivity.getResources().getString(R.string.toast_start_course), R.drawable.suspension_ic_smile);
                        }
                    }
                }
            }, time);
        }
        // Runs at once, before the delayed runnable above.
        mActivity.getWBRecorderView().openCourseWare();
    }

    /**
     * 点击提问按钮的操作
     */
    public void questionClick() {

    }

    public void reportClick() {

    }

    public void examineClick() {

    }

    public void clickDraft() {
    }

    public void setMsgFloatWndEnable(boolean enable) {
        this.isBarrage = enable;
    }

    public boolean getmNoMessageFloatWnd() {
        return this.isBarrage;
    }

    /**
     * 举手操作
     */
    public void setHandsUp() {
        // Without a local session nothing happens; otherwise the session is marked as hand-up, a
        // hand-up for the user's own uid is sent to "teacher", and a toast is shown.
        SessionManager.SessionInfo sessionInfo = RealTimeDirector.getDirector().getSessionManager().getSession();
        //自己举手操作
        if (sessionInfo != null) {
            sessionInfo.set_handup(true);
            RealTimeDirector.getDirector().SendHandup(true, sessionInfo.get_uid(),
                    "teacher");

            SystemToolsHelper.showToast(mActivity.getResources().getString(R.string.toast_hand_up), R.drawable.suspension_ic_hans_up);
        }
    }

    /**
     * 处理同学状态改变
     */
    public void handleSessionsChange(List<SessionManager.SessionInfo> sessionInfos) {

        for (SessionManager.SessionInfo sessionInfo : sessionInfos) {
            ManageLog.Action("onSessionChange=====sessionInfo name = " + sessionInfo.get_name() + ",uid = " + sessionInfo.get_uid());

            //处理同学举手的会议状态
            if (sessionInfo.is_handup() && mLoginUser.isTeacher()) {
                ManageLog.A("onSessionChange", "handsup sessionInfo name = " + sessionInfo.get_name() + ",uid = " + sessionInfo.get_name());

                StuHandUpHelper.getInstance().addNewHandUpStu(sessionInfo);

                if (!sessionInfo.is_initSpeecher() && !sessionInfo.is_speecher() &&
                        (mCurrentPresenterInfo == null ||
                                !mCurrentPresenterInfo.equals(sessionInfo))) {
                    continue;
                }
            }

            // All other sessions reach the fragment's presenter handling, in list order.
            mActivity.onChangePresenter(sessionInfo);

            if (sessionInfo.get_uid().equalsIgnoreCase(mLoginUser.getUid())) {
                // When the session is the logged-in user, approved to speak but not yet speaking,
                // a speak-now notice and the presenter view are shown.
                if (sessionInfo.is_initSpeecher() && !sessionInfo.is_speecher()) {
                    ManageLog.A("initSpeecher", "session initSpeecher ");
                    //显示传麦同学已经通过，请说话
                    mActivity.mWhiteBoardTopHelper.showReleaseMicroPhoneNotice(sessionInfo);
                    mActivity.showPresenterView(true);
                }
            }

            //做老师端同学状态处理
            if (mLoginUser.isTeacher() && sessionInfo.is_initSpeecher() && !sessionInfo.is_speecher()) {
                // 更新被传麦同学讲话状态
                StuHandUpHelper.getInstance().handleSpeecher(sessionInfo);
                //传麦时，隐藏掉跳转的状态条
                ((MainTabActivity) mActivity.getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1000 ms later on the host activity's handler, which requires that
                        // activity to be MainTabActivity, and closes the student status dialog if
                        // it is showing.
                        StudentStatusDialog studentStatusDialog = mActivity.mWhiteBoardTopHelper.getmStudentStatusDialog();

                        if (studentStatusDialog != null && studentStatusDialog.isShowing()) {
                            studentStatusDialog.dismiss();
                        }
                    }
                }, 1000);
            }
        }
    }

    private void updatePaintView(int mshow) {
        // The whiteboard view targets the touch view's paint layer, and any other view targets the
        // courseware recorder's; a null anywhere in either chain makes this a no-op.
        if (mActivity.getCurrentView() == WhiteBoardFragment.CURRENTVIEW.WBRECORDERVIEW) {
            if (mActivity.getWBRecorderView() != null && mActivity.getWBRecorderView().getCurrentTouchView() != null && mActivity.getWBRecorderView().getCurrentTouchView().getPaintView() != null) {
                //白板
                mActivity.getWBRecorderView().getCurrentTouchView().getPaintView().setVisibility(mshow);
            }
        } else {
            if (mActivity.getRecorderView() != null && mActivity.getRecorderView().getPaintView() != null) {
                //课件
                mActivity.getRecorderView().getPaintView().setVisibility(mshow);
            }
        }
    }

    public void updateShotScreenView() {
        // Only students change here: the paint view is visible when the desktop is not shared and
        // invisible while it is.
        if (mLoginUser != null && mLoginUser.isStudent()) {
            if (!mIsShareDeskTop) {
                updatePaintView(View.VISIBLE);
            } else {
                updatePaintView(View.INVISIBLE);
            }

        }
    }

    /**
     * 开始上课操作
     * @param isSent
     */
    public void handleStartClass(boolean isSent) {
        //切换为进入全体麦克模式
        RealTimeDirector.getDirector().setMicMode(true);
        mActivity.updateOnClassView(isSent);
    }

    /**
     * 退出界面逻辑处理
     */
    public void unInit() {
        // Undoes the event bus and shell registrations made in init.
        EventBus.getDefault().unregister(this);
        AppModule.instace().UnRegisterShell(mActivity);
    }

    public void clickVote() {

    }

    public void clickQuick(Context context) {

    }

    public void clickRandom(Context context) {

    }

    /**
     * init registers this object with the event bus, which needs a subscriber method; the bus
     * calls this on the main thread for each posted MEvent.
     */
    public void onEventMainThread(MEvent event) {
    }

    public void showShareDskBar() {
    }

    public void showHomeForDeskTopShare() {
        // 显示共享工具条
        showShareDskBar();
        // 回到home
        mActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intenthome = new Intent(Intent.ACTION_MAIN);
                intenthome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intenthome.addCategory(Intent.CATEGORY_HOME);
                mActivity.startActivity(intenthome);
            }
        });
        mIsShareDeskTop = true;
    }

    /**
     * Registered with the course center in the constructor; it turns session, desktop-share,
     * upload and lock-screen events into UI and hand-up state changes.
     */
    public OnlineCourseCenter.IOnlineCourseCallback mOnlineCourseCallback = new OnlineCourseCenter.IOnlineCourseCallback() {

        public void onSessionChange(List<SessionManager.SessionInfo> sessionInfos) {
            handleSessionsChange(sessionInfos);
        }

        public void onSessionChange(SessionManager.SessionInfo sessionInfo) {
            // A null session is ignored.
            if (sessionInfo == null) {
                return;
            }

            ManageLog.A("onSessionChange",
                    "sessionInfo single name = " + sessionInfo.get_name() + ",uid = " + sessionInfo.get_name());

            if (sessionInfo.is_online()) {
                StuHandUpHelper.getInstance().updateSubscribe();
                // Online sessions update the presenter when none is tracked, when the uid matches
                // the presenter, or when the tracked presenter is a teacher.
                if (mCurrentPresenterInfo == null ||
                        mCurrentPresenterInfo.get_uid().equals(sessionInfo.get_uid())
                        || mCurrentPresenterInfo.is_teacher()) {
                    mActivity.onChangePresenter(sessionInfo);
                }

                if (sessionInfo.is_handup() && mLoginUser.isTeacher()) {
                    ManageLog.A("onSessionChange",
                            "handsup sessionInfo name = " + sessionInfo.get_name() + ",uid = " + sessionInfo.get_name());

                    StuHandUpHelper.getInstance().addNewHandUpStu(sessionInfo);

                    // Same hand-up filter as the list version: on a teacher device, a hand-up
                    // student who is not speaking or presenting returns early here.
                    if (!sessionInfo.is_initSpeecher() && !sessionInfo.is_speecher() &&
                            (mCurrentPresenterInfo == null ||
                                    !mCurrentPresenterInfo.equals(sessionInfo))) {
                        return;
                    }
                }

                if (sessionInfo.get_uid().equalsIgnoreCase(mLoginUser.getUid())) {
                    if (sessionInfo.is_initSpeecher() && !sessionInfo.is_speecher()) {
                        ManageLog.A("initSpeecher", "session initSpeecher ");
                        //显示传麦同学已经通过，请说话
                        mActivity.mWhiteBoardTopHelper.showReleaseMicroPhoneNotice(sessionInfo);
                    }
                }

                //做老师端同学状态处理
                if (mLoginUser.isTeacher() && sessionInfo.is_initSpeecher() && !sessionInfo.is_speecher()) {
                    ManageLog.A("handleSpeecher", "handle Speecher");
                    // 更新被传麦同学讲话状态
                    StuHandUpHelper.getInstance().handleSpeecher(sessionInfo);
                }
            } else {
                // Offline sessions: a departing presenter is passed on, the session always leaves
                // the hand-up list, and a departing teacher ends the current speaker and hides the
                // presenter view.
                if (mCurrentPresenterInfo != null && sessionInfo.equals(mCurrentPresenterInfo)) {
                    mActivity.onChangePresenter(sessionInfo);
                }
                StuHandUpHelper.getInstance().removeHandUpStu(sessionInfo);
                if (sessionInfo.is_teacher()) {
                    StuHandUpHelper.getInstance().closeSpeakerFromOuter(mCurrentPresenterInfo);
                    mActivity.showPresenterView(false);
                }
            }
        }

        public void onDeskTopShare(boolean isShare) {
            // When sharing ends, a teacher sends a switch-tab command to everyone, with the tab
            // code chosen by the current view, and then the paint view is refreshed.
            if (!isShare) {
                mIsShareDeskTop = false;
                if (mLoginUser != null && mLoginUser.isTeacher()) {
                    if (mActivity.getCurrentView() == WhiteBoardFragment.CURRENTVIEW.RECORDERVIEW) {
                        MircoConnHandler.getInstance().sendSwitchtab("0", "all", mActivity.getMisGoClass());
                    } else {
                        MircoConnHandler.getInstance().sendSwitchtab("4", "all", mActivity.getMisGoClass());
                    }
                }
                updateShotScreenView();
            } else {
                mIsShareDeskTop = true;
                updateShotScreenView();
            }
        }

        public void callStartUpload(int state) {
            // Only students in class react. State 0 shows the dialog reset to 0 of 100, and any
            // other state dismisses it if it exists.
            if (mLoginUser.isStudent() && mActivity.getMisGoClass()) {
                if (state == 0) {
                    if (mProgDlg == null) {
                        mProgDlg = new CommonHorizontalProgressDialog(
                                mActivity.getActivity());
                        mProgDlg.getWindow().setLayout(
                                (int) mActivity
                                        .getResources()
                                        .getDimension(
                                                R.dimen.common_progress_dialog_height),
                                (int) mActivity
                                        .getResources()
                                        .getDimension(
                                                R.dimen.common_progress_dialog_height));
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

        public void callUpdatePercent(int percent) {
            if (mLoginUser.isStudent() && mActivity.getMisGoClass() && mProgDlg != null) {
                // The percent applies on the 0–100 scale set by setMax(100) when the upload
                // started.
                mProgDlg.setProgress(percent);
            }
        }

        @Override
        public void onStudentUnderStand(boolean understant, String tip) {

        }

        @Override
        public void onLockScreen(boolean lock) {

            // The lock flag is passed to the helper as one of two control event name strings.
            if(lock){
                mActivity.mRecordUIHelper.setLockState("com.iflytek.classwork.events.ControlEvent.lock");
            } else {
                mActivity.mRecordUIHelper.setLockState("com.iflytek.classwork.events.ControlEvent.unlock");
            }
        }
    };

    public void finishConnect() {
        // Teardown order: reset hand-up and teacher state, stop connection callbacks, reset
        // sessions, close the recorder and courseware, detach the PDU listener, drop sockets,
        // remove the handler, close media and stop the shot service.
        StuHandUpHelper.getInstance().reset();
        RealTimeDirector.getDirector().getOnlineCourse().resetTeacherInfo();
        MircoDirector.getDirector().getConnectionSink()
                .removeClassMeetConnSink(mConn_Sink);
        RealTimeDirector.getDirector().getSessionManager().resetStatus();
        ProxyDirector.getDirector().getPduUIHandler().closeRecorder(mActivity.getWBRecorderView());
        RealTimeDirector.getDirector().closeCourseWare();
        RealTimeDirector.getDirector().attachMircoPduListen(null);
        MircoDirector.getDirector().getSocketChannelHandler().disConnectAll();
        // Uses getWBHandler, so mRecordUIHelper must still hold the handler that init registered.
        RealTimeDirector.getDirector().getPduUIHandler().removeClassWorkHandler(getWBHandler());
        RealTimeDirector.getDirector().getMediaProvider().closeStreams();
        RealTimeDirector.getDirector().stopShotService();

        System.gc();
    }

    public void clickWhiteboardMaterial() {
        mActivity.mWhiteBoardLeftHelper.changeMarkLine(0);
        // Toggles between views: from the whiteboard it switches to courseware; otherwise it
        // resends the lock or unlock command from the shared static flag, then shows the
        // whiteboard.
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

    public void showPicture() {
        RecorderView recoderView = mActivity.getCurrentRecorderView();
        // The gallery opens only when a current recorder view exists.
        if (recoderView != null) {
            SystemToolsHelper.openGallery(mActivity.getActivity());
        }
    }

    // 打开视频
    public void openVideo(String castRole) {
        // 此处做camera开关，通知proxy，cast
        if (isValidOpenVideoClick()) {
            // Clicks rejected by the 4-second throttle do nothing; accepted ones open video
            // through the courseware recorder's proxy with the given cast role.
            RecorderView recorderView = mActivity.getRecorderView();
            if (recorderView != null) {
                recorderView.getRecordProxy().openVideo(true, castRole, true);
            }
        }
    }

    /**
     * 打开课件列表
     */
    public void openCourseView() {
        ManageLog.Action("打开素材列表ImportedMaterialActivity");
        Intent intent = new Intent(mActivity.getActivity(), ImportedMaterialActivity.class);
        // Opens the material list with request code 0, so the fragment gets the result.
        mActivity.startActivityForResult(intent, 0);
    }

    public void clickClearPage() {
        if (mActivity.getCurrentRecorderView() != null) {
            mActivity.getCurrentRecorderView().clearPage();
        }
    }

    public void clickEraser() {
        if (mActivity.getCurrentRecorderView() != null) {
            mActivity.getCurrentRecorderView().clickEraser(null);
            // Eraser width is set to 72 after eraser mode is entered with a null argument.
            mActivity.getCurrentRecorderView().setEraserWidth(72);
        }
    }

    public void startCamera() {
        if (mActivity.getCurrentRecorderView() != null) {
            mActivity.getCurrentRecorderView().getViewWrap().startCamera();
        }
    }

    public void clickRedo() {
        if (mActivity.getCurrentRecorderView() != null) {
            mActivity.getCurrentRecorderView().clickRedo();
        }
    }

    public void clickMouse() {
        if (mActivity.getCurrentRecorderView() != null) {
            mActivity.getCurrentRecorderView().setDrawMode(0);
        }
    }

    public RecorderView createRecordView(Context context, String filetype) {
        // File types are matched exactly, with the literal first, so a null type is allowed; any
        // type other than "h5" or "pdf" returns null.
        if ("h5".equals(filetype)) {
            return new H5RecorderView(context);
        } else if ("pdf".equals(filetype)) {
            return new PdfRecorderView(context);
        }
        return null;
    }

    public void handleFinishClass() {
        // Marks feedback as given; a non-teacher also creates a class record for the current
        // conference.
        setFeedBack(true);

        MeetInfoController mMeetControl = new MeetInfoController();
        if (!mLoginUser.isTeacher()) {
            mMeetControl.createClassRecord(RealTimeDirector.getDirector().getConference().getId(),
                    RealTimeDirector.getDirector().getConference());
        }
    }

    /**
     * 主动发送取消共享
     */
    public void cancelScreenShareByUser() {
        // Acts only while the shot service runs and the screen is at home: it cancels the service,
        // sends share-off to "all" with target "all" or "wb" depending on the share-to-student
        // flag, and clears the sharing flag.
        if (MircoDirector.getDirector().isStartService() && MircoDirector.getDirector().isScreenShowHome()) {
            //断开屏幕共享关闭
            MircoDirector.getDirector().cancelShotService();
            //老师用户的分享方向
            if (MircoGlobalVariables.getIsShareToStudent()) {
                RealTimeDirector.getDirector().sentDeskTopShare(false, "all",
                        "all");
            } else {
                RealTimeDirector.getDirector().sentDeskTopShare(false,
                        "all", "wb");
            }

            mIsShareDeskTop = false;
        }
    }
}
