/*
 * Singleton that links the homework websocket sender to the student app's command, upload and
 * connection-state handling. It acts as the sender's receiver sink. Incoming
 * behaviour-subscription messages go to dispatchCommand. Upload request and block callbacks drive
 * the sender's chunked upload. Open, close and fail callbacks become what-codes on a main-looper
 * Handler, which update the retry and heartbeat counters and post ConnectServiceEvent states.
 * connect() registers on first use, sets the user identity on the sender, reconnects and starts a
 * 2 s polling loop. disConnect() sets isCallDisConnect, which silences open, close and retry
 * handling until the next connect().
 */
package com.iflytek.studentclasswork.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.online.net.FileDownloader;
import com.iflytek.online.net.JSonParser;
import com.iflytek.online.net.MeetReceiver;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.online.net.UploadListeners;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.command.CommandDispatcher;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.ConnectServiceEvent;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from instance(); register() installs that singleton as the receiver sink, so
 * callbacks and the static helpers all act on the same state.
 */
public class MeetHandler implements MeetReceiver.IReceiver_Sink {

    // 上传文件回调
    private final String mCallback_upload_req = "chat.onupload_req";
    private final String mCallback_upload = "chat.onupload";

    private Context mContext = null;

    /**
     * 行为订阅回调消息
     */
    public static String mOnsub_send_callback = "chat.onsub_send";
    /**
     * Sender id of the most recent behaviour-subscription message.
     */
    private String mUid;

    /**
     * What-codes for mHandler; MSG_CHECK_CONNECT_STATE drives the self-repeating 2 s state check.
     */
    private static final int MSG_CONNECT_OPEN = 9029;
    private static final int MSG_CONNECT_CLOSE = 9030;
    private static final int MSG_REC_CONNECT_CLOSE = 9031;
    private static final int MSG_CHECK_CONNECT_STATE = 9032;

    /** 第一次连接 */
    private boolean mIsFirst = true;

    /**
     * Exposes the retry counter, e.g. for the attempt number shown by getConnectMsg.
     */
    public int getTryConnectNum() {
		return tryConnectNum;
	}

	/**
	 * 0 after open or connect(), 1 after a close, then +1 per forwarded failure, stopping at
	 * TRY_CONNECT_MAX_NUM.
	 */
	private int tryConnectNum = 0;
    /**
     * Time of the last close or forwarded failure; onFail compares against it to throttle retry
     * notifications.
     */
    private long lastTime;
    /**
     * Set by disConnect() and cleared by connect(); while true, open, close and retry-failure
     * handling return early.
     */
    private boolean isCallDisConnect = false;
    private static final int TRY_CONNECT_MAX_NUM = 8;//连接失败最大尝试连接次数
    private static final int TRY_TIME_SPAN = 5*1000;//两次连接失败通知的最小间隔
    private int mHeartOutimeNum = 0;// 心跳超时次数
    /**
     * With a check every 2 s, 30 consecutive failed liveness checks means about 60 s without a
     * live connection before timing out.
     */
    private static final int HEART_OUTTIME_MAXNUM = 30;// 最大心跳超时次数
    /**
     * Chooses the branch of the periodic check: when closed it watches for reconnection, when open
     * it counts failed liveness checks.
     */
    private boolean bIsClose = true;// 上次状态是否断开

