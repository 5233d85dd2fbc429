/*
 * Downloads the page images of an imported document in chunks on background threads, then writes
 * an index file for the course folder. batchDownloadPreviousOrNextChunk clamps a page range to the
 * page count and skips pages that are already on disk or already queued in the static DpInfo
 * registry. It builds a URL for each remaining page and hands the list to a new
 * BatchDownloadRunnable thread. The runnable fetches each file with downloadFile (temp file, then
 * rename), makes a thumbnail and saves the index as soon as page 1 arrives, and reports each
 * result to mHandler. DpInfo is static, so every instance shares one registry of queued paths.
 */
package com.iflytek.mcv.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.KeyValuePair;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchDownloadManager {
	private static final String PREFIX_PATCH_STR = "0.0.";
	private static final String SUFFIX_PATCH_STR = ".jpg";
	public static final int NEXT_DIRECTION= 2;
	public final static int PREVIOUS_DIRECTION = 1;
	private static final String THRUMNAIL_PATCH_STR = "thumbnail.jpg";
	public static final String BLANK_CONTEXT = "";
	public static final int START_PAGE_INDEX = 1;
	public static final String SUFFIX_STR = "0.0.1.png";
	public static final int MIN_INIT_PAGE_COUNT = 3;
	public static final int DOWNLOAD_PAGE_COUNT = 3;
	public static final boolean BATCH_DOWNLOAD_ENTRANCE = true;
	public static enum SWITCH_DIRECTION{  
		PREVIOUS,NEXT 
	} 
	/**
	 * Tracks queued local file paths; the start and end page fields are used only through their
	 * accessors, and clear() sets them to 0 rather than START_PAGE_INDEX.
	 */
	public static class DownloadPositionInfo
	{
		private int mStartPageIndex = START_PAGE_INDEX;
		private int mEndPageIndex = START_PAGE_INDEX;
		private Map<String,Integer> mDownloadings = new HashMap<String,Integer>();
		public int getmStartPageIndex() {
			return mStartPageIndex;
		}
		public void setmStartPageIndex(int mStartPageIndex) {
			this.mStartPageIndex = mStartPageIndex;
		}
		public int getmEndPageIndex() {
			return mEndPageIndex;
		}
		public void setmEndPageIndex(int mEndPageIndex) {
			this.mEndPageIndex = mEndPageIndex;
		}
		public void clear()
		{
			mStartPageIndex = 0;
			mEndPageIndex = 0;
			mDownloadings.clear();
		}
		
		/**
		 * Value 0 marks a path as queued; checkDownloadFile treats exactly that as in progress.
		 */
		public void startDownloadFile(String filepath)
		{
			mDownloadings.put(filepath, 0);
		}
		public boolean checkDownloadFile(String filepath)
		{
			// Only the value 0 counts as in progress; every key is stored with 0 and never
			// changed, so a queued path stays blocked until its download fails or clear().
			if(mDownloadings.containsKey(filepath))
				return mDownloadings.get(filepath)==0;
			else
				return false;
		}
	}
	
	/**
	 * Static, so every BatchDownloadManager in the process consults and fills the same queued-path
	 * registry.
	 */
	private static DownloadPositionInfo DpInfo = new DownloadPositionInfo();
	private Context mContext;
	private Handler mHandler = null;
	private ImportedFileInfo mInfo;
	/**
	 * For PROGRESS_UPDATE, arg1 is a percentage; for DOWNLOAD_ERR and DOWNLOAD_SUCCESS, it is the
	 * page number and obj is mInfo.
	 */
	public final static int MSG_PROGRESS_UPDATE = 0x43;
	public final static int MSG_DOWNLOAD_ERR = 0x44;
	public final static int MSG_BATCH_DOWNLOAD_IMG_OVER = 0x45;
	public final static int MSG_DOWNLOAD_SUCCESS = 0x46;
	private static final int CONNECT_TIME_OUT = 20*1000;
	private static final int READ_TIME_OUT = 20*1000;
	
	public BatchDownloadManager(Context c)
	{
		mContext = c;
	}
	public BatchDownloadManager(Context c,Handler h,ImportedFileInfo info)
	{
		mContext = c;
		mHandler = h;
		mInfo = info;
	}
	
	public void setData(ImportedFileInfo info,int currentIndex)
	{
		mInfo = info;
	}
	
	public void setData(Handler h,ImportedFileInfo info,int currentIndex)
	{
		mHandler = h;
		mInfo = info;
	}

	/**
	 * 批量下载前进后退的一批文件
	 * @param startIndex
	 * @param downCount
	 * 
	 *  
	 */
	public void batchDownloadPreviousOrNextChunk(int startIndex,int downCount)
	{
		// When mInfo is null, mPageCount stays 0, so any startIndex of 1 or more returns at once.
		int mPageCount = 0;
		int maxEndIndex = startIndex + downCount;
		if ( mInfo != null )
			mPageCount = Integer.valueOf(mInfo.getmPageCount());
		if(startIndex > mPageCount)
		{
			return;
		}
		else
		{
			// Pages are 1-based and the range is inclusive: startIndex 4 and downCount 3 give
			// pages 4..6, or 4..5 when the page count is 5.
			if(startIndex + downCount - 1 > mPageCount)
				maxEndIndex =  mPageCount;
			else
				maxEndIndex = startIndex + downCount - 1;
			// 创建课程文件夹
			String folderPath = Utils.getImportedUserPath(mInfo.getmName());
			//批量下载
			List<KeyValuePair<String,URL>> list = new ArrayList<KeyValuePair<String,URL>>();
			for(int i=startIndex;i<=maxEndIndex;i++)
			{
				
				// The local name is folderPath + "pdf_page_<i>.jpg", concatenated with no
				// separator added.
				String fileName = "pdf_page_" + i + ".jpg";
				String path = folderPath + fileName;
				// The path is registered before its URL is built, so a second call for an
				// overlapping range skips pages this call has already queued.
				if(!existLocalFile(path) && !DpInfo.checkDownloadFile(path))
				{
					DpInfo.startDownloadFile(path);
					try {
						URL url = packageUrl(false,i);
						KeyValuePair<String,URL> keyvalue = new KeyValuePair<String,URL>(path,url);
						keyvalue.setTag((i));
						list.add(keyvalue);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			//下载文件
			if(!list.isEmpty())
				new Thread(new BatchDownloadRunnable(list)).start();
		}
	}
	/**
	 * 本地是否存在文件
	 * @param path
	 * @return
	 */
	public static boolean existLocalFile(String path) {

		// Reports false when the path does not exist or when exists() throws; otherwise true.
		boolean retVal = true;
		File folder = new File(path);
		try {
			if (!folder.exists()){
				retVal = false;
			}
		} catch (Exception e) {
			retVal = false;
		}
		return retVal;
	}
	
	
	/**
	 * Page i becomes mPageUrl + "0.0." + i + ".jpg"; the thumbnail is mPageUrl + "thumbnail.jpg";
	 * the result is null when mInfo is null.
	 */
	private URL packageUrl(boolean downThumbnail,int pageIndex) throws MalformedURLException
	{
		URL url = null;
		if ( mInfo != null )
		{
			String urlStr = "";
			if(downThumbnail )
				urlStr = mInfo.getmPageUrl() +  THRUMNAIL_PATCH_STR;
			else
				urlStr = mInfo.getmPageUrl() +  PREFIX_PATCH_STR + pageIndex + SUFFIX_PATCH_STR;
			ManageLog.D(BLANK_CONTEXT,"urlStr>>>>>>>>>>>>>>>"+urlStr);
			url = new URL(urlStr);
		}
		return url;
	}
	/**
	 * Returns true only when the whole stream is read without an exception; data goes to fileName
	 * + ".tmp", which is renamed to fileName on success and deleted otherwise, and parent folders
	 * are created first.
	 */
	public static boolean downloadFile(String fileName,String urlString,Handler handler) {
		boolean retErr = false;
		InputStream in = null;
		FileOutputStream out = null;
		String filename_temp = fileName + ".tmp";
		try {
			String path = new File(fileName).getParent();
			new File(path).mkdirs();
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			in = conn.getInputStream();
			out = new FileOutputStream(filename_temp);
			byte[] buffer = new byte[1024];
			int len = 0;
			int currentLen = 0;
			Message msg = null;
			// arg1 example: 51200 of 102400 bytes gives 50; when the server sends no length,
			// getContentLength() is -1 and arg1 comes out negative.
			int maxSize = conn.getContentLength();
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
				currentLen += len;
				if (handler != null) {
					msg = handler.obtainMessage();
					msg.what = MSG_PROGRESS_UPDATE;
					msg.arg1 = (int) ((double)currentLen * 100 / (double)maxSize);
					handler.sendMessage(msg);
				}
			}
			retErr = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (retErr) {
			new File(filename_temp).renameTo(new File(fileName));
		} else {
			new File(filename_temp).delete();
		}
		return retErr;
	}
	
	/**
	 * Does nothing when no handler was given, e.g. after the one-argument constructor.
	 */
	private void sendMessage(int msgType,int arg1,Object obj) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = msgType;
			msg.obj = obj;
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}
	}
	
	private class BatchDownloadRunnable implements Runnable
	{
		private List<KeyValuePair<String,URL>> mList = null;
		public BatchDownloadRunnable(List<KeyValuePair<String, URL>> lst) {
			mList = lst;
		}

		@Override
		public void run() {
			boolean ret = false;
            for(KeyValuePair<String,URL> keyvalue : mList)
            {
            	// The tag holds the page number set when the chunk was built; a missing tag is
            	// treated as page 0.
            	int index = keyvalue.getTag()==null ? 0 : (Integer) keyvalue.getTag();
            	if(BatchDownloadManager.downloadFile(keyvalue.getKey(), keyvalue.getValue().toString(), mHandler))
            	{
            		ret = true;
            		// Page 1 is decoded from the saved file and written as thumbnail.jpg in the
            		// course folder, and the index is saved at once so the course exists before
            		// the other pages finish.
            		if(index == 1){
        				Bitmap bitmap = BitmapUtils.loadBitmap(keyvalue.getKey());
        				String folderPath = Utils.getImportedUserPath(mInfo.getmName());
        				Utils.creatThumbnail(bitmap, folderPath+THRUMNAIL_PATCH_STR, false);
        				bitmap.recycle();
        				//如果是第一张就立即生成课程文件
        				saveBatchDownloadFile();
            		}
            		sendMessage(MSG_DOWNLOAD_SUCCESS,index,mInfo);
            	}
            	else 
            	{
            		// On failure the path leaves the registry so a later chunk can queue it again;
            		// successful paths stay and are then skipped by existLocalFile anyway.
            		DpInfo.mDownloadings.remove(keyvalue.getKey());
            		sendMessage(MSG_DOWNLOAD_ERR,index,mInfo);
            	}
            }
            // Saves the index once more after the loop if any page succeeded, so a chunk that
            // contains page 1 saves it twice.
            if(ret)
            	saveBatchDownloadFile();
		}
	}
	
	/**
	 * Returns title, or title-1, title-2, ... for the first name whose folder (or folder +
	 * fileName) does not exist yet; if "A" and "A-1" exist, it gives "A-2".
	 */
	public static String getFolderName(String title, String folderPath, String fileName) {
		int i = 1;
		String temp = title;
		String name = temp;
		if (fileName == null) {
			while (new File(folderPath + name).exists()) {
				name = temp + "-" + (i++);
			}
		}else{
			while (new File(folderPath + name + fileName).exists()) {
				name = temp + "-" + (i++);
			}
		}
		return name;
	}
	/**
	 * 保存已经下载的批量下载的文件
	 */
	private void saveBatchDownloadFile()
	{
		String folderPath = Utils.getImportedUserPath(mInfo.getmName());
        // Sets the page type on the shared mInfo itself, not only on the copy built next.
        mInfo.setmPageType(0);
		ImportedFileInfo info = new ImportedFileInfo(mInfo, 0, (new Date().getTime()));
		ManageLog.D(BLANK_CONTEXT, "33 saveBatchDownloadFile folderPath>>>>>>>>>" + folderPath);
		File file = new File(folderPath);
		// The index is written only when the folder holds at least one entry; otherwise the folder
		// is deleted, and IMG_OVER is sent in both cases.
		if (file!=null&&file.exists() && file.listFiles()!=null && file.listFiles().length>0) {
			ImportedFileManager.makeFodderIndexFile(mContext, folderPath, info, null);
		} else {// 删除文件夹
			file.delete();
		}
		sendMessage(MSG_BATCH_DOWNLOAD_IMG_OVER,0,info);
	}
}
