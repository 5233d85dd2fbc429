/*
 * Carries one string in two encodings. The stream form writes the package header, an int that is 0
 * for null or empty content, then writeUTF. The byte-array form leaves 20 bytes zero, puts the
 * UTF-8 byte length at offset 20 and the bytes after it. Each read mirrors its own write.
 */
package com.jaldetec.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringPackage extends DataPackage {


	String mContent = null;
	
	public StringPackage() {
		super();
		mType = 2;
	}
	
	public StringPackage(String content) {
		super();
		mContent = content;
		mType = 2;
	}
	
	@Override
	public void setString(String string) {
		mContent = string;
	}

	@Override
	public String getString() {
		return mContent;
	}

	@Override
	public byte[] getByteBuffer() {
		// Uses the platform default charset and needs mContent to be set.
		return mContent.getBytes();
	}
	
	@Override
	protected void write(DataOutputStream dos) throws IOException {
		writePkgHeader(dos);
		// Null and empty both write 0 with no UTF data, and read turns 0 into null, so an empty
		// string comes back as null.
		if (mContent == null || mContent.length() == 0) {
			dos.writeInt(0);
		} else {
			// The char count only serves as a nonzero marker on read, since readUTF carries its
			// own length.
			dos.writeInt(mContent.length());
			dos.writeUTF(mContent);
		}
		
	}
	
	@Override
	protected void read(DataInputStream dis) throws IOException {
		readPkgHeader(dis);
		
		int size = dis.readInt();
		if (size == 0) {
			mContent = null;
		} else {
			mContent = dis.readUTF();	
		}
	}
	
	public void read(byte[] buffer) {
		
		
		int index = 4 + 4 + 4 + 8;
		byte[] intBuffer = new byte[4];
		System.arraycopy(buffer, index, intBuffer, 0, 4);
		index += 4;
		int dataSize = Utils.byteArrayToInt(intBuffer);
		// A length of 0 leaves mContent as it was.
		if (dataSize > 0) {
			byte[] bstring = new byte[dataSize];
			System.arraycopy(buffer, index, bstring, 0, dataSize);
			
			try {
				mContent = new String(bstring, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset.
				mContent = new String(bstring);
			}
		}
	}

	
	public byte[] write() {
		byte[] bstring = null;

		try {
			bstring = mContent.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			bstring = mContent.getBytes();
		}
		int bstringSize = bstring.length;
		byte[] byteSize = Utils.intToByteArray(bstringSize);

		// For "hi" this is 2 + 24 = 26 bytes.
		byte[] result = new byte[bstringSize + 4 + 4 + 4 + 8 + 4];

		if (bstringSize > 0) {
			int index = 4 + 4 + 4 + 8;
			System.arraycopy(byteSize, 0, result, index, 4);
			index += 4;
			System.arraycopy(bstring, 0, result, index, bstringSize);
		} else {
			// An empty string produces null instead of a buffer.
			result = null;
		}

		return result;

	}
}
