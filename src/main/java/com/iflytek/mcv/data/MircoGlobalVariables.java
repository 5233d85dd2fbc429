/*
 * Holds process-wide session state for the micro-lesson client in static fields: the user's
 * identity and token, server and WebSocket addresses, presenter, lock and menu flags, watermark
 * coordinates and the current PPT index. Most members are plain static getters and setters over
 * one field each, so any caller sees the last value written. A few setters update a second field:
 * setPreSenterOwner derives the presenter flag from the stored user token, so the token must be
 * set first, and setRealtimeMirco copies its value into the hide-top-menu flag. getMircoUrl
 * prefers the contents of a config file on external storage over the in-memory root URL.
 */
package com.iflytek.mcv.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * All state lives in static fields and no instance state is used, so values persist for the life
 * of the process until overwritten.
 */
public class MircoGlobalVariables {

	/**
	 * Three-state lock value: DEFAULT is the starting state, kept apart from an explicit LOCK or
	 * UNLOCK.
	 */
	public static enum ForceLock {
		DEFAULT, LOCK, UNLOCK
	};

	/**
	 * 截取比例
	 */
	public static enum Handscale {
		/**
		 * Courseware kinds used as keys of StudentHandscaleJson, so at most one recorded receiver
		 * is kept per kind.
		 */
		PDF, H5
	};

	/**
	 * 根目录
	 */
	private static final String FOOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * 异常结束课程的标志文件地址
	 */
	public static final String ERROR_END_FILEPATH = FOOT + "/mirco2.errorend";
	/**
	 * 服务器地址
	 */
	public static final String DefaultRootURL = "http://www.school-portal.example/";
	/**
	 * 头像地址
	 */
	public static final String AvatarURL = "http://fs.school-portal.example/";
	/**
	 * 当前用户信息
	 */
	private static UserInfo sCurrentUser;
	/**
	 * 上下文
	 */
	private static Context mConetext;
	/**
	 * 应用配置的信息
	 */
	private static UserSettingInfo sSettingInfo;
	/**
	 * WebSocket地址
	 */
	private static String sWsURL = "";
	/**
	 * 微课的BaseUrl
	 */
	private static String sBaseUrl = "";
	/**
	 * 微课的CID
	 */
	private static String sCID = "";
	// 课程名
	private static String sDisName = "";

	// 用户邮箱，老版本用
	private static String sUserMail = "";
	// 用户登录密码老版本用
	private static String sUserPass = "";
	// 用户token，
	private static String sUserToken = "";

	// 用户的名字。留学生课程用，显示自己的名字
	private static String sUserName = "";

	// 记录学生举手的接受方，因为老师能回答该学生
	public static Map<Handscale, String> StudentHandscaleJson = new HashMap<Handscale, String>();
	// 是否获得了麦克风
	public static boolean isGaveMicrophone = false;
	// 是否是自由讲台，默认是老师
	private static boolean isShareToStudent = false;

	/**
	 * Defaults to false, which the field comment treats as the teacher holding the platform.
	 */
	public static boolean getIsShareToStudent() {
		return isShareToStudent;
	}

	// 是否异常结束课程
	public static boolean isErrorEnd = false;
	// 是否提交了答案
	public static boolean isAnswerQuestion = false;

	// 是否是付费用户
	public static boolean isAuthor() {
		// Paid status is derived only from remainUseTime: the initial -1 and a value of 0 both
		// give false, while after setRemainUseTime(30) this returns true.
		if (remainUseTime > 0) {
			return true;
		} else {
			return false;
		}
	}

	// 水印x坐标
	private static int controlX = 0;

	// 水印y坐标
	private static int controlY = 0;

	// 当前PPT播放页数
	private static int mIndex = -1;

	/**
	 * Watermark coordinates are stored as given, with no range check; both start at 0.
	 */
	public static void setControlX(int x) {
		controlX = x;
	}

	public static void setControlY(int y) {
		controlY = y;
	}

	public static int getControlX() {
		return controlX;
	}

	public static int getControlY() {
		return controlY;
	}

	// 判断是否是外网登录
	private static boolean isBindOther = false;

	public static boolean isBindOther() {
		return isBindOther;
	}

	public static void setIsBindOther(boolean isb) {
		isBindOther = isb;
	}

	// 用户剩余时间
	private static long remainUseTime = -1L;

	/**
	 * Any value of 0 or below makes isAuthor() return false.
	 */
	public static void setRemainUseTime(long time) {
		remainUseTime = time;
	}

