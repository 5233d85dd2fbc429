package com.iflytek.framework.model;

import java.io.Serializable;

/**
 * 通过广播打开课件时传递的课件信息
 */
public class CoursewaresWidgetModel implements Serializable {

	/**
	 * Kept fixed so that serialized instances still read back after the fields change; renaming or
	 * retyping a field still breaks them.
	 */
	private static final long serialVersionUID = 1L;

	private String account;
	private String userId;
	private String id;
	private String extension;
	private String name;
	private String localPath;
	private String resId;
	/**
	 * 课件类型：0 pdf，2 ppt，3 word，6 图片，8 excel
	 */
	private int flag;
	private String thumbUrl;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
