/*
 * NetDataFile with a fixed code, passing the block index and data bytes through.
 */
package com.jaldetec.net.fdt;

import com.jaldetec.net.NetDataFile;

class Data_SendFileDat extends NetDataFile {
	Data_SendFileDat() {
		super(5361522);	
	}
	Data_SendFileDat(int dataIndex, byte[] data) {
		super(5361522, dataIndex, data);	
	}
}
