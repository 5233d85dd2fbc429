/*
 * Turns the client connect, update and disconnect messages that NetUserCallback posts into changes
 * in the shared NetUserManager and calls to the NetUserListener, all run on this handler's looper
 * thread. A new client must pass a name filter first: when an ID prefix is set, its name must
 * start with it, and any name in the do-not-see list is refused. Updates and removals go straight
 * to the user manager, and the listener hears of them only when the manager hands back a user.
 */
package com.jaldetec.net;

import android.os.Handler;
import android.os.Message;

import com.jaldetec.library.sdsp.SdspClient;

public class NetHandler extends Handler {
	//-------------------------------------------------------------------------
	// Message define.
	//-------------------------------------------------------------------------
	static final int MSG_CLIENT_CONNECTED = 0x101;
	static final int MSG_CLIENT_UPDATE = 0x102;
	/**
	 * Unlike the other two codes, this one carries the client's native key in arg2 instead of a
	 * client object in obj.
	 */
	static final int MSG_CLIENT_DISCONNECTED = 0x103;
	//-------------------------------------------------------------------------
	// Other data.
	//-------------------------------------------------------------------------
	private NetUserListener mNSL = null;
	private NetUserManager mNUMgr = null;
	/**
	 * Exact names to refuse; it must not be null, because handleNewClient reads its length.
	 * NetManager passes its varargs array, which is empty when no names are given.
	 */
	private String[] mDoNotSeeNames;
	/**
	 * Required name prefix; null lets any name through.
	 */
	private String mIDName;
	//-------------------------------------------------------------------------
	// Constructor.
	//-------------------------------------------------------------------------
	public NetHandler(
			NetUserManager nuMgr,
			NetUserListener listener,
			String IDName,
			String[] doNotSeeNames){
		mNSL = listener;
		mIDName = IDName;
		mNUMgr = nuMgr;
		mDoNotSeeNames = doNotSeeNames;
	}

	//-------------------------------------------------------------------------
	// Overload functions.
	//-------------------------------------------------------------------------
	/**
	 * Handle message from net work.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Unknown codes fall through to default and are ignored.
		switch (msg.what) {
		case MSG_CLIENT_CONNECTED:
			SdspClient newClient = (SdspClient) msg.obj;
			handleNewClient(newClient);
			break;
		case MSG_CLIENT_UPDATE:
			SdspClient updClient = (SdspClient) msg.obj;
			handleUpdateClient(updClient);
			break;
		case MSG_CLIENT_DISCONNECTED:
			int client_key = msg.arg2;
			handleRemoveClient(client_key);
			break;
		default:
			break;
		}
	}

	/**
	 * Handle the common flow control when a new client is found.
	 * @param newClient
	 */
	private void handleNewClient(SdspClient newClient){
		NetManager.log_i("New client connected: [" + newClient.getName() + "]");
		// startsWith is case-sensitive, so the prefix "TV" accepts "TV-01" but refuses "tv-01".
		if(mNUMgr == null || (mIDName != null && (newClient.getName().startsWith(mIDName) == false))){
			NetManager.log_i("User [" + newClient.getName() + "] is denided! ");
			if(mIDName != null){
				NetManager.log_i("IDName:" + mIDName);
			}
			return;
		}
		// Matching is exact equality, so "Phone" does not block "Phone2".
		for(int i = 0, n = mDoNotSeeNames.length; i < n; i++){
			if(mDoNotSeeNames[i].equals(newClient.getName()) == true){
				NetManager.log_i("User [" + newClient.getName() + "] is denided! ");
				NetManager.log_i("DoNotSee:" + mDoNotSeeNames[i]);
				return;
			}
		}
		NetUser nu = new NetUser(newClient);
		// The int that add returns is passed unchanged to onConnect as the result.
		int result = mNUMgr.add(nu);
		NetManager.log_i("User [" + newClient.getName() + "] is accepted! Mode:" + result);
		if(mNSL != null){
			mNSL.onConnect(nu, result);
		}
	}

	/**
	 * Handle update client.
	 * @param updClient
	 */
	private void handleUpdateClient(SdspClient updClient){
		if(mNUMgr != null){
			// When update returns null, no listener call is made.
			NetUser nu = mNUMgr.update(updClient);
			if(mNSL != null && nu != null){
				mNSL.onUpdate(nu);
			}
		}
	}

	/**
	 * Handle remove client. Call callback.
	 * @param native_client The sdsp internal key.
	 */
	private void handleRemoveClient(int native_client){
		NetManager.log_i("Client disconnected!");
		if(mNUMgr != null){
			// The listener is also handed to remove, and onDisconnect below fires only if a user
			// came back.
			NetUser rmNt = mNUMgr.remove(native_client, mNSL);
			if(rmNt != null){
				NetManager.log_i("Client disconnected: [" + rmNt.getName() + "]");
			}else{
				NetManager.log_e("Client is null. Its key is " + native_client);
			}
			if(mNSL != null && rmNt != null){
				mNSL.onDisconnect(rmNt);
			}
		}
	}
}
