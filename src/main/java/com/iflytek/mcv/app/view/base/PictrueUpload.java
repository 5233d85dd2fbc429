/*
 * Uploads an image so it can be inserted into a page: insertPictureH5 handles H5 pages and
 * insertPicturePdf handles PDF pages. Each builds an upload name from Utils.getFileMD5String of
 * the file plus its extension, then hands the file and a callback object to
 * BaseMircoConnHandler.sendBatchUpload. When a file starts uploading, the callback sends an
 * insert-page-content message and an upload-start message; the H5 callback also inserts the image
 * into the recorder activity. The constructor's context must be an Activity, because getActivity
 * casts it.
 */
package com.iflytek.mcv.app.view.base;

import android.app.Activity;
import android.content.Context;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageInfo.COMMAND_TYPE;
import com.iflytek.mcv.app.view.recorder.RecorderView.IRecorderActivity;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.online.net.BatchUpload.BatchUploadCallBack;
import com.iflytek.online.net.BatchUpload.FileUploadInfo;

import java.io.File;
import java.util.HashMap;

public class PictrueUpload
{
	public static final String DEFAULTIMGSUFFIX = ".jpg";
	private Context mContext = null;
	
	public PictrueUpload(Context cxt)
	{
		mContext = cxt;
	}
	
	public Activity getActivity()
	{
		return (Activity)mContext;
	}
	
	public void insertPictureH5(COMMAND_TYPE cmdType, int index, int page, int prevpage, String url, IUploadCallback call)
	{
		String destPath = null;
		if (url.startsWith(File.separator) && (new File(url).exists()))
		{			
			destPath = url;
		}
		else if(url.startsWith("file://"))
		{
			destPath = H5TouchView.getPathFromUri(url);
		}
		else
		{
			destPath = new File(Utils.TEMP_FOLDER_SAVE_ANIMATION + File.separator + url).getAbsolutePath();
		}
		
		if (getActivity() instanceof IRecorderActivity)
		{
		}

		String srcPath = destPath;
		String fileName = new File(srcPath).getName();
		// The extension is the text after the last dot: photo.png gives png, while photo and
		// photo. each split into one element and get .jpg.
		String[] s = fileName.split("\\.");
		String prefix = "";
		if (s.length == 1)
		{
			prefix = "";
		}
		else
		{
			prefix = s[s.length - 1];
		}
		if (prefix.equals(""))
		{
			fileName = Utils.getFileMD5String(srcPath) + DEFAULTIMGSUFFIX;
		}
		else
		{
			fileName = Utils.getFileMD5String(srcPath) + "." + prefix;
		}
		
		H5InsertPictureUploadCallBack callback = new H5InsertPictureUploadCallBack(cmdType, page, prevpage, index, srcPath, destPath);
		callback.setCallback(call);
		BaseMircoConnHandler.getInstance().sendBatchUpload(getActivity(), fileName, srcPath, cmdType.name(), callback);
	}

	/**
	 * With isOriImg false, the page's own path is uploaded and success is not forwarded. With
	 * isOriImg true, path_ori is uploaded and onSuccess reports the draft to the recorder
	 * activity. In both cases the page number from p becomes the key later looked up in map.
	 */
	public void insertPicturePdf(COMMAND_TYPE cmdType, int index, PageInfo p, String path_ori, boolean isOriImg, HashMap<Long, Integer> map)
	{
		String path = path_ori;
		PdfInsertPictureUploadCallBack callback;
		if (!isOriImg)
		{
			path = p.getPath();
			callback = new PdfInsertPictureUploadCallBack(cmdType, index, p.getPageNo(), p.getPath(), map);
		}
		else
		{
			callback = new PdfInsertPictureUploadCallBack(cmdType, index, p.getPageNo(), path, true, map);
		}
		
		
		String[] s = new File(path).getName().split("\\.");
		
		String prefix = "";
		if (s.length == 1)
		{
			prefix = "";
		}
		else
		{
			prefix = s[s.length - 1];
		}
		String fileName;
		if (prefix.equals(""))
		{
			fileName = Utils.getFileMD5String(path) + DEFAULTIMGSUFFIX;
		}
		else
		{
			fileName = Utils.getFileMD5String(path) + "." + prefix;
		}
		BaseMircoConnHandler.getInstance().sendBatchUpload(getActivity(), fileName, path, cmdType.name(), callback);
	}
	
	private class H5InsertPictureUploadCallBack implements BatchUploadCallBack
	{
		private COMMAND_TYPE mCmdType;
		private int mPage;
		private int mLastPage;
		private int mIndex;
		private String mSrcPath;
		private String mDestPath;
		
