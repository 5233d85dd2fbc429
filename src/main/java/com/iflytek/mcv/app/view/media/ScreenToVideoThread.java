/*
 * Captures the screen through a MediaProjection virtual display that renders into the input
 * surface of a MediaCodec AVC encoder, and pushes each encoded output buffer to the after-sink.
 * start() does nothing; each encode() call builds the encoder on first use, rebuilds it when the
 * real screen size changes, and otherwise pulls at most one output buffer. Output size is the
 * screen size divided by 1.5 and rounded down to a multiple of 4. release() tears down encoder,
 * display, projection and surface together.
 */
package com.iflytek.mcv.app.view.media;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.utility.TDevice;

import java.nio.ByteBuffer;

public class ScreenToVideoThread implements IScreenToVideoBase {
	private final static String TAG = "ScreenToVideoThread";
	/**
	 * Output dimensions are the input divided by these ratios, so a 1920x1080 screen is encoded at
	 * 1280x720.
	 */
	public static final float xRatio = 1.5f;
	public static final float yRatio = 1.5f;
	VideoEncodeFactory.IEncoder_After_Sink mAfterSink = null;
	/**
	 * Scratch array reused for every frame; it grows when a frame is larger and never shrinks.
	 */
	private byte[] mBuffer = null;
	private int mWidth;
	private int mHeight;
	private int mBitRate;
	private int mFrameRate;
	private int mGop;
	private float mDpi;
	private MediaProjection mMediaProjection;
	private MediaCodec mVideoEncoder;
	private VirtualDisplay mVirtualDisplay;
	/**
	 * Kept between rebuilds, so a reconfigure updates the size keys on the same format object.
	 */
	MediaFormat mformat = null;
	private int moutWidth;
	private int moutHeight;
	@SuppressLint("NewApi")
	MediaCodec.BufferInfo mbufferInfo = new MediaCodec.BufferInfo();
	private Surface mSurface;

	public ScreenToVideoThread(int w, int h, int bitRate, int frameRate, int gop, float dpi, MediaProjection mp) {
		mWidth = w;
		mHeight = h;
		mBitRate = bitRate;
		mFrameRate = frameRate;
		mGop = gop;
		mDpi = dpi;
		mMediaProjection = mp;

		// 对宽高做4对齐
		moutWidth = ((int) (mWidth / xRatio)) / 4 * 4;
		// Example: width 1366 / 1.5 = 910.67, cast to 910, then 910 / 4 * 4 = 908; height 768
		// gives 512.
		moutHeight = ((int) (mHeight / yRatio)) / 4 * 4;
	}

	@Override
	public void setAfter_Sink(VideoEncodeFactory.IEncoder_After_Sink after) {
		mAfterSink = after;
	}

	@SuppressLint("NewApi")
	private void prepareEncoder() {
		ManageLog.A("ScreenToVideo", "prepareEncoder start");
		try {
			ManageLog.A("ScreenToVideo", "outWidth:" + String.valueOf(moutWidth) + " outHeight:"
					+ String.valueOf(moutHeight));

			if (mformat == null) {
				mformat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, moutWidth, moutHeight);
			} else {
				mformat.setInteger(MediaFormat.KEY_WIDTH, moutWidth);
				mformat.setInteger(MediaFormat.KEY_HEIGHT, moutHeight);
			}
			// The surface color format means frames come from the input surface instead of queued
			// input buffers.
			mformat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

			mformat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
			mformat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
			mformat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mGop);

			// 这里再次调用配置
			if (mVideoEncoder != null) {
				// Ending input lets the codec flush frames already captured, which drainBuffer
				// forwards to the sink before stop discards them.
				mVideoEncoder.signalEndOfInputStream();
				drainBuffer();
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
				try {
					mVideoEncoder.stop();
				} catch (Exception e) {
					ManageLog.A(TAG, e.toString());
				}
				try {
					mVideoEncoder.reset();
				} catch (Exception e) {
					ManageLog.A(TAG, e.toString());
				}
			} else {
				// 创建指定编码格式的编码器实例
				mVideoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			}

