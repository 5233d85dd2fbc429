package com.iflytek.mcv.helper;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.real.utils.AppXmlConfig;
import com.iflytek.studentclasswork.LoginHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 智慧课堂的登录用户和外部配置文件（/sdcard/iflytek/smartClassconfig/ 下）。
 */
public class SmartClassHelper {
	/** 投屏状态文件 */
	private static final String CAST_STATE_FILE = "caststate.txt";

	/** 教室主机的websocket端口 */
	private static final int WS_PORT = 8021;

	private static SmartClassHelper sInstance = null;

	/**
	 * Lazily created; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized SmartClassHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SmartClassHelper();
		}
		return sInstance;
	}

	/**
	 * 上次保存的登录用户（账号、密码、token、昵称），没有时为null。
	 */
	public UserInfo readUserInfo(Context context) {
		String mail = IniPreferenceDao.getUserMail(context, IniPreferenceDao.MCV_SETTINGS);
		String token = IniPreferenceDao.getUserToken(context, IniPreferenceDao.MCV_SETTINGS);
		// Both mail and token are required; password and display name may come back empty.
		if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(token)) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setUserName(mail);
		info.setPassword(IniPreferenceDao.getUserPass(context, IniPreferenceDao.MCV_SETTINGS));
		// The saved token serves as uid.
		info.setUid(token);
		info.setDisplayName(IniPreferenceDao.getUserName(context, IniPreferenceDao.MCV_SETTINGS));
		return info;
	}

	/**
	 * 登录配置文件中的用户（用户ID和昵称），没有配置文件时为null。
	 */
	public UserInfo tryGetUserInfoByConfigFile() {
		com.iflytek.studentclasswork.model.UserInfo user = LoginHandler.tryGetUserInfoByConfigFile();
		if (user == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setUid(user.getUserId());
		// The config file gives no separate account name, so the user ID is used for both.
		info.setUserName(user.getUserId());
		info.setDisplayName(user.getNickName());
		info.setPassword("");
		// 学生端登录的用户是学生
		info.setUserType(UserInfo.STUDENT);
		return info;
	}

	/**
	 * 外部应用配置文件的内容（去掉首尾空白），没有文件时为空串。
	 */
	public String tryGetContentExtAppConfigFile(String fileName) {
		return readFile(AppXmlConfig.getConfigFile(fileName));
	}

	/**
	 * 是否为IPv4地址（可带端口，如 192.168.1.10:8021）。
	 */
	public boolean checkIp(String ip) {
		// Each octet is 0–255 without leading zeros. A port of 1–5 digits is accepted but not
		// range-checked, so 99999 passes. Surrounding whitespace is allowed.
		return ip != null && ip.trim().matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?");
	}

	/**
	 * 由教室主机地址拼出websocket地址 ws://ip:8021/chat（地址带端口时用它的端口）。
	 */
	public String wrapWsUrl(String ip) {
		String host = ip.trim();
		if (!host.contains(":")) {
			host += ":" + WS_PORT;
		}
		return "ws://" + host + "/chat";
	}

	/**
	 * 投屏状态（配置文件内容），没有时为空串。
	 */
	public static String tryGetJustCastStateByFile(Context context) {
		// context is not used.
		return readFile(AppXmlConfig.getConfigFile(CAST_STATE_FILE));
	}

	private static String readFile(File file) {
		if (!file.isFile()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// Sized from the file length; the loop stops early at end of file and only the
				// bytes read are decoded.
				byte[] buf = new byte[(int) file.length()];
				int off = 0;
				int n;
				while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
					off += n;
				}
				return new String(buf, 0, off, "utf-8").trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A read error gives "", the same as a missing file.
			e.printStackTrace();
			return "";
		}
	}
}
