/*
 * Assigns each incoming websocket PDU a priority from its method name and, for "chat.onsub_send",
 * from the "sortid" field of its JSON payload. Synchronous dispatch hands the PDU to
 * MircoDirector's media provider, and asynchronous dispatch hands it to ProxyDirector's PDU UI
 * handler, each after the base class has run. The receiver also remembers the sender of the most
 * recent open, which onClose clears.
 */
package com.iflytek.mcv.pdu;

import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.online.net.WebsocketControl;

import org.json.JSONObject;

public class MircoPduReceiver extends BasePduReceiver {
	
	private WebsocketControl.IMsgSender mSender;
	
	public MircoPduReceiver(ISocketChannelHandler socketChannelHandler)
	{
		super(2, socketChannelHandler);
		mSender = null;
	}
	
	@Override
	public int getPriority(Param param) {

		return MircoPduReceiver.getPduPriority(param);
	}
	
	/**
	 * Lower numbers mark the PDUs handled first. Stream open and close and the
	 * on_os/on_cs/on_gs/ss methods get 0, and upload, download and file-finish traffic gets 1.
	 * Everything else gets 2. For example, "chat.onsub_send" with sortid "openstream" gives 0, and
	 * with sortid "page" gives 2. The method must be non-null, because endsWith is called on it.
	 */
	public static int getPduPriority(Param param)
	{

		int priority = 1;
		String method = param.getMethod();
		if("chat.onupload_req".equals(method) || "chat.ondownload".equals(method) || method.endsWith(".onupload_broadcast"))
		{
			priority = 1;
		}
		else if("chat.on_os".equals(method) || "chat.on_cs".equals(method)
				|| "chat.on_gs".equals(method) || "chat.ss".equals(method))
		{
			priority = 0;
		}else if ("chat.onsub_send".equals(method)) {
			//时间比较敏感的pdu放在一起处理
			String pdu = param.getString(3);
			JSONObject json = param.getJson(pdu);
			// A payload that is missing or does not parse leaves sortid empty, which falls through
			// to priority 2.
			String sortid="";
			if (json!=null)
				sortid = json.optString("sortid", "");
			if (sortid.equals("openstream")||sortid.equals("closestream")) {
				priority = 0;
			}
			else if (sortid.equals("uploadFinish") 
					|| sortid.equals("open")
					|| sortid.equals("uploadFinish")
					|| sortid.equals("uploadStart")
					|| sortid.equals("uploadSource")
					|| sortid.equals("uploadSourceCancel")
					|| sortid.equals("onUploadDownloadFileFinish")
					||sortid.equals("kill")) {
				priority =1;
			}
			else {
				priority = 2;
			}
		}
		
		else {
			priority = 2;
		}
		return priority;
	}
	
	@Override
	public void syncDispatchMsg(WebsocketControl.IMsgSender sender, Param param) {
		super.syncDispatchMsg(sender, param);
		
		// The boolean from Execute is not acted on.
		if(MircoDirector.getDirector().getMediaProvider().Execute(sender, param))
		{
			
		}
	}
	
	
	@Override
	public void asyncDispatchMsg(WebsocketControl.IMsgSender sender, Param param) {
		super.asyncDispatchMsg(sender, param);
		
		if(ProxyDirector.getDirector().getPduUIHandler().Execute(sender, param))
		{
			
		}
	}
	
	
	@Override
	public void onOpen(WebsocketControl.IMsgSender sender)
	{
		super.onOpen(sender);
		mSender = sender;
	}
	
	@Override
	public void onClose(WebsocketControl.IMsgSender sender)
	{
		super.onClose(sender);
		// The sender is cleared only when the closing sender is the one stored, so closing an
		// older connection leaves a newer sender in place.
		if(mSender == sender)
		{
			mSender = null;
		}
	}
}
