/*
 * Callbacks for a receiver: run fires on a matching package, and onTimeOut fires when its timer
 * expires.
 */
package com.jaldetec.net;

public interface NetDataReceiverListener {

	public void run(int key, ByteBufferPackage pack, NetUser nui);
	public void onTimeOut(int action, int id, int key);
}
