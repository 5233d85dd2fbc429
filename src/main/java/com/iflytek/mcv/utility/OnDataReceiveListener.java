/*
 * Callback receiving a RemoteDevice together with a DataPackage.
 */
package com.iflytek.mcv.utility;

public interface OnDataReceiveListener {
	public void onReceive(RemoteDevice remoteDevice, DataPackage dataPackage);
}
