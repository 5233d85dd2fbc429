/*
 * Holds one connected peer of the sharing module. It keeps the remote device, the IP address read
 * from that device's socket address when the object is built, and flags for share state and device
 * kind. Share state always starts false.
 */
package com.iflytek.mcv.ooshare;

import com.iflytek.mcv.utility.RemoteDevice;

public class ConnectedDevice {

	//!< 远端设备
	public RemoteDevice device;
	//!< 对端IP地址,在OOShare内有效,OONetService有效
	public String ip;
	//!< 分享模块状态：true-正在分享中；false-未分享
	public boolean bShare = false;
	//!< true-sharebox设备；false-普通设备
	public boolean mIsSharebox = false;
	//!< true-OONetService；false-其他(例如sharebox,meeting等App)
	public boolean mIsNetServiceDevice = false;
	
	public ConnectedDevice(RemoteDevice device, boolean isSharebox, boolean isNetServiceDevice) {
		
		this.device = device;
		// The address string is read once here and is not refreshed later; a null device throws
		// NullPointerException.
		this.ip = device.getSocketAddress().getIpAddress();
		this.bShare = false;
		this.mIsSharebox = isSharebox;
		this.mIsNetServiceDevice = isNetServiceDevice;
	}
	
	public void setShare(boolean share) {
		
		bShare = share;
	}
	
	public boolean getShare() {
		
		return bShare;
	}
}
