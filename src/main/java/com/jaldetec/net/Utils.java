package com.jaldetec.net;

/**
 * Byte conversions of the net packages, in network byte order (big-endian), the same order
 * DataOutputStream/DataInputStream use for the package head.
 */
public class Utils {

	/**
	 * e.g. 0x01020304 -> {1, 2, 3, 4}; the byte cast keeps only the low 8 bits of each shift.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	public static int byteArrayToInt(byte[] b) {
		// & 0xff stops sign extension: byte 0xFF would otherwise add 0xFFFFFFFF. Only b[0..3] are
		// read; a shorter array throws.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
				| ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] shortToByteArray(short value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	public static short byteArrayToShort(byte[] b) {
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	public static byte[] longToByteArray(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (value >>> (56 - 8 * i));
		}
		return b;
	}

	public static long byteArrayTolong(byte[] b) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	public static byte[] floatToByteArray(float value) {
		// Goes by the bit pattern, so the value comes back exactly, NaN payloads excepted.
		return intToByteArray(Float.floatToIntBits(value));
	}

	public static float byteArrayToFloat(byte[] b) {
		return Float.intBitsToFloat(byteArrayToInt(b));
	}
}
