/*
 * Keeps per-file transfer records keyed by file name or download URL, each stamped with the time
 * of its last change. putFile and put create a record or refresh an existing one, and update moves
 * a record's offset and timestamp.
 */
package com.iflytek.online.net;

import java.util.HashMap;
import java.util.Map;

public class CDownloadFiles {
	private Map<String, UploadInfo> mFileInfos = new HashMap<String, UploadInfo>();
	
	public void putFile(JSonParser parser, String Json) {
		String filename = parser.getParam("filename");
		String netMd5 = parser.getParam("md5");
		String recv = parser.getParam("recv");
		
		UploadInfo itemInfo = null;
		// An existing record keeps its offset and receive flag but takes the new MD5, JSON text
		// and a fresh timestamp.
		if (mFileInfos.containsKey(filename)) {
			itemInfo = mFileInfos.get(filename);
			itemInfo.netMd5 = netMd5;
			itemInfo.Json = parser.toString();
			itemInfo.update(itemInfo.Offset);
			
		} else {
			itemInfo = new UploadInfo();
			itemInfo.Id = filename;
			itemInfo.netMd5 = netMd5;
			itemInfo.IsRecvFile = "true".equals(recv);
			itemInfo.Json = parser.toString();
			mFileInfos.put(filename, itemInfo);
		}
		
	}
	
	public void put(String downloadurl, String role, WebsocketControl.COMMAND_TYPE doctype, boolean isrecv) {
		UploadInfo itemInfo = null;
		// Registering a known URL again resets its offset to 0.
		if (mFileInfos.containsKey(downloadurl)) {
			itemInfo = mFileInfos.get(downloadurl);
			itemInfo.Role = role;
			itemInfo.IsRecvFile = isrecv;
			itemInfo.DocType = doctype;
			itemInfo.update(0);
		} else {
			itemInfo = new UploadInfo();
			itemInfo.Id = downloadurl;
			itemInfo.Role = role;
			itemInfo.IsRecvFile = isrecv;
			itemInfo.DocType = doctype;
			mFileInfos.put(downloadurl, itemInfo);
		}
	}
	
	/**
	 * Unknown keys give an empty string rather than null.
	 */
	public String getJson(String key) {
		return mFileInfos.containsKey(key) ? mFileInfos.get(key).Json : "";
	}
	
	public void remove(String key) {
		mFileInfos.remove(key);
	}
	
	public UploadInfo get(String key) {
		return mFileInfos.get(key);
	}
	
	public void update(String key, long offset) {
		if (mFileInfos.containsKey(key)) {
			mFileInfos.get(key).update(offset);
		}
	}

	class UploadInfo {
		String Id = "";
		String Role = "";
		WebsocketControl.COMMAND_TYPE DocType = WebsocketControl.COMMAND_TYPE.pdf;
		boolean IsRecvFile = false;
		String netMd5 = "";
		String Json = "";
		long Time = 0;
		long Offset = 0;
		public UploadInfo() {
			Time = System.currentTimeMillis();
		}
		public void update(long offset) {
			Time = System.currentTimeMillis();
			Offset = offset;
		}
		public long getOffset() {
			return Offset;
		}
		
		public boolean isAlive() {
			long now = System.currentTimeMillis();
			// Time is in milliseconds: touched at 1000 and checked at 1005 the record is alive, at
			// 1006 it is not.
			return now - Time < 6;
		}
	}
}
