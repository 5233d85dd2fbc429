/*
 * A class-note record persisted through LitePal, which maps its fields to table columns. It stores
 * a screenshot's answer id, title, picture-list JSON, thumbnail name, creation time, bank name and
 * id, and a root directory. WhiteboardTopImpl fills one in for each saved note.
 */
package com.iflytek.studentclasswork.model;

import org.litepal.crud.DataSupport;

/**
 * 笔记信息
 * 
 *
 */
public class NotebookInfo extends DataSupport{

	/**
	 * 作业ID(截图ID)
	 */
	private String 				mAnswerid;
	
	/**
	 * 题目标题
	 */
	private String               mTitle;
	
	/**
	 * 图片列表Json
	 */
	private String 				mPicsJson;
	
	/**
	 * 缩略图路径
	 */
	private String 				mThumImgPath;
	
	/**
	 * 保存时间
	 */
	private String 				mCreateTime;
	
	/**
	 * Id
	 */
	private int 				id;
	
	private String              mBankName;

	private String              mBankId;
	
	private String              mRootDir;
	
	public String getmBankName() {
		return mBankName;
	}

	public void setmBankName(String bankname) {
		mBankName = bankname;
	}

	public String getmBankId() {
		return mBankId;
	}

	public void setmBankId(String bankid) {
		mBankId = bankid;
	}
	
	
	public String getmRootDir() {
		// A null root directory reads back as an empty string, so callers can concatenate it
		// without a null check.
		return (null==mRootDir)?"":mRootDir;
	}

	public void setmRootDir(String dir) {
		mRootDir = dir;
	}
	
	/**
	 * 获取作业ID
	 * @return
	 */
	public String getmAnswerid() {
		return mAnswerid;
	}
	
	/**
	 * 获取标题
	 * @return
	 */
	public String getmTitle() {
		return mTitle;
	}
	
	/**
	 *  获取图片列表JSON信息
	 * @return
	 */
	public String getmPicsJson() {
		return mPicsJson;
	}
	
	/**
	 * 获取图片文件路径
	 * @return
	 */
	public String getmThumImgPath() {
		return mThumImgPath;
	}
	
	/**
	 * 获取保存时间
	 * @return
	 */
	public String getmCreateTime() {
		return mCreateTime;
	}

	/**
	 * 设置作业ID
	 * @param mAnswerid
	 */
	public void setmAnswerid(String mAnswerid) {
		this.mAnswerid = mAnswerid;
	}

	/**
	 * 设置标题
	 * @param mTitle
	 */
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * 设置图片列表JSON信息
	 * @param mPicsJson
	 */
	public void setmPicsJson(String mPicsJson) {
		this.mPicsJson = mPicsJson;
	}

	/**
	 * 设置图片文件路径
	 * @param mThumImgPath
	 */
	public void setmThumImgPath(String mThumImgPath) {
		this.mThumImgPath = mThumImgPath;
	}

	/**
	 * 设置保存时间
	 * @param mCreateTime
	 */
	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	/**
	 * LitePal treats the id field as the row's generated primary key.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		// Shows only the thumbnail and the picture JSON, for example "thum = 12345, imgList
		// =[12345]" for a note saved from the whiteboard menu.
		return String.format("thum = %s, imgList =%s", mThumImgPath,mPicsJson);
	}
	
}