	public static long getRemainUserTime() {
		return remainUseTime;
	}

	// Microclass 上下文
	private static Context appContext = null;

	/**
	 * This context slot is separate from the one behind setContext/getContext, so a value stored
	 * here is only returned by getAppContext.
	 */
	public static void setAppContext(Context cont) {
		appContext = cont;
	}

	public static Context getAppContext() {
		return appContext;
	}

	// 是否录制命令
	private static boolean isRecordCommand = false;
	// 是否回放录制命令
	private static boolean isPlayRecordCommandNew = true;

	/**
	 * Recording starts off (false) while playback of recorded commands starts on (true).
	 */
	public static boolean getIsRecordCommand() {
		return isRecordCommand;
	}

	public static void setIsRecordCommand(boolean isRecordCommand) {
		MircoGlobalVariables.isRecordCommand = isRecordCommand;
	}

	public static boolean getIsPlayRecordCommand() {
		return isPlayRecordCommandNew;
	}

	// 设置是否回放录制命令
	public static void setIsPlayRecordCommand(boolean isPlay) {
		isPlayRecordCommandNew = isPlay;
	}

	// 判断是否是本地打开的ppt
	private static boolean sIsLocaltype = false;

	public static boolean isLocaltype() {
		return sIsLocaltype;
	}

	public static void setLocaltype(boolean value) {
		sIsLocaltype = value;
	}

	// 是否强制更新apk
	private static Boolean isForceUpdateApk = false;

	/**
	 * The field is a boxed Boolean, but it starts as false and is only assigned from a primitive
	 * here, so the unboxing in getIsForceUpdateApk never meets null.
	 */
	public static void setForceUpdateApk(boolean value) {
		isForceUpdateApk = value;
	}

	public static boolean getIsForceUpdateApk() {
		return isForceUpdateApk;
	}

	public static UserSettingInfo getSettingInfo() {
		return sSettingInfo;
	}

	public static void setSettingInfo(UserSettingInfo settingInfo) {
		sSettingInfo = settingInfo;
	}

	/**
	 * Starts as DefaultRootURL and is replaced by setMircoUrl; getMircoUrl returns it only when
	 * the config file is absent or cannot be opened.
	 */
	private static String RootURL = DefaultRootURL;

	public static final UserInfo getCurrentUser() {
		return sCurrentUser;
	}

	public static final void setCurrentUser(UserInfo mCurrentUser) {
		MircoGlobalVariables.sCurrentUser = mCurrentUser;
	}

	public static final Context getContext() {
		return mConetext;
	}

	public static final void setContext(Context conetext) {
		MircoGlobalVariables.mConetext = conetext;
	}

	public static String getMircoUrl() {
		String res = RootURL;

		// The config path is rebuilt and checked on every call, so creating or editing the file
		// takes effect on the next call without a restart.
		File file = new File(getUrlConfigPath());
		if (file.exists()) {
			// 从配置文件中取出根地址
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);

				// The whole file is read into one buffer sized by available() and decoded as
				// UTF-8; the text replaces the in-memory root URL as the result.
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");

				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return res;
	}

	public static void setMircoUrl(String value) {
		RootURL = value;
	}

	public static String getWsURL() {
		return sWsURL;
	}

