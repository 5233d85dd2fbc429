/*
 * A string message under code -61433 whose payload is "true" or "false". doesItSupport treats
 * anything except exactly "true" as false.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataString;

public class Data_DoesItSupportCloudIME_Reply extends NetDataString {

	public Data_DoesItSupportCloudIME_Reply() {
		super(-61433);
	}

	public Data_DoesItSupportCloudIME_Reply(boolean doesit) {
		super(-61433, doesit ? "true" : "false");
	}

	public boolean doesItSupport() {
		return "true".equals(this.toString());
	}

}
