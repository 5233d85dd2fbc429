/*
 * Sends a single int as a 24-byte frame: the head with item count 1, a size table of [4], then the
 * value.
 */
package com.jaldetec.net;

public class NetDataInteger extends NetData {
	
	protected int mInteger = 0;
	public NetDataInteger(int ID) {
		this(ID, 0);
	}
	public NetDataInteger(int ID, int val) {
		mInteger = val;
		mID = ID;
	}

	@Override
	public byte[] toBytes() {
		// Writes the head inline instead of through writeHead; the resulting 16-byte layout is the
		// same.
		int length = 0;
		int offset = 0;
		
		final byte[] b = Utils.intToByteArray(mInteger);
		length = 6 * 4;
		byte[] ret = new byte[length];
		
		System.arraycopy(Utils.intToByteArray(mID), 0, ret, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(mKey), 0, ret, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(length), 0, ret, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(1), 0, ret, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(4), 0, ret, offset, 4);// size
		offset += 4;
		System.arraycopy(b, 0, ret, offset, 4);
		offset += 4;

		return ret;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		final int []items = checkBytes(bytes);
		if(items == null){
			return false;
		}
		// The first item must be exactly 4 bytes; any items after it pass here and are ignored.
		if(items.length < 1 || items[0] != 4){
			return false;
		}
		
		int offset = 16 +4 * items.length;
		int sum = 0;
	
		byte[] buf = new byte[items[sum]];
		
		System.arraycopy(bytes, offset, buf, 0, items[sum]);
		mInteger = Utils.byteArrayToInt(buf);
			
		offset += items[sum];

		return true;
	}
	
	public int getInteger(){
		return mInteger;
	}

}
