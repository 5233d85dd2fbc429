/*
 * Carries one block of raw bytes with an int index, as two items: the 4-byte index, then the data,
 * with size table [4, data length]. Arrays over 2 MiB only log a warning and are still stored as
 * given.
 */
package com.jaldetec.net;

import android.util.Log;

public class NetDataFile extends NetData {
	private static final String TAG = "NetDataFile";
	protected byte[] mData;
	protected int mIndex = 0;
	public NetDataFile(int ID) {
		// Defaults to index 0 and an empty array, so toBytes never sees null data.
		this(ID, 0, new byte[0]);
	}
	public NetDataFile(int ID, int index, byte[] data) {
		mID = ID;
		if(data == null){
			mData = new byte[0];
		}else{
			if (data.length > 1024 * 1024 * 2) {
				Log.w(TAG, "The buffer is too large!");
			}
			mData = data;
		}
		mIndex = index;
	}

	@Override
	public byte[] toBytes() {
		int length = 0;
		int offset = 0;
		final int ItemNumber = 2;
		byte[] mainBuffer = null;
		
		length += FIXED_HEAD_SIZE; //4*4
		// The 8 covers the two size-table slots; 10 data bytes give 16 + 8 + 4 + 10 = 38.
		length += 8;// length of offset length
		length += 4;// index
		length += mData.length;
		mainBuffer  = new byte[length];
		
		writeHead(mainBuffer, length, ItemNumber);
		offset = FIXED_HEAD_SIZE;
		
		byte[] b4 = Utils.intToByteArray(4);
		System.arraycopy(b4, 0, mainBuffer, offset, 4);
		offset += 4;
		
		System.arraycopy(Utils.intToByteArray(mData.length), 0, mainBuffer, offset, 4);
		offset += 4;
		
		System.arraycopy(Utils.intToByteArray(mIndex), 0, mainBuffer, offset, 4);
		offset += 4;
		
		System.arraycopy(mData, 0, mainBuffer, offset, mData.length);
		offset += mData.length;
		return mainBuffer;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		final int []items = checkBytes(bytes);
		if(items == null){
			return false;
		}
		
		// The item count is not checked. A frame with fewer than two items throws on items[1], and
		// the catch returns false after mIndex has already been replaced.
		final int ItemNumber = items.length;
		int sum = 0;
		int offset = 16 + 4 * ItemNumber;
		
		try{
			byte[] buf = new byte[items[sum]];
			System.arraycopy(bytes, offset, buf, 0, items[sum]);

			mIndex  = Utils.byteArrayToInt(buf);
			offset += items[sum];//mIndex.len
						
			sum++;
			
			buf = new byte[items[sum]];
			System.arraycopy(bytes, offset, buf, 0, items[sum]);
			mData = buf;
		}catch(IndexOutOfBoundsException e){
			return false;
		}

		return true;
	}
	/**
	 * Follows the same null and size rules as the constructor and leaves the index unchanged.
	 */
	protected void setData(byte[] data){

		if(data == null){
			mData = new byte[0];
		}else{
			if (data.length > 1024 * 1024 * 2) {
				Log.w(TAG, "The buffer is too large!");
			}
			mData = data;
		}
	}
	public int getDataIndex(){
		return mIndex;
	}
	public byte[] getData(){
		return mData;
	}
}
