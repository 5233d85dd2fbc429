/*
 * Shows the waiting-for-answer screen. Its message tells the student to log in, to connect, or
 * just to wait, and the screen raises the black lock screen again while the phone lock is on.
 * updateUI runs on resume or on being shown, only while not hidden, and onCreate already posts the
 * lock screen if the lock is on.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.BlackLockScreenActivity;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;

/***
 * 等待答题Fragment
 */
public class WaitAnswerFragment extends MyBaseFragment {
	public static final int INDEX = R.layout.fragment_wait_answer;
	private TextView txtMsg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//有时在还没上课的时候手机会被锁屏，也需要在课堂状态页面先锁屏，避免解锁后出现其他页面
		if(PhoneLockManager.instance().isLock()){
			PhoneLockManager.postStartBlacklockActivity(getActivity());
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_wait_answer, container, false);
		txtMsg = findTextView(R.id.txt_msg);
		return mRootView;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateUI();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onHiddenChanged together cover return from background and tab switches; a
		// hidden fragment is not updated.
		if (!isHidden()) {
			updateUI();
		}
	}	
	//更新界面显示
	private void updateUI() {
		if (txtMsg != null) {
			//根据不同异常情况，显示正确提示语
			if(!UserInfoManger.isLogin()){
				//没有登录
				txtMsg.setText("请先登录");
			}else if(!MeetHandler.instance().isConnected()){
				//没有连接教师宝
				txtMsg.setText("请先连接教师宝");
			}else {
				//正常情况
				txtMsg.setText("等待答题");
			}
		}
		//如果遇到了锁屏，则重新启动锁屏
		if(isBlackSceen()){
			PhoneLockManager.postStartBlacklockActivity(getActivity());
		}
	}

	
	/**
	 * 是否锁定手机
	 * @return
	 */
	private boolean isBlackSceen(){
		// True only when the lock is on and the lock activity is not already live, so updateUI
		// does not start it twice.
		return PhoneLockManager.instance().isLock() && !BlackLockScreenActivity.isLive();
	}
	
}
