/*
 * An empty-payload message with code -61403 that carries the key passed to its constructor.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_FinishWifiInfoTrans_Ack extends NetDataEmpty {

	public Data_FinishWifiInfoTrans_Ack(int key) {
		super(-61403);
		super.setKey(key);
	}

}
