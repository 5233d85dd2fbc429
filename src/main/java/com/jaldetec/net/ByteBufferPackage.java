package com.jaldetec.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Payload is a length-prefixed byte array; a null buffer and an empty one both go out as length 0
 * and come back as null.
 */
public class ByteBufferPackage extends DataPackage {
	private byte[] mBuffer;
	
	public ByteBufferPackage() {
		mType = PKG_TYPE_BYTE_BUFFER;
		mBuffer = null;
	}
	
	ByteBufferPackage(byte[] buffer) {
		mType = PKG_TYPE_BYTE_BUFFER;
		mBuffer = buffer;
	}
	
	@Override
	public void setByteBuffer(byte[] buffer) {
		mBuffer = buffer;
	}
	
	@Override
	public byte[] getByteBuffer() {
		return mBuffer;
	}
	
	@Override
	protected void write(DataOutputStream dos) throws IOException {
		writePkgHeader(dos);
		if (mBuffer == null) {
			dos.writeInt(0);
		} else {
			dos.writeInt(mBuffer.length);
			dos.write(mBuffer, 0, mBuffer.length);			
		}
	}
	
	@Override
	protected void read(DataInputStream dis) throws IOException {
		readPkgHeader(dis);
		int length = dis.readInt();
		if (length < 0) {
			throw new IOException("Invalid buffer length: " + length);
		}
		if (length == 0) {
			mBuffer = null;
		} else {
			// An existing array of the exact length is refilled in place; any other size gets a
			// new array.
			if (mBuffer == null || mBuffer.length != length) {
				mBuffer = readBytes(dis, length);
			} else {
				dis.readFully(mBuffer, 0, length);
			}
		}

	}
	
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		// Chunks of at most 8192 bytes keep a bogus large length from allocating it all up front;
		// readFully fails with EOFException if the stream ends first.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			dis.readFully(chunk, 0, n);
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	
		public void read(byte[] in) {
		int i = PKG_HEADER_SIZE;
		byte[] blen = new byte[4];
		System.arraycopy(in, i, blen, 0,  4);
		i+=4;
		int len = Utils.byteArrayToInt(blen);
		// A non-positive length, or one past the end of the input, leaves mBuffer unchanged.
		if (len > 0 && len <= in.length - i) {
			byte[] b =  new byte[len];
			System.arraycopy(in, i, b, 0, len);
			mBuffer = b;
		}
	}

	/**
	 * Returns null when the buffer is empty; a null buffer throws here. The header bytes are left
	 * zero for the caller to fill.
	 */
	public byte[] write() {
		int len = mBuffer.length;
		byte[] blen = Utils.intToByteArray(len);
		int i  = PKG_HEADER_SIZE;
		byte[] out = new byte[(len+4+i)];
		if (len > 0) {
			System.arraycopy(blen, 0, out, i, 4);
			i+=4;
			System.arraycopy(mBuffer, 0, out, i, len);
		} else {
			out = null;
		}
		return out;
	}
}
