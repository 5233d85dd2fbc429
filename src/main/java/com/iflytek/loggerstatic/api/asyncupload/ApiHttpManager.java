/*
 * Keeps one shared manager whose single-thread executor runs queued UploadTask jobs one at a time,
 * in the order they were submitted. getManager creates the instance and an empty queueRequest list
 * on first use and returns the same instance after that.
 */
package com.iflytek.loggerstatic.api.asyncupload;

import android.content.Context;

import com.iflytek.loggerstatic.task.UploadTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiHttpManager {
	private static ApiHttpManager _httpManager = null;
	public static ArrayList queueRequest = null;
	/**
	 * There is only one worker thread, so a slow upload delays every task queued after it.
	 */
	public ExecutorService pool;
	
	private ApiHttpManager() {
		// 初始化线程池
		pool = Executors.newSingleThreadExecutor();
	}
	
	public static ApiHttpManager getManager()
	{
		if (_httpManager==null)
		{
			synchronized (ApiHttpManager.class) {
				_httpManager=new ApiHttpManager();
				queueRequest=new ArrayList();
			}
		}
		return _httpManager;
	}

	
	
	/**
	 * Only wraps the arguments in a new UploadTask and queues it, so this returns before any bytes
	 * are sent. The UploadTask constructor takes filepath before uid and host, which is a
	 * different order from this method's parameters.
	 */
	public synchronized void asyncAttachCommit(Context mCtx, int taskid,String uid,int isRetry,String params,String host, String filepath,String contextId,int chunkNum)
	{
			pool.execute(new UploadTask(mCtx, taskid, filepath, uid, host,params,contextId,isRetry,chunkNum));
	}


}
