/*
 * Package type that carries a raw byte array. After the common DataPackage header it writes an int
 * length and then that many bytes. parsePacket reverses the same layout, and
 * DataPackage.parseBuffer creates this class for PKG_TYPE_BYTE_BUFFER.
 */
package com.iflytek.mcv.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ByteBufferPackage extends DataPackage {
	private byte[] mBuffer;
	
	ByteBufferPackage() {
		mType = DataPackage.PKG_TYPE_BYTE_BUFFER;
		mBuffer = null;
	}
	
	ByteBufferPackage(byte[] buffer) {
		mType = DataPackage.PKG_TYPE_BYTE_BUFFER;
		mBuffer = buffer;
	}

	/*
	 * Byte Buffer(byte[]) Package structure :
	 *  -  1) Header
	 * 	  - 2) Buffer Length
	 *    - 3) Byte Buffer
	 */
	public void setByteBuffer(byte[] buffer) {
		mBuffer = buffer;
	}

	public byte[] getByteBuffer() {
		return mBuffer;
	}
	
	protected byte[] makePacket() throws IOException {
		ByteArrayOutputStream bo_stream = new ByteArrayOutputStream();
		DataOutputStream do_stream = new DataOutputStream(bo_stream);
		
		// header
		writePkgHeader(do_stream);
		
		// buffer
		if (mBuffer == null) {
			// A null buffer is written as length 0 with no payload bytes.
			do_stream.writeInt(0);
		} else {
			do_stream.writeInt(mBuffer.length);
			do_stream.write(mBuffer, 0, mBuffer.length);
		}
		
		return bo_stream.toByteArray();
	}
	
	protected void parsePacket(byte[] buffer) throws IOException {
		ByteArrayInputStream b_stream = new ByteArrayInputStream(buffer);
		DataInputStream di_stream = new DataInputStream(b_stream);
		
		readPkgHeader(di_stream);
		
		int length = di_stream.readInt();
		// The declared length may not be negative or larger than the bytes left after the header,
		// so a truncated or corrupt packet fails with IOException instead of reading past the
		// data.
		if (length < 0 || length > di_stream.available()) {
			throw new IOException("invalid buffer length: " + length);
		}
		
		// A zero length is read back as null, so an empty array and a null buffer both round-trip
		// to null.
		if (length == 0) {
			mBuffer = null;
		} else {
			// The existing array is reused when it already has the right size; otherwise a new one
			// is allocated before the payload is read into it.
			if (mBuffer == null || mBuffer.length != length) {
				mBuffer = new byte[length];
			}			
			di_stream.readFully(mBuffer, 0, length);
		}
	}
}
