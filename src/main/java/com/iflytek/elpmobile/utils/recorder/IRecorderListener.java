package com.iflytek.elpmobile.utils.recorder;

/**
 * Callbacks from PcmRecorder; all run while the recorder holds its own lock, so a listener must
 * not block long.
 */
public interface IRecorderListener {
		/**
		 * 当录音开始
		 */
		public void onRecordBegin();

		/**
		 * 当录音结束
		 */
		public void onRecordEnd();

		/**
		 * 当录音回调录音数据
		 * 
		 * @param dataBuffer
		 * @param len
		 */
		public void hasRecordData(byte[] dataBuffer, int len);
	}
