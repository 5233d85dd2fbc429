/*
 * Runs the teacher's whiteboard top bar. It routes button clicks to handlers that toggle student
 * screen locking, open the student status dialog, close the lesson, or send lock and unlock
 * actions through ServerUtils. Lock and unlock commands go to RealTimeDirector.sendLockScreen with
 * the login uid and the shared role string. They are sent only in local mode when the current user
 * is a teacher. The static isLockScreen flag is shared between the lock button handler and
 * unLockInstructionsSend. Student hand-up events produce either a toast or a timed popup under the
 * student status button, at most one per two seconds.
 */
package com.iflytek.real.helper.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.ui.WhiteBoardTopHelper;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.real.utils.ServerUtils;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.realtimemirco.R;

@SuppressLint("InflateParams")
public class WhiteboardTopImpl extends WhiteBoardTopHelper {

    /**
     * Role argument passed with every lock and unlock command, both true and false.
     */
    public final static String DESKTOP_CAST_ROLE = "all";

    /**
     * Static, so every instance reads and writes the same value; unLockInstructionsSend refuses to
     * send while it is true.
     */
    public static boolean isLockScreen = false;

    public WhiteboardTopImpl(WhiteBoardActivity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Runs after super.findViews so any views the parent binds already exist.
        onStuNumChange();//初始化学生数量

        // Caches the login user once, when the views are bound.
        loginUserInfo=RealTimeDirector.getDirector().getOnlineCourse().getLogin();//保存登录用户信息
    }


    @Override
    public void onStuNumChange() {
    }

    @Override
    public void setShowSynchronizationScreenBtn() {
        if (mTvSynchronizationScreen != null && MircoGlobalVariables.isLocaltype()
                && 0 == mTvSynchronizationScreen.getVisibility()) {
        }
    }

    /***
     * 解锁
     */
    @Override
    public void unLockInstructionsSend() {
        UserInfo info = MircoGlobalVariables.getCurrentUser();
        // The unlock command also needs isLockScreen to be false, so callers that unlock must
        // clear the flag first.
        if (!isLockScreen && MircoGlobalVariables.isLocaltype() && info != null
                && info.isTeacher()) {
            RealTimeDirector.getDirector().sendLockScreen(RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid(),DESKTOP_CAST_ROLE,false);
            ManageLog.Action("com.iflytek.classwork.events.ControlEvent.lock发送解锁...");
        }

    }

    /***
     * 锁屏
     */
    @Override
    public void lockInstructionsSend() {
        UserInfo info = MircoGlobalVariables.getCurrentUser();
        if (MircoGlobalVariables.isLocaltype() && info != null && info.isTeacher()) {
            RealTimeDirector.getDirector().sendLockScreen(RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid(),DESKTOP_CAST_ROLE,true);
            ManageLog.Action("com.iflytek.classwork.events.ControlEvent.lock发送锁屏...");
        }

    }

    @Override
    protected void setOnClick(View v) {

        // Dispatches on the clicked view's id; ids not listed here are ignored.
        if (v.getId() == R.id.tvSynchronizationScreen)
            onSyncScreenClick();

        else if (v.getId() == R.id.btn_student_states) {//studentState
            onStuStateClick();
        } else if (v.getId() == R.id.iv_retraction
                || v.getId() == R.id.iv_expand) {
            showHandUpPopWindow();
            onFloatWindowAnimtor();
        } else if (v.getId() == R.id.rl_closing_lesson) {//退出课堂
            mActivity.getWhiteBoardImpl().onCloseStuSpeaker();
        }else if(v.getId()==R.id.tvLockScreen){//锁屏,解屏控制学生端屏幕
            onLockScreenClick();
        }
        else if (v.getId() == R.id.unlock_layout) {
            // The fast double click check stops a burst of taps from sending the same action
            // repeatedly.
            if (!SystemToolsHelper.isFastDoubleClick())
                ServerUtils.sendUnLockAction(mActivity.getApplicationContext());
        } else if (v.getId() == R.id.lock_layout) {
            if (!SystemToolsHelper.isFastDoubleClick())
                ServerUtils.sendLockAction(mActivity.getApplicationContext());
        }
    }

    /**
     * Any hand-up popup is dismissed first so it does not sit over the state popup and dialog.
     */
    private void onStuStateClick() {
        showHandUpPopWindow();

        mHttpReqHandler.showStatePopupWindow(mActivity);

        // A new dialog is built on every click; while it is showing, onStuHandUpChange shows no
        // hand-up notices.
        mStudentStatusDialog = new StudentStatusDialog(mActivity,
                mActivity.getMisGoClass());
        mStudentStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mStudentStatusDialog.show();

    }

    /**
     *老师小窗口中的同屏功能(被锁屏)
     */
    private void onSyncScreenClick() {
        // Closing sync sends a lock and opening sends an unlock. This method never touches
        // isLockScreen, so the unlock is skipped if the lock button left that flag true.
        if (mIsSynchronizationScreenOpen) {
            mTvSynchronizationScreen.setCompoundDrawables(null,
                    mDrawableSynchronizationScreenClose, null, null);
            mIsSynchronizationScreenOpen = false;
            lockInstructionsSend();
        } else {
            mTvSynchronizationScreen.setCompoundDrawables(null,
                    mDrawableSynchronizationScreenOpen, null, null);
            mIsSynchronizationScreenOpen = true;
            unLockInstructionsSend();
        }
    }

