/*
 * An empty-payload message with code -65535 that carries the key passed to its constructor.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_FinishAppInfoTransReply extends NetDataEmpty {

	public Data_FinishAppInfoTransReply(int key) {
		super(-65535);
		super.setKey(key);
	}

}
