/*
 * Forwards SDSP client events onto the NetHandler's queue, so user bookkeeping runs on that
 * handler's thread in the order the events arrive.
 */
package com.jaldetec.net;

import android.os.Message;

import com.jaldetec.library.sdsp.SdspClient;
import com.jaldetec.library.sdsp.SdspClientInterface;

public class NetUserCallback extends SdspClientInterface {
	//-------------------------------------------------------------------------
	// Constructor.
	//-------------------------------------------------------------------------
	NetHandler mHandler;
	public NetUserCallback(NetHandler handler){
		mHandler = handler;
	}

	//-------------------------------------------------------------------------
	// Callback functions.
	//-------------------------------------------------------------------------
	@Override
	public int onConnect(SdspClient client) {
		NetManager.log_i("SDSP onConnect: " + client.getName());
		// It returns 0 at once, before NetHandler decides whether to accept or refuse the client.
		Message m = mHandler.obtainMessage(NetHandler.MSG_CLIENT_CONNECTED, client);
		mHandler.sendMessage(m);
		return 0;
	}
	
	@Override
	public void onUpdate(SdspClient client) {
		NetManager.log_i("SDSP onUpdate: " + client.getName());
		Message m = mHandler.obtainMessage(NetHandler.MSG_CLIENT_UPDATE, client);
		mHandler.sendMessage(m);
	}
	
	@Override
	public void onDisconnect(SdspClient client) {
		NetManager.log_i("SDSP onDisconnect: " + client.getNative());
		// Only the native key is sent, in arg2 with arg1 set to 0, and NetHandler uses it to find
		// the user to remove.
		int client_key = client.getNative();
		Message m = mHandler.obtainMessage(NetHandler.MSG_CLIENT_DISCONNECTED, 0, client_key);
		mHandler.sendMessage(m);
		// The base class runs only after the message is queued.
		super.onDisconnect(client);
	}

}
