/*
 * Keeps one WebsocketHelper connection for a class session and routes traffic through it. connect
 * creates the helper once and opens it with the configured URL; the anonymous handler decodes
 * incoming binary frames into Param and passes them, with open and close events, to the registered
 * IMsgReceiver. Outgoing traffic goes through the same helper: sub-send messages tagged with
 * session-based ids, subclear, upload requests and chunked file uploads. An upload is driven by
 * calling upload repeatedly with a growing offset; each call sends one chunk and reports progress
 * through UploadListeners until the offset reaches the file length. The class and user ids stored
 * by connect are reused by most sends and are cleared by disConnect.
 */
package com.iflytek.online.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.GZIPUtils;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.MsgHeartBeat;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.elpmobile.websocket.param.ParamCoder;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.src.WebSocketConnectionHandler;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;

import java.io.File;
import java.io.FileInputStream;
import java.util.TreeMap;

public class WebsocketControl {
    private Context mContext;

    public static final String CALLBACK_UPLOAD = "chat.onupload";
    public static final String CALLBACK_UPLOAD_REQ = "chat.onupload_req";
    public static final String CALLBACK_SUB_SEND = "chat.onsub_send";
    public static final String CALLBACK_SUB_CLEAR = "chat.onsub_clear";

    public static String SUBCLEAR_CLOSE = "close";

    private String mClsId = "";
    private String mUId = "";

    private IMsgReceiver mMsgReceiver = null;

    private String WS_URL = "ws://203.0.113.1:81/chat";
    /**
     * Records pending upload requests, keyed by resource name or path, each mapped to a Pair of
     * the docId and the file path (see sendUploadReqCommand).
     */
    private TreeMap<String, Pair> mCommandMap = new TreeMap<String, Pair>();

    /**
     * upload passes name() of this value to the success callback once a file has been fully sent.
     */
    public enum COMMAND_TYPE {
        pdf,
        h5,
        cls,
        rfb,
        wb,
        pdf_play,
        h5_play
    }

    /**
     * Pairs a key with a value for mCommandMap; putCommandMap stores the type string as key and
     * the caller's object as value.
     */
    public class Pair {
        public Pair(String key, Object value) {
            this.key = key;
            this.value = value;
            COMMAND_TYPE type = COMMAND_TYPE.pdf;
        }

        public String key;
        public Object value;
    }

    /**
     * Largest chunk in bytes that a single upload call reads and sends (32 KiB).
     */
    private int upload_by_ws_size = 32 * 1024;

    public static final int sendStrokeCount = 100; // 笔触分片多少发送一次;
    public static final int sendLaserCount = 20; // 激光笔分片多少发送一次;
    /**
     * Static, so message numbering is shared by every instance and keeps counting across sessions;
     * each sub-send post-increments it.
     */
    public static int sMsgIndex = 0;
    /**
     * Separator between session id and message index in message ids, e.g. session "s1" and index 7
     * give "s1_7".
     */
    public static final String MsgIndex_Synm = "_";

    private String mSessionId = "";

    public static final String NOT_FOUND_FILE = "NOT_FOUND_FILE";
    public static final String NOT_CONNECTION_SERVICE = "NOT_CONNECTION_SERVICE";
    public static final String USER_CANNEL_UPLOAD = "USER_CANNEL_UPLOAD";

    public void setWsUrl(String url) {
        this.WS_URL = url;
    }

    public String getWsUrl() {
        return this.WS_URL;
    }

