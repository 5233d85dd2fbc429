/*
 * Runs a background service that uploads cached log files and retries failed attachment uploads. A
 * receiver registered in onCreate hears each minute's time tick and update broadcasts, and sends
 * them back to the service as intents. From Wi-Fi state and LogCacheUtils.couldUpload, it picks
 * log upload, attachment-only retry, or stop. onStartCommand dispatches on the intent action and
 * shares the static isUploading flag and the instance stop flag with uploadLogs. Attachment
 * retries run at most once per 15 minutes per service instance, tracked by lastStartTime.
 */
package com.iflytek.loggerstatic.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.loggerstatic.DataProcessor;
import com.iflytek.loggerstatic.api.asyncupload.UploadAttachment;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.OkHttpClientManager;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.request.OkHttpRequest;
import com.iflytek.loggerstatic.db.DbManager;
import com.iflytek.loggerstatic.db.UploadInfo;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.DataUtil;
import com.iflytek.loggerstatic.utils.FileUtil;
import com.iflytek.loggerstatic.utils.LogCacheUtils;
import com.iflytek.loggerstatic.utils.NetStateUtil;
import com.iflytek.loggerstatic.utils.Util;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动service上传
 */
public class NewLogService extends Service {

	private static final String TAG = "NewLogService";

	/**
	 * Upper bound passed to getRunningServices when the receiver looks up which package runs this
	 * service.
	 */
	public static final int MAX_SERVICE_COUNT = 9999;

	public static final String EXTENSIONGS_SIGNAL_ACTION = "extensions_signal_action";

	public static final String START_UPLOAD_ACTION = "start_upload_action";

	public static final String START_UPLOAD_FILE_ACTION = "start_upload_file";

	public static final String STOP_UPLOAD_ACTION = "stop_upload_action";

	public static final String UPDATE_SIGNAL_ACTION = "update_signal_action";

	public static final String UPDATE_TIME_ACTION = "update_time_action";

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private DataChangeReceiver mReceiver;
	
	/**
	 * 是否正在上传
	 */
	public static boolean isUploading = false;
	
	/**
	 * Cleared by the start action and set by the stop action; uploadLogs checks it before each
	 * file.
	 */
	private boolean stop = false;
	
