/*
 * Wraps a JSONObject holding an integer version and a request id, and converts it to and from raw
 * bytes with the platform default charset. Parse failures do not throw. The byte constructor falls
 * back to version 0 and id 0, the getters return 0, and fromBytes returns false while keeping the
 * previous object. Subclasses add their own keys to the shared mObj.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-based request data. Each request carries a version field
 * and an ID identifying the request type.
 */
public class Data_J {

	protected JSONObject mObj;
	protected static final String KEY_VERSION = "version";
	protected static final String KEY_ID = "id";
	
	public Data_J(int version, int id) {
		mObj = new JSONObject();
		try {
			mObj.put(KEY_VERSION, version);
			mObj.put(KEY_ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Data_J(byte[] jdata) {
		try {
			mObj = new JSONObject(new String(jdata));
		} catch (JSONException e) {
			e.printStackTrace();
			mObj = new JSONObject();
			try {
				mObj.put(KEY_VERSION, 0);
				mObj.put(KEY_ID, 0);
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
	
	public int getID() {
		try {
			return mObj.getInt(KEY_ID);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public int getVersion() {
		try {
			return mObj.getInt(KEY_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public boolean fromBytes(byte[] jdata) {
		try {
			mObj = new JSONObject(new String(jdata));
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	public byte[] toBytes() {
		return mObj.toString().getBytes();
	}
}
