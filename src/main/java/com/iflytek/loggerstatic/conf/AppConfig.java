/*
 * Singleton that creates the app's storage folders. The private constructor, run only by the first
 * initInstance call, makes each path in mAppFolders. checkFileDir can be called later to recreate
 * any folder that has since gone missing.
 */
package com.iflytek.loggerstatic.conf;

import android.content.Context;

import com.iflytek.loggerstatic.utils.FileUtil;

/**
 * 全局基本数据配置文件
 */
public class AppConfig {

	public static final String TAG = "AppConfig";

	private static AppConfig _instance;

	private Context _context;

	/**
	 * Ordered so that parent folders come before the folders inside them.
	 */
	private String[] mAppFolders = {AppConstants.PARENT_FOLD_PATH, AppConstants.RECORD_PATH, AppConstants.RECORD_DOWNLOAD_PATH,
			AppConstants.DB_FOLD_PATH,AppConstants.PIC_PATH,AppConstants.PIC_DOWNLOAD_PATH,
			AppConstants.VIDEO_PATH,AppConstants.VIDEO_DOWNLOAD_PATH,AppConstants.FILE_DOWNLOAD_PATH,AppConstants
			.CACHE_PATH,AppConstants.CACHE_TEMP_FILE_PATH,AppConstants.APK_DOWNLOAD_PATH};

	private AppConfig(Context context) {
		_context = context;
		initAppFolder();
	}

	/** 初始化全局变量 **/
	public static void initInstance(Context context) {
		// Later calls do nothing, even with a different context.
		if (_instance == null) {
			_instance = new AppConfig(context);
		}

	}

	public void initAppFolder() {
		for (String fold : mAppFolders) {
			FileUtil.makeDir(fold);
		}
	};


	/**
	 *
	 * 检查目录是否存在，不存在则创建
	 *
	 */
	public void checkFileDir() {

		for (String fold : mAppFolders) {
			if (!FileUtil.isFileDirExist(fold))
				FileUtil.makeDir(fold);
		}
	}
}
