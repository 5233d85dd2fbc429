/*
 * Serializes a sensor type and its float values. write() leaves the first 20 bytes zero, puts the
 * payload length at offset 20 and the payload after it. read() parses the same layout. The payload
 * is the type, then the value count, then each float, all as 4-byte fields from Utils.
 */
package com.jaldetec.net;

public class SensorEventPackage extends DataPackage {
	
	int mSensorType;
	float[] mSensorData;
	
	public SensorEventPackage() {
		super();
		mType = 5;
	}
	
	/**
	 * The varargs array is kept by reference, so if a caller passes its own array, later changes
	 * to it appear in write().
	 */
	public void setSensorEvent(int type, float...datas) {
		mSensorType = type;
		mSensorData = datas;
	}
	
	/**
	 * 将数据内容组装为二进制流
	 * @return
	 */
	private byte[] dataToBuffer() {

		// An 8-byte type and count prefix plus 4 bytes per value: 3 values give 8 + 12 = 20 bytes,
		// and null data gives 8 bytes with count 0.
		int len = 8;
		if (mSensorData == null) {
			len = 8;
		} else {
			len += mSensorData.length * 4;
		}

		byte[] byteBuffer = new byte[len];
		
		int index = 0;
		byte[] temp = null;
		int count = mSensorData == null ? 0 : mSensorData.length;
			
		temp = Utils.intToByteArray(mSensorType);
		System.arraycopy(temp, 0, byteBuffer, index, 4);
		index += 4;
		
		temp = Utils.intToByteArray(count);
		System.arraycopy(temp, 0, byteBuffer, index, 4);
		index += 4;

		for (int i = 0; i < count; i++) {
			temp = Utils.floatToByteArray(mSensorData[i]);
			System.arraycopy(temp, 0, byteBuffer, index, 4);
			index += 4;
		}

		return byteBuffer;
	}

	/**
	 * 将二进制流数据回复为数据内容
	 * @param byteBuffer
	 */
	private void bufferToData(byte[] byteBuffer) {
		byte[] keyBuffer = new byte[4];
		int index = 0;

		System.arraycopy(byteBuffer, index, keyBuffer, 0, 4);
		mSensorType = Utils.byteArrayToInt(keyBuffer);
		index += 4;

		System.arraycopy(byteBuffer, index, keyBuffer, 0, 4);
		int size = Utils.byteArrayToInt(keyBuffer);
		index += 4;

		// The count comes from the buffer, so a count of 0 leaves an empty array rather than null.
		mSensorData = new float[size];
		for (int i = 0; i < size; i++) {
			System.arraycopy(byteBuffer, index, keyBuffer, 0, 4);
			mSensorData[i] = Utils.byteArrayToFloat(keyBuffer);
			index += 4;
		}

	}
	
	public void read(byte[] buffer) {
		// Skips 20 leading bytes that this method does not read, then takes the payload length.
		int index = 4 + 4 + 4 + 8;
		byte[] intBuffer = new byte[4];
		System.arraycopy(buffer, index, intBuffer, 0, 4);
		index += 4;
		int dataSize = Utils.byteArrayToInt(intBuffer);
		// A length of 0 or less leaves the previous type and data untouched.
		if (dataSize > 0) {
			byte[] byteBuffer = new byte[dataSize];
			System.arraycopy(buffer, index, byteBuffer, 0, dataSize);
			bufferToData(byteBuffer);
		}
	}

	public byte[] write() {
		byte[] byteBuffer = dataToBuffer();
		int byteBufferSize = byteBuffer.length;
		byte[] byteSize = Utils.intToByteArray(byteBufferSize);

		// Total size is payload + 24: for 3 values, 20 + 24 = 44 bytes.
		byte[] result = new byte[byteBufferSize + 4 + 4 + 4 + 8 + 4];
		int index = 4 + 4 + 4 + 8;
		System.arraycopy(byteSize, 0, result, index, 4);
		index += 4;
		System.arraycopy(byteBuffer, 0, result, index, byteBufferSize);
		return result;
	}
	public int getSensorType() {
		return mSensorType;
	}
	
	/**
	 * Returns the internal array, not a copy.
	 */
	public float[] getSensorData() {
		return mSensorData;
	}
}
