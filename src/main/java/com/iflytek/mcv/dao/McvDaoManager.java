/*
 * Holds one shared IMcvDao, created lazily from the application context the first time getMcvDao
 * finds none.
 */
package com.iflytek.mcv.dao;

import android.content.Context;

import com.iflytek.mcv.app.MyApplication;

/**
 * 最简单的单例模式
 */
public class McvDaoManager {

	private static IMcvDao mcvDao = null;

	public static IMcvDao getMcvDao() {
		if (mcvDao == null) {
			initMcvDao(MyApplication.getAppContext());
		}
		return mcvDao;
	}

	public static void initMcvDao(Context context) {
		// Replaces any existing instance. destroyDao clears it, so the next getMcvDao builds a
		// fresh one.
		mcvDao = new McvDaoImpl(context);
	}

	public static void destroyDao() {
		mcvDao = null;
	}
}
