/*
 * Routes classroom commands (page changes, pen strokes, media control, uploads, remote-PC input)
 * to the shared MeetSender and keeps a local queue of outgoing PDUs while the socket is not ready.
 * Each send builds a JSON payload with PduCreator, then one of the sendSubsendCommand_i /
 * sendSubsendGzipCommand_i / sendBinaryMessage_i routines either queues it in mMircoPdus or sends
 * it immediately. Before any immediate send, the queue is flushed first, so older PDUs go out
 * ahead of newer ones. The queue is also flushed on connect success and on onReceiveMsg
 * acknowledgements. load must run with an Activity before connect, disConnect or saveAndConnectWS,
 * because those cast mContext to Activity to post work on the UI thread.
 */
package com.iflytek.mcv.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.pdu.BasePduReceiver;
import com.iflytek.mcv.pdu.MircoPduReceiver;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.online.net.BatchUpload;
import com.iflytek.online.net.MeetReceiver;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.online.net.WebsocketControl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the connection handler, as the sender's message sink and as the receiver's sink. The
 * sender is never stored here: every call looks up the current MeetSender through MsgDirector, so
 * a sender swap in the director takes effect immediately.
 */
public class MircoConnHandler implements BaseMircoConnHandler.IMircoConnHandler ,MeetSender.IMsgSender_Sink, MeetReceiver.IReceiverMsg_Sink{

	public static final int sendLaserCount = 20;
	public static final int sendStrokeCount = 100;

	/**
	 * Outer listener notified of connect success, close and final failure; it may stay null, in
	 * which case those notifications and the final-failure state change are skipped.
	 */
	protected SocketChannelHandler.IConnection_Sink mConn_Sink = null;

    public void setConnectionSink(SocketChannelHandler.IConnection_Sink cs)
    {
        mConn_Sink = cs;
    }
	/**
	 * Protected so instances come from create() or subclasses; getInstance returns whichever
	 * instance MircoDirector holds, which need not be one built here.
	 */
	protected MircoConnHandler() {

	}

	public static MircoConnHandler getInstance( ){

		return MircoDirector.getDirector().getMircoConnHandler();
	}

	/**
	 * Falls back to 1 when no sender is registered, so callers always get a code.
	 */
	public int getTransportCode( ){
		
		return (getMircoSender()!=null)?getMircoSender().getTransportCode():1;
	}
	
	public static MircoConnHandler create() {
		return new MircoConnHandler();
	}
	
	@Override
	public String getUId() {
		return getMircoSender().getUId();
	}
	
	public boolean getFirstConn() {

		return mbFirstConn;
	}
	
	/**
	 * Must be called before connect/disConnect/saveAndConnectWS, and with an Activity, because
	 * those methods cast mContext to Activity. It registers a sender in ProxyDirector under key 2,
	 * the same key destroy later removes and re-registers.
	 */
	public void load(Context context) {
		
		mContext = context;
		ProxyDirector.getDirector().registerSender(mContext, 2);
		IniPreferenceDao.read(mContext);

	}
	
	public String getUserName() {
		
		return MircoGlobalVariables.getUserMail();
	}
	
	@Override
	public String getClsId() {
		
		return getMircoSender().getClsId();
	}
	
	private MircoPduReceiver mPduReceiver = null;
	/**
	 * Set by connect and cleared by destroy. saveAndConnectWS uses it to choose between a full
	 * connect and a reConnect on the existing sender.
	 */
	private boolean mbFirstConn = false;
	protected DownloadFileListener mDownloadSink = null;

