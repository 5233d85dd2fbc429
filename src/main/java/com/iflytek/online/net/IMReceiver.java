/*
 * Routes each incoming websocket message: a login reply marks the sender alive, a heartbeat reply
 * stores the current time, then every message goes to the receiver sink and, once a download
 * listener is set, to the file downloader. setSender must come before setOnFileListener,
 * setOnDownloadLister or dispatchMsg, because it creates the FileDownloader they use. A closed
 * connection marks the sender dead only when it is the sender's current connection.
 */
package com.iflytek.online.net;

import com.iflytek.elpmobile.websocket.MsgHeartBeat;
import com.iflytek.elpmobile.websocket.param.Param;

import java.util.Date;

/**
 * IM接收器
 * 
 */
public class IMReceiver implements WebsocketControl.IMsgReceiver, MsgHeartBeat.IHeartBeatCallback
{
	public final static String heartbeat_callback = "chat.heartbeat";
	public final static String onlogin_callback = "chat.onlogin";

	private IMSender mSender = null;
	private long mHeartTime = 0;
	private MeetReceiver.IReceiver_Sink mReceiver = null;
	private FileDownloader mFileDownloader = null;
	
	public void setOnFileListener(FileDownloader.IDownloadLister d)
	{
		mFileDownloader.setOnDownloadLister(d);
	}
	
	public void setSender(IMSender l)
	{
		mSender = l;
		// Each call builds a new downloader, dropping its file registry and listener, so listeners
		// must be set again afterwards.
		mFileDownloader = new FileDownloader(l);
	}
	public void setReceiver(MeetReceiver.IReceiver_Sink sink)
	{
		mReceiver = sink;
	}
	public void setOnDownloadLister(FileDownloader.IDownloadLister l)
	{
		mFileDownloader.setOnDownloadLister(l);
	}
	@Override
	public void dispatchMsg(WebsocketControl ws, Param p)
	{
		String method = p.getMethod();
		// Method names are compared ignoring case, and login and heartbeat messages still reach
		// the sink and downloader below.
		if (onlogin_callback.equalsIgnoreCase(method))
		{
			mSender.setAlive(true);
		}
		else if (heartbeat_callback.equalsIgnoreCase(method))
		{
			mHeartTime = new Date().getTime();
		}
		if (mReceiver != null)
			mReceiver.asyncDispatchMsg(mSender, p);
		if (mFileDownloader.getOnDownloadLister() != null)
			mFileDownloader.Execute(p);
	}
	@Override
	public void onOpen(WebsocketControl ws)
	{
	}
	@Override
	public void onClose(WebsocketControl ws)
	{
		// Close events from any other connection, such as an older socket closing after a
		// reconnect, are ignored.
		if (mSender.getConnection() == ws)
		{
			mSender.setAlive(false);
			if (mReceiver != null)
				mReceiver.onClose(mSender);
		}
	}
	public void onCallback(MsgHeartBeat heart)
	{
		
	}
	
}
