/*
 * Uploads attachment files in chunks. attachmentCommit stores the parameters, files and metadata
 * in fields and validates them. getAttachmentsUploadInfos then posts one prepare request that
 * describes every file, and startCommitAttachment turns the reply into an UploadInfoBO. doUpload
 * matches that object to database rows for the uuid, updates each row and queues one UploadTask
 * per upload item through ApiHttpManager. startCommitChunk rebuilds the same structure from one
 * stored row to resume an upload. The singleton keeps the current commit in its fields until the
 * next call replaces them, and each failure or no-upload path sets UploadAttachment.canUpload back
 * to true.
 */
package com.iflytek.loggerstatic.api.asyncupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.OkHttpClientManager;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.request.OkHttpRequest;
import com.iflytek.loggerstatic.db.DbManager;
import com.iflytek.loggerstatic.db.UploadInfo;
import com.iflytek.loggerstatic.db.UploadInfoBO;
import com.iflytek.loggerstatic.entity.requestModel.AttachInfoModel;
import com.iflytek.loggerstatic.entity.requestModel.FeedAttachmentModel;
import com.iflytek.loggerstatic.entity.upload.AttachmentUploadInfoBO;
import com.iflytek.loggerstatic.entity.upload.LocalFileInfo;
import com.iflytek.loggerstatic.entity.upload.UploadAttachmentInfo;
import com.iflytek.loggerstatic.entity.upload.UploadFileInfos;
import com.iflytek.loggerstatic.entity.upload.UploadInfoItem;
import com.iflytek.loggerstatic.entity.upload.UploadInfoItemParam;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.DataUtil;
import com.iflytek.loggerstatic.utils.FileUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 带附件异步提交处理类
 * 
 * 
 */
public class AttachmentAsyncCommitImple extends AttachmentCommit {

	private static final String TAG = "AttachemntCommit";

	private static AttachmentAsyncCommitImple mInstance = null;
	
	/**
	 * Hides the inherited field of the same name. Methods here use this one, which the
	 * nine-argument attachmentCommit sets.
	 */
	protected List<AttachInfoModel> attachInfoList;