    /**
     * True only for counts 1 to 7, meaning a retry is in progress. 0 means connected or fresh, and
     * 8 means retrying has stopped.
     */
    public boolean isTryConnect() {
        if(tryConnectNum > 0 && tryConnectNum < 8) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void syncDispatchMsg(WebsocketControl.IMsgSender sener, Param p) {
        String method = p.getMethod();
        if (method.equals("chat.onsub_send")) {
            JSONObject json = p.getJson(p.getString(3));
            if (json != null) {
                json.optString("sortid");
            }
        }
    }

    @Override
    public void asyncDispatchMsg(WebsocketControl.IMsgSender sener, Param p) {
    	
        String method = p.getMethod();
        Log.e("test", "asyncDispatchMsg  method = " + method + "!!!!!!!!!");
        if (method.equals(mOnsub_send_callback)) {
            // Positions are counted from the end: sender id fourth from last, command JSON third
            // from last.
            String senderid = p.getString(p.getSize() - 4);
            String jsonStr = p.getString(p.getSize() - 3);

            mUid = p.getString(p.getSize() - 4);
            dispatchCommand(jsonStr, senderid);
        } else if (mCallback_upload_req.equalsIgnoreCase(method)) {
            processUploadReq(p);
        } else if (mCallback_upload.equalsIgnoreCase(method)) {
            processUpload(p);
        }

    }

    /**
     * The same sender instance that MsgDirector holds for the homework channel; NsDownloader binds
     * to it.
     */
    public static MeetSender getSender() {
        return MsgDirector.instance().getHomeWorkSender();
    }

    /**
     * The server answers an upload request with the file id at position 2 and its stored MD5 at
     * position 3. The local path is looked up by id, and the local MD5 decides among three
     * outcomes: failure, already uploaded, or start sending.
     */
    private void processUploadReq(Param p) {

        String id = p.getString(2);
        String file = getValue(id);
        String md5 = FileMd5.getFileMD5String(file);
        // Both digests are lower-cased so the comparison ignores hex letter case.
        md5 = md5 == null ? null : md5.toLowerCase();
        String md5_s = p.getString(3).toLowerCase();

        String docType = MsgDirector.instance().getHomeWorkSender().getUploadDocType(id);
        L.d("uploadphoto", "processUploadReq " + p + ": time:" + System.currentTimeMillis());
        if (md5 == null) {
            onFailedUpload(id, file);
        } else if (md5.equals(md5_s)) {

            // The server already holds identical content, so success is reported without sending
            // any data and with an empty document name.
            onSuccessUpload(md5, id, file, docType, "");
        } else {
            // After setClosedUpload() no block is sent; the upload starts from block 0 only when
            // not cancelled.
            if(!mIsClosedUpload) {
                // 文件路径和ID, 切割成块来处理
                MsgDirector.instance().getHomeWorkSender().upload(file, 0, id);
            } else {
                L.i(TAG, "取消上传: " + p);
            }

        }

    }

    /**
     * Handles the server's request for the next block: id third from last, block number second
     * from last (default 0). It sends nothing once the upload is cancelled.
     */
    private void processUpload(Param p) {
        if(mIsClosedUpload) {
            L.i(TAG, "取消上传: " + p);
            return;
        }
        L.d("uploadphoto", "processUpload " + p + ":time" + System.currentTimeMillis());
        String id = p.getString(p.getSize() - 3);
        int blockno = (int) p.getLong(p.getSize() - 2, 0);
        String file = getValue(id);
        MsgDirector.instance().getHomeWorkSender().upload(file, blockno, id);
    }

    private boolean mIsClosedUpload = false; // 取消上传

    /**
     * Both listener helpers do nothing when the sender has no upload listeners set.
     */
    private void onFailedUpload(String type, String filePath) {
        UploadListeners l = MsgDirector.instance().getHomeWorkSender().getUploadListeners();
        if (l != null) {
            l.onFailedUpload(type, filePath, "");
        }
    }

    private void onSuccessUpload(String md5, String type, String filePath, String docType, final String docName) {
        UploadListeners l = MsgDirector.instance().getHomeWorkSender().getUploadListeners();
        if (l != null) {
            l.onSuccessUpload(md5, type, filePath, docType, docName);
        }
    }

    /**
     * Bound to the main looper, so connection state changes run on the main thread whatever thread
     * the socket callbacks arrive on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_CONNECT_OPEN)
            {
                handleServiceOpen();

            }
            else if (msg.what == MSG_CONNECT_CLOSE)
            {
                handleServiceClose();
            }
            else if (msg.what == MSG_REC_CONNECT_CLOSE)
            {
                handleServiceReconnecFail();
            }
            else if (msg.what == MSG_CHECK_CONNECT_STATE)
            {
            	// Re-posted before the checks so polling continues. A disConnect() later in the
            	// same pass removes this pending message and ends the loop.
            	mHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT_STATE, 2 * 1000);
            	if (bIsClose) {
                    // Recovers a connection the open callback did not report, and treats it as a
                    // fresh open.
                    if (instance().isConnected()) {

                        L.e("heart_check", "断开状态下检查, 连接成功");
                        handleServiceOpen();
                    }
				} else {
					// Each failed check adds one, and reaching 30 triggers
					// handleServiceHeartTimeout. A single live check resets the count to 0.
					if (!isHeartLive()) {
                        mHeartOutimeNum++;
                        L.e("heart_check", "心跳超时 -> heatoutnum " + mHeartOutimeNum);
						if (mHeartOutimeNum >= HEART_OUTTIME_MAXNUM) {
                            L.e("heart_check", "心跳包超过最大尝试次数,通知断开连接  , mHeartOutimeNum: " + mHeartOutimeNum + ", hearttime:" + getHeartTime());
                            handleServiceHeartTimeout();
						}
					} else {
                        if(mHeartOutimeNum >= 1) {
                            L.e("heart_check", "heart timeout reconnect success!");
                        }

						mHeartOutimeNum = 0;
					}
				}
            }

        }
    };
    
    /**
     * False when no homework sender exists; otherwise the sender's own liveness.
     */
    public boolean isConnected() {
        return MsgDirector.instance().getHomeWorkSender() == null ? false : MsgDirector.instance().getHomeWorkSender().isAlive();
    }

    /**
     * Same result as isConnected, but logs when the sender is missing.
     */
    public boolean isConnected_Log() {
        boolean isConnect = false;
        if(MsgDirector.instance().getHomeWorkSender() == null) {
            isConnect = false;
            L.e("connectinfo", "getHomeWorkSender ==null");
        } else {
            isConnect = MsgDirector.instance().getHomeWorkSender().isAlive();
        }
        return isConnect;
    }


    /**
     * Returns -1 unless registered with a sender present; otherwise the receiver's recorded
     * heartbeat time.
     */
    public long getHeartTime() {
		if (isRegister() && MsgDirector.instance().getHomeWorkSender() != null) {
            return MsgDirector.instance().getHomeWorkSender().getReceiver().getHeartTime();
        }
        return -1;
    }

	private boolean isHeartLive() {
        return MsgDirector.instance().getHomeWorkSender() == null ? false : MsgDirector.instance().getHomeWorkSender().isAlive();
    }

    /**
     * Ignored while a manual disconnect is active. Otherwise it clears both counters, marks the
     * state open and posts a success event with trynum 0.
     */
    public void handleServiceOpen() {
        if (MsgDirector.instance().getHomeWorkSender() != null) {
            if(isCallDisConnect) {
                L.i(TAG, "handleServiceOpen isCallDisConnect !");
                return;
            }


            tryConnectNum = 0;// 尝试连接次数清零
            mHeartOutimeNum = 0;// 心跳重连清零
            bIsClose = false;

            L.i(TAG, "success !");
            ConnectServiceEvent event = createConnectEvent(ConnectServiceEvent.STATE_CONNECT_SUCCESS);
            event.trynum = 0;
            event.postEvent();

            // 只有在第一次，建立连接时连接学生端
            if (mIsFirst) {
                // Cleared so the student-side socket channels connect only once per session;
                // disConnect() sets it back to true.
                mIsFirst = false;
                UserSettingInfo info = MircoGlobalVariables.getSettingInfo();

                // Uses the saved classroom's websocket URL and display name, the class id from the
                // global settings and the device id.
                MircoDirector.getDirector().getSocketChannelHandler().connectAll(
                        ClassworkInfoHelper.getSaveClassRoomInfo().getWSUrl(), info.getClassId(),
                        ClassworkInfoHelper.getSaveClassRoomInfo().getDisplayName(),
                        SocketChannelHandler.getMeiId(mContext));
            }


        }
    }

    /**
     * Trace after a close (count 1): forwarded failures raise the count to 2, 3 … 7 with
     * TRY_RE_CONNECT. At 8 it disconnects and posts CONNECT_OUTTIME, and later calls return at the
     * guard.
     */
    protected void handleServiceReconnecFail() {
        // 超过最大限制次数或主动断开连接了
        if (tryConnectNum >= TRY_CONNECT_MAX_NUM || isCallDisConnect) {
            return;
        }

        tryConnectNum++;
        ConnectServiceEvent evets = createConnectEvent(ConnectServiceEvent.STATE_TRY_RE_CONNECT);
        evets.trynum = tryConnectNum;

        // 达到最大次数时断开连接并通知错误状态
        if(tryConnectNum == TRY_CONNECT_MAX_NUM){
            // disConnect() sets isCallDisConnect, so later open and close callbacks are ignored
            // until connect() is called again.
            instance().disConnect();
            evets.mConnectState = ConnectServiceEvent.STATE_CONNECT_OUTTIME;
        }else{
            evets.mConnectState = ConnectServiceEvent.STATE_TRY_RE_CONNECT;
        }
        evets.postEvent();
        L.e(TAG, "handleServiceReconnecFail 重连失败,isConnect_log " + isConnected_Log());

    }


    /**
     * Marks the state closed so the periodic check watches for reconnection, and starts the retry
     * count at 1.
     */
    public void handleServiceClose() {
        // 主动断开连接直接返回
        if(isCallDisConnect) {
            L.i(TAG, "close isCallDisConnect !");
            return;
        }

        L.i(TAG, "service close");
        bIsClose = true;
        tryConnectNum = 1;
        EventBus.getDefault().post(createConnectEvent(ConnectServiceEvent.STATE_CONNECT_CLOSE));
        L.e(TAG, "handleServiceClose, 连接断开, isConnect_log " + isConnected_Log());


    }
    
    /**
     * Unlike a close, this also disconnects, so it sets isCallDisConnect and cancels the periodic
     * check until connect() is called again.
     */
    protected void handleServiceHeartTimeout() {
    	bIsClose = true;
        instance().disConnect();
		EventBus.getDefault().post(createConnectEvent(ConnectServiceEvent.STATE_CONNECT_OUTTIME));
        L.e(TAG, "handleServiceHeartTimeout, 心跳超时");
    }
    
    /**
     * URL and id are empty strings when not registered. trynum starts at 0 and callers overwrite
     * it where needed.
     */
    private ConnectServiceEvent createConnectEvent(int state) {

        String ws_url = "";
        String ws_id = "";
        if (isRegister()) {
			 ws_url = MsgDirector.instance().getHomeWorkSender().WS_URL;
	         ws_id = MsgDirector.instance().getHomeWorkSender().WS_ID;
		}

        ConnectServiceEvent event = new ConnectServiceEvent(state);
        event.trynum = 0;
        event.mWs_Ip = ws_url;
        event.mWs_Id = ws_id;

        L.i(TAG, "创建连接事件: ip : " + ws_url + " id : " + ws_id + ", tryNum: " + tryConnectNum);
        return event;
    }


    /**
     * Only posts a message; the state change happens in handleServiceOpen on the main thread.
     */
    @Override
    public void onOpen(WebsocketControl.IMsgSender sener) {
      		mHandler.sendEmptyMessage(MSG_CONNECT_OPEN) ;
    }


    @Override
    public void onClose(WebsocketControl.IMsgSender sener) {
        mHandler.sendEmptyMessage(MSG_CONNECT_CLOSE) ;
        // Starts the throttle window, so failures within 5 s of a close are not forwarded.
        lastTime = System.currentTimeMillis();
    }
    
    /**
     * Example: close at t, failure at t+3 s is dropped, failure at t+6 s is forwarded and becomes
     * the new lastTime.
     */
    @Override
    public void onFail(WebsocketControl.IMsgSender sener) {
		long currTime = System.currentTimeMillis();
		if (
				(currTime - lastTime) > TRY_TIME_SPAN) {
			mHandler.sendEmptyMessage(MSG_REC_CONNECT_CLOSE);
			lastTime = currTime;
			
		}
	}
    
   

    /**
     * Adds the sender id to the parsed command, then hands the same JSON object to the
     * talk-message store and the command dispatcher. Malformed JSON is only logged.
     */
    private void dispatchCommand(String strJson, String senderid) {
        try {

            JSONObject json = new JSONObject(strJson);

            if (json != null) {
                json.put("senderid", senderid);
            }

            TalkMsgManager.instance().putCmd(json);
            CommandDispatcher.instance().putCommand(json, mContext);

        } catch (JSONException e) {
            L.e("dispatchCommand", "parse json error : " + e);
        }

    }

    /**
     * Applies rand_max and rand_dx to Config only for sortid "ra.setting"; missing keys become 0
     * through optInt.
     */
    private boolean settingRandomPars(JSONObject json) {
        if (json != null) {
            String sortid = json.optString("sortid");
            if ("ra.setting".equals(sortid)) {
                Config.setRandom_max(json.optInt("rand_max"));
                Config.setRandom_dx(json.optInt("rand_dx"));

                L.write_file(TAG, "setting rand pars: max=" + Config.getRandom_max() + ",dx=" + Config.getRandom_dx());
                return true;
            }
        }

        return false;

    }

    /**
     * Clears a previous cancellation before starting, so the new upload's block callbacks are not
     * skipped.
     */
    public void uploadFile(String fileName, String send, MeetSender.IUploadCallBack lister) {
        mIsClosedUpload = false;
        MsgDirector.instance().getHomeWorkSender().uploadFile(fileName, "none", send, WebsocketControl.COMMAND_TYPE.cls, lister);
    }

    // 取消上传
    public void setClosedUpload() {
        // Checked by processUploadReq and processUpload, which stop sending blocks once this is
        // set.
        mIsClosedUpload = true;
    }

    public MeetHandler() {}
    private String TAG = "ws_meet";
    private boolean bRegister= false;;

    private static MeetHandler mInstance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized MeetHandler instance() {
        if (mInstance == null) {
            mInstance = new MeetHandler();
        }

        return mInstance;
    }

    public boolean isRegister() {
        return bRegister;
    }

    /**
     * Sets the flag first and keeps the context for command dispatch. It then creates the sender
     * in MsgDirector and makes the singleton its receiver sink.
     */
    public void register(Context context) {
        bRegister = true;
        mContext = context;
        MsgDirector.instance().registerSender(context, 3);
        MsgDirector.instance().setReceiver_Sink(3, MeetHandler.instance());


        // All three download callbacks are no-ops here apart from a log on finish.
        MsgDirector.instance().getHomeWorkSender().setOnDownloadLister(new FileDownloader.IDownloadLister() {
            @Override
            public void onUploadFinish(Param pdu, JSonParser parser, String id) {
            }

            @Override
            public void onDownloadFinsh(Param pdu, JSonParser parser, int bIsFinsh, String fsid) {
                L.i("meetservice", "onDownloadFinsh");
            }

            @Override
            public void downloadNextBlock(String ws_id, String ws_url, String id, int block) {

            }

        });

    }

    /**
     * 未注册时先注册，再用当前用户信息连接
     */
    public void connect(Context context, String ws_url, String ws_id) throws Exception
    {
        // Connects as the user stored in UserInfoManger.
        if (!isRegister()) {
            register(context);
        }
        L.i(TAG, "begin try connect ns : " + ws_url + "," + ws_id);

        UserInfo info = UserInfoManger.getUserInfo();
        connect(context, info.getUserId(), info.getNickName(), ws_url, ws_id);
    }


    /**
     * Resets the retry count and manual-disconnect flag so callbacks are handled again. It then
     * sets the sender's URL, class id, user id, name and role before reconnecting.
     */
    public void connect(Context context, String userid, String username, String ws_url, String ws_id) throws Exception {
        if (!isRegister()) {
            register(context);
        }
        // 命令在当前连接的界面上执行(重新登录后旧界面已销毁)
        mContext = context;

        tryConnectNum = 0;
        isCallDisConnect = false;

        ManageLog.A("ws", "链接 wsurl=" + ws_url + ",userid=" + userid + ",classid=" + ws_id + ",nickname=" + username);
        MsgDirector.instance().getHomeWorkSender().setWsUrl(ws_url);
        MsgDirector.instance().getHomeWorkSender().setClsId(ws_id);
        MsgDirector.instance().getHomeWorkSender().setUId(userid);
        MsgDirector.instance().getHomeWorkSender().setUserName(username);
        MsgDirector.instance().getHomeWorkSender().setUserRole("student");

        EventBus.getDefault().post(new ConnectServiceEvent(ConnectServiceEvent.STATE_CONNECT_START));

        try {
            // Drops any existing connection before opening a new one. An exception is rethrown, so
            // on failure the state check is never scheduled.
            MsgDirector.instance().disConnect();
            MsgDirector.instance().connect(null);
        } catch (Exception e) {
            L.e(TAG, "Meet 连接异常" + (e == null ? "" : e.getMessage()));
            throw e;
        }


        // 延迟检查连接状态
        mHandler.removeMessages(MSG_CHECK_CONNECT_STATE);
        // Pending checks are removed first so repeated connect() calls do not start parallel
        // polling loops.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT_STATE, 2 * 1000);
    }

    // 手动断开连接
    public void disConnect() {
		// Only acts when registered. It cancels polling and closes both the homework sender and
		// the student socket channels.
		L.e("ws", "手动断开");
        if (isRegister() && MsgDirector.instance() != null) {
            isCallDisConnect = true;
            mHandler.removeMessages(MSG_CHECK_CONNECT_STATE);
            MsgDirector.instance().getHomeWorkSender().disConnect();
            MircoDirector.getDirector().getSocketChannelHandler().disConnectAll();
            mIsFirst = true;
        }
    }


    /**
     * Upload-request notifications are ignored, and every message gets priority 0.
     */
    @Override
    public void notifySendUploadReq(String md5_s, String filePath, String docName) {
    }

    @Override
    public int getPriority(Param p) {
        return 0;
    }

	/**
	 * When disconnected, shows the next attempt number (tryConnectNum + 1). When connected, shows
	 * the saved classroom's room info, or a fallback text if none is saved.
	 */
	public String getConnectMsg() {
        String connctMsg = "";
        if(!instance().isConnected()) {
            connctMsg = "连接断开,正在尝试重新连接,尝试次数:" + (tryConnectNum + 1);
        } else {
            ClassRoomInfo curClassRoomInfo = ClassworkInfoHelper.getSaveClassRoomInfo();
            if (curClassRoomInfo != null) {
                connctMsg = curClassRoomInfo.getRoomInfo();
            } else {
                connctMsg = "无任何连接";
            }
        }
        return connctMsg;
	}

    /**
     * Maps an upload id to the file path the sender registered, or "" when none is registered for
     * that id.
     */
    private String getValue(String id) {
        WebsocketControl.Pair p = MsgDirector.instance().getHomeWorkSender().getValue(id);
        if(p == null) {
            return "";
        }
        return (String) p.value;
    }
}
