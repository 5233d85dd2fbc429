/*
 * Carries one upload task in memory. The constructor takes the upload list, the local file list,
 * the parameter map and the detail list, and the type, error rate and title are added later
 * through setters. None of it is written to the database by the classes here.
 */
package com.iflytek.loggerstatic.db;

import com.iflytek.loggerstatic.entity.requestModel.FeedAttachmentModel;
import com.iflytek.loggerstatic.entity.upload.LocalFileInfo;
import com.iflytek.loggerstatic.entity.upload.UploadFileInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传任务信息类
 */
public class UploadInfoBO {
	private List<UploadFileInfos> attachmentUploadInfos;//上传任务
	private  List<LocalFileInfo> atttachmentInfos;//附件详情
	private Map<String,String> params;//作业信息
	private List<FeedAttachmentModel> attachmentDetailInfos;//文件上传本地信息
	/**
	 * Both int fields read 0 until their setters are called.
	 */
	private int homeworkType;//试卷类型
	private String errorRate;//正确率
	private int attachmentType;//上传类型
	public UploadInfoBO(List<UploadFileInfos> attachmentUploadInfos,  List<LocalFileInfo> atttachmentInfos, Map<String, String> params, List<FeedAttachmentModel> attachmentDetailInfos) {
		super();
		// The upload list is copied into a new ArrayList, so later changes to the caller's list
		// don't show here, and a null argument throws NullPointerException from addAll; the other
		// two lists and the map are kept as the very objects passed in.
		this.attachmentUploadInfos= new ArrayList<UploadFileInfos>();
		this.attachmentUploadInfos.addAll(attachmentUploadInfos);
		this.atttachmentInfos= atttachmentInfos;
		this.params= params;
		this.attachmentDetailInfos =attachmentDetailInfos;
	}
	/**
	 * 试卷标题
	 */
	private String homeworkTitle;

	public List<UploadFileInfos> getAttachmentUploadInfos() {
		return attachmentUploadInfos;
	}
	/**
	 * Stores the given list itself rather than a copy as the constructor makes, so later changes
	 * by the caller do show here.
	 */
	public void setAttachmentUploadInfos(List<UploadFileInfos> attachmentUploadInfos) {
		this.attachmentUploadInfos = attachmentUploadInfos;
	}
	public List<LocalFileInfo> getAtttachmentInfos() {
		return atttachmentInfos;
	}
	public void setAtttachmentInfos(List<LocalFileInfo> atttachmentInfos) {
		this.atttachmentInfos = atttachmentInfos;
	}
	public int getAttachmentType() {
		return attachmentType;
	}
	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}
	public int getHomeworkType() {
		return homeworkType;
	}
	public void setHomeworkType(int homeworkType) {
		this.homeworkType = homeworkType;
	}
	public String getErrorRate() {
		return errorRate;
	}
	public void setErrorRate(String errorRate) {
		this.errorRate = errorRate;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	public List<FeedAttachmentModel> getAttachmentDetailInfos() {
		return attachmentDetailInfos;
	}
	public void setAttachmentDetailInfos(List<FeedAttachmentModel> attachmentDetailInfos) {
		this.attachmentDetailInfos = attachmentDetailInfos;
	}
	public String getHomeworkTitle() {
		return homeworkTitle;
	}
	public void setHomeworkTitle(String homeworkTitle) {
		this.homeworkTitle = homeworkTitle;
	}

}
