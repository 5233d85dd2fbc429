/*
 * Keeps one meeting or class session over a websocket: it owns a WebsocketControl that does the
 * sending and a MeetReceiver that handles incoming data, and turns user actions into JSON or
 * binary commands. connect, reConnect and disConnect lock on the instance and run connect_i and
 * disConnect_i. connect_i builds the receiver once, wires the stored sinks and listeners into it,
 * then builds a new control and connects with the prefixed class and user ids. An upload goes
 * through uploadFile: it records the file's role and type in the downloader's file table,
 * registers a per-id listener, then waits briefly for the link in sendUploadReq. Almost every send
 * checks canSend first and otherwise only logs, so commands issued while disconnected are dropped.
 */
package com.iflytek.online.net;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetSender implements WebsocketControl.IMsgSender {

    private Context mContext;
    /**
     * Default role. sendEndContent forwards only while this equals "teacher", and subscribe
     * messages carry it.
     */
    private String mUserRole = "teacher";
    private String mUserName = "";
    /**
     * Room id. getClsId joins it after sClsPrefix. The constructor replaces it with
     * IniUtils.getString under key ws_id, passing the initial empty value as the second argument.
     */
    public String WS_ID = "";
    protected static final String ws_id = "meet_id";
    /**
     * Server address that connect() uses. The constructor replaces it from the ini key ws_url,
     * passing this literal along, and reConnect overwrites it with the new uri.
     */
    public String WS_URL = "ws://203.0.113.10:81/chat";
    protected static final String ws_url = "meet_url";
    protected static final String TAG = "debug";

    /**
     * Prefixes put in front of WS_ID and mUId. Both start as "m_" and their setters affect only
     * later connects and sends.
     */
    private String sClsPrefix = "m_";
    private String sUserPrefix = "m_";
    private String mUId = "";
    private String mMeiId = "";
    /**
     * Null until the first connect_i and set back to null by disConnect_i. Most methods test it or
     * canSend before use.
     */
    private WebsocketControl control = null;
    private int mOpCode = 0;
    /**
     * isAlive needs this true. disConnect_i sets it false before anything else so isAlive stops
     * reporting a live link.
     */
    private boolean mAlive = false;
    /**
     * Read only when the receiver is first constructed in connect_i. Changing it through
     * setClassPrefix after that does not reach the existing receiver.
     */
    private boolean mIsSubsCast = false;
    /**
     * One instance for the sender's whole life. It is handed to each new control and handed again
     * in reset.
     */
    private UploadListeners mUploadListeners = new UploadListeners();
    private FileDownloader.IDownloadLister mDownloadFileListener = null;
    private MeetReceiver mMeetReceiver = null;
    private MeetReceiver.IReceiver_Sink mReceiver_Sink = null;
    private MeetReceiver.IReceiverMsg_Sink mReceiverMsg_Sink = null;
    /**
     * Zero until set. It is copied into a control only when connect_i creates one, so it must be
     * set before connecting.
     */
    private int mMaxMessagePayloadSize = 0;
    private IMsgSender_Sink mMsgSender_Sink = null;

    public void setUserRole(String value) {
        mUserRole = value;
    }

    @Override
    public void setSessionId(String id) {
        // No control means no session, so the call does nothing until connect_i has built one.
        if (control != null) {
            control.setSessionId(id);
        }
    }

    public String getSessionId() {
        // Returns "" when there is no control. The 5-second connect check treats that as failure.
        String id = "";
        if (control != null) {
            id = control.getSessionId();
        }
        return id;
    }

    public String getUserRole() {
        return mUserRole;
    }

    public void setUserName(String value) {
        mUserName = value;
    }

    public String getUserName() {
        return mUserName;
    }

    @Override
    public void setUserIdPerfix(String perfix) {
        sUserPrefix = perfix;
    }

    @Override
    public void setClassPrefix(String prefix, boolean cast) {
        sClsPrefix = prefix;
        mIsSubsCast = cast;
    }

    public String getClassPrefix() {
        return sClsPrefix;
    }

    @Override
    public int getOpCode() {
        return mOpCode;
    }

    public String getClsId() {
        // For example, prefix "m_" and WS_ID "1024" give "m_1024". The result is computed on each
        // call, so prefix or id changes show at once in logs and commands.
        return sClsPrefix + WS_ID;
    }

    public MeetSender(Context ctx, int opcode) {
        mContext = ctx;
        // The opcode is stored before connecting because connect_i passes it to control.connect.
        mOpCode = opcode;
        WS_ID = getWsId();
        WS_URL = getWsUrl();
    }

    public void setWsUrl(String value) {
        // Only the next connect() uses it. A control that is already open keeps its own URL.
        WS_URL = value;
    }

    public void setClsId(String value) {
        // Changes what getClsId returns right away, but the server only sees it on the next
        // connect or subscribe.
        WS_ID = value;
    }

    public void setUId(String value) {
        mUId = value;
    }

    public void setMeiId(String value) {
        mMeiId = value;
    }

    // need add prefix
    public String getUId() {
        // An unset id stays "" instead of becoming a bare prefix. For example, "m_" and "42" give
        // "m_42".
        return TextUtils.isEmpty(mUId) ? "" : (sUserPrefix + mUId);
    }

    public void setOnDownloadLister(FileDownloader.IDownloadLister listener) {
        mDownloadFileListener = listener;
        // The receiver exists only after the first connect; before that the listener is stored and
        // applied when connect_i builds the receiver. An existing receiver keeps its downloader and
        // file table.
        if (mMeetReceiver != null) {
            mMeetReceiver.setOnFileListener(mDownloadFileListener);
        }
    }

    public void setConnectionState(WebsocketHelper.Connection_State value) {
        if (control != null) {
            // Ignored while there is no control.
            control.setConnectionState(value);
        }
    }

    public WebsocketHelper.Connection_State getConnectionState() {
        // Reports S_NONE before the first connect and after a disconnect.
        return control != null ? control.getConnectionState() : WebsocketHelper.Connection_State.S_NONE;
    }

    public UploadListeners getUploadListeners() {
        return mUploadListeners;
    }

    public Context getContext() {
        return mContext;
    }

    public void destroy() {
        // Drops only the receiver reference. The control stays open, and getDownloader and
        // getUploadInfo return null until connect_i builds a new receiver.
        mMeetReceiver = null;
    }

    public void setOnUploadLister(WebsocketControl.IUploadFileListener listener) {
        mUploadListeners.setOnUploadFileListener(listener);
    }

    public void removeOnUploadLister(WebsocketControl.IUploadFileListener listener) {
        mUploadListeners.removeOnUploadLister(listener);
    }

    @Override
    public void setReceiver_Sink(MeetReceiver.IReceiver_Sink sink) {
        // Stored so that connect_i can apply it to a receiver built later, and pushed at once to
        // any existing receiver.
        mReceiver_Sink = sink;
        if (mMeetReceiver != null) {
            mMeetReceiver.setReceiver_Sink(sink);
        }
    }

    @Override
    public void setReceiverMsg_Sink(MeetReceiver.IReceiverMsg_Sink sink) {
        // Same store-and-forward pattern as setReceiver_Sink. connect_i applies both sinks again
        // on every rebuild.
        mReceiverMsg_Sink = sink;
        if (mMeetReceiver != null) {
            mMeetReceiver.setReceiverMsg_Sink(sink);
        }
    }

    public FileDownloader getDownloader() {
        // Null before the first connect and after destroy. Upload bookkeeping in uploadFile,
        // upload and onUploadFinish is then skipped.
        return mMeetReceiver == null ? null : mMeetReceiver.getDownloader();
    }

    public int getTransportCode() {
        // Falls back to 1 when there is no control.
        return control != null ? control.getTransportCode() : 1;
    }

    // 连接通信协议
    /**
     * 连接服务器
     * 
     * @param sub_callback
     *            连接回调
     */
    @Override
    public void connect(WebsocketControl.ISubcribeCallBack sub_callback) {
        synchronized (this) {
            // Connects to whatever WS_URL holds at this moment, either the ini value, a setWsUrl
            // value or the last reConnect uri.
            connect_i(WS_URL, sub_callback);
        }
    }

    // 中断连接
    /**
     * 中断服务器的连接
     */
    @Override
    public void disConnect() {
        synchronized (this) {
            disConnect_i();
        }
    }

    /**
     * 连接指定的服务器
     * 
     * @param uri
     *            服务器地址
     * @param sub_callback
     *            连接回调
     */
    @Override
    public void reConnect(String uri, WebsocketControl.ISubcribeCallBack sub_callback) {
        synchronized (this) {
            // Tears the old link down first, which sends the end-content message for a teacher,
            // then connects. WS_URL is updated afterwards so later connect() calls reuse the new
            // address.
            disConnect_i();
            connect_i(uri, sub_callback);
            WS_URL = uri;
        }
    }

    /**
     * 发送和接收数据缓存大小
     * 
     * @param size
     *            缓存大小
     */
    public void setMaxMessagePayloadSize(int size) {
        // Applied only to controls that connect_i creates after this call.
        mMaxMessagePayloadSize = size;
    }

    private void connect_i(String uri, WebsocketControl.ISubcribeCallBack sub_callback) {
        // Clears the old session id so the timed check below sees only an id set by the new
        // attempt.
        setSessionId("");
        // A control open on a different address is closed, which makes canSend false so a new
        // control is built for uri.
        if (control != null && !control.getWsUrl().equals(uri)) {
            disConnect_i();
        }

        // If the current control can already send, nothing is rebuilt, and sub_callback is neither
        // given to the receiver nor timed.
        if (!canSend()) {
            // The receiver is reused across reconnects, so its downloader and file table survive.
            // The sinks and listeners are set again because they may have changed since.
            if (mMeetReceiver == null) {
                mMeetReceiver = new MeetReceiver(mIsSubsCast);
            }
            mMeetReceiver.setReceiver_Sink(mReceiver_Sink);
            mMeetReceiver.setReceiverMsg_Sink(mReceiverMsg_Sink);
            mMeetReceiver.setSender(this);
            mMeetReceiver.setOnFileListener(mDownloadFileListener);
            mMeetReceiver.setSubscibeCallback(sub_callback);
            mMeetReceiver.setMeiId(mMeiId);

            // Every connect that gets here builds a fresh control. Listeners, URL and payload size
            // go in before connect so they are in place for the first message.
            control = new WebsocketControl(mContext);
            control.setReceiveListener(mMeetReceiver);
            control.setWsUrl(uri);
            control.setUploadListeners(mUploadListeners);
            control.setMaxMessagePayloadSize(mMaxMessagePayloadSize);
            // Class and user ids are computed here, so prefixes, WS_ID and mUId must be set before
            // connecting.
            control.connect(getClsId(), getUId(), mOpCode, mMeetReceiver);

            // 5 秒内未拿到 session id 则视为连接失败
            if (sub_callback != null) {
                // The check runs on the callback's handler and reads the session id through
                // whichever control is current then. It only reports failure and does not close
                // the link.
                sub_callback.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (TextUtils.isEmpty(getSessionId())) {
                            sub_callback.onFailed(MeetSender.this);
                        }
                    }
                }, 5000L);
            }
        }
    }

    private void disConnect_i() {
        // Order matters here: liveness goes false first, the end-content message goes out while
        // the control still exists, then the control is closed and dropped.
        setAlive(false);
        // send end content
        sendEndContent();
        if (control != null) {

            control.disConnect();

            control = null;

            reset();
        }
    }

    public MeetReceiver getReceiver() {
        return mMeetReceiver;
    }

    public WebsocketControl getConnection() {
        return control;
    }

    /**
     * 获取服务器id，从配置文件ini中获取
     * 
     * @return 服务器id
     */
    private String getWsId() {
        // Runs from the constructor, when WS_ID still holds its initial value.
        String wsId = IniUtils.getString(ws_id, WS_ID);
        return wsId;
    }

    /**
     * 获取服务 URL
     * 
     * @return 服务器URL
     */
    private String getWsUrl() {
        // Runs from the constructor, when WS_URL still holds its declared literal.
        String url = IniUtils.getString(ws_url, WS_URL);
        return url;
    }

    private boolean canSend() {
        boolean result = false;
        // True only with a control that reports it can send. Each false result writes an error
        // log, so polling loops log on every pass.
        if (control != null && control.canSend()) {
            result = true;
        } else {
            ManageLog.E("can not send", "无法发送数据");
        }
        return result;
    }

    public boolean getcanSend() {
        return canSend();
    }

    public WebsocketControl.Pair getValue(String md5) {
        // Returns null while no data can be sent, even if the control exists.
        if (!canSend()) {
            return null;
        } else {
            return control.getValue(md5);
        }
    }

    public void removeValue(String md5) {
        // Needs only a control, not a live link.
        if (control != null) {
            control.removeValue(md5);
        }
    }

    // through websocket to send command
    public void sendUploadReq(String id, String path_or_content, String type) {
        // 等待连接建立
        for (int i = 0; !canSend() && i < 200; i++) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // An empty id goes to the failure path even when connected. The receiver sink hears about
        // the request before the control sends it.
        if (canSend() && !TextUtils.isEmpty(id)) {
            if (mReceiver_Sink != null) {
                mReceiver_Sink.notifySendUploadReq(id, path_or_content, type);
            }
            control.sendUploadReq(id, path_or_content, type);
        } else {
            if (mUploadListeners != null) {
                // Listeners get the failure at once, so a callback registered by uploadFile fires
                // before uploadFile returns.
                mUploadListeners.onFailedUpload(id, path_or_content, "NOT_CONNECTION_SERVICE");
            }
        }
    }

    public static final String CLASSID_PERFIX = "m_";

    public void sendDownload(String classid, String userid, String id, int offset) {
        // Dropped silently when the link is down. offset is passed so a download can continue from
        // a byte position.
        if (canSend())
        {
            ManageLog.A(TAG, "sendDownload cls: " + classid + ", uid: " + userid + ", id: " + id + ", offset: " + offset);
            WebSocketMessage.BufferItem buffer;
            buffer = ParamCommand.getDownloadBytes("chat.ondownload", classid, userid, id, offset);
            control.sendBinaryMessage(buffer);
        }
    }

    public boolean upload(String path, int offset, String id) {
        boolean result = true;
        if (!canSend()) {
            if (mUploadListeners != null) {
                mUploadListeners.onFailedUpload(id, path, "NOT_CONNECTION_SERVICE");
            }
            result = false;
        } else {
            // Without a file-table entry for id, for example when there is no downloader, the
            // upload goes out as role "broadcast", not a received file, type pdf.
            boolean isRecvFile = false;
            String role = "broadcast";
            WebsocketControl.COMMAND_TYPE docType = WebsocketControl.COMMAND_TYPE.pdf;
            DownloadFiles.UploadInfo info = getUploadInfo(id);
            if (info != null) {
                role = info.Role;
                isRecvFile = info.IsRecvFile;
                docType = info.DocType;
            }
            ManageLog.A("upload", "file path=" + path + ",upload id: " + id + ", offset: " + offset);
            // Returns false when disconnected, after the listeners are told. Otherwise it returns
            // what the control returns.
            result = control.upload(docType, path, offset, id, role, isRecvFile);
        }
        return result;
    }

    public String sendSubsendGzipCommand(String content, boolean isCache, String role) {
        // Like the other sendSubsend* wrappers, it returns "" when nothing was sent.
        String result = "";
        if (!canSend()) {
            ManageLog.A("WS", "can't send data, " + content);
        } else {
            ManageLog.A("WS", "send data:  clsid=" + getClsId() + "," + content);
            result = control.sendSubsendGzipCommand(content, isCache, role);
        }
        return result;
    }

    public void sendBinaryMessage(WebSocketMessage.BufferItem payload) {
        if (!canSend()) {
            // The log shows at most the first 25 bytes, and fewer for a short payload so the read
            // stays inside the body. Bytes are decoded with the platform charset.
            int len = Math.min(25, payload.getLength());
            ManageLog.A("WS", "can't send bufer, data: " + new String(payload.body, 0, len));
        } else {
            control.sendBinaryMessage(payload);
        }
    }

    public void sendBinaryMessage(WebSocketMessage.MessageBuffer buffer) {
        if (!canSend()) {
            ManageLog.A("WS", "can't send bufer");
        } else {
            control.sendBinaryMessage(buffer);
        }
    }

    public void clearMessage() {
        if (control != null) {
            control.clearMessage();
        }
    }

    @Override
    public void reset() {
        if (control != null) {
            control.clearCommandMap();
            control.clearUploadFileListeners();
            control.setUploadListeners(mUploadListeners);
        }
    }

    protected void setAlive(boolean value) {
        mAlive = value;
    }

    public String sendSubsendCommand(JSONObject js, boolean isCache, String role) {
        String result = "";
        if (!canSend()) {
            ManageLog.A("WS", "can't send data, " + js.toString());
        } else {
            ManageLog.A("WS", "send data,clsid=" + getClsId() + "," + js.toString());
            result = control.sendSubsendCommand(js.toString(), isCache, role);
        }
        return result;
    }

    public String sendSubsendCommand(String content, boolean isCache, String role) {
        String result = "";
        if (!canSend()) {
            ManageLog.A("WS", "can't send data, " + content);
        } else {
            ManageLog.A("WS", "send data, clsid=" + getClsId() + "," + content);
            result = control.sendSubsendCommand(content, isCache, role);
        }
        return result;
    }

    public String sendSubsendCommandNoCache(String content, String role) {
        String result = "";
        if (!canSend()) {
            ManageLog.A("WS", "can't send data, " + content);
        } else {
            ManageLog.A("WS", "send data,  clsid=" + getClsId() + "," + content);
            result = control.sendSubsendCommandNoCache(content, role);
        }
        return result;
    }

    public void sendSubScribeBytes(String meiid, boolean isSubsCast, long tm) {
        String command = "chat.onsubscribe";
        WebSocketMessage.BufferItem buffer;
        // The buffer is built before the connection check, so it is thrown away when the link is
        // down. It carries the class id, role, prefixed user id, user name, the meeting id, the
        // cast flag and tm.
        buffer = ParamCommand.getSubScribeBytes(command, getClsId(), getUserRole(), getUId(), getUserName(), meiid, isSubsCast, tm);

        if (!canSend()) {
            ManageLog.A("WS", "can't send subScribe data, " + "clsid: " + getClsId() + ", role: " + getUserRole() + ", uid: " + getUId() + ", user_name: " + getUserName());
        } else {
            sendBinaryMessage(buffer);
            ManageLog.A("WS", "send subScribe data, " + "clsid: " + getClsId() + ", role: " + getUserRole() + ", uid: " + getUId() + ", user_name: " + getUserName());
        }
    }

    // 发送进行评分的命令
    public void sendQuestionResult(String json) {
        // Goes out cached and addressed to "all".
        sendSubsendCommand(json, true, "all");
    }

    public interface IUploadCallBack {
        /**
         * UploadFileCallBack passes the upload id as the first argument.
         */
        public void onSuccess(String type, String path);

        public void onFailed(String type, String path, String reason);

        public boolean onCancel(String type, String path);
    }

    public BatchUpload.FileUploadInfo uploadFile(
            String path, String id, final WebsocketControl.COMMAND_TYPE docType, IUploadCallBack callback) {
        // Defaults the role to "broadcast".
        return uploadFile(path, "broadcast", id, docType, callback);
    }

    public BatchUpload.FileUploadInfo uploadFile(String path,
            String role, String id, final WebsocketControl.COMMAND_TYPE docType, IUploadCallBack callback) {
        // The received-file flag is true only for roles "broadcast" and "all". For example, role
        // "wb" gives false.
        return uploadFile(path, role, id, role.equals("broadcast") || role.equals("all"), docType, callback);
    }

    public BatchUpload.FileUploadInfo uploadFile(String path,
            String role, String id, boolean isRecvFile, final WebsocketControl.COMMAND_TYPE docType, IUploadCallBack callback) {
        // Defaults the data type sent with the upload request to "file".
        return uploadFile(path, role, id, isRecvFile, "file", docType, callback);
    }

    public BatchUpload.FileUploadInfo uploadFile(String path,
            String role, String id, boolean isRecvFile, String dataType, final WebsocketControl.COMMAND_TYPE docType, IUploadCallBack callback) {
        // The entry goes in before the request so that upload() can look up the role, type and
        // received flag for this id.
        if (getDownloader() != null) {
            getDownloader().getFiles().put(id, role, docType, isRecvFile);
        }
        if (callback != null) {
            // The listener is registered before the request is sent so that events arriving right
            // away are caught.
            UploadFileCallBack fc = new UploadFileCallBack(id, isRecvFile, callback);
            setOnUploadLister(fc);
        }

        ManageLog.Action("sendUploadReq uploadFile id: " + id + ", time: "
                + System.currentTimeMillis());
        // May block for up to about 2 seconds while waiting for the link.
        sendUploadReq(id, path, dataType);

        // Returns a value built from the prefixed user id, the upload id and the path, whether the
        // request went out or not.
        return FileDownloader.buildFileMd5(getUId(), id, path, "");
    }

    /**
     * Reacts only to events for its own upload id and returns false for any other id. mRole stays
     * "all", so every finish message it sends uses that role.
     */
    class UploadFileCallBack implements WebsocketControl.IUploadFileListener {
        private boolean mIsRecv = false;
        private String mId = "";
        private IUploadCallBack mCallBack = null;
        private String mRole = "all";

        public UploadFileCallBack(String id, boolean isRecv, IUploadCallBack callback) {
            mId = id;
            mCallBack = callback;
            mIsRecv = isRecv;
        }

        public boolean onSuccess(String md5, String id, String path, String source_type, String reason) {
            if (!mId.equals(id)) {
                return false;
            }
            // On success it sends the finish message if a sink is set, drops the file-table entry,
            // unregisters itself, and only then calls the user callback.
            sendUploadFinish(source_type, id, md5, mIsRecv, mRole);
            onUploadFinish(id);
            removeOnUploadLister(this);
            if (mCallBack != null) {
                mCallBack.onSuccess(id, path);
            }
            return true;
        }

        public boolean onFailed(String id, String path, String reason) {
            if (!mId.equals(id)) {
                return false;
            }
            // On failure no finish message is sent, but the entry and the listener are still
            // removed.
            onUploadFinish(id);
            removeOnUploadLister(this);
            if (mCallBack != null) {
                mCallBack.onFailed(id, path, reason);
            }
            return true;
        }

        @Override
        public boolean onCancel(String id, String path) {
            if (!mId.equals(id)) {
                return false;
            }
            // The user callback decides whether to cancel. Without one the answer is false.
            if (mCallBack != null) {
                return mCallBack.onCancel(id, path);
            }
            return false;
        }

        public boolean onFailed(String reason) {
            // A failure with only a reason is ignored by this listener.
            return false;
        }

        @Override
        public boolean onUpdate(int total, int current) {
            // Accepts progress for any upload, since no id is given.
            return true;
        }

        @Override
        public boolean onData(String id, String path, long part_size) {
            if (!mId.equals(id)) {
                return false;
            }
            return true;
        }
    }

    public interface IMsgSender_Sink {
        void sendStartContent();

        void sendUploadFinish(String type, String id, String md5, String userName, String docid, String filetype, String index, boolean isRecv, String role);

        void sendUploadFinish(String type, String id, String md5, boolean isRecv, String role);

        @Deprecated
        void sendEndContent();
    }

    public void setUploadFile(IMsgSender_Sink sink) {
        // Without a sink, the start, end and finish messages are dropped.
        mMsgSender_Sink = sink;
    }

    public void sendStartContent() {
        if (mMsgSender_Sink != null) {
            mMsgSender_Sink.sendStartContent();
        }
    }

    public void sendEndContent() {
        // Only a teacher sends end content, and disConnect_i calls this even when there is no
        // control.
        if (mMsgSender_Sink != null && mUserRole.equals("teacher")) {
            mMsgSender_Sink.sendEndContent();
        }
    }

    public void sendUploadFinish(String type, String id, String md5, boolean isRecv, String role) {
        if (mMsgSender_Sink != null) {
            mMsgSender_Sink.sendUploadFinish(type, id, md5, isRecv, role);
        }
    }

    public void sendUploadFinish(String type, String id, String md5, String userName, String docid, String filetype, String index, boolean isRecv, String role) {
        if (mMsgSender_Sink != null) {
            mMsgSender_Sink.sendUploadFinish(type, id, md5, userName, docid, filetype, index, isRecv, role);
        }
    }

    @Override
    public void onUploadFinish(String id) {
        if (getDownloader() != null) {
            // Removes the id's entry so later lookups fall back to the defaults used in upload and
            // getUploadDocType.
            getDownloader().getFiles().remove(id);
        }
    }

    public String getUploadDocType(String id) {
        // Returns "pdf" when there is no entry or no downloader.
        String type = WebsocketControl.COMMAND_TYPE.pdf.name();
        DownloadFiles.UploadInfo info = getUploadInfo(id);
        if (info != null) {
            type = info.DocType.name();
        }

        return type;
    }

    public DownloadFiles.UploadInfo getUploadInfo(String id) {
        return getDownloader() == null ? null : getDownloader().getFiles().get(id);
    }

    // ui for remmber image'w and h
    public void setContentSize(int w, int h) {
        Utils.setRecordW(w);
        Utils.setRecordH(h);
    }

    public boolean isAlive() {
        boolean isCansend = false;
        // True only when control and receiver both exist, the receiver is alive, mAlive is set and
        // the control can send. These are checked in that order, and the first failing check is
        // logged.
        if (control != null && mMeetReceiver != null) {
            if (!mMeetReceiver.isAlive()) {
                ManageLog.D("WS", "isAlive, mMeetReceiver.isLive==false, cls: " + getClsId() + ", uid: " + getUId());
            }

            else if (!mAlive) {
                ManageLog.D("WS", "isAlive, mAlive==false, cls: " + getClsId() + ", uid: " + getUId());
            } else {
                isCansend = control.canSend();
                if (!isCansend) {
                    ManageLog.D("WS", "isAlive, canSend: " + isCansend + ", cls: " + getClsId() + ", uid: " + getUId());
                }
            }
        } else {
            ManageLog.D("WS", "isAlive, control==null ||mMeetReceiver == null, cls: " + getClsId() + ", uid: " + getUId());
        }
        return isCansend;
    }

    public void sendControl(String type, String qtype) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the command is still sent with the fields put so
        // far. The same holds for every builder below.
        try {
            jsonObject.put("sortid", "control");
            jsonObject.put("type", type);
            jsonObject.put("qtype", qtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(jsonObject.toString(), true, "all");
    }

    public void sendSyncScaleCommand(String url, String scale, String x, String y, String isZoom) {

        JSONObject js = new JSONObject();
        try {
            // page carries the URL, and p1 to p4 carry scale, x, y and the zoom flag.
            js.put("sortid", "cls.syncdoc");
            js.put("type", WebsocketControl.COMMAND_TYPE.cls.name());
            js.put("method", "syncscale");
            js.put("page", url);
            js.put("p1", scale);
            js.put("p2", x);
            js.put("p3", y);
            js.put("p4", isZoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendSubsendCommand(js.toString(), true, "all");
    }

    public void sendFunction(String funcname, String p1, String p2, String p3, String p4, String p5) {

        JSONObject js = new JSONObject();
        try {
            js.put("sortid", "cls.syncdoc");
            js.put("type", WebsocketControl.COMMAND_TYPE.cls.name());
            // The method name is supplied by the caller, and all five parameters are always put.
            js.put("method", funcname);
            js.put("p1", p1);
            js.put("p2", p2);
            js.put("p3", p3);
            js.put("p4", p4);
            js.put("p5", p5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(js.toString(), true, "all");
    }

    public void sendLoadUrlCommand(String url, String object, String newBrower) {
        JSONObject js = new JSONObject();
        try {
            js.put("sortid", "cls.syncdoc");
            js.put("type", WebsocketControl.COMMAND_TYPE.cls.name());
            js.put("method", "loadurl");
            // isshow is always the string "true".
            js.put("isshow", "true");
            js.put("page", url);
            js.put("newBrower", newBrower);
            js.put("obj", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(js.toString(), true, "all");
    }

    public void sendClickHTMLCommand(String url, String query) {
        JSONObject js = new JSONObject();
        try {
            js.put("sortid", "cls.syncdoc");
            js.put("type", WebsocketControl.COMMAND_TYPE.cls.name());
            js.put("method", "clickhtml");
            js.put("page", url);
            js.put("index", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(js.toString(), true, "all");
    }

    public void sendReportClose() {
        JSONObject js = new JSONObject();
        try {
            js.put("sortid", "cls.syncdoc");
            js.put("type", WebsocketControl.COMMAND_TYPE.cls.name());
            js.put("method", "reportclose");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(js.toString(), true, "all");
    }

    // 存储主观题
    public void sendQuestion(String id, String type, String qtype, String
            teacherid, String teachername, String answer, String bankid, String bankname) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "ra.savequestion");
            jsonObject.put("type", type);
            jsonObject.put("qtype", qtype);
            jsonObject.put("qid", id);
            jsonObject.put("userid", teacherid);
            jsonObject.put("username", teachername);
            // datecreated is the sender's clock in milliseconds at send time, and other_info is
            // always empty.
            jsonObject.put("datecreated", System.currentTimeMillis());
            jsonObject.put("other_info", "");
            jsonObject.put("answer", answer);
            jsonObject.put("bankid", bankid);
            jsonObject.put("bankname", bankname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(jsonObject.toString(), true, "all");
    }

    // 学生发送答案
    public void sendQuestionResult(String uId, String uName, String qId, String aId, String docType, String
            qtype, String result, JSONArray pic_url) {
        String unKnowname = uName;
        try {
            // The name goes out URL-encoded. UTF-8 is always supported, so the fallback to the raw
            // name should not happen.
            unKnowname = URLEncoder.encode(uName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // 编码失败时使用原始用户名
        }

        // valueOf throws IllegalArgumentException for a name that is not a COMMAND_TYPE constant,
        // and NullPointerException for null. Neither is caught here.
        WebsocketControl.COMMAND_TYPE type = WebsocketControl.COMMAND_TYPE.valueOf(docType);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "ra.saveanswer");
            jsonObject.put("type", type.name());
            jsonObject.put("qtype", qtype);
            jsonObject.put("aid", aId);
            jsonObject.put("qid", qId);
            jsonObject.put("userid", uId);
            jsonObject.put("username", unKnowname);
            jsonObject.put("datecreated", System.currentTimeMillis());
            jsonObject.put("answer", result);
            jsonObject.put("pic_url", pic_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(jsonObject.toString(), true, "all");
    }

    // 发送初始化的功能设置
    public void sendConfigContent(HashMap<String, String> maps) {
        // Does nothing while the link is down, without even a log line.
        if (!canSend()) {
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sortid", "config");
                for (Map.Entry<String, String> entry : maps.entrySet()) {
                    // org.json removes a key when the value put is null, so null map values do not
                    // appear.
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Calls the control directly with caching off instead of going through
            // sendSubsendCommand.
            control.sendSubsendCommand(jsonObject.toString(), false, "all");
        }
    }

    // 发送show  info
    public void sendShowInfo(String info, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "showinfo");
            jsonObject.put("type", type);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No canSend check is made and control is used directly, so this needs an open connection.
        // It is sent uncached to role "wb".
        control.sendSubsendCommand(jsonObject.toString(), false, "wb");

    }

    public void sendOpenPPT(String type, int pptindex){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "openppt");
            jsonObject.put("pptindex", pptindex);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cached, unlike the input and PPT-control commands below, which go out uncached.
        sendSubsendCommand(jsonObject.toString(), true, "all");
    }

    public void sendMouseDownUP(String type, String sortid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller chooses sortid, so one method serves both mouse-down and mouse-up.
            jsonObject.put("sortid", sortid);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendPlayPPT(String type, String sortid, int pptindex, int openmodel){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", sortid);
            jsonObject.put("type", type);
            jsonObject.put("pptindex", pptindex);
            jsonObject.put("openmodel", openmodel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendPrtScr(String type, int wp, int hp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "prtscr");
            jsonObject.put("type", type);
            jsonObject.put("wp", wp);
            jsonObject.put("hp", hp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendConvertFile(String filepath, String userid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "convertfile");
            jsonObject.put("filepath", filepath);
            jsonObject.put("userid", userid);
            // The type is always rfb, whatever the caller does.
            jsonObject.put("type", WebsocketControl.COMMAND_TYPE.rfb.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendOpenFile(String filepath, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "openfile");
            jsonObject.put("filepath", filepath);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendGetPPTList(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "getpptlist");
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendMouseMoveContent(String type, long time, StringBuffer[] points) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "mm");
            jsonObject.put("type", type);
            // points needs at least two elements, x then y. A shorter array throws
            // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
            jsonObject.put("x", points[0]);
            jsonObject.put("y", points[1]);
            jsonObject.put("t", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendKeyBoardContent(String type, String keycode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "kb");
            jsonObject.put("type", type);
            jsonObject.put("key", keycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendAltTab(String type, int count) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "at");
            jsonObject.put("type", type);
            jsonObject.put("tc", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendShowWB(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "swb");
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendUserDeviceinfo(String type, int wp, int hp, String w, String h, int pptindex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "deviceinfo");
            jsonObject.put("type", type);
            // wp and hp go out as numbers, while w and h go out as the strings given.
            jsonObject.put("wp", wp);
            jsonObject.put("hp", hp);
            jsonObject.put("w", w);
            jsonObject.put("h", h);
            jsonObject.put("pptindex",pptindex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    public void sendRecordCommand(String type, String cmd) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The record command name becomes the sortid.
            jsonObject.put("sortid", cmd);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommandNoCache(jsonObject.toString(), "all");
    }

    @Override
    public void notifyReconnect() {
        // Any reconnect fails every pending upload, because transfers do not continue over a new
        // link.
        failAllUpload();
    }

    @Override
    public void notifyCloseWS() {
        failAllUpload();// 中断后，中断所有上传文件
    }

    private void failAllUpload() {
        if (mUploadListeners != null) {
            // Uses the overload that takes only a reason, so it reaches every registered listener,
            // not only those for one id.
            mUploadListeners.onFailedUpload("NOT_CONNECTION_SERVICE");
        }
    }

    public void sendSubclear() {
        // Uses control without a null check, so it needs an open connection.
        control.sendSubclear();
    }

}
