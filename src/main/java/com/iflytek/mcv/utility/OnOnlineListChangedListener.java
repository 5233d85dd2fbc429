/*
 * Callback with update, connect and disconnect events, each given a RemoteDevice.
 */
package com.iflytek.mcv.utility;

public interface OnOnlineListChangedListener {
	public void update(RemoteDevice remoteDevice);

	public void connect(RemoteDevice remoteDevice);

	public void disconnect(RemoteDevice remoteDevice);
}
