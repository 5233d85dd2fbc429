package com.jaldetec.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MotionEventPackage extends DataPackage {
	/**
	 * Three ints: action, x, y.
	 */
	public static final int MOTION_EVENT_PACKAGE_DATA_SIZE = 12;
	
	public int mMotionAction;
	public int mOffsetX;
	public int mOffsetY;
	
	public MotionEventPackage() {
		mType = PKG_TYPE_MOTION_EVENT;
	}
	
	public void setMotionEvent(int action, int offsetX, int offsetY) {
		mMotionAction = action;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}
	
	private byte[] dataToBuffer() {
		byte[] data = new byte[MOTION_EVENT_PACKAGE_DATA_SIZE];
		int i=0;
		
		System.arraycopy(Utils.intToByteArray(mMotionAction), 0, data, i, 4);
		i+=4;
		
		// DON'T WRITE (0, 0) TO DATA
		if (mOffsetX != 0) {
			System.arraycopy(Utils.intToByteArray(mOffsetX), 0, data, i, 4);
		}
		i+=4;
		
		if (mOffsetY != 0) {
			System.arraycopy(Utils.intToByteArray(mOffsetY), 0, data, i, 4);
		}
		i+=4;
		
		return data;
	}
	
	private void bufferToData(byte[] buffer) {
		int i=0;
		byte[] buf = new byte[4];
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mMotionAction = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mOffsetX = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mOffsetY = Utils.byteArrayToInt(buf);
		i+=4;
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
		// Any other length leaves its payload unread in the stream and the fields unchanged.
		if (length == MOTION_EVENT_PACKAGE_DATA_SIZE) {
			byte[] buffer = new byte[MOTION_EVENT_PACKAGE_DATA_SIZE];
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
		// A len below 12 passes this check but bufferToData then reads past the copy and throws.
		if (len > 0 && len <= in.length - i) {
			byte[] b =  new byte[len];
			System.arraycopy(in, i, b, 0, len);
			bufferToData(b);
		}
	}

	/**
	 * Header bytes are left zero; writePkgHeader(byte[]) must fill them afterwards.
	 */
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