	public static String getWsUrl(String parame) {
		String res = "";

		try {
			URI uri = new URI(sWsURL);
			res = "http://" + uri.getHost() + ":" + parame;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public static void setWsURL(String sURL) {
		MircoGlobalVariables.sWsURL = sURL;
	}

	public static void setBaseUrl(String url) {
		sBaseUrl = url;
	}

	public static String getBaseUrl() {
		return sBaseUrl;
	}

	public static String getCID() {
		return sCID;
	}

	public static void setCID(String sCID) {
		MircoGlobalVariables.sCID = sCID;
	}

	public static String getDisName() {
		return sDisName;
	}

	public static void setDisName(String sDisName) {
		MircoGlobalVariables.sDisName = sDisName;
	}

	public static String getUserPass() {
		return sUserPass;
	}

	public static void setUserPass(String sUserPass) {
		MircoGlobalVariables.sUserPass = sUserPass;
	}

	public static String getUserMail() {
		return sUserMail;
	}

	public static void setUserMail(String sUserMail) {
		MircoGlobalVariables.sUserMail = sUserMail;
	}

	public static String getUserToken() {
		return sUserToken;
	}

	public static void setUserToken(String sToken) {
		MircoGlobalVariables.sUserToken = sToken;
	}

	public static void setUserName(String name) {
		sUserName = name;
	}

	public static String getUserName() {
		return sUserName;
	}

	/**
	 * 设置当前打开的PPT
	 * 
	 * @param index
	 */
	public static void setCurrOpenPPTIndex(int index) {
		// Starts at -1, the value before any PPT index has been set.
		mIndex = index;
	}

	/**
	 * 获取当前打开的PPT
	 * 
	 * @return
	 */
	public static int getCurrOpenPPTIndex() {
		return mIndex;
	}

	/** 是否是主讲人 **/
	private static boolean sIsPresenter = false;

	public static boolean isPresenter() {
		return sIsPresenter;
	}

	/** 设置主讲人状态 **/
	public static void setPresenterState(boolean value) {
		sIsPresenter = value;
	}

	/** 主讲人的token **/
	private static String sPreSenterOwner = "";

	/** 设置主讲人token **/
	public static void setPreSenterOwner(String value) {
		sPreSenterOwner = value;
		// The comparison uses the user token stored at this moment, and a later setUserToken does
		// not re-evaluate it, so the token must be set before the owner. For example, with token
		// "abc" and owner "abc" the presenter flag becomes true. A null value makes equals throw.
		if (sPreSenterOwner.equals(sUserToken)) {
			setPresenterState(true);
		} else {
			setPresenterState(false);
		}
	}

	/** 获取主讲人token **/
	public static String getPreSenterOwner() {
		return sPreSenterOwner;
	}

	/** 是否是实时课通鉴 **/
	private static boolean sIsRealtimeMirco = false;

	public static void setRealtimeMirco(boolean value) {
		sIsRealtimeMirco = value;
		// Entering real-time mode hides the top menu and leaving it shows the menu again; a later
		// setHideTopMenu call can still override this.
		if (value) {
			setHideTopMenu(true);
		} else {
			setHideTopMenu(false);
		}
	}

	public static boolean isRealtimeMirco() {
		return sIsRealtimeMirco;
	}

	/**
	 * 是否隐藏顶部菜单栏，默认显示
	 **/
	private static boolean sIsHideTopMenu = false;

	public static void setHideTopMenu(boolean value) {
		sIsHideTopMenu = value;
	}

	public static boolean isHideTopMenu() {
		return sIsHideTopMenu;
	}

	/**
	 * 是否进入课件，是的话直接进入
	 **/
	private static boolean mIsGotoClass = false;

	public static void setIsGoToClass(boolean isGoToClass) {
		mIsGotoClass = isGoToClass;
	}

	public static boolean getIsGoToClassStatus() {
		return mIsGotoClass;
	}

	// 记录wps名字
	private static String mWpsName = "";

	public static String getWpsName() {
		return mWpsName;
	}

	public static void setWpsName(String wpsName) {
		mWpsName = wpsName;
	}

	// 记录web名字
	private static String mWebName = "";

	public static String getWebName() {
		return mWebName;
	}

	public static void setWebName(String webName) {
		mWebName = webName;
	}

	/**
	 * 微课地址配置文件
	 **/
	public static String getUrlConfigPath() {
		// Builds the path from the external storage root plus a fixed relative path; getMircoUrl
		// reads the root URL from this file.
		String urlConfigFilePath = Environment.getExternalStorageDirectory()
				.getPath()
				+ File.separator
				+ "iflytek/smartClassConfig/microClass.json";
		return urlConfigFilePath;
	}

	/** 是否是前台界面 **/
	private static boolean mIsTopActivity = false;

	public static boolean getIsTopActivity() {
		return mIsTopActivity;
	}

	public static void setIsTopActivity(boolean isTopActivity) {
		mIsTopActivity = isTopActivity;
	}

	/** 是否锁定 **/
	private static ForceLock isForceLock = ForceLock.DEFAULT;

	public static ForceLock getIsForceLock() {
		return MircoGlobalVariables.isForceLock;
	}

	public static void setForceLock(ForceLock isLock) {
		MircoGlobalVariables.isForceLock = isLock;
	}

	/** 微课名命名 **/
	private static String mIntentFileName;

	public static String getIntentFileName() {
		return mIntentFileName;
	}

	public static void setIntentFileName(String intentFileName) {
		// Unlike most String fields here, this one starts as null rather than "".
		mIntentFileName = intentFileName;
	}
}
