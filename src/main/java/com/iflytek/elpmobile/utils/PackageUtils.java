package com.iflytek.elpmobile.utils;

/**
 * 原为本地库的包装(校验、MD5、音量), 现以Java实现
 */
public class PackageUtils {

	/**
	 * 原用于加载本地库, 这里无本地库需加载; 返回内容的MD5
	 */
	public static String checkSum(String content) {
		return getMd5(content);
	}

	/**
	 * 字符串的MD5值(小写十六进制)
	 */
	public static String getMd5(String content) {
		return FileMd5.getContentMD5(content);
	}

	/**
	 * 计算一段PCM音频的音量级别(0~100), 按均方根相对满幅计算
	 */
	public static int jni_getAudioLevel(short[] data, int len) {
		if (data == null || len <= 0) {
			return 0;
		}
		// A len larger than the array is clipped to the array length.
		int n = Math.min(len, data.length);
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) data[i] * data[i];
		}
		double rms = Math.sqrt(sum / n);
		// Full scale is 32768; for example, constant samples of ±16384 give level 50.
		int level = (int) (rms * 100 / 32768);
		return level > 100 ? 100 : level;
	}
}
