/*
 * Holds one process-wide handler for a meeting connection's socket and stream channels.
 * getInstance returns whatever setMeetConnHandler last stored. If nothing is stored, it first
 * creates a MeetConnHandlerProxy, so callers never get null. IMeetConnHandler adds calls to open,
 * send, close, notify, query and set the channel of streams, on top of the base socket-channel
 * contract. The proxy answers each of these calls without side effects.
 */
package com.iflytek.mcv.net;

import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.online.net.WebsocketControl;

public class BaseMeetConnHandler {
	/**
	 * Shared by every caller. It changes only through setMeetConnHandler or the lazy creation in
	 * getInstance.
	 */
	private static IMeetConnHandler sMeetHandler = null;
	public static IMeetConnHandler getInstance() {
		if(sMeetHandler==null) {
			sMeetHandler = new MeetConnHandlerProxy();
		}
		return sMeetHandler;
	}
	/**
	 * Passing null does not turn the handler off: the next getInstance call stores and returns a
	 * new proxy.
	 */
	public static void setMeetConnHandler(IMeetConnHandler h) {
		sMeetHandler = h;
	}
	public interface IMeetConnHandler extends ISocketChannelHandler{	
		
		//stream channel 
		void sendOpenStream(String streamName,  String uId,String streamJson, boolean isRecv);		
		
		void sendStream(String streamIndex, byte[] head, int headmsglen, byte[] body, int offset, int datalen);
		
		void sendCloseStream(String streamIndex);
		
		void notifyOpenStream(String streamid,  String streamName, String cls_id, String uid, String streamtype, String data,String streamrole);
		
		void notifyCloseStream(String streamName, String streamIndex,String streamrole);
		
		void sendGetStream(String streamid, String event);
		
		void sendSetChanndel(String streamIndex,String channel, int speed);
	}
	
	/**
	 * Used until a real handler is set. It reports no connection (S_NONE, not alive, empty ids)
	 * and ignores every send and notify call.
	 */
	public static class MeetConnHandlerProxy implements IMeetConnHandler {
		@Override
		public void setConnectionState(WebsocketHelper.Connection_State value) {
			// do nothing
		}
		
		@Override
		public WebsocketHelper.Connection_State getConnectionState() {
			return WebsocketHelper.Connection_State.S_NONE;
		}
		
		@Override
		public void disConnect() {
			// do nothing	
		}

		@Override
		public void connect(WebsocketControl.ISubcribeCallBack callback) {
			// do nothing	
		}

		@Override
		public void sendSubClear(String subClear,String action) {
			// do nothing	
		}

		@Override
		public void sendSubsendCommand(String action, String data,boolean issend, String toClsId) {
			// do nothing	
		}

		@Override
		public boolean isAlive() {
			// do nothing	
			return false;
		}

		@Override
		public String getUId() {
			return "";
		}

		@Override
		public String getClsId() {
			return "";
		}

		@Override
		public void sendOpenStream(String streamName, String uId,
				String streamJson, boolean isRecv) {
			
		}

		@Override
		public void sendStream(String streamIndex, byte[] head,
				int headmsglen, byte[] body, int offset, int datalen) {
			
		}

		@Override
		public void sendCloseStream(String streamIndex) {
			
		}

		@Override
		public void notifyOpenStream(String streamid, String streamName,
				String cls_id, String uid, String streamtype, String data,
				String streamrole) {
			
		}

		@Override
		public void notifyCloseStream(String streamName, String streamIndex,
				String streamrole) {
			
		}

		@Override
		public void sendGetStream(String streamid, String event) {
			
		}

		/**
		 * Arguments bind by position, so the first one here is the interface's streamIndex and the
		 * second its channel, whatever the names say.
		 */
		@Override
		public void sendSetChanndel(String channel, String uid, int speed) {
			
		}
	}
}
