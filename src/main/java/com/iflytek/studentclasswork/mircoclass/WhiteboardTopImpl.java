/*
 * Routes taps on the whiteboard's top menu by view id to one of four actions: the float-window
 * animation, the whiteboard's hands-up and close-speaker calls, or a class-note capture. The
 * class-note capture first stores a NotebookInfo row and then passes the row's image path to the
 * current RecorderView. Lock and unlock commands go out through the RealTimeDirector singleton,
 * and only for a teacher in local mode. The static isLockScreen flag, shared by every instance,
 * gates only the unlock.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.ui.dialog.HandsUpDialog;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.NotebooksHelper;
import com.iflytek.studentclasswork.events.FavoriteNoteEvent;
import com.iflytek.studentclasswork.model.CourseInfo;
import com.iflytek.studentclasswork.model.NotebookInfo;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 文件名：WhiteboardTopImpl
 * <p>
 * 描述：白板顶部虚拟菜单实现类
 * <p>
 */
@SuppressLint("InflateParams")
public class WhiteboardTopImpl extends WhiteBoardTopHelper {

	/**
	 * Passed as the role argument of every sendLockScreen call made here.
	 */
	public static final String DESKTOP_CAST_ROLE = "all";
	public static boolean isLockScreen = false;
	
	public WhiteboardTopImpl(WhiteBoardFragment activity, View v) {
		super(activity,v);
	}

	@Override
	protected void findViews() {
		super.findViews();
		
		// Runs after the parent has bound its views, then caches the online course's login in the
		// inherited loginUserInfo field.
		loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
	}

	@Override
	public void unLockInstructionsSend() {
		UserInfo user=MircoGlobalVariables.getCurrentUser();
		// Unlock is sent only when isLockScreen is false, the session is local, and a current user
		// exists and is a teacher; otherwise the call does nothing.
		if (!isLockScreen&&MircoGlobalVariables.isLocaltype()&&user!=null&&user.isTeacher()) {
			RealTimeDirector.getDirector().sendLockScreen(RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid(), DESKTOP_CAST_ROLE, false);
			ManageLog.Action("com.iflytek.classwork.events.ControlEvent.lock发送解锁...");
		}
	}
	
