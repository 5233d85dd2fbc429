/*
 * Describes one launchable activity (label, class name, package name and icon) and converts it to
 * and from a length-prefixed byte message. One constructor fills the fields from a ResolveInfo;
 * the other leaves them empty for fromBytes to fill. When a BitmapSpyManager is given, icons are
 * attached to it, decoded through it and recycled by it; otherwise plain Bitmap calls are used.
 * toBytes and fromBytes must agree on the item order: name, class, package, icon.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jaldetec.bitmap.BitmapSpyManager;
import com.jaldetec.net.NetData;
import com.jaldetec.net.Utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Data_AppInfo extends NetData {
	private static final int ITEM_NUMBER = 4;
	protected String mClassName;
	protected String mPackageName;
	protected String mName;
	protected Bitmap mIcon;
	protected BitmapSpyManager mSpy;

	// Used by get assembly from rawdata.
	Data_AppInfo(BitmapSpyManager spy) {
		this(null, null, spy);
		return;
	}

	// Used by get assembly from resolveinfo.
	Data_AppInfo(PackageManager pm, ResolveInfo info, BitmapSpyManager spy) {
		// A null PackageManager or ResolveInfo yields empty strings and no icon, so toBytes still
		// works and writes zero-length items.
		if (pm != null && info != null) {
			mName = (String) info.loadLabel(pm);
			Drawable drawable = info.loadIcon(pm);
			// Copied to a mutable ARGB_8888 bitmap; any other drawable is drawn onto a new
			// bitmap of its intrinsic size.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpdw = (BitmapDrawable) drawable;
				mIcon = bmpdw.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			} else {
				// Drawables with no intrinsic size report -1 and createBitmap rejects sizes below
				// 1, so each side is clamped to at least 1.
				int w = Math.max(1, drawable.getIntrinsicWidth());
				int h = Math.max(1, drawable.getIntrinsicHeight());
				mIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mIcon);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(canvas);
			}
			// Attaches only when the spy does not already hold this bitmap.
			if (spy != null && !spy.hasBitmap(mIcon)) {
				spy.attach(mIcon, true);
			}
			mClassName = info.activityInfo.name;
			mPackageName = info.activityInfo.packageName;
		} else {
			mClassName = new String();
			mPackageName = new String();
			mName = new String();
			mIcon = null;
		}
		mSpy = spy;
	}

	// Conversion.
	public byte[] toBytes() {
		// Get the byte data.
		byte[] bname, bclassname, bpackagename, bicon;
		// Each string falls back to the platform default charset only if UTF-8 is reported
		// unsupported.
		try {
			bname = mName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			bname = mName.getBytes();
		}
		try {
			bclassname = mClassName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			bclassname = mClassName.getBytes();
		}
		try {
			bpackagename = mPackageName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			bpackagename = mPackageName.getBytes();
		}
		if (mIcon != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect on the bytes.
			mIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bicon = baos.toByteArray();
		} else {
			bicon = new byte[0];
		}

		// Get rawdata len: 16-byte base header, then a 4-byte length and the bytes of each item.
		int len = 16 + 4 + bname.length;
		// Example: a 4-byte name, 10-byte class, 8-byte package and no icon give 16 + (4+4) +
		// (4+10) + (4+8) + (4+0) = 54.
		len += 4 + bclassname.length;
		len += 4 + bpackagename.length;
		len += 4 + bicon.length;

		// Get rawdata.
		int offset = 0;
		int count = 4;
		byte[] ret = new byte[len];

		// The header is four ints: message code -65535, the inherited key, total length and item
		// count. The four item lengths follow, then the item bytes in the same order.
		System.arraycopy(Utils.intToByteArray(-65535), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(mKey), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(len), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(ITEM_NUMBER), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(bname.length), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(bclassname.length), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(bpackagename.length), 0, ret, offset, count);
		offset += count;

		System.arraycopy(Utils.intToByteArray(bicon.length), 0, ret, offset, count);
		offset += count;

		count = bname.length;
		System.arraycopy(bname, 0, ret, offset, count);
		offset += count;

		count = bclassname.length;
		System.arraycopy(bclassname, 0, ret, offset, count);
		offset += count;

		count = bpackagename.length;
		System.arraycopy(bpackagename, 0, ret, offset, count);
		offset += count;

		count = bicon.length;
		System.arraycopy(bicon, 0, ret, offset, count);
		offset += count;

		return ret;
	}

	// Conversion.
	public boolean fromBytes(byte[] data) {
		// checkBytes, inherited, returns the item lengths or null. Null makes this return false
		// with the fields unchanged.
		boolean ret = false;
		int[] lens;
		lens = checkBytes(data);
		if (lens != null) {
			ret = true;

			// Get value.
			int offset = 16;
			// Skips the 16-byte header and one 4-byte length per item; with four items the name
			// starts at byte 32.
			offset += 4 * lens.length;

			byte[] buf;
			buf = new byte[lens[0]];
			System.arraycopy(data, offset, buf, 0, lens[0]);
			try {
				mName = new String(buf, "utf-8");
			} catch (UnsupportedEncodingException e) {
				mName = new String(buf);
			}
			offset += lens[0];

			buf = new byte[lens[1]];
			System.arraycopy(data, offset, buf, 0, lens[1]);
			try {
				mClassName = new String(buf, "utf-8");
			} catch (UnsupportedEncodingException e) {
				mClassName = new String(buf);
			}
			offset += lens[1];

			buf = new byte[lens[2]];
			System.arraycopy(data, offset, buf, 0, lens[2]);
			try {
				mPackageName = new String(buf, "utf-8");
			} catch (UnsupportedEncodingException e) {
				mPackageName = new String(buf);
			}
			offset += lens[2];

			// Get Icon.
			buf = new byte[lens[3]];
			System.arraycopy(data, offset, buf, 0, lens[3]);
			// With a spy the icon can still end up null after both decode attempts.
			if (mSpy != null) {
				Bitmap bmp = mSpy.decodeByteArray(buf, 0, buf.length,
						Bitmap.Config.ARGB_8888, false, true);
				if (bmp == null) {
					// Try to force get from spy manager.
					bmp = mSpy.decodeByteArray(buf, 0, buf.length,
							Bitmap.Config.ARGB_8888, true, true);
				}
				mIcon = bmp;
			} else {
				try {
					// Without a spy, running out of memory leaves the icon null instead of failing
					// the parse, and fromBytes still returns true.
					mIcon = BitmapFactory.decodeByteArray(buf, 0, buf.length);
				} catch (OutOfMemoryError e) {
					mIcon = null;
				}
			}
			offset += lens[3];
		}
		return ret;
	}

	/**
	 * mIcon is set to null after recycling, so a second call does nothing and getIcon returns
	 * null.
	 */
	public void recycle() {
		if (mIcon != null) {
			if (mSpy != null) {
				mSpy.recycle(mIcon);
				mIcon = null;
			} else {
				mIcon.recycle();
				mIcon = null;
			}
		}
		return;
	}

	// Getter.
	public String getName() {
		return mName;
	}

	public String getClassName() {
		return mClassName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public Bitmap getIcon() {
		return mIcon;
	}
}
