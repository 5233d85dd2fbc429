/*
 * An empty-payload message with code -65535 that carries the caller's key.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_AppInfoRequest extends NetDataEmpty {

	public Data_AppInfoRequest(int key) {
		super(-65535);
		super.setKey(key);
	}
}
