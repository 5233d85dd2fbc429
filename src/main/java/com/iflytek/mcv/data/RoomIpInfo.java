package com.iflytek.mcv.data;

import android.text.TextUtils;

/**
 * 教室ip信息
 */
public class RoomIpInfo {
	private String mDisplayName = "";
	private String mClsId = "";
	private String mWSUrl = ""; // 实际使用的ws url
	
	public RoomIpInfo() {
		
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	public String getClsId() {
		return mClsId;
	}
	public void setClsId(String mClsId) {
		this.mClsId = mClsId;
	}
	public String getWSUrl() {
		return mWSUrl;
	}
	public void setWSUrl(String mUrl) {
		mWSUrl = mUrl;
	}
	
	public static String wrapWsUrl(String wsIp) {
		return "ws://" + wsIp + ":8021/chat"; 
	}
	
	@Override
	public String toString() {
		return String.format("id = %s, wsUrl = %s, displayName = %s", mClsId, mWSUrl, mDisplayName);
	}
	
	/**
	 * 解析 ws_url 得到ip地址
 	 * @param wsUrl
	 * @return
	 */
	public static String getIpByWsUrl(String wsUrl){
		if(TextUtils.isEmpty(wsUrl)){
			return "";
		}else{
			// Only that exact prefix and suffix are removed, so a URL with another port keeps its
			// port text.
			return wsUrl.replace("ws://", "").replace(":8021/chat", ""); 
		}
	}
}
