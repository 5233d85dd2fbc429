/*
 * Runs attachment uploads one at a time from a static, process-wide queue. startUploadAttachment
 * adds a request only while Wi-Fi is connected and LogCacheUtils.couldUpload allows it, then calls
 * startReload. startReload takes the head entry and sends it either as a chunked resend of a
 * stored UploadInfo (retry entries) or as a fresh file upload through AttachmentCommit. The
 * canUpload flag lets only one request run: it is cleared before a dispatch and set again in
 * processFailureResult. getInstance creates queueRequest and uuids, so it must run before any
 * other method.
 */
package com.iflytek.loggerstatic.api.asyncupload;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.db.DbManager;
import com.iflytek.loggerstatic.db.UploadInfo;
import com.iflytek.loggerstatic.entity.UploadingQueueModel;
import com.iflytek.loggerstatic.entity.requestModel.AttachInfoModel;
import com.iflytek.loggerstatic.entity.requestModel.FeedAttachmentModel;
import com.iflytek.loggerstatic.service.NewLogService2;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.LogCacheUtils;
import com.iflytek.loggerstatic.utils.NetStateUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志服务上传附件用，上传任务按队列逐个执行
 */
public class UploadAttachment {
	private static final String TAG = "UploadAttachment";
	/**
	 * Set by the constructor and read by every static method.
	 */
	private static Context _mContext;
	private static AttachmentCommit mCommit;
	static private UploadAttachment mInstance;
	/**
	 * The three lists below, and a_attLators, are cleared and refilled by getAttaches for each
	 * fresh upload, then handed to attachmentCommit.
	 */
	private static final List<File> attachments = new ArrayList<File>();
	private static final ArrayList<FeedAttachmentModel> attachs = new ArrayList<FeedAttachmentModel>();
	/**
	 * While false, startReload returns without starting anything, so a newly queued entry waits
	 * behind the running one.
	 */
	public static boolean canUpload = true; //控制是否可以开始上传下一个

	/**
	 * Index 0 is the request that is running or will run next.
	 */
	public static ArrayList<UploadingQueueModel> queueRequest;

	/**
	 * Kept in step with queueRequest: entries are added, removed and cleared together. Each holds
	 * contextId followed by num, e.g. "abc" and 2 give "abc2".
	 */
	public static ArrayList<String> uuids;

	/**
	 * Never reassigned in this class; sent as the contextIds parameter.
	 */
	private static String contextIds = "";

	private static ArrayList<AttachInfoModel> a_attLators = new ArrayList<AttachInfoModel>();

	public UploadAttachment(Context context) {
		_mContext = context;
	}

