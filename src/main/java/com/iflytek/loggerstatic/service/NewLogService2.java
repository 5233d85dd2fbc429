/*
 * Keeps locally stored log files trimmed and uploaded in the background, and resumes attachment
 * uploads that failed earlier, while deferring to copies of the same service in other apps. A
 * receiver registered in onCreate reacts to the minute tick, connectivity changes and custom
 * broadcasts by sending startService commands with one of the action strings, which onStartCommand
 * dispatches. The static isUploading flag and the stop flag keep a second upload from starting
 * while one is running, and let a manual stop break the loop. canStartFlag, set from both the
 * receiver and onStartCommand, decides whether start commands run at all. A chunked upload whose
 * chunks are all done is finished with a combine request, and its database rows are then removed.
 */
package com.iflytek.loggerstatic.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.loggerstatic.DataProcessor;
import com.iflytek.loggerstatic.LoggerStatic;
import com.iflytek.loggerstatic.api.asyncupload.UploadAttachment;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.OkHttpClientManager;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.request.OkHttpRequest;
import com.iflytek.loggerstatic.db.DbManager;
import com.iflytek.loggerstatic.db.UploadInfo;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.FileUtil;
import com.iflytek.loggerstatic.utils.LogCacheUtils;
import com.iflytek.loggerstatic.utils.NetStateUtil;
import com.iflytek.loggerstatic.utils.Util;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地日志收集服务
 * 
 */
public class NewLogService2 extends Service {
	public static final String STOP_UPLOAD_ACTION = "stop_upload_action";
	public static final String START_UPLOAD_ACTION = "start_upload_action";
	public static final String UPDATE_TIME_NEW_ACTION = "update_time_new_action";
	public static final String UPDATE_SIGNAL_NEW_ACTION = "update_signal_new_action";
	public static final String START_SERVICE = "start_service";
	public static final String START_HIGH_SERVICE = "start_high_service";
	// 服务多于一个 ，只用于打开时判断是否停止第二个服务
	public static final String STOP_FIRST_START = "stop_first_start";
	public static final String START_UPLOAD_FILE_ACTION = "start_upload_file";
	private static final String TAG = "NewLogService";
	/**
	 * Static, so every instance in the process sees it. It is set true before an upload starts and
	 * reset when uploadLogs ends or a stop arrives, so a start command that comes mid-upload is
	 * skipped.
	 */
	public static boolean isUploading = false;
	private DataChangeReceiver mReceiver;
	/**
	 * Read before each file in uploadLogs. STOP_UPLOAD_ACTION sets it, so the loop breaks at the
	 * next file rather than mid-file.
	 */
	private boolean stop = false;

