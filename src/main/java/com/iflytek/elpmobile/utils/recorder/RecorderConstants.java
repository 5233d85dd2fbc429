package com.iflytek.elpmobile.utils.recorder;

/**
 * Defaults for PcmRecorder: mono, 16-bit, 16 kHz, 50 ms frames, and a record buffer of ten frames.
 */
public class RecorderConstants {
	/**
	 * 默认通道数 单声道
	 */
	public static final short DEFAULT_CHANNELS = 1;
	/**
	 * 默认字节位数 16bit
	 */
	public static final short DEFAULT_BIT_SAMPLES = 16;

	/**
	 * 默认取样率 16k
	 */
	public static final int DEFAULT_SAMPLE_RATE = 16000;

	/**
	 * 默认帧时间间隔 50ms
	 */
	public static final int DEFAULE_TIMES_INTERVAL = 50;

	/**
	 * 录音缓冲区 为一帧录音时间间隔倍数
	 */
	public static final int RECORD_BUFFER_TIMES_FOR_FRAME = 10;
}
