/*
 * Bundles several messages into one frame. toBytes writes a first item holding twice the child
 * count, then for each child a 4-byte type-code item and an item with the child's whole serialized
 * frame. fromBytes walks the same pairs and rebuilds each child through getNetData.
 */
package com.jaldetec.net;

import com.jaldetec.apps.Util;

import java.util.ArrayList;

public class NetDataContainer extends NetData {
	private NetData[] mDatas = null;

	public NetDataContainer(int ID) {
		mID = ID;
	}

	public NetDataContainer(int ID, NetData... data) {
		mID = ID;
		mDatas = data;
	}

	@Override
	public byte[] toBytes() {
		int length = 0;
		byte[] mainBuffer = null;
		ArrayList<byte[]> bufferArray = new ArrayList<byte[]>();

		length += FIXED_HEAD_SIZE;

		// The stored number counts the items after the first (two per child), not the children;
		// fromBytes uses it as the loop bound.
		int number = mDatas.length * 2;
		bufferArray.add(Util.intToByteArray(number));
		// 8 is the 4-byte value plus its 4-byte slot in the size table.
		length += 8;

		for (int i = 0; i < mDatas.length; i++) {

			final int type = mDatas[i].getNetDataType();
			if(type == -1)
				return null;
			bufferArray.add(Util.intToByteArray(type));
			length += 8;

			byte[] buffer = mDatas[i].toBytes();
			// A child that gives no bytes is stored as an empty item, which fromBytes later
			// refuses because each child frame must be at least 16 bytes.
			if (buffer == null)
				buffer = new byte[0];
			bufferArray.add(buffer);
			length += buffer.length + 4; // content size + data head size
		}
		mainBuffer = new byte[length];
		int offset = FIXED_HEAD_SIZE;
		// The item count is 1 + 2n, so two children give 5 items.
		writeHead(mainBuffer, length, bufferArray.size());

		// All sizes are written first, forming the table, then all payloads in the same order.
		for (byte[] buf : bufferArray) {
			System.arraycopy(Utils.intToByteArray(buf.length), 0, mainBuffer,
					offset, 4);
			offset += 4;
		}

		for (byte[] buf : bufferArray) {
			System.arraycopy(buf, 0, mainBuffer,
					offset, buf.length);
			offset += buf.length;
		}
		return mainBuffer;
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
		// Payloads start after the 16-byte head and one 4-byte slot per item.
		int offset = 16 + 4 * items.length;
		
		int sum = 0;
	
		byte[] buf = new byte[items[sum]];
		
		System.arraycopy(bytes, offset, buf, 0, items[sum]);
		final int count = Util.byteArrayToInt(buf);
		// count must be even and must not exceed the remaining items. With two children,
		// items.length is 5 and count is 4.
		if (count < 0 || count % 2 != 0 || count > items.length - 1) {
			return false;
		}
		mDatas = new NetData[count / 2];
		
		offset += items[sum];
		sum++;
		
		// sum advances twice per pass. Odd indexes hold type codes, and the next even index holds
		// the child frame, stored at (sum - 1) / 2. So sum 2 fills slot 0 and sum 4 fills slot 1.
		for (; sum < count+1; sum++) {
			
			if(items[sum] != 4){
				return false;
			}
			buf = new byte[items[sum]];
			System.arraycopy(bytes, offset, buf, 0, items[sum]);
			final int type = Util.byteArrayToInt(buf);
			
			offset += items[sum];
			sum++;
			
			if(items[sum] < 16){
				return  false;
			}
			buf = new byte[items[sum]];
			System.arraycopy(bytes, offset, buf, 0, items[sum]);
			
			final NetData data = getNetData(type, buf);
			if(data == null)
				return false;
			mDatas[(sum -1 )/2] = data;
			offset += items[sum];

		}
		return true;
	}

}
