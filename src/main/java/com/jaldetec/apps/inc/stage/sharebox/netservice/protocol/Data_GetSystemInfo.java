/*
 * Empty-bodied request that shares its type constant with its reply.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_GetSystemInfo extends NetDataEmpty {

	public Data_GetSystemInfo() {
		super(252641280);
	}
}
