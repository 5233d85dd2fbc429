/*
 * Sends the licensing requests for this device and keeps its remaining licence time up to date.
 * The requests check, bind and unbind the device for a user, get a free licence, buy a plan and
 * poll the payment status. Most request URLs are the configured base from setContext's context,
 * plus a service path and a query holding an AES-encrypted, URL-encoded code made from the IMEI
 * and MAC. upDateRemainTime drives the main flow: it asks the server, writes the remaining time
 * and bind state into MircoGlobalVariables, and saves a successful answer in SharedPreferences.
 * When there is no network or the host cannot be resolved, it falls back to that saved answer two
 * seconds later, and the static flags mNetUpdated and mupdating are shared between the network
 * callback and that delayed check.
 */
package com.iflytek.real.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.iflytek.elpmobile.http.HttpClientHandler.HttpCallBack;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.mcv.app.BaseGridActivity;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.real.net.httpreq.TiKuHttpReqHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// 检查授权类
public class CheckCountUtils {

	public static String BASE_PAY_IP = "http://203.0.113.10:85/"; // 支付ip

	/**
	 * Shared lock that serialises URL building and the send call across the request methods below.
	 */
	static Object sycObject = new Object();

	// 查询用户授权
	public static final String ID_USER_AUTHOR = "Netease/KKUser-isUserAuth";

	// 绑定设备
	public static final String AUTHUSERDEVICE = "Netease/KKUser-authUserDevice";

	// 解绑设备
	public static final String UN_AUTHUSERDEVICE = "Netease/KKUser-unauthUserDevice";

	// 免费获取授权码
	public static final String FREE_PAY = "Netease/KKUser-authUser";

	// 加密key
	public static final String ENCRYPTKEY = "ENCRYPT_KEY_HERE";

	/**
	 * Must be called before any request: getConfigUrl, the network check and getDeviceCode all
	 * read mContext, and getDeviceCode casts it to Activity when it has to reload device info.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	private static Context mContext = null;

	/**
	 * 购买套餐的url
	 */
	public static final String PAY_ORDER = "Netease/KKUser-AddPayOrder";
	/**
	 * 支付状态的url
	 */
	public static final String PAYSTATUS = "Netease/KKUser-getPayStatus";
	/**
	 * 拉取套餐
	 */
	public static final String GET_USER_CARD = "Netease/KKUser-getUserCard";

	/**
	 * Set once a network answer has been handled; the delayed offline check skips itself when it
	 * is set, so a server reply that arrives within two seconds wins over the stored value.
	 */
	private static boolean mNetUpdated = false;

	/**
	 * While true, upDateRemainTime returns at once; its completion paths reset it to false.
	 */
	private static boolean mupdating = false;

	private static boolean mReadFromLocal = false;

