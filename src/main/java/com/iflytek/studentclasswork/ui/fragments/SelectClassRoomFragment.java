/*
 * Lets a student pick a class room found by the multicast monitor view and join that room's live
 * lesson. A pick, either tapped and confirmed or forced, first checks Wi-Fi. It then fetches the
 * room's student list over HTTP and retries a failed fetch once. If the list lacks the user's uid,
 * the fragment saves the room, posts a switch to the connect-service tab and opens the conference
 * through RealTimeDirector, using a MeetInfo built from the room's IP and name. Multicast
 * listening is resumed and paused to follow the fragment's visibility and lifecycle. EventBus
 * registration spans onCreate to onDestroy, for settings and forced-enter events.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.ui.ClassRoomMonitorView;
import com.iflytek.multicastlib.utils.WifiUtils;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.ui.dialog.SettingIpDialog;
import com.iflytek.studentclasswork.LoginHandler;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.StuUmeng;
import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.ForceEnterClassEvent;
import com.iflytek.studentclasswork.events.SettingEvent;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;
import com.iflytek.studentclasswork.utils.DialogUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

public class SelectClassRoomFragment extends MyBaseFragment {
	private static final String TAG = "SelectClassRoomFragment";
	/**
	 * The tab key is the layout id, the same kind of value this class passes to SwitchTabEvent.
	 */
	public static final int INDEX = R.layout.fragment_multicast_monitor;


	private int from = 0;
	private ClassRoomMonitorView roomsView;
	/**
	 * Counts failed student-list requests for the current join; callers reset it to 0 before each
	 * new join, success resets it too, and a second failure stops retrying.
	 */
	private int tryCount = 0;
	private View mBtnUnregister;
	private View mBtnWifi;

	/**
	 * Built on first show and reused after that; cleared in onDestroy.
	 */
	private AlertDialog mLoadingDialog=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the onEventMainThread handlers get
		// events even while the view is hidden or stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_multicast_monitor, container, false);
		if(getActivity().getIntent()!=null){
			from =getActivity().getIntent().getIntExtra("from", 0);	
		}
		initView();

		return mRootView;
	}

	private void initView() {
		roomsView = (ClassRoomMonitorView) findViewById(R.id.ui_class_room_monitor);
		mBtnUnregister = findViewById(R.id.btn_unregister);
		mBtnWifi = findViewById(R.id.btn_wifi);
		if(from==1){//强制切换后进入该界面,不能自动进入教室
		}
		roomsView.setOnSelectClassRoomListener(new ClassRoomMonitorView.ISelectClassRoomListener() {

			@Override
			public void onSelectRoom(final ClassRoomInfo roomInfo,boolean bForce) {
				if (null != roomInfo) {
					// Without Wi-Fi the user only gets a prompt to open settings, and no request
					// is sent.
					if(!WifiUtils.isWifiEnabled()){
						DialogUtils.showGotoSetingWifiDialog(getActivity(), "当前网络未连接,去设置");
					}else{
						if(bForce){
							tryCount = 0;
							gotoConnectClassRoomUI(roomInfo);
						}else{
							DialogUtils.showJoinClassDialog(getActivity(), roomInfo.getDisplayName(), new DialogUtils.IDialogCallback() {
								@Override
								public void ok() {
									tryCount = 0;
									gotoConnectClassRoomUI(roomInfo);
									//友盟
									StuUmeng.getInstance().connectByMulticast();
								}
								@Override
								public void cancel() {
								}
							});
						}
					}
				}
			}
		});

		mBtnUnregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHandler.tryGotoLogin(getActivity());
			}
		});
		mBtnWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StudentClassworkApplication.shouldRestart =false;
				WifiUtils.gotoWifiSetting(getActivity());

			}
		});
		// Name, listener registration and multicast start happen once the views are found; onStart
		// and onHiddenChanged later resume and pause the multicast.
		updateDevName();
		roomsView.register();
		startMulticast();
	}	

	/**
	 * 进入直播课堂界面
	 */
	protected void gotoConnectClassRoomUI(ClassRoomInfo selectClassRoomInfo) {
		//查询学生列表
		//检测是否有相同账号登录
		showLoadingDialog();
		final ClassRoomInfo finalClassRoomInfo = selectClassRoomInfo;
		// The student-list request also serves as the account check: its reply text is searched
		// for this user's uid.
		HttpClientHandler.getInstance().sendRequestUrl(null, Config.getStudentsUrl(selectClassRoomInfo.getRoomIp()), new HttpClientHandler.HttpCallBack(){
			@Override
			public void fail(String result) {
				L.e(TAG, "加入失败,验证账号," + result);
				// A reply that comes back after the fragment is hidden neither retries nor shows a
				// dialog, and the loading dialog is closed.
				if(isHidden()){
					L.e(TAG, "界面隐藏,忽略本次请求");
					closeLoadingDialog();
					return ;
				}
				// Example: a first failure makes tryCount 1, which is below 2, so the request goes
				// out again; a second failure makes it 2 and the re-login dialog is shown instead.
				tryCount++;
				if(tryCount < 2){
					L.e(TAG, "重新尝试获取在线学生列表:tryCount:" + tryCount + ", result:" + result);

					gotoConnectClassRoomUI(finalClassRoomInfo);

				}else{
					
					closeLoadingDialog();
					DialogUtils.showSameLoginDialog(getActivity(), "加入失败！请重新登录", new DialogUtils.IDialogCallback(){
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
					});
				}				
			}

			@Override
			public void success(String result) {	
				closeLoadingDialog();
				tryCount = 0;
				UserInfo info = UserInfoManger.getUserInfo();
				// A session whose uid is exactly the user id counts as a duplicate login, so the
				// class room is entered only when the list lacks it.
				if( info != null && result != null && result.contains("\"uid\":\"" + info.getUserId() + "\"")){
					// 相同账号登录
					DialogUtils.showSameLoginDialog(getActivity(), "该账号已经登录，请更换账号重新登录", new DialogUtils.IDialogCallback(){
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
					});
				}else{
					// Order: the room is saved, the connect-service tab is requested, then the
					// conference is opened with the room IP as the meet IP.
					ClassworkInfoHelper.saveClassRoomInfo(finalClassRoomInfo);
					EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_connect_service,null));
					saveMeetInfo("realtimelocal",finalClassRoomInfo.getRoomIp(),finalClassRoomInfo.getDisplayName());
				}
			}


		});
	}

	//设置直播地址并打开会议
	private void enterRoom(MeetInfo meet) {

		String meetip = meet.getMeetip();
		String wsurl;
		// A non-empty room IP is wrapped with SettingIpDialog's head and tail to form the URL; an
		// empty one falls back to the ns_url string resource.
		if(!meetip.isEmpty()){
			// 会议室IP:端口号
			wsurl = SettingIpDialog.ipHead + meetip + SettingIpDialog.ipTail;
		}else {//默认地址
			wsurl=this.getActivity().getString(R.string.ns_url);
		}
		// The class id and URL go both into the globals and into the setting info, which is stored
		// back before the conference is opened.
		UserSettingInfo setinfo = MircoGlobalVariables.getSettingInfo();
		MircoGlobalVariables.setCID(meet.getId());
		MircoGlobalVariables.setWsURL(wsurl);
		setinfo.setClassId(meet.getId());
		setinfo.setWsUrl(wsurl);
		MircoGlobalVariables.setSettingInfo(setinfo);
		RealTimeDirector.getDirector().openConference(meet);
	}

	/**
	 * clsId becomes the meet id and wsUrl (a room IP at both call sites) the meet IP; the teacher
	 * fields take the current global user token and name.
	 */
	private void saveMeetInfo(String clsId, String wsUrl, String displayName) {
		MeetInfo meet = new MeetInfo();

		meet.setId(clsId);
		meet.setMeetip(wsUrl);
		meet.setRoomName(displayName);
		meet.setTeacherId(MircoGlobalVariables.getUserToken());
		meet.setTeaName(MircoGlobalVariables.getUserName());
		enterRoom(meet);
	}
	private void closeLoadingDialog() {
		// The dialog exists only after the first showLoadingDialog, so a close before that does
		// nothing.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	private void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtils.createProgressDialog("正在验证账号...", getActivity());
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}

		mLoadingDialog.show();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Resumes only when the fragment is shown, so a hidden tab stays paused when the app comes
		// back to the foreground.
		if(this.isVisible()){
			startMulticast();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopMulticast();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Paused while hidden; showing again resumes it and refreshes the nickname, which may have
		// changed meanwhile.
		if (hidden) {
			stopMulticast();
		}else {
			startMulticast();
			updateDevName();
		}
	}
	private void updateDevName() {
		UserInfo info = UserInfoManger.getUserInfo();
		if(info != null){
			roomsView.setMyDeviceName(info.getNickName());
		}
	}
	public void stopMulticast() {
		if(null!=roomsView){
			roomsView.pauseMulticast();
		}
	}

	public void startMulticast() {
		if(null!=roomsView){
			roomsView.resumeMulticast();
		}
	}

	/**
	 * Settings events only switch tabs and open the room's lesson, as a room picked from the list
	 * does, when this screen is the one showing, so a hidden instance does not steal the tab.
	 */
	public void onEventMainThread(SettingEvent e) {
		if(isVisible()){
			EventBus.getDefault().post( new SwitchTabEvent(R.layout.fragment_connect_service,null));
			saveMeetInfo("realtimelocal",e.mInfo.getRoomIp(),e.mInfo.getDisplayName());
		}
	}

	/**
	 *  切换班级时的处理
	 * @param e
	 */
	public void onEventMainThread(ForceEnterClassEvent e) {
		if(e.from==1){//强制切换后进入该界面,不能自动进入教室
			startMulticast();
			updateDevName();
		}else {
			// Any other value shows the Wi-Fi button and turns off the view's automatic room
			// entry.
			mBtnWifi.setVisibility(View.VISIBLE);
			roomsView.setAutoEnter(false);
			ClassRoomHelper.getInstance().getCurrClassRoomInfo();
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the register call made in initView.
		roomsView.unRegister();
		mLoadingDialog=null;
		EventBus.getDefault().unregister(this);
	}

}
