/*
 * Manages two websocket channels, a meet channel and a mirco channel, created and loaded together
 * by load, which must run before any other instance method because they use the handlers without
 * null checks. connectAll clears server command caches over HTTP for teachers first. It then
 * connects the meet channel, and only when that channel's subscription succeeds does
 * SubscribeCallback post the mirco connection one second later on the stored Handler.
 * disConnectAll cancels that pending post and tears both channels down. Executer registration is
 * forwarded to each channel's receiver, and getMeiId caches a device identifier in a static field
 * shared by all instances.
 */
package com.iflytek.mcv.net;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.pdu.IMsgExecuter;
import com.iflytek.online.net.WebsocketControl;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 双长连接管理类
 */
public class SocketChannelHandler {
    /**
     * Static cache filled by getMeiId; empty until its first call.
     */
    static String mMeild = "";
    /** 各个模块公用数据 */
    protected MircoConnHandler mMircoConnHandler = null;
    protected MeetConnHandler mMeetConnHandler = null;
    protected Handler mHandler = null;
    /**
     * The last delayed mirco-connect task, kept so disConnectAll can remove it before it fires.
     */
    private Runnable mConnectRunable = null;

    /**
     * Instances come from create(); load must follow before use.
     */
    protected SocketChannelHandler() {

    }

