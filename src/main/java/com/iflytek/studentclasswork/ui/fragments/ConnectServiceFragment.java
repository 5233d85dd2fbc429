/*
 * Screen shown before joining a class. On resume or when shown again, it compares the saved
 * classroom with the one currently recorded. If they match and MeetHandler is connected, it only
 * stops the animation; otherwise it shows the connecting state and connects to the saved room's
 * WebSocket URL. EventBus connection events update the view, and a successful connect triggers
 * parallel probes of web ports 80 and 8022. The fragment registers on the bus in onCreate and
 * unregisters in onDestroy, so events can arrive while its views are absent, which is why the
 * handlers null-check them.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.ui.ClassRoomConnectView;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.ConnectServiceEvent;
import com.iflytek.studentclasswork.events.ControlEvent;
import com.iflytek.studentclasswork.events.SettingEvent;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.events.UnregisterEvent;
import com.iflytek.studentclasswork.events.WebPortEvent;
import com.iflytek.studentclasswork.casthelper.ScreenCastHelper;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

/**
 * 加入班级前的UI
 */
public class ConnectServiceFragment extends MyBaseFragment {

    /**
     * This layout id is also the fragment id that FragmentFactory uses to build this fragment.
     */
    public static final int INDEX = R.layout.fragment_connect_service;
    private TextView mTxtUnregister;
    private TextView mTxtConnectMsg;
    private ClassRoomConnectView mConnectView;
    /**
     * Counts failed port probes in the current check; checkWebPort resets it to zero.
     */
    private int failc = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(INDEX, container, false);
        initUI();
        return mRootView;
    }

    /**
     * Showing the fragment again always retries, with no login check, unlike onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            tryConnectService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only when the user is logged in and the fragment is not hidden.
        if(UserInfoManger.isLogin() && !isHidden()) {
            tryConnectService();
        }
    }

    private void initUI() {
        mTxtUnregister = findTextView(R.id.btn_unregister);
        mTxtConnectMsg = findTextView(R.id.txt_connect_msg);

        mConnectView = (ClassRoomConnectView) this.findViewById(R.id.ui_connect_class_room);
        mConnectView.setGoMulticastMonitorViewListener(new ClassRoomConnectView.OnGoMulticastMonitorViewListener() {

            @Override
            public void onGoMulticastMonitor() {
                // Disconnects before switching to the multicast monitor tab and closing screen
                // sharing.
                MeetHandler.instance().disConnect();
                EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_multicast_monitor, null));
                ScreenCastHelper.closeShareScreen(getActivity());
            }
        });
        mTxtUnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnects, posts UnregisterEvent, then switches to the login tab.
                MeetHandler.instance().disConnect();
                EventBus.getDefault().post(new UnregisterEvent());
                EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_login, null));
            }
        });
    }

    private void tryConnectService() {
        // newInfo is the saved classroom, oldInfo the one currently recorded in ClassRoomHelper.
        ClassRoomInfo newInfo = ClassworkInfoHelper.getSaveClassRoomInfo();
        ClassRoomInfo oldInfo = ClassRoomHelper.getInstance().getCurrClassRoomInfo();
        // A true result means the same room is already connected, so no new connection is made.
        if (canConnnect(newInfo, oldInfo)) {
            mConnectView.stopConnectAnimation();
        } else {
            mConnectView.startConnectAnimation();
            UserInfo userInfo = UserInfoManger.getUserInfo();
            if (userInfo != null) {
                mConnectView.setMyDevName(userInfo.getNickName());
            }
            // With no saved classroom, the animation runs but no connection is attempted.
            if (newInfo != null) {
                mConnectView.setClassRoomName(newInfo.getDisplayName());
                mConnectView.setTips("已加入“"+newInfo.getDisplayName()+"”");
                if (mTxtConnectMsg != null) {
                    mTxtConnectMsg.setText("正在连接...");
                }
                // A connect exception is logged and swallowed, and the room is still recorded
                // below, so the next comparison uses it as oldInfo.
                try {
                    L.i("tryConnectService", "info : " + newInfo.toString());
                    MeetHandler.instance().connect(getActivity(), newInfo.getWSUrl(), newInfo.getClsId());
                } catch (Exception e) {
                    L.e("tryConnectService", " connect service exception : " + e);
                }
                ClassRoomHelper.getInstance().setCurrClassRoomInfo(newInfo);
            }
        }
    }

    private boolean canConnnect(ClassRoomInfo newInfo, ClassRoomInfo oldInfo) {
        // True only when oldInfo is non-null, matches newInfo and MeetHandler is connected; for
        // example a null oldInfo gives false and forces a reconnect.
        return oldInfo != null && oldInfo.isSame(newInfo) && MeetHandler.instance().isConnected();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread method name.
     */
    public void onEventMainThread(ConnectServiceEvent event) {
        if (event != null) {
            switch (event.mConnectState) {
                case ConnectServiceEvent.STATE_CONNECT_SUCCESS:
                    if (mConnectView != null) {
                        mConnectView.stopConnectAnimation();
                    }
                    if (mTxtConnectMsg != null) {
                        mTxtConnectMsg.setText("连接成功!");
                    }
                    // Port probing starts only after a successful connection.
                    checkWebPort();
                    break;
                case ConnectServiceEvent.STATE_CONNECT_CLOSE:
                    if (mConnectView != null) {
                        mConnectView.startConnectAnimation();
                    }
                    break;
                case ConnectServiceEvent.STATE_TRY_RE_CONNECT:
                    if (mTxtConnectMsg != null) {
                        // Shows the retry number, for example trynum 3 gives "正在尝试第3次重新连接".
                        mTxtConnectMsg.setText(String.format("正在尝试第%s次重新连接", event.trynum));
                    }
                    break;
            }
        }
    }

    /**
     * 查询webport
     */
    private void checkWebPort() {
        // The two probes run independently, and each success sets its own port and posts
        // UPDATE_SUCCESS.
        failc = 0;
        HttpClientHandler.getInstance().sendRequestUrl(null, Config.getTestWebPortUrl("80"), new HttpClientHandler.HttpCallBack() {

            @Override
            public void fail(String s) {
                showError("80");
            }

            @Override
            public void success(String s) {
                Config.setWebPort("80");
                EventBus.getDefault().post(new WebPortEvent(WebPortEvent.UPDATE_SUCCESS));
            }
        });


        HttpClientHandler.getInstance().sendRequestUrl(null, Config.getTestWebPortUrl("8022"), new HttpClientHandler.HttpCallBack() {

            @Override
            public void fail(String s) {
                showError("8022");
            }

            @Override
            public void success(String s) {
                Config.setWebPort("8022");
                EventBus.getDefault().post(new WebPortEvent(WebPortEvent.UPDATE_SUCCESS));
            }
        });
    }

    /**
     * The warning is posted only when the count reaches exactly 2. With two probes per check, that
     * means both failed; one failure alongside a success posts nothing.
     */
    private void showError(String port) {
        failc++;
        if (failc == 2) {
            String msg = "警告：当前微云服务器web服务未开启";
            ManageLog.Action(msg);
            EventBus.getDefault().post(new WebPortEvent(WebPortEvent.UPDATE_FAIL, msg));
        }
    }

    public void onEventMainThread(ControlEvent event) {

    }

    /**
     * Settings changes retry the connection only while the fragment is visible.
     */
    public void onEventMainThread(SettingEvent e) {
        if (isVisible()) {
            this.tryConnectService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
