package com.jaldetec.net;

import android.graphics.PointF;

/**
 * These public fields shadow DataPackage's mAction; setting them does not change the header
 * action.
 */
public class FullMotionEventPackage extends DataPackage {
	public int mSource;
	public int mAction;
	public int mFlags;
	public int mPointNumber;
	public PointF[] mPoints;
	public int[] mIds;
	
	public FullMotionEventPackage() {
		mType = PKG_TYPE_FULL_MOTION_EVENT;
	}
	
	public void setMotionEvent(int source, int action, float x, float y) {
		mSource = source;
		mAction = action;
		mFlags = 0;
		mPointNumber = 1;
		mPoints = new PointF[1];
		mIds = new int[1];
		mPoints[0] = new PointF(x, y);
		mIds[0] = 0;
	}
	
	/**
	 * Extra entries in the longer array are dropped. Points are copied, so later changes by the
	 * caller have no effect. If either array is null nothing changes.
	 */
	public void setMotionEvent(int source, int action, int flags, PointF[] points, int[] ids) {
		if (points != null && ids != null) {
			int length = Math.min(points.length, ids.length);
			mSource = source;
			mAction = action;
			mFlags = flags;
			mPointNumber = length;
			mPoints = new PointF[length]; /* Cause length is the least value of points.length & ids.length */
			mIds = new int[length];
			for(int i=0;i<length; i++) {
				mPoints[i] = new PointF(points[i].x, points[i].y);
				mIds[i] = ids[i];
			}
		}
	}
	
	private byte[] dataToBuffer() {
		// 4 ints of metadata plus x, y and id per point: 2 points give 4*(4+6) = 40 bytes.
		int size = 4*(4+3*mPointNumber);
		byte[] data = new byte[size];
		int i=0;
		
		System.arraycopy(Utils.intToByteArray(mSource), 0, data, i, 4);
		i+=4;
		
		System.arraycopy(Utils.intToByteArray(mAction), 0, data, i, 4);
		i+=4;
		
		System.arraycopy(Utils.intToByteArray(mFlags), 0, data, i, 4);
		i+=4;
		
		System.arraycopy(Utils.intToByteArray(mPointNumber), 0, data, i, 4);
		i+=4;
		
		for (int j=0;j<mPointNumber;j++) {
			System.arraycopy(Utils.floatToByteArray(mPoints[j].x), 0, data, i, 4);
			i+=4;
			System.arraycopy(Utils.floatToByteArray(mPoints[j].y), 0, data, i, 4);
			i+=4;
			System.arraycopy(Utils.intToByteArray(mIds[j]), 0, data, i, 4);
			i+=4;
		}
		
		return data;
	}
	
	private void bufferToData(byte[] buffer) {
		int i=0;
		byte[] buf = new byte[4];
	
		System.arraycopy(buffer, i, buf, 0, 4);
		mSource = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mAction = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 4);
		mFlags = Utils.byteArrayToInt(buf);
		i+=4;
		
		System.arraycopy(buffer, i, buf, 0, 4);
		int pointNumber = Utils.byteArrayToInt(buf);
		// Each point takes 12 bytes, so the count is capped by the bytes left after the count
		// field; a 40-byte buffer allows at most 2.
		if (pointNumber < 0 || pointNumber > (buffer.length - i - 4) / 12) {
			throw new IllegalArgumentException("Invalid point number: " + pointNumber);
		}
		mPointNumber = pointNumber;
		i+=4;
		
		mPoints = new PointF[mPointNumber];
		mIds = new int[mPointNumber];
		
		
		for (int j=0;j<mPointNumber;j++) {
			System.arraycopy(buffer, i, buf, 0, 4);
			float tx = Utils.byteArrayToFloat(buf);
			i+=4;
			System.arraycopy(buffer, i, buf, 0, 4);
			float ty = Utils.byteArrayToFloat(buf);
			i+=4;
			
			mPoints[j] = new PointF(tx, ty);
			
			System.arraycopy(buffer, i, buf, 0, 4);
			mIds[j] = Utils.byteArrayToInt(buf);
			i+=4;
		}
		
	}
	
	public void read(byte[] in) {
		int i = PKG_HEADER_SIZE;
		byte[] blen = new byte[4];
		System.arraycopy(in, i, blen, 0,  4);
		i+=4;
		int len = Utils.byteArrayToInt(blen);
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
