/*
 * Full-screen black screen shown during class, with Wi-Fi, classroom and connection status
 * refreshed every three seconds. The screen state comes from the blockState intent extra, read on
 * every onResume. onNewIntent replaces the stored intent, so a later state such as 3 closes the
 * screen. The layout and its views are set only in the black-screen branch, and updateConnectMsg
 * does nothing until they exist or while paused. A static self reference backs isLive, and back,
 * home and menu keys are swallowed while PhoneLockManager is in state 1.
 */
package com.iflytek.studentclasswork.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.utils.WifiUtils;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.WebPortEvent;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.base.ClassworkActivity;
import com.iflytek.studentclasswork.utils.L;

public class BlackLockScreenActivity extends ClassworkActivity {
	/**
	 * Only BLACK_SCREEN_STATE and DEBLOCK_STATE have branches in onResume; a blockState of 1
	 * reaches the error branch and finishes.
	 */
	public static int LOCK_SCREEN_STATE = 1; // 锁屏
	public static int BLACK_SCREEN_STATE = 2; // 黑屏
	public static int DEBLOCK_STATE = 3; // 解锁
	private TextView mTxtWifiMsg; // 显示wifi信息
	private TextView mTxtCenterMsg; // 中心提示信息
	private LinearLayout mJoinClassPanel; // 加班级面板
	/**
	 * Static, so a web service failure reported through WebPortEvent keeps its warning for any
	 * later instance until another event clears it.
	 */
	private static boolean mIsUpdateWebPortFail = false; // 是否开启失败
	private Handler myHandler; // 更新WIFI信息
	private boolean mPause = false;
	/**
	 * Set in onCreate and cleared in finish, so isLive turns false as soon as finishing is
	 * requested rather than at destroy.
	 */
	private static BlackLockScreenActivity self = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		self = this;
		// No layout is set here; onResume sets it when the state is BLACK_SCREEN_STATE.
		initUpdateWifiMsg();
	}

	/** 初始化定时刷新WIFI信息 */
	private void initUpdateWifiMsg() {
		myHandler = new Handler();
		// Refreshes the status text every 3 seconds until the activity is finishing or destroyed; while paused
		// the refresh runs but changes nothing.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					updateConnectMsg();
					myHandler.postDelayed(this, 3 * 1000);
				}

			}
		});
	}

	/** 刷新WIFI信息 */
	protected void updateConnectMsg() {
		if (mTxtWifiMsg == null || mPause)
			return;

		if (mTxtCenterMsg == null)
			return;

		String wifiName = WifiUtils.getCurrWifiName();
		ClassRoomInfo roomInfo = ClassworkInfoHelper.getSaveClassRoomInfo();
		// The classroom address line is the saved room IP followed by a colon and Config.WEB_PORT.
		String txt = String
				.format("wifi : %s\n教室名称 : %s\n教室ip : %s\n连接状态 : %s",
						wifiName,
						roomInfo.getDisplayName(),
						roomInfo.getRoomIp() + ":" + Config.WEB_PORT,
						getConnectStateInfo());
		mTxtWifiMsg.setText(txt);

		// The center text is the in-class or connecting message, with the web service warning
		// appended while the static failure flag is set.
		String centerTxt = (MeetHandler.instance().isConnected() ? "上课中，请认真听讲~~"
				: "正在连接...")
				+ (mIsUpdateWebPortFail ? ", 警告：当前微云服务器web服务未开启" : "");
		mTxtCenterMsg.setText(centerTxt);

		// When disconnected, the center text is hidden and the join-class panel is shown with
		// black status text; when connected, the reverse applies with white text.
		if (!MeetHandler.instance().isConnected()) {
			mTxtCenterMsg.setVisibility(View.GONE);
			mJoinClassPanel.setVisibility(View.VISIBLE);
			mTxtWifiMsg.setTextColor(Color.BLACK);
		} else {
			mTxtCenterMsg.setVisibility(View.VISIBLE);
			mJoinClassPanel.setVisibility(View.GONE);
			mTxtWifiMsg.setTextColor(Color.WHITE);
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(WebPortEvent e) {
		// Event type UPDATE_FAIL marks the web service as failed; any other type clears the warning.
		if (e.getType() == WebPortEvent.UPDATE_FAIL) {
			mIsUpdateWebPortFail = true;
		} else {
			mIsUpdateWebPortFail = false;
		}

		updateConnectMsg();
	}

	/** 获取连接状态 */
	private String getConnectStateInfo() {
		int tryConnectNum = MeetHandler.instance().getTryConnectNum();
		// A live connection takes priority. Otherwise an active retry shows the attempt count, so
		// a second attempt gives 正在尝试第2次连接, and anything else reads as disconnected.
		return MeetHandler.instance().isConnected() ? "已连接"
				: MeetHandler.instance().isTryConnect() ? String.format(
						"正在尝试第%d次连接", tryConnectNum) : "连接断开 ";
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPause = false;
		if (getIntent() == null) {
			finish();
			L.e("blacklockactivity", "黑屏锁屏: 没有Intent值!");
		} else {
			// A missing extra gives -1, which falls to the error branch and finishes.
			int screen_state = getIntent().getIntExtra("blockState", -1);

			if (screen_state == BLACK_SCREEN_STATE) {
				// The layout and views are bound again on each resume in this state, replacing any
				// earlier content view.
				setContentView(R.layout.activity_black_screen);
				mTxtWifiMsg = findTv(R.id.wifi);
				mTxtCenterMsg = findTv(R.id.txt_center_msg);
				mJoinClassPanel = (LinearLayout) findViewById(R.id.joinClassPanel);
				L
						.d("blacklockactivity", "onResume start class" + self);
			} else if (screen_state == DEBLOCK_STATE) {
				L
						.d("blacklockactivity", "onResume end class" + self);
				finish();
			} else { // 错误状态
				finish();
				L.e("blacklockactivity", "黑屏锁屏: 错误的状态!");
			}
		}
	}

	@Override
	public void finish() {
		self = null;
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the intent; the onResume that follows reads the new blockState.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the periodic refresh from changing views until onResume clears the flag.
		mPause = true;
	}

	@Override
	protected void onDestroy() {
		// Drops the pending refresh runnable so it never runs after destruction.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Outside lock state 1, every key is handled normally.
		if (PhoneLockManager.instance().getCurrentState() != 1) {
			return super.dispatchKeyEvent(event);
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) // 锁屏状态不可操作
		{
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public static boolean isLive() {
		return self != null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// After recreation, the screen is closed if the class connection is gone.
		if (!MeetHandler.instance().isConnected()) {
			this.finish();
		}
	}
	
	
}
