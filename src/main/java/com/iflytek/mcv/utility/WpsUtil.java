/*
 * Opens a local document in WPS Office through an explicit intent. getAppIsExisted checks the
 * NORMAL package first and then MAJOR, and stores the one it finds in the static CURRENT_PAGENAME.
 * openFile then uses that field as the target package. If getAppIsExisted is never called,
 * openFile targets NORMAL. The nested classes and string constants hold the package, activity,
 * open-mode, broadcast-action and extra-key strings that the launch uses. openFile also stores the
 * document name in MircoGlobalVariables and asks for a broadcast when the document is closed.
 */
package com.iflytek.mcv.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.MircoGlobalVariables;

import java.io.File;

/**
 * wps工具类
 * 
 * 
 */
public class WpsUtil {

	/**
	 * Installed package names that getAppIsExisted tries, in this order.
	 */
	public class PackageName {

		public static final String NORMAL = "cn.wps.moffice_eng";
		public static final String MAJOR = "com.kingsoft.moffice_pro";
	}

	public class ClassName {

		public static final String NORMAL = "cn.wps.moffice.documentmanager.PreStartActivity2";
	}

	public class OpenMode {

		public static final String NORMAL = "Normal";
		public static final String READ_ONLY = "ReadOnly";
		public static final String READ_MODE = "ReadMode";
		public static final String SAVE_ONLY = "SaveOnly";
	}

	/***********************************
	 * 文档关闭、保存及按键广播
	 */
	public class Reciver {

		public static final String ACTION_CLOSE = "cn.wps.moffice.file.close";
		public static final String ACTION_SAVE = "cn.wps.moffice.file.save";
		public static final String ACTION_HOME = "com.kingsoft.writer.home.key.down";
		public static final String ACTION_BACK = "com.kingsoft.writer.back.key.down";
	}

	/**
	 * Keys of the extras bundle that openFile attaches to the intent.
	 */
	public static final String BACKKEY_DOWN = "BackKeyDown";
	public static final String HOMEKEY_DOWN = "HomeKeyDown";
	public static final String ENTER_REVISE_MODE = "EnterReviseMode";
	public static final String VIEW_SCALE = "ViewScale";
	public static final String VIEW_PROGRESS = "ViewProgress";
	public static final String VIEW_SCALE_X = "ViewScrollX";
	public static final String VIEW_SCALE_Y = "ViewScrollY";
	public static final String OPEN_MODE = "OpenMode";
	public static final String SEND_CLOSE_BROAD = "SendCloseBroad";
	public static final String SEND_SAVE_BROAD = "SendSaveBroad";
	public static final String THIRD_PACKAGE = "ThirdPackage";
	public static final String CLEAR_BUFFER = "ClearBuffer";
	public static final String CLEAR_FILE = "ClearFile";
	public static final String CLEAR_TRACE = "ClearTrace";
	public static final String USER_NAME = "UserName";
	public static final String SAVE_PATH = "SavePath";
	public static final String AUTO_JUMP = "AutoJump";

	/**
	 * This static field is shared by all calls and changes only in getAppIsExisted. If neither
	 * package is found, it keeps its previous value.
	 */
	public static String CURRENT_PAGENAME = PackageName.NORMAL;

	/**
	 * 检测是否安装了WPS，并记录已安装的包名
	 */
	public static boolean getAppIsExisted(Context context) {

		// The method returns true when either package is installed, and false only when both
		// lookups throw NameNotFoundException.
		boolean isExisted = true;
		try {
			context.getPackageManager().getApplicationInfo(PackageName.NORMAL,
					0);
			CURRENT_PAGENAME = PackageName.NORMAL;
		} catch (PackageManager.NameNotFoundException e) {
			try {
				context.getPackageManager().getApplicationInfo(
						PackageName.MAJOR, 0);
				CURRENT_PAGENAME = PackageName.MAJOR;
			} catch (PackageManager.NameNotFoundException e1) {
				isExisted = false;
			}
		}

		return isExisted;
	}

	/**
	 * 打开文档
	 * 
	 * @param context
	 *            ： Context
	 * @param path
	 *            ：文档的路径
	 * @param documentName
	 *            ：文档的名称
	 * @return 是否成功打开
	 */
	public static boolean openFile(Context context, String path,
			String documentName) {

		boolean isOk = true;
		File filePath = new File(path);
		if (filePath == null || !filePath.exists()) {
			ManageLog.E("WPS", "openFile,路径地址错误或者文件不存在：" + path);
			// A missing file returns before any state changes, so the stored document name stays
			// as it was.
			return false;
		}

		// The name is set before the launch, so it stays set even when startActivity fails below.
		MircoGlobalVariables.setWpsName(documentName);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString(OPEN_MODE, OpenMode.NORMAL); // 设置文件打开为普通编辑模式

		// Asks for a broadcast on close. THIRD_PACKAGE carries this app's package name alongside
		// it.
		bundle.putBoolean(SEND_CLOSE_BROAD, true); // 关闭的时候是否发送广播
		bundle.putString(THIRD_PACKAGE, context.getPackageName()); // 设置第三方应用包名

		bundle.putBoolean(CLEAR_TRACE, true);

		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setClassName(CURRENT_PAGENAME, ClassName.NORMAL);

		Uri data = Uri.fromFile(filePath);
		intent.setData(data);

		intent.putExtras(bundle);
		try {
			// Only ActivityNotFoundException is caught. This happens, for example, when the
			// recorded package is not installed or lacks ClassName.NORMAL, and the method then
			// returns false.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			isOk = false;
			ManageLog.E("WPS", "openFile,打开wps异常：" + e.toString());
			e.printStackTrace();
		}

		return isOk;

	}

}
