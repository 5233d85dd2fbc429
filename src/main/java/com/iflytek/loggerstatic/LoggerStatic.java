/*
 * Records analytics events to files and configures when they are uploaded. init must run first. It
 * stores the context and common fields, makes sure NewLogService2 is running, and asks the server
 * for file upload settings over Wi-Fi. It also starts a background handler that every two minutes
 * lets changeFileName close the current ".ing" file. doLog and doLog2 feed writeLog, which builds
 * a LogObject and writes events with extensions to their own file and others to the shared ".ing"
 * file. writeLog renames that file to a ".finish" name once it is large enough. The setters save
 * upload windows and switches through LogCacheUtils and broadcast each change.
 */
package com.iflytek.loggerstatic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.request.OkHttpRequest;
import com.iflytek.loggerstatic.entity.Common;
import com.iflytek.loggerstatic.entity.LogObject;
import com.iflytek.loggerstatic.service.NewLogService2;
import com.iflytek.loggerstatic.utils.AesUtils;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.FileUtil;
import com.iflytek.loggerstatic.utils.LogCacheUtils;
import com.iflytek.loggerstatic.utils.NetStateUtil;
import com.iflytek.loggerstatic.utils.Util;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class LoggerStatic {

	/***
	 * from:纯代码调用，或者其他非changyan core的情况调用打点，需要自己生成sessionId
	 * **/
	private static final String LOG_FROM="log_without_sessionId";
	private static final String TAG = "LoggerStatic";
	private static Context mContext;
	private static HandlerThread mHandlerThread;
	private static Handler mHandler;
	private static final int CHANGE_FILE_STATE = 17;
	/**
	 * 2 * 60 * 1000 = 120000 ms, the interval between file-state checks.
	 */
	private static final int TIME = 2*60*1000;

	private static Common sCommon;

	public static void init(Context context, Common common) {
		mContext = context;
		sCommon = common;
		// Package name plus a separator, stored in shared config before any log is written.
		CollectorConfig.LOG_PKG_NAME = mContext.getPackageName()+File.separator;
		if (!isServiceExsit()) {
			LogCacheUtils.processSdkCode(context);// 保存V号
			Intent i = new Intent(context, NewLogService2.class);
			i.setAction("start_service");
			context.startService(i);
		}else{
			Log.e(TAG, "service has exist");
			// The service is already running. When LogCacheUtils says a new service is wanted, the
			// service is sent the "stop_first_start" action instead of "start_service".
			if(LogCacheUtils.isStartNewService(context)){
				Intent i = new Intent(context, NewLogService2.class);
				i.setAction("stop_first_start");
				context.startService(i);
			}
		}
		updateUploadTimes(mContext);
		mHandlerThread = new HandlerThread("change-file-state");
		mHandlerThread.start();
		// Each CHANGE_FILE_STATE message runs the rename-only path of writeLog on this thread and
		// then reposts itself, so the check repeats every TIME ms for as long as the thread runs.
		mHandler = new Handler(mHandlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHANGE_FILE_STATE:
					writeLog(null, null,true);
					mHandler.sendEmptyMessageDelayed(CHANGE_FILE_STATE, TIME);
					break;
				}
			};
		};
		//定时检查并切换日志文件状态
		mHandler.sendEmptyMessageDelayed(CHANGE_FILE_STATE, TIME);
	}

	public static void doLog(com.iflytek.loggerstatic.entity.Message msg) {
		// LOG_FROM makes writeLog use the file-backed session id rather than a caller-supplied
		// one.
		writeLog(msg,LOG_FROM,false);
	}

	//sessionId标识从changyancore接入log sdk  处理sessionid
	public static void doLog2(com.iflytek.loggerstatic.entity.Message msg,String sessionId) {
		// A null or empty session id is passed on as an empty string, which writeLog keeps as is.
		String session="";
		if(!TextUtils.isEmpty(sessionId)){
			session=sessionId;
		}
		writeLog(msg,session,false);
	}
	
	
	public static final int MAX_SERVICE_COUNT = 9999;

	/**
	 * 写数据
	 * @param msg  打点数据
	 * @param sessionId 标识从changyan接入的sessionId
	 */
	private synchronized static void writeLog(com.iflytek.loggerstatic.entity.Message msg,String sessionId,boolean isChangeState) {
		// Synchronized on the class, so the timer thread and callers take turns on the rename and
		// write steps for the ".ing" file.
		if (mContext == null) {
			Log.e("qqtestLoggerStatic", "context is null, please init sdk first");
		} else {
			// One UUID per call names both a renamed ".finish" file and, for events with
			// extensions, the event's own file.
			String uuidStr = UUID.randomUUID().toString();
			// Timer path: only the possible rename runs; no event is written and the service is
			// not checked.
			if(isChangeState){
				changeFileName(uuidStr);
				return;
			}
			// Starts the service again if it is not running at the time of this event.
			if (!isServiceExsit()) {
				LogCacheUtils.processSdkCode(mContext);// 保存V号
				Intent i = new Intent(mContext, NewLogService2.class);
				i.setAction("start_service");
				mContext.startService(i);
			}
			
			LogObject lg = new LogObject();
			
			String sid=sessionId;
			//非changyan接入时，sessionId从文件中获取
			if(!TextUtils.isEmpty(sessionId)&&sessionId.equals(LOG_FROM)){
				sid=processSessionId();
			}
			// Nothing is written when initInfo returns false.
			boolean flag = lg.initInfo(mContext, msg, sCommon, uuidStr,sid);
			if(flag){
				Gson gson = new Gson();
				String json = gson.toJson(lg);
				//自定义打点数据，提交
				if(lg.getExtensions()!=null&&lg.getExtensions().size()>0){
					LogCacheUtils.getAppConfig(mContext).saveJson2File(json,uuidStr,false);
				}else{
					//系统打点数据直接写入文件
					File file = changeFileName(uuidStr);

					// When no ".ing" file exists at this point, because none was written yet or it
					// was just renamed, the current time is saved under SEND_TIME_LOG. This marks
					// the start of a new file.
					if(!file.exists()|| !file.getName().equals(mContext.getPackageName()+".ing")){
						 LogCacheUtils.saveInSp(mContext, CollectorConfig.SEND_TIME_LOG, System.currentTimeMillis());
					}
					LogCacheUtils.getAppConfig(mContext).saveJson2File(json,mContext.getPackageName()+".ing",true);

					if(file!=null&&file.exists()){
						// After writing, a ".ing" file at or above SEND_LOG_SIZE is renamed to
						// "<package><uuid>.finish" so it can be collected for upload.
						if(file.getName().endsWith(".ing")&&file.length()>= CollectorConfig.SEND_LOG_SIZE){
							file.renameTo(new File(CollectorConfig.LOG_ROOT_PATH + mContext.getPackageName() + uuidStr+".finish"));
						}
					}
				}
				
			}
		}
	}
	

	/**
	 * 设置上传时间段
	 * @param startTime 开始小时(0到24）
	 * @param startMin  开始分钟(0到59）
	 * @param endTime   结束小时(0到24）
	 * @param endMin    结束分钟(0到59）
	 * @param isLog       是否是打点数据的时间
	 */
	public static void setLogTime(int startTime,int startMin, int endTime,int endMin, boolean isLog) {
		Log.v(TAG, "---log sdk setLogTime strTime="+startTime+" context="+mContext);
		// Nothing happens unless isLog is true, so this overload only changes the "log_times"
		// list.
		if(isLog){
			if (mContext == null) {
				Log.e("qqtestLoggerStatic", "context is null, please init logsdk first");
			} else {
				// Hours may be 0 to 24 inclusive and minutes 0 to 59. Any value outside these
				// ranges logs a warning, and nothing is saved.
				if(startTime<0||startTime>24||startMin<0||startMin>59||endTime<0||endTime>24||endMin<0||endMin>59){
					Log.w(TAG,"time  invalid. hour 0 ~ 24 min 0~59");
				}else{
					float start=0f;
					float end=0f;
						// Packs hour and minute into one float with the minutes as hundredths. For
						// example, 16 h 10 min gives 16 + 10/100 = 16.10, matching the JSON format
						// of the other overload.
						start=startTime+startMin/100f;
					    end=endTime+endMin/100f;
					String key="log_times";
					if(!isLog){
						key = "files_times";
					}
					String logTime = LogCacheUtils.getLogTimes(mContext,key);
					Type t = new TypeToken<ArrayList<TimeObj>>() {}.getType();
					// Gson returns null for an absent or empty stored string, and the code below
					// handles that by starting a new list.
					ArrayList<TimeObj> list = new Gson().fromJson(logTime, t);
					TimeObj obj = new TimeObj();
					obj.setStart(start);
					obj.setEnd(end);
					boolean repet = false;
					if(list!=null&&list.size()>0){
						for(int i=0;i<list.size();i++){
							TimeObj timeObj = list.get(i);
							// A window counts as a duplicate only when both start and end match
							// exactly; overlapping windows are kept as separate entries.
							if(timeObj.getStart()==start&&timeObj.getEnd()==end){
								repet = true;
							}
						}
						if(!repet){
							list.add(obj);
						}
					}else{
						list = new ArrayList<TimeObj>();
						list.add(obj);
					}
					// The merged list is saved and then broadcast, so a receiver of
					// "update_time_new_action" can pick up the new windows.
					LogCacheUtils.setLogTimes(mContext,new Gson().toJson(list),key);

					Intent intent = new Intent();
					intent.putExtra("tag", key);
					intent.putExtra("times", new Gson().toJson(list));
					intent.setAction("update_time_new_action");
					mContext.sendBroadcast(intent);
				}
			}
		}
	}
	
	/**
	 * 设置时间段
	 * @param timeJson [{"start":16.10,"end":16.12},{"start":16.15,"end":18.23}]
	 */
	public static void setLogTime(String timeJson,boolean isLog) {
		if (mContext == null) {
			Log.e("qqtestLoggerStatic", "context is null, please init logsdk first");
		} else {
			try {
				 Type type = new TypeToken<ArrayList<TimeObj>>() {}.getType();
				 // Parsing here only checks the format: malformed JSON throws into the catch, and
				 // nothing is saved or broadcast.
				 ArrayList<TimeObj> timeObj = new Gson().fromJson(timeJson, type);
				 String key="log_times";
				 if(!isLog){
					 key = "files_times";
				} 
				 // Stores the raw string and replaces the whole list for the key, unlike the other
				 // overload, which merges into it.
				 LogCacheUtils.setLogTimes(mContext, timeJson,key);
				 Intent intent = new Intent();
				 intent.putExtra("tag", key);
				 intent.putExtra("times", timeJson);
				 intent.setAction("update_time_new_action");
				 mContext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("qqtest", "设置时间格式非法");
			}
		}
	}
	
	/**
	 * 设置上传开关
	 * @param b
	 * @param isLog
	 */
	public static void setUploadSignal(boolean b,boolean isLog){
		if (mContext == null) {
			Log.e("qqtestLoggerStatic", "context is null, please init logsdk first");
		} else {
			 // isLog picks between the event-upload switch and the file-upload switch.
			 String key="log_upload_on";
			 if(!isLog){
				 key = "file_upload_on";
			}
			 LogCacheUtils.setSignal(mContext,b,key);
			 Intent intent = new Intent();
			 intent.putExtra("signal", b);
			 intent.putExtra("tag", key);
			 intent.setAction("update_signal_new_action");
			 mContext.sendBroadcast(intent);
		}
	}
	
	/**处理sessionId,同一次启动的sessionId是一样的，第一次开始自动生成
	 *特殊情况下需要更新sessionId，如45分钟没有打点数据，这时候需要重新生成并更新文件中的数据 
	 * 本类中没有考虑并发修改sessionId情况**/
	private static String  processSessionId(){
		String ret = "";
		File file = new File(CollectorConfig.SESSIONID_PATH);
		// With no session file yet, a new UUID is returned and stored AES-encrypted together with
		// the current time.
		if(file==null||!file.exists()){
			try {
				//先将文件所在的文件夹创建出来
				File rootPath=new File(CollectorConfig.SESSIONID_ROOT);
				if(!rootPath.exists()){
					rootPath.mkdirs();
				}
				file.createNewFile();
				SessionModel m = new SessionModel();
				String uuid=UUID.randomUUID().toString();
				ret=uuid;
				m.setSessionId(AesUtils.encrypt(uuid));
				m.setTime(System.currentTimeMillis());
				FileUtil.saveJson2File(new Gson().toJson(m), CollectorConfig.SESSIONID_PATH);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			String json = FileUtil.getFile2Json(CollectorConfig.SESSIONID_PATH);
			try {
				JSONObject obj = new JSONObject(json);
				// Reads the keys Gson wrote from SessionModel's field names, which is why the time
				// field is named lastSessionIdTime.
				long time = obj.optLong("lastSessionIdTime");
				String sessionId=obj.optString("sessionId");
				ret=AesUtils.decrypt(sessionId);
				//判断间隔大于45分钟，则重新生成
				if(Math.abs(System.currentTimeMillis() - time)>45*60*1000){
					ret = UUID.randomUUID().toString();;
				}
				// The file is rewritten on every call with the current time, so the 45-minute gap
				// counts from the most recent event, not from when the id was created.
				SessionModel m = new SessionModel();
				m.setSessionId(AesUtils.encrypt(ret));
				m.setTime(System.currentTimeMillis());
				FileUtil.saveJson2File(new Gson().toJson(m), CollectorConfig.SESSIONID_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Upload window stored as JSON; Gson maps the "start" and "end" keys to these fields in the
	 * hour.minute float form built by setLogTime.
	 */
	public static class TimeObj implements Serializable{
		private float start;
		private float end;
		public float getStart() {
			return start;
		}
		public void setStart(float start) {
			this.start = start;
		}
		public float getEnd() {
			return end;
		}
		public void setEnd(float end) {
			this.end = end;
		}
		
	}

	/**判断 打点服务是否存在**/
	private static  boolean isServiceExsit(){
		boolean ret = false;
		// Scans up to MAX_SERVICE_COUNT running services for NewLogService2's class name; mContext
		// must already be set.
		ret= Util.ServiceIsStart(
				((ActivityManager)mContext
						.getSystemService(Context.ACTIVITY_SERVICE))
						.getRunningServices(MAX_SERVICE_COUNT),
				"com.iflytek.loggerstatic.service.NewLogService2");
		return ret;
	}


   //判断是否需要上传文件，如果需要，更新文件名为XX.finish
	private static File changeFileName(String uuidStr){
		File file = new File(CollectorConfig.LOG_ROOT_PATH + mContext.getPackageName()+ ".ing");
		// Renames only when LogCacheUtils reports the file is due, and only if the file exists.
		// The new name is "<package><uuid>.finish" in the same root.
		if(LogCacheUtils.isNeedOverWrite(mContext)){
			if(file.exists()){//文件存在才需要
				file.renameTo(new File(CollectorConfig.LOG_ROOT_PATH + mContext.getPackageName() + uuidStr+".finish"));
			}
		}
		return file;
	}
	 
	
	//session 需要存储到文件,序列化需要
		static class SessionModel{
			private String sessionId;
			private long lastSessionIdTime;
			public String getSessionId() {
				return sessionId;
			}
			public void setSessionId(String sessionId) {
				this.sessionId = sessionId;
			}
			public long getTime() {
				return lastSessionIdTime;
			}
			public void setTime(long time) {
				this.lastSessionIdTime = time;
			}
		}
		
		public static void updateUploadTimes(final Context context){
			// Asks the server only on Wi-Fi; otherwise the stored file upload settings stay as
			// they were.
			if(NetStateUtil.isWifiConnected(context)){
				String url = CollectorConfig.ATTACHMENT_TIME_URL;
				 OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url)
							.addParams("access_token", "YOUR_ACCESS_TOKEN");
					builder.get(new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							Log.e("qqtestLoggerStatic", "获取大文件上传时间失败！");
						}
						@Override
						public void onResponse(String response) {
							 try {
								// Expects string fields upload_status and upload_time. A missing
								// or non-string field throws into the catch before either setting
								// changes.
								JSONObject obj = new JSONObject(response);
								String upload_status = (String) obj.get("upload_status");
								String upload_time=(String) obj.get("upload_time");	
								Log.e("qqtest设置上传时间段：", TextUtils.isEmpty(upload_time)?"为空":upload_time);
								// Any upload_status other than "0" turns file upload on, and
								// upload_time replaces the "files_times" windows through the JSON
								// overload.
								setUploadSignal(!upload_status.equals("0"), false);
								setLogTime(upload_time, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			}else{
				Log.e("qqtest网络连接状态：", "非wifi网络连接或无网络！");
			}
		}
}
