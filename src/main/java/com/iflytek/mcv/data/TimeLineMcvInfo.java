/*
 * Groups the courseware shown under one timeline day together with that day's date, time and day
 * strings.
 */
package com.iflytek.mcv.data;

import java.util.ArrayList;

public class TimeLineMcvInfo {
	public ArrayList<CoursewareInfo> mList = new ArrayList<CoursewareInfo>();
	public String mDate;
	public String mTime;
	public String mDay;
	
	// 相对于当前天数的偏移量
	public int mOffset;
	// 本地时间这天动态还原成的int值，如20131205,设计这个字段的目的在于防止经过上一天的凌晨，之前就创建的
	// TimeLineMcvInfoHolder中这个值不能更新
	public int mNowDay;
	

}
