/*
 * Handles file-transfer events: it asks the meeting sender for each next block of a download. When
 * a download finishes, it passes the file to the UI sink registered for its filetype. It also
 * records the file in a map shared by all instances, and isDownloadedFile checks that map for a
 * file already fetched.
 */
package com.iflytek.mcv.net;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.online.net.FileDownloader;
import com.iflytek.online.net.JSonParser;
import com.iflytek.online.net.MeetSender;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadFileListener implements FileDownloader.IDownloadLister {
	public final static String UTF_8 = "UTF-8";
	public final static String SCREENIMG = "screenimg";

	/**
	 * Must be set through setSender before downloadNextBlock runs, since that method uses it
	 * without a null check.
	 */
	private MeetSender mMeetSender = null;
	
	// 记下已经下载过的文件
	private static Map<String, Integer> mFiles = new HashMap<String, Integer>();

	public void setSender(MeetSender sender) {
		mMeetSender = sender;
	}

	public interface IDownload_UI_Sink{
		public void loadFile(String filePath);
	}

	@Override
	public void downloadNextBlock(String classid, String userid,
			String documentid, int offset) {
		mMeetSender.sendDownload(classid, userid, documentid, offset);
	}

	@Override
	public void onUploadFinish(Param pdu, JSonParser parser, String filepath) {
		ManageLog.I("fs", "onUploadFinish, filePath: " + filepath + ", size: "
				+ new File(filepath).length());
	}

	@Override
	public void onDownloadFinsh(Param pdu, JSonParser parser, int offset,String filepath) {
		if (pdu!=null) {
			String uid = pdu.getString(1);
			ManageLog.I("fs", "onDownloadFinsh finish, user id " + uid + ", filePath: " + filepath
					+ ", size: " + new File(filepath).length());
		}
		String sourcetype = parser
				.getParam("filetype");
		if (!TextUtils.isEmpty(sourcetype)) {
			IDownload_UI_Sink sink = ProxyDirector.getDirector().getPduUIHandler().getDownload_Sink(sourcetype);
			if(sink != null){
				sink.loadFile(filepath);
			}
		}
		// Recorded even when filetype was empty or no sink matched, so the file still counts as
		// downloaded.
		mFiles.put(filepath, 1);
	}
	
	/**
	 * 判断文件是否已经下载了
	 */
	public static boolean isDownloadedFile(String uid, String filename){
		String fileKey = FileDownloader.prepareFile(uid, filename);
		// The key is rebuilt with prepareFile, so a file is found only when that call yields the
		// same string onDownloadFinsh stored as the path.
		return mFiles.containsKey(fileKey) && mFiles.get(fileKey) == 1;
	}
}
