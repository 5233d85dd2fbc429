package com.iflytek.mcv.task;

import com.iflytek.mcv.utility.Utils;

import java.io.File;

/**
 * 本地课件的管理。
 */
public class CourseDownloader {

	/** 删除 folder 下名为 name 的课件目录 */
	public static boolean deleteCourseware(String folder, String name) {
		// Refused because an empty name would resolve to folder itself and delete it.
		if (name == null || name.length() == 0) {
			return false;
		}
		return Utils.deleteDirectory(new File(folder, name).getAbsolutePath());
	}
}
