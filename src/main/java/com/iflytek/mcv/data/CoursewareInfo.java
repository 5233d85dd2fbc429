/*
 * Holds one courseware entry's name, duration, last-view time, URL, upload flag and page type,
 * plus a selection flag, item position, current-time text, day number and user id; instances sort
 * with the most recently viewed first.
 */
package com.iflytek.mcv.data;

public class CoursewareInfo extends RecordInfo implements
		Comparable<CoursewareInfo> {
	private int itemPosition = 0;
	
	private String mName;

	private long mDuration;

	private long mLastViewTime;

	private String mUrl;

	private boolean mIsbUpload;

	private int mPageType = 0;
	
	private boolean isSelect;
	
	/**当前时间*/
	private String mCurentTime;
	private int mNowDay;
	
	private String mUserId;

	public CoursewareInfo() {
	}

	/**
	 * Copies name, token, times, upload flag, page type and URL, but not mCurentTime, mNowDay,
	 * mUserId, itemPosition or isSelect, which keep their defaults.
	 */
	public CoursewareInfo(CoursewareInfo info) {
		mName = info.mName;
		// mToken is inherited from RecordInfo.
		mToken = info.mToken;
		mDuration = info.mDuration;
		mLastViewTime = info.mLastViewTime;
		mIsbUpload = info.mIsbUpload;
		mPageType = info.mPageType;
		mUrl = info.mUrl;
	}

	/**
	 * This overload records curTime but leaves mUserId null.
	 */
	public CoursewareInfo(String token, String name, long duration,
			long lastviewTime, String curTime, boolean isbupload, int pageype, String url) {
		mName = name;
		mToken = token;
		mDuration = duration;
		mLastViewTime = lastviewTime;
		mIsbUpload = isbupload;
		mPageType = pageype;
		mUrl = url;
		this.mCurentTime = curTime;
	}

	/**
	 * Here the token argument fills both mUserId and mToken, and mCurentTime stays null.
	 */
	public CoursewareInfo(String token, String name, long duration,
			long lastviewTime, boolean isbupload, int pageype,String url) {
		mName = name;
		this.mUserId = token;
		mToken = token;
		mDuration = duration;
		mLastViewTime = lastviewTime;
		mIsbUpload = isbupload;
		mPageType = pageype;
		mUrl = url;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public long getmDuration() {
		return mDuration;
	}

	public void setmDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public long getmLastViewTime() {
		return mLastViewTime;
	}

	public void setmLastViewTime(long mLastViewTime) {
		this.mLastViewTime = mLastViewTime;
	}

	public boolean getmIsbUpload() {
		return mIsbUpload;
	}

	public void setmIsbUpload(boolean mIsbUpload) {
		this.mIsbUpload = mIsbUpload;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getmPageType() {
		return mPageType;
	}

	public void setmPageType(int mPageType) {
		this.mPageType = mPageType;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getmCurentTime() {
		return mCurentTime;
	}

	public void setmCurentTime(String mCurentTime) {
		this.mCurentTime = mCurentTime;
	}

	public int getmNowDay() {
		return mNowDay;
	}
	
	
	public void setmNowDay(int mNowDay) {
		this.mNowDay = mNowDay;
	}
	
	public int getItemPosition() {
		return itemPosition;
	}
	
	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	@Override
	public boolean equals(Object o) {
		// Besides identity, only an ImportedFileInfo whose name matches ignoring case counts as
		// equal; a null mName throws NullPointerException.
		if (this == o)
			return true;
		if (!(o instanceof ImportedFileInfo))
			return false;
		ImportedFileInfo cur = (ImportedFileInfo) o;

		return mName.equalsIgnoreCase(cur.getmName());
	}

	@Override
	public int compareTo(CoursewareInfo info) {
		// The operands are swapped to sort in descending order: with this at 100 and info at 200,
		// Long(200).compareTo(100) is positive, so the entry viewed at 200 sorts first.
		return Long.valueOf(info.mLastViewTime).compareTo(mLastViewTime);
	}
}
