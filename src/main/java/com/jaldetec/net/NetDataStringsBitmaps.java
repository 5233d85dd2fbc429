/*
 * Packs strings and bitmaps into one message. The items come in this order: the string count, each
 * string's UTF-8 bytes, the bitmap count, then each bitmap compressed as PNG. The layout is the
 * usual 16-byte head, a 4-byte length per item, then the bodies. fromBytes reads both counts and
 * checks each against the items left in the length table. It decodes the bitmap bodies through the
 * BitmapSpyManager when one is set and through BitmapFactory otherwise.
 */
package com.jaldetec.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaldetec.apps.Util;
import com.jaldetec.bitmap.BitmapSpyManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NetDataStringsBitmaps extends NetData {
	
	private int mItemNumber;
	private String[] mStrings;
	private Bitmap[] mBitmaps;
	protected BitmapSpyManager mSpy;
	
	protected NetDataStringsBitmaps(int id) {
		this(id, null, null, null);
	}
	
	protected NetDataStringsBitmaps(int id, BitmapSpyManager spy) {
		this(id, null, null, spy);
	}
	
	protected NetDataStringsBitmaps(int id, String[] strings, Bitmap[] bitmaps, BitmapSpyManager spy) {
		if (strings == null) mStrings = new String[0];
		else mStrings = strings;
		if (bitmaps == null) mBitmaps = new Bitmap[0];
		else mBitmaps = bitmaps;
		mSpy = spy;
		// Item count for the head: every string and bitmap plus the two count items.
		mItemNumber = mStrings.length + mBitmaps.length + 2;
		mID = id;
	}
	
	@Override
	public byte[] toBytes() {
		ArrayList<byte[]> mBufferArray = new ArrayList<byte[]>();
		// 16-byte head: id, key, length, item number
		int i, length = 16;
		mBufferArray.add(Util.intToByteArray(mStrings.length));
		length += 8;
		for (i = 0; i < mStrings.length; ++i) {
			byte[] buffer;
			try {
				buffer = mStrings[i].getBytes("utf-8");
			} catch(UnsupportedEncodingException e) {
				buffer = mStrings[i].getBytes();
			} catch (NullPointerException e) {
				// A null string is sent as a zero-length item, which fromBytes turns back into
				// null.
				buffer = new byte[0];
			}
			mBufferArray.add(buffer);
			length += buffer.length + 4;
		}
		
		mBufferArray.add(Util.intToByteArray(mBitmaps.length));
		length += 8;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (i = 0; i < mBitmaps.length; ++i) {
			byte[] buffer;
			try {
				// Resetting the shared stream keeps the previous bitmap's bytes out of this one.
				os.reset();
				mBitmaps[i].compress(Bitmap.CompressFormat.PNG, 100, os);
				buffer = os.toByteArray();
			} catch (NullPointerException e) {
				// A null bitmap also becomes a zero-length item.
				buffer = new byte[0];
			}
			mBufferArray.add(buffer);
			length += buffer.length + 4;
		}

		byte[] ret = new byte[length];
		i = 0;
		System.arraycopy(Utils.intToByteArray(mID), 0, ret, i, 4);
		i += 4;
		System.arraycopy(Utils.intToByteArray(mKey), 0, ret, i, 4);
		i += 4;
		System.arraycopy(Utils.intToByteArray(length), 0, ret, i, 4);		
		i += 4;
		// One string "a" and one bitmap compressed to 100 bytes give 16 + 8 + 5 + 8 + 104 = 141
		// bytes in 4 items.
		System.arraycopy(Utils.intToByteArray(mItemNumber), 0, ret, i, 4);		
		i += 4;
		for (byte[] p : mBufferArray) {
			System.arraycopy(Utils.intToByteArray(p.length), 0, ret, i, 4);
			i += 4;
		}
		for (byte[] p : mBufferArray) {
			System.arraycopy(p, 0, ret, i, p.length);
			i += p.length;
		}
		
		return ret;
	}

	@Override
	public boolean fromBytes(byte[] bytes) {
		int[] lens = checkBytes(bytes);
		int i, j;
		int len, j1;
		
		// At least two items are needed, one for each count.
		if(lens == null || lens.length < 2) return false;
		i = 16 + 4 * lens.length;
		j = 0;
		byte[] buf = new byte[lens[j]];
		System.arraycopy(bytes, i, buf, 0, lens[j]);
		
		len = Util.byteArrayToInt(buf);
		// The string count must leave room for the bitmap count item, so with 4 lengths it may be
		// at most 2.
		if (len < 0 || len > lens.length - 2) return false;
		mStrings = new String[len];
		i += lens[j];
		j++;
		len++;
		
		for (; j < len; ++j) {
			if (lens[j] == 0) {
				// Only an exact zero length means null here, and i is not moved for it.
				mStrings[j-1] = null;
			} else {
				buf = new byte[lens[j]];
				System.arraycopy(bytes, i, buf, 0, lens[j]);
				try {
					mStrings[j-1] = new String(buf, "utf-8");
				} catch (UnsupportedEncodingException e) {
					mStrings[j-1] = new String(buf);
				}
				i += lens[j];
			}
		}
		
		// After the string loop, j indexes the bitmap count item.
		buf = new byte[lens[j]];
		System.arraycopy(bytes, i, buf, 0, lens[j]);
		len = Util.byteArrayToInt(buf);
		// The bitmap count must fit in the entries after its own item: with 4 lengths and j at 2,
		// it may be at most 1.
		if (len < 0 || len > lens.length - j - 1) return false;
		mBitmaps = new Bitmap[len];
		i += lens[j];
		j++;
		// j1 marks the first bitmap item, so j - j1 is the index into mBitmaps.
		j1 = j;
		len += j;
		
		for (; j < len; ++j) {
			if (lens[j] == 0) {
				mBitmaps[j-j1] = null;
			} else {
				buf = new byte[lens[j]];
				System.arraycopy(bytes, i, buf, 0, lens[j]);
				if (mSpy != null) {
					Bitmap bmp = mSpy.decodeByteArray(buf, 0, buf.length, Bitmap.Config.ARGB_8888, false, true);
					// When the first decode returns null, the decode is tried once more with the
					// fifth argument set to true.
					if (bmp == null) bmp = mSpy.decodeByteArray(buf, 0, buf.length, Bitmap.Config.ARGB_8888, true, true);
					mBitmaps[j-j1] = bmp;
				} else {
					try {
						mBitmaps[j-j1] = BitmapFactory.decodeByteArray(buf, 0, buf.length);
					} catch (OutOfMemoryError e) {
						mBitmaps[j-j1] = null;
					}
				}
				i += lens[j];
			}
		}
		return true;
	}
	
	protected String getString(int index) {
		return mStrings[index];
	}
	
	protected Bitmap getBitmap(int index) {
		return mBitmaps[index];
	}
}
