/*
 * Models one log record as nested actor, object, result and context parts, plus event, time and
 * version strings. initInfo fills a new record from a Message and a Common and appends a uuid to
 * the extension JSON. copyTelInfo then adds device, screen, carrier and network details, taking
 * device ids from DeviceManger. Records round-trip through Gson, whose default naming makes the
 * capitalized field names the JSON keys; getLogObjectFromJson rebuilds a record from such text.
 * getExtensions reads attachment file paths back out of the stored extension JSON.
 */
package com.iflytek.loggerstatic.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.LogCacheUtils;
import com.iflytek.loggerstatic.utils.NetworkUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogObject implements Serializable {

	private static final long serialVersionUID = -3333687627036956533L;

	/**
	 * Gson matches JSON keys to field names, so input missing a key leaves that field null. getUid
	 * and getExtensions guard against a null Actor or Result from such input.
	 */
	public static LogObject getLogObjectFromJson(String jsonString) {
		Gson gson = new Gson();
		LogObject logObject = gson.fromJson(jsonString,
				new TypeToken<LogObject>() {
				}.getType());
		return logObject;
	}

	/**
	 * The nested classes keep their fields private, yet LogObject writes them directly, because an
	 * enclosing class can access its nested classes' private members.
	 */
	static class ActorObj implements Serializable {

		private static final long serialVersionUID = -4585729122625319306L;

		/**
		 * 用户ID
		 */
		private String UserID;

		@Override
		public String toString() {
			return "ActorObj [UserID=" + UserID + "]";
		}
	}

	static class ObjectObj implements Serializable {

		private static final long serialVersionUID = -844186977089415854L;

		/**
		 * 业务Id
		 */
		private String ObjectID;

		/**
		 * 类型标志
		 */
		private String ObjectType;

		@Override
		public String toString() {
			return "ObjectObj [ObjectID=" + ObjectID + ", ObjectType="
					+ ObjectType + "]";
		}
	}

	static class ResultObj implements Serializable {

		private static final long serialVersionUID = 3137908274053219378L;

		/**
		 * 调用完成状态
		 */
		private String Completion;

		/**
		 * 扩展字段,JSON
		 */
		private String Extensions;

		@Override
		public String toString() {
			return "ResultObj [Completion=" + Completion + ", Extensions="
					+ Extensions + "]";
		}
	}

	/**
	 * Every value is a string or string array. copyTelInfo sets ScreenWidth, ScreenHeight,
	 * Browser, URL, PrisonBreak, Crack and Extensions to "".
	 */
	static class ContextObj implements Serializable {

		private static final long serialVersionUID = -6253948580130948796L;

		/**
		 * 客户端sdk版本
		 */
		public String SdkVersion;

		/**
		 * sdk类型
		 */
		public  String SdkType;

		/**
		 * 客户端产品版本
		 */
		public  String AppVersion;

		/**
		 * 屏幕宽度px
		 */
		public  String ScreenWidth;

		/**
		 * 屏幕高度
		 */
		public  String ScreenHeight;

		/**
		 * 操作系统
		 */
		public  String OS;

		/**
		 * 浏览器
		 */
		public  String Browser;

		/**
		 * IP 地址
		 */
		public  String[] IP;

		/**
		 * 域名 主域名字符串
		 */
		public  String URL;

		/**
		 * 平台编号
		 */
		public  String PlatformID;

		/**
		 * 客户端id
		 */
		public  String AppID;

		/**
		 * 客户端模块id
		 */
		public  String ModuleID;

		/**
		 * 唯一设备id,格式 json数组
		 */
		public  String[] DeviceID;

		/**
		 * 会话id
		 */
		public  String SessionID;

		/**
		 * 分辨率
		 */
		public  String Resolution;

		/**
		 * 网络模式
		 */
		public  String[] NetworkingWay;

		/**
		 * 服务提供商
		 */
		public  String ServiceProvider;

		/**
		 * 是否越狱
		 */
		public  String PrisonBreak;

		/**
		 * 是否破解
		 */
		public  String Crack;

		/**
		 * 扩展字段
		 */
		public  String Extensions;

		@Override
		public String toString() {
			return "ContextObj [SdkVersion=" + SdkVersion + ", SdkType="
					+ SdkType + ", AppVersion=" + AppVersion + ", ScreenWidth="
					+ ScreenWidth + ", ScreenHeight=" + ScreenHeight + ", OS="
					+ OS + ", Browser=" + Browser + ", IP=[\"" + IP
					+ "\"], URL=" + URL + ", PlatformID=" + PlatformID
					+ ", AppID=" + AppID + ", ModuleID=" + ModuleID
					+ ", DeviceID=[\"" + DeviceID + "\"], Resolution="
					+ Resolution + ", NetworkingWay=[\"" + NetworkingWay
					+ "\"], PrisonBreak=" + PrisonBreak + ", Crack=" + Crack
					+ ", Extensions=" + Extensions + "]";
		}
	}

	/**
	 * 用户ID
	 */
	private ActorObj Actor;

	/**
	 * 事件 <string>
	 */
	private String Event;

	/**
	 * 对象
	 */
	private ObjectObj Object;

	/**
	 * 事件结果
	 */
	private ResultObj Result;

	/**
	 * 事件发生的上下文环境
	 */
	private ContextObj Context;

	/**
	 * 时间
	 */
	private String Timestamp;

	/**
	 * Copied from Message.getInputData, so it is "" rather than null after initInfo.
	 */
	private String InputData;

	/**
	 * 新增字段
	 */
	private String Stored;

	/**
	 * 日志文件的版本号
	 */
	private String Version;

	/**
	 * Local creation time written by initInfo as yyyy-MM-dd HH:mm:ss. Unlike Timestamp it does not
	 * come from the Message, and toString leaves it out.
	 */
	private String Logger;
	
	/**
	 * Returns false and leaves every field untouched when either the Message or the Common is
	 * null. Otherwise it replaces all four nested objects, so a second call overwrites earlier
	 * content. It returns true even if the extension JSON could not be parsed.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean initInfo(Context mContext, Message mNormalCollectorCfg,
			Common mCommon, String mUUid, String sessionId) {
		boolean isOK = true;
		if (mNormalCollectorCfg == null || mCommon == null) {
			isOK = false;
		} else {

			// 初始化结构
			this.Actor = new ActorObj();
			this.Object = new ObjectObj();
			this.Result = new ResultObj();
			this.Context = new ContextObj();

			// 数据赋值
			Version = CollectorConfig.PROTOCOL_VERSION;
			InputData = mNormalCollectorCfg.getInputData();
			Actor.UserID = mNormalCollectorCfg.getUserId();
			Event = mNormalCollectorCfg.getEvent();
			Timestamp = TextUtils.isEmpty(mNormalCollectorCfg.getTimestamp()) ? ""
					: mNormalCollectorCfg.getTimestamp();
			Object.ObjectID = mNormalCollectorCfg.getObjectId();
			Object.ObjectType = mNormalCollectorCfg.getObjectType();
			// The boolean becomes a string flag: a Message left at its default completion of true
			// yields "1", and false yields "0".
			Result.Completion = mNormalCollectorCfg.isCompletion() ? "1" : "0";
			try {
				// 扩展字段中补充uuid
				if (!TextUtils.isEmpty(mNormalCollectorCfg.getExtensions())) {
					JSONObject mJSONObject = new JSONObject(mNormalCollectorCfg.getExtensions());
					mJSONObject.put("uuid", mUUid);
					Result.Extensions = mJSONObject.toString();
				} else {
					Result.Extensions = "";
				}
			} catch (JSONException e) {
				// On malformed extension text, Result.Extensions stays null because ResultObj was
				// just created, and the record is still built.
				e.printStackTrace();

			}

			Context.SessionID = sessionId;
			Context.ModuleID = mNormalCollectorCfg.getModuleId();
			Context.PlatformID = mCommon.getPlatformId();
			Context.AppID = mCommon.getAppId();
			// The app version comes from LogCacheUtils using the Context, not from
			// Common.getAppVersion.
			Context.AppVersion = LogCacheUtils.getAppNameAndVersion(mContext);

			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			this.Logger = dateFormat.format(date);
			// Must run after Context is created above, since copyTelInfo writes into it. It also
			// needs a non-null mContext, because it asks that context for system services.
			copyTelInfo(mContext);

			Log.w("LogObject", Context.toString());
		}

		return isOK;
	}

	/**
	 * Fills the remaining ContextObj fields from system services. OS joins model and release with
	 * no separator before "android"; for example, model M1 on release 10 gives "M1android 10".
	 * DeviceManger.init is called with this context and TelephonyManager, so each record repoints
	 * the shared DeviceManger state, while ids it already cached are reused.
	 */
	private void copyTelInfo(Context context) {
		// tm serves both the device-id lookup and the carrier code below.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		// The display's pixel width and height later form Resolution as width x height; for
		// example, 720 by 1280 gives "720x1280".
		Display display = wm.getDefaultDisplay();

		// 客户端sdk版本
		Context.SdkVersion = CollectorConfig.SDK_VERSION;
		// sdk类型
		Context.SdkType = "13";
		// 屏幕宽度px
		Context.ScreenWidth = "";
		// 屏幕高度
		Context.ScreenHeight = "";
		// 操作系统
		Context.OS = Build.MODEL + "android " + Build.VERSION.RELEASE;

		// 浏览器
		Context.Browser = "";
		// IP 地址
		String ip = NetworkUtil.getLocalIpAddress(context);
		// IP holds one element, whatever NetworkUtil returns for this context. DeviceID below
		// takes DeviceManger's three-element array of Android ID, IMEI and MAC.
		Context.IP = new String[] { ip };
		// 域名 主域名字符串
		Context.URL = "";
		// 唯一设备id,格式 json数组
		Context.DeviceID = DeviceManger.init(context, tm).getDeviceId();

		// 屏幕宽x屏幕高 单位像素
		Context.Resolution = display.getWidth() + "x" + display.getHeight();
		// 是否越狱
		Context.PrisonBreak = "";
		// 是否破解
		Context.Crack = "";
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		connectMgr.getActiveNetworkInfo();

		// The carrier is chosen from the SIM operator code. 46000, 46002 and 46007 map to
		// MOBILE_YD, 46001 to MOBILE_LT and 46003 to MOBILE_DX. Any other non-empty code maps to
		// MOBILE_OTHER, and null or empty maps to MOBILE_EMPTY.
		String providerId = tm.getSimOperator();
		if (!TextUtils.isEmpty(providerId)) {
			if (providerId.equals("46000") || providerId.equals("46002")
					|| providerId.equals("46007")) {
				Context.ServiceProvider = CollectorConfig.MOBILE_YD;
			} else if (providerId.equals("46001")) {
				Context.ServiceProvider = CollectorConfig.MOBILE_LT;
			} else if (providerId.equals("46003")) {
				Context.ServiceProvider = CollectorConfig.MOBILE_DX;
			} else {
				Context.ServiceProvider = CollectorConfig.MOBILE_OTHER;
			}
		} else {
			Context.ServiceProvider = CollectorConfig.MOBILE_EMPTY;
		}
		// NetworkingWay is a one-element array holding NetworkUtil's state string.
		Context.NetworkingWay = new String[] { NetworkUtil
				.getNetworkState(context) };
		Context.Extensions = "";
	}

	/**
	 * Returns the fileDir of each attachment listed under attachmentInfo in Result.Extensions; for
	 * example, {"attachmentInfo":[{"fileDir":"/a"},{"fileDir":"/b"}]} gives ["/a", "/b"]. The
	 * result is an empty list, not null, when Result or its extensions are empty, the key is
	 * absent, or parsing throws.
	 */
	public ArrayList<String> getExtensions() {
		ArrayList<String> attachmentInfo = new ArrayList<String>();
		String tempExtension = "";
		if (Result != null) {
			tempExtension = Result.Extensions;
		}
		if (!TextUtils.isEmpty(tempExtension)) {
			try {
				JSONObject jsonObject = new JSONObject(tempExtension);
				// optString turns an array value into its JSON text, which Gson then parses as a
				// list of AttachmentItemObj.
				String attachment = jsonObject.optString("attachmentInfo", "");
				
				if(!TextUtils.isEmpty(attachment)) {
					Type type = new TypeToken<ArrayList<AttachmentItemObj>>() {
					}.getType();
					ArrayList<AttachmentItemObj> attachmentList = new Gson().fromJson(
							attachment, type);
					if(attachmentList != null) {
						for (AttachmentItemObj attachmentItemObj : attachmentList) {
							attachmentInfo.add(attachmentItemObj.fileDir);
						}
					}
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return attachmentInfo;
	}
	
	public String getUid() {
		// Returns "" when Actor is missing, as after parsing JSON with no Actor key; UserID itself
		// may still be null.
		return null == Actor?"":Actor.UserID;
	}

	@Override
	public String toString() {
		return "LogObject [Actor=" + Actor + ", Event=" + Event + ", Object="
				+ Object + ", Result=" + Result + ", Context=" + Context
				+ ", Timestamp=" + Timestamp + ", InputData=" + InputData
				+ ", Stored=" + Stored + ", Version=" + Version + "]";
	}

	public String getLogger() {
		// Null until initInfo or setLogger assigns it, or until parsed JSON supplies a Logger key.
		return Logger;
	}

	public void setLogger(String logger) {
		this.Logger = logger;
	}

	/**
	 * Shape of an attachment payload. uuid is static, so all instances share it and Gson's default
	 * serialization skips it, while attachmentInfo holds the items.
	 */
	public static class AttachmentObj implements Serializable {
		private static final long serialVersionUID = -1499133015681582482L;
		public static String uuid;
		public ArrayList<AttachmentItemObj> attachmentInfo;
	}
	
	/**
	 * One attachment entry. getExtensions reads only fileDir, which Gson fills from the JSON key
	 * of the same name.
	 */
	public static class AttachmentItemObj implements Serializable {
		private static final long serialVersionUID = -5078894170880462761L;
		public String fileDir;
		@Override
        public String toString() {
	        return "[fileDir=" + fileDir + "]";
        }
	}
}
