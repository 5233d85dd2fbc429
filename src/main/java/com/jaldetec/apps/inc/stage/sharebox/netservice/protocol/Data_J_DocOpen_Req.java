/*
 * JSON request with version 0, a fixed id and an optional "url" key; the key is left out when url
 * is null, and getURL then returns null.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import org.json.JSONException;

public class Data_J_DocOpen_Req extends Data_J {
	static final String KEY_URL = "url";
	public Data_J_DocOpen_Req(String url) {
		super(0, 620756993);
		if(url != null) {
			try {
				mObj.put(KEY_URL, url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public String getURL() {
		try {
			return mObj.getString(KEY_URL);
		} catch (JSONException e) {
			return null;
		}
	}
}
