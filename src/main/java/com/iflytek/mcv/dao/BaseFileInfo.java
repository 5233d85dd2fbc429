package com.iflytek.mcv.dao;

import com.iflytek.mcv.data.RecordInfo;

/**
 * 云端文件的公共信息：文件ID、所属账号、标题。
 */
public class BaseFileInfo extends RecordInfo {
	/**
	 * Defaults are empty strings rather than null.
	 */
	protected String fileId = "";
	protected String accountName = "";
	protected String titleName = "";

	public String getFileId() {
		return fileId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getTitleName() {
		return titleName;
	}
}
