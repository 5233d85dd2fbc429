/*
 * Keeps one WebSocket connection and heartbeat per opcode in a static four-slot table and wraps
 * the connection's connect, send and disconnect calls. create fills a slot on first use and
 * instance looks it up, returning null for an empty slot or an opcode outside 0..3. MsgHeartBeat
 * reaches its connection through that lookup. distroyConnect stops the heartbeat, disconnects and
 * empties the slot. The connection state is only stored here, by setConnectionState; the heartbeat
 * sends only while it is S_SUBSCRIBED.
 */
package com.iflytek.elpmobile.websocket;

import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.elpmobile.websocket.src.WebSocket;
import com.iflytek.elpmobile.websocket.src.WebSocketConnection;
import com.iflytek.elpmobile.websocket.src.WebSocketConnectionHandler;
import com.iflytek.elpmobile.websocket.src.WebSocketException;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.elpmobile.websocket.src.WebSocketOptions;

public class WebsocketHelper {
    private static final String TAG = "wsh";
    
    public static final int HEARTBEAT_SECOND = 6;

    public static final int FORCE_OP_CODE = 2;
    public static final int MAX_CODE_CODE = 4;
    
    private String mWsuri;
    private WebSocketConnection mConnection = null;
    private MsgHeartBeat mHeartBeat = null;
    private WebSocketOptions mOptions;
    private WebSocketConnectionHandler mHandler;
    private String mClsId = "";
    private Connection_State mConnection_State = Connection_State.S_NONE;
    
    /**
     * Indexed by opcode; a slot stays null until create and returns to null after
     * distroyConnect(opcode).
     */
    static private WebsocketHelper[] sWSHelpers = new WebsocketHelper[MAX_CODE_CODE];
    
    public static WebsocketHelper create(int opcode, MsgHeartBeat.IHeartBeatCallback callback) {
        WebsocketHelper helper = null;
        if (opcode >= 0 && opcode < MAX_CODE_CODE) {
            // An existing helper is returned as is, so the callback passed to a later create for
            // the same opcode is ignored.
            if (sWSHelpers[opcode] == null) {
                sWSHelpers[opcode] = new WebsocketHelper(opcode, callback);
            }
            helper = sWSHelpers[opcode];
        }
        return helper;
    }
    
    public static WebsocketHelper instance(int opcode) {
        WebsocketHelper helper = null;
        if (opcode >= 0 && opcode < MAX_CODE_CODE) {
            helper = sWSHelpers[opcode];
        }
        return helper;
    }
    
    public void setConnectionState(Connection_State value) {
        mConnection_State = value;
    }
    
    public Connection_State getConnectionState() {
        return mConnection_State;
    }

    public int getOpCode() {
        return mHeartBeat.getOpCode();
    }
    
    /**
     * Changes only the options object, which takes effect on the next connect.
     */
    public void setMaxFramePayloadSize(int size) {
        mOptions.setMaxFramePayloadSize(size);
    }

    public void setMaxMessagePayloadSize(int size) {
        mOptions.setMaxMessagePayloadSize(size);
    }

    public int getTransportCode() {
        // -1 means no connection object exists, as after disConnected.
        int code = -1;
        if (mConnection != null) {
            code = mConnection.getTransportCode();
        }
        return code;
    }

    /**
     * This constructor does not register the helper in the table; its heartbeat still looks up the
     * table entry for its opcode, not this instance.
     */
    public WebsocketHelper(int opcode, MsgHeartBeat.IHeartBeatCallback callback) {
        mConnection = new WebSocketConnection();
        mHeartBeat = new MsgHeartBeat(opcode, callback);
        mOptions = new WebSocketOptions();
    }
    
    /**
     * 启动监听服务
     * @param wsuri 接入地址
     * @param uid 用户id
     * @param handler 连接上的相关事件处理
     */
    public void connect(String wsuri, String uid, WebSocketConnectionHandler handler) {
        mWsuri = wsuri;
        mHandler = handler;
        
        //统一设置重连时间
        mOptions.setReconnectInterval(HEARTBEAT_SECOND * 1000); 
        // After disConnected the connection is null, so connect builds a fresh one and reapplies
        // the id stored by setConnectionId.
        if (mConnection == null) {
            mConnection = new WebSocketConnection();
            mConnection.setConnectionId(mClsId);
        }
        
        try {
            mConnection.connect(mWsuri, mHandler, mOptions);
        } catch (WebSocketException e) {
            ManageLog.Exception(e);
            e.printStackTrace();
        }
    }
    
