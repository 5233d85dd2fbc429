/*
 * NetDataFileTransferTask with a fixed code; FileAccepter builds it with block size -1 or -2 and
 * data key 0.
 */
package com.jaldetec.net.fdt;

import com.jaldetec.net.NetDataFileTransferTask;

class Data_SendFileAck extends NetDataFileTransferTask {
	
	Data_SendFileAck() {
		super(5361521);	
	}
	
	Data_SendFileAck(int blockSize, int dataKey, int... indexes) {
		super(5361521, blockSize, dataKey, indexes);	
	}
}
