/*
 * Uses the same frame layout as the broadcast variant, but adds a fourth item: an integer result
 * code placed after the payload, next to the package name, class name and data. toBytes writes the
 * header, then four item lengths, then the items. fromBytes reverses this using the lengths
 * returned by the inherited checkBytes, and returns false when it gives none. The no-argument
 * constructor yields null names, result code 0 and null data until fromBytes overwrites them.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

import java.io.UnsupportedEncodingException;

/**
 * @Description the general protocol networking data structure, for starting<br>
 * 	another activity and receiving information from the remote host.<br> 
 * 	can contain information about further reply in this data.
 */
public class Data_GPData extends NetData {
	/**
	 * Four items: package name, class name, data and result code, in that order on the wire.
	 */
	private static final int ITEM_NUM = 4;
	private String mPackageName;
	private String mClassName;
	private byte[] mData;
	private int mResultCode;
	public Data_GPData() {
		this(null, null, 0, null);
	}
	public Data_GPData(String packageName, String className, int resultCode, byte[] data) {
		mPackageName = packageName;
		mClassName = className;
		mData = data;
		mResultCode = resultCode;
	}
	@Override
	public byte[] toBytes() {
		byte[] packageNameBytes, classNameBytes;
		try {
			// A null name is sent as a zero-length item and is read back as an empty string.
			packageNameBytes = mPackageName == null?new byte[0]:mPackageName.getBytes("utf-8");
			classNameBytes = mClassName == null?new byte[0]:mClassName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			packageNameBytes = mPackageName == null?new byte[0]:mPackageName.getBytes();
			classNameBytes = mClassName == null?new byte[0]:mClassName.getBytes();
		}
		
		// This mutates the field, so a later getData returns an empty array instead of null.
		if(mData == null) {
			mData = new byte[0];
		}
		
		// For package "a.b", class "C" and 2 data bytes this is 16+4+3+4+1+4+2+4+4 = 42; the last
		// two 4s are the result code's length field and its own 4 bytes.
		int len = 16 + 4 
				+ packageNameBytes.length 
				+ 4
				+ classNameBytes.length
				+ 4
				+ mData.length
				+ 4
				+ 4;//mResultCode
		
		byte[] result = new byte[len];
		int index = 0;
		
		System.arraycopy(Utils.intToByteArray(-65533), 0, result, index, 4);
		index += 4;
		
		System.arraycopy(Utils.intToByteArray(mKey), 0, result, index, 4);
		index += 4;
		
		System.arraycopy(Utils.intToByteArray(len), 0, result, index, 4);
		index += 4;
		
		System.arraycopy(Utils.intToByteArray(ITEM_NUM), 0, result, index, 4);
		index += 4;
		
		System.arraycopy(Utils.intToByteArray(packageNameBytes.length), 0, result, index, 4);
		index += 4;
		System.arraycopy(Utils.intToByteArray(classNameBytes.length), 0, result, index, 4);
		index += 4;
		System.arraycopy(Utils.intToByteArray(mData.length), 0, result, index, 4);
		index += 4;
		// The result code is an int, so its item length is the constant 4.
		System.arraycopy(Utils.intToByteArray(4), 0, result, index, 4);
		index += 4;
		
		System.arraycopy(packageNameBytes, 0, result, index, packageNameBytes.length);
		index += packageNameBytes.length;
		System.arraycopy(classNameBytes, 0, result, index, classNameBytes.length);
		index += classNameBytes.length;
		System.arraycopy(mData, 0, result, index, mData.length);
		index += mData.length;
		
		// The result code comes last, so its offset depends on the three variable lengths before
		// it.
		System.arraycopy(Utils.intToByteArray(mResultCode), 0, result, index, 4);
		index += 4;
		return result;
	}

	@Override
	public boolean fromBytes(byte[] data) {
		int[] lens = checkBytes(data);
		if(lens == null) return false;
		// With four length fields, the item bytes start at offset 16 + 16 = 32.
		int index = 16 + 4 * lens.length;//skip header and len fields
		int arrIndex = 0;
		byte[] temp = new byte[lens[arrIndex]];
		System.arraycopy(data, index, temp, 0, lens[arrIndex]);
		try {
			mPackageName = new String(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			mPackageName = new String(temp);
		}
		index += lens[arrIndex++];
		
		temp = new byte[lens[arrIndex]];
		System.arraycopy(data, index, temp, 0, lens[arrIndex]);
		try {
			mClassName = new String(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			mClassName = new String(temp);
		}
		index += lens[arrIndex++];
		
		temp = new byte[lens[arrIndex]];
		System.arraycopy(data, index, temp, 0, lens[arrIndex]);
		mData = temp;
		index += lens[arrIndex++];
		
		// This reads lens[3] bytes and converts them with Utils.byteArrayToInt; toBytes always
		// writes a length of 4 here.
		temp = new byte[lens[arrIndex]];
		System.arraycopy(data, index, temp, 0, lens[arrIndex]);
		mResultCode = Utils.byteArrayToInt(temp);
		index += lens[arrIndex++];
		return true;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public String getClassName() {
		return mClassName;
	}
	public int getResultCode() {
		return mResultCode;
	}
	public byte[] getData() {
		return mData;
	}
}
