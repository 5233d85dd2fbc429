package com.iflytek.mcv.app.view.media;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.iflytek.elpmobile.utils.ManageLog;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频格式转换与编码工具, 原为本地库的包装(格式转换、x264编码), 现以Java实现: YUV/ARGB 互转, H.264 编码交给系统 MediaCodec.
 * 格式值用 FOURCC (如 1111970369 即 'ARGB', 像素按 Bitmap 的 0xAARRGGBB 排列).
 */
public class VideoUtils {
	private static final String TAG = "VideoUtils";

	/**
	 * FOURCC codes; FOURCC_ARGB is the 1111970369 that VideoEncView passes for pictures.
	 */
	public static final int FOURCC_I420 = 0x30323449;
	public static final int FOURCC_YV12 = 0x32315659;
	public static final int FOURCC_NV21 = 0x3132564E;
	public static final int FOURCC_NV12 = 0x3231564E;
	public static final int FOURCC_NV16 = 0x3631564E;
	public static final int FOURCC_ARGB = 0x42475241;

	private static final String MIME_TYPE = "video/avc";
	private static final int TIMEOUT_US = 10000;

	/**
	 * Android 的图像格式转成 FOURCC, 未知的原样返回
	 */
	public static int getYuvFormat(int imageFormat) {
		switch (imageFormat) {
		case ImageFormat.NV21:
			return FOURCC_NV21;
		case ImageFormat.NV16:
			return FOURCC_NV16;
		case ImageFormat.YV12:
			return FOURCC_YV12;
		default:
			// An unknown value comes back unchanged, so ConvertToI420 returns -1 for it unless it
			// already is one of the FOURCC constants.
			return imageFormat;
		}
	}

	//////////////////////////////////////////格式转换//////////////////////////////////////////

