/*
 * Empty-bodied request, identified only by its type constant.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_GetCurrentIME extends NetDataEmpty {

	public Data_GetCurrentIME() {
		super(-61434);
	}
}
