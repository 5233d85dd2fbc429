/*
 * Packs a string array into one message whose first item is the string count and whose other items
 * are the UTF-8 bytes of each string. toBytes writes the 16-byte head, a 4-byte length per item,
 * then the bodies. fromBytes reads the count, checks it against the length table and decodes each
 * string in order.
 */
package com.jaldetec.net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NetDataStrings extends NetData {

	/**
	 * Item count for the head: one count item plus one per string, kept in step with mStrings by
	 * both the constructor and setStrings.
	 */
	private int mItemNumber;
	private String[] mStrings;
	
	protected NetDataStrings(int id) {
		this(id, null);
	}
	
	protected NetDataStrings(int id, String[] strings) {
		if (strings == null) mStrings = new String[0];
		else mStrings = strings;
		mItemNumber = mStrings.length + 1;
		mID = id;
	}
	
	public void setStrings(String... strings) {
		mStrings = strings;
		mItemNumber = strings.length+1;
	}
	
	@Override
	public byte[] toBytes() {
		ArrayList<byte[]> bufferArray = new ArrayList<byte[]>();
		// 16-byte head: id, key, length, item number
		int i, length = 16;
		bufferArray.add(Utils.intToByteArray(mStrings.length));
		// The count item costs 8 bytes: 4 in the length table and 4 in the body. For {"a", null}
		// the total is 16 + 8 + 5 + 4 = 33 bytes with 3 items.
		length += 8;
		for (i = 0; i < mStrings.length; ++i) {
			byte[] buffer;
			try {
				buffer = mStrings[i].getBytes("utf-8");
			} catch(UnsupportedEncodingException e) {
				buffer = mStrings[i].getBytes();
			} catch (NullPointerException e) {
				// A null entry is sent as a zero-length item.
				buffer = new byte[0];
			}
			bufferArray.add(buffer);
			length += buffer.length + 4;
		}

		byte[] ret = new byte[length];
		i = 0;
		System.arraycopy(Utils.intToByteArray(mID), 0, ret, i, 4);
		i += 4;
		System.arraycopy(Utils.intToByteArray(mKey), 0, ret, i, 4);
		i += 4;
		System.arraycopy(Utils.intToByteArray(length), 0, ret, i, 4);		
		i += 4;
		System.arraycopy(Utils.intToByteArray(mItemNumber), 0, ret, i, 4);		
		i += 4;
		for (byte[] p : bufferArray) {
			System.arraycopy(Utils.intToByteArray(p.length), 0, ret, i, 4);
			i += 4;
		}
		for (byte[] p : bufferArray) {
			System.arraycopy(p, 0, ret, i, p.length);
			i += p.length;
		}
		
		return ret;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		int[] lens = checkBytes(bytes);
		int i, j;
		int len;
		
		if(lens == null || lens.length < 1) return false;
		i = 16 + 4 * lens.length;
		j = 0;
		byte[] buf = new byte[lens[j]];
		System.arraycopy(bytes, i, buf, 0, lens[j]);
		
		len = Utils.byteArrayToInt(buf);
		// The count must fit in the items after it, so a table of 3 lengths allows at most 2
		// strings.
		if (len < 0 || len > lens.length - 1) return false;
		mStrings = new String[len];
		i += lens[j];
		j++;
		// len becomes the index just past the last string item, since item 0 is the count.
		len++;
		
		for (; j < len; ++j) {
			// Zero-length items come back as null, so empty strings do too. i does not move
			// because such an item has no body.
			if (lens[j] <= 0) {
				mStrings[j-1] = null;
			} else {
				buf = new byte[lens[j]];
				System.arraycopy(bytes, i, buf, 0, lens[j]);
				try {
					mStrings[j-1] = new String(buf, "utf-8");
				} catch (UnsupportedEncodingException e) {
					mStrings[j-1] = new String(buf);
				}
				i += lens[j];
			}
		}
		
		return true;
	}
	
	protected String getString(int index) {
		return mStrings[index];
	}
}
