/*
 * Runs a draggable floating control frame and several status views at the top of the whiteboard.
 * onCreateView builds an HTTP request handler, finds the views and routes all their touches to
 * onTouch. onTouch turns press, drag and release into vertical movement of the frame, clamped to
 * the screen through layout margins. On release it reports the frame position through ServerUtils
 * and passes presses shorter than 200 ms to the subclass's setOnClick. The frame starts invisible
 * and is placed at the saved control position two seconds after creation. mActivity is static, so
 * all instances share the most recently constructed activity.
 */
package com.iflytek.real.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.helper.impl.WhiteboardTopImpl;
import com.iflytek.real.ui.dialog.HandsUpDialog;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.real.ui.dialog.StudentsSpeecherNotice;
import com.iflytek.real.utils.PropertyAnimationUtils;
import com.iflytek.real.utils.ServerUtils;
import com.iflytek.realtimemirco.R;

@SuppressLint("ClickableViewAccessibility")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class WhiteBoardTopHelper implements MircoFactoryProxy.IUIHelper, View.OnTouchListener {

    /**
     * Static: each constructor call overwrites it for every instance.
     */
    protected static WhiteBoardActivity mActivity = null;

    protected HttpReqestFactory.IHttpReqestHandler mHttpReqHandler = null;

    protected LinearLayout mBtnStudentStates = null;

    protected Button mMessageUserButton = null;

    protected ImageView mRetraction = null;

    protected ImageView mExpand = null;

    protected RelativeLayout mFinishSpeecherView = null;

    protected RelativeLayout mRlWhiteboardCourseware = null;

    protected boolean isLockScreen = false;

    protected LinearLayout mRlUnlockScreen = null;

    protected LinearLayout mRlLockScreen = null;

    protected long lastClickTime = 0;

    private StudentsSpeecherNotice mMicroPhoneMsgDialog;

    protected UserInfo loginUserInfo;

    private boolean isfirst = true;

    protected boolean mIsSynchronizationScreenOpen = true;

    protected TextView mTvSynchronizationScreen;

    protected Drawable mDrawableSynchronizationScreenOpen;

    protected Drawable mDrawableSynchronizationScreenClose;

    protected LinearLayout mLeftLayout = null;

    protected FrameLayout mLinFloatingFrame = null;

    private int mCurrentWidth = 0;

    protected boolean isFloatWindowExpand = true;

    private boolean isFloatShrinkWhiteboardCoursewareMenuExpand = true;

    protected StudentStatusDialog mStudentStatusDialog = null;

    protected HandsUpDialog mStuHandUpDialog = null;

    protected PopupWindow mHandUpPopWindow;

    protected TextView mTvLockScreen = null;

    protected boolean isPressBack = false;

    @Override
    public void onCreateView() {
        // this.mActivity reads the shared static field, so the handler is tied to the last
        // constructed activity.
        HttpReqestFactory factory = new HttpReqestFactory(this.mActivity);
        mHttpReqHandler = factory.createHttpReqHandler();
        findViews();
        bindViews();
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onPauseView() {

    }

    @Override
    public boolean onDone(Object... t) {
        return false;
    }

    /**
     * The view argument is ignored; only the shared activity is set.
     */
    protected WhiteBoardTopHelper(WhiteBoardActivity activity, View view) {
        mActivity = activity;
    }

    public boolean getisFloatShrinkWhiteboardCoursewareMenuExpand() {
        return isFloatShrinkWhiteboardCoursewareMenuExpand;
    }

    public StudentStatusDialog getmStudentStatusDialog() {
        return mStudentStatusDialog;
    }

    public static WhiteBoardTopHelper newInstance(WhiteBoardActivity activity, View view) {
        WhiteBoardTopHelper helper = new WhiteboardTopImpl(activity, view);
        return helper;
    }

    /**
     * The casts must match the view types in the activity's layout.
     */
    protected void findViews() {
        mBtnStudentStates = (LinearLayout) findViewById(R.id.btn_student_states);

        mRetraction = (ImageView) findViewById(R.id.iv_retraction);
        mExpand = (ImageView) findViewById(R.id.iv_expand);

        mFinishSpeecherView = (RelativeLayout) findViewById(R.id.rl_closing_lesson);
        mLinFloatingFrame = (FrameLayout) findViewById(R.id.lin_floating_frame);
        mTvSynchronizationScreen = (TextView) findViewById(R.id.tvSynchronizationScreen);
        mTvLockScreen = (TextView) findViewById(R.id.tvLockScreen);

        mMessageUserButton = (Button) findViewById(R.id.btn_floating_discuss);
        mLeftLayout = (LinearLayout) findViewById(R.id.float_layout);

        mRlLockScreen = (LinearLayout) findViewById(R.id.lock_layout);
        mRlUnlockScreen = (LinearLayout) findViewById(R.id.unlock_layout);

        mTvSynchronizationScreen.setVisibility(View.GONE);
        initDrawable();
        mTvLockScreen.setVisibility(View.VISIBLE);

        // Hidden until initFloatWindow positions it
        mLinFloatingFrame.setVisibility(View.INVISIBLE);
        // Shows the frame only after the delayed placement, so it does not appear at its default
        // spot first.
        initFloatWindow();
    }

    private void initDrawable() {
        // Bounds are set to each drawable's minimum size, so callers can draw them without sizing
        // them further.
        mDrawableSynchronizationScreenOpen = mActivity.getResources().getDrawable(R.drawable.discuss_ic_talk_allow);
        mDrawableSynchronizationScreenOpen.setBounds(0, 0, mDrawableSynchronizationScreenOpen.getMinimumWidth(), mDrawableSynchronizationScreenOpen.getMinimumHeight());

        mDrawableSynchronizationScreenClose = mActivity.getResources().getDrawable(R.drawable.discuss_ic_talk_prohibit);
        mDrawableSynchronizationScreenClose.setBounds(0, 0, mDrawableSynchronizationScreenClose.getMinimumWidth(), mDrawableSynchronizationScreenClose.getMinimumHeight());

    }

    /**
     * The null check allows calls before findViews has run.
     */
    public void setIsShowTopFloating(int visibility) {
        if (mLinFloatingFrame != null) {
            mLinFloatingFrame.setVisibility(visibility);
        }

    }

    protected View findViewById(int res) {
        return mActivity.findViewById(res);
    }

    private void bindViews() {
        mLinFloatingFrame.setOnTouchListener(this);
        mFinishSpeecherView.setOnTouchListener(this);
        mTvLockScreen.setOnTouchListener(this);
        mBtnStudentStates.setOnTouchListener(this);
        mRlLockScreen.setOnTouchListener(this);
        mRlUnlockScreen.setOnTouchListener(this);
        mRetraction.setOnTouchListener(this);
        mExpand.setOnTouchListener(this);

    }

    /** Slides the floating window in or out horizontally. */
    protected void onFloatWindowAnimtor() {
        // Slide distance that leaves only mExpand's width on screen. Example: frame 400 px wide,
        // expand icon 60 px, so dis is 340. Collapsing animates translationX from 0 to 340 over
        // 500 ms; expanding runs it back.
        int dis = mLinFloatingFrame.getWidth() - mExpand.getWidth();
        if (isFloatWindowExpand) {
            mRetraction.setVisibility(View.GONE);
            mExpand.setVisibility(View.VISIBLE);
            PropertyAnimationUtils.startAnimtors(mLinFloatingFrame, "translationX", 0, dis, 500);
            isFloatWindowExpand = false;
        } else {
            mRetraction.setVisibility(View.VISIBLE);
            mExpand.setVisibility(View.INVISIBLE);
            PropertyAnimationUtils.startAnimtors(mLinFloatingFrame, "translationX", dis, 0, 500);
            isFloatWindowExpand = true;
        }
    }

    public View getFinishSpeechView() {
        return mFinishSpeecherView;
    }

    public View getRlWhiteboardCourseware() {
        return mRlWhiteboardCourseware;
    }

    public boolean getIsLockScreen() {
        return isLockScreen;
    }

    public void showReleaseMicroPhoneNotice(SessionManager.SessionInfo session) {

        // The dialog is created once and reused. Nothing is shown while it is already up or the
        // activity is finishing.
        if (this.mMicroPhoneMsgDialog == null) {
            this.mMicroPhoneMsgDialog = new StudentsSpeecherNotice(this.mActivity);
        }
        if (this.mMicroPhoneMsgDialog.isShowing() || this.mActivity.isFinishing()) {
            return;
        }
        this.mMicroPhoneMsgDialog.setCurrentSession(session);
        mMicroPhoneMsgDialog.show();
    }

    public void setOnClassView(int flag) {
        mFinishSpeecherView.setVisibility(flag);

    }

    public void initFloatWindow() {

        Resources resources = mActivity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only height is used later, as the lower bound when clamping the frame.
        width = dm.widthPixels;
        height = dm.heightPixels;
        // The Handler is bound to the calling thread's Looper, so this must run on a thread that
        // has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setMoveWindowPlace(MircoGlobalVariables.getControlX(), MircoGlobalVariables.getControlY());
                mLinFloatingFrame.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    private int left;

    private int right;

    private int top;

    private int button;

    private int width;

    private int height;

    private int startx;

    private int starty;

    private long upTime;

    private long downTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no frame every touch is consumed and ignored.
        if (mLinFloatingFrame == null) {
            return true;
        }
        // Touching any registered view, such as the lock views or buttons, drags the frame as
        // well, because the move logic ignores v.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downTime = System.currentTimeMillis();
            actionDownEvents(v, event);
            break;
        case MotionEvent.ACTION_MOVE:
            actionMoveEvents(v, event);
            break;
        case MotionEvent.ACTION_UP:
            if (mActivity != null) {
                // Sends left and top as last stored. A tap with no move sends the values from the
                // previous drag or from setMoveWindowPlace.
                ServerUtils.sendMobileControlAction(mActivity, left, top);
            }
            upTime = System.currentTimeMillis();
            // A short press counts as a click
            if (upTime - downTime < 200) {
                setOnClick(v);
            }
            break;

        }
        // Returning true keeps MOVE and UP events coming to this listener and stops the views' own
        // click handling.
        return true;
    }

    protected abstract void setOnClick(View v);

    private void actionDownEvents(View v, MotionEvent event) {
        downTime = System.currentTimeMillis();
        startx = (int) event.getRawX();
        starty = (int) event.getRawY();
    }

    /** Moves the floating window vertically by the drag distance. */
    private void actionMoveEvents(View v, MotionEvent event) {
        // Movement is measured from the previous event, and the start point is reset after each
        // move, so each event adds only its own step. Example: previous y 300 and new y 320 move
        // top from 100 to 120.
        int ex = (int) event.getRawX();
        int ey = (int) event.getRawY();
        int dx = ex - startx;
        int dy = ey - starty;

        left = mLinFloatingFrame.getLeft();
        right = mLinFloatingFrame.getRight();
        top = mLinFloatingFrame.getTop() + dy;
        button = mLinFloatingFrame.getBottom() + dy;
        setWindowPlace();

        startx = (int) event.getRawX();
        starty = (int) event.getRawY();
    }

    /** Clamps the floating window to the screen and applies its margins. */
    private void setWindowPlace() {
        // Example with a screen 1080 px high and a frame 200 px high: top is held in 0..880 and
        // button in 200..1080. A top of 900 becomes 880, and a button of 1100 becomes 1080, giving
        // a bottomMargin of 0.
        if (top < 0) {
            top = 0;
        } else if (top > (height - mLinFloatingFrame.getHeight())) {
            top = height - mLinFloatingFrame.getHeight();
        }
        if (mLinFloatingFrame.getHeight() > button) {
            button = mLinFloatingFrame.getHeight();
        } else if (button > height) {
            button = height;
        }
        // Assumes the frame's parent is a RelativeLayout; any other parent makes this cast fail.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLinFloatingFrame.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = height - button;
        mLinFloatingFrame.setLayoutParams(layoutParams);
    }

    /**
     * Places the frame at the given top and clamps it through setWindowPlace. initFloatWindow
     * calls it with the saved control coordinates.
     */
    public void setMoveWindowPlace(int left, int top) {
        this.left = mLinFloatingFrame.getLeft();
        this.right = mLinFloatingFrame.getRight();

        this.top = top;
        this.button = mLinFloatingFrame.getWidth() + top;
        setWindowPlace();

    }

    public abstract void teacherCallOverStart();

    public abstract void teacherCallOverStop();

    public abstract void lockInstructionsSend();

    public abstract void unLockInstructionsSend();

    public abstract void registerCallOver();

    public abstract void onGoClass();

    public abstract void onStuNumChange();

    public abstract void onStuHandUpChange(SessionManager.SessionInfo session);

    protected abstract void showHandUpPopWindow();

    public abstract void setShowSynchronizationScreenBtn();

}
