/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, returns the result as Base64.encode
 * text, and reverses the process. The one-argument encrypt and decrypt use the class's fixed KEY
 * and IV. The three-argument forms take any key and IV, whose UTF-8 bytes must be 16, 24 or 32
 * long for the key and 16 for the IV, or Cipher.init throws and the empty or null result is
 * returned.
 */
package com.iflytek.loggerstatic.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	/** 加密类型 */
	private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";

	/** 秘钥 */
	private final static String KEY = "YOUR_AES_KEY_16B";

	/** 向量 */
	private final static String IV = "YOUR_AES_IV_16B_";

	private static final String TAG = AesUtils.class.getSimpleName();

	/**
	 * 加密
	 */
	public static String encrypt(String orig) {
		String encrptData = "";
		try {
			// orig must be non-null; only the encoding exception is caught here.
			return encrypt(orig.getBytes("UTF-8"), KEY, IV);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encrptData;
	}

	/**
	 * 加密
	 * 
	 * @param bytes
	 * @param key
	 * @param iv
	 * @return
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(byte[] bytes, String key, String iv) {
		String encrptData = "";
		// An empty key or IV gives "" without touching Cipher, the same result as a failed
		// encryption, so callers cannot tell the two apart.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
			Log.d(TAG, "error arguments key or iv is empty");
			return encrptData;
		}
		try {
			Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
			SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"),
					"AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

			// Padding fills out whole 16-byte blocks: 5 plain bytes give 16 cipher bytes, exactly
			// 16 give 32.
			byte[] encrypted = cipher.doFinal(bytes);
			encrptData = Base64.encode(encrypted);
			Log.d(TAG, "encrtption result is " + encrptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrptData;
	}

	public static String decrypt(String input) {
		// A null result from decrypt2Bytes, whether from empty input or any caught exception such
		// as a wrong key or bad padding, becomes an empty string.
		byte[] result = decrypt2Bytes(input, KEY, IV);
		if (result == null) {
			return new String("");
		}
		return new String(result);
	}

	/**
	 * 解密
	 * 
	 * @param str
	 * @param key
	 * @param iv
	 * @return
	 */
	public static byte[] decrypt2Bytes(String str, String key, String iv) {
		byte[] rawData = null;
		// Null or empty input returns null before any decoding or cipher work.
		if (str == null || str.length() == 0) {
			return rawData;
		}
		try {
			byte[] data = Base64.decode(str.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"),
					"AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
			// doFinal checks and strips the PKCS5 padding, so rawData is the original plaintext
			// length.
			rawData = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rawData;
	}

	private static byte[] deletePaddingZeros(byte[] orginData) {
		byte[] result = null;
		if (orginData == null || orginData.length == 0) {
			return new byte[0];
		}
		int resultlength = 0;
		for (int i = orginData.length - 1; i >= 0; i--) {
			if (orginData[i] != 0) {
				resultlength = i + 1;
				break;
			}
		}
		result = new byte[resultlength];
		System.arraycopy(orginData, 0, result, 0, result.length);
		return result;
	}

}
