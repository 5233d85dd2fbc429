/*
 * Room picker: shows the rooms found by a MulticastSocketThread in a grid and reports the chosen
 * room to an ISelectClassRoomListener. register starts the thread; unRegister pauses it,
 * interrupts it and drops it. Between those, resumeMulticast and pauseMulticast open or close
 * listening together with a Wi-Fi broadcast receiver, which pauses when Wi-Fi goes off and resumes
 * on connect. While listenerState is LISTENER_CLOSE, every update from the thread is shown as an
 * empty list. With auto-enter on, the first non-empty update selects its first room, once.
 */
package com.iflytek.multicastlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.multicastlib.R;
import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.thread.MulticastSocketThread;
import com.iflytek.multicastlib.utils.WifiUtils;

import java.util.List;

/**
 *
 * 说明: 选择教室控件
 * 
 */
public class ClassRoomMonitorView extends RelativeLayout {
    protected static final String TAG = "multicast-ui";
    
    public static final int LISTENER_OPEN = 1;

    public static final int LISTENER_CLOSE = 0;

    // 默认关闭
    private int listenerState = LISTENER_CLOSE;
    
    // 是否自动进入教室
    private boolean isAutoEnter = false;
    
    /**
     * Static, so every instance shares it, and nothing here resets it: after one automatic entry,
     * no later view in the process auto-enters again.
     */
    private static boolean hasForceEnter = false;
    
    // UI members
    private GridView mcGrid;

    private SearchDevicesView mSearchDevice;

    private TextView mTxtRemind;
    
    // UI变量
    private ISelectClassRoomListener selectClassRoomListener = null;

    // 数据集中对象
    private ImageAdapter gridAdapter;

    /**
     * Exists only between register and unRegister, which is why the pause and resume paths check
     * it for null.
     */
    private MulticastSocketThread multicastThread = null;
    
    /**
     * Guards register and unRegister against repeats, so each started thread is interrupted once.
     */
    private boolean isRegister = false;
    
    // 网络
    private WifiReceiver wifiReceiver = null;
    
