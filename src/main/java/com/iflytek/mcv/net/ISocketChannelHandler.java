/*
 * Base contract for a socket channel. It covers connection state, connecting and disconnecting,
 * liveness, subscription commands and the local user and class ids. Both the meeting and the
 * content handler interfaces extend it.
 */
package com.iflytek.mcv.net;

import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.online.net.WebsocketControl;

public interface ISocketChannelHandler {
	public void setConnectionState(WebsocketHelper.Connection_State value);
	public WebsocketHelper.Connection_State getConnectionState();
	public void disConnect();
	public void connect(WebsocketControl.ISubcribeCallBack callback);
	public void sendSubClear(String subClear,String action);
	public void sendSubsendCommand(String action, String data,boolean issend, String toClsId);
	public boolean isAlive();
	public String getUId();
	public String getClsId();
}