	/**
	 * Passed to getRunningServices as the result cap, so the receiver can count every running copy
	 * of this service.
	 */
	public static final int MAX_SERVICE_COUNT = 9999;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * While false, both start actions do nothing. STOP_FIRST_START clears it. It is set again by
	 * START_SERVICE, by the receiver seeing at most one running copy, or by a START_HIGH_SERVICE
	 * broadcast naming this package.
	 */
	private boolean canStartFlag = true;
	@Override
	public void onCreate() {
		super.onCreate();
		
		mReceiver = new DataChangeReceiver();
		// The receiver is unregistered in onDestroy, so every registration here is paired with a
		// release.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_SIGNAL_NEW_ACTION);
		filter.addAction(UPDATE_TIME_NEW_ACTION);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(START_HIGH_SERVICE);
		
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
		// A null intent keeps this placeholder, which matches no action, so the command falls
		// through and does nothing.
		String action = "empty";
		if (intent != null) {
			action = intent.getAction();
		}
		// 处理停止第一次的action
		if (STOP_FIRST_START.equals(action)) {
			canStartFlag = false;
		} else if (START_SERVICE.equals(action)) {
			canStartFlag = true;
		}
		// An upload start is honoured only when no upload is running and canStartFlag allows it.
		// Otherwise the intent falls through the remaining branches unmatched.
		if (!isUploading && START_UPLOAD_ACTION.equals(action)) {
			if(canStartFlag){//同时开启2个时，stop 掉第一个
				isUploading = true;
				stop = false;
				uploadLogs();
			}
			
		} else if (STOP_UPLOAD_ACTION.equals(action)) {
			// Clears the running flag, sets stop so an active loop exits, prunes excess files and
			// cancels queued requests tagged CANCEL_TAG.
			isUploading = false;
			stop = true;
			deleteFiles();
			// 手动停止时，取消所有日志上传请求
			OkHttpClientManager.getInstance().cancelTag(CollectorConfig.CANCEL_TAG);
		} else if (UPDATE_SIGNAL_NEW_ACTION.equals(action)) {
			// intent cannot be null here, because a matched action came from it.
			boolean signal = intent.getBooleanExtra("signal", false);
			String tag = intent.getStringExtra("tag");
			LogCacheUtils.setSignal(this, signal, tag);
		} else if (UPDATE_TIME_NEW_ACTION.equals(action)) {
			String tag = intent.getStringExtra("tag");
			String times = intent.getStringExtra("times");
			LogCacheUtils.setLogTimes(this, times, tag);
		} else if (!isUploading && START_UPLOAD_FILE_ACTION.equals(action)) {
			if (canStartFlag) {
				isUploading = true;
				stop = false;
				boolean couldUploadLog = false;
				if (NetStateUtil.isWifiConnected(getApplicationContext())
						&& LogCacheUtils.couldUpload(getApplicationContext(),
								false)) {
					couldUploadLog = true;
				}
				if (couldUploadLog) {
					startUploadFailFiles();
				}
			}
			// Reset right after the resume pass returns, so this path holds isUploading only while
			// startUploadFailFiles runs.
			isUploading = false;
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private void uploadLogs() {
		// deleteFiles prunes old files first, so the loop below works from the pruned, sorted
		// list.
		File[] files = deleteFiles();
		boolean couldUploadLog = false;
		if (NetStateUtil.isWifiConnected(getApplicationContext())
				&& LogCacheUtils.couldUpload(getApplicationContext(), false)) {
			couldUploadLog = true;
		}
		if (couldUploadLog) {
			startUploadFailFiles();
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Checked before each file, so a stop lets the current logProcess call finish and
				// then ends the loop.
				if (stop) {
					Log.e("qqtestNewLogService", "---upload stoped---");
					isUploading = false;
					break;
				}
				File file = files[i];
				
				DataProcessor.getDataProcessor(getApplicationContext())
				.logProcess(file);
			}

		}
		isUploading = false;

	}

	// 上传以前失败的文件
	private void startUploadFailFiles() {
		// Splits the stored rows into two kinds. Rows lacking contextids or params are whole-file
		// uploads and are restarted once per uuid. Rows with a contextid are chunks of one file
		// and are handled once per contextid. Any exception is logged and ends the whole pass.
		try {
			DbManager.getDbManager(getApplicationContext()).isDbExist(
					getApplicationContext());
			ArrayList<UploadInfo> infos = DbManager.getDbManager(
					getApplicationContext()).queryAllAttachmentInfos(
					getApplicationContext());
			ArrayList<String> tempUuid = new ArrayList<String>();
			ArrayList<String> tempContextid = new ArrayList<String>();
			for (int i = 0; i < infos.size(); i++) {
				final UploadInfo uploadInfo = infos.get(i);
				if (TextUtils.isEmpty(uploadInfo.getContextids())
						|| TextUtils.isEmpty(uploadInfo.getParams())) {
					// Several rows can share a uuid, so tempUuid makes sure each file is restarted
					// only once per pass.
					if (!tempUuid.contains(uploadInfo.getUuid())) {
						tempUuid.add(uploadInfo.getUuid());
						File tempFile = new File(uploadInfo.getFilePath());
						if (tempFile.exists()) {
							UploadAttachment mUploadAttachment = UploadAttachment
									.getInstance(getApplicationContext());
							mUploadAttachment.startUploadAttachment(
									uploadInfo.getUid(), uploadInfo.getUuid(),
									uploadInfo.getFilePath(), null, false, -1);
						}
					}

					continue;
				}
				// Every chunk row of a file shares its contextid, so a group is handled once even
				// though its rows appear many times in infos.
				if (!tempContextid.contains(uploadInfo.getContextids())) {
					tempContextid.add(uploadInfo.getContextids());
					File tempFile = new File(uploadInfo.getFilePath());
					if (tempFile.exists()) {
						final ArrayList<UploadInfo> attachmentInfos = DbManager
								.getDbManager(getApplicationContext())
								.queryAttachmentInfos(
										uploadInfo.getContextids());
						boolean couldAttach = true;
						int progress = 0;
						for (int j = 0; j < attachmentInfos.size(); j++) {
							UploadAttachment mUploadAttachment = UploadAttachment
									.getInstance(getApplicationContext());
							boolean contains = false;
							// A chunk counts as in flight when UploadAttachment.uuids holds its
							// uuid either alone or with its index appended. For example, "abc" or
							// "abc3" both match the fourth chunk of "abc".
							if (UploadAttachment.uuids.contains(attachmentInfos
									.get(j).getUuid() + j)
									|| UploadAttachment.uuids
											.contains(attachmentInfos.get(j)
													.getUuid())) {
								contains = true;
							}
							// A chunk without status 2 that is not in flight is restarted and
							// blocks the combine for this pass. Chunks with status 2 add to
							// progress.
							if (attachmentInfos.get(j).getStatus() != 2
									&& !contains) {
								couldAttach = false;
								mUploadAttachment.startUploadAttachment(
										uploadInfo.getUid(),
										attachmentInfos.get(j).getUuid(),
										uploadInfo.getFilePath(),
										attachmentInfos.get(j), true, j);
							} else if (attachmentInfos.get(j).getStatus() == 2) {
								progress++;
							}
						}
						// Combines only when no chunk was restarted and the status-2 count equals
						// getUploadChunk for the file. With 4 chunks all at status 2 it combines.
						// If one chunk is still in flight, couldAttach stays true but 3 ≠ 4, so it
						// waits for a later pass.
						if (couldAttach && progress == FileUtil.getUploadChunk(tempFile)) {
							// The platform is the params text before the first '&' in the first
							// chunk row; for example, "app1&k=v" gives "app1".
							String platForm = attachmentInfos.get(0)
									.getParams().split("&")[0];
							combineFiles(platForm, uploadInfo.getContextids(),
									new ResultCallback<Object>() {

										@Override
										public void onError(Request request,
												Exception e) {
											Log.e("qqtestNewLogService",
													"log servive combine failure");
										}

										@Override
										public void onResponse(Object response) {
											Log.e("qqtestNewLogService",
													" log servive combine success");
							 				// Rows are deleted only on success, so a failed
							 				// combine leaves them to be tried again on a later
							 				// pass.
							 				DbManager
												.getDbManager(
														getApplicationContext())
												.deleteAttachmentInfos(
														uploadInfo.getContextids());
										}
									});
						}
					} else {
						// The local file is gone, so its chunk rows are dropped instead of
						// retried.
						DbManager.getDbManager(getApplicationContext())
								.deleteAttachmentInfos(
										uploadInfo.getContextids());
					}
				}
			}
		} catch (Exception e) {
			Log.e("qqtestNewLogService", e.toString());
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "---onDestroy---");
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 合并文件
	 * 
	 * @param appKey
	 * @param contextId
	 * @param callBack
	 */
	public void combineFiles(String appKey, String contextId,
			ResultCallback<?> callBack) {
		// Posts contextId and platForm to UPLOAD_AFTER_URL and passes the outcome to callBack
		// asynchronously.
		String url = CollectorConfig.UPLOAD_AFTER_URL;
		OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url)
				.addParams("contextId", contextId)
				.addParams("platForm", appKey);
		builder.post(callBack);
	}


	/**
	 * 当日志文件数量超过1000的时候，按修改时间删除最旧的一部分 模拟FIFO结构
	 * 
	 * @return 全部日志文件列表
	 */
	private File[] deleteFiles() {
		LogCacheUtils utils = LogCacheUtils
				.getAppConfig(getApplicationContext());
		File[] files = utils.getLogFiles();
		// With more than 1000 files, the array is sorted by modification time and the first
		// length−1000 entries are deleted together with their cache entries. For example, 1200
		// files lose 200.
		if (files != null && files.length > 1000) {
			files = utils.orderByModified(files);
			for (int i = 0; i < (files.length - 1000); i++) {
				LogCacheUtils.clearAppCache(getApplicationContext(),
						files[i].getName());
				files[i].delete();
			}
		}

		return files;
	}

	private class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Counts running copies of this service across all packages. At most one copy means no
			// rival, so starts are allowed again.
			ActivityManager actvityManger = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> runList = actvityManger
					.getRunningServices(MAX_SERVICE_COUNT);
			int count = Util.getServiceCount(runList,
					"com.iflytek.loggerstatic.service.NewLogService2");
			if (count <= 1) {
				canStartFlag = true;
			}
			String pkg_name = LogCacheUtils.compareSdkCode(CollectorConfig.SDK_CODE);
			// This instance acts only when compareSdkCode yields "***" or this app's package. Any
			// other result hands the work to that package.
			if (pkg_name.equals("***") || pkg_name.equals(context.getPackageName())) {
				String action = intent.getAction();
				String serPkgName = Util.getServicePkgName(runList,
						"com.iflytek.loggerstatic.service.NewLogService2");
				// Commands are sent only when getServicePkgName reports this package as the owner
				// of the running service.
				if (serPkgName.equals(context.getPackageName())) {// 先判断是否要开启服务
					if (Intent.ACTION_TIME_TICK.equals(action)) {
						boolean couldUploadLog = false;
						boolean couldUploadFile = false;
						if (NetStateUtil.isWifiConnected(context)
								&& LogCacheUtils.couldUpload(context, true)) {
							couldUploadLog = true;
						}
						if (NetStateUtil.isWifiConnected(context)
								&& LogCacheUtils.couldUpload(context, false)) {
							couldUploadFile = true;
						}
						Log.i(TAG, "sdk couldUploadLog=" + couldUploadLog
								+ "sdk couldUploadFile=" + couldUploadFile
								+ "wifi:"
								+ NetStateUtil.isWifiConnected(context));

						// A command goes out on every tick. Log upload wins over the failed-file
						// pass, and when neither check passes, STOP_UPLOAD_ACTION is sent, which
						// prunes files and cancels tagged requests each minute.
						Intent startService = new Intent(context,
								NewLogService2.class);
						if (couldUploadLog) {
							startService.setAction(START_UPLOAD_ACTION);
						} else if (couldUploadFile) {
							startService.setAction(START_UPLOAD_FILE_ACTION);
						} else {
							startService.setAction(STOP_UPLOAD_ACTION);
						}
						context.startService(startService);
					} else if (UPDATE_TIME_NEW_ACTION.equals(action)) {
						Intent startService = new Intent(context,
								NewLogService2.class);
						startService.setAction(UPDATE_TIME_NEW_ACTION);
						String tag = intent.getStringExtra("tag");
						String times = intent.getStringExtra("times");
						startService.putExtra("tag", tag);
						startService.putExtra("times", times);
						context.startService(startService);
					} else if (UPDATE_SIGNAL_NEW_ACTION.equals(action)) {
						Intent startService = new Intent(context,
								NewLogService2.class);
						startService.setAction(UPDATE_SIGNAL_NEW_ACTION);
						String tag = intent.getStringExtra("tag");
						// Defaults to true when the extra is absent, while onStartCommand reads
						// the same extra with a default of false.
						boolean sign = intent.getBooleanExtra("signal", true);
						startService.putExtra("tag", tag);
						startService.putExtra("signal", sign);
						context.startService(startService);
					}
				} else {
					Log.e("qqtestNewLogService", "no such pkgservice");
				}
				// Handled apart from the owner check, so a connectivity change updates upload
				// times even when the service belongs to another package.
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					LoggerStatic.updateUploadTimes(context);
				}
				String pkgName = "**";
				if (intent != null) {
					pkgName = intent.getStringExtra("pkg_name");
				}
				// The extra must name this package, so a START_HIGH_SERVICE broadcast wakes only
				// the instance it was addressed to.
				if (START_HIGH_SERVICE.equals(action) && pkgName.equals(context.getPackageName())) {
					canStartFlag = true;
				}
			} else {
				// 由其他包的服务接管：无待上传请求时通知对方启动并停止本服务
				UploadAttachment.getInstance(getApplicationContext());
				// While requests are still queued, this instance keeps running and checks again on
				// the next broadcast. Once the queue is empty, it broadcasts START_HIGH_SERVICE
				// carrying the chosen package name and stops itself.
				if (UploadAttachment.queueRequest.size() == 0) {
					Intent startService = new Intent();
					startService.setAction(START_HIGH_SERVICE);
					startService.putExtra("pkg_name", pkg_name);
					sendBroadcast(startService);
					
					stopService(new Intent(getApplicationContext(),
							NewLogService2.class));
				}
			}

		}
	}


}
