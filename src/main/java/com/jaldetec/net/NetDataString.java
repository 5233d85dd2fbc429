/*
 * Carries a single string as a one-item message. The message holds the 16-byte head with id, key,
 * total length and item count, then one 4-byte length entry, then the string's UTF-8 bytes.
 * fromBytes decodes the first item back into mString.
 */
package com.jaldetec.net;

import java.io.UnsupportedEncodingException;

public class NetDataString extends NetData {
	
	private static final int ITEM_NUMBER = 1;
	protected String mString;
	
	public NetDataString(int id) {
		this(id, null);
	}
	
	public NetDataString(int id, String string) {
		mID = id;
		// A null argument becomes an empty string, so toBytes never sees null.
		if (string == null) mString = new String();
		else mString = new String(string);
	}
	
	@Override
	public byte[] toBytes() {
		byte[] sbuf;
		try {
			sbuf = mString.getBytes("utf-8");
		} catch(UnsupportedEncodingException e) {
			sbuf = mString.getBytes();
		}
		// 16-byte head plus one 4-byte length entry
		int length = sbuf.length + 20;
		byte[] ret = new byte[length];
		int i = 0;
		System.arraycopy(Utils.intToByteArray(mID), 0, ret, i, 4);
		i += 4;
		System.arraycopy(Utils.intToByteArray(mKey), 0, ret, i, 4);
		i += 4;
		System.arraycopy(Utils.intToByteArray(length), 0, ret, i, 4);		
		i += 4;
		System.arraycopy(Utils.intToByteArray(ITEM_NUMBER), 0, ret, i, 4);		
		i += 4;
		System.arraycopy(Utils.intToByteArray(sbuf.length), 0, ret, i, 4);
		i += 4;
		System.arraycopy(sbuf, 0, ret, i, sbuf.length);
		i += sbuf.length;
		
		return ret;
	}
	
	@Override
	public boolean fromBytes(byte[] bytes) {
		int[] lens = checkBytes(bytes);
		int i;
		
		if(lens == null) return false;
		// The body starts after the head and the length table that checkBytes returns.
		i = 16 + 4 * lens.length;
		int j = 0;
		byte[] buf = new byte[lens[j]];
		System.arraycopy(bytes, i, buf, 0, lens[j]);
		
		try {
			mString = new String(buf, "utf-8");
		} catch (UnsupportedEncodingException e) {
			mString = new String(buf);
		}
		i += lens[j];
		j++;
		
		return true;
	}
	
	@Override
	public String toString() {
		return mString;
	}
}
