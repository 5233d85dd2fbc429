package com.jaldetec.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the stable port of a net manager in SharedPreferences.
 */
class NetResurrection {
	//---------------------------------------------------------------------------
	// Variables.
	//---------------------------------------------------------------------------
	private static final String TAG = "NetResurrection";
	/**
	 * Each preference file holds one port under this key.
	 */
	private static final String KEY_PORT = "key:port";
	private Object mSync;
	private Context mContext;
	//---------------------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------------------
	/**
	 * Context is needed by SharedPreferences.
	 * You should call <code>resetNetResurrection();</code> if you want to close
	 * a NetManager and <b>create new one</b>.
	 * @param context
	 */
	public NetResurrection(Context context){
		mContext = context;
		mSync = new Object();
	}
	
	//---------------------------------------------------------------------------
	// Operations.
	//---------------------------------------------------------------------------
	/**
	 * Register the port of the net manager.
	 * @param name
	 * @param uid
	 * @param svcid
	 * @param port The port of socket we want to register.
	 */
	public void admit(String name, String uid, String svcid, int port){
		synchronized (mSync) {
			SharedPreferences sp = getSharedPrefereces(name, uid, svcid);
			SharedPreferences.Editor edt = sp.edit();
			edt.putInt(KEY_PORT, port);
			edt.commit();
		}
	}
	/**
	 * Get the registered stable port.
	 * @param name
	 * @param uid
	 * @param svcid
	 * @return
	 * 		The registered port, or 0 if there is no valid one.
	 */
	public int resurrect(String name, String uid, String svcid){
		int result = 0;
		synchronized (mSync) {
			SharedPreferences sp = getSharedPrefereces(name, uid, svcid);
			result = sp.getInt(KEY_PORT, 0);
			// Check value.
			if(result < 1024 || result > 65535){
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Give up the register.
	 * @param name
	 * @param uid
	 * @param svcid
	 */
	public void giveUp(String name, String uid, String svcid){
		synchronized (mSync) {
			SharedPreferences sp = getSharedPrefereces(name, uid, svcid);
			SharedPreferences.Editor edt = sp.edit();
			// Clear all register information.
			edt.clear();
			edt.commit();
		}
	}
	
	//---------------------------------------------------------------------------
	// Helper.
	//---------------------------------------------------------------------------
	/**
	 * SharedPreferences are used as a database.
	 * @param name
	 * @param uid
	 * @param svcid
	 * @return
	 */
	private SharedPreferences getSharedPrefereces(String name, String uid, String svcid){
		if(name == null){
			name = "";
		}
		if(uid == null){
			uid = "";
		}
		if(svcid == null){
			svcid = "";
		}
		// Null parts become empty, so a null name and an empty name share one file. Example: name
		// "a", uid null, svcid "s" gives "NetResurrection:a::s".
		String spName = TAG + ":" + name + ":" + uid + ":" + svcid;
		return mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
}