	/**
	 * Epoch millis of the last attachment retry pass; starting at 0 lets the first pass run at
	 * once.
	 */
	private long lastStartTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through startService intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mReceiver = new DataChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_SIGNAL_ACTION);
		filter.addAction(UPDATE_TIME_ACTION);
		filter.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK arrives every minute, so upload conditions are re-checked once a
		// minute.
		registerReceiver(mReceiver, filter);

	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "---onStartCommand---");
		// A null intent keeps this value, which matches no action, so nothing runs.
		String action = "empty";
		if (intent != null) {
			action = intent.getAction();
		}
		// A start while isUploading is true matches no branch and is dropped.
		if (!isUploading && START_UPLOAD_ACTION.equals(action)) {
			isUploading = true;
			stop = false;
			uploadLogs();
		} else if (STOP_UPLOAD_ACTION.equals(action)) {
			isUploading = false;
			stop = true;
			// Stop still trims the log cache before cancelling the tagged HTTP requests.
			deleteFiles();
			OkHttpClientManager.getInstance().cancelTag(CollectorConfig.CANCEL_TAG);
		} else if (UPDATE_SIGNAL_ACTION.equals(action)) {
			// A missing extra reads as false here, though the receiver always puts one.
			boolean signal = intent.getBooleanExtra("signal", false);
			String tag = intent.getStringExtra("tag");
			LogCacheUtils.setSignal(NewLogService.this, signal, tag);
		} else if (UPDATE_TIME_ACTION.equals(action)) {
			String tag = intent.getStringExtra("tag");
			String times = intent.getStringExtra("times");
			LogCacheUtils.setLogTimes(NewLogService.this, times, tag);
		} else if (!isUploading && START_UPLOAD_FILE_ACTION.equals(action)) {
			// 启动server重传逻辑
			isUploading = true;
			stop = false;
			// The nested ternaries amount to Wi-Fi connected AND couldUpload(context, false).
			boolean couldUpload = NetStateUtil.isWifiConnected(getApplicationContext()) ? (LogCacheUtils.couldUpload(getApplicationContext(),
					false) ? true : false) : false;
			if (couldUpload) {
				startUploadFailFiles();
			}
			// Cleared as soon as startUploadFailFiles returns.
			isUploading = false;

		}
		
		return super.onStartCommand(intent, flags, startId);

	}

	private void uploadLogs() {

		// deleteFiles trims the cache and returns the log files; null ends the run and clears the
		// flag.
		File[] files = deleteFiles();
		if (files == null) {
			isUploading = false;
			return;
		}
		boolean couldUpload = NetStateUtil.isWifiConnected(getApplicationContext()) ? (LogCacheUtils.couldUpload(getApplicationContext(),
				false) ? true : false) : false;
		if (couldUpload) {
			// Failed attachments are retried before any new log file is processed.
			startUploadFailFiles();
		}
		for (int i = 0; i < files.length; i++) {
			// Checked before each file, so a set stop flag ends the loop before the next file.
			if (stop) {
				Log.e(TAG, "---upload stoped---");
				isUploading = false;
				break;
			}
			File file = files[i];
			DataProcessor.getDataProcessor(getApplicationContext()).logProcess(file);

		}
		isUploading = false;
	}

	/**
	 * Records without contextids or params are whole-file uploads: each row is deleted and its
	 * file is uploaded again by uuid. Records with a contextid are chunked: each contextid is
	 * handled once, unsent chunks are retried, and a fully sent file is combined on the server.
	 */
	private void startUploadFailFiles() {
		try {
			DbManager.getDbManager(getApplicationContext()).isDbExist(getApplicationContext());

			// 15 * 60 * 1000 = 900000 ms; a call 10 minutes after the last pass does nothing.
			if ((System.currentTimeMillis() - lastStartTime) >= 15 * 60 * 1000) {
				lastStartTime = System.currentTimeMillis();

				ArrayList<UploadInfo> infos = DbManager.getDbManager(getApplicationContext()).queryAllAttachmentInfos(
						getApplicationContext());

				ArrayList<String> tempUuid = new ArrayList<String>();
				ArrayList<String> tempContextid = new ArrayList<String>();
				for (int i = 0; i < infos.size(); i++) {
					final UploadInfo uploadInfo = infos.get(i);
					if (TextUtils.isEmpty(uploadInfo.getContextids()) || TextUtils.isEmpty(uploadInfo.getParams())) {
						// A repeated uuid returns from the whole method, skipping all later
						// records.
						if (tempUuid.contains(uploadInfo.getUuid())) {
							return;
						} else {
							tempUuid.add(uploadInfo.getUuid());
						}

						File file = new File(uploadInfo.getFilePath());
						if (file.exists()) {
							DbManager.getDbManager(getApplicationContext()).deleteAttachmentInfoByUUid(uploadInfo.getUuid());
							UploadAttachment.getInstance(getApplicationContext()).startUploadAttachment(uploadInfo.getUid(),
									uploadInfo.getUuid(), uploadInfo.getFilePath(), null, false);
						}

					} else {

						// Each contextid is handled once, and all its chunk rows come from
						// queryAttachmentInfos.
						if (tempContextid.contains(uploadInfo.getContextids())) {

						} else {
							tempContextid.add(uploadInfo.getContextids());

							File file = new File(uploadInfo.getFilePath());
							if (file.exists()) {
								ArrayList<UploadInfo> infos1 = DbManager.getDbManager(getApplicationContext()).queryAttachmentInfos(
										uploadInfo.getContextids());
								boolean uploadSuccess = true;
								int count = 0;
								for (int j = 0; j < infos1.size(); j++) {
									// Status 2 counts as sent. Status 1 is retried only when
									// DataUtil.isCanUpload accepts its date. Any other status is
									// retried at once, and any retry clears uploadSuccess.
									if ((infos1.get(j).getStatus() == 2) || (infos1.get(j).getStatus() == 1)) {
										if ((infos1.get(j).getStatus() == 1)) {
											if (DataUtil.isCanUpload(infos1.get(j).getDate())) {
												uploadSuccess = false;
												UploadAttachment.getInstance(getApplicationContext()).startUploadAttachment(uploadInfo.getUid(),
														uploadInfo.getUuid(), uploadInfo.getFilePath(), infos1.get(j), true);
											}
										} else {
											count++;
										}
									} else {
										uploadSuccess = false;
										UploadAttachment.getInstance(getApplicationContext()).startUploadAttachment(uploadInfo.getUid(),
												uploadInfo.getUuid(), uploadInfo.getFilePath(), infos1.get(j), true);
									}

								}
								if (uploadSuccess) {

									// Combine only when no chunk was retried and the sent count
									// equals FileUtil.getUploadChunk; e.g. 3 rows all with status
									// 2 against 3 chunks gives 3 == 3.
									int sendedChunks = count;
									int uploadChunk = FileUtil.getUploadChunk(new File(uploadInfo.getFilePath()));
									if (sendedChunks == uploadChunk) {
										// 表明附件已经全部提交
										combineFiles(infos1.get(0).getParams().split("&")[0], uploadInfo.getContextids(),
												new ResultCallback<Object>() {

													@Override
													public void onError(Request request, Exception e) {

														Log.e("qqtest", "log servive combine failure");
													}

													@Override
													public void onResponse(Object response) {

														Log.e("qqtest", " log servive combine success");
														// Rows are removed only after the combine succeeds;
														// on error they stay for the next pass.
														DbManager.getDbManager(getApplicationContext()).deleteAttachmentInfos(
																uploadInfo.getContextids());
													}
												});
									}

								}

							} else {
								// The local file is gone, so every row for this contextid is
								// removed.
								DbManager.getDbManager(getApplicationContext()).deleteAttachmentInfos(uploadInfo.getContextids());
							}

						}
					}
				}

			}
		} catch (Exception e) {
			// Any exception ends the pass; if lastStartTime was already updated, the next try
			// waits 15 minutes.
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Forwards broadcasts to the service as start intents, only when the running service belongs
	 * to this context's package.
	 */
	private class DataChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			List<RunningServiceInfo> list = am.getRunningServices(MAX_SERVICE_COUNT);
			// 获取运行该服务的pkgname
			String receiverPkgName = Util.getServicePkgName(list,
					"com.iflytek.loggerstatic.service.NewLogService");
			// 获得上下文的pkgname
			String pkgName = context.getPackageName();

			// Any other package just logs and does nothing.
			if (receiverPkgName.equals(pkgName)) {

				if (Intent.ACTION_TIME_TICK.equals(action)) {
					boolean couldUploadLog = NetStateUtil.isWifiConnected(context) ? (LogCacheUtils.couldUpload(context, true) ? true : false)
							: false;
					// 判断有没有网络，是否可以传附件
					boolean couldUploadFile = NetStateUtil.isWifiConnected(context) ? (LogCacheUtils.couldUpload(context, false) ? true : false)
							: false;
					Log.i("DataChangeReceiver", "sdk couldUploadLog=" + couldUploadLog + "sdk couldUploadFile=" + couldUploadFile + "wifi:"
							+ NetStateUtil.isWifiConnected(context));
					Intent updateIntent = new Intent(context, NewLogService.class);

					// Log upload takes precedence over attachment-only retry; if neither is
					// allowed, STOP is sent.
					if (couldUploadLog) {
						updateIntent.setAction(START_UPLOAD_ACTION);
					} else if (couldUploadFile) {
						updateIntent.setAction(START_UPLOAD_FILE_ACTION);
					} else {
						updateIntent.setAction(STOP_UPLOAD_ACTION);
					}

					context.startService(updateIntent);
				} else if (UPDATE_TIME_ACTION.equals(action)) {
					Intent updateIntent = new Intent(context, NewLogService.class);
					updateIntent.setAction(UPDATE_TIME_ACTION);

					String tag = intent.getStringExtra("tag");
					String times = intent.getStringExtra("times");
					updateIntent.putExtra("tag", tag);
					updateIntent.putExtra("times", times);
					context.startService(updateIntent);
				} else if (UPDATE_SIGNAL_ACTION.equals(action)) {
					Intent updateIntent = new Intent(context, NewLogService.class);
					updateIntent.setAction(UPDATE_SIGNAL_ACTION);
					String tag = intent.getStringExtra("tag");

					// Defaults to true here, and the value is always put, so the service's false
					// default never applies.
					boolean signal = intent.getBooleanExtra("signal", true);
					updateIntent.putExtra("tag", tag);
					updateIntent.putExtra("signal", signal);
					context.startService(updateIntent);
				}
			} else {
				Log.e("qqtest", "no such pkgservice");
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "---onDestroy---");
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Posts contextId and platForm to UPLOAD_AFTER_URL, and the result goes to callBack; the raw
	 * cast lets any ResultCallback type pass to post.
	 */
	public void combineFiles(String appKey, String contextId, ResultCallback<?> callBack) {
		/* 通知服务器合并已上传的分片 */
		String url = CollectorConfig.UPLOAD_AFTER_URL;
		OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url).addParams("contextId", contextId).addParams("platForm", appKey);

		builder.post((ResultCallback) callBack);
	}


	private File[] deleteFiles() {
		LogCacheUtils logUtils = LogCacheUtils.getAppConfig(getApplicationContext());
		File[] files = logUtils.getLogFiles();
		// With more than 1000 files, the array is sorted by orderByModified and the first length −
		// 1000 entries are deleted with their cache entries; e.g. 1005 files removes indices 0–4.
		if (files != null && files.length > 1000) {// 日志数据大于1000个信息
													// 清理临时目录中的数据
			files = logUtils.orderByModified(files);
			for (int i = 0; i < files.length - 1000; i++) {
				LogCacheUtils.clearAppCache(getApplicationContext(), files[i].getName());
				files[i].delete();
			}
		}
		// The same array is returned, including entries deleted above.
		return files;
	}

}