	private AttachmentAsyncCommitImple(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Only the Context from the first call is kept. Later calls return that instance and ignore
	 * their argument.
	 */
	public static AttachmentAsyncCommitImple getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (AttachmentAsyncCommitImple.class) {
				mInstance = new AttachmentAsyncCommitImple(ctx);
			}
		}
		return mInstance;
	}

	@Override
	public void attachmentCommitAttachments(final ResultCallback<String> callBack) {
		// Asks the server for upload addresses first. On error it forwards the failure to the
		// caller and sets canUpload back to true.
		getAttachmentsUploadInfos(attachmentInfo,new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				callBack.onError(request, e);
				Log.e("qqtest" + TAG, "request error");
				UploadAttachment.canUpload = true;
			}

			@Override
			public void onResponse(final String response) {
				startCommitAttachment(response,callBack);
			}
		});
	}
	private void startCommitAttachment(final String response, final ResultCallback<String> callBack){
		// Gson returns null for an empty response, and the check below covers that case.
		AttachmentUploadInfoBO attachmentBo = new Gson().fromJson(response, AttachmentUploadInfoBO.class);

		// 如果后台返回数据为空或者数据个数为0，表示获取上传地址出错
		if (attachmentBo == null || attachmentBo.getCode()!=0 || attachmentBo.getData() == null
				|| attachmentBo.getData().size() == 0||isIllegalUrl(attachmentBo)) {
			callBack.onError(null, null);
			UploadAttachment.canUpload = true;
			return;
		}
		Log.e("qqtest" + "附件下载地址", TextUtils.isEmpty(attachmentBo.getData().get(0).getUrl()) ? "null url": attachmentBo.getData().get(0).getUrl());
		// 拼凑要上传的附件信息列表
		List<LocalFileInfo> localFileInfoList = new ArrayList<LocalFileInfo>();
		for (File f : attachmentList) {
			localFileInfoList.add(new LocalFileInfo(f.getName(), f.getAbsolutePath()));
		}
		
		List<UploadFileInfos> uploadFileInfosList = new ArrayList<UploadFileInfos>();
		// Server entry i is paired with attachInfoList entry i by position. The server must answer
		// in request order, and attachInfoList needs at least as many entries as the returned
		// data.
		for (int i = 0; i < attachmentBo.getData().size(); i++) {
			String fileName = attachInfoList.get(i).getFileName();
			UploadFileInfos uploadFileInfos = new UploadFileInfos();
			uploadFileInfos.setFileName(fileName);
			uploadFileInfos.setBeforeInfo(attachmentBo.getData().get(i));
			uploadFileInfosList.add(uploadFileInfos);
		}
		
		UploadInfoBO attachmentInfo = new UploadInfoBO(uploadFileInfosList, localFileInfoList, requestParams,feedAttachModelList);
		// 多线程开始上传
		doUpload(mCtx, attachmentInfo, false, uuid, -1, -1);
		// The caller is told of success as soon as the tasks are queued, not when the uploads
		// finish.
		callBack.onResponse("");
	}
	/**
	 * When isRetry is true, only the row with this uuid and id is loaded and chunkNum is passed
	 * on. Otherwise every row for the uuid is loaded and the item index j is used as the chunk
	 * number.
	 */
	private void doUpload(Context context, UploadInfoBO attachmentInfo, boolean isRetry,String uuid, long id,int chunkNum){
		ArrayList<UploadInfo> uploadInfos;
		if(isRetry){
			uploadInfos = DbManager.getDbManager(context).queryTaskIdsByUuidId(uuid,id);
		}else{
			uploadInfos = DbManager.getDbManager(context).queryTaskIdsByUuid(uuid);
		}
		boolean isUpload = false;
		for (UploadFileInfos uploadFileInfos : attachmentInfo.getAttachmentUploadInfos()) {
			String infosFileName = uploadFileInfos.getFileName();
			// Upload item j is paired with database row j, so an entry is sent only when the two
			// counts are equal. On a mismatch the entry is skipped.
			if(uploadFileInfos.getBeforeInfo().getUploads().size() == uploadInfos.size()){
				for (int i = 0; i < attachmentInfo.getAtttachmentInfos().size(); i++) {
					// Entries match a local file only when their name is the uuid followed by the
					// file name. For example, uuid "ab" and file "log.zip" give "ablog.zip".
					String fileName = new StringBuilder(String.valueOf(uuid))
					.append(attachmentInfo.getAtttachmentInfos()
							.get(i).getFileName())
					.toString();
					if (fileName.equals(infosFileName)) {
							for (int j = 0; j < uploadFileInfos.getBeforeInfo().getUploads().size(); j++) {
								UploadInfoItem uploadInfoItem = uploadFileInfos.getBeforeInfo().getUploads().get(j);
								UploadInfoItemParam param = uploadInfoItem.getParams();
								// startCommitChunk splits this string by position, so appKey,
								// expires and token must stay in this order.
								String uploadParams = "appKey=" + param.getAppKey()
										+ "&expires=" + param.getExpires() + "&token=" + param.getToken()
										+ "&contextId=" + param.getContextId();
								
								// The database row id becomes the task id that is handed to
								// UploadTask.
								int taskid = Integer.parseInt(String.valueOf(uploadInfos
										.get(j).getId()));
								// 更新附件信息
								updateAttachmentInfo(
										context,
										attachmentInfo,
										uuid,
										uploadInfos.get(j),
										uploadParams,
										uploadInfoItem.getHost(),isRetry?chunkNum:j);
								// 开始发送上传
								String uid = "";
								isUpload = true;
								ApiHttpManager.getManager().asyncAttachCommit(
										mCtx,
										taskid,
										uid,
										isRetry?1:0,
										uploadParams,
										uploadInfoItem.getHost(),
										attachmentInfo.getAtttachmentInfos()
												.get(i)
												.getFileAbsolutePath(),
										param.getContextId(),isRetry?chunkNum:j);
							}
							// 移除已上传的文件
							attachmentInfo.getAtttachmentInfos().remove(i);
						break;
					}
				}
			}
		}
		
		Log.e("qqtest" + TAG, "isUpload=" + isUpload);
		// If no task was queued, upload is re-enabled and UploadAttachment.startReload(true) is
		// called.
		if(!isUpload){
			UploadAttachment.canUpload = true;
			UploadAttachment.getInstance(null);
			UploadAttachment.startReload(true);
		}
	}
	
	/**
	 * Rewrites one database row with the current upload details. contextids joins the contextId of
	 * every entry with commas, for example "c1,c2". The errorcode column receives the chunk number
	 * from doUpload, and startCommitChunk reads it back as chunkNum.
	 */
	private void updateAttachmentInfo(Context context,UploadInfoBO attachmentInfo,String uuid,
			UploadInfo uploadInfo, String params, String host,int errorcode) {
		UploadInfo dbUploadInfoBo = new UploadInfo();
		String contextids = "";
		for (int k = 0; k < attachmentInfo.getAttachmentUploadInfos().size(); k++) {
			contextids = new StringBuilder(String.valueOf(contextids))
					.append(attachmentInfo.getAttachmentUploadInfos()
							.get(k).getBeforeInfo().getContextId()).toString();
			if (k + 1 < attachmentInfo.getAttachmentUploadInfos()
					.size()) {
				contextids = new StringBuilder(String.valueOf(contextids))
						.append(",").toString();
			}
		}
		dbUploadInfoBo.setUuid(uploadInfo.getUuid());
		dbUploadInfoBo.setFilePath(uploadInfo.getFilePath());
		dbUploadInfoBo.setId(uploadInfo.getId());
		dbUploadInfoBo.setContextids(contextids);
		dbUploadInfoBo.setParams(params);
		dbUploadInfoBo.setDate(System.currentTimeMillis());
		dbUploadInfoBo.setAttachInfo(new Gson().toJson(attachmentInfo.getAttachmentDetailInfos()));
		dbUploadInfoBo.setErrorcode(errorcode);
		dbUploadInfoBo.setHost(host);
		// Status 1 marks the row as in progress.
		dbUploadInfoBo.setStatus(1);//上传中
		dbUploadInfoBo.setPkg(context.getPackageName());
		DbManager.getDbManager(context).updateAttachmentInfo(dbUploadInfoBo);
	}

	@Override
	public void startCommitChunk(String uuid,UploadInfo info) {
		this.uuid = uuid;
		File file = new File(info.getFilePath());
		List<LocalFileInfo> localFileInfoList = new ArrayList<LocalFileInfo>();
		localFileInfoList.add(new LocalFileInfo(file.getName(), info.getFilePath()));
		List<UploadFileInfos> uploadFileInfosList = new ArrayList<UploadFileInfos>();
		String fileName = file.getName();
		UploadFileInfos uploadFileInfos = new UploadFileInfos();
		// The uuid prefix makes the name match the uuid-plus-file-name comparison in doUpload.
		uploadFileInfos.setFileName(new StringBuilder(String.valueOf(uuid))
		.append(fileName).toString());
		UploadAttachmentInfo attachmentUploadInfo = new UploadAttachmentInfo();
		attachmentUploadInfo.setStatus(0);
		attachmentUploadInfo.setContextId(info.getContextids());
		attachmentUploadInfo.setUrl(info.getHost());
		ArrayList<UploadInfoItem> uploads  = new ArrayList<UploadInfoItem>();
		UploadInfoItem uploadInfoItem = new UploadInfoItem();
		uploadInfoItem.setHost(info.getHost());
		UploadInfoItemParam param = new UploadInfoItemParam();
		param.setContextId(info.getContextids());
		// The stored params look like "appKey=..&expires=..&token=..&contextId=..". Positions 0 to
		// 2 are read, and the contextId comes from the contextids column instead.
		String[] params = info.getParams().split("&");
		if(params != null){
			param.setAppKey(params[0].split("=")[1]);
			param.setExpires(params[1].split("=")[1]);
			param.setToken(params[2].split("=")[1]);
			uploadInfoItem.setParams(param);
		}
		uploads.add(uploadInfoItem);
		attachmentUploadInfo.setUploads(uploads);
		uploadFileInfos.setBeforeInfo(attachmentUploadInfo);
		
		uploadFileInfosList.add(uploadFileInfos);
		UploadInfoBO attachmentInfo = new UploadInfoBO(uploadFileInfosList, localFileInfoList, requestParams,feedAttachModelList);
		// 多线程开始上传
		doUpload(mCtx, attachmentInfo, true, uuid, info.getId(), info.getErrorcode());
	}

	@Override
	protected boolean valideParams() {
		if (requestParams == null || requestParams.size() == 0) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	protected boolean valideAttachments() {

		if (attachmentList == null || attachmentList.size() == 0) {
			// An empty attachment list also re-enables upload before returning.
			UploadAttachment.canUpload = true;
			return false;
		}

		return true;
	}

	@Override
	public boolean attachmentCommit(Map<String, String> params,List<File> files, String attachInfo, Object uid,Object tag,final ResultCallback<String> callBack) {
		this.requestParams = params;
		this.attachmentList = files;
		this.tag =uid;
		this.attachmentInfo = attachInfo;
		// Missing params return false. An empty file list still returns true but sends nothing,
		// because valideAttachments only decides whether the upload starts.
		if (!valideParams()) {
			UploadAttachment.canUpload = true;
			return false;
		}
		if (valideAttachments()) {
			attachmentCommitAttachments(callBack);
		}
		
		return true;
	}
	
	@Override
	public boolean attachmentCommit(Map<String, String> params, ResultCallback<String> callBack) {
		Object obj = new Object();
		// Passes null files, so when params are present this returns true without making any
		// request.
		return attachmentCommit(params,null,null,-1,obj,callBack);
	}

	@Override
	public boolean attachmentCommit(Map<String, String> params,
			List<File> files, List<AttachInfoModel> attachInfoList, List<FeedAttachmentModel> feedAttachModelList, String attachInfo, Object uid,
			ResultCallback<String> callBack, String uuid, String userId) {
		this.attachInfoList = attachInfoList;
		this.feedAttachModelList = feedAttachModelList;
		this.uuid = uuid;
		this.uid = userId;
		this.tag =uid;
		Object objTag = new Object();
		return attachmentCommit(params,files,attachInfo,uid,objTag,callBack);
	}
	@Override
	public void cancelAttachmentCommit(Object tag) {
		OkHttpClientManager.getInstance().cancelTag(tag);
	}

	@Override
	public void getAttachmentsUploadInfos(String attachInfo,final ResultCallback<?> callBack) {
		String uploadInfoUrl = CollectorConfig.UPLOAD_PREPARE_URL;
		HashMap<String,Object> params = new HashMap<String, Object>();
		// 拼凑要上传的附件信息列表
		for (int i = 0; i < attachInfoList.size(); i++) {
			//根据该文件的大小，计算分片个数
			int chunkNum = FileUtil.getUploadChunk(attachmentList.get(i));
			
			params.put("pathChunks["+i+"][chunks]", chunkNum);
			params.put("pathChunks["+i+"][filePath]", "rrt_ewp/"+DataUtil.getDateStr()+"/"+attachInfoList.get(i).getFileName());
			String file = "";
			try {
				file = FileUtil.getMd5(attachmentList.get(i));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			String param = "uuid="+uuid+"&userId="+uid+"&file="+file;
			String callbackParams = URLEncoder.encode(param);
			params.put("pathChunks["+i+"][callbackParams]", callbackParams);
			// The same three callback keys are written on every pass, and the map keeps one copy
			// of each.
			params.put("callbackMethod", "GET");
			params.put("callbackProtocol", "HTTP");
			params.put("callbackUrl", CollectorConfig.CALL_BACK_URL);
		}
		
		String chunkParams = getChunkParam(params);
		// The query is joined with "&", so UPLOAD_PREPARE_URL is expected to hold a query string
		// already.
		uploadInfoUrl+="&"+chunkParams;
		
		OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(uploadInfoUrl)
				.tag(CollectorConfig.CANCEL_TAG)
				.addParams("access_token", "YOUR_ACCESS_TOKEN");
		
		builder.post(callBack);
	}
	/**
	 * Joins the entries as key=value pairs separated by "&" and drops the trailing "&". For
	 * example, a map with a=1 and b=2 gives "a=1&b=2", in HashMap order. Values are not encoded
	 * here, and an empty map makes substring throw StringIndexOutOfBoundsException.
	 */
	public  String getChunkParam(HashMap<String,Object> params){
		String result = "";
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Object> entry = iter.next();
			result+=entry.getKey()+"="+entry.getValue()+"&";
			System.out.print(entry.getValue());
		}
		return result.substring(0, result.length()-1);
	}
	/**
	 * Returns true when the data list is null or when any entry has an empty URL.
	 */
	private boolean isIllegalUrl(AttachmentUploadInfoBO attachmentBo){
		boolean isIllegal = false;
		if(attachmentBo.getData() != null){
			for (int i = 0; i < attachmentBo.getData().size(); i++) {
				if(TextUtils.isEmpty(attachmentBo.getData().get(i).getUrl())){
					isIllegal = true;
					break;
				}
			}
		}else{
			isIllegal = true;
		}
		return isIllegal;
	}
}
