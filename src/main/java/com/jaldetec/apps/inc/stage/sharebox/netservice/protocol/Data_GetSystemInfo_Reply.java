/*
 * Carries thirteen device properties as an ordered string list, under the same type constant as
 * the request. The full constructor stores eleven strings followed by the screen width and height
 * as decimal text. Each getter reads a fixed index, so the argument order and the getter indices
 * must stay in step. The no-argument constructor passes only the type constant.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataStrings;

public class Data_GetSystemInfo_Reply extends NetDataStrings {

	public Data_GetSystemInfo_Reply() {
		super(252641280);
	}
	public Data_GetSystemInfo_Reply(String board, String brand, String device, String hardware, 
			String id, String manufacturer, String model, String product, String releaseVersion, 
			String sdkVersion, String user, int screenWidth, int screenHeight) {
		super(252641280);
		setStrings(board, brand, device, hardware, 
				id, manufacturer, model, product, releaseVersion, 
				sdkVersion, user, String.valueOf(screenWidth), String.valueOf(screenHeight));
	}
	
	public String getBoard() {
		return getString(0);
	}
	public String getBrand() {
		return getString(1);
	}
	public String getDevice() {
		return getString(2);
	}
	public String getHardware() {
		return getString(3);
	}
	public String getID() {
		return getString(4);
	}
	public String getManufacturer() {
		return getString(5);
	}
	public String getModel() {
		return getString(6);
	}
	public String getProduct() {
		return getString(7);
	}
	public String getReleaseVersion() {
		return getString(8);
	}
	public String getSDKVersion() {
		return getString(9);
	}
	public String getUser() {
		return getString(10);
	}
	/**
	 * Neither screen getter catches NumberFormatException, so a missing or non-numeric entry at
	 * index 11 or 12 throws rather than returning 0.
	 */
	public int getScreenWidth() {
		return Integer.valueOf(getString(11));
	}
	public int getScreenHeight() {
		return Integer.valueOf(getString(12));
	}
}