	/**
	 * url decode utf-8
	 */
	private static String urldcode(String url) {
		String result = url;
		// On UnsupportedEncodingException the input is returned unchanged, though every Java
		// platform must support UTF-8.
		try {
			result = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * url encode utf-8
	 */
	private static String urlencode(String url) {
		String result = url;
		try {
			result = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	// 查询付款配置
	public static void checkBuypolicy(HttpCallBack call) {
		synchronized (sycObject) {
			// No query string: the buying policy is fetched without parameters.
			String loginUrl = TiKuHttpReqHandler.getConfigUrl(mContext)
					+ GET_USER_CARD;
			HttpClient.getInstance().sendRequestUrl(null, loginUrl, call);
		}
	}

	// 检查授权
	public static void checkLicese(String userid, String im, String mac,
			HttpCallBack call) {
		synchronized (sycObject) {
			// The im and mac arguments do not go into the URL; the device code comes from OSUtils
			// through getDeviceCode, and the device name is sent as mInfo.
			HttpClient
					.getInstance()
					.sendRequestUrl(
							null,
							TiKuHttpReqHandler.getConfigUrl(mContext)
									+ ID_USER_AUTHOR
									+ String.format("?userId=%s&code=%s&mInfo=%s", userid,
											getDeviceCode(),OSUtils.getDevicName()), call);
		}
	}

	public static String getCheckLicese(String userid) {
		synchronized (sycObject) {
			// Same query as checkLicese, but on the MircoGlobalVariables base URL, and returned
			// for the caller to send instead of being sent here.
			String CheckLiceseURL = MircoGlobalVariables.getMircoUrl()
					+ ID_USER_AUTHOR
					+ String.format("?userId=%s&code=%s&mInfo=%s", userid,
											getDeviceCode(),OSUtils.getDevicName());
			return CheckLiceseURL;
		}
	}
	
	/**
	 * Called when an update ends, with null, or with a CallBackParam naming the bound user when
	 * the server reports the device bound to someone else.
	 */
	public interface UpdateRemainFinishInterface{
		public void updateFinish(CallBackParam param);
	}
	
	/**
	 * 脱网处理
	 * @param uid
	 */
	public static void checkOffLineLicese(final String uid,final UpdateRemainFinishInterface updateFinishCall) {
		// new Handler() binds to the calling thread's Looper, so the caller must be on a thread
		// that has one, and the runnable runs on that thread after 2000 ms.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				
				if(mNetUpdated){
					return;
				}
				
				String localResult = getAuthorization(uid);
				ManageLog.E("checkLicese", "登录从本地获取授权信息");
				if (localResult!= null) {
					try {
						JSONObject authobj = new JSONObject(localResult);
						String licentime = authobj.getString("licentime");
						// licentime is an absolute end time in milliseconds, as saved after a
						// successful check; a value 3,600,000 ahead of now gives a remaining time
						// of 3,600,000 (one hour), and a past value gives a negative one.
						Long shouquantime = Long.parseLong(licentime);
						MircoGlobalVariables.setRemainUseTime(shouquantime
								- System.currentTimeMillis());
						MircoGlobalVariables.setIsBindOther(false);
						mupdating = false;
						if (updateFinishCall!= null) {
							updateFinishCall.updateFinish(null);
						}
					} catch (JSONException e) {
						ManageLog.Exception(e);
						// A stored entry that is not valid JSON or lacks licentime counts as
						// unlicensed (-1).
						MircoGlobalVariables.setRemainUseTime(-1);
						mupdating = false;
						if (updateFinishCall!= null) {
							updateFinishCall.updateFinish(null);
						}
					}
				} else {
					// With no entry saved for this uid, the device is treated as unlicensed.
					MircoGlobalVariables.setRemainUseTime(-1);
					mupdating = false;
					if (updateFinishCall!= null) {
						updateFinishCall.updateFinish(null);
					}
				}
				
			}
		}, 2000);
	}

	public static void bindDevice(String uid, String im, String mac,
			HttpCallBack call) {
		synchronized (sycObject) {
			// Binds this device's code to uid, sending the device name as mInfo just as
			// checkLicese does.
			HttpClient.getInstance().sendRequestUrl(
					null,
					TiKuHttpReqHandler.getConfigUrl(mContext)
							+ AUTHUSERDEVICE
							+ String.format("?userId=%s&code=%s&mInfo=%s", uid,
											getDeviceCode(),OSUtils.getDevicName()), call);
		}
	}
	
	public static void unbinddevice(String uid, String im, String mac,
			HttpCallBack call) {
		synchronized (sycObject) {
			// Unbinding sends only userId and code, without mInfo.
			HttpClient.getInstance().sendRequestUrl(
					null,
					TiKuHttpReqHandler.getConfigUrl(mContext)
							+ UN_AUTHUSERDEVICE
							+ String.format("?userId=%s&code=%s", uid,
									getDeviceCode()), call);
		}
	}
	
	/**
	 * 获取免费的授权码
	 */
	public static void freePayLicense(String userId,String cardId, HttpCallBack call) {
		synchronized (sycObject) {
			synchronized (sycObject) {
				// Asks for a licence on cardId without payment, identifying the device the same
				// way as binding.
				HttpClient.getInstance().sendRequestUrl(
						null,
						TiKuHttpReqHandler.getConfigUrl(mContext)
								+ FREE_PAY
								+ String.format("?userId=%s&cardId=%s&code=%s&mInfo=%s",
										userId,cardId,getDeviceCode(),OSUtils.getDevicName()), call);
			}
		}
	}

	/**
	 * post 获取支付order
	 * 
	 * @param params
	 * @param call
	 */
	public static void buyLicese(RequestParams params, HttpCallBack call) {
		synchronized (sycObject) {
			String buyUrlString = TiKuHttpReqHandler.getConfigUrl(mContext)
					+ PAY_ORDER;
			// params is handed to the client together with the URL; the query-only calls above
			// pass null instead.
			HttpClient.getInstance().sendRequestUrl(params, buyUrlString, call);
		}
	}

	/**
	 * post 获取支付状态
	 * 
	 * @param params
	 * @param call
	 */
	public static void getPayStatus(RequestParams params, HttpCallBack call) {
		synchronized (sycObject) {
			String buyUrlString = TiKuHttpReqHandler.getConfigUrl(mContext)
					+ PAYSTATUS;
			HttpClient.getInstance().sendRequestUrl(params, buyUrlString, call);
		}
	}

	
	public static void saveResultOfSuceesion(String uid,String devCode,String licentime){
		// Gathers the current device details and stores them with the licence end time under uid;
		// screen is written as width*height, for example 1920*1080.
		String devicename = OSUtils.getDevicName();
		String im = OSUtils.getIMEIId();
		String mac = OSUtils.getDevicMac();
		String osversion = OSUtils.getDevicOsversion();
		String screen = String.valueOf(OSUtils.getScenceWidth()) + "*"
				+ String.valueOf(OSUtils.getScenceHeight());
		saveAuthorization(uid, devCode, devicename, im, mac,
				licentime, osversion, screen);
	}
	
	/**
	 * 保存授权信息
	 */
	private static void saveAuthorization(String userid, String devicekey,
			String devicename, String im, String mac, String licentime,
			String osversion, String screen) {
		// Mode 0 is Context.MODE_PRIVATE; there is one entry per user id holding a JSON object, so
		// saving again for the same uid replaces the old entry.
		SharedPreferences localsp = MircoGlobalVariables.getAppContext()
				.getSharedPreferences("autorzie_info", 0);
		SharedPreferences.Editor localEditor = localsp.edit();
		try {
			JSONObject value = new JSONObject();
			value.put("devicekey", devicekey);
			value.put("devicename", devicename);
			value.put("im", im);
			value.put("mac", mac);
			value.put("licentime", licentime);
			value.put("osversion", osversion);
			value.put("screen", screen);
			localEditor.putString(((String) userid), value.toString());

		} catch (Exception ex) {
			// A failed put is only logged; commit still runs, but nothing new is written for this
			// uid.
			Log.e("save Authorization info error", ex.toString() + "");
		}
		localEditor.commit();
	}

	private static String getAuthorization(String uid) {
		SharedPreferences localsp = MircoGlobalVariables.getAppContext()
				.getSharedPreferences("autorzie_info", 0);
		// Returns null when nothing was saved for uid, which checkOffLineLicese treats as no
		// licence.
		return localsp.getString(uid, null);
	}

	/**
	 * 将毫秒数换算成x天x时x分x秒
	 * 
	 * @param ms 毫秒数
	 * @return *天*时*分*秒
	 */
	private static String formatTime(long ms) {

		// Peels off days, hours, minutes and seconds in turn and pads values under 10 with a zero;
		// 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "01天01时01 分 01 秒".
		int ss = 1000;
		int mi = ss * 60;// 分钟
		int hh = mi * 60;//小时
		int dd = hh * 24;

		long day = ms / dd;
		long hour = (ms - day* dd) / hh;
		long minute = (ms - day* dd - hour * hh) / mi;
		long second = (ms - day* dd - hour * hh - minute * mi) / ss;
		long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		String strDay = day < 10 ? "0" + day + "" : day + "";
		String strHour = hour < 10 ? "0" + hour + "" : hour + "";
		String strMinute = minute < 10 ? "0" + minute + "" : minute + "";
		String strSecond = second < 10 ? "0" + second + "" : second + "";
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond + ""
				: milliSecond + "";
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond
				: strMilliSecond + "";
		return strDay + "天" + strHour + "时" + strMinute + " 分 " + strSecond
				+ " 秒";
	}
	
	public static String periodToString(Long millisecond){
		String str="0天";
		// Counts whole days by integer division, so 172,800,000 ms gives "2天", while anything
		// under a day, including -1 or a negative remaining time, gives "0天"; a null argument
		// fails on unboxing.
		long date=millisecond/(24*3600*1000);
		if(date>0){
			str= String.valueOf(date)+"天";
		}
		
		return str;
	}

	/**
	 * 获取设备码
	 */
	private static String getDeviceCode() {
		// When both identifiers are empty, device info is reloaded through the application's grid
		// activity, which requires mContext to be an Activity whose application is MyApplication.
		if (OSUtils.getIMEIId().isEmpty() && OSUtils.getDevicMac().isEmpty()) {
			BaseGridActivity mBaseGridActivity = ((MyApplication) ((Activity) mContext)
					.getApplication()).getGridActivityInstances();
			OSUtils.InitOs(mBaseGridActivity);
		}
		String im = OSUtils.getIMEIId();
		String mac = OSUtils.getDevicMac();
		String decode = "";
		try {
			// The text "imei,mac" is AES-encrypted with ENCRYPTKEY and then URL-encoded so it can
			// sit in a query string; on any exception the code stays empty.
			decode = EncryptUtil.aesEncrypt(im + "," + mac, ENCRYPTKEY);
			decode=urlencode(decode);
		} catch (Exception e) {
			ManageLog.Exception(e);
		}
		return decode;
	}



	public static void upDateRemainTime(final String uid, final Long date,final UpdateRemainFinishInterface updateFinishCall) {
		// Returns without doing anything while an update is marked as in progress.
		if(mupdating)return;
		synchronized (sycObject) {
			// Cleared before each attempt, so an earlier network answer does not suppress the
			// offline fallback that may be scheduled below.
			mNetUpdated=false;
			HttpCallBack httpCallBack = new HttpCallBack() {
				@Override
				public void success(String result) {
					ManageLog.Action("结果：result=" + result);
					try {
						JSONObject jb = new JSONObject(result);
						// Code 4006 ends the update as unlicensed and not bound elsewhere, without
						// reading data.
						if(jb.optInt("code")==4006){
							MircoGlobalVariables.setRemainUseTime(-1);
							MircoGlobalVariables.setIsBindOther(false);
							if (updateFinishCall!= null) {
								updateFinishCall.updateFinish(null);
							}
							mNetUpdated=true;
							mupdating = false;
							return;
						}
						// A missing data or deadLine field throws JSONException, which the catch
						// below handles as unlicensed.
						Object obj = jb.get("data");
						JSONObject jbdate = (JSONObject) obj;
						String code = jbdate.optString("code");
						String deadLine = (String) jbdate.get("deadLine");
						String binduser=null;
						if(!jbdate.isNull("mInfo")){
							binduser=(String) jbdate.get("mInfo");
						}
						// 时间返回为空时默认用传入的date进行赋值
						long searchdate = 0;
						// Takes the digits between the first "(" and the first ")" as an end time
						// in ms, so "x(5000)" gives 5000; any other form leaves 0.
						if (deadLine != null && deadLine.contains("(")) {
							int index1 = deadLine.indexOf("(");
							int index2 = deadLine.indexOf(")");
							searchdate = Long.parseLong(deadLine.substring(
									index1 + 1, index2));
						}
						// Only code 200 with msg "success" counts as licensed. A zero end time
						// falls back to the caller's date, which must then be non-null, and the
						// result is saved with the data code as the device key so the offline
						// check can use it later.
						if ((jb.optInt("code") == 200)
								&&(jb.optString("msg").equals("success"))) {
							// 请求成功后，将授权信息保存
							if (searchdate == 0)
								searchdate = date;
							MircoGlobalVariables.setRemainUseTime(searchdate
									- System.currentTimeMillis());
							MircoGlobalVariables.setIsBindOther(false);
							saveResultOfSuceesion(uid, code,String.valueOf(searchdate));
							if (updateFinishCall!= null) {
								updateFinishCall.updateFinish(null);
							}
						} else if (jb.optInt("code") == 40501) {
							// 40501表示设备已绑定其他用户
							if(binduser!=null){
								ManageLog.A("已绑定:", binduser);
							}
							// 40501 means the device is bound to another user; that user's mInfo,
							// possibly null, is passed back in CallBackParam.
							MircoGlobalVariables.setIsBindOther(true);
							MircoGlobalVariables.setRemainUseTime(-1);
							if (updateFinishCall!= null) {
								updateFinishCall.updateFinish(new CallBackParam(binduser));
							}
						} else {
							// Any other server code is treated as unlicensed.
							MircoGlobalVariables.setRemainUseTime(-1);
							if (updateFinishCall!= null) {
								updateFinishCall.updateFinish(null);
							}
						}
						mNetUpdated=true;
						mupdating = false;
					} catch (JSONException e) {
						ManageLog.Exception(e);
						MircoGlobalVariables.setRemainUseTime(-1);
						MircoGlobalVariables.setIsBindOther(false);
						if (updateFinishCall!= null) {
							updateFinishCall.updateFinish(null);
						}
						mupdating = false;
					}
				}

				@Override
				public void fail(String result) {
					// A host-name resolution failure is handled like having no network, by falling
					// back to the stored licence; any other failure counts as unlicensed.
					if(result.contains("resolve host")){
						checkOffLineLicese(uid,updateFinishCall);
					}else{
						MircoGlobalVariables.setRemainUseTime(-1);
						if (updateFinishCall!= null) {
							updateFinishCall.updateFinish(null);
						}
						mNetUpdated=true;
						mupdating=false;
					}
				}
			};
			// Without a network the server is not asked, and the stored licence is used after the
			// delay.
			if(!Utils.isNetworkAvailable(mContext)){
				checkOffLineLicese(uid,updateFinishCall);
			}else{
				checkLicese(uid, OSUtils.getIMEIId(), OSUtils.getDevicMac(),
					httpCallBack);
			}
			
		}
	}
	
	/**
	 * Carries the user the device is already bound to, taken from the server's mInfo; it may be
	 * null.
	 */
	public static class  CallBackParam{
		public  String bindedUser=null;
		public CallBackParam(String user){
			bindedUser=user;
		}
	}
	

}
