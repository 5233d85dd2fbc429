/*
 * Keeps one transfer record per file id, holding role, document type, whether the file is to be
 * received, the announced md5, the raw JSON of the announcement, the last byte offset reached and
 * the time of the last touch. putFile and put each create a record or refresh an existing one,
 * update moves the offset and resets the timestamp, and isAlive reports whether that timestamp is
 * under six seconds old.
 */
package com.iflytek.online.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件集合
 * 
 */
public class DownloadFiles
{
	private Map<String, UploadInfo> mFileInfos = new HashMap<String, UploadInfo>();
	
	/**
	 * Reads filename, md5 and recv from the parsed message; an existing record keeps its role,
	 * type and receive flag but takes the new md5 and JSON and a fresh timestamp at its current
	 * offset, while a new record sets its receive flag only when recv equals "true".
	 */
	public void putFile(JSonParser p, String fileName)
	{
		String id = p.getParam("filename");
		String nmd5 = p.getParam("md5");
		String recv = p.getParam("recv");
		if (mFileInfos.containsKey(id))
		{
			UploadInfo info = mFileInfos.get(id);
			info.netMd5 = nmd5;
			info.Json = p.toString();
			info.update(info.Offset);
		}
		else
		{
			UploadInfo info = new UploadInfo();
			info.Id = id;
			info.netMd5 = nmd5;
			info.IsRecvFile	= "true".equals(recv);
			info.Json = p.toString();
			mFileInfos.put(id, info);
		}
	}
	public void put(String id, String role, WebsocketControl.COMMAND_TYPE docType, boolean isRecvFile)
	{
		if (mFileInfos.containsKey(id))
		{
			UploadInfo info = mFileInfos.get(id);
			info.Role = role;
			info.IsRecvFile	= isRecvFile;
			info.DocType = docType;
			// Refreshing an existing record resets its offset to 0, so calling put again for a
			// known id restarts its progress count.
			info.update(0);
		}
		else
		{
			UploadInfo info = new UploadInfo();
			info.Id = id;
			info.Role = role;
			info.IsRecvFile	= isRecvFile;
			info.DocType = docType;
			mFileInfos.put(id, info);
		}
	}
	public String getJson(String id)
	{
		// Gives "" rather than null for an unknown id, so callers can hand the result straight to
		// a parser.
		return mFileInfos.containsKey(id) ? mFileInfos.get(id).Json : "";
	}
	public void remove(String id)
	{
		mFileInfos.remove(id);
	}
	public UploadInfo get(String id)
	{
		return mFileInfos.get(id);
	}
	public void update(String id, long offset)
	{
		if (mFileInfos.containsKey(id))
			mFileInfos.get(id).update(offset);
	}

	class UploadInfo
	{
		public UploadInfo()
		{
			Time = System.currentTimeMillis();
		}
		public void update(long offset)
		{
			Time = System.currentTimeMillis();
			Offset = offset;
		}
		public long getOffset()
		{
			return Offset;
		}
		public boolean isAlive()
		{
			// Example: a record touched at 10000 ms counts as alive up to 15999 ms and not from
			// 16000 ms on.
			return System.currentTimeMillis() - Time < 6000;
		}

		String Id = "";
		String Role = "";
		WebsocketControl.COMMAND_TYPE DocType = WebsocketControl.COMMAND_TYPE.pdf;
		boolean IsRecvFile = false;
		String netMd5 = "";
		String Json = "";
		long Time = 0;
		long Offset = 0;
	}

}
