/*
 * Serializable record of one document download, holding its id, imported type, owner id, title,
 * URL, icon, conversion status, list position and an optional temporary file path, plus whether
 * the source is web or localweb. It extends the BaseModel from com.iflytek.elpmobile.data, not the
 * reflection-based BaseModel in this package.
 */
package com.iflytek.mcv.data;

import com.iflytek.mcv.app.ImportedGrid;

import java.io.Serializable;

public class DownloadDoc extends com.iflytek.elpmobile.data.BaseModel<DownloadDoc> implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1009981L;

	/**
	 * These two values are the only choices for dlType.
	 */
	public static enum DownloadType {
		web, localweb
	}
	
	private int mConvertStatus;

	private String docid;

	private ImportedGrid.IMPORTED_TYPE type;

	private String userid;

	private String title;

	private String downloadurl;

	private String mIcon;
	
	private DownloadType dlType;
	
	private int positionUI;
	
	/**
	 * Stays null until a path is set.
	 */
	private String mTempDownloadFile = null;

	public void setMTempDownloadFile(String mTempDownloadFile){
		this.mTempDownloadFile = mTempDownloadFile;
	}
	
	public String getMTempDownloadFile(){
		return mTempDownloadFile;
	}
	
	public int getPositionUI() {
		return positionUI;
	}

	/**
	 * The no-argument constructor defaults the source to web.
	 */
	public DownloadDoc(){
		this(DownloadType.web);
	}
	
	/**
	 * A null argument is stored as is, so getDlType can return null.
	 */
	public DownloadDoc(DownloadType t){
		setDlType(t);
	}

	public DownloadType getDlType() {
		return dlType;
	}

	public void setDlType(DownloadType dlType) {
		this.dlType = dlType;
	}

	public void setPositionUI(int positionUI) {
		this.positionUI = positionUI;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public ImportedGrid.IMPORTED_TYPE getType() {
		return type;
	}

	public void setType(ImportedGrid.IMPORTED_TYPE type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String strValue) {
		mIcon = strValue;
	}

	public int getConvertStatus() {
		return mConvertStatus;
	}

	public void setConvertStatus(int mConvertStatus) {
		this.mConvertStatus = mConvertStatus;
	}
}
