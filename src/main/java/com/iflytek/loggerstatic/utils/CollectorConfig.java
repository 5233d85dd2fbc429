/*
 * Holds the collector's shared settings as static fields: service endpoints, request parameter
 * values, timing and size thresholds, codes for carrier and network type, and paths under external
 * storage. Most fields are non-final, so any code can change them at runtime. The three upload
 * URLs are built from BASE_URL once, during class initialization, so a later change to BASE_URL
 * does not reach them. The storage paths are likewise resolved once, when the class first loads.
 */
package com.iflytek.loggerstatic.utils;

import android.os.Environment;

import java.io.File;

public class CollectorConfig {

	/**
	 * Has no initializer, so it stays null until something assigns it.
	 */
	public static String LOG_PKG_NAME;

	/** 文件的长度最大为1000 */
	public static final int MAX_FILE_LENGTH = 1000;

	/** 服务器地址 + string 域名地址 */
	public static String LINK_URL = "http://log.example";

	/** 获取uid和sessionId的地址 **/
	public static String ATTACHMENT_TIME_URL = "http://api.example/attach/config";

	/** baseurl **/
	public static String BASE_URL = "http://api.example/api?format=json&version=2.0&appkey=YOUR_APP_KEY";

	/** callback url **/
	public static String CALL_BACK_URL = "http://api.example/attach/callback?";

	/**
	 * BASE_URL already carries a query string, so the method parameter is joined with & rather
	 * than ?.
	 */
	public static String UPLOAD_PREPARE_URL = BASE_URL
			+ "&method=pan.batchupload.prepare";

	/** 上传文件通知的url **/
	public static String UPLOAD_AFTER_URL = BASE_URL
			+ "&method=pan.file.upload.complete";

	/** 获取斩片token的url **/
	public static String TOKEN_GET_URL = BASE_URL
			+ "&method=pan.chunk.token.get";

	/** 参数中的cmd **/
	public static String PARAMA_CMD = "statsdklog";

	/** 参数中的logver **/
	public static String PARAMA_LOGVER = "1.0.1";

	/** 协议版本 */
	public static String PROTOCOL_VERSION = "1.0";

	/** 发送失败后的时间间隔15分钟 */
	public static final long FAILURE_SLEEP_TIME_ = 1000 * 60 * 15;

	/** sdk版本 */
	public static String SDK_VERSION = "1.2";

	/** sdk版本码 */
	public static int SDK_CODE = 6;

	/** 发送日志的时间间隔 */
	public static long SEND_LOG_DUR = 1000 * 60 * 10;

	/** 发送日志的日志大小 */
	public static long SEND_LOG_SIZE = 200 * 1024;// 200k

	/** 中间件 **/
	public static HashParam HP_LINK_PARAM = new HashParam();

	/** 取消标识 **/
	public static String CANCEL_TAG = "cancel_tag";

	/** mobile 类型 **/
	public static String MOBILE_LT = "10";
	/**
	 * The carrier codes reuse the string values 10 to 13 that the network codes below also use, so
	 * a value alone does not show which kind it is.
	 */
	public static String MOBILE_YD = "11";
	public static String MOBILE_DX = "12";
	public static String MOBILE_OTHER = "13";
	public static String MOBILE_EMPTY = "";

	/** network 类型 **/
	public static String NETWORK_2G = "10";
	public static String NETWORK_3G = "11";
	public static String NETWORK_4G = "12";
	public static String NETWORK_WIFI = "13";
	/**
	 * NETWORK_OTHER is 15; no field here takes 14.
	 */
	public static String NETWORK_OTHER = "15";

	/** SessionId的保存路径 **/
	public static String SESSIONID_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "IFlyLogger" + File.separator + "sessionId.txt";

	/** SessionId的保存目录 **/
	public static String SESSIONID_ROOT = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "IFlyLogger";

	/** 保存日志的位置 **/
	public static String LOG_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "iflytek_log_new2" + File.separator;

	/** 上次发送的时间 **/
	public static String SEND_TIME_LOG = "send_time_log";

	/** 本地存放的sdk 版本码 **/
	public static String SDK_CODE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "IFlyLogger" + File.separator + ".code";

	/** SessionId的有效时长45分钟 **/
	public static final long SESSIONID_TIME = 45 * 60 * 1000;
}