    public void setSessionId(String seesionId) {
        mSessionId = seesionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Does nothing before the first connect, because the helper does not exist yet.
     */
    public void setConnectionState(WebsocketHelper.Connection_State value) {
        if (mHelper != null)
            mHelper.setConnectionState(value);
    }

    /**
     * Reports S_NONE while no helper exists, e.g. before connect or after disConnect.
     */
    public WebsocketHelper.Connection_State getConnectionState() {
        if (mHelper != null)
            return mHelper.getConnectionState();
        else
            return WebsocketHelper.Connection_State.S_NONE;
    }

    public void putCommandMap(String path, Object value, String type) {
        mCommandMap.put(path, new Pair(type, value));
    }

    public void clearCommandMap() {
        mCommandMap.clear();
    }

    /**
     * An exact key match wins; otherwise it falls back to the key that Utils.getUnsuffixFileName
     * derives from the path, so a lookup by full file name can still find an entry stored without
     * its suffix. Returns null when neither key is present.
     */
    public Pair getValue(String path) {
        Pair v = null;
        if (mCommandMap.containsKey(path)) {
            v = mCommandMap.get(path);
        } else {
            String fileName = Utils.getUnsuffixFileName(path);
            if (mCommandMap.containsKey(fileName)) {
                v = mCommandMap.get(fileName);
            }
        }
        return v;
    }

    /**
     * Unlike getValue, this removes both the exact key and the unsuffixed key, so no stale entry
     * is left under either form.
     */
    public void removeValue(String path) {
        if (mCommandMap.containsKey(path)) {
            mCommandMap.remove(path);
        }
        String fileName = Utils.getUnsuffixFileName(path);
        if (mCommandMap.containsKey(fileName)) {
            mCommandMap.remove(fileName);
        }
    }

    public String getClsId() {
        return mClsId;
    }

    public String getUserName() {
        return IniUtils.getString(ConstDef.USER_EMAIL, "");
    }

    public interface ISubcribeCallBack {
        void onSuccess(IMsgSender sender, Param pdu);

        void onFailed(IMsgSender sender);

        Handler getHandler();
    }

    public interface IMsgSender {
        void connect(ISubcribeCallBack callBack);

        void disConnect();

        void reConnect(String connectId, ISubcribeCallBack callBack);

        int getOpCode();

        void setReceiver_Sink(MeetReceiver.IReceiver_Sink obj);

        void setReceiverMsg_Sink(MeetReceiver.IReceiverMsg_Sink obj);

        void setClassPrefix(String classPrefix, boolean isManageSn);

        void setUserIdPerfix(String perfix);

        void setSessionId(String sessionId);

        void onUploadFinish(String classId);

        void notifyReconnect();

        void notifyCloseWS();

        void reset();
    }

    private WebsocketHelper mHelper = null;

    public WebsocketControl(Context context) {
        mContext = context;
        ManageLog.A("WS", "创建WebsocketControl");
    }

    public WebsocketHelper getWsHelper() {
        return mHelper;
    }

    /**
     * Has no effect while ConstDef.WS_CLOSEED is set. The helper is created only once, so the
     * payload limits from setMaxMessagePayloadSize apply only if they are set before the first
     * connect. A new socket is opened only when the helper is not already connected, and the class
     * id is used as the connection id.
     */
    public void connect(String clsId, String uId, int opCode, MsgHeartBeat.IHeartBeatCallback heart) {
        Log.e("ws", "connect : " + clsId + "," + uId + "," + opCode);
        if (ConstDef.WS_CLOSEED) {
            return;
        }
        mClsId = clsId;
        mUId = uId;
        if (mHelper == null) {
            mHelper = WebsocketHelper.create(opCode, heart);
            if (mMaxMessagePayloadSize > 0) {
                mHelper.setMaxMessagePayloadSize(mMaxMessagePayloadSize);
                mHelper.setMaxFramePayloadSize(mMaxMessagePayloadSize);
            }
        }
        if (!mHelper.isConnected()) {
            mHelper.setConnectionId(mClsId);
            mHelper.connect(WS_URL, uId, mHandler);
        }
    }

    public int getTransportCode() {
        // Returns 1 while no helper exists.
        return (mHelper != null ? mHelper.getTransportCode() : 1);
    }

    /**
     * Zero leaves the helper's own limits in place; a positive value sets both the message limit
     * and the frame limit.
     */
    private int mMaxMessagePayloadSize = 0;

    public void setMaxMessagePayloadSize(int value) {
        mMaxMessagePayloadSize = value;
    }

    WebSocketConnectionHandler mHandler = new WebSocketConnectionHandler() {
        private String WS_TAG = "WebSocket";

        @Override
        public void onTextMessage(String payload) {
        }

        @Override
        public void onBinaryMessage(WebSocketMessage.BufferItem payload) {
            // Decodes the frame body into a Param and forwards it to the receiver.
            Param p = ParamCoder.decode(payload.body);
            logWsMsg(WS_TAG, p);
            dispatchMsg(p);
        }

        @Override
        public void onRawTextMessage(byte[] payload) {
            // Raw text frames are decoded and logged but not dispatched to the receiver.
            Param p = ParamCoder.decode(payload);
            logWsMsg(WS_TAG, p);
        }

        @Override
        public void onOpen() {
            ManageLog.A(WS_TAG, "onOpen,  mConnectId = " + WebsocketControl.this
                    + ", " + mClsId + ", " + mUId);
            if (mContext != null && mHelper != null) {
                // Starts the heartbeat for the current class and user right after the socket
                // opens, before the receiver is told.
                mHelper.heartBeat(mClsId, mUId);
            }
            if (mMsgReceiver != null) {
                mMsgReceiver.onOpen(WebsocketControl.this);
            }
        }

        @Override
        public void onClose(int code, String reason) {
            ManageLog.A(WS_TAG, "onClose, clsid: " + mClsId + ", uid: " + mUId
                    + ", code: " + code + ", reason: " + reason);
            if (mMsgReceiver != null) {
                mMsgReceiver.onClose(WebsocketControl.this);
            }
        }

        /**
         * binary message.
         */
        @Override
        public void onBinaryMessage(Param p) {
            // Already-decoded messages skip decoding and go straight to dispatch.
            dispatchMsg(p);
        }
    };

    /**
     * Messages are dropped silently when no receiver is registered.
     */
    private void dispatchMsg(Param p) {
        if (mMsgReceiver != null) {
            mMsgReceiver.dispatchMsg(this, p);
        }
    }

    /**
     * Destroys the helper by its op code and drops the reference, so the next connect builds a new
     * one. onClose is then invoked directly, so the receiver is told of the close even though no
     * server close frame arrives. The ids are cleared last, so that log line still shows the old
     * values.
     */
    public void disConnect() {
        if (ConstDef.WS_CLOSEED) {
            return;
        }
        if (mHelper != null) {
            WebsocketHelper.distroyConnect(mHelper.getOpCode());
            mHelper = null;
        }
        mHandler.onClose(0, "DISCONNECT");
        mClsId = "";
        mUId = "";
    }

    /**
     * Every send path that checks this refuses to send while WS_CLOSEED is set, no helper exists,
     * or the socket is not connected.
     */
    public boolean canSend() {
        return !ConstDef.WS_CLOSEED && mHelper != null && mHelper.isConnected();
    }

    private void logWsMsg(String Tag, Param pdu) {
    }

    public void setReceiveListener(IMsgReceiver iMsgReceiver) {
        mMsgReceiver = iMsgReceiver;
    }

    public interface IMsgReceiver {
        void dispatchMsg(WebsocketControl sender, Param pdu);

        void onOpen(WebsocketControl sender);

        void onClose(WebsocketControl sender);
    }

    private UploadListeners mUploadListeners = null;

    /**
     * The listeners are cleared before the reference is dropped, so any listeners still registered
     * there are released as well.
     */
    public void clearUploadFileListeners() {
        if (mUploadListeners != null)
            mUploadListeners.clearUploadFileListeners();
        mUploadListeners = null;
    }

    public void setUploadListeners(UploadListeners listeners) {
        mUploadListeners = listeners;
    }

    public interface IUploadFileListener {
        boolean onSuccess(String classId, String url, String isLcs, String token, String hash);

        boolean onUpdate(int allFileSize, int size);

        boolean onFailed(String msg, String path, String resourceType);

        boolean onFailed(String errorType);

        boolean onData(String id, String path, long offset);

        boolean onCancel(String id, String path);
    }

    /**
     * This and the other forwarders below do nothing when no UploadListeners is set.
     */
    public void onSuccessUpload(String classId, String url, String isLcs, String token,
                                String hash) {
        if (mUploadListeners != null)
            mUploadListeners.onSuccessUpload(classId, url, isLcs, token, hash);
    }

    public void onUpdateUpload(int size, int offset) {
        if (mUploadListeners != null)
            mUploadListeners.onUpdateUpload(size, offset);
    }

    public void onFailedUpload(String errorMsg, String path, String resourceType) {
        if (mUploadListeners != null)
            mUploadListeners.onFailedUpload(errorMsg, path, resourceType);
    }

    public void onDataUpload(String id, String path, long offset) {
        if (mUploadListeners != null)
            mUploadListeners.onDataUpload(id, path, offset);
    }

    /**
     * Returns false when no listeners are set, so callers see the cancel as not handled.
     */
    public boolean onCannelUpload(String id, String path) {
        if (mUploadListeners != null)
            return mUploadListeners.onCancelUpload(id, path);
        return false;
    }

    /**
     * Sends one chunk per call and returns true only when the offset has already reached the file
     * length, meaning nothing is left to send. For a 100000-byte file, offset 65536 leaves 34464
     * bytes, so 32768 are sent; offset 98304 leaves 1696, so only those are sent; offset 100000
     * reports completion with the file's MD5. Any exception is reported as a failed upload with
     * NOT_FOUND_FILE, and the stream is always closed in finally.
     */
    public boolean upload(COMMAND_TYPE commandType, String path, long offset, String resourceType,
                          String docId, boolean flush) {
        FileInputStream fis = null;
        try {
            String fileName = getFileName(resourceType, path);
            File file = new File(path);
            if (file.length() <= offset) {
                //首先判断一下是否已经上传完免得走长时间的流程，md5时间较长
                long localOffset = offset;
                String fileMd5 = FileMd5.getFileMD5String(path);
                onSuccessUpload(fileMd5, resourceType, path, commandType.name(),
                        "upload_finish");
                ManageLog.A("upload",
                        "upload end id: " + resourceType + ", time: "
                                + System.currentTimeMillis() + ", path: "
                                + path + ", offset: " + localOffset
                                + ", size: " + file.length());
                return true;
            }
            fis = new FileInputStream(file);
            // Moves the stream to the offset so the next read starts at the first unsent byte.
            fis.skip(offset);

            long notUploadLenght = file.length() - offset;
            int maxLength = (int) (upload_by_ws_size > notUploadLenght ? notUploadLenght
                    : upload_by_ws_size);
            byte[] buffer = new byte[maxLength];
            int length = fis.read(buffer);
            // The read may return fewer bytes than requested, so only the bytes actually read are
            // copied into the payload.
            byte[] post = new byte[length];
            System.arraycopy(buffer, 0, post, 0, length);

            sendUpload(post, offset, fileName, docId);
            onDataUpload(resourceType, path, offset);
            //更新进度条
            onUpdateUpload((int) file.length(), (int) offset);
            ManageLog.A("upload", "upload conn id: " + resourceType + ", time: "
                    + System.currentTimeMillis() + ", path: "
                    + path + ", offset: " + (offset + post.length));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            onFailedUpload(resourceType, path, NOT_FOUND_FILE);
            return false;
        } finally {
            FileUtils.closeCloseable(fis);
        }
    }

    /**
     * Makes sure the name sent to the server carries a suffix, using what Utils.getSuffixName
     * returns for each argument. If the resource name has no suffix, the path's suffix is
     * appended. If the path has none, the resource suffix is appended unless the name already ends
     * with it. If both differ and are non-empty, the resource suffix is appended again. When the
     * two suffixes are equal, the name is returned unchanged.
     */
    public String getFileName(String resourceType, String path) {
        String name = Utils.getSuffixName(resourceType);
        String name2 = Utils.getSuffixName(path);
        if (!name.equals(name2)) {
            boolean nameEmpty = TextUtils.isEmpty(name);
            boolean nameEmpty2 = TextUtils.isEmpty(name2);
            if (nameEmpty) {
                resourceType = resourceType + name2;
            } else if (nameEmpty2) {
                if (!resourceType.endsWith(name)) {
                    resourceType = resourceType + name;
                }
            } else {
                resourceType = resourceType + name;
            }
        }
        return resourceType;
    }

    private void sendUploadReqCommand(String filePath, String resourceType, String docId)
    {
        File file = new File(filePath);
        String fileName = getFileName(resourceType, filePath);
        // The request announces the file size as a string, taken from the length of the file on
        // disk.
        WebSocketMessage.BufferItem bi = ParamCommand.getUploadReqBytes(CALLBACK_UPLOAD_REQ, mClsId, mUId, fileName,
                String.valueOf(file.length()), docId, false);
        ManageLog.Action("发送unloadreq请求给ns服务器");
        sendBinaryMessage(bi);
        // Stores the file path under the resource name with docId as the Pair key, so a later
        // reply can be matched back to the local file through getValue.
        putCommandMap(resourceType, filePath, docId);
    }

    /**
     * 发送上传请求，先请求，然后返回在调用上传；
     */
    public void sendUploadReq(final String resourceType, final String filePath,
                              String docId) {
        // When no connection is available, failure is reported through the listeners with
        // NOT_CONNECTION_SERVICE and no request is sent.
        if (!canSend()) {
            onFailedUpload(resourceType, filePath, NOT_CONNECTION_SERVICE);
            return;
        }
        sendUploadReqCommand(filePath, resourceType, docId);
    }

    public String sendSubsendCommand(String content, boolean isCache) {
        return sendSubsendCommand(mClsId, content, isCache, "all");
    }

    public String sendSubsendCommand(String content, boolean isCache, String role) {
        return sendSubsendCommand(mClsId, content, isCache, role);
    }

    public String sendSubsendCommandNoCache(String content, String role) {
        return sendSubsendCommand(content, false, role);
    }

    /**
     * Returns the part before the first "_", e.g. "s1" for "s1_7", or an empty string when the
     * separator is missing.
     */
    public static String parseServiceId(String id) {
        int pos = id.indexOf(MsgIndex_Synm);
        if (pos < 0) {
            return "";
        }
        return id.substring(0, pos);
    }

    /**
     * Returns the number after the first "_", e.g. 7 for "s1_7", or 0 when the separator is
     * missing.
     */
    public static int parseMessageId(String id) {
        int pos = id.indexOf(MsgIndex_Synm);
        if (pos < 0) {
            return 0;
        }
        return StringUtils.parseInt(id.substring(pos + 1));
    }

    /**
     * Builds the id from the session id and the next value of the shared counter. The content is
     * sent as bytes in the platform default charset, and the id is returned so the caller can
     * match later replies to this message.
     */
    public String sendSubsendCommand(String classId, String content, boolean isCache, String role) {
        String msgId = mSessionId + MsgIndex_Synm + String.valueOf(sMsgIndex++);
        Param pdu = ParamCommand.getSubSendBytes(CALLBACK_SUB_SEND, classId, msgId, mUId,
                content.getBytes(), isCache, role);
        mHelper.sendPduMessage(pdu);
        return msgId;
    }

    public String sendSubsendGzipCommand(String content, boolean isCache, String role) {
        byte[] data = null;
        try {
            // If compression throws, the uncompressed bytes are sent instead; the message is still
            // built and sent either way.
            data = GZIPUtils.byteCompress(content.getBytes());
        } catch (Exception e) {
            data = content.getBytes();
            e.printStackTrace();
        }
        String msgId = mSessionId + MsgIndex_Synm + String.valueOf(sMsgIndex++);

        Param pdu = ParamCommand.getSubSendBytes(CALLBACK_SUB_SEND, mClsId, msgId, mUId,
                data, isCache, role);
        mHelper.sendPduMessage(pdu);
        return msgId;
    }

    public void clearMessage() {
        mHelper.clearMessage();
    }

    public void sendBinaryMessage(WebSocketMessage.BufferItem data) {
        mHelper.sendBinaryMessage(data);
    }

    public void sendBinaryMessage(WebSocketMessage.MessageBuffer data) {
        mHelper.sendBinaryMessage(data);
    }

    /**
     * 上传文件 websocket;
     */
    public void sendUpload(byte[] data, long offset, String name, String type) {
        // Quietly skips the chunk when no connection is available; upload still reports the chunk
        // as sent after this returns.
        if (canSend()) {
            sendUploadCommand(mClsId, mUId, data, offset, name, type);
        }
    }

    private void sendUploadCommand(String classId, String uid, byte[] payload, long fileSize,
                                   String resourceType, String fileType) {
        // The value passed in as fileSize is the chunk offset from sendUpload, sent as a string.
        WebSocketMessage.BufferItem bi = ParamCommand.getUploadBytes(CALLBACK_UPLOAD, classId, uid, resourceType,
                fileType, String.valueOf(fileSize), payload);
        sendBinaryMessage(bi);
    }

    /**
     * 发送Subclear命令；
     */
    public void sendSubclear() {
        // Nothing is sent and nothing is reported when no connection is available.
        if (!canSend()) {
            return;
        }
        // Sends the fixed SUBCLEAR_CLOSE marker for the current class id.
        WebSocketMessage.BufferItem bi = ParamCommand.getSubClear(CALLBACK_SUB_CLEAR, mClsId, SUBCLEAR_CLOSE);
        sendBinaryMessage(bi);
    }

}
