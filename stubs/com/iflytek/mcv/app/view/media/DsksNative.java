// Stand-in for the native desktop-share library "dsks" (libdsks.so), whose JNI functions back
// DskSharePrvd. A plain screen capturer: it keeps the last frames, counts changed pixels,
// compresses a frame to JPEG and hands it back through DskSharePrvd.onFrame like the native code.
package com.iflytek.mcv.app.view.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

class DsksNative {

	private static class Prvd {
		boolean started;
		boolean openStream;
		int[] current;
		int[] previous;
		int width;
		int height;
	}

	private static final Map<Integer, Prvd> sPrvds = new HashMap<Integer, Prvd>();
	private static int sNextHandle = 1;

	static synchronized int createPrvd() {
		int handle = sNextHandle++;
		sPrvds.put(handle, new Prvd());
		return handle;
	}

	private static synchronized Prvd get(int handle) {
		return sPrvds.get(handle);
	}

	static int startPrvd(int handle) {
		Prvd p = get(handle);
		if (p == null)
			return -1;
		p.started = true;
		return 0;
	}

	static synchronized int stopPrvd(int handle) {
		return sPrvds.remove(handle) != null ? 0 : -1;
	}

	static int setOpenStream(int handle, boolean isOpen) {
		Prvd p = get(handle);
		if (p == null)
			return -1;
		p.openStream = isOpen;
		return 0;
	}

	private static void keep(Prvd p, int[] pixels, int pixelSize, int width, int height, boolean isReset) {
		int n = Math.min(pixelSize, width * height);
		if (p.current == null || p.current.length != n || p.width != width || p.height != height || isReset) {
			p.previous = null;
		}
		if (p.current == null || p.current.length != n)
			p.current = new int[n];
		System.arraycopy(pixels, 0, p.current, 0, n);
		p.width = width;
		p.height = height;
	}

	/**
	 * 与上一帧比较, 返回变化的像素数 (没有上一帧时为全部像素)
	 */
	static int compare(int handle, int[] pixels, int pixelSize, int width, int height, boolean isReset) {
		Prvd p = get(handle);
		if (p == null)
			return -1;
		keep(p, pixels, pixelSize, width, height, isReset);
		if (p.previous == null)
			return p.current.length;
		int changed = 0;
		for (int i = 0; i < p.current.length; i++) {
			if (p.current[i] != p.previous[i])
				changed++;
		}
		return changed;
	}

	static int swapNextFrame(int handle) {
		Prvd p = get(handle);
		if (p == null || p.current == null)
			return -1;
		p.previous = p.current.clone();
		return 0;
	}

	/**
	 * 取一帧; 与上一帧不同时编码发出
	 */
	static int capture(int handle, int[] pixels, int pixelSize, int width, int height, boolean isReset) {
		Prvd p = get(handle);
		if (p == null)
			return -1;
		int changed = compare(handle, pixels, pixelSize, width, height, isReset);
		if (changed == 0)
			return 0;
		return encode(handle, width, height);
	}

	/**
	 * 把当前帧压成 JPEG 交给 DskSharePrvd.onFrame, 返回字节数
	 */
	static int encode(int handle, int width, int height) {
		Prvd p = get(handle);
		if (p == null || p.current == null || !p.started)
			return -1;
		int size = 0;
		if (p.openStream && p.current.length == p.width * p.height) {
			Bitmap bm = Bitmap.createBitmap(p.current, p.width, p.height, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			bm.recycle();
			byte[] data = out.toByteArray();
			size = data.length;
			DskSharePrvd.onFrame(handle, data, size, p.width, p.height);
		}
		swapNextFrame(handle);
		return size;
	}

	static int unloadMethod() {
		return 0;
	}
}
