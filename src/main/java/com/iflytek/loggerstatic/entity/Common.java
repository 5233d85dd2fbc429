/*
 * Holds the app-level identifiers for log records. LogObject.initInfo copies the platform and app
 * ids into each record's context.
 */
package com.iflytek.loggerstatic.entity;

import android.text.TextUtils;

/**
 * 日志公用信息
 * 
 */
public class Common {

	/**
	 * 应用版本
	 */
	private String appVersion;

	/**
	 * 应用所属平台
	 */
	private String platformId;

	/**
	 * 应用Id
	 */
	private String appId;

	/**
	 * Null and empty both read back as "", so callers never receive null from these getters.
	 */
	public String getAppVersion() {
		return TextUtils.isEmpty(appVersion) ? "" : appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPlatformId() {
		return TextUtils.isEmpty(platformId) ? "" : platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getAppId() {
		return TextUtils.isEmpty(appId) ? "" : appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
