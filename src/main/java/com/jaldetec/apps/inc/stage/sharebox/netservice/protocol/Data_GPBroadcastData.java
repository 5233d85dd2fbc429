/*
 * Serializes a package name, a class name and an opaque byte payload into a length-prefixed binary
 * frame, and parses such a frame back into the same three fields. toBytes writes four 4-byte
 * header integers: a fixed type constant, the inherited mKey, the total frame length and the item
 * count. It then writes one 4-byte length per item, followed by the item bytes in order. fromBytes
 * gets the per-item lengths from the inherited checkBytes, returns false if it yields none, and
 * walks the body with a running index.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

import java.io.UnsupportedEncodingException;

/**
 * @Description the general protocol networking data structure, for sending Broadcast Intent<br>
 * 	and receiving information from the remote host. No information about further reply<br>
 *  need be embedded in this data.
 */
public class Data_GPBroadcastData extends NetData {
	/**
	 * Number of length-prefixed items in the frame; toBytes writes it into the header, and it sets
	 * how many length fields come before the item bytes.
	 */
	private static final int ITEM_NUM = 3;
	private String mPackageName;
	private String mClassName;
	private byte[] mData;
	public Data_GPBroadcastData(String packageName, String className, byte[] data) {
		mPackageName = packageName;
		mClassName = className;
		mData = data;
	}

	@Override
	public byte[] toBytes() {
		byte[] packageNameBytes, classNameBytes;
		try {
			// A null string becomes a zero-length item, so it comes back from fromBytes as an
			// empty string, not null.
			packageNameBytes = mPackageName == null?new byte[0]:mPackageName.getBytes("utf-8");
			classNameBytes = mClassName == null?new byte[0]:mClassName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported unsupported, the platform default charset is used instead.
			packageNameBytes = mPackageName == null?new byte[0]:mPackageName.getBytes();
			classNameBytes = mClassName == null?new byte[0]:mClassName.getBytes();
		}
		
		// This replaces the field itself, so getData returns an empty array rather than null after
		// toBytes has run.
		if(mData == null) {
			mData = new byte[0];
		}
		
		// 16 header bytes plus a 4-byte length and the bytes of each item; for package "a.b",
		// class "C" and 2 data bytes this is 16+4+3+4+1+4+2 = 34.
		int len = 16 + 4 
				+ packageNameBytes.length 
				+ 4
				+ classNameBytes.length
				+ 4
				+ mData.length;
		
		byte[] result = new byte[len];
		int index = 0;
		
		System.arraycopy(Utils.intToByteArray(-65534), 0, result, index, 4);
		index += 4;
		
		System.arraycopy(Utils.intToByteArray(mKey), 0, result, index, 4);
		index += 4;
		
		// The stored total counts the header bytes too, so it equals result.length.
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
		
		System.arraycopy(packageNameBytes, 0, result, index, packageNameBytes.length);
		index += packageNameBytes.length;
		System.arraycopy(classNameBytes, 0, result, index, classNameBytes.length);
		index += classNameBytes.length;
		System.arraycopy(mData, 0, result, index, mData.length);
		index += mData.length;
		return result;
	}

	@Override
	public boolean fromBytes(byte[] data) {
		int[] lens = checkBytes(data);
		if(lens == null) return false;
		// The body starts after the 16 header bytes and one 4-byte length per item, so with three
		// lengths the package name bytes begin at offset 28.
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
		return true;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public String getClassName() {
		return mClassName;
	}
	public byte[] getData() {
		return mData;
	}
}