	@Override
	public void lockInstructionsSend() {
		UserInfo user=MircoGlobalVariables.getCurrentUser();
		// Uses the same teacher and local-mode checks as unlock but has no isLockScreen test, so a
		// lock command goes out even when the flag is already set.
		if (MircoGlobalVariables.isLocaltype()&&user!=null&&user.isTeacher()) {
			RealTimeDirector.getDirector().sendLockScreen(RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid(), DESKTOP_CAST_ROLE,  true);
			ManageLog.Action("com.iflytek.classwork.events.ControlEvent.lock发送锁屏...");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The retract and expand buttons share one handler that toggles the floating window.
		if (id == R.id.iv_retraction || id == R.id.iv_expand) {
			onFloatWindowAnimtor();
		} else if (id == R.id.rl_hands_up) {
			mActivity.getWhiteBoardImpl().setHandsUp();
		} else if (id == R.id.rl_closing_lesson) {
			mActivity.getWhiteBoardImpl().onCloseStuSpeaker();
		} else if (id == R.id.rl_classNote) {
			classNote();
		}
	}
	
	private void classNote(){
		try{
			RecorderView recorderView=mActivity.getCurrentRecorderView();
			// With no current recorder view, nothing is saved and no toast appears.
			if(recorderView!=null){
				// saveNotebookInfo runs first as the argument, so the notebook row is already
				// stored when getCurrentImgPath is called. An exception from either step lands in
				// the catch, which shows the failure toast instead of the success one.
				recorderView.getCurrentImgPath(saveNotebookInfo());
				ToastUtil.showShort(mActivity.getActivity(),"已收藏到课堂笔记");
				EventBus.getDefault().post(new FavoriteNoteEvent(true));
			}
		}catch(Exception e){
			ToastUtil.showShort(mActivity.getActivity(),"截图失败！");
			ManageLog.Action(e.toString());
		}
	}
	
	private String saveNotebookInfo() {
		// One millisecond timestamp string serves as the creation time, the thumbnail name and the
		// single picture id; with 12345 the picture list becomes [12345].
		String strId = String.valueOf(System.currentTimeMillis());
		NotebookInfo info = new NotebookInfo();
		info.setmAnswerid(UUID.randomUUID().toString());
		info.setmCreateTime(strId);
		info.setmPicsJson("[" + strId + "]");
		info.setmThumImgPath(strId);
		info.setmRootDir(Config.getSaveQuestionImgDir());
		info.setmBankId("");
		String strBankName = CourseInfo.checkCourseName("其他");
		info.setmBankName(strBankName);
		NotebooksHelper.save(info);
		// Built from the same timestamp as the row, and handed by classNote to getCurrentImgPath.
		return Config.getSaveQuestionImgPath(strId);
	}

	/**
	 * 处理举手点击事件
	 */
	private void onHandUpClick() {
		// A new dialog is built on every call, and the hands-up popup is dismissed before it is
		// shown.
		mStuHandUpDialog = new HandsUpDialog(mActivity.getActivity());
		mStuHandUpDialog.setCanceledOnTouchOutside(false);
		if (mHandUpPopWindow != null) {
			mHandUpPopWindow.dismiss();
		}
		mStuHandUpDialog.show();
	}

	/**
	 * 处理下课点击事件
	 */
	private void onGoClassClick(View v) {
		mActivity.showIsGoClass(v);
	}

	/**
	 * 处理星星状态点击事件
	 */
	private void onStuStateClick() {
		if (mHandUpPopWindow != null) {
			mHandUpPopWindow.dismiss();
		}
		mHttpReqHandler.showStatePopupWindow(mActivity.getActivity());
		// requestWindowFeature has to come before show, since Android rejects window features once
		// the dialog's content is set.
		mStudentStatusDialog = new StudentStatusDialog(mActivity.getActivity(),mActivity.getMisGoClass());
		mStudentStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mStudentStatusDialog.show();
	}

	@Override
	public boolean onExit() {
		return false;
	}
	
	@Override
	public void registerCallOver() {
		String meetTitle="智慧课堂";
		try {
			// Any failure along this chain is swallowed and the default title is kept.
			meetTitle=RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet().getRoomName();
		} catch (Exception e) {
		}
		String toastInfo="已加入"+meetTitle;
		SystemToolsHelper.showToast(toastInfo, R.drawable.suspension_ic_smile);
	}

	@Override
	public void teacherCallOverStop() {
	}

	@Override
	public void teacherCallOverStart() {
	}

	@Override
	public void onGoClass() {
	}

	private void initPopWindowHandUp(View v) {
		// The popup is built once and reused; it ignores touches, and its size comes from the
		// dialog_handup dimensions.
		if (mHandUpPopWindow == null) {
			View view = LayoutInflater.from(mActivity.getActivity()).inflate(
					R.layout.popwindow_hand_up_notice,null);
			mHandUpPopWindow = new PopupWindow(view);
			mHandUpPopWindow.setTouchable(false);
			mHandUpPopWindow.setWidth(SystemToolsHelper.dip2px(mActivity.getActivity(),mActivity.getResources().getDimension(R.dimen.dialog_handup_width)));
			mHandUpPopWindow.setHeight(SystemToolsHelper.dip2px(mActivity.getActivity(),mActivity.getResources().getDimension(R.dimen.dialog_handup_height)));
		}
		// Example: an anchor at x 100 with width 80 and a popup 200 wide gives x = 100 + 40 - 100
		// = 40, and y is the anchor's bottom edge.
		int[] location = { 0, 0 };
		v.getLocationOnScreen(location);
		// 弹窗水平居中显示在锚点视图下方
		mHandUpPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				+ v.getWidth() / 2 - mHandUpPopWindow.getWidth() / 2,
				(location[1] + v.getHeight()));

	}

}
