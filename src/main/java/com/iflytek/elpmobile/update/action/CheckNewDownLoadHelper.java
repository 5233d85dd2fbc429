/*
 * Checks for newer APKs on a server and downloads them one at a time. sendUpdateRequest fetches
 * the descriptor, and onParse hands the body to UpdateHelper. onSuccess(String) then runs
 * checkNew, which compares server version codes with installed ones and flags each package in
 * mDownStatus (true means a download is still due). checkNew reports HasNew or AlreayNew through
 * IDoActionCallBack. sendDownLoad starts the first flagged package and clears its flag. Each
 * download callback calls continueDownLoad, which starts the next one or, once no flag is true,
 * reports Install.
 */
package com.iflytek.elpmobile.update.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.iflytek.elpmobile.http.AsyncHttpClient;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.update.ApkInformation;
import com.iflytek.elpmobile.update.ProgressBarDialogBuilder;
import com.iflytek.elpmobile.update.UpdateStatus;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.asynhttp.DownloadRequest;
import com.iflytek.elpmobile.utils.asynhttp.HttpHandler;
import com.iflytek.elpmobile.utils.asynhttp.IAsyncCallback;
import com.iflytek.elpmobile.utils.asynhttp.MyStrHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckNewDownLoadHelper implements DownloadRequest.IDownloadCallback,MyStrHttpResponseHandler.IStringParser, IAsyncCallback  {
	
	private Context mCtx;
	
	/**
	 * Non-null while a check request is in flight, which blocks a second request. It is cleared on
	 * success, on failure and by the cancel button.
	 */
	private HttpHandler mHandler = null;
	
	private ProgressBarDialogBuilder mDialog = null;
	
	private List<ApkInformation> mApkInfos = null;
	
	/**
	 * Maps package name to "still needs downloading". checkNew fills it with one entry per package
	 * from the parsed list.
	 */
	private Map<String, Boolean> mDownStatus = null;
	
	private UpdateHelper mUpdateHelper = null;
	
	private AsyncHttpClient mClient = null;
	
	// 下载路径
	private List<String> mFilePaths = new ArrayList<String>();
		
	/**
	 * Set by the progress dialog's cancel button and returned from cancelDownLoad; it is reset to
	 * false each time a progress dialog is shown.
	 */
	private boolean mIsCancel = false;
	
	/**
	 * Name of the package being downloaded, used by onFailure to drop its recorded path.
	 */
	private String mCurrentName = "";
	
	/**
	 * Counts download failures and is compared with the number of packages in mDownStatus.
	 */
	private int mFailedCount = 0;
	
	private IDoActionCallBack mDoActionCallBack;
	
	public CheckNewDownLoadHelper(Context ctx){
		mCtx = ctx;
		mDialog = new ProgressBarDialogBuilder(mCtx);
		mUpdateHelper = new UpdateHelper();
		mClient = new AsyncHttpClient();
		mDownStatus = new HashMap<String, Boolean>();
	}
	
	public void setDoActionCallBack(IDoActionCallBack d){
		mDoActionCallBack = d;
	}
	
	/**
	 * Does nothing while an earlier check request is still outstanding.
	 */
	public void sendUpdateRequest(String url){
		if(mHandler == null){
    		mHandler = new HttpHandler();
    		httpGet(mHandler, url, null);
			//添加监听器
			mHandler.setCallback(this);
    	}
	}
	
	public void sendDownLoad(){
		String filePath = "";
		boolean started = false;
		// Only the first still-flagged package is started, at <sd>/iflytek/<name>/temp/<name>.apk.
		// For example, com.a.b goes to .../iflytek/com.a.b/temp/com.a.b.apk.
		for (ApkInformation apkinfo:mApkInfos) {
			if(!mDownStatus.get(apkinfo.getApkName())) {
				continue;
			}
			filePath = OSUtils.getSdCardDirectory() + "/iflytek/";
			File fp = new File(filePath);
			fp.mkdirs();			
			filePath += apkinfo.getApkName()+"/temp/"+apkinfo.getApkName()+".apk"; 
			// A name that resolves outside the iflytek folder, for example one containing "..", is
			// unflagged and skipped.
			if(!isInsideFolder(fp, filePath)){
				mDownStatus.put(apkinfo.getApkName(), false);
				continue;
			}
			started = true;
			httpDownLoad(mCtx, apkinfo, filePath);
			mCurrentName = apkinfo.getApkName();
			mFilePaths.add(filePath);
			
			// The flag is cleared at start rather than on completion, so continueDownLoad moves on
			// to the next package after this one reports back.
			mDownStatus.put(mCurrentName, false);
			
			if(mDialog != null){
				mDialog.setMessage(getName(mCurrentName));
			}	
			break;
		}
		// When nothing was started, every flag is now false, so continueDownLoad goes straight to
		// Install.
		if(!started){
			continueDownLoad();
		}
	}
	
	private static boolean isInsideFolder(File folder, String path){
		try {
			// The trailing separator stops a sibling such as /x/iflytek2 from matching /x/iflytek.
			// An IOException counts as outside.
			String base = folder.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns the last dot-separated part, for example "com.a.b" gives "b". A string made only of
	 * dots splits into an empty array and gives "".
	 */
	private String getName(String packgeName){
		String[] names = packgeName.split("\\.");
		if(names.length == 0){
			return "";
		}
		
		return names[names.length - 1];
	}
	
	/**
	 * Fires one installer intent per recorded path and returns true if at least one was fired.
	 */
	public boolean installApk(){
		boolean result= false;
		Uri uri = null;
		Iterator<String> it = mFilePaths.iterator();  
		while (it.hasNext()) {
			uri = Uri.fromFile(new File(it.next()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			mCtx.startActivity(intent);
			result = true;
		}
		return result;
	}
	
	/**
	 * The cancel button stops the check request, closes the dialog and raises the cancel flag for
	 * downloads.
	 */
	public void showProgressDialog(String title,String message,String btnText,int style,int max){
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mHandler != null) {
					mHandler.cancel(mCtx);
					mHandler = null;
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				//用于下载文件取消
				setDownloadState(true);
			}
		};
		setDownloadState(false);
		mDialog.createProgressDialog(title,message,btnText, l, style, max);
		mDialog.show();
	}
	/**
	 * 判断是否需要更新
	 * @param newVer int
	 * @param oldVer int
	 * @return boolean
	 */
	private  boolean isNeedUpdate(int newVer,int oldVer){
		// A server code of 0 never triggers an update. Otherwise an update is due when the local
		// version is older or is 0 (not installed): new 5 / old 3 gives true, 5 / 5 gives false.
		if(newVer != 0){
			if(oldVer < newVer || oldVer == 0){
				return true;
			}			
		}
		return false;		
	}
	
	/**
	 * Uses the installed versionCode per package, or 0 when the package manager does not know the
	 * name.
	 */
	private Map<String,Integer> getLocalVersions(){
		Map<String,Integer> versions = new HashMap<String, Integer>();
		for(ApkInformation apkinfo:mApkInfos){
			try {
				PackageInfo info = mCtx.getPackageManager().getPackageInfo(apkinfo.getApkName(), PackageManager.GET_ACTIVITIES);  
				if(info == null) {
					versions.put(apkinfo.getApkName(), 0);
				}
				versions.put(apkinfo.getApkName(), info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				versions.put(apkinfo.getApkName(), 0);
				e.printStackTrace();
			}			
		}
		return versions;		
	}
	
	private void checkNew() {
		// Paths from an earlier round are dropped so that installApk only sees this round's
		// downloads.
		mFilePaths.clear();
		mApkInfos = mUpdateHelper.getApkInfos();
		Map<String, Integer> localVersions = getLocalVersions();
		boolean isUpdate = false;
		boolean result = false;
		for (ApkInformation apkinfo : mApkInfos) {
			int oldVer = localVersions.get(apkinfo.getApkName());
			if (localVersions.get(apkinfo.getApkName()) == null) {
				oldVer = 0;
			}
			// 判断是否需要更新
			result = isNeedUpdate(apkinfo.getVersionCode(), oldVer);
			if(result){
				isUpdate = result;
			}
			mDownStatus.put(apkinfo.getApkName(), result);
		}
		// Closes the checking spinner before the result goes to the callback.
		mDialog.dismiss();
		// 检查结束，返回检查结果
		if (isUpdate) {
			doActionStatus(UpdateStatus.HasNew);
		} else {
			doActionStatus(UpdateStatus.AlreayNew);
		}
	}
	
	/**
	 * Without a registered callback, results are dropped.
	 */
	private void doActionStatus(UpdateStatus status){
		if(mDoActionCallBack != null){
			mDoActionCallBack.doActionStatus(status);
		}
	}
		
	private void httpGet(HttpHandler handler, String url,RequestParams params){
		MyStrHttpResponseHandler resp = new MyStrHttpResponseHandler(url,
				handler);
		resp.setParser(this);
		// Lets the shared client follow redirect chains that revisit a URL.
		mClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		mClient.get(url, params, resp);
	}

	private void httpDownLoad(Context context, ApkInformation app, String path){
		if(app == null || StringUtils.isEmpty(path)){
			return;
		}
		String url = app.getUrl();
		DownloadRequest request = new DownloadRequest(url, null,new String[]{"apk"},context);		
		request.setPath(path);
		// Range download is enabled on the request.
		request.setRangeDownload(true);
		request.HttpDownLoad(this);		
	}


	/**
	 * Counts entries whose flag is false, meaning the package was started, skipped or never
	 * needed.
	 */
	private int getDownloadCount(){
		int n = 0;
		Boolean r = false;
		Set<String> set = mDownStatus.keySet(); 
		for(String key:set){
			r = mDownStatus.get(key);
			if(!r){
				n = n + 1;
			}
		}
		return n;
	}
	
	private void continueDownLoad(){
		// While any flag is still true, the next download starts. Otherwise the dialog closes and
		// Install is reported.
		if(getDownloadCount() != mDownStatus.size()){
			sendDownLoad();
		}else{
			if(mDialog != null){
				mDialog.dismiss();	
				// 下载完成，提示安装
				doActionStatus(UpdateStatus.Install);
			}
		}		
	}
	
	@Override
	public void onSuccess() {
		continueDownLoad();
	}

	@Override
	public void onProcess(int position) {
		if(mDialog != null){
			mDialog.setProgress(position);
		}
	}

	@Override
	public void onFailure(int code, String error) {
		// When the failure count reaches the package count, the round ends with ServicesError. For
		// example, with 2 packages the first failure only drops that package's path and continues.
		mFailedCount = mFailedCount + 1;
		if(mFailedCount == mDownStatus.size() && mDialog != null){
			mDialog.dismiss();
			doActionStatus(UpdateStatus.ServicesError);
		}else{
			Iterator<String> it = mFilePaths.iterator();  
			while (it.hasNext()) {
				String str = it.next();
				// Removes every recorded path containing the current name, so installApk will not
				// open a file that failed.
				if(str.contains(mCurrentName)){
					it.remove();  
				}
			}						
			continueDownLoad();
		}
	}

	@Override
	public boolean cancelDownLoad() {
		return mIsCancel;
	}

	@Override
	public void setDownloadState(boolean value) {
		mIsCancel = value;
	}	
	
	@Override
	public void onSuccess(String url) {
		// checkNew runs on the data that onParse stored in UpdateHelper; the handler is cleared
		// afterwards so a new check can be sent.
		checkNew();
		mHandler = null;
	}

	@Override
	public void onFailure(String url, int code, String error) {
		mHandler = null;
		doActionStatus(UpdateStatus.ServicesError);
		if(mDialog != null){
			mDialog.dismiss();
		}
	}

	@Override
	public void onParse(MyStrHttpResponseHandler h, String data) {
		mUpdateHelper.parseApkInfo(data);
	}
	
	public interface IDoActionCallBack{
		void doActionStatus(UpdateStatus status);
	}
}
