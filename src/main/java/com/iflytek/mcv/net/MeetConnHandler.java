/*
 * Wraps the shared MeetSender from MsgDirector to connect a class session over a websocket and to
 * send commands, binary pdus and media streams through it. Outgoing pdus pass through isPduCache.
 * While the sender is missing, not alive or not subscribed, they wait in mMircoPdus. Sends through
 * sendSubsendCommand_i or sendBinaryMessage_i, a successful connect and an acknowledgement each
 * flush that queue first, in arrival order. Sent commands that get an id are kept in
 * mSendMircoPdus until onReceiveMsg acknowledges them, and unacknowledged earlier ones are queued
 * again. load must supply an Activity context before connect, disConnect or saveAndConnectWS,
 * which post sender calls to its UI thread.
 */
package com.iflytek.mcv.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.pdu.BasePduReceiver;
import com.iflytek.mcv.pdu.ClassMeetPduReceiver;
import com.iflytek.online.net.MeetReceiver;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.online.net.WebsocketControl;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 主要用于消息的发送、新建链接等。
public class MeetConnHandler implements BaseMeetConnHandler.IMeetConnHandler,
        MeetSender.IMsgSender_Sink, MeetReceiver.IReceiverMsg_Sink {

    /**
     * Set by load; connect, disConnect and saveAndConnectWS cast it to Activity to post work to
     * its UI thread, so it must be an Activity and load must run first.
     */
    private Context mContext = null;
    private ClassMeetPduReceiver mPduReceiver = null;
    /**
     * False until connect runs and again after destroy; saveAndConnectWS uses it to choose between
     * a full connect and a reConnect of the existing sender.
     */
    private boolean mbFirstConn = false;
    protected DownloadFileListener mDownloadSink = null;

    /**
     * Pdus waiting for a usable connection, in send order; sendCachePdus drains it from the front.
     */
    protected MircoPduMemCache mMircoPdus = new MircoPduMemCache();
    /**
     * Commands already sent that got a message id back, in send order, kept until onReceiveMsg
     * matches their id.
     */
    protected MircoPduMemCache mSendMircoPdus = new MircoPduMemCache();
    protected int mMaxMessagePayloadSize = 0;
    protected SocketChannelHandler.IConnection_Sink mConn_Sink = null;
    /**
     * Counts connection failures seen by mConnSink; reset by connect and by a successful connect.
     */
    private int mTryConnectNum = 0;

    protected MeetConnHandler() {
        // Registering here makes the newest handler the one getInstance returns.
        BaseMeetConnHandler.setMeetConnHandler(this);
    }

    public void setConnectionSink(SocketChannelHandler.IConnection_Sink cs) {
        mConn_Sink = cs;
    }

    public static MeetConnHandler create() {
        return new MeetConnHandler();
    }

    /**
     * The handler last created (each constructor registers itself with BaseMeetConnHandler).
     */
    public static MeetConnHandler getInstance() {
        return (MeetConnHandler) BaseMeetConnHandler.getInstance();
    }

    public int getTransportCode() {
        // Falls back to 1 when MsgDirector has no sender.
        return getMeetSender() != null ? getMeetSender().getTransportCode() : 1;
    }

    public ClassMeetPduReceiver getPduReceiver() {
        return mPduReceiver;
    }

    @Override
    public boolean isAlive() {
        return getMeetSender() != null && getMeetSender().isAlive();
    }

    @Override
    public void connect(final WebsocketControl.ISubcribeCallBack callback) {
        // getMeetSender is dereferenced here and below without a null check, so a sender must
        // already exist.
        String log = "connect"
                + ", clsid=" + getMeetSender().getClsId()
                + ",name=" + getMeetSender().getUserName();
        ManageLog.A("sch", log);

        // Each connect builds a fresh download listener and pdu receiver and wires them, with this
        // handler as message and upload sink, into the shared sender before connecting, so events
        // from the new connection reach the new receiver.
        mDownloadSink = new DownloadFileListener();
        mTryConnectNum = 0;
        mPduReceiver = new ClassMeetPduReceiver(this);
        mDownloadSink.setSender(this.getMeetSender());
        this.getMeetSender().setReceiver_Sink(mPduReceiver);
        this.getMeetSender().setReceiverMsg_Sink(this);
        this.getMeetSender().setOnDownloadLister(mDownloadSink);
        this.getMeetSender().setUploadFile(this);
        // mConnSink maps the receiver's connect, close and fail events to connection states and
        // mConn_Sink callbacks.
        mPduReceiver.setConnectListener(mConnSink);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // The state is set on the UI thread just before the connect call, not when connect
                // is called.
                setConnectionState(WebsocketHelper.Connection_State.S_CONNECTING);
                getMeetSender().connect(callback);
            }
        });
        // Set on the calling thread right after posting, so a following saveAndConnectWS takes the
        // reConnect path even if the posted connect has not run yet.
        mbFirstConn = true;
    }

    public MeetSender getMeetSender() {
        return MsgDirector.instance().getMeetSender();
    }

    @Override
    public void disConnect() {
        String log = "disConnect"
                + ", clsid=" + getMeetSender().getClsId()
                + ",name=" + getMeetSender().getUserName();
        ManageLog.A("sch", log);

        // The state changes at once on the calling thread, while the sender's disConnect runs
        // later on the UI thread.
        setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTING);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                MeetSender sender = getMeetSender();
                if (sender != null) {
                    sender.disConnect();
                }
            }
        });
    }

    public void saveAndConnectWS(final String wsurl, String clsid,
                                 String displayname, String meiid, final WebsocketControl.ISubcribeCallBack callback) {
        // Connection parameters are stored on the sender before registerMeet and before either
        // connect path reads them.
        getMeetSender().setClsId(clsid);
        getMeetSender().setWsUrl(wsurl);
        getMeetSender().setMeiId(meiid);

        String log = "saveAndConnectWS"
                + ", wsurl=" + wsurl
                + ",clsid=" + getMeetSender().getClsId()
                + ",name=" + getMeetSender().getUserName()
                + ", meiid: " + meiid;
        ManageLog.A("sch", log);

        registerMeet();
        // First use builds the receivers and connects; after that only the sender reconnects to
        // the new url, keeping the existing receiver wiring.
        if (!mbFirstConn) {
            connect(callback);
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    String logtmp = "reConnect"
                            + ", clsid=" + getMeetSender().getClsId()
                            + ",name=" + getMeetSender().getUserName();
                    ManageLog.A("sch", logtmp);

                    setConnectionState(WebsocketHelper.Connection_State.S_CONNECTING);
                    getMeetSender().reConnect(wsurl, callback);
                }
            });
        }
    }

    public void load(Context context) {
        mContext = context;
        // Registers sender slot 1 for this context with ProxyDirector.
        ProxyDirector.getDirector().registerSender(mContext, 1);
    }

    public void destroy() {
        // Returns to the first-connection state: slot 1 is replaced by a fresh registration, the
        // sender is destroyed and the user identity is applied again, so the next saveAndConnectWS
        // goes through connect.
        mbFirstConn = false;
        ProxyDirector.getDirector().removeSender(1);
        ProxyDirector.getDirector().registerSender(mContext, 1);
        getMeetSender().destroy();
        registerMeet();
    }

    private void registerMeet() {
        // Copies the current user's name, role and uid onto the sender; without a current user the
        // sender keeps its previous values.
        UserInfo user = MircoGlobalVariables.getCurrentUser();
        if (user != null) {
            String uname = user.getDisplayName();
            if (MircoGlobalVariables.isAuthor() && MircoGlobalVariables.getCurrentUser().isTeacher()) {
                // For an author who is a teacher the sent name gets an @ appended, so a display
                // name abc becomes abc@.
                uname = uname + "@";
            }
            getMeetSender().setUserName(uname);
            getMeetSender().setUserRole(user.getRole());
            getMeetSender().setUId(user.getUid());
            getMeetSender().setMaxMessagePayloadSize(mMaxMessagePayloadSize);
        }
    }

    public boolean getFirstConn() {
        return mbFirstConn;
    }

    public void clearMessage() {
        getMeetSender().clearMessage();
    }

    @Override
    public void sendSubClear(String type, String action) {
        // 发送 chat.onsub_clear 清理消息
        WebSocketMessage.BufferItem buffer = ParamCommand.getSubClear("chat.onsub_clear", getMeetSender()
                .getClsId(), action);
        // Goes through the cache check, so when not subscribed the clear command waits in
        // mMircoPdus.
        sendBinaryMessage_i(type, buffer);
        ManageLog.A("WS", "send data, meetconn sendSubClear");
    }

    private boolean isPduCache() {
        MeetSender sender = getMeetSender();
        // True, meaning queue instead of send, when there is no sender, it is not alive, or the
        // state is anything but S_SUBSCRIBED, including S_CONNECTED right after a connect
        // succeeds.
        return sender == null || !sender.isAlive()
                || getConnectionState() != WebsocketHelper.Connection_State.S_SUBSCRIBED;
    }

    public void sendChat(String sortid, JSONObject data, String uid,
                         String role) {
        JSONObject pdu = PduCreator.getChat(sortid, data, uid, role);
        // isCache true is only forwarded to the sender; local queuing in mMircoPdus happens
        // whenever isPduCache holds, whatever this flag.
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), true, role);
    }

    /***
     * 发送开始上传的消息
     *
     * @param status
     */
    public void sendStartUpload(int status) {
        JSONObject josn = new JSONObject();
        try {
            josn.put("cmd", "startupload");
            // On a JSONException the message is still sent with whatever fields were put before
            // it.
            josn.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendChatWithoutCache("chat.msg", josn, "all", "all");
    }


    /***
     * 发送上传百分比的消息
     *
     * @param percent
     */
    public void sendUploadPersent(int percent) {
        JSONObject josn = new JSONObject();
        try {
            josn.put("cmd", "uploadpercent");
            josn.put("percent", percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendChatWithoutCache("chat.msg", josn, "all", "all");
    }

    public void sendChatWithoutCache(String sortid, JSONObject data, String uid, String role) {
        JSONObject pdu = PduCreator.getChat(sortid, data, uid, role);
        // Differs from sendChat only in the false isCache flag forwarded; it is still queued
        // locally when not subscribed.
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), false, role);
    }

    public void sendSignInMsg(String sortid, JSONObject data, String uid, String role) {
        JSONObject pdu = PduCreator.getChat(sortid, data, uid, role);
        // Same path and flags as sendChatWithoutCache.
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), false, role);
    }

    private String sendSubsendCommand_i(String data, boolean isCache, String role) {
        // Queued pdus go out first so the new command stays behind them; returns the sender's
        // message id, which may be empty.
        sendCachePdus();
        return getMeetSender().sendSubsendCommand(data, isCache, role);
    }

    // 发送消息
    private void sendBinaryMessage_i(String type, WebSocketMessage.BufferItem buffer) {
        if (isPduCache()) {
            // The buffer's bytes are kept and the BufferItem itself is released and recycled by
            // push, so callers must not use it afterwards.
            mMircoPdus.push(type, buffer, true, "all");
        } else {
            sendBinaryMessage_i(buffer);
        }
    }

    private void sendBinaryMessage_i(WebSocketMessage.BufferItem buffer) {
        // Flushes the queue first so this buffer keeps its place after older pdus.
        sendCachePdus();
        getMeetSender().sendBinaryMessage(buffer);
    }

    public void sendCachePdus() {
        MeetSender sender = getMeetSender();
        // Drains in FIFO order while the sender stays alive; it does not require S_SUBSCRIBED.
        // Binary items are rebuilt into a pooled buffer from the stored bytes and size, and
        // command items are resent with their stored isCache and role. If the sender stops being
        // alive midway, the rest stay queued.
        while (sender != null && mMircoPdus.size() > 0 && sender.isAlive()) {
            MircoPduMemCache.MircoPduItem item = mMircoPdus.pop();
            if (item.Buffer != null) {
                WebSocketMessage.BufferItem buffer = ParamPool.obtainBuffer(item.Buffer, item.BufferSize);
                getMeetSender().sendBinaryMessage(buffer);
            } else {
                getMeetSender().sendSubsendCommand(item.Data, item.isCache, item.Role);
            }
        }
    }

    @Override
    public void sendUploadFinish(String type, String id, String md5,
                                 boolean isRecvFile, String role) {
        HashMap<String, String> map = new HashMap<>();
        // The short overload fills the four extra upload fields with empty strings and otherwise
        // follows the long one.
        map.put("username", "");
        map.put("docid", "");
        map.put("filetype", "");
        map.put("index", "");
        JSONObject pdu = PduCreator.getUploadFinish(type, md5, id, isRecvFile, map, role);
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), true, role);
    }

    @Override
    public void sendUploadFinish(String type, String id, String md5,
                                 String username, String docid, String filetype, String index, boolean isRecvFile, String role) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("docid", docid);
        map.put("filetype", filetype);
        map.put("index", index);
        JSONObject pdu = PduCreator.getUploadFinish(type, md5, id, isRecvFile, map, role);
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), true, role);
    }

    @Override
    public void sendStartContent() {
    }

    @Override
    public void sendEndContent() {
    }

    @Override
    public void setConnectionState(WebsocketHelper.Connection_State value) {
        // With no sender the change is dropped, and getConnectionState then reports S_NONE.
        if (getMeetSender() != null)
            getMeetSender().setConnectionState(value);
    }

    @Override
    public WebsocketHelper.Connection_State getConnectionState() {
        return getMeetSender() != null ? getMeetSender().getConnectionState()
                : WebsocketHelper.Connection_State.S_NONE;
    }

    @Override
    public String getUId() {
        return getMeetSender().getUId();
    }

    @Override
    public String getClsId() {
        return getMeetSender().getClsId();
    }

    @Override
    public void sendOpenStream(String streamName, String uId, String streamJson, boolean isRecv) {
        WebSocketMessage.BufferItem content = ParamCommand.getOpenStream(streamName, uId, streamJson, isRecv);
        // Open, get and close stream requests are queued like other binary pdus when not
        // subscribed.
        sendBinaryMessage_i(WebsocketControl.COMMAND_TYPE.wb.name(), content);
        ManageLog.A("WS", "sendOpenStream, uId: " + uId + ", streamJson: " + streamJson);
    }

    @Override
    public void sendGetStream(String streamId, String uId) {
        WebSocketMessage.BufferItem content = ParamCommand.getGetStream(streamId, uId);
        sendBinaryMessage_i(WebsocketControl.COMMAND_TYPE.wb.name(), content);
        ManageLog.A("WS", "sendGetStream, uId: " + uId + ", streamId: " + streamId);
    }

    @Override
    public void sendCloseStream(String streamId) {
        WebSocketMessage.BufferItem content = ParamCommand.getCloseStream(streamId);
        sendBinaryMessage_i(WebsocketControl.COMMAND_TYPE.wb.name(), content);
        ManageLog.A("WS", "sendOpenStream, streamId: " + streamId);
    }

    @Override
    public void sendStream(String streamId, byte[] head, int headSize, byte[] body, int bodyOffset, int bodySize) {
        WebsocketHelper.Connection_State stat = getConnectionState();
        // Stream data is never queued. With no sender, or while disconnecting or disconnected, it
        // is dropped without a log. In any other state but S_SUBSCRIBED it is dropped with a log
        // line.
        if (stat != WebsocketHelper.Connection_State.S_DISCONNECTING
                && stat != WebsocketHelper.Connection_State.S_DISCONNECTED
                && getMeetSender() != null) {
            if (stat == WebsocketHelper.Connection_State.S_SUBSCRIBED) {
                WebSocketMessage.MessageBuffer buffer = ParamCommand.getSendStream(streamId, head, headSize, body,
                        bodyOffset, bodySize);
                getMeetSender().sendBinaryMessage(buffer);
            } else {
                ManageLog.A("WS", "sendStream, streamId: " + streamId + ", stat: " + stat);
            }
        }
    }

    @Override
    public void notifyOpenStream(String streamId, String streamName, String clsId, String uId, String action,
                                 String data, String role) {
        JSONObject pdu = PduCreator.getNotifyOpenStream(streamId, streamName, clsId, uId, action, data);
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), true, role);
    }

    @Override
    public void notifyCloseStream(String streamName, String streamId, String role) {
        JSONObject pdu = PduCreator.getNotifyCloseStream(streamName, streamId);
        sendSubsendCommand_i(WebsocketControl.COMMAND_TYPE.wb.name(), pdu.toString(), true, role);
    }

    @Override
    public void sendSetChanndel(String streamId, String uId, int channel) {
        WebSocketMessage.BufferItem content = PduCreator.getSetChannel(streamId, uId, channel);
        sendBinaryMessage_i(WebsocketControl.COMMAND_TYPE.wb.name(), content);
    }

    private void sendSubsendCommand_i(String from, String data, boolean isCache, String role) {
        // A queued pdu gets no id and is not tracked. A sent one is tracked in mSendMircoPdus
        // under its id, but only when the sender returns a non-empty id.
        if (isPduCache()) {
            mMircoPdus.push(from, data, isCache, role);
            ManageLog.A("meet", "sendSubsendCommand_i, cache pdu: " + data);
        } else {
            String id = sendSubsendCommand_i(data, isCache, role);
            if (!TextUtils.isEmpty(id)) {
                MircoPduMemCache.MircoPduItem item = mSendMircoPdus.push(from, data, isCache, role);
                item.Id = id;
            }
        }
    }

    public void sendBinaryMessage(String from, WebSocketMessage.BufferItem buffer) {
        sendBinaryMessage_i(from, buffer);
    }

    @Override
    public void sendSubsendCommand(String owner, String data, boolean isCache, String role) {
        sendSubsendCommand_i(owner, data, isCache, role);
    }

    // 发送压缩的 pdu
    public void sendSubsendGzipCommand(String owner, String data, boolean isCache, String role) {
        // Mirrors sendSubsendCommand_i but sends compressed and does not flush mMircoPdus first;
        // if it is queued instead, sendCachePdus later resends its data through the plain command
        // call.
        if (isPduCache()) {
            mMircoPdus.push(owner, data, isCache, role);
            ManageLog.A("meet", "sendSubsendCommand_i, cache pdu: " + data);
        } else {
            String id = getMeetSender().sendSubsendGzipCommand(data, isCache, role);
            if (!TextUtils.isEmpty(id)) {
                MircoPduMemCache.MircoPduItem item = mSendMircoPdus.push(owner, data, isCache, role);
                item.Id = id;
            }
        }
    }

    @Override
    public void onReceiveMsg(String msgId) {
        // Example: tracked ids A, B, C and msgId B; receive returns A and removes A and B, C stays
        // tracked, and A is appended to mMircoPdus and resent. A null list means nothing is
        // requeued and no flush happens.
        List<MircoPduMemCache.MircoPduItem> lst = mSendMircoPdus.receive(msgId);
        if (lst != null) {
            for (MircoPduMemCache.MircoPduItem item : lst) {
                mMircoPdus.push_back(item);
            }
            sendCachePdus();
        }
    }

    // 连接状态的监听，连接成功了需要给套接字转发对应的连接成功消息，连接关闭了也需要转发
    private BasePduReceiver.IConnectListener mConnSink = new BasePduReceiver.IConnectListener() {
        @Override
        public void onConnectSuccess() {
            // Resets the retry count and flushes queued pdus; the flush only needs the sender
            // alive, so queued items can go out already in S_CONNECTED.
            setConnectionState(WebsocketHelper.Connection_State.S_CONNECTED);
            mTryConnectNum = 0;
            if (mConn_Sink != null)
                mConn_Sink.ConnectSuccess(MeetConnHandler.this);
            sendCachePdus();
        }

        @Override
        public void onConnectClose() {
            setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTED);
            if (mConn_Sink != null)
                mConn_Sink.onConnectClose(MeetConnHandler.this);
        }

        @Override
        public void onConnectFail() {
            // With a sink set, the first three failures (counter 0, 1, 2) are ignored, and the
            // fourth and later ones set S_DISCONNECTED and report ConnectFail. Without a sink the
            // counter does not advance, because of short-circuit evaluation.
            if (mConn_Sink != null && mTryConnectNum++ >= 3) {
                setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTED);
                mConn_Sink.ConnectFail(MeetConnHandler.this);
            }
        }
    };
}