	private static int clip(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static int toY(int r, int g, int b) {
		// Integer BT.601 limited-range coefficients; +128 rounds before >>8. White (255,255,255)
		// gives Y 235 and black gives 16.
		return clip(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
	}

	private static int toU(int r, int g, int b) {
		return clip(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
	}

	private static int toV(int r, int g, int b) {
		return clip(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
	}

	/**
	 * ARGB 像素转成 I420 (uvInterleave=false) 或 NV12 (uvInterleave=true)
	 */
	private static int argbToYuv(int[] pixels, byte[] dest, int width, int height, boolean uvInterleave) {
		int ySize = width * height;
		// Rounded up so an odd width or height keeps its last chroma column or row, e.g. width 5
		// gives cw 3.
		int cw = (width + 1) / 2;
		int ch = (height + 1) / 2;
		// Nothing is written when a buffer is too small. dest needs ySize + 2*cw*ch bytes, e.g.
		// 640x480 needs 460800.
		if (pixels == null || pixels.length < ySize || dest.length < ySize + cw * ch * 2) {
			return -1;
		}
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int c = pixels[j * width + i];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				dest[j * width + i] = (byte) toY(r, g, b);
				// Chroma comes from the top-left pixel of each 2x2 block, without averaging.
				if ((j & 1) == 0 && (i & 1) == 0) {
					int k = (j / 2) * cw + i / 2;
					if (uvInterleave) {
						// NV12 stores U before V in each pair.
						dest[ySize + k * 2] = (byte) toU(r, g, b);
						dest[ySize + k * 2 + 1] = (byte) toV(r, g, b);
					} else {
						dest[ySize + k] = (byte) toU(r, g, b);
						dest[ySize + cw * ch + k] = (byte) toV(r, g, b);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * ARGB 像素转 I420
	 */
	public static int ConvertToI420(int[] pixels, int pixelSize, byte[] dest, int width, int height, int format) {
		return argbToYuv(pixels, dest, width, height, false);
	}

	/**
	 * ARGB 像素转 NV12
	 */
	public static int ConvertARGBToNV12(int[] pixels, int pixelSize, byte[] dest, int width, int height) {
		return argbToYuv(pixels, dest, width, height, true);
	}

	/**
	 * 按 format 把 src (NV21/NV12/NV16/YV12/I420/ARGB 字节) 转成 I420
	 */
	public static int ConvertToI420(byte[] src, int srcSize, byte[] dest, int width, int height, int format) {
		int ySize = width * height;
		int cw = (width + 1) / 2;
		int ch = (height + 1) / 2;
		int cSize = cw * ch;
		// Only dest is length-checked. src must hold a whole frame of the given format (4*ySize
		// bytes for ARGB); srcSize is not used.
		if (src == null || dest.length < ySize + cSize * 2) {
			return -1;
		}
		if (format == FOURCC_ARGB) {
			int[] pixels = new int[ySize];
			for (int i = 0; i < ySize; i++) {
				// 内存中按 B G R A 排列
				pixels[i] = ((src[i * 4 + 3] & 0xff) << 24) | ((src[i * 4 + 2] & 0xff) << 16)
						| ((src[i * 4 + 1] & 0xff) << 8) | (src[i * 4] & 0xff);
			}
			return argbToYuv(pixels, dest, width, height, false);
		}
		// Every planar or semi-planar format shares the same Y plane. An unsupported format still
		// gets Y copied before returning -1.
		System.arraycopy(src, 0, dest, 0, ySize);
		switch (format) {
		case FOURCC_I420:
			System.arraycopy(src, ySize, dest, ySize, cSize * 2);
			break;
		case FOURCC_YV12:
			// YV12 stores V before U, so the planes are swapped.
			System.arraycopy(src, ySize + cSize, dest, ySize, cSize);
			System.arraycopy(src, ySize, dest, ySize + cSize, cSize);
			break;
		case FOURCC_NV21:
		case FOURCC_NV12:
			for (int k = 0; k < cSize; k++) {
				byte first = src[ySize + k * 2], second = src[ySize + k * 2 + 1];
				// NV12 pairs are U,V and NV21 pairs are V,U.
				dest[ySize + k] = format == FOURCC_NV12 ? first : second;
				dest[ySize + cSize + k] = format == FOURCC_NV12 ? second : first;
			}
			break;
		case FOURCC_NV16:
			// 4:2:2, 每两行色度取一行
			for (int j = 0; j < ch; j++) {
				for (int i = 0; i < cw; i++) {
					// Each NV16 chroma row is cw pairs (cw*2 bytes) and every row is present; j*2
					// skips the odd rows. For 4x4, cw is 2 and j=1 reads from ySize+8.
					int s = ySize + (j * 2) * cw * 2 + i * 2;
					dest[ySize + j * cw + i] = src[s];
					dest[ySize + cSize + j * cw + i] = src[s + 1];
				}
			}
			break;
		default:
			return -1;
		}
		return 0;
	}

	/**
	 * YUV (I420/YV12/NV12/NV21) 转 ARGB 像素
	 */
	public static int jni_ConvertToARGB(byte[] src, int srcSize, int[] dest, int width, int height, int format) {
		int ySize = width * height;
		int cw = (width + 1) / 2;
		int cSize = cw * ((height + 1) / 2);
		// src length is not checked; it must hold Y plus chroma for the format.
		if (src == null || dest == null || dest.length < ySize) {
			return -1;
		}
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int k = (j / 2) * cw + i / 2;
				int u, v;
				switch (format) {
				case FOURCC_I420:
					u = src[ySize + k];
					v = src[ySize + cSize + k];
					break;
				case FOURCC_YV12:
					v = src[ySize + k];
					u = src[ySize + cSize + k];
					break;
				case FOURCC_NV12:
					u = src[ySize + k * 2];
					v = src[ySize + k * 2 + 1];
					break;
				case FOURCC_NV21:
					v = src[ySize + k * 2];
					u = src[ySize + k * 2 + 1];
					break;
				default:
					return -1;
				}
				// Inverse of toY/toU/toV: Y 235 with neutral chroma gives c 65262 and r=g=b 255.
				int c = 298 * ((src[j * width + i] & 0xff) - 16);
				int d = (u & 0xff) - 128;
				int e = (v & 0xff) - 128;
				int r = clip((c + 409 * e + 128) >> 8);
				int g = clip((c - 100 * d - 208 * e + 128) >> 8);
				int b = clip((c + 516 * d + 128) >> 8);
				// Alpha is always opaque.
				dest[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return 0;
	}

	//////////////////////////////////////////编码器//////////////////////////////////////////

	/**
	 * 找到支持该 mime 的编码器
	 */
	@SuppressLint("NewApi")
	public static MediaCodecInfo selectCodec(String mimeType) {
		// The first encoder in list order that supports the type is used.
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}
			for (String type : codecInfo.getSupportedTypes()) {
				if (type.equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 编码器支持的输入颜色格式, 优先 I420, 其次 NV12
	 */
	@SuppressLint("NewApi")
	public static int selectColorFormat(String mimeType) {
		MediaCodecInfo codecInfo = selectCodec(mimeType);
		// Falls back to I420 when no codec exists; jni_open fails on the same lookup anyway.
		int result = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		if (codecInfo == null) {
			return result;
		}
		int[] formats = codecInfo.getCapabilitiesForType(mimeType).colorFormats;
		for (int f : formats) {
			// PackedPlanar is fed the same I420 bytes; x264_encode only rearranges for SemiPlanar.
			if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
					|| f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
				return f;
			}
		}
		for (int f : formats) {
			if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				return f;
			}
		}
		return result;
	}

	private static class Encoder {
		MediaCodec codec;
		int colorFormat;
		int width;
		int height;
		byte[] input;
	}

	/**
	 * Handles start at 1 so 0 can mean failure. They are never reused, and the map is accessed
	 * only under its own lock.
	 */
	private static final Map<Integer, Encoder> sEncoders = new HashMap<Integer, Encoder>();
	private static int sNextHandle = 1;

	/**
	 * 打开 H.264 编码器, 输入为 I420. 返回句柄, 失败返回 0
	 * @param csp 输入颜色空间
	 * @param gop 关键帧间隔(帧)
	 * @param bitrate 码率(kbps)
	 * @param fps 帧率
	 */
	@SuppressLint("NewApi")
	public static int jni_open(int csp, int gop, int bitrate, int fps, int width, int height) {
		MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
		if (codecInfo == null) {
			ManageLog.A(TAG, "no encoder for " + MIME_TYPE);
			return 0;
		}
		try {
			Encoder enc = new Encoder();
			enc.width = width;
			enc.height = height;
			enc.colorFormat = selectColorFormat(MIME_TYPE);
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			// The caller gives kbps, MediaFormat takes bits per second.
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, enc.colorFormat);
			// Frames become whole seconds, at least 1: gop 50 at fps 25 gives 2, gop 10 at fps 25
			// gives 1. fps 0 throws and jni_open returns 0.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, Math.max(1, gop / fps));
			enc.codec = MediaCodec.createByCodecName(codecInfo.getName());
			enc.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			enc.codec.start();
			// A handle exists only for a started codec, so a failed open leaves no entry.
			synchronized (sEncoders) {
				int handle = sNextHandle++;
				sEncoders.put(handle, enc);
				return handle;
			}
		} catch (Exception e) {
			ManageLog.E(TAG, "jni_open error:" + e.toString());
			return 0;
		}
	}

	@SuppressLint("NewApi")
	public static int jni_close(int handle) {
		Encoder enc;
		synchronized (sEncoders) {
			// Removed under the lock, so later encode calls with this handle return 0. An unknown
			// handle returns -1.
			enc = sEncoders.remove(handle);
		}
		if (enc == null) {
			return -1;
		}
		try {
			enc.codec.stop();
			enc.codec.release();
		} catch (Exception e) {
			ManageLog.E(TAG, "jni_close error:" + e.toString());
		}
		// Returns 0 even if stop or release threw.
		return 0;
	}

	/**
	 * 编码一帧 I420, 输出的 H.264 数据写入 dest, 返回写入的字节数
	 */
	@SuppressLint("NewApi")
	public static int x264_encode(int handle, byte[] src, byte[] dest) {
		Encoder enc;
		synchronized (sEncoders) {
			enc = sEncoders.get(handle);
		}
		if (enc == null || src == null) {
			return 0;
		}
		int ySize = enc.width * enc.height;
		// src must be I420 of the opened size. cSize = ySize/4 assumes even width and height;
		// VideoEncView trims pictures to even sizes.
		int size = ySize * 3 / 2;
		byte[] input = src;
		if (enc.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			// 编码器要 NV12: 把 I420 的 U, V 平面交错
			if (enc.input == null || enc.input.length < size) {
				enc.input = new byte[size];
			}
			int cSize = ySize / 4;
			System.arraycopy(src, 0, enc.input, 0, ySize);
			for (int k = 0; k < cSize; k++) {
				enc.input[ySize + k * 2] = src[ySize + k];
				enc.input[ySize + k * 2 + 1] = src[ySize + cSize + k];
			}
			input = enc.input;
		}
		int written = 0;
		try {
			int inIndex = enc.codec.dequeueInputBuffer(TIMEOUT_US);
			if (inIndex >= 0) {
				// getInputBuffer(int) needs API 21.
				ByteBuffer inBuf = enc.codec.getInputBuffer(inIndex);
				inBuf.clear();
				// Never copies past the frame, the source array or the codec buffer.
				int len = Math.min(size, Math.min(input.length, inBuf.remaining()));
				inBuf.put(input, 0, len);
				// If no input buffer frees up within 10 ms the frame is dropped, but pending
				// output is still drained below.
				enc.codec.queueInputBuffer(inIndex, 0, len, System.nanoTime() / 1000, 0);
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int outIndex = enc.codec.dequeueOutputBuffer(info, TIMEOUT_US);
			// Drains every ready output. Negative codes other than TRY_AGAIN_LATER (format or
			// buffer changes) are skipped. Only the first poll waits.
			while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (outIndex >= 0) {
					ByteBuffer outBuf = enc.codec.getOutputBuffer(outIndex);
					// Output is appended to dest; bytes beyond its capacity are dropped and the
					// buffer is still released.
					int n = Math.min(info.size, dest.length - written);
					if (n > 0) {
						outBuf.position(info.offset);
						outBuf.get(dest, written, n);
						written += n;
					}
					enc.codec.releaseOutputBuffer(outIndex, false);
				}
				outIndex = enc.codec.dequeueOutputBuffer(info, 0);
			}
		} catch (Exception e) {
			ManageLog.E(TAG, "x264_encode error:" + e.toString());
		}
		// 0 when nothing came out or an exception occurred.
		return written;
	}
}
