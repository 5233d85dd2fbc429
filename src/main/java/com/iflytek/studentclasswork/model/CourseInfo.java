/*
 * Normalizes subject names against the fixed COURSES list.
 */
package com.iflytek.studentclasswork.model;

import android.text.TextUtils;

import com.iflytek.studentclasswork.utils.CommUtils;

/**
 * 课程模型
 * 
 *
 */
public class CourseInfo {
	public static final String COURSES[] = new String[] { "全部", "语文", "数学",
			"英语", "物理", "化学", "生物", "政治", "历史", "地理",  "其他" };

	public static String trimCourseName(String iName) {
		if (!TextUtils.isEmpty(iName)) {
			// Strips school-level prefixes, so "高中数学" becomes "数学"; null or empty input comes back
			// unchanged.
			return iName.replace("高中", "").replace("初中", "").replace("小学", "");
		}
		return iName;
	}
	
	public static String checkCourseName(String iName) {
		String  strName=CommUtils.urldecode(iName);
		// After URL-decoding, any name not found in COURSES falls back to "其他".
		strName = hasCourseName(strName) ? strName : "其他";
		return strName;
	}
	
	public static boolean hasCourseName(String iName) {
		// Requires exact equality; null or empty names return false.
		if (!TextUtils.isEmpty(iName)) {
			for (int i = 0; i < COURSES.length; i++) {
				if (COURSES[i].equals(iName)) {
					return true;
				}
			}
		}
		return false;
	}
}