			mVideoEncoder.configure(mformat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			if (mSurface != null) {
				mSurface.release();
			}

			// 创建Surface对象
			mSurface = mVideoEncoder.createInputSurface();

			ManageLog.A(TAG, "created input surface: " + mSurface);

			if (mVirtualDisplay != null) {
				mVirtualDisplay.release();
			}
			// VirtualDisplay类封装展示信息，用于捕捉屏幕，由此构造bitmap帧
			mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display",// name
					moutWidth, moutHeight, (int) mDpi, // density
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					mSurface, null, null);
			System.gc();
			mVideoEncoder.start();// 开始视频编码
			ManageLog.A("ScreenToVideo", "prepareEncoder end");
		} catch (Exception e) {
			ManageLog.Exception(e);
			release();
		}
	}

	/**
	 * Reads the real screen size on every call. A change from the stored size, such as 1080x1920
	 * turning to 1920x1080, rebuilds the encoder and returns without dequeuing, so output resumes
	 * on the next call. Being synchronized, two encode calls never work on the codec at once.
	 */
	@SuppressLint("NewApi")
	@Override
	public synchronized void encode() {
		// TDevice.getRealScreenSize()[0]总是代表real的宽度，TDevice.getRealScreenSize()[1]表示的是高度。
		int tempW = TDevice.getRealScreenSize()[0];
		int tempH = TDevice.getRealScreenSize()[1];

		if (mVideoEncoder == null) {
			prepareEncoder();
		} else {
			if ((mWidth != tempW) || (mHeight != tempH)) {
				// 防止频繁进入此处
				mWidth = tempW;
				mHeight = tempH;

				// 对宽高做4对齐
				moutWidth = ((int) (mWidth / xRatio)) / 4 * 4;
				moutHeight = ((int) (mHeight / yRatio)) / 4 * 4;

				prepareEncoder();
				// 竖屏<->横屏才会进行配置
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
		}

		sendEncodeData_i();
	}

	@SuppressLint("NewApi")
	private void sendEncodeData_i() {
		if (mVideoEncoder != null) {
			// Waits up to TIMEOUT_US for one buffer, so each encode() call sends at most one
			// encoded buffer.
			int index = mVideoEncoder.dequeueOutputBuffer(mbufferInfo, TIMEOUT_US);
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				ManageLog.E("ScreenToVideo", "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED");
			} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// After a 10 ms dequeue timeout this sleeps 10 ms more, so an idle call takes
				// about 20 ms.
				try {
					// wait 10ms
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			} else if (index >= 0) {
				read2SendEncodeData(index);
				// The buffer is copied before it goes back to the codec; false because output is
				// not rendered to a surface.
				mVideoEncoder.releaseOutputBuffer(index, false);
			}
		}
	}

	@SuppressLint("NewApi")
	private void drainBuffer() {
		while (true) {
			int index = mVideoEncoder.dequeueOutputBuffer(mbufferInfo, TIMEOUT_US);
			if (index >= 0) {
				read2SendEncodeData(index);
				mVideoEncoder.releaseOutputBuffer(index, false);
			} else
				return;
		}
	}

	/**
	 * In microseconds, so 10000 is 10 ms.
	 */
	private final static int TIMEOUT_US = 10000;

	@SuppressLint("NewApi")
	private void read2SendEncodeData(int index) {
		if (mVideoEncoder != null) {
			ByteBuffer outputBuffer = mVideoEncoder.getOutputBuffer(index);
			// Codec-config buffers (SPS/PPS for AVC) are only logged and then sent like any frame.
			if ((mbufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				ManageLog.E("ScreenToVideo", "BUFFER_FLAG_CODEC_CONFIG");
			}

			if (mbufferInfo.size == 0) {
				outputBuffer = null;
				ManageLog.E("ScreenToVideo", "mbufferInfo.size == 0");
			}
			if (outputBuffer != null) {
				// Limits the buffer to the valid bytes so sendVideo reads exactly size bytes from
				// offset.
				outputBuffer.position(mbufferInfo.offset);
				outputBuffer.limit(mbufferInfo.offset + mbufferInfo.size);

				sendVideo(outputBuffer, mbufferInfo.size);
			}
		}
	}

	/**
	 * The sink receives the shared mBuffer with the valid length; its bytes are overwritten by the
	 * next frame.
	 */
	private void sendVideo(ByteBuffer h264, int len) {
		if (mBuffer == null || mBuffer.length < len) {
			mBuffer = new byte[len];
		}

		h264.get(mBuffer, 0, len);

		if (len > 0 && mAfterSink != null) {
			mAfterSink.onFrame("h264", mBuffer, 0, len, moutWidth, moutHeight);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void release() {
		if (mVideoEncoder != null) {
			try {
				mVideoEncoder.stop();
				mVideoEncoder.reset();
				mVideoEncoder.release();
			} catch (Exception e) {
				ManageLog.A(TAG, e.toString());
			}
			mVideoEncoder = null;
			ManageLog.A("mVideoEncoder", "released");
		}

		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
			mVirtualDisplay = null;
		}

		if (mMediaProjection != null) {
			mMediaProjection.stop();
		}

		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}

		mBuffer = null;
	}

	@Override
	public void start() {
	}

}