    public void heartBeat(String cls, String uid) {
        mHeartBeat.set(cls, uid);
        // The interval is fixed at HEARTBEAT_SECOND, and the handler comes from getHandler, so
        // heartbeats run on the connection's handler when it provides one.
        mHeartBeat.keepLoginAlive(HEARTBEAT_SECOND, getHandler());
    }
    
    
    public void setConnectionId(String cls) {
        // Stored so a connection rebuilt in connect receives the same id.
        mClsId = cls;
        if (mConnection != null) {
            mConnection.setConnectionId(cls);
        }
    }
    
    /**
     * 登出
     * @param isLogout 是否发送登出登录
     */
    public void logout(boolean isLogout) {
        // Only stops heartbeats and optionally sends logout; the connection stays open.
        mHeartBeat.dropLogin(isLogout);
    }
    
    /**
     * 注销服务，不能再使用
     */
    private void stopService() {
        // Heartbeats are cancelled without a logout message, then the connection is closed and
        // dropped.
        mHeartBeat.dropLogin(false);
        disConnected();
    }
    
    public boolean isConnected() {
        boolean result = false;
        if (mConnection != null) {
            result = mConnection.isConnected();
        }
        return result;
    }
    
    /**
     * 断开连接
     */
    private void disConnected() {
        if (mConnection != null) {
            mConnection.disconnect();
            // With the field null, later sends log and return, isConnected returns false, and
            // connect creates a new connection.
            mConnection = null;
        }
    }
    
    /**
     * 消除发送队列中的消息
     */
    public void clearMessage() {
        if (mConnection != null) {
            mConnection.clearMessage();
        }
    }
    
    
    public void sendTextMessage(String payload) {
        // Each send method follows this pattern: it forwards only on a live connection, otherwise
        // it drops the payload and logs whether the connection object is missing.
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendTextMessage(payload);
        } else {
            ManageLog.E(TAG, "sendTextMessage payload fail, mConnection is null?=" + (mConnection == null ));
        }
    }

    public void sendBinaryMessage(WebSocketMessage.BufferItem payload) {
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendBinaryMessage(payload);
        } else {
            ManageLog.E(TAG, "sendBinaryMessage payload fail, mConnection is null?=" + (mConnection == null ));
        }
    }

    public void sendPduMessage(Param pdu) {
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendPduMessage(pdu);
        } else {
            ManageLog.E(TAG, "sendPduMessage fail, mConnection is null?=" + (mConnection == null ));
        }
    }

    public void sendBinaryMessage(WebSocketMessage.MessageBuffer buffer) {
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendBinaryMessage(buffer);
        } else {
            ManageLog.E(TAG, "sendBinaryMessage buffer fail, mConnection is null?=" + (mConnection == null ));
        }
    }

    public void sendRawTextMessage(byte[] payload) {
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.sendRawTextMessage(payload);
        } else {
            ManageLog.E(TAG, "sendRawTextMessage fail, mConnection is null?=" + (mConnection == null ));
        }
    }
    
    public WebSocket getWebSocket() {
        return mConnection;
    }

    public Handler getHandler() {
        Handler h = null;
        if (mConnection != null) {
            h = mConnection.getHandler();
        }
        if (h == null) {
            // new Handler() binds to the calling thread's looper, so this fallback needs a caller
            // thread that has one.
            h = new Handler();
        }
        return h;
    }

    public static void distroyConnect() {
        // Covers every opcode slot, 0 to 3.
        for (int i = 0; i < MAX_CODE_CODE; i++) {
            distroyConnect(i);
        }
    }
    
    public static void distroyConnect(int opcode) {
        if (opcode >= 0 && opcode < MAX_CODE_CODE) {
            if (sWSHelpers[opcode] != null) {
                // Clearing the slot after stopping lets the next create for this opcode build a
                // new helper.
                sWSHelpers[opcode].stopService();
                sWSHelpers[opcode] = null;
            }
        }
    }

    /**
     * Values are set by callers through setConnectionState; MsgHeartBeat sends only in
     * S_SUBSCRIBED.
     */
    public enum Connection_State {
        S_NONE,
        S_CONNECTING,
        S_CONNECTED,
        S_SUBSCRIBING,
        S_SUBSCRIBED,
        S_UNSUBSCRIBING,
        S_UNSUBSCRIBED,
        S_DISCONNECTING,
        S_DISCONNECTED,
    }
}
