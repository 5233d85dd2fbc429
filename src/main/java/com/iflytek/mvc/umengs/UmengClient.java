/*
 * Sends analytics events through MobclickAgent with a context held in static fields; setContext
 * stores the context every later event is sent with and signs the user profile in, so it is meant
 * to run before any event.
 */
package com.iflytek.mvc.umengs;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 向友盟上传数据
 *
 */
public class UmengClient {
	private static Context mContext;
	private static String mUserId;
	private static String mDeviceName;


	public static void setContext(Context context, String userid, String devicename) {
		mContext = context;
		mUserId = userid;
		mDeviceName = devicename;
		MobclickAgent.onProfileSignIn(userid);
	}

	private static void sendEvent(String msgID, Map<String, String> k_v){
		MobclickAgent.onEvent(mContext, msgID, k_v);
	}

	public static void sendEvent(String msgID) {
		// Null arrays make createMap return an empty map, so the event is sent with no attributes.
		sendEvent(msgID, null, null);
	}

	public static void sendEvent(String msgID, String[] keys, String[] values) {
		Map<String, String> map = createMap(keys, values);
		sendEvent(msgID, map);
	}

	/**
	 * Pairs keys[i] with values[i]; a null array or a length mismatch gives an empty map rather
	 * than a partial one, e.g. two keys with one value yields {}.
	 */
	public static Map<String, String> createMap(String[] keys, String[] values) {
		Map<String, String> map_ekv = new HashMap<String, String>();
		if (keys != null && values != null && keys.length == values.length) {
			for (int i = 0; i < keys.length; i++)
				map_ekv.put(keys[i], values[i]);
		}
		return map_ekv;
	}

}
