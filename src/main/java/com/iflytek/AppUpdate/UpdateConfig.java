/*
 * Holds the settings for fetching an app update: whether downloads are limited to Wi-Fi, the
 * folder the apk is saved in, the server address to query, and whether only a notification is
 * shown. The constructor fills in defaults, limiting downloads to Wi-Fi and using an appUpdate
 * folder under external storage. It takes the server address from a config.txt file at the
 * external storage root when that file yields text, and a built-in address otherwise. Any value
 * can be replaced later through the setters.
 */
package com.iflytek.AppUpdate;

import android.os.Environment;
import android.util.Log;

import com.iflytek.AppUpdate.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;

public class UpdateConfig {
	private boolean onlyWifi; // only download apk update in wifi.
	private String fileSavePath; // the apk save path
	private String updateServerUrl; // the server url.
    private boolean isOnlyNotification; //only show notification to download apk,donot show dialog.

	public UpdateConfig(){
		onlyWifi = true;
		fileSavePath = Environment.getExternalStorageDirectory()+"/appUpdate";
		// An empty result from readServerUrl, which includes a missing or unreadable file, selects
		// the built-in address. Otherwise the file's text becomes the address exactly as read,
		// with no trimming.
		updateServerUrl = StringUtils.isEmpty(readServerUrl())?"http://update.vendor.example/product/json" : readServerUrl();
	}
	
	public boolean isOnlyWifi() {
		return onlyWifi;
	}
	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}
	public String getFileSavePath() {
		return fileSavePath;
	}
	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}
	public String getUpdateServerUrl() {
        // The address is logged at error level each time it is read.
        Log.e("URL",updateServerUrl);
		return updateServerUrl;
	}
	public void setUpdateServerUrl(String updateServerUrl) {
		this.updateServerUrl = updateServerUrl;
	}

    public boolean isOnlyNotification() {
        return isOnlyNotification;
    }

    public void setIsOnlyNotification(boolean isOnlyNotification) {
        this.isOnlyNotification = isOnlyNotification;
    }

    /**
     * Returns the whole of config.txt decoded with the platform default charset, or "" when the
     * file does not exist. Any exception while reading is swallowed, leaving whatever res held at
     * that point.
     */
    private static String readServerUrl() {
        String path = Environment.getExternalStorageDirectory() + "/config.txt";
        File file = new File(path);
        if (!file.exists())
            return "";
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            // The buffer is sized from available(), which for a local file is normally the number
            // of remaining bytes.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer);
        } catch (Exception e) {
        } finally {
            try {
                fin.close();
            } catch (Exception e) {
            }
        }
        return res;
    }
}