		private IUploadCallback mCallback = null;
		
		
		public H5InsertPictureUploadCallBack(COMMAND_TYPE cmdType, int page, int prevpage, int index, String srcPath, String destPath)
		{
			mCmdType = cmdType;
			mPage = page;
			mLastPage = prevpage;
			mIndex = index;
			mSrcPath = srcPath;
			mDestPath = destPath;
		}
		
		public void setCallback(IUploadCallback call)
		{
			mCallback = call;
		}
		
		@Override
		public void onStart()
		{			
		}

		@Override
		public void onUpdate(int lenth, int offset)
		{			
		}

		/**
		 * Notifies the caller's IUploadCallback when the batch ends, whatever error value is
		 * passed.
		 */
		@Override
		public void onAllFinish(int error, String reson, HashMap<String, FileUploadInfo> info)
		{
			if(mCallback != null)
				mCallback.onUploadFinish();
		}
		

		@Override
		public void onOneStart(FileUploadInfo info)
		{
			// The content name sent is what info.getmMd5() returns plus the suffix from
			// Utils.getSuffixName, or .jpg when that suffix is null or empty; the plain file name
			// is sent with it.
			String path = new File(mSrcPath).getAbsolutePath();
			String imageful = new File(mSrcPath).getName();
			String fileName = info.getmMd5();
			String suffixname = Utils.getSuffixName(path);
			if(suffixname == null || suffixname.isEmpty())
			{
				suffixname = DEFAULTIMGSUFFIX;
			}
			BaseMircoConnHandler.getInstance().sendInsertPageContent(mCmdType.name(), mIndex, mPage, fileName + suffixname, "middle", imageful);
			BaseMircoConnHandler.getInstance().sendUploadStart(mCmdType.name(), mPage, "wb");
			
			// The local insert is posted to the UI thread, so the activity changes its view there
			// whichever thread reports the start.
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					if (getActivity() instanceof IRecorderActivity)
					{
						((IRecorderActivity) getActivity()).insertImage(mPage, mLastPage, mDestPath);
					}
				}});
		}
		
		@Override
		public void onSuccess(FileUploadInfo info)
		{
			if (getActivity() instanceof IRecorderActivity)
			{
				((IRecorderActivity) getActivity()).onDraftUploadFinish(info);
			}			
		}		
	}
	
	private class PdfInsertPictureUploadCallBack implements BatchUploadCallBack
	{
		private COMMAND_TYPE mCmdType = COMMAND_TYPE.pdf;
		private int mIndex;
		private long mId;
		private String mPath;
		private boolean bOnSuccess;
		private HashMap<Long, Integer> mPageMap;
		
		public PdfInsertPictureUploadCallBack(COMMAND_TYPE cmdType, int index, long id, String path, HashMap<Long, Integer> map)
		{
			mCmdType = cmdType;
			mIndex = index;
			mId = id;
			mPath = path;
			bOnSuccess = false;
			mPageMap = map;
		}
		
		public PdfInsertPictureUploadCallBack(COMMAND_TYPE cmdType, int index, long id, String path, boolean onSuccess, HashMap<Long, Integer> map)
		{
			mCmdType = cmdType;
			mIndex = index;
			mId = id;
			mPath = path;
			bOnSuccess = onSuccess;
			mPageMap = map;
		}
		
		@Override
		public void onStart()
		{			
		}

		@Override
		public void onUpdate(int lenth, int offset)
		{			
		}

		@Override
		public void onAllFinish(int error, String reson, HashMap<String, FileUploadInfo> info)
		{
		}
		

		@Override
		public void onOneStart(FileUploadInfo info)
		{
			String path = new File(mPath).getAbsolutePath();
			String imageful = new File(mPath).getName();
			String fileName = info.getmMd5();
			String suffixname = Utils.getSuffixName(path);
			if(suffixname == null || suffixname.isEmpty())
			{
				suffixname = DEFAULTIMGSUFFIX;
			}
			// The page value in both messages comes from mPageMap for the PDF page number, so the
			// caller's map must hold that key when the upload starts.
			BaseMircoConnHandler.getInstance().sendInsertPageContent(mCmdType.name(), mIndex, mPageMap.get(mId), fileName + suffixname, "middle", imageful);
			BaseMircoConnHandler.getInstance().sendUploadStart(mCmdType.name(), mPageMap.get(mId), "wb");
		}
		
		@Override
		public void onSuccess(FileUploadInfo info)
		{
			// Only uploads started with isOriImg true report here.
			if(bOnSuccess)
			{
				if (getActivity() instanceof IRecorderActivity)
				{
					((IRecorderActivity) getActivity()).onDraftUploadFinish(info);
				}
			}		
		}		
	}
	
	public interface IUploadCallback
	{
		public void onUploadFinish();
	}
}
