/*
 * NetDataFileHead with a fixed code, optionally built from a path.
 */
package com.jaldetec.net.fdt;

import com.jaldetec.net.NetDataFileHead;

class Data_SendFileReq extends NetDataFileHead {
	Data_SendFileReq() {
		super(5361520);
	}
	
	Data_SendFileReq(String path) {
		super(5361520, path);
	}
}
