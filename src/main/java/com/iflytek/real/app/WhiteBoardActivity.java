/*
 * Hosts a classroom whiteboard screen that keeps two recorder views in one content container: a
 * permanent whiteboard view (mWBRecorderView) and an optional courseware view (mRecorderView, PDF
 * or H5) that is created, replaced and released as files are opened. mCurrentView picks which of
 * the two is current, and most interface getters forward to that view or fall back to defaults
 * when no courseware is loaded. Class state (mIsGoClass), presenter changes and role checks on
 * loginUserInfo decide which toolbars, page buttons, seek bars and hints are shown. The recorder
 * owned by the whiteboard view is handed to each courseware view, so recording follows the visible
 * page. Closing goes through finish(), which schedules mFinishRunnable after a delay, and
 * finishActivity, which performs the real finish, while a bound NullService forwards drag
 * positions to the top helper.
 */
package com.iflytek.real.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.AppUpdate.AppUpdate;
import com.iflytek.AppUpdate.UpdateDialog;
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
import com.iflytek.mcv.data.AppCommonConstant;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.record.IRecorder;
import com.iflytek.mcv.record.Recorder;
import com.iflytek.mcv.record.RecorderWriter;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mvc.umengs.Umeng;
import com.iflytek.online.net.BatchUpload;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.app.view.recorder.CourseRecorder;
import com.iflytek.real.app.view.recorder.RecordExpanderProxyEx;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.controller.EaseVideoController;
import com.iflytek.real.controller.MeetInfoController;
import com.iflytek.real.controller.NullService;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.controller.UserPerssionsControl;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.helper.impl.WhiteBoardImpl;
import com.iflytek.real.ui.WBRecordUIHelper;
import com.iflytek.real.ui.WhiteBoardLeftHelper;
import com.iflytek.real.ui.WhiteBoardTopHelper;
import com.iflytek.real.utils.ServerUtils;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.realtimemirco.R;

import org.json.JSONArray;

