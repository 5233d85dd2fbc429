/*
 * Metadata for one recorded courseware, converted to and from a JSON object. encode writes each
 * field under a fixed key and hands the JSON text to Utils.setItems under the "MircoVideo" name,
 * and decode reads the same keys back. initCourseware and getImportedFile copy the question-bank
 * fields, title and page type between this record and an ImportedFileInfo. Width and height are
 * static, so all instances share the last values set, and a stored 0 makes the screen size from
 * MyApplication be reported instead.
 */
package com.iflytek.mcv.data;

import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursewareIni extends RecordInfo {

	
	private String mId = "";

	/**
	 * Width and height are static, not per instance: decode calls setVWidth and setVHeight, which
	 * changes the size every CoursewareIni reports.
	 */
	private static float mWidth = 0;

	private static  float mHeight = 0;

	// 课程分类
	private String mCategoryClass = "";
	// 课程年级
	private String mCategoryGrade = "";
	// 知识点
	private String mKnownlegde = "";
	// 录制文件名称
	private String mRawName = "";
	// 课程名称(用户定制)
	private String mTitle = "";
	// 开始录制时戳时间
	private long mRecordTime = 0;
	// 微课总录制时长
	private long mTotalTime = 0;

	private boolean mIsbUpload = false;

	private String mLoginName = "";

	private String mAuth = "";
	
	private String mQuesid;
	
	private String mBankid;
	
	private String mStatus;
	
	private String mCate;
	
	private String mHtmlUrl;
	
	private String mVersion;
	
	private String mType;
	/**
	 * Holds the h5 command name or "pdfpage"; getImportedFile maps only the h5 name to page type
	 * 5.
	 */
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setQuesid(String value)
	{
		mQuesid = value;
	}
	
	public void setBankid(String value)
	{
		mBankid = value;
	}
	
	public void setStatus(String value)
	{
		mStatus = value;
	}
	
	public void setCate(String value)
	{
		mCate = value;
	}
	
	public void setHtmlUrl(String value)
	{
		mHtmlUrl = value;
	}
	
	public void setVersion(String value)
	{
		mVersion = value;
	}

	/**
	 * The title comes from the file's name; width and height are not copied in, although
	 * getImportedFile writes them out.
	 */
	public void initCourseware(ImportedFileInfo fileinfo) {
		
		this.setBankid(fileinfo.getmBankid());
		this.setCate(fileinfo.getmCate());
		this.setQuesid(fileinfo.getmQuesid());
		this.setStatus(fileinfo.getmStatus());
		this.setHtmlUrl(fileinfo.getmHtml5path());
		this.setVersion(fileinfo.getmVersion());
		
		this.setTitle(fileinfo.getmName());
		
		// page type 5 is an HTML5 courseware
		if (fileinfo.getmPageType() == 5) {
			this.setmType(PageInfo.COMMAND_TYPE.h5.name());
		} else {
			this.setmType("pdfpage");
		}
		
	}
	
	public ImportedFileInfo getImportedFile()
	{
		ImportedFileInfo fileinfo = new ImportedFileInfo();
		
		fileinfo.setmBankid(this.getBankid());
		fileinfo.setmCate(this.getCate());
		fileinfo.setmQuesid(this.getQuesid());
		fileinfo.setmStatus(this.getStatus());
		fileinfo.setmHtml5path(this.getHtmlUrl());
		fileinfo.setmVersion(this.getVersion());
		
		fileinfo.setmName(this.getTitle());
		
		// The casts truncate (a width of 1279.9 becomes 1279), and with a stored 0 the screen
		// pixels are used.
		fileinfo.setmHeight((int)this.getVHeight());
		fileinfo.setmWidth((int)this.getVWidth());
		
		// Any type other than the h5 name, including null, maps to page type 0.
		if (PageInfo.COMMAND_TYPE.h5.name().equals(mType)) {
			fileinfo.setmPageType(5);
		} else {
			fileinfo.setmPageType(0);
		}
		
		return fileinfo;
		
	}
	
	/**
	 * decode calls this when quesid is empty; afterwards the getters report empty strings and
	 * version "0.0".
	 */
	public void setFileParamsNull()
	{
		mQuesid = null;
		mBankid = null;
		mStatus = null;
		mCate = null;
		mHtmlUrl = null;
		mVersion = null;
	}

	public String getId() {
		return mId;
	}

	public void setId(String value) {
		mId = value;
	}
	
	/**
	 * Returns the raw stored value, which is 0 when unset, unlike getVHeight and getVWidth, which
	 * substitute the screen size.
	 */
	public float getHeight()
	{
		return mHeight;
	}
	
	public float getWidth()
	{
		return mWidth;
	}

	public static void setVWidth(float value) {
		mWidth = value;
	}

	/**
	 * 0 means unset: after decoding JSON without "width", this returns MyApplication.getWPixels().
	 */
	public float getVWidth() {
		if (mWidth != 0)
			return mWidth;
		else
			return MyApplication.getWPixels();
	}

	public float getVHeight() {
		if (mHeight != 0)
			return mHeight;
		else 
			return MyApplication.getHPixels();
	}

	public static void setVHeight(float value) {
		mHeight = value;
	}

	public String getCategoryClass() {
		return mCategoryClass == null ? "" : mCategoryClass;
	}

	public void setCategoryClass(String value) {
		mCategoryClass = value;
	}

	public String getCategoryGrade() {
		return mCategoryGrade == null ? "" : mCategoryGrade;
	}

	public void setCategoryGrade(String value) {
		mCategoryGrade = value;
	}

	public String getKnownlegde() {
		return mKnownlegde == null ? "" : mKnownlegde;
	}

	public void setKnownlegde(String value) {
		mKnownlegde = value;
	}

	public String getRawName() {
		return mRawName == null ? "" : mRawName;
	}

	public void setRawName(String value) {
		mRawName = value;
	}

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getTitle() {
		return mTitle == null ? "" : mTitle;
	}

	/**
	 * The value is boxed from a primitive, so it is never null.
	 */
	public Long getStartRecordTime() {
		return mRecordTime;
	}

	public void setStartRecordTime(long value) {
		mRecordTime = value;
	}

	public Long getTotalTime() {
		return mTotalTime;
	}

	public void setTotalTime(long value) {
		mTotalTime = value;
	}

	public Boolean isbUpload() {
		return mIsbUpload;
	}

	public void setbUpload(boolean value) {
		mIsbUpload = value;
	}

	public String getLoginName() {
		return mLoginName == null ? "" : mLoginName;
	}

	public void setLoginName(String value) {
		mLoginName = value;
	}

	public String getAuth() {
		return mAuth == null ? "" : mAuth;
	}

	public void setAuth(String value) {
		mAuth = value;
	}

	public String getQuesid()
	{
		return mQuesid == null ? "" : mQuesid;
	}
	
	public String getBankid() {
		return mBankid == null ? "" : mBankid;
	}

	public String getStatus() {
		return mStatus == null ? "" : mStatus;
	}

	public String getCate() {
		return mCate == null ? "" : mCate;
	}

	public String getHtmlUrl() {
		return mHtmlUrl == null ? "" : mHtmlUrl;
	}

	/**
	 * A null version reads as "0.0", not as an empty string.
	 */
	public String getVersion() {
		return mVersion == null ? "0.0" : mVersion;
	}

	
	/**
	 * mToken is inherited from RecordInfo.
	 */
	public String getToken(){
		return mToken == null ? "" : mToken;
	}
	
	public void setToken(String token){
		mToken = token;
	}
	
	/**
	 * Values are taken through the getters, so null strings are written as "", the version as
	 * "0.0", and width and height as the effective size rather than 0.
	 */
	public void encode(StringBuilder objstr) {

		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("Id", this.getId());
			jsonobj.put("width", this.getVWidth());
			jsonobj.put("height", this.getVHeight());
			jsonobj.put("class", this.getCategoryClass());
			jsonobj.put("grade", this.getCategoryGrade());
			jsonobj.put("knownlegde", this.getKnownlegde());
			jsonobj.put("raw", this.getRawName());
			jsonobj.put("title", this.getTitle());
			jsonobj.put("start_timestamp", this.getStartRecordTime());
			jsonobj.put("record_time", this.getTotalTime());
			jsonobj.put("login_name", this.getLoginName());
			jsonobj.put("auth", this.getAuth());
			jsonobj.put("token", this.getToken());
			jsonobj.put("uploaded", this.isbUpload());
			
			jsonobj.put("quesid", this.getQuesid());
			jsonobj.put("bankid", this.getBankid());
			jsonobj.put("status", this.getStatus());
			jsonobj.put("cate", this.getCate());
			jsonobj.put("url", this.getHtmlUrl());
			jsonobj.put("version", this.getVersion());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Utils.setItems(objstr, "MircoVideo", jsonobj.toString());
	}

	public boolean decode(String input) {

		try {
			// An unparsable string throws here, before any setter runs, so every field is left
			// unchanged.
			JSONObject jobj = new JSONObject(input);

			setId(jobj.optString("Id"));
			// A missing width or height is stored as 0, so getVWidth and getVHeight fall back to
			// the screen size.
			setVWidth((float) jobj.optDouble("width", 0));
			setVHeight((float) jobj.optDouble("height", 0));
			setCategoryClass(jobj.optString("class"));
			setCategoryGrade(jobj.optString("grade"));
			setKnownlegde(jobj.optString("knownlegde"));
			setRawName(jobj.optString("raw"));
			setTitle(jobj.optString("title"));
			// optLong yields 0 for a missing timestamp or time.
			setStartRecordTime(jobj.optLong("start_timestamp"));
			setTotalTime(jobj.optLong("record_time"));
			setLoginName(jobj.optString("login_name"));
			setAuth(jobj.optString("auth"));
			setToken(jobj.optString("token"));
			setbUpload(jobj.optBoolean("uploaded"));
			
			// An empty or missing quesid clears all six bank fields; otherwise a missing url
			// becomes "" and a missing version becomes "0.0".
			if("".equalsIgnoreCase(jobj.optString("quesid"))){
				setFileParamsNull();
			}else{
				//课件解析
				mQuesid = jobj.optString("quesid");
				mBankid = jobj.optString("bankid");
				mStatus = jobj.optString("status");
				mCate = jobj.optString("cate");
				mHtmlUrl = jobj.optString("url","");
				mVersion = jobj.optString("version","0.0");
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}
}
