package com.jaldetec.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KeyEventPackage extends DataPackage {
	/**
	 * Two ints and two shorts: 4+4+2+2.
	 */
	public static final int KEY_EVENT_PACKAGE_DATA_SIZE = 12;
	
	public int mKeyAction;
	public int mKeyCode;
	public short mOffsetX;
	public short mOffsetY;
	
	public KeyEventPackage() {
		mType = PKG_TYPE_KEY_EVENT;
	}
	
	public void setKeyEvent(int action, int keyCode, short offsetX, short offsetY) {
		mKeyAction = action;
		mKeyCode = keyCode;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}
	
	private byte[] dataToBuffer() {
		byte[] data = new byte[KEY_EVENT_PACKAGE_DATA_SIZE];
		int i=0;
		
		System.arraycopy(Utils.intToByteArray(mKeyAction), 0, data, i, 4);
		i+=4;
		
		System.arraycopy(Utils.intToByteArray(mKeyCode), 0, data, i, 4);
		i+=4;
		
		// DON'T WRITE (0, 0) TO DATA
		if (mOffsetX != 0) {
			System.arraycopy(Utils.shortToByteArray(mOffsetX), 0, data, i, 2);
		}
		i+=2;
		
		if (mOffsetY != 0) {
			System.arraycopy(Utils.shortToByteArray(mOffsetY), 0, data, i, 2);
		}
		i+=2;
		
		return data;
	}
	
	private void bufferToData(byte[] buffer) {
		int i=0;
		byte[] buf = new byte[4];
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mKeyAction = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mKeyCode = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 2);
		mOffsetX = Utils.byteArrayToShort(buf);
		i+=2;
		
		System.arraycopy(buffer, i, buf, 0, 2);
		mOffsetY = Utils.byteArrayToShort(buf);
		i+=2;
	}
	
	@Override
	protected void write(DataOutputStream dos) throws IOException {
		writePkgHeader(dos);
		
		byte[] buffer = dataToBuffer();
		dos.writeInt(buffer.length);
		dos.write(buffer, 0, buffer.length);
	}
	
	@Override
	protected void read(DataInputStream dis) throws IOException {
		readPkgHeader(dis);
		
		int length = dis.readInt();
		// Any other length is neither read nor skipped, which leaves the stream out of step for
		// the next package.
		if (length == KEY_EVENT_PACKAGE_DATA_SIZE) {
			byte[] buffer = new byte[KEY_EVENT_PACKAGE_DATA_SIZE];
			dis.readFully(buffer, 0, length);
			bufferToData(buffer);
		}
	}
	
	public void read(byte[] in) {
		int i = PKG_HEADER_SIZE;
		byte[] blen = new byte[4];
		System.arraycopy(in, i, blen, 0,  4);
		i+=4;
		int len = Utils.byteArrayToInt(blen);
		// Needs at least 12 bytes; a shorter valid len makes bufferToData throw.
		if (len > 0 && len <= in.length - i) {
			byte[] b =  new byte[len];
			System.arraycopy(in, i, b, 0, len);
			bufferToData(b);
		}
	}

	public byte[] write() {
		byte[] buffer = dataToBuffer();
		int len = buffer.length;
		byte[] blen = Utils.intToByteArray(len);
		int i  = PKG_HEADER_SIZE;
		byte[] out = new byte[(len+4+i)];
		System.arraycopy(blen, 0, out, i, 4);
		i+=4;
		System.arraycopy(buffer, 0, out, i, len);

		return out;
	}
}
