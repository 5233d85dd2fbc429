/*
 * String reply using the request's type constant; getIMEID returns the carried string through the
 * inherited toString.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataString;

public class Data_GetCurrentIME_Reply extends NetDataString {
	public Data_GetCurrentIME_Reply() {
		super(-61434);
	}
	public Data_GetCurrentIME_Reply(String IMEID) {
		super(-61434, IMEID);
	}
	public String getIMEID() {
		return toString();
	}
}
