/*
 * Runs the student's main tabbed screen: TabSwitchProxy swaps between the login, classroom,
 * notebook and whiteboard tabs, while EventBus handlers react to login, tab-switch, lock,
 * connection and screen-share events on the main thread. Screen-cast results arrive as broadcasts
 * in StuShareScreenReceiver, which reports them to the teacher through MsgDirector and closes the
 * waiting popup. The RecorderView.IRecorderActivity methods forward to the WhiteBoardFragment
 * fetched at the end of onCreate, mostly to its current recorder view. onCreate registers the
 * EventBus subscriber and the receiver; onDestroy unregisters both, and finish may unregister the
 * EventBus subscriber earlier.
 */
package com.iflytek.studentclasswork.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecordExpander;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.data.controller.SwitchFragmentEvent;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.mvc.umengs.UmengClient;
import com.iflytek.online.net.BatchUpload;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.opensdk.zhkt.StuClassWorkEvent;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.VersionUpgrade;
import com.iflytek.studentclasswork.command.CommandDispatcher;
import com.iflytek.studentclasswork.events.ConnectServiceEvent;
import com.iflytek.studentclasswork.events.DestroyActivityEvent;
import com.iflytek.studentclasswork.events.ForceEnterClassEvent;
import com.iflytek.studentclasswork.events.HideLeftMenuEvent;
import com.iflytek.studentclasswork.events.LoginEvent;
import com.iflytek.studentclasswork.events.ScreenShareEvent;
import com.iflytek.studentclasswork.events.ShowLeftMenuEvent;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.events.UnregisterEvent;
import com.iflytek.studentclasswork.casthelper.ScreenCastHelper;
import com.iflytek.studentclasswork.login.LoginActivity;
import com.iflytek.studentclasswork.mircoclass.RecordExpanderProxyExpand;
import com.iflytek.studentclasswork.mircoclass.WhiteBoardFragment;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.base.ClassworkActivity;
import com.iflytek.studentclasswork.ui.dialog.WaitingPopupWindow;
import com.iflytek.studentclasswork.ui.fragments.AnswerCarFragment;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;
import com.iflytek.studentclasswork.ui.fragments.LoginFragment;
import com.iflytek.studentclasswork.ui.view.widget.MoreMenu;
import com.iflytek.studentclasswork.ui.view.widget.StateMsgPanelView;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.DialogUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabActivity extends ClassworkActivity implements RecorderView.IRecorderActivity {
	/**
	 * Turns cast-status broadcasts into control messages for the teacher. Start success sends
	 * openscreenshare, stop sends closescreenshare, and user cancel or error both send
	 * cancelscreenshare with the display name added. Each branch also closes the waiting popup.
	 */
	public class StuShareScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast clears the casting flag first, so only a start-success
			// broadcast leaves it true; the back-key quit dialog reads this flag.
			isInCasting = false;
			if (ACTION_START_SUCCESS_CAST.equals(intent.getAction())) {
				isInCasting = true;
				JSONObject msg = new JSONObject();
				try {
					msg.put("sortid", "control");
					msg.put("type", "cls");
					msg.put("action", "openscreenshare");
					msg.put("stuid", UserInfoManger.getUserInfo().getUserId());
					MsgDirector.instance().getMeetSender().sendSubsendCommand(msg, false, "teacher");
					// The Handler is created inside onReceive, which runs on the main thread for a
					// receiver registered without a handler, so the popup is dismissed on the UI
					// thread 2000 ms after a successful start.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							dismissPopupWindow();
						}
					}, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ACTION_STOP_CASTING.equals(intent.getAction())) {
				// Stopping hides the left menu that ScreenShareEvent showed when sharing began.
				EventBus.getDefault().post(new HideLeftMenuEvent());
				JSONObject msg = new JSONObject();
				try {
					msg.put("sortid", "control");
					msg.put("type", "cls");
					msg.put("action", "closescreenshare");
					msg.put("stuid", UserInfoManger.getUserInfo().getUserId());
					MsgDirector.instance().getMeetSender().sendSubsendCommand(msg, false, "teacher");
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissPopupWindow();
			} else if (ACTION_USER_CANCEL_SHARE_SCREEN.equals(intent.getAction())|| ACTION_ERROR_CASTING.equals(intent.getAction())) {
				EventBus.getDefault().post(new HideLeftMenuEvent());
				JSONObject msg = new JSONObject();
				try {
					msg.put("sortid", "control");
					msg.put("type", "cls");
					msg.put("action", "cancelscreenshare");
					msg.put("stuid", UserInfoManger.getUserInfo().getUserId());
					msg.put("displayname", UserInfoManger.getUserInfo().getNickName());
					MsgDirector.instance().getMeetSender().sendSubsendCommand(msg, false, "teacher");
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissPopupWindow();
			}
		}

	}

	/**
	 * Broadcast actions added to the IntentFilter in onCreate and matched in
	 * StuShareScreenReceiver.
	 */
	public static final String ACTION_START_SUCCESS_CAST = "com.iflytek.JustCast.START_SUCCESS_CAST";
	public static final String ACTION_ERROR_CASTING = "com.iflytek.JustCast.ERROR_CAST";
	public static final String ACTION_STOP_CASTING = "com.iflytek.JustCast.STOP_CAST";
	public static final String ACTION_USER_CANCEL_SHARE_SCREEN = "com.iflytek.user.cancel.sharescreen";
	private static final String TAG = "MainTabActivity";

	private Handler myHandler = new Handler(Looper.getMainLooper());

	public WhiteBoardFragment getWhiteBoardFragment() {
		return mWhiteBoardFragment;
	}

	/**
	 * Set in findViews; tab indexes 0 to 3 are bound to the login, classroom, notebook and
	 * whiteboard buttons in onCreate, and checkBtnCanClick and the SwitchFragmentEvent handler
	 * read the current index.
	 */
	private TabSwitchProxy mTabswitch;
	private View mBtnLogin;
	private View mBtnKetanghudong;
	private View mBtnNotbook;
	private View mWhiteBoard;
	private TextView mBtnLoginMsg;
	private ImageView mIvLoginImg;
	private View mMenuMore;
	private MoreMenu moreMenu;
	private StateMsgPanelView mMsgPanel;

	private VersionUpgrade autoUpgrade;
	
	/**
	 * Looked up from FragmentFactory at the end of onCreate; setPaintViewIsShow checks it for
	 * null, while the recorder-interface methods below call it directly.
	 */
	private WhiteBoardFragment mWhiteBoardFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i(TAG, "onCreate");
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		NetworkUtils.onInitActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main_ui);
		// The subscriber is registered before any tab is opened, so events posted while the first
		// fragments are built reach the handlers below.
		EventBus.getDefault().register(this);
		MircoDirector.getDirector().setContext(this, new Handler());
		// findViews must run before bindEvents and the bindButtonTabIndex calls, because it
		// creates mTabswitch and looks up the buttons they use.
		findViews();
		bindEvents();
		reSetWs();
		// Clearing the factory before the first tab switch means the login tab and every later tab
		// are built fresh for this activity instance.
		FragmentFactory.clearAll();
		mTabswitch.bindButtonTabIndex(mBtnLogin, 0);
		mTabswitch.bindButtonTabIndex(mBtnKetanghudong, 1);
		mTabswitch.bindButtonTabIndex(mBtnNotbook, 2);
		mTabswitch.bindButtonTabIndex(mWhiteBoard, 3);//白板
		mTabswitch.gotoTabByFragementId( R.layout.fragment_login, null);
		// findViews made the notebook button visible, but both class-related buttons stay hidden
		// until a LoginEvent shows them.
		mBtnKetanghudong.setVisibility(View.GONE);
		mBtnNotbook.setVisibility(View.GONE);
		moreMenu = new MoreMenu(this);

		VersionUpgrade.updateApkByChangyan(this);
		 receiver = new StuShareScreenReceiver();
		 IntentFilter filter=new IntentFilter();
		 filter.addAction(ACTION_START_SUCCESS_CAST);
		 filter.addAction(ACTION_STOP_CASTING);
		 filter.addAction(ACTION_USER_CANCEL_SHARE_SCREEN);
		 filter.addAction(ACTION_ERROR_CASTING);
		 registerReceiver(receiver, filter);
		 
		 OpenSDK.writeBigDataLog("10021101", "10021003");
		 // Looked up only after the tabs are set up; every recorder-interface call below depends
		 // on this reference.
		 mWhiteBoardFragment=(WhiteBoardFragment) FragmentFactory.getFragmentById(R.layout.stu_activity_whiteboard);
	}

	/**
	 * Resets the Mirco connection handler and points the PDU UI handler at this activity so it
	 * uses the new instance.
	 */
	private void reSetWs() {
		MircoConnHandler.getInstance().reset();
		ProxyDirector.getDirector().getPduUIHandler().setActivity(this);
	}
	private void findViews() {
		mTabswitch = new TabSwitchProxy(this, getFragmentManager());
		mBtnLogin = findViewById(R.id.btn_login);
		mBtnKetanghudong = findViewById(R.id.btn_ketanghudong);
		mBtnNotbook =findViewById(R.id.btn_notebook);
		mBtnNotbook.setVisibility(View.VISIBLE);
		mBtnLoginMsg = findTv(R.id.login_txt);
		mIvLoginImg = (ImageView) findViewById(R.id.login_img);
		mMenuMore = findViewById(R.id.img_more_menu);
		mMsgPanel = (StateMsgPanelView) findViewById(R.id.view_state_msg_panel);
		mWhiteBoard=findViewById(R.id.btn_whiteboard);
	}

	private void bindEvents() {
		mTabswitch.setButtonClick(new TabSwitchProxy.InterceptTabClickEvent() {
			@Override
			public boolean onTabClick(View view) {
				return checkBtnCanClick(view);
			}

			@Override
			public void onLoginClick() {
				returnLogin();
			}
		});
		mMenuMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBtnCanClick(v)) {
					moreMenu.show(v);
				}
			}
		});
	}

	/**
	 * Gatekeeper for both tab clicks and the more menu. While the phone is locked and the current
	 * tab is 1 or 3, every click is refused with a toast. Example: locked on tab 0, a notebook
	 * click passes, is logged to Umeng and returns true; a classroom click is refused when
	 * MeetHandler is not connected.
	 */
	protected boolean checkBtnCanClick(View view) {
		if (PhoneLockManager.instance().isLock()) {
			if (mTabswitch.getmCurrTableIndex() == 1 || mTabswitch.getmCurrTableIndex() == 3) {
				ToastUtil.showShort(this, "请注意听讲");
				return false;
			}
		}
		int id = view.getId();
		if (id == R.id.btn_notebook) {
			UmengClient.sendEvent(StuClassWorkEvent.CLICK_NOTEBOOK);
		}
		switch (id) {
			case R.id.btn_ketanghudong:
				if (!MeetHandler.instance().isConnected()) {
					ToastUtil.showShort(this, "请先加入班级");
					return false;
				}
				break;
		}
		return true;
	}

	/**
	 * Only events with from equal to 1 act; the flag is stored in the activity intent and also
	 * handed to the multicast monitor tab as its arguments.
	 */
	public void onEventMainThread(ForceEnterClassEvent event) {
		if (event.from == 1) {
			this.getIntent().putExtra("from", 1);
			Bundle data = new Bundle();
			data.putInt("from", 1);
			mTabswitch.gotoTabByFragementId( R.layout.fragment_multicast_monitor,
					data);
		}
	}

	public void onEventMainThread(SwitchTabEvent event) {
		if (event.mData != null) {
			// Extras are merged into the activity intent so code reading getIntent sees the same
			// data that is passed to the new tab.
			this.getIntent().putExtras(event.mData);
		}
		mTabswitch.gotoTabByFragementId(event.mFragmentId, event.mData);
		setPaintViewIsShow(false);
	}

	/**
	 * Handles requests to show the whiteboard. Under a force lock a non-presenter only has the
	 * paint view hidden. Already on tab 3, showing the paint view is enough. Only mTabIndex 1
	 * opens the whiteboard.
	 */
	public void onEventMainThread(SwitchFragmentEvent event) {
		if (MircoGlobalVariables.getIsForceLock()==MircoGlobalVariables.ForceLock.LOCK&&!MircoGlobalVariables.isPresenter()) {
			setPaintViewIsShow(false);
			return;
		}
		setPaintViewIsShow(true);
		if (mTabswitch.getmCurrTableIndex() == 3) {// 已在白板页
			return;
		}
		if (event.mTabIndex == 1){
			AnswerCarFragment answer = (AnswerCarFragment) FragmentFactory.getFragmentById(R.layout.fragment_answer_panel);
			// When the answer panel is current, an answered question moves to the whiteboard right
			// away; otherwise the panel is marked for switching, the paint view is hidden again
			// and the panel shows its close button.
			if(mTabswitch.getmCurrTableIndex() == 1 && answer != null){
				if(answer.isAnswer()){
					mTabswitch.gotoTabByFragementId(R.layout.stu_activity_whiteboard, null);
				}else{
					answer.setIsSwicth(true);
					setPaintViewIsShow(false);
					answer.showCloseBtn();
				}
			}else{
					
				mTabswitch.gotoTabByFragementId(R.layout.stu_activity_whiteboard, null);
				// Opening the whiteboard also ends the black lock screen if the phone is locked.
				if (PhoneLockManager.instance().isLock()) {
					PhoneLockManager.postEndBlacklockActivity(this);
				}
			}
		}
	}
	/**
	 * Shows or hides the paint view of the whiteboard fragment's recorder view; a failure anywhere
	 * in that getter chain is logged, not thrown.
	 */
	void setPaintViewIsShow(boolean isShow){
		int tag = 4;
		if(isShow){
			tag = View.VISIBLE;
		}else{
			tag = View.INVISIBLE;
		}
		if(mWhiteBoardFragment != null){
			try {
				mWhiteBoardFragment.getRecordView().getPaintView().setVisibility(tag);
			} catch (Exception e) {
				ManageLog.E("error",e+"设置素材画布错误");
			}
		}
	}

	public void onEventMainThread(LoginEvent event) {
		// Guards against a login event that arrives before findViews has looked up the views.
		if (mBtnLogin == null) {
			return;
		}
		UserInfo userInfo = UserInfoManger.getUserInfo();
		if (userInfo != null) {
			mBtnLoginMsg.setText("Hi，" + userInfo.getNickName());
			mIvLoginImg.setImageResource(R.drawable.login_img);
			mBtnKetanghudong.setVisibility(View.VISIBLE);
			mBtnNotbook.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Reverses the LoginEvent handler by restoring the logged-out label and image and hiding the
	 * classroom and notebook buttons.
	 */
	public void onEventMainThread(UnregisterEvent event) {
		mBtnLoginMsg.setText("登陆");
		mIvLoginImg.setImageResource(R.drawable.unlogin_img);
		mBtnKetanghudong.setVisibility(View.GONE);
		mBtnNotbook.setVisibility(View.GONE);
	}

	/**
	 * Tracks whether the waiting popup is showing, so it is dismissed at most once by whichever of
	 * the 10 s timeout or the cast broadcasts comes first.
	 */
	private boolean isPopupWindowShown=false;
	public void onEventMainThread(ScreenShareEvent screenShareEvent) {
		
		if (null==screenShareEvent) {
			return;
		}
		// Teacher sharing opens StartVideoActivity with the stream address from the event data.
		if (screenShareEvent.getType() == ScreenShareEvent.TEACHER_OPEN_SHARE_SCREEN) {
			Intent intent = new Intent(this, StartVideoActivity.class);
			String rtspurl = screenShareEvent.getData();
			intent.putExtra("rtspurl", rtspurl);
			startActivity(intent);
			
		} else if (screenShareEvent.getType() == ScreenShareEvent.STUDENT_OPEN_SHARE_SCREEN) {
			// A new popup is built for each request. It closes after 10 000 ms at the latest, or
			// earlier when StuShareScreenReceiver sees success, stop, cancel or error.
			popupWindow = new WaitingPopupWindow(this);
			showPopupWindow();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dismissPopupWindow();
				}
			}, 10000);
			
			// Casting targets the current classroom's IP and display name, together with the SSID
			// of the Wi-Fi network the device is on.
			String ip = ClassRoomHelper.getInstance().getCurrClassRoomInfo().getRoomIp();
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String name = wifiInfo.getSSID();
			String className=ClassRoomHelper.getInstance().getCurrClassRoomInfo().getDisplayName();
			ScreenCastHelper.startShareScreen(this, ip, name,className);
			EventBus.getDefault().post(new ShowLeftMenuEvent());
		} else if (screenShareEvent.getType() == ScreenShareEvent.STUDENT_CLOSE_SHARE_SCREEN) {
			ScreenCastHelper.closeShareScreen(this);
		}
	}

	public void onEventMainThread(ConnectServiceEvent connectServiceEvent) {
		switch (connectServiceEvent.mConnectState) {
			// Connection start removes any answer panel, then shows the black lock screen and
			// begins the phone lock.
			case ConnectServiceEvent.STATE_CONNECT_START:// 开始锁屏
				mTabswitch.removeFragmentById(R.layout.fragment_answer_panel);
				PhoneLockManager.postStartBlacklockActivity(this);
				PhoneLockManager.instance().postBeginLock(this);
				break;
			// On a timeout, the tab switches back to classroom selection through a SwitchTabEvent
			// that this activity handles itself. The answer panel is dropped, both locks end,
			// AnswerReportActivity is asked to close and any screen share is stopped.
			case ConnectServiceEvent.STATE_CONNECT_OUTTIME:// 重新选择教室
				ToastUtil.showLong(this, "网络异常,请重新选择教室,或者检查wifi是否正确连接");
				EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_multicast_monitor, null));
				mTabswitch.removeFragmentById(R.layout.fragment_answer_panel);
				PhoneLockManager.postEndBlacklockActivity(this);
				PhoneLockManager.instance().postEndLock(this);
				EventBus.getDefault().post(new DestroyActivityEvent(AnswerReportActivity.class));
				ScreenCastHelper.closeShareScreen(MainTabActivity.this);
				break;
			default :
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The message panel runs only while the activity is started; onStop stops it.
		mMsgPanel.start();
		LoginFragment loginFragment = (LoginFragment) FragmentFactory.getFragmentById( R.layout.fragment_login);
		if (loginFragment != null) {
			// Runs on every start, so a launch from another app is processed even when the
			// activity only returns to the front.
			loginFragment.processFromExtAppStart();
		}
		isFront = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMsgPanel.stop();
		isFront = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		L.i("debug","key "+event.getKeyCode());
		
		// Home and Menu never reach super. While locked the method returns false; otherwise it
		// returns true.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (PhoneLockManager.instance().isLock()) {// 锁定后home 屏蔽
				return false;
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			if (PhoneLockManager.instance().isLock()) {// 锁定后Back 屏蔽
				return false;
			} else {
				DialogUtils.showQuitDialog(this, isInCasting);
				return true;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that later getIntent calls, including the extras merged by
		// the tab handlers, see the newest launch data.
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Drops the saved fragment state so the framework does not restore old fragments on
		// recreation; onCreate rebuilds them through FragmentFactory.
		outState.putParcelable("android:fragments", null);
	}

	/**
	 * Every exit goes back to LoginActivity, with forMainAct telling it how this activity ended.
	 * When CommUtils.isCustom is true (type 2), the meeting connection, commands, lock, EventBus
	 * subscription and fragments are left untouched. Otherwise (type 1) all of them are torn down
	 * first.
	 */
	@Override
	public void finish() {
		int type = 0;
		if (CommUtils.isCustom()) {
			type = 2;
		} else {
			MeetHandler.instance().disConnect();

			CommandDispatcher.instance().clearAll();// 清除所有指令
			PhoneLockManager.instance().postEndLock(this);
			type = 1;
			EventBus.getDefault().unregister(this);
			FragmentFactory.clearAll();

		}

		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("forMainAct", type);
		startActivity(intent);
		super.finish();
	}

	private void returnLogin() {
		// Confirming calls finish, which performs the teardown and goes back to login; cancelling
		// does nothing.
		DialogUtils.showOkCancelDialog(this, "确定退出登录吗?", new DialogUtils.IDialogCallback() {
			@Override
			public void ok() {
				finish();
			}

			@Override
			public void cancel() {

			}
		});
	}


	private StuShareScreenReceiver receiver;
	private WaitingPopupWindow popupWindow;
	private boolean isInCasting = false;
	private boolean isFront = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// finish may already have unregistered this subscriber in the non-custom path, so the
		// registration is checked first.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * The flag is reset even when the popup is null or already closed, so repeated calls are
	 * harmless.
	 */
	private void dismissPopupWindow(){
		if(popupWindow != null && isPopupWindowShown){
			popupWindow.dismiss();
		}
		isPopupWindowShown=false;
	}

	/**
	 * Assumes popupWindow was just created by the STUDENT_OPEN_SHARE_SCREEN branch, its only
	 * caller.
	 */
	private void showPopupWindow(){
		popupWindow.showPopupWindow();
		isPopupWindowShown=true;
	}

	private RecorderView getCurrentRecorderView(){
		return mWhiteBoardFragment.getCurrentRecorderView();
	}
	
	/**
	 * The recorder-interface getters forward to the current recorder view and, when there is none,
	 * return a neutral value: an empty string, null or 0.
	 */
	@Override
	public String getThumbnailImg() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.getThumbnailImg() : "";
	}

	@Override
	public void shrinkWhiteBoardThumbnail() {

	}

	@Override
	public Bitmap creatThumbnailBitmap() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.creatThumbnailBitmap() : null;
	}
	@Override
	public TouchView getCurrentTouchView() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.getCurrentTouchView() : null;
	}

	@Override
	public Handler getHandler() {
		RecorderView recorderView = getCurrentRecorderView();
		// With no current recorder view, the handler of the whiteboard's own recorder view is used
		// instead.
		return recorderView != null ? recorderView.getHandler() : mWhiteBoardFragment.mWBRecorderView.getHandler();
	}

	@Override
	public int getNextPageNo() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.getNextPageNo() : 0;
	}

	@Override
	public int getPageCount() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.getPageCount() : 0;
	}

	@Override
	public int getCurrentPageIndex() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.getCurrentPageIndex() : 0;
	}

	@Override
	public int getCurrentPageId() {
		RecorderView recorderView = getCurrentRecorderView();
		return recorderView != null ? recorderView.getCurrentPageId() : 0;
	}

	@Override
	public void addPageById(int pageid, PageInfo remoteData) {
		RecorderView recorderView = getCurrentRecorderView();
		if (recorderView != null) {
			recorderView.addPageById(pageid, remoteData);
		}

	}

	@Override
	public RecordExpander.IRecordExpander createRecordExpander(
			RecorderView pdfRecorderView) {
		return new RecordExpanderProxyExpand(pdfRecorderView);
	}

	/**
	 * Picks the layout by recorder type: PdfRecorderView uses activity_slide, H5RecorderView uses
	 * activity_h5, and any other type gets 0.
	 */
	@Override
	public int getLayoutId(RecorderView recorderView) {
		int layoutId = 0;
		if (recorderView instanceof PdfRecorderView) {
			layoutId = R.layout.activity_slide;
		} else if (recorderView instanceof H5RecorderView) {
			layoutId = R.layout.activity_h5;
		}
		return layoutId;
	}

	@Override
	public void onInsertWhiteboard(int currRecorderType, String whiteboardPath) {

		return;
	}

	@Override
	public void shuinkWhiteBoardCourseWareMenu() {

	}

	/**
	 * Swaps in a recorder view built from msgDoc. The old view is released first. If creation
	 * fails, the null result is logged and returned without touching the layout.
	 */
	@Override
	public RecorderView replaceRecordView(String msgDoc, RecorderView.IOpenCourseWare openCW) {
		mWhiteBoardFragment.releaseRecorderView();
		mWhiteBoardFragment.mRecorderView = mWhiteBoardFragment.getWhiteBoardImpl().createRecordView(this,msgDoc);
		if (mWhiteBoardFragment.mRecorderView == null){
			ManageLog.A("wb", "whiteboardActivity::replaceRecordView mRecorderView,msgDoc=" + msgDoc);
			return mWhiteBoardFragment.mRecorderView;
		}
		ManageLog.A("wb", "whiteboardActivity::replaceRecordView nextPageNo=" + mWhiteBoardFragment.mRecorderView.getNextPageNoTestFunc());
		// The new view is attached to the fragment's content view before onCreateView receives the
		// courseware callback; the material picker is then hidden.
		mWhiteBoardFragment.mContentView.addView(mWhiteBoardFragment.mRecorderView);
		mWhiteBoardFragment.mRecorderView.onCreateView(openCW);
		mWhiteBoardFragment.mWhiteBoardLeftHelper.hideOpenCourse(true);  // 隐藏选择素材
		// Any guide overlay in the new view is emptied, so the slide guide does not cover the
		// content.
		View v = mWhiteBoardFragment.mRecorderView.findViewById(R.id.activity_slide_guide);
		if (v != null) {
			((ViewGroup) v).removeAllViews();
		}
		mWhiteBoardFragment.mRecorderView.setWhiteBg();
		// The whiteboard recorder is shared with the new PDF or H5 view, and setRecordView then
		// points the recorder back at that view, so recording follows the replacement.
		if(mWhiteBoardFragment.mRecorderView instanceof PdfRecorderView){
			((PdfRecorderView) mWhiteBoardFragment.mRecorderView).setRecorder(mWhiteBoardFragment.mWBRecorderView.getRecorder());
		}else if(mWhiteBoardFragment.mRecorderView instanceof H5RecorderView){
			((H5RecorderView) mWhiteBoardFragment.mRecorderView).setRecorder(mWhiteBoardFragment.mWBRecorderView.getRecorder());
		}
		mWhiteBoardFragment.mWBRecorderView.getRecorder().setRecordView((mWhiteBoardFragment.mRecorderView));
		return mWhiteBoardFragment.mRecorderView;
	}

	@Override
	public void setImageBtnShow() {
		// The H5-specific calls here and below act only when the current recorder view is an
		// H5RecorderView; for any other type they do nothing.
		if (mWhiteBoardFragment.mRecorderView instanceof H5RecorderView) {
			((H5RecorderView) mWhiteBoardFragment.mRecorderView).setImageBtnShow();
		}
	}

	@Override
	public void pageChange(int currentRecord, int page,int currentPageId, int direction, boolean hideNow) {
		if(mWhiteBoardFragment.mRecorderView instanceof H5RecorderView) {
			((H5RecorderView) mWhiteBoardFragment.mRecorderView).pageSwitch(currentRecord,page, currentPageId, direction, hideNow);
		}
	}

	@Override
	public void gotoSlideRecorder(JSONArray array, int page, int currentRecord,boolean hideNow) {
		if (mWhiteBoardFragment.mRecorderView instanceof H5RecorderView) {
			((H5RecorderView) mWhiteBoardFragment.mRecorderView).gotoSlideRecorder(array, page, currentRecord, hideNow);
		}
	}

	@Override
	public void webViewLoadOK() {
		if (mWhiteBoardFragment.mRecorderView instanceof H5RecorderView) {
			((H5RecorderView) mWhiteBoardFragment.mRecorderView).htmlisReady();
		}
	}

	@Override
	public void webViewLoadFail() {
		// A single-button dialog; pressing it dismisses the dialog and ends the class through the
		// whiteboard fragment.
		final CommonDialog dialog = new CommonDialog(this, new String[] { "确定" }, "抱歉！打开页面失败，需要退出重试");
		dialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {

			@Override
			public void btnTwoClick() {
			}

			@Override
			public void btnOneClick() {
				dialog.dismiss();
				mWhiteBoardFragment.endClass();
			}
		});
		dialog.show();
	}

	@Override
	public void onDraftUploadFinish(BatchUpload.FileUploadInfo fileUploadInfo) {
		// Only an H5 recorder view receives the upload result; the PDF branch takes no action.
		if (mWhiteBoardFragment.mRecorderView instanceof H5RecorderView) {
			((H5RecorderView) mWhiteBoardFragment.mRecorderView).onDraftUploadFinish(fileUploadInfo);
		} else if (mWhiteBoardFragment.mRecorderView instanceof PdfRecorderView) {

		}
	}

	@Override
	public void insertImage(int currentRecord, int page, String path) {
		if (mWhiteBoardFragment.mRecorderView instanceof H5RecorderView) {
				((H5RecorderView) mWhiteBoardFragment.mRecorderView).insertImage(currentRecord, page, path);
			}
	}

	@Override
	public void setFrom(String from) {
		// The from value exists only on PdfRecorderView; setFrom ignores other types and getFrom
		// returns an empty string for them.
		if (mWhiteBoardFragment.mRecorderView instanceof PdfRecorderView) {
			((PdfRecorderView) mWhiteBoardFragment.mRecorderView).setFrom(from);
		}
	}

	@Override
	public String getFrom() {
		return mWhiteBoardFragment.mRecorderView instanceof PdfRecorderView ? ((PdfRecorderView) mWhiteBoardFragment.mRecorderView)
				.getFrom() : "";
	}

	@Override
	public void savePageToPath(String path) {
	}

	@Override
	public void sendQuestion(String nextPageNo,String nextPageId) {
		RecorderView recorderView = getCurrentRecorderView();
		// Falls back to the whiteboard's own recorder view, so a question is still sent when no
		// current recorder view exists.
		if(recorderView==null){
			recorderView=mWhiteBoardFragment.getWBRecorderView();
		}
		recorderView.sendQuestion(nextPageNo, nextPageId);
	}

	public ISocketChannelHandler getRecorderChannel() {
		// Compares references. When the current view is the whiteboard's own recorder view,
		// recording uses the meet connection; for any other view, including a null current view,
		// it uses the Mirco connection.
		boolean isOurs = mWhiteBoardFragment.mWBRecorderView == getCurrentRecorderView();
		if (isOurs) {
			return RealTimeDirector.getDirector().getMeetConnHandler();
		} else {
			return RealTimeDirector.getDirector().getMircoConnHandler();
		}
	}
}
