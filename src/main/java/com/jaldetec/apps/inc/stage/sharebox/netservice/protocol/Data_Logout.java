/*
 * Empty-bodied message, identified only by its type constant.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_Logout extends NetDataEmpty {

	public Data_Logout() {
		super(-65523);
	}
}
