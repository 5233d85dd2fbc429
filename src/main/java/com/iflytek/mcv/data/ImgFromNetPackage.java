package com.iflytek.mcv.data;

import android.content.Intent;

/**
 * 一张要插入的图片：地址、旋转角度和选图返回的数据。
 */
public class ImgFromNetPackage {
	private String mUrl;
	private int mRotate;
	private Intent mResultData;

	/**
	 * Values are stored as given.
	 */
	public ImgFromNetPackage(String url, int rotate, Intent resultData) {
		mUrl = url;
		mRotate = rotate;
		mResultData = resultData;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getRotate() {
		return mRotate;
	}

	public Intent getResultData() {
		return mResultData;
	}
}
