/*
 * A message made of just the 16-byte head with zero items, so it carries only its ID and key.
 * fromBytes accepts any frame that passes checkBytes.
 */
package com.jaldetec.net;

public class NetDataEmpty extends NetData {

	public NetDataEmpty(int ID) {
		mID = ID;
	}

	@Override
	public byte[] toBytes() {
		byte[] mainBuffer = new byte[FIXED_HEAD_SIZE];
		writeHead(mainBuffer, FIXED_HEAD_SIZE, 0);//Item Number = 0;
		return mainBuffer;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		final int []items = checkBytes(bytes);
		if(items == null){
			return false;
		}
		return true;
	}

}
