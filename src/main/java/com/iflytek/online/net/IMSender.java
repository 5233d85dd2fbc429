/*
 * Wraps one WebsocketControl connection for instant messaging. It holds the user and classroom
 * ids, adds a prefix to each, and forwards sends and uploads only while the connection can send.
 * connect, disConnect and reConnect each lock on this instance and delegate to connect_i and
 * disConnect_i, which build a new IMReceiver and WebsocketControl when no usable connection
 * exists. The receiver sink, download listener and shared UploadListeners set beforehand are wired
 * into each new connection, so they should be set before connecting. The two-argument constructor
 * also loads the classroom id and socket URL through IniUtils.
 */
package com.iflytek.online.net;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.IniUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSender implements WebsocketControl.IMsgSender
{
    private String mUserToken;// 用户ID
    
    private String mUserRole;//角色
    
    private String mUserName;//昵称
    
    public static String chat_onsend_callback = "chat.onsend";
    
    public static String onsubscribe_callback = "chat.onsubscribe";
    
    public static String chat_onunsend_callback = "chat.onunsubscribe";
    
    /**
     * Null until connect_i creates it and again after disConnect_i; canSend checks it for null
     * before any send path touches it.
     */
    private WebsocketControl control;// socket连接器
    
    /**
     * Classroom id without the prefix; getClsId adds PREFIX_MCV whenever it is used.
     */
    public String WS_ID = "";
    
    /**
     * The two-argument constructor replaces this with the IniUtils result, and reConnect
     * overwrites it with the last URL it connected to.
     */
    public String WS_URL = "ws://203.0.113.1:81/chat";
    
    /**
     * Keys passed to IniUtils.getString when reading the stored URL and classroom id.
     */
    private String ws_url = "im_url";
    
    private String ws_id = "im_id";
    
    /**
     * Put before both classroom and user ids, so an empty id becomes just this prefix.
     */
    private String PREFIX_MCV = "i_";
    
    /**
     * Passed to WebsocketControl.connect and returned by getOpCode; stays 0 with the one-argument
     * constructor.
     */
    private int mOpCode = 0;
    
    private boolean mAlive = false;
    
    private String mUsrMsgTime = "0";
    
    private String mGrpMsgTime = "0";
    
    private MeetReceiver.IReceiver_Sink mReceiver_Sink = null;
    
    /**
     * One listener collection shared with every WebsocketControl this instance creates, so upload
     * listeners registered once carry over to reconnects.
     */
    private UploadListeners mUploadListeners = new UploadListeners();
    
    private FileDownloader.IDownloadLister mDownloadFileListener = null;
    
    /**
     * Replaced with a fresh receiver each time connect_i opens a connection.
     */
    private IMReceiver mIMReceiver = null;
    
    /**
     * Command type handed to every upload call.
     */
    private WebsocketControl.COMMAND_TYPE mCommandType = WebsocketControl.COMMAND_TYPE.h5;
    
    private Context mContext = null;
    
    /**
     * 角色
     * @param role
     */
    public void setUserRole(String role)
    {
    	mUserRole = role;
    }
    
    public String getUserRole()
    {
    	return mUserRole;
    }
    
    /**
     * 用户昵称
     * @param name
     */
    public void setUserName(String name)
    {
    	mUserName = name;
    }
    
    public String getUserName()
    {
    	return mUserName;
    }
    
    /**
     * Keeps mOpCode at 0 and the field defaults for WS_ID and WS_URL, without reading IniUtils.
     */
    public IMSender(Context context)
    {
        this.mContext = context;
    }
    
    public IMSender(Context context, int opCode)
    {
        this.mContext = context;
        mOpCode = opCode;
        WS_ID = getWsId();
        WS_URL = getWsUrl();
    }
    
    @Override
    public void setSessionId(String session_id)
    {
        // Needs an open connection, because control is null before connect and after disConnect.
        control.setSessionId(session_id);
    }
    
    @Override
    public int getOpCode()
    {
        return mOpCode;
    }
    
    public WebsocketControl getConnection()
    {
        return control;
    }
    
    public String getWsId()
    {
        // The current WS_ID is passed as the second argument to IniUtils.getString together with
        // the key held in ws_id.
        String curWsId = IniUtils.getString(ws_id, WS_ID);
        return curWsId;
    }
    
    private String getWsUrl()
    {
        String curWs = IniUtils.getString(ws_url, WS_URL);
        return curWs;
    }
    
    /**
     * Takes the unprefixed id; it only affects connections opened afterwards, since connect_i
     * reads getClsId while building the socket.
     */
    public void setClsId(String cls_id)
    {
        WS_ID = cls_id;
    }
    
    public void setUId(String uid)
    {
        mUserToken = uid;
    }
    
    public void setWsUrl(String url)
    {
        WS_URL = url;
    }
    
    /**
     * get Classroom Id
     * 
     * @return String
     */
    public String getClsId()
    {
        // Example: with WS_ID "123" this returns "i_123".
        return this.getClsId(WS_ID);
    }
    
    public String getUId()
    {
        // Example: with uid "7" this returns "i_7".
        return this.getUId(mUserToken);
    }
    
    /**
     * adds the prefix to a classroom Id
     * 
     * @param cls_id
     * @return String
     */
    private String getClsId(String cls_id)
    {
        return PREFIX_MCV + cls_id;
    }
    
    private String getUId(String uId)
    {
        return PREFIX_MCV + uId;
    }
    
    public void setOnDownloadLister(FileDownloader.IDownloadLister listener)
    {
        mDownloadFileListener = listener;
        // A receiver already in use gets the new listener on its existing downloader, keeping its
        // file table; otherwise the listener is applied when connect_i builds one.
        if (mIMReceiver != null)
        {
            mIMReceiver.setOnFileListener(mDownloadFileListener);
        }
    }
    
    public void setOnUploadLister(WebsocketControl.IUploadFileListener u)
    {
        mUploadListeners.setOnUploadFileListener(u);
    }
    
    public void removeOnUploadLister(WebsocketControl.IUploadFileListener u)
    {
        mUploadListeners.removeOnUploadLister(u);
    }
    
    private boolean canSend()
    {
        if (control != null && control.canSend())
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public void connect(WebsocketControl.ISubcribeCallBack callback)
    {
        // Locking on this keeps connect, disConnect and reConnect from interleaving while control
        // is being replaced.
        synchronized (this)
        {
            this.connect_i(WS_URL, callback);
        }
    }
    
    @Override
    public void disConnect()
    {
        synchronized (this)
        {
            this.disConnect_i();
        }
    }
    
    @Override
    public void reConnect(String uri, WebsocketControl.ISubcribeCallBack callback)
    {
        synchronized (this)
        {
            // Disconnecting first sets control to null, so connect_i always builds a new socket,
            // even when the URL is unchanged.
            this.disConnect_i();
            this.connect_i(uri, callback);
            // Stored after connecting, so later plain connect calls reuse this URL.
            WS_URL = uri;
        }
    }
    
    /**
     * connect to url
     * 
     * @param uri
     * @param callback
     */
    private void connect_i(String uri, WebsocketControl.ISubcribeCallBack callback)
    {
        // A connection to a different URL is torn down; one to the same URL is kept as long as it
        // can still send.
        if (control != null && !control.getWsUrl().equals(uri))
        {
            this.disConnect_i();
        }
        
        // When the existing control cannot send, it is replaced here by a new one.
        if (!canSend())
        {
            // The receiver gets the sink, this sender and the download listener before the socket
            // is created, so it is fully wired before connect hands it anything.
            mIMReceiver = new IMReceiver();
            mIMReceiver.setReceiver(mReceiver_Sink);
            mIMReceiver.setSender(this);
            mIMReceiver.setOnFileListener(mDownloadFileListener);
            control = new WebsocketControl(this.mContext);
            control.setReceiveListener(mIMReceiver);
            control.setWsUrl(uri);
            control.setUploadListeners(mUploadListeners);
            // Connects with the prefixed ids; for example, WS_ID "5" and uid "7" are sent as "i_5"
            // and "i_7".
            control.connect(this.getClsId(), this.getUId(), mOpCode,mIMReceiver);
        }
    }
    
    private void disConnect_i()
    {
        if (control != null)
        {
            // Clearing control after disconnecting makes canSend return false until the next
            // connect.
            control.disConnect();
            control = null;
        }
    }
    
    @Override
    public void reset()
    {
        // Clears the command map of the current connection, so control must be non-null here.
        control.clearCommandMap();
    }
    
    /**
     * Sends a start marker to all members, if a class id is set.
     */
    public void sendStartContent()
    {
        // A class id equal to the bare prefix is what an empty WS_ID produces; such a connection
        // gets no marker.
        if (this.canSend() && !control.getClsId().equals(this.PREFIX_MCV))
        {
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("sortid", "start");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Sends {"sortid":"start"} to the "all" target without adding it to the cache.
            control.sendSubsendCommand(obj.toString(),
                    false,
                    "all");
        }
    }
    
    /**
     * Sends an end marker to all members, if a class id is set.
     */
    public void sendEndContent()
    {
        if (this.canSend() && !control.getClsId().equals(this.PREFIX_MCV))
        {
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("sortid", "end");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Same as the start marker but with "end", also uncached and addressed to "all".
            control.sendSubsendCommand(obj.toString(),
                    false,
                    "all");
        }
    }
    
    public void sendBinaryMessage(byte[] data)
    {
        
    }
    
    /**
     * set App is alive
     */
    public void setAlive(boolean isAlive)
    {
        mAlive = isAlive;
    }
    
    /**
     * 未实现
     */
    public void sendOffLineMsg(List<String> roomers)
    {
        
    }
    
    @Override
    public void notifyCloseWS()
    {
    }
    
    @Override
    public void setReceiver_Sink(MeetReceiver.IReceiver_Sink Sink)
    {
        this.mReceiver_Sink = Sink;
    }
    
    public void setMsgTime(String ut, String gt)
    {
        mUsrMsgTime = ut;
        mGrpMsgTime = gt;
    }
    
    @Override
    public void setReceiverMsg_Sink(MeetReceiver.IReceiverMsg_Sink mMegSink)
    {
        
    }
    
    /**
     * 未实现
     * @param uids
     * @param mContent
     */
    private void sendUsrMsg(List<String> uids, String mContent)
    {
        
    }
    
    @Override
    public void setClassPrefix(String prefix, boolean isClass)
    {
    }
    
    @Override
    public void setUserIdPerfix(String perfix)
    {
    }
    
    public void sendSubScribe(String cls_id, String WS_ID, long mSubMid)
    {
        
    }
    
    public void sendUnSubScribe(String cls_id)
    {
        
    }
    
    public void sendSubsendCommand(String cls_id, String content,
            boolean isAddToCache, String listener)
    {
        // Skipped when nothing can send or the id is empty; the raw id is prefixed here, so
        // callers pass it unprefixed.
        if (this.canSend() && !TextUtils.isEmpty(cls_id))
        {
            control.sendSubsendCommand(this.getClsId(cls_id),
                    content,
                    isAddToCache,
                    listener);
        }
        
    }
    
    public void sendClassWorkNotify(String cls_id, String m_id,
            String cvc_id, String endTime)
    {
        // Class notifications are cached (isAddToCache true) and addressed to "all".
        sendClassNotify(cls_id,
                "new_work_notify",
                m_id,
                cvc_id,
                endTime);
    }
    
    public void sendUsrsEndWorkNotify(String user_id, String m_id,
            String cvc_id, String grade)
    {
        sendUsrsNotify(user_id,
                "finish_work_notify",
                m_id,
                cvc_id,
                grade);
    }
    
    public void sendUsrsEndEvalNotify(String user_id, String m_id,
            String cvc_id, String grade)
    {
        sendUsrsNotify(user_id,
                "finish_eval_notify",
                m_id,
                cvc_id,
                grade);
    }
    
    private void sendClassNotify(String classId,
            String notify_type, String m_id, String cvc_id, String value)
    {
        // The payload maps the message id to "id", the notify type to "type", cvc_id to "title"
        // and the value to "content".
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("id", m_id);
            obj.put("type", notify_type);
            obj.put("title", cvc_id);
            obj.put("content", value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // An empty classId makes sendSubsendCommand drop the message without notice.
        sendSubsendCommand(classId,obj.toString(),true,
                "all");
    }
    
    public void sendUsrsNotify(String user_id,
            String notify_type, String m_id, String cvc_id, String grade)
    {
        // Empty user ids are skipped; the id is prefixed as in getUId and passed as a one-element
        // list.
        if (!TextUtils.isEmpty(user_id))
        {
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("id", m_id);
                obj.put("type", notify_type);
                obj.put("title", cvc_id);
                obj.put("content", grade);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            List<String> ids = new ArrayList<String>();
            ids.add(getUId(user_id));
            this.sendUsrMsg(ids, obj.toString());
        }
    }
    
    public void sendDownload(String clsId, String userId, String md5,
            int offset)
    {
        
    }
    
    @Override
    public void onUploadFinish(String path)
    {
        
    }
    
    @Override
    public void notifyReconnect()
    {
        
    }
    
    /**
     * 上传文件到平台
     * @param fileNameWithPath 文件路径
     * @param offset
     */
    public void upload(String fileNameWithPath, int offset, String tag,
            String fileType, boolean isSendFinish)
    {
        // Uploads are dropped when nothing can send; the control they go to carries the shared
        // mUploadListeners.
        if (this.canSend())
        {
            control.upload(mCommandType,
                    fileNameWithPath,
                    offset,
                    tag,
                    fileType,
                    isSendFinish);
        }
    }
    
}
