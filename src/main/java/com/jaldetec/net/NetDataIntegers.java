/*
 * Sends an int array. The first item holds the count and each value follows as its own 4-byte
 * item, so the item count is 1 + n.
 */
package com.jaldetec.net;

public class NetDataIntegers extends NetData {
	protected int[] mValues;
	public NetDataIntegers(int ID, int... vals) {
		mValues = vals;
		mID = ID;
	}
	public NetDataIntegers(int ID) {
		// Through the varargs constructor this makes a one-element array holding 0, not an empty
		// one.
		this(ID,0);
	}
	@Override
	public byte[] toBytes() {
		// 16 head bytes + (1 + n) slots of 4 + 4 count bytes + 4n value bytes = 24 + 8n, so two
		// values give 40 bytes.
		final int length = 24 + 8 * mValues.length;
		final byte[] buf = new byte[length];
		
		int offset = 0;
		System.arraycopy(Utils.intToByteArray(mID), 0, buf, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(mKey), 0, buf, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(length), 0, buf, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(1 + mValues.length), 0, buf, offset, 4);
		offset += 4;
		final byte[] b4 = Utils.intToByteArray(4);
		System.arraycopy(b4, 0, buf, offset, 4);// size of the count
		offset += 4;

		for (int i = 0; i < mValues.length; i++) {
			System.arraycopy(b4, 0, buf, offset, 4);// size of each value
			offset += 4;
		}

		System.arraycopy(Utils.intToByteArray(mValues.length), 0, buf, offset, 4);
		offset += 4;
		
		for (int i = 0; i < mValues.length; i++) {
			System.arraycopy(Utils.intToByteArray(mValues[i]), 0, buf, offset, 4);
			offset += 4;
		}
		return buf;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		final int[] items = checkBytes(bytes);
		if (items == null) {
			return false;
		}
		if (items.length < 1 || items[0] != 4) {
			return false;
		}
		int offset = 16 + 4 * items.length;
		int sum = 0;
		byte[] buf = new byte[items[sum]];
		System.arraycopy(bytes, offset, buf, 0, items[sum]);
		int length = Utils.byteArrayToInt(buf);// number of values
		// The count may not exceed the items after the first, so the loop cannot index past the
		// table. Fewer values than items is allowed, and the extra items are skipped.
		if (length < 0 || length > items.length - 1) {
			return false;
		}
		offset += items[sum];
		sum++;
		mValues = new int[length];

		for (int i = 0; i < length; i++) {
			if (items[sum] != 4) {
				return false;
			}

			// buf is reused; it is 4 bytes from the count read, which matches the required item
			// size.
			System.arraycopy(bytes, offset, buf, 0, items[sum]);
			mValues[i] = Utils.byteArrayToInt(buf);
			offset += items[sum];
			sum++;
		}
		return true;
	}
	
	public int getInteger(int index){
		return mValues[index];
	}
	
}
