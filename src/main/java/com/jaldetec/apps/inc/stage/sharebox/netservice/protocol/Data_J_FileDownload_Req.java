/*
 * JSON request with version 0 and a fixed id, carrying a target path and a source URL under keys
 * that contain spaces. Each key is written only when its argument is non-null, and its getter
 * returns null when the key is absent.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import org.json.JSONException;

public class Data_J_FileDownload_Req extends Data_J {
	static final String KEY_SOURCE_URL = "source url";
	static final String KEY_TARGET_PATH = "target path";
	public Data_J_FileDownload_Req(String targetPath, String sourceURL) {
		super(0, 620756992);
		try {
			if(targetPath != null) {
				mObj.put(KEY_TARGET_PATH, targetPath);
			}
			if(sourceURL != null) {
				mObj.put(KEY_SOURCE_URL, sourceURL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getTargetPath() {
		try {
			return mObj.getString(KEY_TARGET_PATH);
		} catch (JSONException e) {
			return null;
		}
	}
	public String getSourceURL() {
		try {
			return mObj.getString(KEY_SOURCE_URL);
		} catch (JSONException e) {
			return null;
		}
	}
	
}