    public ClassRoomMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
    }
    
    public ClassRoomMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context, attrs);
    }

    public int getListenerState() {
        return listenerState;
    }
    
    public void setOnSelectClassRoomListener(ISelectClassRoomListener l) {
        selectClassRoomListener = l;
    }
    
    /**
     * @Description: 设置是否自动进入教室
     */
    public void setAutoEnter(boolean isAutoEnter) {
        this.isAutoEnter = isAutoEnter;
    }

    private void initUI(Context context, AttributeSet attrs) {
        if (!this.isInEditMode()) {
            WifiUtils.init(context);
            
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            param.addRule(CENTER_IN_PARENT);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_class_room_monitor, null);
            addView(view, param);

            // 初始化grid
            final LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mTxtRemind = (TextView) findViewById(R.id.txt_remind);

            mcGrid = (GridView) findViewById(R.id.remote_micro_class_grid);
            mcGrid.setSelector(new ColorDrawable(0));
            // The adapter starts with whatever ClassRoomHelper already holds; later contents come
            // only from the setData calls in the thread callback and in clearClassRoomUI.
            gridAdapter = new ImageAdapter(
                    layoutInflater, getContext(), ClassRoomHelper.getInstance().getAllInfos());
            mcGrid.setAdapter(gridAdapter);
            mcGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap reports the room with isAuto false, separating manual choices from the
                    // automatic first-room entry.
                    ClassRoomInfo ipInfo = (ClassRoomInfo) gridAdapter.getItem(position);
                    if (selectClassRoomListener != null) {
                        selectClassRoomListener.onSelectRoom(ipInfo, false);
                    }
                    Log.i(TAG, "选择进入的教室: " + ipInfo.toString());

                }
            });

            mSearchDevice = (SearchDevicesView) findViewById(R.id.search_device_view);
        }
    }
    
    /**
     * @Description: 注册
     */
    public void register() {
        if (isRegister) {
            Log.e(TAG, "already register");
            return;
        }
        isRegister = true;
        Log.i(TAG, "register");
        
        registerWifiReceiver();
        
        // The thread starts unpaused, but listenerState is still closed, so its updates show as
        // empty until resumeMulticast opens listening.
        multicastThread = new MulticastSocketThread();
        multicastThread
                .setIMulticastDataChangeListener(new MulticastSocketThread.IMulticastDataChangeListener() {

                    @Override
                    public void onDataUpdate(List<ClassRoomInfo> infoList) {
                        // Runs on the main thread through the thread's Handler. A closed state
                        // blanks the list, so the grid empties and the reminder falls back to the
                        // scanning or no-Wi-Fi text.
                        if (listenerState == LISTENER_CLOSE) {
                            infoList = null;
                        }
                        updateMsgByRoomList(infoList);
                        gridAdapter.setData(infoList);
                        // Auto-entry needs a non-empty list, isAutoEnter on, no earlier forced
                        // entry and a listener; hasForceEnter is only set when a listener exists,
                        // so updates without one leave auto-entry armed.
                        if (infoList != null && infoList.size() > 0 && !hasForceEnter
                                && isAutoEnter) { // 自动进教室
                            Log.e("DDDDDD", infoList.get(0).toString());
                            if (selectClassRoomListener != null) {
                                hasForceEnter = true;
                                selectClassRoomListener.onSelectRoom(infoList.get(0), true);
                            }
                        }
                    }
                });
        multicastThread.start();
    }
    
    /**
     * @Description: 注销
     */
    public void unRegister() {
        if (!isRegister) {
            Log.e(TAG, "already unRegister");
            return;
        }
        isRegister = false;
        Log.i(TAG, "unRegister");
        
        // Pausing already unregisters the Wi-Fi receiver, so the next call only logs. The thread
        // is then interrupted, which ends its loop even while it is parked in the pause wait.
        pauseMulticast();
        unRegisterWifiReceiver();
        
        multicastThread.interrupt();
        multicastThread.setIMulticastDataChangeListener(null);
        multicastThread = null;
    }

    /**
     * @Description: 重新开始监听
     */
    public void resumeMulticast() {
        // The receiver is registered first. Both actions are sticky broadcasts, so it can receive
        // the current Wi-Fi state at once and resume through WifiReceiver as well as through the
        // direct call.
        registerWifiReceiver();
        resumeMulticastListener();
    }

    /**
     * @Description: 暂停监听
     */
    public void pauseMulticast() {
        // The receiver goes first so that Wi-Fi events during the pause cannot reopen listening.
        unRegisterWifiReceiver();
        pauseMulticastListener();
    }

    
    private void pauseMulticastListener() {
        // Acts only when open, so repeated pauses do nothing. It clears the grid, stops the search
        // animation and parks the thread before marking the state closed.
        if (listenerState != LISTENER_CLOSE) {
            Log.i(TAG, "pause multicast--");
            clearClassRoomUI();
            if (mSearchDevice != null) {
                mSearchDevice.setSearching(false);
            }
            if (multicastThread != null) {
                multicastThread.pauseMulticast();
            }
            listenerState = LISTENER_CLOSE;
        }
    }
    
    private void resumeMulticastListener() {
        // Acts only when not already open, so repeated CONNECTED broadcasts do not restart
        // scanning; without Wi-Fi enabled it shows a toast and stays closed.
        if (listenerState != LISTENER_OPEN) {
            if (!WifiUtils.isWifiEnabled()) {
                Log.e(TAG, "curr wifi not connect, resume fail!");
                showShort("wifi 未连接");
                return;
            }
            Log.i(TAG, "resume multicast--");
            showShort("扫描正在恢复中, 请稍等...");
            clearClassRoomUI();
            if (mSearchDevice != null) {
                mSearchDevice.setSearching(true);
            }
            if (multicastThread != null) {
                multicastThread.resumeMulticast();
            }
            listenerState = LISTENER_OPEN;
        }
    }
    
    protected void updateMsgByRoomList(List<ClassRoomInfo> infoList) {
        // A null or empty list shows the waiting tip when Wi-Fi is connected and the no-Wi-Fi tip
        // otherwise; any room shows the add tip.
        if (infoList == null || infoList.size() == 0) {
            mTxtRemind.setText(WifiUtils.isWifiConnected() ? R.string.scanning_tip_wait
                    : R.string.scanning_tip_no_wifi);
        } else {
            mTxtRemind.setText(R.string.scanning_tip_add);
        }
    }

    public void clearClassRoomUI() {
        updateMsgByRoomList(null);
        gridAdapter.setData(null);
    }

    public void setRemindMsg(String msg) {
        if (mTxtRemind != null) {
            mTxtRemind.setText(msg);
        }
    }

    public void setRemindMsg(int strId) {
        if (mTxtRemind != null) {
            mTxtRemind.setText(strId);
        }
    }
    
    /**
     * @Description: 设置我的设备名
     */
    public void setMyDeviceName(String name) {
        
    }
    
    public interface ISelectClassRoomListener {
        /**
          * @Description: 选择教室回调方法
          */
         public void onSelectRoom(ClassRoomInfo CRInfo, boolean isAuto);
    }
    
    // ////////////////////////////////////// 网络广播 /////////////////////////////////////////////

    private void registerWifiReceiver() {
        // Only one receiver exists at a time; a second register is logged and ignored, which keeps
        // registerReceiver and unregisterReceiver calls in pairs.
        if (wifiReceiver == null) {
            Log.i(TAG, "register wifi receiver");
            wifiReceiver = new WifiReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); 
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getContext().registerReceiver(wifiReceiver, filter);
        } else {
            Log.e(TAG, "already register wifi receiver");
        }
    }

    private void unRegisterWifiReceiver() {
        if (wifiReceiver != null) {
            Log.i(TAG, "unRegister wifi receiver");
            getContext().unregisterReceiver(wifiReceiver);
            wifiReceiver.destroy();
            wifiReceiver = null;
        } else {
            Log.e(TAG, "already unRegister wifi receiver");
        }
    }
    
    /**
     * A static nested class reaches the view only through mMonitorui, which destroy clears when
     * the receiver is unregistered.
     */
    public static class WifiReceiver extends BroadcastReceiver {
        private static final String TAG = "multicast-wifi_state";
        private ClassRoomMonitorView mMonitorui;
        public WifiReceiver(ClassRoomMonitorView monitorui) {
            mMonitorui = monitorui;
        }
        public void destroy() {
            mMonitorui = null;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String wifiName = WifiUtils.getCurrWifiName();
            Log.d(TAG, String.format("wifiname = %s, wifistate = %s, connectstate = %s", wifiName,
                    WifiUtils.getCurrWifiStateString(), WifiUtils.getWifiConnectState().name()));
            // Wi-Fi off pauses and shows the no-Wi-Fi tip. With Wi-Fi on, only the CONNECTED state
            // resumes, and every other state is ignored.
            if (!WifiUtils.isWifiEnabled()) {
                Log.i(TAG, "wifi disenable , stop multicast");
                stop();
            } else { // 有网络状态
                NetworkInfo.State state = WifiUtils.getWifiConnectState();
                if (state == NetworkInfo.State.CONNECTED) { // wifi已经连接
                    Log.i(TAG, String.format("wifi change: %s, begin restart multicast", wifiName));
                    start();
                }
            }
        }
        private void start() {
            mMonitorui.resumeMulticastListener();
        }
        /**
         * The reminder is set after pausing because clearClassRoomUI inside the pause would
         * otherwise replace it with a scanning tip chosen from the connection state.
         */
        private void stop() {
            mMonitorui.showShort("wifi已断开, 请连接wifi");
            mMonitorui.pauseMulticastListener();
            mMonitorui.setRemindMsg(R.string.scanning_tip_no_wifi);
        }
    }
    
    public void showShort(String string) {
        ToastUtil.showShort(getContext(), string);
    }
}
