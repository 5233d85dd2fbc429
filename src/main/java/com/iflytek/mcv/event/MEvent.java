package com.iflytek.mcv.event;

/**
 * EventBus消息：key区分消息，data为附带的数据。
 */
public class MEvent {
	private String mKey;
	private Object mData;

	/**
	 * Neither key nor data is checked; what data holds depends on the key.
	 */
	public MEvent(String key, Object data) {
		mKey = key;
		mData = data;
	}

	public String getKey() {
		return mKey;
	}

	public Object getData() {
		return mData;
	}

	/** 上传课堂信息：课程名、会议ID、录制文件路径 */
	public static class UpLoadClassInfor {
		public String mCoursename;
		public String mMeetid;
		public String mRecordfilepath;

		public UpLoadClassInfor(String coursename, String meetid, String recordPath) {
			mCoursename = coursename;
			mMeetid = meetid;
			mRecordfilepath = recordPath;
		}
	}
}