@SuppressLint({"HandlerLeak", "InflateParams"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WhiteBoardActivity extends Activity implements RecorderView.IRecorderActivity, MeetInfoController.IClassStateListener, IMsgHandler, EaseVideoController.OpenCameraListener {
    // Button captions for starting and ending a class, kept as public constants.
    public final static String TXT_GOTO_CLASS = "上课";
    public final static String TXT_GETOUT_CLASS = "下课";
    // True while a class is running; set by updateOnClassView and onChangePresenter, cleared by
    // showCloseingLesson, and read by most UI decisions below.
    private boolean mIsGoClass = false;
    // True when a courseware file is loaded; isDisableLiftToolbar(false) keeps the left toolbar's
    // clicker on while this holds.
    private boolean isInsertCourseware = false;
    private WhiteBoardImpl mWhiteBoardImpl = null;
    private TextView mTvHintMsg = null;
    public WhiteBoardLeftHelper mWhiteBoardLeftHelper = null;
    public WhiteBoardTopHelper mWhiteBoardTopHelper = null;
    public WBRecordUIHelper mRecordUIHelper = null;
    private TextView mTvUserInfoName = null;
    private TextView mTvUserInfoNameSpacing = null;
    private boolean isCamera = false;
    public ImageButton mHideChatPaneBtn;
    private LinearLayout.LayoutParams params;

    public boolean getMisGoClass() {
        return mIsGoClass;
    }

    // Which of the two stacked recorder views is current: the whiteboard view or the courseware
    // view.
    public enum CURRENTVIEW {
        WBRECORDERVIEW,
        RECORDERVIEW
    }

    // Bound service instance; null before the connection completes and after an abnormal
    // disconnect.
    private NullService mNullService = null;
    // Connection for NullService, bound in startService and unbound in stopService.
    ServiceConnection conn = new ServiceConnection() {
        /**
         * 此方法是在连接异常退出或被杀时调用的，
         * 一般情况下解除绑定并不会调用此方法，而是直接执行到ondestroy方法
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mNullService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder _service) {
            // The binder is cast to NullService.NullBinder, so this connection works with that
            // service class only. Drag positions from the service are re-posted to the UI thread
            // before the top helper's window is moved, because view changes must run on the main
            // thread.
            mNullService = ((NullService.NullBinder) _service).getService();
            mNullService.setOnMoveListener(new NullService.OnMoveListener() {
                @Override
                public void setMoveControlBarPosition(final int x, final int y) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWhiteBoardTopHelper != null) {
                                mWhiteBoardTopHelper.setMoveWindowPlace(x, y);
                            }
                        }
                    });
                }
            });
        }
    };
    // Main-thread handler that drives the one-second camera timer.
    private Handler mHandler = new Handler();
    // Each tick adds one second to mtime, formats it as mm:ss and re-posts itself, so the timer
    // keeps running until removeCameraTimeRunnable removes it. Example: mtime 64000 becomes 65000,
    // giving mm = 1, ss = 5 and the text 01:05.
    private Runnable mCameraTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mtime = mtime + 1000;
            int mm = (int) (mtime / 1000 / 60);
            int ss = (int) (mtime / 1000 % 60);

            String minute = String.valueOf(mm);
            String second = String.valueOf(ss);

            // Pads single digits to two; minutes above 99 show three digits, since only a length
            // of 1 is padded.
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            if (second.length() == 1) {
                second = "0" + second;
            }


            String msg = "老师已打开您的摄像头,请认真听讲哦 " + minute + ":" + second;
            CameraTimeTextWordtoSpan = new SpannableString(msg);
            // Offset 18 is the length of the fixed hint prefix including its trailing space, so
            // the orange span covers only the mm:ss part.
            CameraTimeTextWordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 162, 0)), 18, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvHintMsg.setText(CameraTimeTextWordtoSpan);
            mHandler.postDelayed(mCameraTimeRunnable, 1000);
        }
    };

    // The first tick runs after one second and, because it adds 1000 before formatting, shows
    // 00:01.
    @Override
    public void showStudentCameraTime() {
        mTvHintMsg.setVisibility(View.VISIBLE);
        isCamera = true;
        mHandler.postDelayed(mCameraTimeRunnable, 1000);
    }

    // Stops the timer, hides the hint and camera area, and resets mtime to 0 so the next showing
    // starts again from 00:01.
    @Override
    public void removeCameraTimeRunnable() {
        mHandler.removeCallbacks(mCameraTimeRunnable);
        mTvHintMsg.setVisibility(View.GONE);
        mRlCamera.setVisibility(View.GONE);
        isCamera = false;
        mtime = 0;
    }

    // Elapsed camera time in milliseconds, advanced by mCameraTimeRunnable.
    private long mtime = 0;
    private ImageView mStudentMicImg;
    private RelativeLayout mRlCamera;
    private TextView mTv_hint_text_01;
    private TextView mTv_hint_text_02;
    private Spannable CameraTimeTextWordtoSpan;

    private TextView mFinishSpeaking;
    private TextView mPresenterName;
    private TextView mPresenterTag;
    private TextView mOpenCourseView;
    private RelativeLayout mContentView;
    private RelativeLayout mBodyLayout;
    private RelativeLayout mConextView;
    private UserInfo loginUserInfo;


    // Courseware view (PDF or H5); null when no courseware is loaded.
    private RecorderView mRecorderView = null;
    private Activity mActivity = null;
    // Null until the first showCourseWare call in onCreate.
    private CURRENTVIEW mCurrentView = null;

    private UpdateMeetListListener mUpdateMeetListListener;

    public void setUpdateMeetListListener(UpdateMeetListListener updateMeetListListener) {
        mUpdateMeetListListener = updateMeetListListener;
    }

    public interface UpdateMeetListListener {
        void updateMeetList();
    }

    // Builds the screen once per process. Views and helpers come first, then the whiteboard
    // recorder view, then mWhiteBoardImpl, the initial courseware layout, the service binding, any
    // file named in the intent, and the update check.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated the activity after its process was killed.
        // In that case an error marker with the current time is written and the process exits
        // instead of restoring.
        if (savedInstanceState != null) {
            ManageLog.A("WhiteBoardActivity", "原进程被杀");
            FileUtils.writeString(MircoGlobalVariables.ERROR_END_FILEPATH, "error:" + System.currentTimeMillis());
            System.exit(0);
            return;
        }

        // Camera state starts off for every new whiteboard session.
        RealTimeDirector.getDirector().getOnlineCourse().setmIsOpenCamera(false);

        mConextView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.activity_whiteboard, null);
        setContentView(mConextView);
        mActivity = this;
        Handler hander = RealTimeDirector.getDirector().getOnlineCourse().getHandler();
        // Gives the online course this activity as context, together with the handler the course
        // already holds.
        RealTimeDirector.getDirector().getOnlineCourse().setContext(this, hander);

        // findViews must run before bindViewPager and getActivityIntent, because it loads the
        // loginUserInfo that both read. mWhiteBoardImpl is built only afterwards, so nothing
        // called before it may use that field.
        findViews();
        bindViewPager();

        mWhiteBoardImpl = WhiteBoardImpl.newInstance(this, mConextView);

        // mCurrentView is still null here, so this call runs fully: it marks the courseware layer
        // current and stacks the whiteboard view, hidden, into the content area.
        showCourseWare(false);

        initWaitView();

        // Binds NullService, then opens any file named in the launch intent before checking for
        // app updates.
        startService();
        getActivityIntent();
        updateApk(this);
    }


    // Links the update dialog and the AppUpdate object to each other before update() starts the
    // check. The dialog is made non-cancelable, so the user must pick one of its two buttons.
    private void updateApk(Activity act) {
        //step1
        AppUpdate appUpdate = new AppUpdate(act);
        //step 2
        UpdateDialog dialog = new UpdateDialog(act);
        dialog.setTitle("应用更新");
        dialog.setPositiveButton("更新");
        dialog.setNegativeButton("取消");
        dialog.setUpdateDialogListener(appUpdate);
        dialog.setCancelable(false);
        appUpdate.setUpdateDialog(dialog);
        //step 3
        appUpdate.update();
    }

    // Reads the imported file name from the intent extra "name", resolves it under the login
    // user's import folder and opens it. Any exception on the way is logged and swallowed, so the
    // activity still starts.
    private void getActivityIntent() {
        try {
            String path = getIntent().getStringExtra("name");
            ImportedFileInfo fileInfo = ImportedFileManager.parseImportedFile(com.iflytek.mcv.utility.Utils
                    .getImportedUserPath(path, loginUserInfo.getUid()), false, loginUserInfo.getUid());
            ManageLog.Action("getActivityIntent name:" + fileInfo.toString());
            if (fileInfo != null) {
                openFile(fileInfo);
                ManageLog.Action("getActivityIntent fileInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ManageLog.Exception(e);
        }
    }

    // In local mode a student sees the top floating bar from the start.
    private void initWaitView() {
        if (MircoGlobalVariables.isLocaltype() && loginUserInfo != null && loginUserInfo.isStudent()) {
            mWhiteBoardTopHelper.setIsShowTopFloating(View.VISIBLE);
        }
    }

    public RelativeLayout getContentView() {
        return mContentView;
    }

    public WhiteBoardImpl getWhiteBoardImpl() {
        return mWhiteBoardImpl;
    }

    // The prev/next layout itself is always made visible; only its buttons depend on role. A
    // non-teacher who is not the current speaker gets them hidden, while a teacher or a speaking
    // student gets both.
    private void setPreAndSeekBarVisible(View v, RecorderViewWrap.PrevToNextView p) {
        ManageLog.Action("setPreAndSeekBarVisible  设置上下页显示，isTeacher："
                + loginUserInfo.isTeacher() + "，isSpeak："
                + RealTimeDirector.getDirector().getOnlineCourse().isSpeak());
        if (!loginUserInfo.isTeacher() && !RealTimeDirector.getDirector().getOnlineCourse().isSpeak()) {
            // 学生
            v.setVisibility(View.VISIBLE);
            p.getmPrevBtn().setVisibility(View.GONE);
            p.getmNextBtn().setVisibility(View.GONE);

        } else {
            v.setVisibility(View.VISIBLE);
            p.getmPrevBtn().setVisibility(View.VISIBLE);
            p.getmNextBtn().setVisibility(View.VISIBLE);
        }
    }

    public WBRecorderView getWBRecordView() {
        return mWBRecorderView;
    }

    // Applies setPreAndSeekBarVisible to the whiteboard's page controls and, when a courseware
    // view exists, to its controls as well. A null layout is skipped.
    private void handlePreAndSeekBar() {
        View v = mWBRecorderView.getViewWrap().getPrevNextLayout();
        RecorderViewWrap.PrevToNextView p = mWBRecorderView.getViewWrap().getPrevToNextView();
        ManageLog.Action("handlePreAndSeekBar 处理上下页显示，v：" + v + "，p：" + p + "，mRecorderView:" + mRecorderView);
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


    // Adjusts the left toolbar and the drawing mode to whether the local user presents. For a
    // student, presenting shows the tools and sets courseware draw mode 2, while not presenting
    // hides them and sets both views to mode 0; each left-toolbar area is shown or hidden from its
    // permission in UserPerssionsControl. For a teacher only the page controls are refreshed.
    // resetDrawMode always runs last, so it can override the mode set here.
    public void showPresenterView(boolean isPresenter) {
        int show = isPresenter ? View.VISIBLE : View.GONE;
        if (loginUserInfo != null && loginUserInfo.isStudent()) {// 学生
            mWhiteBoardLeftHelper.getLeftTools().setVisibility(show);
            // Stores the tool bar's current width globally; it is 0 if the view has not been laid
            // out yet.
            MyApplication.setLeftW(mWhiteBoardLeftHelper.getLeftTools().getWidth());
            mWhiteBoardLeftHelper.hidePopWindow(!isPresenter);
            if (!UserPerssionsControl.hasResourcePerssion()) {
                mWhiteBoardLeftHelper.getResourceArea().setVisibility(View.GONE);
            } else {
                mWhiteBoardLeftHelper.getResourceArea().setVisibility(View.VISIBLE);
            }
            if (!UserPerssionsControl.hasInteractPerssion()) {
                mWhiteBoardLeftHelper.getInteractArea().setVisibility(View.GONE);
            } else {
                mWhiteBoardLeftHelper.getInteractArea().setVisibility(View.VISIBLE);
            }
            if (!UserPerssionsControl.hasThumbnailPerssion()) {
                mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.GONE);
            } else {
                if (MircoGlobalVariables.getCurrentUser().isStudent()) {// 学生
                    mWhiteBoardLeftHelper.getResourceArea().setVisibility(View.GONE);
                } else {
                    mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.VISIBLE);
                }
            }
            if (isPresenter) {
                if (mRecorderView != null) {
                    mRecorderView.setDrawMode(2);
                }
            } else {
                mWBRecorderView.setDrawMode(0);
                if (mRecorderView != null) {
                    mRecorderView.setDrawMode(0);
                }
            }
            ManageLog.Action("showPresenterView 学生权限显示上下页  setPreNextAndSeekBar，flag:" + show + "value:" + isPresenter);
            setPreNextAndSeekBar(show, isPresenter);
        } else if (loginUserInfo != null && loginUserInfo.isTeacher()) {// 老师
            if (!mIsGoClass) {
                handlePreAndSeekBar();
            } else {
                setPreNextAndSeekBar(show, isPresenter);
            }
        }
        resetDrawMode();
    }

    private void setPreNextAndSeekBar(int show, boolean isPresenter) {
        handlePreAndSeekBar();
    }

    // Casts the recorder's expander proxy to RecordExpanderProxy, so it relies on that type. The
    // seek bar is shown and enabled for teachers and hidden and disabled for everyone else.
    public void setSeekBar(RecorderView v, boolean isTeacherDir) {
        RecordExpander.IRecordExpander r = v.getRecordProxy().getProxy();
        if (r != null) {
            RecordExpanderProxy pr = ((RecordExpanderProxy) r);
            SeekBar seekBar = pr.getSeekBar();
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

    // Online mode also detaches the shared recorder and tears down the whiteboard view. Both modes
    // release the courseware view before mWhiteBoardImpl is uninitialised.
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

    // Builds the permanent whiteboard view and gives it its own CourseRecorder, which is later
    // shared with courseware views. Teachers start in draw mode 2. When a document opens in this
    // view, the PDU UI handler is told to open its recorder.
    private void bindViewPager() {
        mWBRecorderView = new WBRecorderView(this);
        mWBRecorderView.onCreateView(new RecorderView.IOpenCourseWare() {

            @Override
            public void onOpeningDocument(ImportedFileInfo info) {
            }

            @Override
            public void onOpenedDocument(PageInfo Info, ImportedFileInfo f) {
                ProxyDirector.getDirector().getPduUIHandler().openRecorder(mWBRecorderView);
                ManageLog.A("wb", "whiteboardActivity::bindViewPager, openRecorder(mWBRecorderView)");
            }
        });
        mWBRecorderView.setRecorder(new CourseRecorder(this, "Recorder", mWBRecorderView));

        if (loginUserInfo != null && loginUserInfo.isTeacher()) {
            mWBRecorderView.setDrawMode(2);
            resetDrawMode();
        }
    }

    // Creates the left and top helpers, looks up the floating presenter and hint views, and loads
    // the login user. It then sets permissions: teachers get every permission, and others get the
    // builder's result with nothing added.
    private void findViews() {
        mWhiteBoardLeftHelper = WhiteBoardLeftHelper.newInstance(this, mConextView);
        mWhiteBoardTopHelper = WhiteBoardTopHelper.newInstance(this, mConextView);
        mWhiteBoardLeftHelper.onCreateView();
        mWhiteBoardTopHelper.onCreateView();

        mContentView = (RelativeLayout) findViewById(R.id.content_view);
        mPresenterName = (TextView) findViewById(R.id.txt_float_presenter_name);
        mFinishSpeaking = (TextView) findViewById(R.id.txt_float_presenter_state);
        mPresenterTag = (TextView) findViewById(R.id.txt_float_presenter);

        mStudentMicImg = (ImageView) findViewById(R.id.im_teacher_microphone);
        mRlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
        mTv_hint_text_01 = (TextView) findViewById(R.id.tv_hint_text_01);
        mTv_hint_text_02 = (TextView) findViewById(R.id.tv_hint_text_02);
        mOpenCourseView = (TextView) findViewById(R.id.openCourseView);
        mBodyLayout = (RelativeLayout) findViewById(R.id.body_layout);
        mTvHintMsg = (TextView) findViewById(R.id.tv_hint_msg);

        loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
        mTvUserInfoName = (TextView) findViewById(R.id.tv_userinfo_name);
        mTvUserInfoNameSpacing = (TextView) findViewById(R.id.tv_userinfo_name_spacing);

        // The static role flag on TouchView is left unchanged when there is no login user.
        if (loginUserInfo != null)
            TouchView.FLAG_IS_STUDENT = loginUserInfo.isStudent();
        else {
            ManageLog.E("WhiteBoardActivity", "error, loginUserInfo is null");
            Log.e("WhiteBoardActivity", "error, loginUserInfo is null");
        }
        UserPerssionsControl.PerssionBuilder builder = new UserPerssionsControl.PerssionBuilder();
        if (loginUserInfo != null && loginUserInfo.isTeacher()) {
            builder.addAllPerssion();
        }
        UserPerssionsControl.setUserPerssion(builder.builder());
    }

    public String getPresentName() {
        return mPresenterName.getText().toString();
    }

    // Toggles class from the top bar. In class, it closes the courseware. Out of class, it refuses
    // with a toast when no current view exists, such as when the courseware layer is current but
    // empty. It also refuses silently when the meeting connection is down, and otherwise asks
    // mWhiteBoardImpl to start class. The returned flag is the state right after this call.
    public boolean showIsGoClass(View v) {
        ManageLog.A("goclass", "isGoClass = " + mIsGoClass);
        if (mIsGoClass) {
            mWhiteBoardImpl.onCloseCourseWare();
        } else {
            if (getCurrentRecorderView() == null) {
                SystemToolsHelper.showToast(getResources().getString(R.string.toast_open_material_first), R.drawable.suspension_ic_tricky);
                return mIsGoClass;
            }
            if (!RealTimeDirector.getDirector().getMeetConnHandler().isAlive()) {
                return mIsGoClass;
            }
            showOpeningLesson(true);
        }
        return mIsGoClass;
    }

    // Starting is skipped while a class is already running, so repeated calls send no second
    // start.
    public void showOpeningLesson(boolean send) {
        if (!mIsGoClass) {
            mWhiteBoardImpl.handleStartClass(send);
        }
    }

    // Marks the class as started. With send true, the tab state and the open-lesson message go
    // out, passing true when no presenter is set yet. With send false, any pending finish
    // scheduled by closeCourseWare is cancelled.
    public void updateOnClassView(boolean send) {
        mWhiteBoardTopHelper.teacherCallOverStart();
        mIsGoClass = true;
        ManageLog.A("updateClassView", "change class state mIsGoClass " + mIsGoClass);
        if (send) {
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
        // mIsGoClass is already true here, which onChangePresenter requires. With no presenter,
        // the teacher session is flagged as speaker and installed as presenter.
        if (mWhiteBoardImpl.getPresenterInfo() == null) {
            SessionManager.SessionInfo s = mWhiteBoardImpl.getTeacher();
            if (s != null) {
                s.set_speaker(true);
                onChangePresenter(s);
            }
        }
        // Only non-students in online mode start recording the whiteboard, under the local record
        // name that is also set globally on Recorder.
        if (!loginUserInfo.isStudent() && !MircoGlobalVariables.isLocaltype()) {
            mWBRecorderView.clickRecord(false, RealTimeDirector.getDirector().getLocalRecNmae());
        }
        Recorder.setRecNaem(RealTimeDirector.getDirector().getLocalRecNmae());
    }

    // Clears class state and runs the finish-class handling only when the whiteboard has
    // courseware open. It then resets speaking to everyone and calls finish(), which closes
    // through finishUI's delay rather than at once.
    public void showCloseingLesson(boolean send) {
        mIsGoClass = false;
        ManageLog.A("closeLesson", "close lesson");
        if (mWBRecorderView.isOpenCourseWare()) {
            mWhiteBoardImpl.handleFinishClass();
        }
        mWhiteBoardTopHelper.teacherCallOverStop();
        if (RealTimeDirector.getDirector().getOnlineCourse().isSpeak()) {
            RealTimeDirector.getDirector().getOnlineCourse().setSpeak("all");
        }
        MircoGlobalVariables.setIsGoToClass(false);
        finish();
    }

    private void sendClosingLesson() {
        RealTimeDirector.getDirector().getMircoPduExecuter().sendClosingLesson();
    }

    // Updates the floating presenter label when the speaker changes; the call is ignored outside
    // class or for null. Case 1: s is now speaking and becomes presenter. Case 2: s stopped and
    // was the presenter, or none was set; the teacher becomes presenter, and a student who was s
    // gets a toast and loses presenter tools. Case 3: s stopped but someone else presents; only
    // the label tags change and the method returns early.
    public void onChangePresenter(SessionManager.SessionInfo s) {
        if (s != null && mIsGoClass) {
            ManageLog.Action("onChangePresenter=======--1--session info " + s.get_name() + ";" + s.get_role() + ";" + s.get_uid() + ",isSpeecher = " + s.is_speecher());

            handlePresenterAnim();

            SessionManager.SessionInfo session = mWhiteBoardImpl.getTeacher();

            if (s.is_speecher()) {
                ManageLog.Action("onChangePresenter=======--4--session is speecher and speecher name is  " + s.get_name());
                mPresenterName.setText(UserInfo.formatName(s.get_name()));
                // The on-class bar is shown only if the finish-speech view is not already visible.
                if (mWhiteBoardTopHelper.getFinishSpeechView().getVisibility() != View.VISIBLE) {
                    mWhiteBoardTopHelper.setOnClassView(View.VISIBLE);
                }
                if (s.is_teacher()) {
                    mFinishSpeaking.setVisibility(View.GONE);
                    mPresenterTag.setVisibility(View.VISIBLE);
                } else {
                    // The finish-speaking control appears for the speaking student and for the
                    // teacher; other students' tags are left as they were.
                    if (s.get_uid().equals(loginUserInfo.getUid()) || loginUserInfo.isTeacher()) {
                        mPresenterTag.setVisibility(View.GONE);
                        mFinishSpeaking.setVisibility(View.VISIBLE);
                    }
                }
                mWhiteBoardImpl.setPresenterInfo(s);
                mIsGoClass = true;
            } else {
                if (mWhiteBoardImpl.getPresenterInfo() == null || mWhiteBoardImpl.getPresenterInfo().equals(s)) {
                    if (session != null) {
                        ManageLog.Action("onChangePresenter=======--6--session is not speecher and current is null or currentuser is same as session session name is " + s.get_name() + " use teacher as default teacher name is " + session.get_name());

                        if (loginUserInfo.isStudent() && loginUserInfo.getUid().equals(s.get_uid())) {
                            SystemToolsHelper.showToast("您的讲解结束了！", R.drawable.suspension_ic_tricky);
                            showPresenterView(false);
                        }
                        mPresenterName.setText(UserInfo.formatName(session.get_name()));
                        if (mWhiteBoardTopHelper.getFinishSpeechView().getVisibility() != View.VISIBLE) {
                            mWhiteBoardTopHelper.getFinishSpeechView().setVisibility(View.VISIBLE);
                        }
                        mFinishSpeaking.setVisibility(View.GONE);
                        mPresenterTag.setVisibility(View.VISIBLE);

                        mWhiteBoardImpl.setPresenterInfo(session);
                        mIsGoClass = true;
                    } else {
                        ManageLog.A("onChangePresenter", "--7--session is unbelieveable mIsGoClass = " + mIsGoClass);
                    }
                } else {
                    ManageLog.Action("onChangePresenter=======--5--session is not speecher and and current user is not null & session is not same current user name is  " + mWhiteBoardImpl.getPresenterInfo().get_name() + " session name is " + s.get_name());

                    if (mWhiteBoardTopHelper.getFinishSpeechView().getVisibility() != View.VISIBLE) {
                        mWhiteBoardTopHelper.setOnClassView(View.VISIBLE);
                    }
                    mIsGoClass = true;

                    // The current presenter's own device keeps its labels untouched.
                    if (loginUserInfo.getUid().equals(mWhiteBoardImpl.getPresenterInfo().get_uid())) {
                        return;
                    }

                    if (loginUserInfo.isTeacher()) {
                        mFinishSpeaking.setVisibility(View.VISIBLE);
                        mPresenterTag.setVisibility(View.GONE);
                    } else {
                        mFinishSpeaking.setVisibility(View.GONE);
                        mPresenterTag.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            ManageLog.A("onChangePresenter", "loginUser role is teacher " + loginUserInfo.isTeacher()
                    + ",session uid = " + s.get_uid() + ", loginUser uid = " + loginUserInfo.getUid());

            // The class-state follow-up runs only when the teacher's own session changes; in
            // class, that sets the global go-to-class flag.
            if (loginUserInfo.isTeacher() && (s.get_uid().equals(loginUserInfo.getUid()))) {
                onChangeClassState(mIsGoClass);
            }
        }
    }

    // With bo true, the left toolbar's clicker is switched on, and a local-mode teacher not yet in
    // class triggers the top bar's go-class action. With bo false, the clicker follows
    // isInsertCourseware, so loaded courseware keeps it on.
    public void isDisableLiftToolbar(boolean bo) {
        if (bo) {
            mWhiteBoardLeftHelper.uncannyClicker(true);
            if (MircoGlobalVariables.isLocaltype()) {
                if (MircoGlobalVariables.getCurrentUser().isTeacher()) {
                    if (!mIsGoClass) {
                        mWhiteBoardTopHelper.onGoClass();
                    }
                }
            }
        } else if (!bo) {
            if (isInsertCourseware) {
                mWhiteBoardLeftHelper.uncannyClicker(true);
            } else {
                mWhiteBoardLeftHelper.uncannyClicker(false);
            }
        }
    }

    // Chooses the mic indicator. With mic mode on, everyone sees the paint animation; otherwise
    // teachers see nothing and students see the mic animation. Calling stop() before start()
    // restarts the frame animation from its first frame even if it was already running.
    private void handlePresenterAnim() {
        ManageLog.A("onChangePresenter", "isMicProhibt = " + RealTimeDirector.getDirector().getOnlineCourse().getMicMode() + ", isStudent " + loginUserInfo.isStudent());

        if (RealTimeDirector.getDirector().getOnlineCourse().getMicMode()) {
            mStudentMicImg.setVisibility(View.VISIBLE);
            mStudentMicImg.setBackground(getResources().getDrawable(R.drawable.bg_localmode_paint_anim));
            AnimationDrawable frameDrawable = (AnimationDrawable) mStudentMicImg.getBackground();
            frameDrawable.stop();
            frameDrawable.start();
        } else {
            if (loginUserInfo.isTeacher()) {
                mStudentMicImg.setVisibility(View.GONE);
            } else {
                mStudentMicImg.setVisibility(View.VISIBLE);
                mStudentMicImg.setBackground(getResources().getDrawable(R.drawable.bg_mic_anim));
                AnimationDrawable frameDrawable = (AnimationDrawable) mStudentMicImg.getBackground();
                frameDrawable.stop();
                frameDrawable.start();
            }
        }
    }

    // Only the in-class case has an effect: it sets the global go-to-class flag and, in local
    // mode, shows the screen-sync button. The other branch only logs.
    private void onChangeClassState(boolean goClass) {
        ManageLog.A("onChangePresenter", "--2--session is teacher and loginUser ");

        if (goClass) {
            MircoGlobalVariables.setIsGoToClass(true);

            if (MircoGlobalVariables.isLocaltype()) {
                if (mWhiteBoardTopHelper != null) {
                    mWhiteBoardTopHelper.setShowSynchronizationScreenBtn();
                }
            }
            ManageLog.A("onChangePresenter", "--2.1--session is teacher | loginUser | speecher , set go out class ");
        } else {
            ManageLog.A("onChangePresenter", "--3--session is teacher and isNotSpeecher ");
            ManageLog.A("onChangePresenter", "--3.1--session is teacher | loginUser | !speecher , set go class ");
        }
    }

    // This and the following interface methods forward to the current recorder view. They return
    // an empty or zero default when none exists, which happens while the courseware layer is
    // current but nothing is loaded.
    @Override
    public String getThumbnailImg() {
        RecorderView v = getCurrentRecorderView();

        return v != null ? v.getThumbnailImg() : "";
    }

    @Override
    public Bitmap creatThumbnailBitmap() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.creatThumbnailBitmap() : null;
    }

    @Override
    public TouchView getCurrentTouchView() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.getCurrentTouchView() : null;
    }

    // Unlike the other getters, this never returns null: without a current view it falls back to
    // the whiteboard view's handler.
    @Override
    public Handler getHandler() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.getHandler() : mWBRecorderView.getHandler();
    }

    @Override
    public int getNextPageNo() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.getNextPageNo() : 0;
    }

    @Override
    public int getPageCount() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.getPageCount() : 0;
    }

    @Override
    public int getCurrentPageIndex() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.getCurrentPageIndex() : 0;
    }

    @Override
    public int getCurrentPageId() {
        RecorderView v = getCurrentRecorderView();
        return v != null ? v.getCurrentPageId() : 0;
    }

    @Override
    public void addPageById(int index, PageInfo pageInfo) {
        RecorderView v = getCurrentRecorderView();
        if (v != null) {
            v.addPageById(index, pageInfo);
        }
    }

    // Each recorder view gets a RecordExpanderProxyEx bound to it.
    @Override
    public RecordExpander.IRecordExpander createRecordExpander(RecorderView hostActivity) {
        return new RecordExpanderProxyEx(hostActivity);
    }

    // Returns the layout for a courseware view by its type; any other view type gets 0.
    @Override
    public int getLayoutId(RecorderView v) {
        if (v instanceof PdfRecorderView) {
            return R.layout.activity_slide;
        } else if (v instanceof H5RecorderView) {
            return R.layout.activity_h5;
        }

        return 0;
    }

    // Swaps in a new courseware view for the given workflow, "pdf" or "h5" as passed from
    // openImportedFile. Releasing the old view empties mContentView, so the new view is added into
    // an empty container. The new view is handed the whiteboard's recorder, so one recorder serves
    // both. Returns null if creation failed.
    @Override
    public RecorderView replaceRecordView(String workFlow, RecorderView.IOpenCourseWare listener) {
        releaseRecorderView();
        mRecorderView = mWhiteBoardImpl.createRecordView(this, workFlow);
        if (mRecorderView == null) {
            ManageLog.A("wb", "whiteboardActivity::replaceRecordView mRecorderView,msgDoc=" + workFlow + ",nextPageNo=null");
            return mRecorderView;
        } else {
            ManageLog.A("wb", "whiteboardActivity::replaceRecordView nextPageNo=" + mRecorderView.getNextPageNoTestFunc());
            mContentView.addView(mRecorderView);
            mRecorderView.onCreateView(listener);
            mWhiteBoardLeftHelper.hideOpenCourse(true);
            // Any children of the slide guide in the new layout are removed, so no guide overlay
            // shows.
            View slideGuide = mRecorderView.findViewById(R.id.activity_slide_guide);
            if (slideGuide != null) {
                ViewGroup group = (ViewGroup) slideGuide;
                group.removeAllViews();
            }
            mRecorderView.setWhiteBg();

            if (mRecorderView instanceof PdfRecorderView) {
                ((PdfRecorderView) mRecorderView).setRecorder(mWBRecorderView.getRecorder());
            } else if (mRecorderView instanceof H5RecorderView) {
                ((H5RecorderView) mRecorderView).setRecorder(mWBRecorderView.getRecorder());
            }
            // The shared recorder now points at this view, so recording follows the courseware.
            mWBRecorderView.getRecorder().setRecordView(mRecorderView);
            return mRecorderView;
        }
    }

    // Closes the courseware document through the PDF or H5 handler that matches its type, closes
    // its recorder link and drops the reference. The whole content container is then emptied,
    // including the whiteboard view, even when there was no courseware view.
    private void releaseRecorderView() {
        ManageLog.Action("在WhiteBoardActivity中 执行releaseRecorderView");

        if (mRecorderView != null) {
            mRecorderView.onDestroyView();
            if (mRecorderView instanceof PdfRecorderView) {
                ProxyDirector.getDirector().getPdfUIHandler().closeDocument(mRecorderView);
            } else if (mRecorderView instanceof H5RecorderView) {
                ProxyDirector.getDirector().getH5UIHandler().closeDocument(mRecorderView);
            }
            ProxyDirector.getDirector().getPduUIHandler().closeRecorder(mRecorderView);
            mRecorderView = null;
        }
        mContentView.destroyDrawingCache();
        mContentView.removeAllViews();
        // Requests a garbage collection after the document view is dropped; the VM may ignore the
        // request.
        System.gc();
    }

    // This and the following bridge methods act only when the courseware view is of the matching
    // type, and do nothing otherwise.
    @Override
    public void setImageBtnShow() {
        if (mRecorderView instanceof H5RecorderView) {
            ((H5RecorderView) mRecorderView).setImageBtnShow();
        }
    }

    @Override
    public void pageChange(int action, int oldpage, int temppage, int toPage, boolean local) {
        if (mRecorderView instanceof H5RecorderView) {
            ((H5RecorderView) mRecorderView).pageSwitch(action, oldpage, temppage, toPage, local);
        }
    }

    @Override
    public void gotoSlideRecorder(JSONArray arr, int allcount, int curPage, boolean local) {
        if (mRecorderView instanceof H5RecorderView) {
            ((H5RecorderView) mRecorderView).gotoSlideRecorder(arr, allcount, curPage, local);
        }
    }

    @Override
    public void webViewLoadOK() {
        if (mRecorderView instanceof H5RecorderView) {
            ((H5RecorderView) mRecorderView).htmlisReady();
        }
    }

    // Shows a one-button dialog. Confirming ends class through endClass, which closes the
    // courseware and finishes after 200 ms.
    @Override
    public void webViewLoadFail() {
        final CommonDialog dialog = new CommonDialog(this, new String[]{"确定"}, "抱歉！打开页面失败，需要退出重试");
        dialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {

            @Override
            public void btnOneClick() {
                dialog.dismiss();
                endClass();
            }

            @Override
            public void btnTwoClick() {

            }
        });
        dialog.show();
    }

    @Override
    public void onDraftUploadFinish(BatchUpload.FileUploadInfo curUploadFileInfo) {

    }

    @Override
    public void insertImage(int page, int action, String pathToUpload) {
        if (mRecorderView instanceof H5RecorderView) {
            ((H5RecorderView) mRecorderView).insertImage(page, action, pathToUpload);
        }
    }

    @Override
    public void setFrom(String from) {
        if (mRecorderView instanceof PdfRecorderView) {
            ((PdfRecorderView) mRecorderView).setFrom(from);
        }
    }

    @Override
    public String getFrom() {
        return mRecorderView instanceof PdfRecorderView ? ((PdfRecorderView) mRecorderView).getFrom() : "";
    }

    // Rebinds NullService only when the activity was not marked as top, so the service is bound
    // once per foreground period. A failed login check (account or teacher conflict) finishes at
    // once through finishActivity, without the delayed close. Otherwise the impl resumes,
    // presenter tools refresh, and a paused recording resumes when recording is on and class is
    // running. Teachers also get their hand-up state refreshed on the recorder handler.
    @Override
    protected void onResume() {
        super.onResume();

        if (!MircoGlobalVariables.getIsTopActivity()) {
            startService();
            MircoGlobalVariables.setIsTopActivity(true);
            ManageLog.Action("whiteboardActivity 置于顶层");
        }

        if (!RealTimeDirector.getDirector().getSessionManager().checkLogin()) {
            String txt = getResources().getString(R.string.account_conflict);
            if (!RealTimeDirector.getDirector().getSessionManager().isUniqueTeacher()) {
                txt = getResources().getString(R.string.teacher_conflict);
            }
            finishActivity();
            SystemToolsHelper.showToast(txt, R.drawable.suspension_ic_sad);
        } else {
            mWhiteBoardImpl.implonResume();

            showPresenterView(MircoGlobalVariables.isPresenter());
            if (MircoGlobalVariables.getIsRecordCommand() && mIsGoClass) {
                RecorderWriter.endPauseRecord();
            }

            // 老师端刷新学生举手状态
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (loginUserInfo.isTeacher()) {
                        mWhiteBoardTopHelper.onStuHandUpChange(null);
                    }
                }
            });

        }
    }

    // Pauses recording under the same conditions onResume uses to resume it. It then calls
    // stopService and clears the top flag that onResume checks.
    @Override
    protected void onPause() {
        mWhiteBoardImpl.implonPause();
        super.onPause();
        if (MircoGlobalVariables.getIsRecordCommand() && mIsGoClass) {
            RecorderWriter.startPuseRecord();
        }
        stopService();

        MircoGlobalVariables.setIsTopActivity(false);
    }

    // Stores the new intent, so later getIntent calls, such as in openImportedFile, see its
    // extras.
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    // Opens an imported file as the courseware view. Pen width, colour and mode are taken from the
    // previously current view, or the whiteboard, and copied onto the new view after
    // replaceRecordView. Page type 5 selects the H5 workflow and any other type the PDF one. The
    // intent extras tell the new view what to load and which uid and url the PDU came from.
    public void openImportedFile(final ImportedFileInfo info, final boolean isSendPDUMessage, final String uid, final String msg, int pageindex, final String docId, final String url) {
        if (info != null) {
            MircoGlobalVariables.setWebName(info.getmName());
            ManageLog.Action("WhiteBoardActivity 中openImportedFile info=" + info.getmName() + ",url=" + url);
            final RecorderView recorder = (getCurrentRecorderView() == null ? mWBRecorderView : getCurrentRecorderView());
            isInsertCourseware = true;
            Intent newintent = getIntent();

            String workFlow = "pdf";
            if (info.getmPageType() == 5) {
                workFlow = "h5";
                newintent.putExtra("doc", "h5");
            } else {
                newintent.putExtra("doc", "pdf");
            }

            // File name and PDU JSON are blanked before the view is created and filled only after
            // replaceRecordView returns.
            newintent.putExtra("load_file_name", "");
            newintent.putExtra("load_pdu_json", "");
            newintent.putExtra("load_pdu_uid", uid);
            newintent.putExtra("load_pdu_url", url);

            recorder.setmIsPreView(false);

            //跳转回的onOpenedDocument回调，可自处理额外操作
            final RecorderView.IOpenCourseWare openListener = new RecorderView.IOpenCourseWare() {
                // Completion callback: it registers the courseware recorder with the PDU handler
                // and, for teachers with a file, refreshes thumbnails and shows the thumbnail
                // button.
                @Override
                public void onOpeningDocument(ImportedFileInfo info) {
                }

                @Override
                public void onOpenedDocument(PageInfo Info, ImportedFileInfo f) {
                    ProxyDirector.getDirector().getPduUIHandler().openRecorder(mRecorderView);
                    ManageLog.A("wb", "whiteboardActivity::openImportedFile, openRecorder(mRecorderView)");
                    if (loginUserInfo.isTeacher()&&f!=null) {
                        mWhiteBoardLeftHelper.getThumbnailController().UpdateClassThumbnailPaths(
                                f, uid);
                        showThumbnailButton(true);
                    }
                }
            };


            // Passed to replaceRecordView as the new view's open listener; it performs the actual
            // import once the new view exists.
            final RecorderView.IOpenCourseWare ll = new RecorderView.IOpenCourseWare() {
                @Override
                public void onOpeningDocument(ImportedFileInfo i) {
                    //发送打开课程的消息处理，webview可能未完成创建，循环等待休眠
                    int j = 0;
                    // Waits at most 100 × 10 ms, about one second, for mRecorderView to be
                    // assigned, then gives up with an error log.
                    while (mRecorderView == null && j < 100) {
                        j++;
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
                    // The actual import, with openListener receiving the completion callback.
                    mRecorderView.clickImport(info, isSendPDUMessage, openListener);
                    TouchView tv = mRecorderView.getCurrentTouchView();
                    if (tv instanceof H5TouchView) {
                        ((H5TouchView) tv).setLoadFromNet(true);
                        if (MircoGlobalVariables.isLocaltype()) {
                            // In local mode, the H5 dialog is closed when the lock-before-host
                            // flag is set.
                            if (mRecordUIHelper.isLockBeforeSetStuHost()) {
                                ((H5TouchView) tv).closeDialog();
                            }
                        }
                    }
                }

                @Override
                public void onOpenedDocument(PageInfo Info, ImportedFileInfo f) {

                }
            };
            mRecorderView = replaceRecordView(workFlow, ll);
            newintent.putExtra("load_file_name", info.getmName());
            newintent.putExtra("load_pdu_json", msg);
            mRecorderView.setDrawWidth(recorder.getPenWidth());
            mRecorderView.setDrawColor(recorder.getPenColor());
            mRecorderView.setDrawMode(recorder.getDrawMode());
            showPresenterView(MircoGlobalVariables.isPresenter());
        }
    }

    // Float-window results toggle barrage. Result 1 opens the returned file and returns without
    // resetDrawMode, because openFile's delayed step runs it. Result 3 closes the courseware. Any
    // other result goes to the current recorder view, except that insert-image results are dropped
    // with a toast when the recorder channel is down.
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        ManageLog.A("wb", "WhiteBoardActivity onActivityResult start!");

        if (requestCode == Constant.FLOAT_WND_MESSAGE) {
            if (resultCode == Constant.FLOAT_WND_RESULT_TRUE) {
                mWhiteBoardImpl.setIsBarrage(true);
            } else {
                mWhiteBoardImpl.setIsBarrage(false);
            }
        } else {
            // For result 3 below, closeCourseWare(0) posts the finish with no delay.
            if (resultCode == 1) {
                ImportedFileInfo info = (ImportedFileInfo) resultData.getSerializableExtra("info");
                if (info != null) {
                    openFile(info);
                }
                return;
            } else if (resultCode == 3) {
                closeCourseWare(0);
                getWBRecordView().closeCourseWare();
            } else if (getCurrentRecorderView() != null) {
                if (getCurrentRecorderView().getViewWrap().isInsertImageResult(requestCode)) {
                    if (!getRecorderChannel().isAlive()) {
                        SystemToolsHelper.showToast(getResources().getString(R.string.toast_net_error), R.drawable.suspension_ic_sad);
                        return;
                    }
                }
                getCurrentRecorderView().onActivityResult(requestCode, resultCode, resultData);
            }
        }
        resetDrawMode();
    }

    // Page types 6 to 9 are ignored. For other types, the analytics tag is h5 for type 5 and img
    // otherwise, thumbnails are refreshed, and the actual opening is posted 100 ms later on the
    // recorder handler. That delayed step opens the file through mRecordUIHelper, enables the
    // toolbar, makes the courseware layer current, starts class if needed and sends a lock-screen
    // message to all with false.
    private void openFile(ImportedFileInfo info) {
        if (info.getmPageType() != 9 && info.getmPageType() != 8 && info.getmPageType() != 6
                && info.getmPageType() != 7) {
            String openRes = 5 == info.getmPageType() ? "h5" : "img";
            Umeng.open_res(openRes);

            mWhiteBoardLeftHelper.getThumbnailController().UpdateClassThumbnailPaths(
                    info, null);
            showThumbnailButton(true);
            // The uid is read now and captured for the delayed step.
            final String uId = RealTimeDirector.getDirector().getLoginUser().getUid();
            getRecorderView().setRecorderDraw();
            getRecorderView().setmIsPreView(false);
            getRecorderView().getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ManageLog.Action("选择素材完毕准备 openImportedFile(info) WhiteBoardActivity");
                    openImportedFile(info, uId);
                    MircoGlobalVariables.setWebName(info.getmName());

                    resetDrawMode();
                    isInsertCourseware = true;
                    mWhiteBoardLeftHelper.changeMarkLine(3);
                    isDisableLiftToolbar(false);
                    showCourseWare(false);
                    if (!mIsGoClass) {
                        mWhiteBoardTopHelper.onGoClass();
                    }
                    RealTimeDirector.getDirector().sendLockScreen(RealTimeDirector.getDirector().
                            getOnlineCourse().getLogin().getUid(), "all", false);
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

    // The whiteboard uses the meeting connection and courseware uses the micro connection. With no
    // current view, the micro connection is chosen, because null never equals the whiteboard view.
    public ISocketChannelHandler getRecorderChannel() {
        return mWBRecorderView == getCurrentRecorderView() ? RealTimeDirector.getDirector().getMeetConnHandler() : RealTimeDirector.getDirector().getMircoConnHandler();
    }

    private void openImportedFile(ImportedFileInfo info, String mPdu_uid) {
        mRecorderView = mRecordUIHelper.openImportedFile(mIsGoClass, info, mPdu_uid);
    }

    // Closes any speaker first. After one second it either returns the whiteboard to material mode
    // or, from courseware, ends the lesson and resets the hand-up state.
    @Override
    public void onBackPressed() {
        StuHandUpHelper.getInstance().closeSpeakerFromOuter();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCurrentRecorderView() == mWBRecorderView) {
                    mWhiteBoardLeftHelper.clickWhiteboardMaterial();
                } else {
                    showCloseingLesson(false);
                    StuHandUpHelper.getInstance().reset();
                }
            }
        }, 1000);
    }

    // Repeats the unbinding and the top-flag reset done in onPause.
    @Override
    protected void onStop() {
        ManageLog.Action("onStop");
        super.onStop();
        ManageLog.Action("whiteboardActivity 非顶层");
        stopService();
        MircoGlobalVariables.setIsTopActivity(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Every finish() call, including the one from showCloseingLesson, goes through finishUI; the
    // real close happens in finishActivity.
    @Override
    public void finish() {
        finishUI(false);
    }

    // Picks the close delay: 400 ms by default or 1500 ms for a remote close, raised to 4000 ms
    // when a teacher sends the closing-lesson message. Example: a teacher with courseware open
    // sends sendClosingLesson and waits 4000 ms. A teacher also sets result 2 and closes the
    // whiteboard courseware. A student with open courseware closes that page through
    // mRecordUIHelper instead of scheduling a finish.
    private void finishUI(boolean bRemote) {
        int delay = 400;
        if (bRemote) {
            delay = 1500;
        }

        if (loginUserInfo.isTeacher()) {
            if (mWBRecorderView.isOpenCourseWare()) {
                sendClosingLesson();
                delay = 4000;
            }
            setResult(2);
            closeCourseWare(delay);
            mWBRecorderView.closeCourseWare();
            stopService();
        } else {
            if (mWBRecorderView.isOpenCourseWare()) {
                mRecordUIHelper.closePageWhenOpenCourseWare();
            } else {
                closeCourseWare(delay);
            }
        }
    }

    public boolean getWhiteboardState() {
        return isWhiteboard;
    }

    public void endClass() {
        closeCourseWare(200);
        getWBRecordView().closeCourseWare();
    }

    // Finishes the courseware view at once and schedules mFinishRunnable on the whiteboard handler
    // after delay milliseconds. A later updateOnClassView(false) or finishActivity call cancels
    // it.
    private void closeCourseWare(int delay) {
        if (mRecorderView != null) {
            mRecorderView.finishView();
        }

        mWBRecorderView.getHandler().postDelayed(mFinishRunnable, delay);
    }


    // Posted by closeCourseWare; cancelled by updateOnClassView(false) and finishActivity.
    private Runnable mFinishRunnable = new Runnable() {

        @Override
        public void run() {
            finishActivity();
        }
    };

    // Removes any pending mFinishRunnable first so a delayed close cannot run twice, then calls
    // Activity.finish directly and drops the connection.
    public void finishActivity() {
        ManageLog.Action("WhiteBoardActivity进入finishActivity方法 ");

        mWBRecorderView.getHandler().removeCallbacks(mFinishRunnable);

        super.finish();
        mWhiteBoardImpl.finishConnect();
    }

    // Returns the whiteboard view when it is current, otherwise mRecorderView, which may be null.
    public RecorderView getCurrentRecorderView() {
        return mCurrentView == CURRENTVIEW.WBRECORDERVIEW ? mWBRecorderView : mRecorderView;
    }

    // Unlike getCurrentRecorderView, this prefers the courseware view whichever layer is current.
    // It never returns null once onCreate has built the whiteboard view.
    public RecorderView getRecorderView() {
        return mRecorderView != null ? mRecorderView : mWBRecorderView;
    }

    // True after showWhiteBoard, false after showCourseWare.
    private boolean isWhiteboard = false;

    public CURRENTVIEW getCurrentView() {
        return mCurrentView;
    }

    // Makes the whiteboard current while keeping both views in the container, so switching needs
    // no reload: the whiteboard is added first and shown, then any courseware view is added and
    // hidden. The recorder is re-pointed at the whiteboard before switchCurrentRecord. The tab
    // change is broadcast only when sendMessage is true. When the whiteboard is already current,
    // the method returns early after setting only the pane state.
    public void showWhiteBoard(boolean sendMessage) {
        com.iflytek.mvc.umeng.Umeng.getInstance().wb_opt();
        isWhiteboard = true;
        getWBRecorderView().setPaneState(true);
        if (mCurrentView == CURRENTVIEW.WBRECORDERVIEW) {
            ManageLog.A("wb", "showWhiteBoard WBRECORDERVIEW isSent: " + sendMessage);
            return;
        }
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
            mWhiteBoardLeftHelper.hideOpenCourse(false);
        }
        mWhiteBoardLeftHelper.hideOpenCourse(true);

        // 用于swtichCurrentRecord的时候可以关联到正确的
        mWBRecorderView.getRecorder().setRecordView(mWBRecorderView);
        mWBRecorderView.switchCurrentRecord();
        resetDrawMode();
        if (sendMessage) {
            mWhiteBoardImpl.onTabChange(mIsGoClass);
        }
        isDisableLiftToolbar(true);
        mWhiteBoardLeftHelper.changeWhiteboardMaterialUI();
        ManageLog.A("wb", "showWhiteBoard isSent: " + sendMessage);
    }

    // Drops the courseware after an import upload is cancelled. The view removed is mRecorderView
    // when set, otherwise the whiteboard view.
    public void reSetCourseWare() {

        mContentView.destroyDrawingCache();
        RecorderView v = getRecorderView();
        mContentView.removeView(v);
        mRecorderView = null;
        isInsertCourseware = false;

        mWhiteBoardLeftHelper.hideOpenCourse(false);
        mWhiteBoardLeftHelper.uncannyClicker(false);
    }

    // Makes the courseware layer current, the mirror of showWhiteBoard: any courseware view is
    // added first and shown, then the whiteboard is added hidden. isInsertCourseware follows
    // whether a courseware view exists. When this layer is already current, the method returns
    // early and keeps the existing stacking.
    public void showCourseWare(boolean sendMessage) {
        isWhiteboard = false;
        getRecorderView().setPaneState(false);
        if (mCurrentView == CURRENTVIEW.RECORDERVIEW) {
            ManageLog.A("wb", "showCourseWare RECORDERVIEW isSent: " + sendMessage);
            return;
        }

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
            mWhiteBoardLeftHelper.hideOpenCourse(false);
            isInsertCourseware = false;
        }
        mContentView.addView(mWBRecorderView);
        if (mWBRecorderView.getPaintView() != null) {
            mWBRecorderView.getPaintView().setVisibility(View.INVISIBLE);
        }
        mWBRecorderView.setVisibility(View.INVISIBLE);

        // 复制h5文件
        if (mRecorderView instanceof H5RecorderView) {
            // During class, switching to H5 courseware copies its file into the whiteboard
            // recorder's record path, when that path is set.
            if (mIsGoClass) {
                IRecorder recorder = mRecorderView.getRecorder();
                if (recorder != null && recorder instanceof CourseRecorder) {
                    if (((CourseRecorder) recorder).getWBrecorder().getRecordPath() != null) {
                        ((CourseRecorder) recorder).CopyH5File(((CourseRecorder) recorder).getWBrecorder().getRecordPath());
                    }
                }
            }
        }


        if (mRecorderView != null) {
            mRecorderView.getRecorder().setRecordView(mRecorderView);
            mRecorderView.switchCurrentRecord();
        }
        resetDrawMode();
        if (sendMessage) {
            mWhiteBoardImpl.onTabChange(mIsGoClass);
        }
        mWhiteBoardLeftHelper.changeWhiteboardMaterialUI();

        // activeView runs last, after the recorder and the draw mode are settled.
        if (mRecorderView != null) {
            mRecorderView.activeView();
        }
        ManageLog.A("wb", "showCourseWare isSent: " + sendMessage);
    }

    public void resetDrawMode() {
        RecorderView recorderView = getCurrentRecorderView();

        if (recorderView == null) {
            isDisableLiftToolbar(false);
            mWhiteBoardLeftHelper.changeMarkLine(2);
        } else {
            switch (recorderView.getDrawMode()) {
                case 0:
                    if (recorderView == mWBRecorderView) {
                        // Pen width and colour are reapplied from the view's own stored pen.
                        recorderView.setDrawWidth(recorderView.getPenWidth());
                        recorderView.setDrawColor(recorderView.getPenColor());
                        if (MircoGlobalVariables.isPresenter()
                                || (loginUserInfo != null && loginUserInfo.isTeacher())) {
                            isDisableLiftToolbar(true);
                            recorderView.setDrawMode(2);
                            mWhiteBoardLeftHelper.changeMarkLine(3);
                        }
                    } else {
                        isDisableLiftToolbar(false);
                        mWhiteBoardLeftHelper.changeMarkLine(2);
                    }
                    break;
                case 2://贝塞尔选中  上课
                    isDisableLiftToolbar(true);
                    mWhiteBoardLeftHelper.changeMarkLine(3);
                    break;
                case 4:
                    mWhiteBoardLeftHelper.changeMarkLine(4);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outstate) {

        super.onSaveInstanceState(outstate);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void shuinkWhiteBoardCourseWareMenu() {

    }

    @Override
    public void ClassStateChaged(String classState) {
        mWhiteBoardImpl.classStateChange(classState);
    }

    // Always returns false. Cancelled uploads reset the courseware, and insert-image messages pass
    // obj's string to the current view's proxy. Message 4112 closes at once with result 4112
    // through Activity.finish, bypassing finishUI's delay. It does so only when no courseware view
    // exists and the whiteboard is missing or has exactly one page.
    @Override
    public boolean handleMessage(Context context, int what, Object obj) {
        switch (what) {
            case AppCommonConstant.MSG_CANCEL_IMPORT_UPLOAD:
                reSetCourseWare();
                break;
            case AppCommonConstant.MSG_INSERTIMG:
                if (getCurrentRecorderView() != null
                        && getCurrentRecorderView().getRecordProxy() != null) {
                    getCurrentRecorderView().getRecordProxy().insertImageToActivity(obj.toString());
                } else {
                    ManageLog.A("wb", "error handleMessage  MSG_INSERTIMG null point");
                }
                break;
            case 4112:
                if (getRecordView() == null && (getWBRecordView() == null || getWBRecordView().getmPageList().size() == 1)) {
                    setResult(4112);
                    super.finish();
                }
                break;
            default:
                break;
        }

        return false;
    }

    // Falls back to the whiteboard view when no view is current.
    @Override
    public void sendQuestion(String uid, String questionId) {
        RecorderView v = getCurrentRecorderView();
        if (v == null) {
            v = getWBRecorderView();
        }
        v.sendQuestion(uid, questionId);
    }

    @Override
    public void shrinkWhiteBoardThumbnail() {
        mWhiteBoardLeftHelper.getThumbnailController().getThumbnailLayout().setVisibility(View.INVISIBLE);
        resetDrawMode();
    }

    // Students never see the thumbnail area; for others, investIn shows or hides it.
    public void showThumbnailButton(boolean investIn) {
        if (MircoGlobalVariables.getCurrentUser().isStudent()) {
            mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.GONE);
        } else {
            if (investIn) {
                mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.VISIBLE);
            } else {
                mWhiteBoardLeftHelper.getThumbnailArea().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void savePageToPath(final String pageId) {
    }

    // Thumbnail pages are inserted only while the courseware layer is current.
    @Override
    public void onInsertWhiteboard(int index, String url) {
        if (getCurrentView() == CURRENTVIEW.RECORDERVIEW) {
            mWhiteBoardLeftHelper.getThumbnailController().InsertNewPage(index, url);
        }
    }

    // Permanent whiteboard view created in bindViewPager; it owns the recorder shared with
    // courseware views.
    private WBRecorderView mWBRecorderView = null;

    // Binds NullService, creating it if needed, then sends the hide-view action.
    private void startService() {
        final Intent intent = new Intent(WhiteBoardActivity.this, NullService.class);
        bindService(intent, conn, BIND_AUTO_CREATE);
        ServerUtils.sendHideViewAction(this);
    }

    // An unbind is attempted only while mNullService is null. Any exception from it is logged and
    // ignored, and the show-view action is sent in every case.
    private void stopService() {
        try {
            if (mNullService == null) {
                unbindService(conn);
            }
        } catch (Exception ex) {
            ManageLog.Exception(ex);
        }
        ServerUtils.sendShowViewAction(this);
    }



}
