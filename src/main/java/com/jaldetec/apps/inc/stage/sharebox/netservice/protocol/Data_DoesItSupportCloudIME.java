/*
 * An empty-payload query message built with code -61433, which its reply class also uses.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_DoesItSupportCloudIME extends NetDataEmpty {
	public Data_DoesItSupportCloudIME() {
		super(-61433);
		return;
	}
}
