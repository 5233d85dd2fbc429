/*
 * Abstract base for the whiteboard's floating top bar: it keeps its view references, a static
 * fragment reference and an HTTP request handler. onCreateView must run first, because it creates
 * the handler and looks up views under the parent. It then makes this object their click listener
 * and adds press feedback to the hands-up button. Subclasses supply onClick and the class-control
 * hooks, and newInstance returns a WhiteboardTopImpl.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.ui.dialog.HandsUpDialog;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.real.ui.dialog.StudentsSpeecherNotice;
import com.iflytek.studentclasswork.R;

@SuppressLint("ClickableViewAccessibility")
@TargetApi(16)
public abstract class WhiteBoardTopHelper implements MircoFactoryProxy.IUIHelper,
		View.OnClickListener {
	/**
	 * Static, so every instance shares it, and constructing any helper replaces it for all of
	 * them.
	 */
	protected static WhiteBoardFragment mActivity = null;

	/**
	 * Must run before bindViews, which dereferences these fields. The class-note entry is shown
	 * only to users who are not teachers.
	 */
	protected void findViews() {
		mRetraction = (ImageView) findViewById(R.id.iv_retraction);
		mExpand = (ImageView) findViewById(R.id.iv_expand);
		mRlClassNote = (LinearLayout) findViewById(R.id.rl_classNote);
		
		mFinishSpeecherView = (RelativeLayout) findViewById(R.id.rl_closing_lesson);
		mRlHandsUp = (LinearLayout) findViewById(R.id.rl_hands_up);
		mLinFloatingFrame = (RelativeLayout) findViewById(R.id.lin_floating_frame);
		mMessageUserButton = (Button) findViewById(R.id.btn_floating_discuss);
		mLeftLayout = (LinearLayout) findViewById(R.id.float_layout);

		if (MircoGlobalVariables.isLocaltype()) {
			initDrawable();
		}
		if (MircoGlobalVariables.getCurrentUser().isTeacher()) {
			mRlClassNote.setVisibility(View.GONE);
		} else {
			mRlClassNote.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gives each drawable bounds equal to its minimum width and height. A Drawable's bounds start
	 * empty, so without this it would draw nothing.
	 */
	private void initDrawable() {
		mDrawableSynchronizationScreenOpen = mActivity.getResources()
				.getDrawable(R.drawable.discuss_ic_talk_allow);
		mDrawableSynchronizationScreenOpen.setBounds(0, 0,
				mDrawableSynchronizationScreenOpen.getMinimumWidth(),
				mDrawableSynchronizationScreenOpen.getMinimumHeight());
		mDrawableSynchronizationScreenClose = mActivity.getResources()
				.getDrawable(R.drawable.discuss_ic_talk_prohibit);
		mDrawableSynchronizationScreenClose.setBounds(0, 0,
				mDrawableSynchronizationScreenClose.getMinimumWidth(),
				mDrawableSynchronizationScreenClose.getMinimumHeight());
	}

	/**
	 * The null check lets this run before onCreateView without failing. ShowState is a View
	 * visibility constant.
	 */
	public void setIsShowTopFloating(int ShowState) {
		if (mLinFloatingFrame != null)
			mLinFloatingFrame.setVisibility(ShowState);
	}

	private View mParent = null;

	/**
	 * Works only after the constructor has set mParent, so it is used from onCreateView onward.
	 */
	protected View findViewById(int id) {
		return mParent.findViewById(id);
	}

	protected WhiteBoardTopHelper(WhiteBoardFragment activity, View parent) {
		mActivity = activity;
		mParent = parent;
	}
	@Override
	public void onCreateView() {
		// The order matters: findViews fills the fields, bindViews and onTouchEvents then attach
		// listeners to them.
		HttpReqestFactory fac = new HttpReqestFactory(mActivity.getActivity());
		mHttpReqHandler = fac.createHttpReqHandler();
		findViews();
		bindViews();
		onTouchEvents();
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
	public boolean onDone(Object... params) {

		return false;
	}

	public boolean getisFloatShrinkWhiteboardCoursewareMenuExpand() {
		return isFloatShrinkWhiteboardCoursewareMenuExpand;
	}

	public StudentStatusDialog getmStudentStatusDialog() {
		return mStudentStatusDialog;
	}

	/**
	 * Always returns a WhiteboardTopImpl, which also replaces the shared static fragment
	 * reference.
	 */
	public static WhiteBoardTopHelper newInstance(
			WhiteBoardFragment activity, View parent) {
		return new WhiteboardTopImpl(activity, parent);
	}

	protected Drawable mDrawableSynchronizationScreenOpen;
	protected Drawable mDrawableSynchronizationScreenClose;
	protected PopupWindow mHandUpPopWindow;
	private StudentsSpeecherNotice mMicroPhoneMsgDialog;
	protected HttpReqestFactory.IHttpReqestHandler mHttpReqHandler;
	protected Button mMessageUserButton = null;
	protected ImageView mRetraction = null;
	protected ImageView mExpand = null;
	protected RelativeLayout mFinishSpeecherView = null;
	protected LinearLayout mRlHandsUp = null;
	protected RelativeLayout mRlWhiteboardCourseware = null;
	protected LinearLayout mRlClassNote = null;
	protected UserInfo loginUserInfo;
	protected boolean isLockScreen = false; // 教室是否被锁屏
	protected boolean mIsSynchronizationScreenOpen = true;// 同屏状态
	protected RelativeLayout mLinFloatingFrame = null;
	protected LinearLayout mLeftLayout = null;
	/**
	 * Starts true and is flipped by each onFloatWindowAnimtor call.
	 */
	private boolean isFloatWindowExpand = true;
	private boolean isFloatShrinkWhiteboardCoursewareMenuExpand = true;
	protected StudentStatusDialog mStudentStatusDialog = null;
	protected HandsUpDialog mStuHandUpDialog = null;

	protected boolean isPressBack = false;

	public View getFinishSpeechView() {
		return mFinishSpeecherView;
	}

	public View getRlWhiteboardCourseware() {
		return mRlWhiteboardCourseware;
	}

	public boolean getIsLockScreen() {
		return isLockScreen;
	}

	private void bindViews() {
		mMessageUserButton.setOnClickListener(this);
		mRetraction.setOnClickListener(this);
		mExpand.setOnClickListener(this);
		mRlHandsUp.setOnClickListener(this);
		mFinishSpeecherView.setOnClickListener(this);
		mRlClassNote.setOnClickListener(this);
	}

	/**
	 * Dismisses the hands-up popup first, then toggles the bar. When expanded, it hides the left
	 * layout and the retraction icon and shows the expand icon; when collapsed, it does the
	 * reverse.
	 */
	protected void onFloatWindowAnimtor() {
		if (mHandUpPopWindow != null)
			mHandUpPopWindow.dismiss();
		if (isFloatWindowExpand) {
			mLeftLayout.setVisibility(View.GONE);
			
			mRetraction.setVisibility(View.GONE);
			mExpand.setVisibility(View.VISIBLE);
			isFloatWindowExpand = false;
		} else {
			mLeftLayout.setVisibility(View.VISIBLE);
			mRetraction.setVisibility(View.VISIBLE);
			mExpand.setVisibility(View.GONE);
			isFloatWindowExpand = true;
		}
	}

	private void onTouchEvents() {
		mRlHandsUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
					mRlHandsUp.setAlpha(0.5F);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mRlHandsUp.setAlpha(1.0F);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 放麦克提示对话框
	 * 
	 * @param sessionInfo
	 */
	public void showReleaseMicroPhoneNotice(SessionManager.SessionInfo sessionInfo) {
		// Creates the dialog once and reuses it. A new session is set and shown only when the
		// dialog is not already showing and the activity is not finishing, which avoids showing a
		// window over an activity that is going away.
		if (mMicroPhoneMsgDialog == null) {
			mMicroPhoneMsgDialog = new StudentsSpeecherNotice(
					mActivity.getActivity());
		}
		if (!mMicroPhoneMsgDialog.isShowing() && !mActivity.getActivity().isFinishing()) {
			mMicroPhoneMsgDialog.setCurrentSession(sessionInfo);
			mMicroPhoneMsgDialog.show();
		}

	}

	/**
	 * flag is a View visibility constant. loginUserInfo must already be set before this call,
	 * because it is dereferenced.
	 */
	public void setOnClassView(int flag) {
		mFinishSpeecherView.setVisibility(flag);
		if (!loginUserInfo.isTeacher()) {
		}
	}

	public abstract void onGoClass();

	public abstract void teacherCallOverStart();

	public abstract void teacherCallOverStop();

	public abstract void registerCallOver();

	public abstract void lockInstructionsSend();

	public abstract void unLockInstructionsSend();
}