    /**
     * 老师小窗口中 锁屏/解屏 按钮触发
     */
    private void onLockScreenClick(){
        // The flag is cleared before unLockInstructionsSend because that method sends nothing
        // while isLockScreen is true.
        if(isLockScreen){
            isLockScreen=false;//是否要锁屏
            //图标更换
            mTvLockScreen.setCompoundDrawables(null, mDrawableSynchronizationScreenOpen, null, null);
            //解锁
            unLockInstructionsSend();
            ToastUtil.showShort(mActivity, "同屏成功");
        }else{
            isLockScreen=true;//是否要锁屏
            //图标更换
            mTvLockScreen.setCompoundDrawables(null, mDrawableSynchronizationScreenClose, null, null);
            //加锁
            lockInstructionsSend();
            ToastUtil.showShort(mActivity, "关闭同屏");
        }
    }

    private void onGoClassClick(View v) {
        mActivity.showIsGoClass(v);
    }

    @Override
    public void teacherCallOverStart() {

    }

    @Override
    public void teacherCallOverStop() {
    }

    @Override
    public void registerCallOver() {
        // Fallback name shown when the room name lookup throws; the exception is swallowed so the
        // join toast always appears.
        String roomName = "智慧课堂";
        try {
            roomName = RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet().getRoomName();
        } catch (Exception e) {
        }
        SystemToolsHelper.showToast("已加入" + roomName,
                R.drawable.suspension_ic_smile);
    }

    /**
     * 举手提示
     *
     * @param btnView 提示窗口对齐的按钮
     */
    private void initPopWindowHandUp(View btnView) {

        if (!mActivity.isFinishing()) {
            // The popup is inflated once and reused on later calls, and it is made non-touchable
            // so it ignores touches.
            if (mHandUpPopWindow == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);

                View popupWindow_view = inflater.inflate(
                        R.layout.popwindow_hand_up_notice, null);
                mHandUpPopWindow = new PopupWindow(popupWindow_view);

                mHandUpPopWindow.setTouchable(false);
                // 根据内容修改宽高
                mHandUpPopWindow.setWidth(SystemToolsHelper.dip2px(mActivity,
                        mActivity.getResources().getDimension(
                                R.dimen.dialog_handup_width)));
                mHandUpPopWindow.setHeight(SystemToolsHelper.dip2px(mActivity,
                        mActivity.getResources().getDimension(
                                R.dimen.dialog_handup_height)));

            }
            // Centers the popup under the button. With the button at x=100, width 80 and popup
            // width 200, x = 100 + 40 - 100 = 40, and y is the button's top plus its height.
            int[] location = new int[2];
            btnView.getLocationOnScreen(location);
            mHandUpPopWindow.showAtLocation(
                    btnView,
                    0,
                    location[0] + btnView.getWidth() / 2
                            - mHandUpPopWindow.getWidth() / 2, location[1]
                            + btnView.getHeight());
            ManageLog.Action("====location[0]:" + location[0]
                    + "  ; parent.getWidth()" + btnView.getWidth()
                    + "   ;mHandUpPopWindow.getWidth():"
                    + mHandUpPopWindow.getWidth());
            // 3秒后自动关闭提示
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Runs 3000 ms later on the Handler's looper thread and dismisses the popup if
                    // it is still showing.
                    showHandUpPopWindow();
                }
            }, 3000);
        }
    }

    @Override
    protected void showHandUpPopWindow() {
        // Despite its name, this only dismisses the popup when it exists and is showing; otherwise
        // it does nothing.
        if (null != mHandUpPopWindow && mHandUpPopWindow.isShowing()) {
            mHandUpPopWindow.dismiss();
        }
    }

    @Override
    public void onStuHandUpChange(SessionManager.SessionInfo sessionInfo) {

        // Notices appear only in local mode or when no microphone has been given, and never while
        // the student status dialog is open.
        if ((MircoGlobalVariables.isLocaltype() || !MircoGlobalVariables.isGaveMicrophone)
                && (mStudentStatusDialog == null || !mStudentStatusDialog.isShowing())) {
            int handUpStuNum = StuHandUpHelper.getInstance().getHandUpStuNum();
            // Throttles notices to one per 2000 ms: with a last notice at t=10000, an event at
            // t=11500 is dropped, while one at t=12100 passes. A zero lastClickTime means nothing
            // has been shown yet.
            if (handUpStuNum > 0 && (mHandUpPopWindow == null || !mHandUpPopWindow.isShowing())
                    && (System.currentTimeMillis() - lastClickTime > 2000 || lastClickTime == 0)) {
                // With the floating window collapsed a toast is used; when expanded, the popup
                // under the student status button is shown instead.
                if (!isFloatWindowExpand) {

                    if (null == sessionInfo) {
                        ToastUtil.showShort(mActivity, "已有同学举手,快来看看吧");
                    } else {
                        String message = sessionInfo.get_name()+" 同学举手，快到名单中查看吧";
                        Spannable WordtoSpan = new SpannableString(message);
                        // 放大学生姓名部分
                        WordtoSpan.setSpan(new AbsoluteSizeSpan(35), 0, message.length() - 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ToastUtil.makeText(mActivity,WordtoSpan, 2000);
                    }
                } else {

                    initPopWindowHandUp(mBtnStudentStates);

                }
                // Updated only when a notice was actually shown, so dropped events do not extend
                // the throttle window.
                lastClickTime = System.currentTimeMillis();


            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                      Intent data) {

    }

    @Override
    public boolean onExit() {

        // Always returns false.
        return false;
    }

    @Override
    public void onGoClass() {
        // Passes a null view, so showIsGoClass receives no anchor view from this path.
        onGoClassClick(null);
    }
}