	public static UploadAttachment getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (mInstance == null) {
			synchronized (UploadAttachment.class) {
				mInstance = new UploadAttachment(context);
				queueRequest = new ArrayList<UploadingQueueModel>();
				uuids = new ArrayList<String>();
			}
		}
		return mInstance;

	}

	/** 开始上传文件 contextid 是一次上传附件生成的一个 uuid **/
	public synchronized void startUploadAttachment(String uid, String contextId, String resfile, UploadInfo uploadInfo, boolean
			isRetry, int num) {

		/**判断是否是重传的，然后判断是否已经添加到上传队列**/
		if (isRetry) {
			// A retry is skipped if a queued retry has the same UploadInfo id (two nulls count as
			// equal), or if a queued fresh entry's uuid equals the UploadInfo's uuid.
			boolean isContinue = false;
			for (int i = 0; i < queueRequest.size(); i++) {
				if (queueRequest.get(i).isRetry()) {
					if (uploadInfo.getId() == null ? queueRequest.get(i).getUploadInfo().getId() == null : uploadInfo.getId().equals(queueRequest.get(i).getUploadInfo().getId()))
						isContinue = true;

				} else {
					if (queueRequest.get(i).getUuid().equals(uploadInfo.getUuid()))
						isContinue = true;
				}
			}
			if (isContinue)
				return;
		}

		// Without Wi-Fi or couldUpload the request is dropped silently, not queued.
		boolean isUpload = NetStateUtil.isWifiConnected(_mContext);
		boolean canCurrentUpload = false;
		isUpload = isUpload && LogCacheUtils.couldUpload(_mContext, false);

		if (isUpload) {
			canCurrentUpload = true;
		}
		UploadingQueueModel uploadRequst;
		if (canCurrentUpload) {
			uploadRequst = new UploadingQueueModel();
			uploadRequst.setUuid(contextId);
			uploadRequst.setUid(uid);
			uploadRequst.setFilePath(resfile);
			uploadRequst.setRetry(isRetry);
			uploadRequst.setUploadInfo(uploadInfo);
			queueRequest.add(uploadRequst);
			uuids.add(contextId + num);
			Log.e("qqtest", "queueRequest" + queueRequest.size());
			// false keeps the head; if an upload is already running, this call only leaves the new
			// entry queued.
			startReload(false);
		}
	}

	public static void startReload(boolean isContinue) {
		// true means the head request has finished, so it is removed before the next one is
		// picked.
		if (isContinue && queueRequest.size() > 0) {
			queueRequest.remove(0);
			uuids.remove(0);
		}
		boolean isUpload = NetStateUtil.isWifiConnected(_mContext);
		isUpload = isUpload && LogCacheUtils.couldUpload(_mContext, false);
		String pkgName = LogCacheUtils.compareSdkCode(CollectorConfig.SDK_CODE);
		// Another package reported by compareSdkCode takes over: it is told by broadcast, this
		// service stops, and the queue is emptied below.
		if (!pkgName.equals("***") && !pkgName.equals(_mContext.getPackageName())) {
			isUpload = false;
			Intent intent = new Intent();
			intent.setAction("start_high_service");
			intent.putExtra("pkg_name",pkgName);
			_mContext.sendBroadcast(intent);
			_mContext.stopService(new Intent(_mContext, NewLogService2.class));
		}
		if (!isUpload) {
			Log.e("qqtest", "清空" + isUpload);
			// Queued requests are discarded, not kept for a later attempt.
			queueRequest.clear();
			uuids.clear();
		} else {
			if (!canUpload || queueRequest.size() <= 0) {
				return;
			}
			// Cleared before dispatch so that a call arriving meanwhile cannot start a second
			// upload.
			canUpload = false;
			if (queueRequest.get(0).isRetry()) {
				startUploadChunk(queueRequest.get(0).getUuid(), queueRequest.get(0).getUploadInfo());
			} else {
				startUpLoadTask(queueRequest.get(0).getUuid(), queueRequest.get(0).getFilePath(), queueRequest.get(0).getUid());
			}
		}
	}

	private static void startUpLoadTask(final String uuid, String filePath, String userId) {
		// 这里会对本地的网络做一些请求，所以需要在这里加上这个不检测网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		mCommit = AttachmentAsyncCommitImple.getInstance(_mContext);
		// 添加额外参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("studentId", "uid***");

		paramsMap.put("contextIds", contextIds);
		// Must run before attachmentCommit, which receives the refilled static lists and a JSON
		// copy of a_attLators.
		getAttaches(uuid, filePath);
		Object tag = new Object();
		mCommit.attachmentCommit(paramsMap, attachments, a_attLators, attachs, new Gson().toJson(a_attLators), tag, new ResultCallback<String>() {

			@Override
			public void onResponse(String response) {
			}

			@Override
			public void onError(Request request, Exception e) {
				Log.e("qqtestUploadAttachment", "onerror");
				// Only errors are handled here; onResponse does nothing.
				processFailureResult(request, e, uuid);
			}
		}, uuid, userId);
	}

	/**
	 * Resends a retry entry from its stored UploadInfo instead of rebuilding the attachment lists.
	 */
	private static void startUploadChunk(String uuid, UploadInfo uploadInfo) {
		// 这里会对本地的网络做一些请求，所以需要在这里加上这个不检测网络
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		mCommit = AttachmentAsyncCommitImple.getInstance(_mContext);
		mCommit.startCommitChunk(uuid, uploadInfo);
	}

	private static void getAttaches(String uuid, String filePath) {
		a_attLators.clear();
		attachments.clear();
		attachs.clear();
		File file = new File(filePath);
		attachments.add(file);
		AttachInfoModel attachInfo = new AttachInfoModel(0, 3, 0, 0, 0);
		// The uuid is prefixed to the file name, e.g. "u1" and "/x/a.log" give "u1a.log".
		attachInfo.setFileName(uuid + file.getName());
		ArrayList<AttachInfoModel> tempList = new ArrayList<AttachInfoModel>();
		tempList.add(attachInfo);
		a_attLators.addAll(tempList);
		attachs.add(new FeedAttachmentModel(file.getName(), "", "", "", 0, 0));
	}

	/**
	 * 储存UploadInfo 上传的基本参数，所以当添加上传文件的时候调用这个方法
	 **/
	public synchronized static void insertAttachmentInfo(Context context, String path, String uuid, String uid, int type) {
		// Builds a new row stamped with the current time, error code 0, an empty host and this
		// app's package; the caller's type becomes its status.
		UploadInfo uploadInfo = new UploadInfo();
		uploadInfo.setDate(System.currentTimeMillis());
		uploadInfo.setErrorcode(0);
		uploadInfo.setUuid(uuid);
		uploadInfo.setFilePath(path);
		uploadInfo.setHost("");
		uploadInfo.setPkg(context.getPackageName());
		uploadInfo.setStatus(type);
		uploadInfo.setId(null);
		uploadInfo.setUid(uid);
		DbManager.getDbManager(context).inserAttachmentInfo(uploadInfo);
	}

	private static void processFailureResult(Request request, Exception e, String uuid) {

		// A non-null request or exception marks every queued entry with status 3 and empties the
		// whole queue; only when both are null is the matching entry marked and the queue
		// advanced.
		if (e != null || request != null) {
			// 将队列中的任务都标记为失败，然后清空队列
			for (int i = 0; i < queueRequest.size(); i++) {
				UploadingQueueModel uploadRequst = queueRequest.get(i);
				if (!queueRequest.get(i).isRetry()) {
					if (uploadRequst.getUuid().equals(uuid)) {
						DbManager.getDbManager(_mContext).updateAttachmentStatus(3, uuid);
					}
				} else {
					UploadInfo uploadInfoTemp = uploadRequst.getUploadInfo();
					// Retry entries are updated by their id, parsed from its string form, together
					// with their context ids.
					DbManager.getDbManager(_mContext).updateAttachmentStatus(3, Integer.parseInt(uploadInfoTemp.getId() + ""), uploadInfoTemp.getContextids());
				}
			}

			String pkgName = LogCacheUtils.compareSdkCode(CollectorConfig.SDK_CODE);
			if (!pkgName.equals("***") && !pkgName.equals(_mContext.getPackageName())) {
				Intent intent = new Intent();
				intent.setAction("start_high_service");
				intent.putExtra("pkg_name",pkgName);
				_mContext.sendBroadcast(intent);
				_mContext.stopService(new Intent(_mContext, NewLogService2.class));
			}
			queueRequest.clear();
			uuids.clear();
		} else {
			// 标记当前任务失败，继续上传队列中的下一个
			for (int i = 0; i < queueRequest.size(); i++) {
				if (queueRequest.get(i).getUuid().equals(uuid)) {
					DbManager.getDbManager(_mContext).updateAttachmentStatus(3, uuid);
					canUpload = true;
					// Breaks right after, since startReload removes the head and changes the list
					// being looped over.
					startReload(true);
					break;
				}
			}
		}
		// Reset on both branches, so after the queue is cleared the next queued request can start.
		canUpload = true;
	}
}
