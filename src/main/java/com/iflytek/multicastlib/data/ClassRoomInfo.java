package com.iflytek.multicastlib.data;

import android.text.TextUtils;

public class ClassRoomInfo {
	private String mDisplayName = "";
	private String mClsId = "";
	private String mWSUrl = "";
	private String mIp = "";
	private long   mTime = 0;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" ws_ip = " + mWSUrl);
		sb.append(", mClsId = " + mClsId);
		sb.append(", name = " + mDisplayName);
		return sb.toString();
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


	public void setWSUrl(String url){
		mWSUrl = url;
		mIp = mWSUrl;
		if (mWSUrl != null) {
			mIp = mWSUrl.replaceAll(":[0-9]+", "").replaceAll("ws://", "").replaceAll("/chat", "");
		}
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	/**
	 * 是否是同一间教室
	 * @param otherInfo
	 * @return
	 */
	public boolean isSame(ClassRoomInfo otherInfo) {
		// Two nulls count as equal, and both the url and the clsid must match.
		boolean issame = false;
		if (otherInfo != null) {
			boolean iswsurls = false;
			if (otherInfo.mWSUrl == null) {
				if (mWSUrl == null) {
					iswsurls = true;
				}
			} else {
				iswsurls = otherInfo.mWSUrl.equals(mWSUrl);
			}

			boolean isclsids = false;
			if (otherInfo.mClsId == null) {
				if (mClsId == null) {
					isclsids = true;
				}
			} else {
				isclsids = otherInfo.mClsId.equals(mClsId);
			}

			if (iswsurls && isclsids) {
				issame = true;
			}
		}

		return issame;
	}

	public void clone(ClassRoomInfo otherInfo) {
		// Copies from this object into otherInfo; the cached ip and the time are not copied.
		otherInfo.mWSUrl = mWSUrl;
		otherInfo.mClsId = mClsId;
		otherInfo.mDisplayName = mDisplayName;
	}

	public String getRoomInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(mDisplayName);
		sb.append("\n");
		sb.append("ip: " + mIp);
		return sb.toString();
	}

	public String getRoomIp() {
		mIp = mWSUrl;
		if (mWSUrl != null) {
			mIp = mWSUrl.replaceAll(":[0-9]+", "").replaceAll("ws://", "").replaceAll("/chat", "");
		}

		return mIp;
	}

	public static String wrapWsUrl(String wsIp) {
		StringBuilder sb = new StringBuilder();
		sb.append("ws://");
		sb.append(wsIp);
		sb.append(":8021/chat");
		return sb.toString();
	}

	public static String getIpByWsUrl(String wsUrl) {
		String ip = "";

		if (!TextUtils.isEmpty(wsUrl)) {
			// Only the exact ":8021/chat" suffix is removed, so a url with another port keeps it.
			// Null or empty input gives "".
			ip = wsUrl.replace("ws://", "").replace(":8021/chat", "");
		}

		return ip;
	};
}
