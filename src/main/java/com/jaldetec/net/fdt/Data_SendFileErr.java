/*
 * NetDataInteger with a fixed code whose integer is read back as the error code.
 */
package com.jaldetec.net.fdt;

import com.jaldetec.net.NetDataInteger;

class Data_SendFileErr extends NetDataInteger {

	Data_SendFileErr() {
		super(5361523);
	}
	Data_SendFileErr(int state) {
		super(5361523, state);
	}
	
	int getErrorCode() {
		return getInteger();
	}
}
