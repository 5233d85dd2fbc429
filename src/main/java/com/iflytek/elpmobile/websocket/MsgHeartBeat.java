/*
 * Drives a repeating heartbeat over the WebsocketHelper registered under this object's opcode.
 * keepLoginAlive posts HeartBeatTask on a given Handler after the interval. Each run sends a
 * heartbeat carrying the class id from set only when the connection is open and subscribed, then
 * invokes the callback, records the time and reposts itself. dropLogin cancels the pending task
 * and clears the flag that every run checks, and can send a logout message.
 */
package com.iflytek.elpmobile.websocket;

import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;

public class MsgHeartBeat {
    private static final String TAG = MsgHeartBeat.class.getSimpleName();

    public static interface IHeartBeatCallback {
        public void onCallback(MsgHeartBeat heartBeat);
    }
    
    private HeartBeatTask mHeartBeatTask = null;
    private String mUId = "";
    private String mClsId = "";
    private int mOpCode = 0;
    private IHeartBeatCallback mCallback = null;
    private long mLastSendTime = 0;
    private Handler mHandler = null;
    private boolean mIsSent = false;
    private int mAliveSeconds = 0;
    
    public int getOpCode() {
        return mOpCode;
    }
    
    public String getUId() {
        return mUId;
    }

    public String getClsId() {
        return mClsId;
    }

    public MsgHeartBeat(int opcode, IHeartBeatCallback callback) {
        mOpCode = opcode;
        mCallback = callback;
        
        mHeartBeatTask = new HeartBeatTask();
    }
    
    /**
     * 形成登录状态
     */
    public void keepLoginAlive(int seconds, Handler h) {
        // Cancels a task pending on the previous handler so two chains do not run at once.
        if (mHandler != null) {
            mHandler.removeCallbacks(mHeartBeatTask);
        }
        mHandler = h;
        mIsSent = true;
        mAliveSeconds = seconds;
        ManageLog.A(TAG, "开始发送心跳，间隔时间=" + (mAliveSeconds * 1000));
        // With WebsocketHelper.HEARTBEAT_SECOND of 6 the first heartbeat goes out 6 * 1000 = 6000
        // ms from now.
        mHandler.postDelayed(mHeartBeatTask, mAliveSeconds * 1000);
    }
    
    /**
     * 取消登录状态
     * @param isLogout 是否发送登出登录
     */
    public void dropLogin(boolean isLogout) {
        if (mHandler != null) {
            mHandler.removeCallbacks(mHeartBeatTask);
        }
        mHandler = null;
        // With the flag cleared, any run that still executes does nothing and does not repost.
        mIsSent = false;
        
        if (isLogout) {
            logout();
        }
    }
    
    /**
     * 注销登录
     */
    private void logout() {
        WebSocketMessage.BufferItem buf = ParamCommand.chatLogout();
        WebsocketHelper.instance(mOpCode).sendBinaryMessage(buf);
    }
    
    public void set(String cls, String uid) {
        mClsId = cls;
        mUId = uid;
    }
    
    public long getLastSendTime() {
        return mLastSendTime;
    }
    
    private class HeartBeatTask implements Runnable{
        @Override
        public void run() {
            // If the socket is closed or login was dropped, the run neither sends nor reposts, so
            // the chain ends until keepLoginAlive is called again.
            if (WebsocketHelper.instance(mOpCode).isConnected() && mIsSent) {
                if (WebsocketHelper.instance(mOpCode).getConnectionState() == WebsocketHelper.Connection_State.S_SUBSCRIBED) {
                    WebSocketMessage.BufferItem buf = ParamCommand.getHeartBeatBytes(mClsId);
                    WebsocketHelper.instance(mOpCode).sendBinaryMessage(buf);
                } else {
                    ManageLog.E(TAG, "心跳包发送失败，可能导致断开重连");
                }

                if (mCallback != null) {
                    mCallback.onCallback(MsgHeartBeat.this);
                }

                // Updated even when the heartbeat was skipped for lacking subscription.
                mLastSendTime = System.currentTimeMillis();
                if (mHandler != null) {
                    // dropLogin called from the callback clears mHandler, and then no repost
                    // happens.
                    mHandler.postDelayed(mHeartBeatTask, mAliveSeconds * 1000);
                }
            }
        }
    }
}
