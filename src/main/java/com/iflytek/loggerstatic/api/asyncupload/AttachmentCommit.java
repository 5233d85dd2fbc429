/*
 * Declares the commit contract. There are three attachmentCommit overloads, an attachment upload,
 * cancellation by tag, and resuming a stored chunk, and the two getAttachmentsUploadInfos methods
 * are given no-op defaults.
 */
package com.iflytek.loggerstatic.api.asyncupload;

import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.db.UploadInfo;
import com.iflytek.loggerstatic.entity.requestModel.AttachInfoModel;
import com.iflytek.loggerstatic.entity.requestModel.FeedAttachmentModel;
import com.iflytek.loggerstatic.entity.upload.AttachmentUploadInfoBO;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 带附件类型提交处理接口
 * 
 */
public abstract class AttachmentCommit extends AsyncCommit {
	/**
	 * 带附件表单提交
	 * 
	 * @param params
	 *            表单键值对
	 * @param callBack
	 *            请求提交异步回调
	 */
	public abstract boolean attachmentCommit(Map<String, String> params,
			List<File> files, String attachInfo, Object uid,Object tag,final ResultCallback<String> callBack);


	/**
	 * Form-only variant. AttachmentAsyncCommitImple passes no files here, so nothing is uploaded.
	 */
	public abstract boolean attachmentCommit(Map<String, String> params,
			ResultCallback<String> callBack);
	
	/**
	 * Also carries per-file metadata, the uuid used for server file names and database rows, and
	 * the user id.
	 */
	public abstract boolean attachmentCommit(Map<String, String> params,
			List<File> files, List<AttachInfoModel> attachInfoList, List<FeedAttachmentModel> feedAttachModelList, String attachInfo, Object uid,
			ResultCallback<String> callBack,String uuid,String userId);

	/**
	 * 提交附件到动态文件服务器【图片、文档、语音等】
	 * 
	 * @param callBack
	 *            请求提交异步回调
	 */
	public abstract void attachmentCommitAttachments(final ResultCallback<String> callBack);

	/**
	 * 取消请求提交
	 * 
	 * @param tag
	 */
	public abstract void cancelAttachmentCommit(Object tag);

	/**
	 * 获取附件上传信息
	 * 
	 * @return
	 * @throws IOException
	 */
	public AttachmentUploadInfoBO getAttachmentsUploadInfos(String attachInfo) throws IOException {
		// Returns an empty result without making a request. AttachmentAsyncCommitImple overrides
		// the callback overload instead.
		return new AttachmentUploadInfoBO();
	};

	/**
	 * Does nothing by default, so a subclass that doesn't override it never invokes callBack.
	 */
	public  void getAttachmentsUploadInfos(String params,final ResultCallback<?> callBack){};
	/**
	 * 断点续传
	 */
	public abstract void startCommitChunk(String uuid,UploadInfo uploadinfo);
}
