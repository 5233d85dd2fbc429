/*
 * Carries the caller-supplied details of one logged event, which LogObject.initInfo copies into a
 * record. Each string getter returns "" for null or empty, so initInfo never copies null from
 * here. completion defaults to true unless set otherwise.
 */
package com.iflytek.loggerstatic.entity;

import android.text.TextUtils;

public class Message {

	// 调用语义
	private String event;

	// 业务id
	private String objectId;

	// 业务类型
	private String objectType;

	// 模块id
	private String moduleId;

	// 调用是否完成，默认为完成
	private boolean completion = true;

	private int responseTime;

	// 事件时间
	private String timestamp;

	// 扩展字段
	private String extensions;

	// inputData 内容

	private String inputData;

	// 用户id
	private String userId;

	public String getEvent() {
		return TextUtils.isEmpty(event) ? "" : event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getObjectId() {
		return TextUtils.isEmpty(objectId) ? "" : objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return TextUtils.isEmpty(objectType) ? "" : objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getModuleId() {
		return TextUtils.isEmpty(moduleId) ? "" : moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * initInfo reads this as "1" for true and "0" for false.
	 */
	public boolean isCompletion() {
		return completion;
	}

	public void setCompletion(boolean completion) {
		this.completion = completion;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	public String getTimestamp() {
		return TextUtils.isEmpty(timestamp) ? "" : timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * initInfo parses a non-empty value as a JSON object so it can add a uuid, so it must be
	 * object text; "" skips that step.
	 */
	public String getExtensions() {
		return TextUtils.isEmpty(extensions) ? "" : extensions;
	}

	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}

	/**
	 * Becomes Actor.UserID in the record.
	 */
	public String getUserId() {
		return TextUtils.isEmpty(userId) ? "" : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInputData() {
		// Stored unchanged in the record's InputData field.
		return TextUtils.isEmpty(inputData) ? "" : inputData;
	}

	public void setInputData(String inputData) {
		this.inputData = inputData;
	}

}