	@Override
	public void connect(WebsocketControl.ISubcribeCallBack callback) {
		ManageLog.A("sch", "connect, clsid="+getMircoSender().getClsId()+",name="+getMircoSender().getUserName());
		mDownloadSink = new DownloadFileListener();
		mPduReceiver = new MircoPduReceiver(this);
        mTryConnectNum = 0;
		mPduReceiver.setConnectListener(mConnSink);
		mDownloadSink.setSender(getMircoSender());
		getMircoSender().setReceiver_Sink(mPduReceiver);
		getMircoSender().setReceiverMsg_Sink(this);
		getMircoSender().setOnDownloadLister(mDownloadSink);
		getMircoSender().setUploadFile(this);
		// The callback is copied to a final local because the anonymous Runnable below can only
		// capture final variables.
		final WebsocketControl.ISubcribeCallBack fcallback = callback;
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setConnectionState(WebsocketHelper.Connection_State.S_CONNECTING);
				getMircoSender().connect(fcallback);
			}
		});
		// Set right away even though the actual connect runs later on the UI thread, so a second
		// saveAndConnectWS issued meanwhile takes the reConnect branch.
		mbFirstConn = true;
	}
	
	private ClassRoomInfo mSelectedClassRoomInfo;
	public boolean isDropPdu() {
		return isDropPdu;
	}

	@Override
	public void setDropPdu(boolean isdropPdu) {
		ManageLog.Action("MircoConn  setDropPdu isdropPdu=" + isdropPdu);
		this.isDropPdu = isdropPdu;
	}

	@Override
	public void disConnect() {
		
		ManageLog.A("sch", "disConnect, clsid="+getMircoSender().getClsId()+",name="+getMircoSender().getUserName());
		setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTING);
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final MeetSender sender = getMircoSender();
				if(sender!=null) {
					sender.disConnect();
				}
			}
		});
	}
	
	/**
	 * Stores the room info in memory and in preferences, pushes class id, URL and meiid into the
	 * sender, then reapplies user identity. On the first call after construction or destroy, it
	 * does a full connect; later calls only reConnect the existing sender to wsurl.
	 */
	public void saveAndConnectWS(String url, String id, String disName, String meiid, WebsocketControl.ISubcribeCallBack callback) {
	    savemSelectedClassRoomInfo(url, id, disName);
		IniPreferenceDao.saveWs(mContext, url, id, disName);
		
		final String wsurl = url;
		final WebsocketControl.ISubcribeCallBack fcallback = callback;
		getMircoSender().setClsId(id);
		getMircoSender().setWsUrl(url);
		getMircoSender().setMeiId(meiid);
		String info = "saveAndConnectWS, wsurl="+wsurl
                       +",clsid="+getMircoSender().getClsId()
                       +",name="+getMircoSender().getUserName() + ", meiid: " + meiid;
        ManageLog.Action("链接socket："+info);
		ManageLog.A("sch", info);
		registerMirco();
		if(!mbFirstConn) {
			this.connect(fcallback);
		}
		else {
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ManageLog.A("sch", "reConnect, clsid="+getMircoSender().getClsId()+",name="+getMircoSender().getUserName());
					setConnectionState(WebsocketHelper.Connection_State.S_CONNECTING);
					getMircoSender().reConnect(wsurl, fcallback);
				}
			});
		}
	}
	
	/**
	 * Copies the current user's identity onto the sender; with no current user the sender keeps
	 * its previous values. An author who is a teacher gets "@" appended to the display name, e.g.
	 * "Li" becomes "Li@".
	 */
	private void registerMirco(){
		
		final UserInfo user = MircoGlobalVariables.getCurrentUser();
		if(user != null) {
			
			String uname = user.getDisplayName();

			if(MircoGlobalVariables.isAuthor() && MircoGlobalVariables.getCurrentUser().isTeacher())
				uname += "@";
			
			getMircoSender().setUserName(uname);
			getMircoSender().setUserRole(user.getRole());
			getMircoSender().setUId(user.getUid());
			getMircoSender().setMaxMessagePayloadSize(mMaxMessagePayloadSize);
		}
	}
	
	public MircoPduReceiver getMircoPduReceiver() {
		
		return mPduReceiver;
	}
		
	@Override
	public DownloadFileListener getDownloadSink() {
		
		return mDownloadSink;
	}
	
	public MeetSender getMircoSender() {
		
		return MsgDirector.instance().getMircoSender();
	}

	/** 丢弃还没发出的消息 */
	public void clearMessage() {
		getMircoSender().clearMessage();
	}
	
	public MeetReceiver getMeetReceiver() {
	
		return getMircoSender().getReceiver();
	}
	
	/**
	 * Resets the first-connection flag so the next saveAndConnectWS performs a full connect. It
	 * replaces the key-2 sender in ProxyDirector, destroys the sender now returned by the
	 * director, then reapplies user identity to it.
	 */
	public void destroy() {
		mbFirstConn = false;
	    ProxyDirector.getDirector().removeSender(2);
	    ProxyDirector.getDirector().registerSender(mContext, 2);
		getMircoSender().destroy();
		registerMirco();
	}

	/**
	 * Pushed to the sender on every registerMirco call; nothing in this class changes it from 0.
	 */
	protected int mMaxMessagePayloadSize = 0;
	/**
	 * Pending PDUs waiting for a usable connection; drained by sendCachePdus in queue order.
	 */
	protected MircoPduMemCache mMircoPdus = new MircoPduMemCache();
    /**
     * PDUs already sent that got a non-empty id back from the sender, kept so onReceiveMsg can
     * look them up by that id.
     */
    protected MircoPduMemCache mSendMircoPdus = new MircoPduMemCache();

    /**
	 * 是否往缓存中写入pdu包
	 */
	private boolean isPduCache() {

        MeetSender sender = getMircoSender();
		if( isDropPdu || (sender != null && sender.isAlive() && getConnectionState() == WebsocketHelper.Connection_State.S_SUBSCRIBED) ){
			return false;
		}
		
		return true;
	}
	
	protected Context mContext = null;
	/**
	 * Drains the pending queue for as long as the sender stays alive; if it dies midway, the
	 * remaining items stay queued for the next flush. Binary items are rewrapped with
	 * ParamPool.obtainBuffer. Text items, including ones queued by the gzip paths, go out through
	 * plain sendSubsendCommand with their saved cache flag and role.
	 */
	public void sendCachePdus()
	{
        MeetSender sender = getMircoSender();
		while( sender != null && mMircoPdus.size() > 0 && sender.isAlive()) {

            MircoPduMemCache.MircoPduItem pdu = mMircoPdus.pop();
			if( pdu.Buffer != null )
			{
                WebSocketMessage.BufferItem buffer = ParamPool.obtainBuffer(pdu.Buffer, pdu.BufferSize);
				sender.sendBinaryMessage(buffer);
			}
			else {
                sender.sendSubsendCommand(pdu.Data, pdu.isCache, pdu.Role);
			}
		}
		
	}
	
	/**
	 * Counts consecutive connect failures; it is reset by connect() and by onConnectSuccess.
	 */
	private int mTryConnectNum = 0;
	public static final int MAX_CONNECT_NUM = 3;

	/**
	 * Queues or sends a text PDU. When it is sent, a non-empty id from the sender causes a copy to
	 * be recorded in mSendMircoPdus under that id; an empty or null id records nothing.
	 */
	private void sendSubsendCommand_i(String type, String data, boolean isCache, String role ) {

        if (isPduCache())
		{
			mMircoPdus.push(type, data, isCache, role);
			ManageLog.A("mirco","sendSubsendCommand_i, cache pdu: "+data);
		}
		else
		{
            String id = sendSubsendCommand_i(data, isCache, role);
            if (!TextUtils.isEmpty(id)) {
                MircoPduMemCache.MircoPduItem item = mSendMircoPdus.push(type, data, isCache, role);
                item.Id = id;
            }
		}
	}

    public void sendBinaryMessage(String type, WebSocketMessage.BufferItem buffer)
    {
        sendBinaryMessage_i(type, buffer);
    }
	
	/**
	 * Public gzip path; it records a sent PDU by id exactly as sendSubsendCommand_i does for plain
	 * text.
	 */
	public void sendSubsendGzipCommand(String type, String data, boolean isCache, String role){

        if (isPduCache())
        {
            mMircoPdus.push(type, data, isCache, role);
            ManageLog.A("mirco","sendSubsendCommand_i, cache pdu: "+data);
        }
        else
        {
            String id = sendSubsendGzipCommand_i(data, isCache, role);
            if (!TextUtils.isEmpty(id)) {
                MircoPduMemCache.MircoPduItem item = mSendMircoPdus.push(type, data, isCache, role);
                item.Id = id;
            }
        }
	}

    /**
     * Gzip variant used by pen, laser, eraser and PPT sends. Unlike the public one, it discards
     * the returned id, so these PDUs are never added to mSendMircoPdus.
     */
    private void sendSubsendGzipCommand_i(String type, String data, boolean isCache, String role ){
        if (isPduCache())
        {
            mMircoPdus.push(type, data, isCache, role);
        }
        else
        {
            sendSubsendGzipCommand_i(data, isCache, role);
        }
    }

	/**
	 * Flushes the queue before sending so the new PDU cannot overtake older queued ones.
	 */
	private String sendSubsendCommand_i(String data, boolean isCache, String role )
	{
		sendCachePdus();
		return getMircoSender().sendSubsendCommand(data, isCache, role);
	}
    
    private String sendSubsendGzipCommand_i(String data, boolean isCache, String role )
    {
        sendCachePdus();
        return getMircoSender().sendSubsendGzipCommand(data, isCache, role);
    }

    /**
     * Queued binary PDUs are always stored with cache true and role "all", whatever produced them.
     */
    private void sendBinaryMessage_i(String type, WebSocketMessage.BufferItem buffer)
    {
        if (isPduCache())
        {
            mMircoPdus.push(type, buffer, true, "all");
        }
        else
        {
            sendBinaryMessage_i(buffer);
        }
    }

    private void sendBinaryMessage_i(WebSocketMessage.BufferItem buffer)
    {
        sendCachePdus();
        getMircoSender().sendBinaryMessage(buffer);
    }

	
	@Override
	public void onReceiveMsg(String id) {

	    List<MircoPduMemCache.MircoPduItem> lst = mSendMircoPdus.receive(id);
	    if( lst != null ) {
	        for( MircoPduMemCache.MircoPduItem item : lst ) {
	            mMircoPdus.push_back(item);
            }

	        sendCachePdus();

        }
    }
	
	/**
	 * Reacts to connection events from the PDU receiver that connect() installs.
	 */
	private BasePduReceiver.IConnectListener mConnSink = new BasePduReceiver.IConnectListener() {
		
		@Override
		public void onConnectSuccess() {
            // On success the retry counter resets, the state becomes S_CONNECTED and the outer
            // sink is told before queued PDUs are flushed. Note that sendCachePdus checks only
            // isAlive, not the subscribed state.
            mTryConnectNum = 0;
            setConnectionState(WebsocketHelper.Connection_State.S_CONNECTED);
            if( mConn_Sink!=null ) {
				mConn_Sink.ConnectSuccess(MircoConnHandler.this);
			}
          // 发送缓存客户端操作指令
			sendCachePdus();
		}
		@Override
		public void onConnectClose() {
			setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTED);
            if( mConn_Sink!=null )
            {
                mConn_Sink.onConnectClose(MircoConnHandler.this);
            }
		}
		
		@Override
		public void onConnectFail() {

            // Failures below MAX_CONNECT_NUM are silent. With the limit of 3, the first two
            // failures only increment the counter and the third sets S_DISCONNECTED and calls
            // ConnectFail. The counter is not reset here, so every later failure also fires.
            mTryConnectNum++;
			if( mConn_Sink!=null && mTryConnectNum >= MircoConnHandler.MAX_CONNECT_NUM)
			{
                setConnectionState(WebsocketHelper.Connection_State.S_DISCONNECTED);
                mConn_Sink.ConnectFail(MircoConnHandler.this);
			}
		}
	};

	@Override
	public void sendSubClear(String type, String action) {
		// The sub-clear command is built as a binary buffer, so it follows the binary
		// queue-or-send path.
		WebSocketMessage.BufferItem buffer = ParamCommand.getSubClear("chat.onsub_clear", getMircoSender().getClsId(), action);

        sendBinaryMessage_i(type, buffer);
		ManageLog.A("WS","send data, mircoconn sendSubClear");
	}

	@Override
	public void reset() {
		if(!isEmptySender())
		{
			getMircoSender().reset();
		}
		clearPointFs(true);
        BaseMircoConnHandler.setMircoConnHandler(this);
	}

	protected boolean isEmptySender(){
		return null == getMircoSender() ? true: false;
	}

	protected boolean isDropPdu = false;

	/**
	 * Points gathered by addPointFs for the next pen, laser, eraser or mouse-move PDU; they are
	 * cleared only through clearPointFs.
	 */
	protected List<PointF> mPointFs = new ArrayList<PointF>();
	/**
	 * Reused pair of buffers, x values in [0] and y values in [1], filled by the points-to-string
	 * methods.
	 */
	protected StringBuffer[] mPoints = new StringBuffer[2];

	@Override
	public void sendClearPageDatasCommand(String type) {

		JSONObject jsonObject = PduCreator.getClearPageDatasCommand(type);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendOpenContent(String type, String title, String user, String mp3, int pageCount) {
		JSONObject param = new JSONObject();

		try {
			param.put("title", title);
			param.put("pageCount", pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsonObject = PduCreator.getOpenContent(type, param.toString(), "", mp3, user);

		sendSubsendCommand_i(PageInfo.COMMAND_TYPE.pdf.name(), jsonObject.toString(), true, "all");
	}

	public void sendOpenFile(String filepath, String type) {
		getMircoSender().sendOpenFile(filepath, type);
	}

	/**
	 * 发送s页面大小
	 * @param width
	 * @param height
	 */
	@Override
	public void sendSizeContent(String type,int width , int height) {
		JSONObject jsonObject = PduCreator.getSizeContent(type, width, height);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 发送开始指令
	 */
	@Override
	public void sendStartContent(){
	}

	/**
	 * 发送结束指令
	 */
	@Override
	public void sendEndContent() {
	}

	/**
	 * 插入更新页面
	 */
	@Override
	public void sendInsertPageContent(String type,int page, int code,String src, String aline, String fileName) {
		JSONObject jsonObject = PduCreator.getInsertPageContent(type,page,code,src,aline);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 插入白板页面
	 */
	@Override
	public void sendInsertWhiteboardContent(String type, int index, int nowPage, int w, int h) {
		JSONObject jsonObject = PduCreator.getInsertWhiteboardContent(type, index, nowPage, w, h);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 上传开始
	 * @param type
	 * @param page
	 */
	@Override
	public void sendUploadStart(String type,int page, String role) {

		JSONObject jsonObject = PduCreator.getUploadStart(type,page,role);

		sendSubsendCommand_i(type, jsonObject.toString(), true, role);
	}

	/**
	 * 取消上传素材
	 * @param type
	 * @param role
	 */
	public void sendUploadSourceCancel(String type,String docid,String filename, String role) {

		JSONObject jsonObject = PduCreator.getUploadSourceCancel(type,docid,filename,role);

		sendSubsendCommand_i(type, jsonObject.toString(), true, role);
	}

	/**
	 * 上传指定页资源文件
	 */
	public void sendUploadSource(String type, String docid, String name, String md5, long size, String recv) {

		JSONObject jsonObject = PduCreator.getUploadSource(type,docid,name,md5,size,recv);

		sendSubsendCommand_i(type, jsonObject.toString(), true, recv);
	}

	/**
	 * 发送页面动画演示
	 */
	@Override
	public void sendPenshowContent(String type,int scale, int animation,int vspage) {

		JSONObject jsonObject = PduCreator.getPenshowContent(type,scale,animation,vspage);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 发送页面演示
	 */
	@Override
	public void sendPrevOrNextPageContent(int direction,String type,int page,int animation,String src) {

		JSONObject jsonObject = PduCreator.getPrevOrNextPageContent(direction,type,page,animation,src);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 发送清除页面记录
	 * @param type 指令类型
	 * @param page 页面号
	 * @param animation
	 */
	@Override
	public void sendPenclearContent(String type,int page, int animation) {

		JSONObject jsonObject = PduCreator.getPenclearContent(type,page,animation);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}
	/**
	 * 发送暂停的指令
	 */
	@Override
	public void sendPauseContent(String type, int position, String fileName, String player) {

		JSONObject jsonObject = PduCreator.getPauseContent(type, position, fileName, player);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 发送开始的指令
	 */
	@Override
	public void sendPlayContent(String type, int position, String fileName, String player) {

		JSONObject jsonObject = PduCreator.getPlayContent(type, position, fileName, player);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 发送关闭的指令
	 */
	@Override
	public void sendCloseContent(String type,String fileName,String player) {

		JSONObject jsonObject = PduCreator.getCloseContent(type,fileName,player);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

    /**
     * 发送Tab页切换
     * @param tabIndex	tab页的index
     */
	@Override
	public void sendSwitchtab(String tabIndex, String role, boolean issGoClass) {

		JSONObject jsonObject = PduCreator.getSwitchtab(tabIndex,role);

		sendSubsendCommand_i(PageInfo.COMMAND_TYPE.pdf.name(), jsonObject.toString(), true, role);
	}

    @Override
    public void sendPlayCastContent(String playCastback, String iniVideo, String firstFrame) {

        JSONObject jsonObject = PduCreator.getPlayCastContent(playCastback,iniVideo,firstFrame);

        sendSubsendCommand_i(playCastback, jsonObject.toString(), true, "all");
    }

	@Override
	public void sendHandscaleContent(String type, int scale,int animation,float x,float y, float zoom, int screenSizeP, int screenSizeC,boolean usePad) {
		JSONObject jsonObject = PduCreator.getHandscaleContent(type, scale, animation, x, y, zoom, screenSizeP, screenSizeC, usePad);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendPenContent(String type, int page, int animation, int penColor, int penWidth, int pageWidth, int pageHeight, int penIndex, boolean isUndo) {

		// Serialises the currently buffered points into the shared mPoints pair; the JSON is built
		// right after, before any other call can refill it.
		StringBuffer[] points = pointsToStringArr(mPointFs);

		JSONObject jsonObject = PduCreator.getPenContent(type, page, animation, penColor, penWidth, pageWidth, pageHeight, penIndex, isUndo, points);

		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendMediaContent(String type, int page,int animation,int palIndex) {
		JSONObject jsonObject = PduCreator.getMediaContent(type, page, animation, palIndex);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendLaserContent(String type, int page,int animation,String id,int vw,int vh) {
		StringBuffer[] points = pointsToStringArr(mPointFs);

		JSONObject jsonObject = PduCreator.getLaserContent(type, page, animation, id, vw, vh, points);

		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendEraserContent(String type,int page,int animation, int penColor, int penWidth, int pageWidth, int pageHeight, int penIndex,boolean state) {

		StringBuffer[] points = pointsToStringArr(mPointFs);

		JSONObject jsonObject = PduCreator.getEraserContent(type,page,animation,penColor,penWidth,pageWidth,pageHeight,penIndex,state,points);

		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
	}

	@Override
	public void sendCurrentPresenterCommand(String type, String PresenterId) {
		JSONObject jsonObject = PduCreator.getCurrentPresenterCommand(type,PresenterId);

		sendSubsendCommand_i(type, jsonObject.toString(), true, "all");

	}

	@Override
	public void sendSubsendCommand(String type, String content, boolean iscache, String role)
	{
		sendSubsendCommand_i(type, content, iscache, role);
	}

	/**
	 * 发送录制指令
	 *
	 * @param type
	 * @param cmd
	 */
	public void sendRecordCommand(String type, String cmd) {
		if(!isEmptySender())
			getMircoSender().sendRecordCommand(type,cmd);
	}

	/**
	 * 发送远程控制PC指令
	 *
	 * @param recvId
	 */
	public void sendRemotePcCtrl(String recvId) {
		JSONObject jsonObject = PduCreator.getRemotePcCtrl(recvId);

		// Sent with cache false, unlike the other page commands here, which pass true.
		sendSubsendCommand_i(PageInfo.COMMAND_TYPE.pdf.name(), jsonObject.toString(), false, "all");
	}


	/**
	 * 上传完成的指令
	 *
	 * @param id
	 * @param md5
	 */
	@Override
	public void sendUploadFinish(String type, String id, String md5, boolean isRecvFile, String role) {
		// The four keys are filled with empty strings so the payload has the same shape as the
		// detailed overload below.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("username", "");
		map.put("docid", "");
		map.put("filetype", "");
		map.put("index", "");

		JSONObject jsonObject = PduCreator.getUploadFinish(type, md5, id, isRecvFile, map, role);

		sendSubsendCommand_i(type, jsonObject.toString(), true, role);
	}

	@Override
	public void sendUploadFinish(String type, String id, String md5,String userId,String docId,String fileType, String index, boolean isRecvFile, String role) {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("username",userId);
		map.put("docid",docId);
		map.put("filetype",fileType);
		map.put("index",index);

		JSONObject jsonObject = PduCreator.getUploadFinish(type, md5, id, isRecvFile, map, role);

		sendSubsendCommand_i(type, jsonObject.toString(), true, role);
	}

	@Override
	public void sendPptContent(String type,ImportedFileInfo info,String mp3,String user, int pageIndex,int animation){
		String documentId = info.getDocumentId();
		String documentCate = info.getDocumentCate();
		String title;
		String ppturl = "";
		if(PageInfo.COMMAND_TYPE.pdf.name().equals(type)) {
			if(info == null) {
				title = "";
			} else {
				title = info.getmName();
			}

		}else{
            if( info == null) {
                title = "";
            } else {
                title = info.getmRawName().replaceAll("_h\\.zip","").replaceAll("\\.zip","");
            }
		}

		// The base config URL comes from the HTTP factory's handler and prefixes the lesson path
		// built in getPPTUrl.
		HttpReqestFactory factory = new HttpReqestFactory(mContext);

		String configUrl = factory.createHttpReqHandler("").getConfigUrl();

		ppturl = getPPTUrl(configUrl, type, documentId, info.getmBankid(), info.getmStatus(), documentCate, info.getmVersion(),
				info.getmHtml5path(), info.getmPageCount(), title);

		JSONObject jsonObject = PduCreator.getPptContent(type, user, mp3, info.getmMd5(), ppturl, info.getmPageUrl(), pageIndex, animation);

		sendSubsendGzipCommand_i(type, jsonObject.toString(), true, "all");
	}

	/**
	 * 发送播放PPT命令
	 *
	 * @param recvId
	 */
	public void sendPlayPPT(String type, String recvId,int num,int total) {
		ManageLog.I("sendPlayPPT",""+num);
		getMircoSender().sendPlayPPT(type, recvId, num, total);
	}

	/**
	 * 发送获取PPT列表命令
	 * @param recvId
	 */
	public void sendGetPPTList(String recvId){
		getMircoSender().sendGetPPTList(recvId);
	}

	public void sendOpenPPT(int index){
		ManageLog.I("sendOpenPPT", "index " + index);
		if(!isEmptySender())
			getMircoSender().sendOpenPPT("rfb",index);
	}

	/**
	 * 发送键盘指令
	 *
	 * @param recvId
	 */
	public void sendKeyBoardContent(String type, String recvId) {
		if(!isEmptySender())
			getMircoSender().sendKeyBoardContent(type, recvId);
	}

	/**
	 * 发送鼠标指令
	 *
	 * @param recvId
	 */
	public void sendMouseControlSortid(String type, String recvId) {
		getMircoSender().sendMouseDownUP(type, recvId);
	}

	/**
	 * 发送alt+tab命令
     */
	public void sendAltTab(String type, int value) {

		if(!isEmptySender())
			getMircoSender().sendAltTab(type, value);
	}


	/**
	 * 发送小窗口时的点击操作
	 */
	public void sendClickMouse(String type) {

		// Emits a press ("ld") followed by a release ("lu"), in that order, through getInstance()
		// rather than this object.
		getInstance().sendMouseControlSortid(type, "ld");
		getInstance().sendMouseControlSortid(type, "lu");
	}

	/**
	 * 发送小窗口时的移动操作
	 */
	public void sendMouseMoveContent(String type, long time) {

		// Mouse moves reuse the buffered points, truncated to integers, with the given timestamp.
		StringBuffer[] points = pointsToStringArr(mPointFs);
		getMircoSender().sendMouseMoveContent(type, time, points);
	}
    
	/**
	 * 发送下载申请
	 */
    @Override
    public void sendDownload(String courseid, String userid, String uuid, int type)
    {
    	if(!isEmptySender())
			getMircoSender().sendDownload(courseid,userid,uuid,type);
    }
	
	@Deprecated
    public void saveWS(String url, String id, String disName)
    {
    }
	
	public void setFileListener(WebsocketControl.IUploadFileListener l) {

		getMircoSender().setOnUploadLister(l);
	}
	
	public void removeOnUploadLister(WebsocketControl.IUploadFileListener l) {

		getMircoSender().removeOnUploadLister(l);
	}
	
	@Override
	public boolean isAlive() {
		
		// Reports false when no sender is registered instead of failing.
		return getMircoSender() != null ? getMircoSender().isAlive() : false;
	}
	
	public ClassRoomInfo getSelectedClassRoomInfo() {
		return mSelectedClassRoomInfo;
	}
	
	/**
	 * Creates the room info on first use and overwrites its URL, class id and name on every later
	 * call.
	 */
	private void savemSelectedClassRoomInfo(String url, String id, String disName) {
		
		if (mSelectedClassRoomInfo == null) {
			mSelectedClassRoomInfo = new ClassRoomInfo();
		}
		
		mSelectedClassRoomInfo.setWSUrl(url);
		mSelectedClassRoomInfo.setClsId(id);
		mSelectedClassRoomInfo.setDisplayName(disName);
	}
	
	/**
	 * 发送用户设备信息
	 */
	public void sendUserDeviceInfo(String type, int ver, int sort, String name, String mode, int dpi) {
		if(!isEmptySender())
			getMircoSender().sendUserDeviceinfo(type,ver,sort,name,mode,dpi);
	}
	
	public void sendShowWB(String rfb) {
		if(!isEmptySender())
			getMircoSender().sendShowWB(rfb);
	}

	public void sendPrtScr(String type, int wp, int hp) {
		if(!isEmptySender()) {
			getMircoSender().sendPrtScr(type, wp, hp);
		}
	}

	public void sendFunction(String funcname, String p1, String p2, String p3, String p4, String p5) {
	    getMircoSender().sendFunction(funcname, p1, p2, p3, p4, p5);
	}

    /*
    * 发送页面同步缩放命令
    * */
	public void sendSyncScaleCommand(String url, String scale, String clientX, String clientY, String start){
		getMircoSender().sendSyncScaleCommand(url, scale, clientX, clientY, start);

	}

	/*
	* 发送浏览器加载url命令
	* */
	public void sendLoadUrlCommand(String href, String id){
        sendLoadUrlCommand(href, id, true);
	}

	public void sendLoadUrlCommand(String href, String id, boolean isNewBrower){
		if(!isEmptySender())
			getMircoSender().sendLoadUrlCommand(href, id, isNewBrower?"true":"false");
	}

	/*
	* 发送浏览器点击命令
	* */
	public void sendClickHTMLCommand(String href, String d1){
		if(!isEmptySender())
			getMircoSender().sendClickHTMLCommand(href, d1);

	}

	public void sendReportClose(){
		if(!isEmptySender())
			getMircoSender().sendReportClose();
		
	}
	
	/**
	 * Returns an empty string when documentCate is null or empty, only logging it.
	 * PageInfo.COMMAND_TYPE.valueOf(type) throws IllegalArgumentException for a type that is not a
	 * declared constant. The name is stripped of "_h.zip" and ".zip", then URL-encoded as UTF-8,
	 * so "my lesson" becomes "my+lesson". h5 types add html5path and type=html, pdf types add
	 * html5path and the page count, and any other type gets the base query only.
	 */
	protected String getPPTUrl(String configUrl, String type, String documentId, String bankid, String status, String documentCate, String version, String html5path, int pageCount, String pptName) {

        String result = "";
        PageInfo.COMMAND_TYPE eType = PageInfo.COMMAND_TYPE.valueOf(type);

		String encodeName = pptName.replaceAll("_h\\.zip","").replaceAll("\\.zip","");

		try {
			encodeName = URLEncoder.encode(encodeName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(documentCate!=null && !"".equalsIgnoreCase(documentCate)){
			result= configUrl+"lesson/home-twoCode2?quesid="+documentId+"&bankid=" + bankid +"&status=" + status+
					"&cate="+documentCate+"&docid="+documentId+"&version="+version+"&docname="+encodeName+"&doctype=ppt";
			
			if(eType.equals(PageInfo.COMMAND_TYPE.h5)) {
				result += "&html5path="+html5path+"&type=html";
			} else if(eType.equals(PageInfo.COMMAND_TYPE.pdf)) {
				result += "&html5path="+html5path+"&count="+pageCount;
			}
		}else {
			ManageLog.D("", "info.mCate>>>>>>>"+documentCate);
		}
        return result;
    }
	
    /**
     * Writes x and y as comma-separated integers truncated by the cast: points (1.7,2.2) and
     * (3.9,4.0) give "1,3" and "2,4". It returns the same shared array on every call, so a later
     * call overwrites earlier results. An empty list yields two empty buffers.
     */
    protected StringBuffer[] pointsToStringArr( List<PointF> pointFs ) {

		if( mPoints[0] == null ){
			mPoints[0] = new StringBuffer(256);
			mPoints[1] = new StringBuffer(256);
		}
		else {
			mPoints[0].setLength(0);
			mPoints[1].setLength(0);
		}

		for(int i=0; i< pointFs.size(); i++ ) {
			PointF point = pointFs.get(i);
			if( i == 0 ) {
				mPoints[0].append((int)point.x);
				mPoints[1].append((int)point.y);
			}
			else {
				mPoints[0].append(",").append((int)point.x);
				mPoints[1].append(",").append((int)point.y);
			}
		}

		return mPoints;
	}

	/**
	 * Same layout as pointsToStringArr but keeps float text, so the example above gives "1.7,3.9"
	 * and "2.2,4.0". It shares the same mPoints buffers, so results from either method are
	 * overwritten by the next call to either.
	 */
	protected StringBuffer[] pointsToFloatStringArr( List<PointF> pointFs ) {

		if( mPoints[0] == null ){
			mPoints[0] = new StringBuffer(256);
			mPoints[1] = new StringBuffer(256);
		}
		else {
			mPoints[0].setLength(0);
			mPoints[1].setLength(0);
		}

		for(int i=0; i< pointFs.size(); i++ ) {
			PointF point = pointFs.get(i);
			if( i == 0 ) {
				mPoints[0].append(point.x);
				mPoints[1].append(point.y);
			}
			else {
				mPoints[0].append(",").append(point.x);
				mPoints[1].append(",").append(point.y);
			}
		}

		return mPoints;
	}


	@Override
	public void addPointFs(int pointtype,PointF point) {

		// Null points are ignored, so they never reach the serialised coordinate lists.
		if(null != point)
			mPointFs.add(point);

	}
	@Override
	public void clearPointFs( boolean isEnd ) {

        // At a stroke's end everything is cleared. Mid-stroke, only the last point is kept, so the
        // next segment starts where the previous one stopped: [a,b,c] becomes [c].
        if( isEnd || mPointFs.isEmpty() ) {
			mPointFs.clear();
        }
        else {
            PointF pt = mPointFs.get(mPointFs.size()-1);
            mPointFs.clear();
            mPointFs.add(pt);
        }
	}

	@Override
	public int getPointFsNum() {
		return mPointFs == null? 0: mPointFs.size();
	}

	@Override
	public void setContentSize( int width, int height ) {
		if( !isEmptySender() )
			getMircoSender().setContentSize(width, height);
	}

    /**
     * 发送微课上传文件请求
     * @param type
     * @param md5 文件md5
     * @param filePath 文件路径
     */
    public void sendUploadReq(String md5, String filePath, String type)
    {
        getMircoSender().sendUploadReq(md5, filePath, type);
    }

	@Override
	public void sendBatchUpload(Context context, File[] listFiles, String type, BatchUpload.BatchUploadCallBack callback) {

		// The 2 passed to start is forwarded to BatchUpload unchanged; its meaning is defined
		// there.
		new BatchUpload(context, listFiles, type, callback).start(2);
	}
	
	@Override
	public void setConnectionState(WebsocketHelper.Connection_State value) {

		// With no sender registered the state change is dropped. getConnectionState then reports
		// S_NONE, which also makes isPduCache queue PDUs.
		if( getMircoSender() != null ) {
			getMircoSender().setConnectionState(value);
		}
	}

	@Override
	public WebsocketHelper.Connection_State getConnectionState(){
		return getMircoSender() != null ?getMircoSender().getConnectionState(): WebsocketHelper.Connection_State.S_NONE;
	}

	/**
	 * 文件转换方法
     * @param filepath
     * @param userid
     */
	public void sendConvertFile(String filepath, String userid) {

		getMircoSender().sendConvertFile(filepath, userid);

	}

    @Override
    public void sendBatchUpload(Context context, String id, String path, String docType, BatchUpload.BatchUploadCallBack callback) {
        // Wraps a single path and id into one-element arrays and uses the same BatchUpload start
        // as the multi-file overload.
        new BatchUpload(context, new File[]{new File(path)}, new String[]{id}, docType, callback).start(2);
    }

}
