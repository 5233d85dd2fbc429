package com.iflytek.opensdk.zhkt;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UmengClient {
		private static Context mContext;

		/**
		 * Must be called before any sendEvent, because sendEvent passes mContext to MobclickAgent
		 * and would otherwise pass null.
		 */
		public static void setContext(Context con, String other) {
			mContext = con;
			MobclickAgent.onProfileSignIn(other);
		}
		
		/**
		 * 利用Umeng进行数据统计，发送事件到服务端
		 * msgId，       事件ID void         
		 * k_v，         事件参数 void
		 * **/
		private static void sendEvent(String msgID, Map<String, String> k_v) {
			// Null and empty maps both go to the form without parameters, so an event whose key
			// and value arrays did not match still gets counted, only without its parameters.
			if (k_v == null || k_v.size() == 0) {
				//当告诉服务器统计数据时调用。
				MobclickAgent.onEvent(mContext, msgID);//发送事件
			} else {
				MobclickAgent.onEvent(mContext, msgID, k_v);
			}
			
			/**日志记录**/
			Log.e("umeng-sendevent:", "msgId:" + msgID + ", args:"+ mapToString(k_v));	
		}

		/***
		 * map数据转换为String类型数据
		 * map,         参数列表 Map<String, String>    
		 * return       参数列表信息 String              
		 **/
		private static String mapToString(Map<String, String> map) {
			String guide = "";
			// A null map gives an empty string, so the log line never shows "null".
			if (map == null) {
				return guide;
			}
			
			Set<String> keys = map.keySet();
			StringBuffer sb = new StringBuffer();
			for (String key : keys) {
				// Pairs are joined with no separator and in HashMap order, so the text is only for
				// reading in the log.
				sb.append(key + ":" + map.get(key));
			}
			guide = sb.toString();
			return guide;
		}

		/***
		 * 利用Umeng进行数据统计，不带参数的情况
		 * msgId,       需要发送的ID String
		 **/
		public static void sendEvent(String msgID) {
			// Null arrays make createMap return an empty map, which sendEvent sends as an event
			// with no parameters.
			sendEvent(msgID, null, null);
		}

		/***
		 * 利用Umeng进行数据统计，多个参数发送情况
		 * msgId,  需要发送的ID String
		 * msg_k,  参数ID String[]        
		 * msg_v,  参数数值 String[]
		 **/
		public static void sendEvent(String msgID, String[] msg_k, String[] msg_v) {	
			sendEvent(msgID, createMap(msg_k, msg_v));
		}
		
		//***利用Umeng进行数据统计，单个参数发送情况***
		//msgId,  需要发送的ID String
		//key,    参数ID String
		//value,  参数数值 String
		public static void sendEvent2(String msgID, String key, String value) {	
			sendEvent(msgID, new String[]{ key }, new String[]{ value });
		}
		
		/***
		 * 创建MAP
		 * msg_k, key参数集合 String[]
		 * msg_v, value参数集合 String[]
		 * return    Map集合 Map<String, String> 
		 */
		private static Map<String, String> createMap(String[] msg_k, String[] msg_v){
			Map<String, String> map_ekv = new HashMap<String, String>();
			// When either array is null or the lengths differ, every parameter is dropped rather
			// than only the unmatched ones; a repeated key keeps its last value.
			if (msg_k != null && msg_v != null && msg_k.length == msg_v.length) {
				for (int i = 0; i < msg_k.length; i++) {
					map_ekv.put(msg_k[i], msg_v[i]);
				}
			}
			return map_ekv;
		}
}
