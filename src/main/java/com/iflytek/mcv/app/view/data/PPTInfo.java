/*
 * Pairs a PPT title with its index; both fields are public and can be changed.
 */
package com.iflytek.mcv.app.view.data;

/**
 * PPT信息
 */
public class PPTInfo {
	public String mTitle;						// 名称
	public int mIndex;							// 索引
	
	public PPTInfo(String title, int index){
		mTitle = title;
		mIndex = index;
	}
}
