/*
 * Uploads a file to Aliyun OSS in two steps. First it asks the configured lesson server for an
 * upload token, using the user token and the file's extension. The reply is parsed into a policy,
 * signature, key and bucket. On a new thread, the file is then posted to that bucket with those
 * form fields. The listener receives either the uploaded object's URL or a failure message.
 */
package com.iflytek.real.net.httpreq;

import android.content.Context;
import android.util.Log;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.mcv.app.CoursePlayerActivity;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.mcv.net.httpreq.AliyunUpDownLoad;
import com.iflytek.real.controller.MeetInfoController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MeetCoverUpload {
	private static final int UPLOAD_START = 0;
	private static final int UPLOAD_PROGRESS = 1;
	private static final int UPLOAD_ALIYUN_COMPLETE = 2;
	private static final int UPLOAD_COMPLETE = 3;
	private static final int UPLOAD_FAIL = 4;

	private MeetInfoController mMeetController = null;
	private String meetId;
	private long mTime = 0;

	private boolean isEdit = false;
	private CoursewareIni mCoursewareIni = null;
	private Context mContext;
	private AliyunUpDownLoad aliyun;
	private CoursePlayerActivity mCoursePlayer;

	private final String OSSAccessKeyId = "YOUR_OSS_ACCESS_KEY_ID";

	public MeetCoverUpload(Context context) {
		mContext = context;
	}

	/**
	 * Stores the meet id and the edit flag.
	 */
	public void setMeetId(String meetId,boolean ismycourse){
		this.meetId = meetId;
		isEdit = ismycourse;
	}
	/**
	 * 微课上传封装接口
	 * @param path  封面保存的路径
	 * @param uploadlistener
     */
	public void uploadMcv(String path,HttpClientHandler.HttpCallBack uploadlistener){
		String uploadUrl =getConfigUrl()+"lesson/webclass-saveclass";
		uploadAliyun(path, uploadUrl, uploadlistener);
	}


	private void uploadAliyun(final String path,final String uploadUrl,final HttpClientHandler.HttpCallBack listener) {
		// The extension is taken from the last '.', dot included, so "/sd/cover.jpg" sends ".jpg".
		// A path with no '.' makes substring throw before any request is sent.
		String requestAliyunKeyInfoUrl=getUploadAliyunKey(MircoGlobalVariables.getUserToken(),path.substring(path.lastIndexOf("."),path.length()));
		HttpClient.getInstance().sendRequestUrl(null, requestAliyunKeyInfoUrl, new HttpClientHandler.HttpCallBack() {
			@Override
			public void success(String result) {
				//此时得到了上传阿里云的情况
				Log.i("aliyun", "get aliyunkey success "+result);
				final AliyunUpDownLoad.AliInfo aliinfo=AliyunUpDownLoad.parseUploadAliKeyInfo(result);
				if(aliinfo==null){
					// Calls this callback's own fail, so the listener gets the generic failure
					// message.
					fail("获取信息失败");
				}else{
					// Created once and reused, and isCancelUpload reads the same instance.
					if(aliyun == null){
						aliyun = new AliyunUpDownLoad(mContext);
					}
					// The post blocks, so it runs on a new thread. The listener's success or fail
					// is called from that thread.
					new Thread(new Runnable(){
						@Override
						public void run() {
							final File uploadFile = new File(path);
							Map<String,String> paramsMap = createUploadAliyunPars(aliinfo);
							String  alyunUrl = getAliyunUrl(aliinfo.buckname);
							boolean bUploadSuccess = aliyun.post2Aliyun(alyunUrl, paramsMap, uploadFile, new AliyunUpDownLoad.IProgressListener() {
								@Override
								public void progress(int progress) {
								}
							});
							if(bUploadSuccess){
								// The result is the bucket host URL, File.separator, then the key
								// returned by the token request.
								listener.success(alyunUrl+File.separator+aliinfo.key);
							}else{
								listener.fail("上传失败");
							}
						}}).start();
				}
			}
			@Override
			public void fail(String result) {
				// A failed token request reaches the listener as the same failure message as a
				// failed upload.
				listener.fail("上传失败");
			}
		});
	}

	protected boolean isCancelUpload(){
		return aliyun != null && aliyun.isUploadCancel();
	}

	private void uploadCompleteHanle(String uploadUrl,String uploadName,final RequestParams pars){
	}

	private Map<String,String> createUploadAliyunPars(AliyunUpDownLoad.AliInfo aliinfo){
		Map<String,String> params = new HashMap<String, String>();
		// These four fields form the signed POST policy the bucket checks.
		params.put("OSSAccessKeyId", OSSAccessKeyId);
		params.put("policy", aliinfo.policy);
		params.put("signature", aliinfo.signature);
		params.put("key",aliinfo.key);
		return params;
	}


	/**
	 * 获取阿里图片上传信息的地址
	 * @param userid 用户ID
	 * @return
	 */
	private String getUploadAliyunKey(String userid,boolean bjpg){
		// Picks ".jpg" or ".png" from a flag instead of taking the extension from the path.
		return ""+getConfigUrl()+"lesson/home-getMLessonToken"+"?userid="+userid+(bjpg?"&nameex=.jpg":"&nameex=.png");
	}

	/**
	 * 获取阿里的上传地址
	 * @param userid
	 * @param nameex
	 * @return
	 */
	private String getUploadAliyunKey(String userid,String nameex){
		return ""+getConfigUrl()+"lesson/home-getMLessonToken"+"?userid="+userid
				+"&nameex="+nameex;
	}

	private String getAliyunUrl(String buckname){
		// The bucket name becomes a subdomain of a fixed-region OSS host.
		return "http://"+buckname+".oss-cn-hangzhou.aliyuncs.com";
	}
	public String getConfigUrl() {
		return TiKuHttpReqHandler.getConfigUrl(mContext);
	}

	private boolean isJpg(String path){
		File file = new File(path);
		String name = file.getName();
		// Uses the first '.', so "a.b.png" yields ".b.png", which is not ".png" and counts as jpg.
		// Only a name ending in exactly ".png" after its first dot returns false, and a name
		// without a dot throws.
		int idx = name.indexOf('.');
		String exext = name.substring(idx);
		if(exext.equals(".png")){
			return false;
		}
		return true;

	}


}
