/*
 * Packs an id, an int array and a string array into one byte message and reads them back. toBytes
 * lays out a 16-byte head, then a 4-byte length entry per item, then the item bodies. The items
 * are, in order, the int count, the string count, each int, and the UTF-8 bytes of each string.
 * fromBytes walks the same order, using the length table it gets from checkBytes to step from one
 * body to the next.
 */
package com.jaldetec.net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NetDataIntegersStrings extends NetData {

	protected int[] mInts;
	protected String[] mStrings;
	
	public NetDataIntegersStrings(int id) {
		this(id, null, null);
	}
	
	public NetDataIntegersStrings(int id, int[] ints, String[] string){
		mID = id;
		// Null arrays become empty ones so toBytes can always take their length.
		if (ints == null) mInts = new int[0];
		else mInts = ints;
		if (string == null) mStrings= new String[0];
		else mStrings = string;
	}
	
	@Override
	public byte[] toBytes() {
		ArrayList<byte[]> bufferArray = new ArrayList<byte[]>();
		// 16-byte head: id, key, length, item number
		int i, length = 16;
		bufferArray.add(Utils.intToByteArray(mInts.length));
		// Each int item costs 8 bytes: 4 in the length table and 4 in the body.
		length += 8;
		bufferArray.add(Utils.intToByteArray(mStrings.length));
		length += 8;
		for (int p : mInts) {
			bufferArray.add(Utils.intToByteArray(p));
			length += 8;
		}
		for (String p : mStrings) {
			byte[] buf;
			try {
				buf = p.getBytes("utf-8");
			} catch(UnsupportedEncodingException e) {
				buf = p.getBytes();
			} catch (NullPointerException e) {
				buf = new byte[0];
			}
			bufferArray.add(buf);
			length += buf.length + 4;
		}
		byte[] mainBuffer = new byte[length];
		i = 16;
		// For ints {7} and strings {"ab"}, length is 16 + 8 + 8 + 8 + 6 = 46 with 4 items, so the
		// length table starts at 16 and the bodies at 16 + 4 * 4 = 32.
		writeHead(mainBuffer, length, bufferArray.size());
		for (byte[] p : bufferArray) {
			System.arraycopy(Utils.intToByteArray(p.length), 0, mainBuffer, i, 4);
			i += 4;
		}
		for (byte[] p : bufferArray) {
			System.arraycopy(p, 0, mainBuffer, i, p.length);
			i += p.length;
		}
		return mainBuffer;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		int[] lens = checkBytes(bytes);
		int i, j, k;
		int intNum, stringNum;
		
		if(lens == null || lens.length < 2) return false;
		// Bodies start after the head and the length table, and i moves on by each item's length
		// to reach the next body.
		i = 16 + 4 * lens.length;
		j = 0;
		byte[] buf = new byte[lens[j]];
		System.arraycopy(bytes, i, buf, 0, lens[j]);
				
		intNum = Utils.byteArrayToInt(buf);	
		if (intNum < 0) return false;
		
		i += lens[j];
		j++;
		buf = new byte[lens[j]];
		System.arraycopy(bytes, i, buf, 0, lens[j]);
		stringNum = Utils.byteArrayToInt(buf);
		if (stringNum < 0) return false;
		// The two counts must fit in the items left after them, and the long sum keeps two large
		// counts from overflowing int and passing the check.
		if ((long) intNum + stringNum > lens.length - 2) return false;
		
		i += lens[j];
		j++;
		mInts = new int[intNum];
		for (k = 0; k < intNum; ++k) {
			buf = new byte[lens[j]];
			System.arraycopy(bytes, i, buf, 0, lens[j]);
			mInts[k] = Utils.byteArrayToInt(buf);
			i += lens[j];
			j++;
		}
		
		mStrings = new String[stringNum];
		for (k = 0; k < stringNum; ++k) {
			// A zero-length item comes back as null, and since both null and empty strings are
			// written that way, both decode to null. i is not moved because the item has no body.
			if (lens[j] <= 0) {
				mStrings[k] = null;
				j++;
				continue;
			}
			buf = new byte[lens[j]];
			System.arraycopy(bytes, i, buf, 0, lens[j]);
			try {
				mStrings[k] = new String(buf, "utf-8");
			} catch (UnsupportedEncodingException e) {
				mStrings[k] = new String(buf);
			}
			i += lens[j];
			j++;
		}
		
		return true;
	}
	
	public int getInteger(int index) {
		return mInts[index];
	}
	
	public String getString(int index) {
		return mStrings[index];
	}
}
