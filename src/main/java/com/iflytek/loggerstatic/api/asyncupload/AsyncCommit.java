/*
 * Holds the state of one asynchronous commit. A subclass fills these fields with the request
 * parameters, the attachment files and their metadata before uploading, and the two validation
 * hooks check them.
 */
package com.iflytek.loggerstatic.api.asyncupload;

import android.content.Context;

import com.iflytek.loggerstatic.entity.requestModel.AttachInfoModel;
import com.iflytek.loggerstatic.entity.requestModel.FeedAttachmentModel;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 异步提交处理类
 * 
 */

public abstract class AsyncCommit {
	protected Context mCtx;

	protected Object tag;
	protected String uid;

	protected List<File> attachmentList;

	protected Map<String, String> requestParams;

	protected String attachmentInfo;
	
	protected String uuid;
	protected List<FeedAttachmentModel> feedAttachModelList;
	protected List<AttachInfoModel> attachInfoList;

	/**
	 * In AttachmentAsyncCommitImple a false result stops the commit before any request is made.
	 */
	protected abstract boolean valideParams();

	protected abstract boolean valideAttachments();

}
