/*
 * Status strip that shows the Wi-Fi name, an optional debug heartbeat and traffic speeds, a
 * reconnect message and a class-state icon. The view is itself a Runnable that reposts itself
 * through the view's own post queue while not paused. It refreshes every 2 s when Wi-Fi is on and
 * every 0.8 s when it is off, so the Wi-Fi text can blink. Nothing updates until start() is
 * called, and stop() pauses updates and removes pending posts. Debug text stays empty until
 * enableDebugMsg() is called.
 */
package com.iflytek.studentclasswork.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.multicastlib.utils.WifiUtils;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.net.NetworkTrafficStats;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;

/**
 * 显示状态信息板 Description: 负责服务器连接状态显示
 */
public class StateMsgPanelView extends LinearLayout implements Runnable
{
    private TextView          mTxtMsg;

    private TextView          mWifi;

    private boolean           isPause;

    private NetworkTrafficStats mNetwork;

    private static final long UPDATE_WIFI_INFO_SPAN = 1000L * 2;

    private static final long UPDATE_WARN_SPAN     = 800L;

    private boolean change  = false;
    
    private ImageView mStatusImg;
    
    private boolean isEnableDebug;
    
    public StateMsgPanelView(Context context)
    {
        super(context);

        // Starts paused, so run() does nothing before start().
        isPause = true;
        initUI();
    }

    public StateMsgPanelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        isPause = true;
        initUI();
    }

    private void initUI()
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        View.inflate(getContext(), R.layout.view_state_msg_panel, this);
        mWifi = (TextView) findViewById(R.id.wifi);
        mTxtMsg = (TextView) findViewById(R.id.txt_msg_board);
        mStatusImg = (ImageView) findViewById(R.id.status_img);
        isEnableDebug = false;
    }

    @Override
    public void run()
    {
        // Each tick checks the pause flag; once it is set, run() stops reposting and the chain
        // ends.
        if (!isPause && mWifi != null && mTxtMsg != null)
        {
            boolean isEnable = WifiUtils.isWifiEnabled();

            // wifi 关闭时文字在透明和红色之间闪烁
            mWifi.setTextColor(isEnable ? Color.WHITE : (change ? Color.TRANSPARENT : Color.RED));
            // The flag flips on every tick, so with Wi-Fi off the text alternates between
            // transparent and red every 800 ms.
            change = !change;
            
            mWifi.setText(getHeartTime() + " " + WifiUtils.getCurrWifiName());
            mTxtMsg.setText(getNetworkStateMsg() + " " + getCourseStateMsg());
            mStatusImg.setImageResource(getCurrentStateImg());
            
            // The next tick is scheduled only from inside this branch.
            postDelayed(this, isEnable ? UPDATE_WIFI_INFO_SPAN : UPDATE_WARN_SPAN);
        }
    }

    /***
     * 获取心跳时间
     */
    private String getHeartTime()
    {
    	String result = "";
        if (isEnableDebug)
        {
            // Counts down from 11 using whole thousands of the heartbeat value, e.g. 4500 gives 11
            // - 4 = 7. A result of 0 or less shows as -1.
            long time = 11 - (MeetHandler.instance().getHeartTime() / 1000);
            result = "心跳:" + (time > 0 ? time : -1);
        }
        return result;
    }
    
    /**
     * 获取网络上传/下载速度
     */
    private String getNetworkStateMsg()
    {
    	String result = "";
        // Requires both a traffic-stats source set through setNetworkTrafficStats and debug mode.
        if (mNetwork != null && isEnableDebug)
        {
            result = ("上传:" + mNetwork.getNetworkTxSpeed() + " 下载: " + mNetwork.getNetworkRxSpeed());
        }
        return result;
    }
    
    /**
     * 获取课程节点的连接信息
     */
    private String getCourseStateMsg()
    {
    	String result = "";
        // Returns text only while disconnected and retrying; otherwise it returns an empty string.
        if (!MeetHandler.instance().isConnected())
        {
            int tryNum = MeetHandler.instance().getTryConnectNum();
            if (MeetHandler.instance().isTryConnect())
            {
                result = (String.format("连接已断开,正在尝试第%d连接", tryNum));
            }
        }
        return result;
    }
    
    /**
     * 默认下课图标(未连接教室)、上课图标(连接教室，锁定状态)
     */
    private int getCurrentStateImg()
    {
        // Defaults to the off-class icon. The on-class icon is used only when connected and the
        // phone is locked.
        int resId = R.drawable.studentbar_ic_offclass;
        if (!MeetHandler.instance().isConnected())
        {
            MeetHandler.instance().getTryConnectNum();
        }
        else
        {
            if (PhoneLockManager.instance().isLock())
            {
                resId = R.drawable.studentbar_ic_onclass;
            }
        }
        return resId;
    }
    /**
     * 开始状态条更新
     */
    public void start()
    {
        // Calling stop() first keeps repeated start() calls from running two update chains. The
        // first tick comes after 2 s.
        stop();
        isPause = false;
        postDelayed(this, UPDATE_WIFI_INFO_SPAN);
    }

    /***
     * 终止状态条更新
     */
    public void stop()
    {
        isPause = true;
        // Removes any pending tick so no update runs after stopping.
        removeCallbacks(this);
    }

	public void setNetworkTrafficStats(NetworkTrafficStats networkTrafficStats) {
		mNetwork = networkTrafficStats;
	}
	
	/**
	 * 开启debug信息
	 */
	public void enableDebugMsg()
	{
	    isEnableDebug = true;
	}

}
