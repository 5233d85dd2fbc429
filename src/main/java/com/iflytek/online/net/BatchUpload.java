/*
 * Uploads a list of files one after another over a websocket sender and reports progress and the
 * batch result through BatchUploadCallBack. start picks the sender by opcode, registers the shared
 * listener and launches the first UploadTast; each task hashes its file, records a FileUploadInfo
 * keyed by its absolute path and asks the sender to upload it. The listener's onSuccess lowers
 * mFileUploadRemainNum and starts the next file, while either onFailed zeroes that count so no
 * more files start. onAllFinish is called when every recorded entry has reached a failed or
 * succeeded status.
 */
package com.iflytek.online.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.ParamPool;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class BatchUpload {
	
	public static final int NET_EXCEPTION_ERROR = -1;
	public static final int NOT_FOUND_FILE_ERROR = -2;
	public static final int NO_TRAFFIC_FILE = -3;
	public static final int CANNEL_TRAFFIC_FILE = -4;
	
	public static final String REASON_NOT_EXIST_FILE = "not_exist_file";
	public static final String REASON_EXIST_FILE = "exist_file";
		public static final String REASON_OK = "ok";
	public static final String REASON_ERROR = "error";
	public static final String REASON_UPLOAD_FINISH = "upload_finish";
	
	//一次只能上传一个文件
	public static final ExecutorService singleThreadExecutor = ParamPool
            .newFixedThreadPool(0, 1, "batch-upload-");

	private File[] mListFiles = null;
	/**
	 * When given, supplies the upload name for the file at the same index; an index past its end
	 * means no name.
	 */
	private String[] mFileNames = null;
	/**
	 * Keyed by absolute path; an entry is added only when its task reaches uploadFile, so files
	 * not yet started are absent here and from isAllSuccess.
	 */
	private HashMap<String, FileUploadInfo> mFileUploadInfos = new HashMap<String, FileUploadInfo>();
	
	protected String mUserId = "";
	protected String mDocid = "";
	protected String mFiletype = "";
	/**
	 * mUploadRole goes to uploadFile and mRole to sendUploadFinish; setRole overwrites both.
	 */
	protected String mUploadRole = "broadcast";
	protected String mRole = ConstDef.SEND_ROLE_ALL;
	protected WebsocketControl.COMMAND_TYPE mDocType = WebsocketControl.COMMAND_TYPE.pdf;
	protected String mIndex;
	
	public BatchUpload(Context context, File[] listfiles, String doctype,
			BatchUploadCallBack callback) {
		mContext = context;
		mListFiles = listfiles;
		mCallBack = callback;
		try {
			// An unknown doctype name is logged and mDocType keeps its pdf default; the other
			// constructors let valueOf throw instead.
			mDocType = WebsocketControl.COMMAND_TYPE.valueOf(doctype);
		} catch (Exception e) {
			ManageLog.Exception(e);
		}
	}
	
	public BatchUpload(Context context, File[] listfiles, String doctype,
			BatchUploadCallBack callback, String userid, String docid,
			String filetype) {
		mContext = context;
		mListFiles = listfiles;
		mCallBack = callback;
		
		mUserId = userid;
		mDocid = docid;
		mFiletype = filetype;
		mDocType = WebsocketControl.COMMAND_TYPE.valueOf(doctype);
	}
	
	
	public BatchUpload(Context context, File[] listfiles, String doctype,
			BatchUploadCallBack callback,String userid, String docid,
			String filetype,String index) {
		mContext = context;
		mListFiles = listfiles;
		mCallBack = callback;
		
		mDocType = WebsocketControl.COMMAND_TYPE.valueOf(doctype);
		
		mUserId = userid;
		mDocid = docid;
		mFiletype = filetype;
		mIndex = index;
	}

	public BatchUpload(Context context, File[] listfiles, String[] filenames, String doctype,
			BatchUploadCallBack callback) {
		mContext = context;
		mListFiles = listfiles;
		mFileNames = filenames;
		mCallBack = callback;
		
		mDocType = WebsocketControl.COMMAND_TYPE.valueOf(doctype);
	}
	
	public BatchUpload(Context context, File[] listfiles, String[] filenames, String doctype,
			BatchUploadCallBack callback,String userid, String docid,
			String filetype,String index) {
		mContext = context;
		mListFiles = listfiles;
		mFileNames = filenames;
		mCallBack = callback;
		
		mDocType = WebsocketControl.COMMAND_TYPE.valueOf(doctype);
		
		mUserId = userid;
		mDocid = docid;
		mFiletype = filetype;
		mIndex = index;
	}

	public void setRole(String role) {
		mRole = role;
		mUploadRole = role;
	}

	private Context mContext;
	
	private int mOpCode = 2;
	/**
	 * Needs a non-null mListFiles; an empty array registers the listener but calls no callback and
	 * uploads nothing.
	 */
	public void start(int opcode) {
		mOpCode = opcode;
		getSender().setOnUploadLister(mUploadFileListener);
		mFileUploadRemainNum = mListFiles.length;
		if (mFileUploadRemainNum > 0) {
			if (mCallBack != null) {
				mCallBack.onStart();
			}
			startOneFileUpload();
		}
	}
	
	private MeetSender mMeetSender = null;
	
	/**
	 * Chosen once and cached: getMeetSender for opcode 1, getMircoSender for 2 (the default),
	 * getHomeWorkSender for 3; any other opcode leaves it null.
	 */
	protected MeetSender getSender() {
		if (mMeetSender != null) return mMeetSender;
		if (mOpCode == 1) {
			mMeetSender = MsgDirector.instance().getMeetSender();
		}else if (mOpCode == 2) {
			mMeetSender = MsgDirector.instance().getMircoSender();
		}else if (mOpCode == 3){
			mMeetSender = MsgDirector.instance().getHomeWorkSender();
		}
		
		return mMeetSender;
	}
	private boolean mStopSendFile = false;
	
	private BatchCancelCallBack mBatchCancelCallBack = null;
	public void setOnCannelCallback(BatchCancelCallBack callback) {
		mBatchCancelCallBack = callback;
	}
	
	/**
	 * Only sets a flag; onCancel reads it when the sender reports a cancellation, and nothing here
	 * stops the running task.
	 */
	public void setCancel() {
		mStopSendFile = true;
	}
	
	WebsocketControl.IUploadFileListener mUploadFileListener = new WebsocketControl.IUploadFileListener() {
		// True when events for this path should not drive the batch: the activity is gone, the
		// path was never recorded, or its entry has left FILE_WAIT_UPLOAD. mContext must be an
		// Activity, since it is cast to one.
		private boolean isStopHandleMsg(String path) {
			return mContext==null || ((Activity)mContext).isFinishing() ||
					mFileUploadInfos == null || !mFileUploadInfos.containsKey(path) 
					|| mFileUploadInfos.get(path).getmStatus() != FILE_WAIT_UPLOAD;
		}

		@Override
		public boolean onSuccess(String md5, String id, String path, String doctype , String savename) {
			getSender().onUploadFinish(id);
			// A late success still marks the entry done so the batch can finish, but sends no
			// finish message and starts no further file.
			if (isStopHandleMsg(path)) {
				FileUploadInfo info = mFileUploadInfos.get(path);
				if (info != null) {
					info.setmStatus(FILE_SUCCESS_UPLOAD);
					if (mCallBack != null && isAllSuccess()) {
						mCallBack.onAllFinish(FILE_TRAFFIC_OK,savename, mFileUploadInfos);
					}
				}
				return false;
			}

			ManageLog.A("upload", "sendUploadFinish，mUserId="+mUserId+",mDocid="+mDocid+",md5="+md5+", id: "+id+", path: "+path);
			// Announces the finished upload with the batch's user, document, file type, index and
			// mRole before the next file starts.
			getSender().sendUploadFinish(doctype,id,
					md5, mUserId, mDocid, mFiletype,mIndex,true,mRole);

			mFileUploadInfos.get(path).setmStatus(FILE_SUCCESS_UPLOAD);
			
			// Decrements the remaining count and either starts the next file or, at zero,
			// unregisters this listener.
			handleFileUpload();
			getSender().onUploadFinish(id);
			// With three files, after the third success remain is 0 and all entries are
			// FILE_SUCCESS_UPLOAD, so onAllFinish gets FILE_TRAFFIC_OK and the last savename.
			if (mCallBack != null && mFileUploadRemainNum <= 0 && isAllSuccess()) {
				mCallBack.onAllFinish(FILE_TRAFFIC_OK,savename, mFileUploadInfos);
			}
			return true;
		}

		@Override
		public boolean onFailed(String id, String path, String reson) {
			getSender().removeOnUploadLister(mUploadFileListener);
			getSender().onUploadFinish(id);
			ManageLog.Action("文件上传失败，id="+id+",path="+path+",reson="+reson);

			int resonno = getResonNo(reson);
			
			if (isStopHandleMsg(path)) {
				FileUploadInfo info = mFileUploadInfos.get(path);
				if (info != null) {
					info.setmStatus(FILE_FAILED_UPLOAD);
					if (mCallBack != null && isAllSuccess()) {
						mCallBack.onAllFinish(resonno, reson, mFileUploadInfos);
					}
				}
				return false;
			}

			mFileUploadInfos.get(path).setmStatus(FILE_FAILED_UPLOAD);
			
			synchronized (BatchUpload.this) {
				// Zeroing the count ends the batch: handleFileUpload is not called, so files after
				// this one are never started.
				mFileUploadRemainNum = 0;
			}
			
			// Only recorded entries are checked, so with one file started this is true right after
			// the failure and the mapped code is reported, e.g. NOT_FOUND_FILE gives -2.
			if (mCallBack != null && isAllSuccess()) {
				mCallBack.onAllFinish(resonno, reson, mFileUploadInfos);
			}
			
			return true;
		}
		
		@Override
		public boolean onCancel(String id, String path) {
			if (isStopHandleMsg(path)) {
				FileUploadInfo info = mFileUploadInfos.get(path);
				if (info != null) {
					if (mBatchCancelCallBack != null) {
						mBatchCancelCallBack.onCancel(id, path);
					}
				}
				return false;
			}
			
			// A cancellation is passed to mBatchCancelCallBack only after setCancel; otherwise
			// false is returned and nothing is reported.
			if (mStopSendFile) {
				if (mBatchCancelCallBack != null) {
					mBatchCancelCallBack.onCancel(id, path);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onData(String id, String path, long offset) {
			if (isStopHandleMsg(path)) {
				return false;
			}
			
			return true;
		}

		@Override
		public boolean onFailed(String reson) {
			//都算作没有上传成功，不是取消的
			ManageLog.Action("所有正在进行的文件上传失败");
			int resonno = getResonNo(reson);
			Iterator iter = mFileUploadInfos.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				if (isStopHandleMsg(key)) {
					FileUploadInfo info = mFileUploadInfos.get(key);
					if (info != null) {
						info.setmStatus(FILE_FAILED_UPLOAD);
					}
					continue;
				}
				
				mFileUploadInfos.get(key).setmStatus(FILE_FAILED_UPLOAD);
			}

			// Same lock as handleFileUpload, so a success handled afterwards drives the count
			// below zero and unregisters instead of starting another file.
			synchronized (BatchUpload.this) {
				mFileUploadRemainNum = 0;
				getSender().removeOnUploadLister(mUploadFileListener);
			}

			if (mCallBack != null && isAllSuccess()) {
				mCallBack.onAllFinish(resonno, reson, mFileUploadInfos);
			}

			return true;
		}

		@Override
		public boolean onUpdate(int lenth, int offset) {
			if (mCallBack != null) {
				mCallBack.onUpdate(lenth, offset);
			}
			return true;
		}

	};
	
	/**
	 * True when every recorded entry is failed or succeeded; an empty map gives true, and any
	 * entry still at FILE_WAIT_UPLOAD gives false.
	 */
	private boolean isAllSuccess() {
		Collection<FileUploadInfo> lst = mFileUploadInfos.values();
		for (FileUploadInfo info : lst) {
			if (info.getmStatus() != FILE_FAILED_UPLOAD
					&& info.getmStatus() != FILE_SUCCESS_UPLOAD) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * FILE_WAIT_UPLOAD and FILE_TRAFFIC_OK share the value 0: the first is a per-file status, the
	 * second the result code onAllFinish gets on success.
	 */
	public static final int FILE_WAIT_UPLOAD = 0;
	public static final int FILE_TRAFFIC_OK = 0;
	public static final int FILE_UNCAN_UPLOAD = 1;
	public static final int FILE_FAILED_UPLOAD = 2;
	public static final int FILE_SUCCESS_UPLOAD = 3;
	
	/**
	 * Null or any unlisted reason gives NO_TRAFFIC_FILE (-3); USER_CANNEL_UPLOAD gives -4.
	 */
	public static int getResonNo(String reson) {
		int resonno = NO_TRAFFIC_FILE;
		if("NOT_CONNECTION_SERVICE".equals(reson)) {
			resonno = NET_EXCEPTION_ERROR;
		} else if ("NOT_FOUND_FILE".equals(reson)) {
			resonno = NOT_FOUND_FILE_ERROR;
		} else if("USER_CANNEL_UPLOAD".equals(reson)) {
			resonno = CANNEL_TRAFFIC_FILE;
		}
		return resonno;
	}
	
	public interface BatchCancelCallBack {
		void onCancel(String id, String path);
	}
	
	public interface BatchUploadCallBack {
		void onStart();
		void onAllFinish(int no, String reson,
				HashMap<String, FileUploadInfo> uploadinfos);
		void onOneStart(FileUploadInfo info);
		void onUpdate(int length, int offset);
		void onSuccess(FileUploadInfo info);
		
	}
	private BatchUploadCallBack mCallBack;
	
	protected int mFileUploadRemainNum = 0;
	
	private void startOneFileUpload () {
		String name = "";
		// The index comes from the countdown: with 4 files and 3 remaining it is 1, the second
		// file.
		int index = mListFiles.length - mFileUploadRemainNum;
		if(mFileNames != null && index < mFileNames.length) {
			name = mFileNames[index];
		}
		// The next task is created only from handleFileUpload after a success.
		UploadTast tast = new UploadTast(mListFiles[index].getAbsolutePath(), name);
		tast.executeOnExecutor(singleThreadExecutor);
	}
	
	private void handleFileUpload() {
		synchronized (this) {
			mFileUploadRemainNum--;
			if (mFileUploadRemainNum <= 0) {
				getSender().removeOnUploadLister(mUploadFileListener);
			} else {
				startOneFileUpload();
			}
		}
	}
	class UploadTast extends AsyncTask<Void, Integer, Boolean> {
		String mPath;
		String mFileName;

		public UploadTast(String path) {
			mPath = path;
			mFileName = "";
		}
		
		public UploadTast(String path, String filename) {
			mPath = path;
			mFileName = filename;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns before recording an entry when the activity is gone, so that file is never
			// tracked.
			if (mContext==null || ((Activity)mContext).isFinishing()) {
				return false;
			}
			FileUploadInfo info = new FileUploadInfo();
			info.setmFileName(mDocid);
			info.setmStatus(FILE_WAIT_UPLOAD);
			info.setmPath(mPath);
			info.setmFileName(mFileName);
			// Without a custom name the MD5 and size are computed locally here; with one, they are
			// taken from buildFileMd5's result below.
			if(TextUtils.isEmpty(mFileName)) {
				String md5 = Utils.getFileMD5String(mPath);
				info.setmMd5(md5, Utils.getFileSize(mPath));
			}
			
			String filename = getSender().getUId();
			FileUploadInfo fileinfo = FileDownloader.buildFileMd5(filename, info.getFileName(), mPath, info.getmMd5());
			
			if(!TextUtils.isEmpty(mFileName)) {
				info.setmMd5(fileinfo.getmMd5(), fileinfo.getmFileSize());
			}

			// An empty id from the sender ends the batch with NET_EXCEPTION_ERROR before the file
			// is recorded or sent.
			if (TextUtils.isEmpty(filename)) {
				if (mCallBack != null) {
					mCallBack.onAllFinish(NET_EXCEPTION_ERROR,REASON_NOT_EXIST_FILE, mFileUploadInfos);
				}
				return true;
			}

			if (mCallBack != null) {
				mCallBack.onOneStart(info);
			}
			ManageLog.Action("准备上传文件，filename="+info.getmPath()+",md5="+info.getmMd5());
			// Recorded before uploadFile so listener events for this path pass the stop check.
			mFileUploadInfos.put(mPath, info);
			getSender().uploadFile(mPath, mUploadRole, info.getFileName(),
					mDocType, null);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	
	public static class FileUploadInfo {
		private int mStatus = FILE_WAIT_UPLOAD;
		private String mMd5 = "";
		//文件原始路径
		private String mPath = "";
		private String mId = "";
		private long mFileSize = 0;
		private long mLastModified = 0;
		private String mFileName = "";
		
		public String getmId() {
			return mId;
		}
		public void setmId(String mId) {
			this.mId = mId;
		}
		public void setmFileName(String filename) {
			mFileName = filename;
		}
		public void setmStatus(int mStatus) {
			this.mStatus = mStatus;
		}
		public void setmMd5(String mMd5, long size) {
			this.mMd5 = mMd5;
			this.mFileSize = size;
		}
		public int getmStatus() {
			return mStatus;
		}
		public String getmMd5() {
			return mMd5;
		}
		
		public String getmPath() {
			return mPath;
		}
		public void setmPath(String mPath) {
			this.mPath = mPath;
		}
		public long getmFileSize() {
			return mFileSize;
		}
		
		/**
		 * A custom name wins; otherwise the name is the MD5 followed by the suffix
		 * Utils.getSuffixName takes from the path.
		 */
		public String getFileName() {
			if (!TextUtils.isEmpty(mFileName)) {
				//用户指定的文件名
				return mFileName;
			}
			String suffix = Utils.getSuffixName(mPath);
			return mMd5 + suffix;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equal only when the other object has a non-empty MD5 and both MD5 and id match
			// ignoring case; two entries with empty MD5 are never equal unless they are the same
			// object.
			if (o == null || !(o instanceof FileUploadInfo)) return false;
			if (o == this) return true;
			String omd5 = ((FileUploadInfo)o).getmMd5();
			String oid = ((FileUploadInfo)o).getmId();
			if (omd5 == null || "".equalsIgnoreCase(omd5)) {
				return false;
			}
			return omd5.equalsIgnoreCase(mMd5) && oid.equalsIgnoreCase(mId);
		}
		public long getmLastModified() {
			return mLastModified;
		}
		public void setmLastModified(long mLastModified) {
			this.mLastModified = mLastModified;
		}
	}

}
