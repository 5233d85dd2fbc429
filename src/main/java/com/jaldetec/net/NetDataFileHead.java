/*
 * Describes a file by its path and byte size, sent as two items: the path as UTF-8 bytes, then the
 * size as an 8-byte long. The path constructor reads the size once at construction, so later
 * changes to the file are not reflected.
 */
package com.jaldetec.net;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class NetDataFileHead extends NetData {
	protected String mPath;
	protected long mSize; 
	public NetDataFileHead(int ID) {
		mID = ID;
	}
	
	public NetDataFileHead(int ID, String path) {
		mID = ID;
		mPath  = path;
		
		final File file = new File(path);
		// File.length gives 0 when the file does not exist or cannot be read.
		mSize = file.length();
	}

	@Override
	public byte[] toBytes() {
		int length = 0;
		int offset = 0;
		final int ItemNumber = 2;
		byte[] mainBuffer = null;
		byte[] bufferPath = null;
		
		// A null path is sent as an empty item instead of failing. If UTF-8 is unavailable, the
		// platform default charset is used.
		try {
			bufferPath = mPath.getBytes(STRING_CODING);
		} catch (UnsupportedEncodingException e) {
			bufferPath = mPath.getBytes();
		}catch(NullPointerException e){
			bufferPath = new byte[0];
		}
		
		length += FIXED_HEAD_SIZE; //4*4
		length += 8;// length of Offset length
		length += bufferPath.length;//path
		// A 10-byte path gives 16 + 8 + 10 + 8 = 42 bytes.
		length += 8;//sizeof(long) 
		mainBuffer  = new byte[length];
		
		writeHead(mainBuffer, length, ItemNumber);
		offset = FIXED_HEAD_SIZE;
		
		System.arraycopy(Utils.intToByteArray(bufferPath.length), 0, mainBuffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(8), 0, mainBuffer, offset, 4);
		offset += 4;
		System.arraycopy(bufferPath, 0, mainBuffer, offset, bufferPath.length);
		offset += bufferPath.length;
		System.arraycopy(Utils.longToByteArray(mSize), 0, mainBuffer, offset, 8);
		return mainBuffer;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		int ItemNumber;

		final int []items = checkBytes(bytes);
		if(items == null){
			return false;
		}
		
		ItemNumber = items.length;
		
		int sum = 0;
		int offset = 16 +4 * ItemNumber;
		
		try{
			byte[] buf = new byte[items[sum]];
			System.arraycopy(bytes,offset, buf, 0, items[sum]);

			try {
				mPath = new String(buf, STRING_CODING);
			} catch (UnsupportedEncodingException e) {
				mPath = new String(buf);
			}
			offset += items[sum];//mPath.len
						
			// If the frame has only one item, the next access throws and the method returns false
			// with mPath already replaced.
			sum++;
			
			buf = new byte[items[sum]];
			System.arraycopy(bytes,offset, buf, 0, items[sum]);
			mSize  = Utils.byteArrayTolong(buf);
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public String getPath(){
		return mPath;
	}
	
	public long getSize(){
		return mSize;
	}
}