    /**
     * The handler is used for the delayed mirco connect and is also what
     * SubscribeCallback.getHandler returns.
     */
    public void load(Context cxt, Handler handler) {
        mHandler = handler;
        mMircoConnHandler = MircoConnHandler.create();
        mMeetConnHandler = MeetConnHandler.create();
        mMircoConnHandler.load(cxt);
        mMeetConnHandler.load(cxt);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public MircoConnHandler getMircoConnHandler() {
        return mMircoConnHandler;
    }

    public MeetConnHandler getMeetConnHandler() {
        return mMeetConnHandler;
    }

    public static SocketChannelHandler create() {
        return new SocketChannelHandler();
    }

    private void connectAllChannel(final String wsurl, final String clsid,
            final String displayname, final String meiid) {
        // Tears down both channels first, so a reconnect never runs on top of a live connection or
        // a pending delayed connect.
        disConnectAll();

        if (ProxyDirector.getDirector().getPduUIHandler().isSyncHandler()) {
        }

        MircoGlobalVariables.setPresenterState(false);

        // Only the meet channel connects here; the mirco channel waits for
        // SubscribeCallback.onSuccess.
        mMeetConnHandler.saveAndConnectWS(wsurl, clsid, displayname,meiid,new SubscribeCallback(wsurl, clsid, displayname, meiid));
        ManageLog.A("sch", "connectAll(MeetConnHandler), URL: " + wsurl
                + ", clsid: " + mMeetConnHandler.getClsId() + ", name: "
                + displayname);
    }

    public void connectAll(final String wsurl, final String clsid,
            final String displayname, final String meiid) {

        // Teachers send two cache-clear requests, for "m_" + clsid and for clsid. Only the second
        // request's callbacks start the connection, and they do so on both success and failure, so
        // a failed clear never blocks connecting. The first request's result is only logged.
        if (MircoGlobalVariables.getCurrentUser().isTeacher()) {

            ManageLog.Action("异常重启先清空指令缓存");
            HttpClient.getInstance().sendRequestUrl(null, getCleanCacheUrl(wsurl, "m_" + clsid),
                    new HttpClientHandler.HttpCallBack() {

                        @Override
                        public void success(String t) {
                            ManageLog.Action("清空指令缓存成功，m_");
                        }

                        @Override
                        public void fail(String o) {
                            ManageLog.Action("清空指令缓存失败，m_");
                        }

                    });

            HttpClient.getInstance().sendRequestUrl(null, getCleanCacheUrl(wsurl, clsid),
                    new HttpClientHandler.HttpCallBack() {

                        @Override
                        public void success(String t) {
                            ManageLog.Action("清空指令缓存成功");
                            connectAllChannel(wsurl, clsid, displayname, meiid);
                        }

                        @Override
                        public void fail(String o) {
                            ManageLog.Action("清空指令缓存失败");
                            connectAllChannel(wsurl, clsid, displayname, meiid);
                        }
                    });

            // Reset right after both sendRequestUrl calls return, without waiting for their
            // callbacks.
            MircoGlobalVariables.isErrorEnd = false;
        } else {
            connectAllChannel(wsurl, clsid, displayname, meiid);
        }
    }

    /**
     * Reuses the host and port of wsurl under http with the __running__ clear path. URI.getPort
     * returns -1 when wsurl names no port, and that -1 is copied into the URL. An unparsable wsurl
     * yields "".
     */
    private String getCleanCacheUrl(String wsurl, String clsid) {
        String url = "";

        try {
            URI uri = new URI(wsurl);
            url = "http://" + uri.getHost() + ":" + uri.getPort()
                    + "/__running__?method=clr_so" + "&so=" + clsid
                    + "&access=1111";

        } catch (URISyntaxException e) {
            e.printStackTrace();
            ManageLog.Exception(e);
        }
        return url;
    }
    
    
    /**
     * Holds the connection arguments so the delayed mirco connection uses the same URL, class id,
     * name and device id as the meet connection.
     */
    private class SubscribeCallback implements WebsocketControl.ISubcribeCallBack
    {
    	private String mWsUrl ="";
    	private String mClsId = "";
    	private String mDisplayname = "";
    	private String mMeiId = "";
    	public SubscribeCallback(String wsurl, String clsid,final String displayname, String meiid)
    	{
    		mWsUrl = wsurl;
    		mClsId = clsid;
    		mDisplayname = displayname;
    		mMeiId = meiid;
    	}

		@Override
		public Handler getHandler() {
			return mHandler;
		}

		@Override
		public void onFailed(WebsocketControl.IMsgSender sender) {
			
		}

		@Override
		public void onSuccess(WebsocketControl.IMsgSender sender, Param p) {
            // 会课连接订阅成功后延时连接微课通道
            mConnectRunable = new Runnable() {
                @Override
                public void run() {
                    mMircoConnHandler.saveAndConnectWS(mWsUrl, mClsId, mDisplayname,mMeiId,null);
                    ManageLog.A("sch","connectAll(MircoConnHandler), "
                                    + "URL: "+ mWsUrl + ", "
                                    + "clsid: "+ mMircoConnHandler.getClsId() + ", "
                                    + "name: "+ mDisplayname);
                }
            };
            mHandler.postDelayed(mConnectRunable, 1000);
		}
    }
    public void disConnectAll() {
        // Cancelling first stops a queued mirco connect from running after teardown. Disconnect
        // runs before destroy on both channels.
        if (null != mConnectRunable) {
            mHandler.removeCallbacks(mConnectRunable);
        }
        mMircoConnHandler.disConnect();
        mMeetConnHandler.disConnect();
        mMircoConnHandler.destroy();
        mMeetConnHandler.destroy();
    }

    /**
     * 添加会课的执行器
     * 
     * @param meetExecuter
     */
    public void addMeetExecuter(IMsgExecuter meetExecuter) {
        // Checks both the handler and its receiver, while the other three executer methods check
        // only the receiver and so need load to have run.
        if (null != mMeetConnHandler && null != mMeetConnHandler.getPduReceiver()) {
            mMeetConnHandler.getPduReceiver().addExecuter(meetExecuter);
        }
    }

    /**
     * 移除会课的执行器
     * 
     * @param meetExecuter
     */
    public void removeMeetExecuter(IMsgExecuter meetExecuter) {
        if (null != mMeetConnHandler.getPduReceiver()) {
            mMeetConnHandler.getPduReceiver().removeExecuter(meetExecuter);
        }
    }

    /**
     * 添加微课的执行器
     * 
     * @param meetExecuter
     */
    public void addMircoExecuter(IMsgExecuter meetExecuter) {
        if (null != mMircoConnHandler.getMircoPduReceiver()) {
            mMircoConnHandler.getMircoPduReceiver().addExecuter(meetExecuter);
        }
    }

    /**
     * 移除微课的执行器
     * 
     * @param meetExecuter
     */
    public void removeMircoExecuter(IMsgExecuter meetExecuter) {
        if (null != mMircoConnHandler.getMircoPduReceiver()) {
            mMircoConnHandler.getMircoPduReceiver().removeExecuter(
                    meetExecuter);
        }
    }

    public interface IConnection_Sink {

        public void ConnectSuccess(ISocketChannelHandler handler);

        public void onConnectClose(ISocketChannelHandler handler);

        public void ConnectFail(ISocketChannelHandler handler);
    }

    public static String getMeiId(Context context) {
        // Queries the device id only while the cache is empty. If it comes back null, ANDROID_ID
        // is used instead. An empty, non-null result gets no fallback and leaves the cache empty,
        // so the next call queries again. getDeviceId needs the READ_PHONE_STATE permission.
        if (TextUtils.isEmpty(mMeild)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            mMeild = tm.getDeviceId();
        }
        // 获取不到imei时改用android_id
        if (null == mMeild) {
            mMeild = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        ManageLog.D("DeviceInfo", "imei = " + mMeild);
        return mMeild;
    }
}
