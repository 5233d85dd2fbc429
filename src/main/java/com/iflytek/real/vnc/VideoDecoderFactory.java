/*
 * Creates remote-desktop video decoders by name and runs a two-stage pipeline. In the first stage,
 * asyncDecode reassembles network fragments into MediaItem entries queued on a shared
 * VideoDecoderThread. In the second, the thread peeks the queue head and calls its tagged
 * decoder's syncDecode, which pops the item, feeds MediaCodec, converts the output through the
 * process-wide IVideoConverter and passes a Bitmap to the sink. Items are queued only while the
 * thread is alive; before that, only an SPS packet is cached. SmartDecoder routes each frame
 * between the H.264 decoder and the desktop-image decoder by start code.
 */
package com.iflytek.real.vnc;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;

import com.iflytek.elpmobile.utils.ManageLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 *<br>
 * 创建远程桌面视频流所用的解码器
 *
 */
public class VideoDecoderFactory {
	
	
	public static final String H264 = "h264";
	public static final String X264 = "x264";
	public static final String DSKS = "dsks";
	public static final String SMART = "smart";
	
	/**
	 * "h264" and "x264" both give an H264Decoder, and any other name returns null. Matching is
	 * case-sensitive, and a null name throws NullPointerException.
	 */
	public static IVideoDecoder CreateVideoDecoder(String name, VideoDecoderThread thread) {
		IVideoDecoder decoder = null;
		
		if (name.equals(H264) || name.equals(X264)) {
			decoder = new H264Decoder(name, thread);
		} else if (name.equals(DSKS)) {
			decoder = new MediaFrameHelper.DesktopImage(name, thread);
		} else if (name.equals(SMART)) {
			decoder = new SmartDecoder(name, thread);
		}
		
		return decoder;
	}
	
	
	public static interface IVideoConverter {
		
		public int convertToARGB(byte[] src, int src_size, int[] dest, int width, int height, int format); 
	}
	
	/**
	 * Static, so one converter serves every decoder. Without one, convertToARGB returns -1, which
	 * decodeARGB ignores, so frames still reach the sink.
	 */
	private static IVideoConverter sVideoConverter = null;
	
	public static void setVideoConverter(IVideoConverter c) {
		sVideoConverter = c;
	}
	
	public static int convertToARGB(byte[] src, int src_size, int[] dest, int width, int height, int format) {
		if (sVideoConverter != null) {
			return sVideoConverter.convertToARGB(src, src_size, dest, width, height, format);
		}
		
		return -1;
	}

	/**
	 * H264Decoder passes the same Bitmap object to onFrame on every frame until the frame size
	 * changes.
	 */
	public static interface IVideoDecoder_Sink {
		
		public void setSurface(String name, IVideoDecoder decoder, int width, int height);
		public void onFrame(Object obj);
		
	}
	
	public static interface IVideoDecoder {
		
		public String getName();
		
		public void setVideoSink(IVideoDecoder_Sink sink);
		
		public IVideoDecoder_Sink getVideoSink();
		
		public void open(int width, int height, Surface surface);
		public void close();
		
		public Bitmap getBitmap();
		
		public int asyncDecode(byte[] buffer, int offset, int length, byte[] sps, long time);
		public int syncDecode();
		
	}
	
	/**
	 *
	 * H264Decoder: 用MediaCodec解码H.264数据, 转换为ARGB位图后交给sink
	 *
	 */
	public static class H264Decoder implements IVideoDecoder {
		
		public static final int FOURCC_I420 = 0x30323449;
		public static final int FOURCC_YV12 = 0x32315659;
		public static final int FOURCC_NV21 = 0x3132564E;
		public static final int FOURCC_NV12 = 0x3231564e;
		
		private final static String MIME_TYPE = "video/avc"; // H.264 Advanced Video
		
		/**
		 * Payload size of one fragment; fragment i of a frame is stored at offset i * PACKET_SIZE.
		 * TIMEOUT_US makes each MediaCodec dequeue wait up to 10 ms.
		 */
		private final static int PACKET_SIZE = 128 * 1024;
		private final static int TIMEOUT_US = 10000;
		
		private MediaCodec mVideoDecoder;
		/**
		 * Used as the presentation time of queued input, increasing by one per item rather than
		 * following the item's own timestamp.
		 */
		private int mTimeCount = 0;
		
		private int mWidth = 0;
		private int mHeight = 0;
		
		private boolean mIsFirst = false;
		private IVideoDecoder_Sink mSink = null;
		private VideoDecoderThread mThread = null;
		private MediaCodec.BufferInfo mInfo = null;
		private ByteBuffer[] mInputBuffers = null;
		private ByteBuffer[] mOutputBuffers = null;
		
		/**
		 * Makes sure an SPS is pushed once before the first frame. close does not clear it, so
		 * this happens only once per instance.
		 */
		private boolean mFirstCount = false;
		
		/**
		 * SPS packet kept while the thread is not alive, replayed later if the first frame lacks
		 * one.
		 */
		private MediaItem mMediaItem = null;
		private byte[] mH264s = null;
		
		public Runnable mH264Runnable = new Runnable() {
			@Override
			public void run() {
				if (!mThread.isEmpty() && decode_i(mInfo, mInputBuffers, mOutputBuffers) > 0) {
					mOutputBuffers = getMediaCodec().getOutputBuffers();
				}
			}
		};
		
		protected MediaCodec getMediaCodec() {
			return mVideoDecoder;
		}
		
		public H264Decoder(String name, VideoDecoderThread thread) {
			mName = name;
			mThread = thread;
		}
		
		@SuppressLint("NewApi")
		@Override
		public synchronized void open(int width, int height, Surface surface) {
			// Closes first so that reopening releases the previous codec. When prepareDecoder
			// returns false, closeDecoder tears the codec down; an IOException is only logged.
			close();
			
			mWidth = width;
			mHeight = height;
			
			mInfo = new MediaCodec.BufferInfo();
			
			try {
				if (!prepareDecoder(surface)) {
					closeDecoder();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		@Override
		@SuppressLint("NewApi")
		public int asyncDecode(byte[] buffer, int offset, int length, byte[] sps, long time) {
			int ret = 0;
			if (buffer == null || offset < 0 || offset + 10 > buffer.length) {
				return -1;
			}
			// Header: byte 2 is the fragment index, bytes 3-5 the 24-bit total frame length, bytes
			// 6-7 the width and bytes 8-9 the height. The payload itself is read from byte 10 of
			// buffer.
			int index = buffer[offset + 2] & 0xFF;
			int len = ((buffer[offset + 3] & 0xFF) << 16) | 
					((buffer[offset + 4] & 0xFF) << 8) | 
					(buffer[offset + 5] & 0xFF);
			// With len = 300000, fragment 2 carries 300000 - 262144 = 37856 bytes. Fragment 0
			// computes 300000, which is clamped to 131072.
			int size = len - (PACKET_SIZE * index);
			int width = ((buffer[offset + 6] & 0xFF) << 8) | (buffer[offset + 7] & 0xFF);
			int height = ((buffer[offset + 8] & 0xFF) << 8) | (buffer[offset + 9] & 0xFF);
			long time_ms = time;
			
			if (size > PACKET_SIZE) {
				size = PACKET_SIZE;
			}
			
			if (size < 0 || 10 + size > buffer.length) {
				return -1;
			}
			
			if (mThread.isAlive()) {
				// 第一帧不是SPS时, 先补推SPS
				if (!mFirstCount) {
					
					// The empty branch means the first payload already starts with start code 00
					// 00 00 01 and NAL byte 103 (0x67, the same value isSps tests), so nothing
					// extra is pushed.
					if (buffer.length > 10 + 4 &&
							buffer[10 + 0] == 0 &&
							buffer[10 + 1] == 0 &&
							buffer[10 + 2] == 0 &&
							buffer[10 + 3] == 1 &&
							(buffer[10 + 4] & 0xFF) == 103) {
					} else {
						if (sps != null && sps.length > 20 && isSps(sps, 0)) {
							pushMediaItem(sps, sps.length, width, height, time_ms);
						} else if (mMediaItem != null) {
							pushMediaItem(mMediaItem);
						}
					}
					
					mFirstCount = true;
				}
				
				// Fragments fill the shared array at index * PACKET_SIZE and return 0 until the
				// last one. For len 300000, fragment 2 ends at 262144 + 37856 = 300000 and
				// triggers the push. mH264s is then dropped because the queued item keeps that
				// array.
				if (mH264s == null || mH264s.length < len) {
					mH264s = new byte[len];
				}
				System.arraycopy(buffer, 10, mH264s, PACKET_SIZE * index, size);
				
				if (PACKET_SIZE * index + size < len) {
					return 0;
				}
				
				pushMediaItem(mH264s, len, width, height, time_ms);
				
				mH264s = null;
			} else if (length > 10 + 6 && buffer.length > 10 + 4 && isSps(buffer, 10)) {
				byte[] h264s = new byte[len];
				System.arraycopy(buffer, 10, h264s, PACKET_SIZE * index, size);
				
				mMediaItem =  MediaItem.obtain();
				mMediaItem.set(h264s, 0, len);
				mMediaItem.setSize(width, height);
				mMediaItem.setTime(time_ms);
				
				ret = -1;
			} else {
				ret = -1;
			}
			
			return ret;
		}
		
		/**
		 * Checks for start code 00 00 00 01 followed by 0x67 without bounds checks, so callers
		 * must ensure offset + 4 is inside the array.
		 */
		private boolean isSps(byte[] sps, int offset) {
			return sps[offset + 0] == 0 && sps[offset + 1] == 0 && sps[offset + 2] == 0
					&& sps[offset + 3] == 1 && (sps[offset + 4] & 0xff) == 0x67;
		}
		
		private void pushMediaItem(byte[] buffer, int len, int width, int height, long time) {
			MediaItem item =  MediaItem.obtain();
			item.set(buffer, 0, len);
			item.setSize(width, height);
			item.setTime(time);
			
			pushMediaItem(item);
		}
		
		public void pushMediaItem(MediaItem item) {
			// Tagging the item lets the thread's run loop dispatch it back to this decoder's
			// syncDecode.
			item.decoder = this;
			mThread.pushMediaItem(item);
		}
		
		@SuppressWarnings("unused")
		private void saveFile(byte[] buffer, int len) {
			try {
				String ROOT = Environment.getExternalStorageDirectory().toString(); 
				
				RandomAccessFile raf = new RandomAccessFile(ROOT + "/Log/media.h264", "rw");
				
				raf.seek(raf.length());
				raf.write(buffer, 0, len);
				
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public synchronized int syncDecode() {
			MediaCodec decoder = getMediaCodec();
			// The run loop only peeks, so the head item must be popped here; otherwise the loop
			// would keep returning the same item.
			if (decoder == null) {
				mThread.popMediaItem();
				return -1;
			}
			
			// Fetched on the first call after open, because close clears both arrays.
			if (mInputBuffers == null) {
				mInputBuffers = decoder.getInputBuffers();
				mOutputBuffers = decoder.getOutputBuffers();
			}
			
			int status = decode_i(mInfo, mInputBuffers, mOutputBuffers);
			
			if (status > 0) {
				mOutputBuffers = decoder.getOutputBuffers();
			}
			
			return status;
		}
		
		/**
		 * Performs one input step and one output step per call. Returns 1 when the output buffers
		 * changed (the caller then refetches them), -1 when the end-of-stream flag is set, and
		 * otherwise 0.
		 */
		private int decode_i(MediaCodec.BufferInfo info, ByteBuffer[] inputBuffers, ByteBuffer[] outputBuffers) {
			int status = 0;
			
			int inputIndex = mVideoDecoder.dequeueInputBuffer(TIMEOUT_US);
			MediaItem item = null;
			
			try {
				ByteBuffer inputBuffer = inputBuffers[inputIndex];
				inputBuffer.clear();
				item = mThread.popMediaItem();
				
				if (item != null && inputIndex >= 0) {
					inputBuffer.put(item.buffer, 0, item.length);
					mVideoDecoder.queueInputBuffer(inputIndex, 0, item.length, mTimeCount++, 0);
					// The bytes have already been copied into the codec's input buffer, so the
					// item can give up its payload.
					item.recycle();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			int outputIndex = mVideoDecoder.dequeueOutputBuffer(info, TIMEOUT_US);
			
			switch (outputIndex) {
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED :
					ManageLog.A(TAG, "decode, INFO_OUTPUT_FORMAT_CHANGED");
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER :
					ManageLog.A(TAG, "decode, INFO_TRY_AGAIN_LATER");
					break;
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED :
					status = 1;
					ManageLog.A(TAG, "decode, INFO_OUTPUT_BUFFERS_CHANGED");
					break;
				default :
					// The first decoded output anchors the remote timestamp of the item queued in
					// this call to the local clock.
					if (!mIsFirst) {
						if (item != null) {
							mStartRemoteWhen = item.getTime();
							mStartWhen = System.currentTimeMillis();
							
							mIsFirst = true;
						}
					}
					
					if (outputIndex < outputBuffers.length) {
						int colorFormat = mVideoDecoder.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
						decodeARGB(colorFormat, item, outputBuffers[outputIndex]);
					}
					
					// 按远端时间戳控制播放节奏
					if (item != null) {
						try {
							// Pacing example: item time 1500, remote start 1000, 400 ms elapsed
							// locally gives a 100 ms sleep. When playback is behind, it still
							// sleeps 10 ms.
							long sleep_time = item.getTime() - mStartRemoteWhen - (System.currentTimeMillis() - mStartWhen);
							
							if (sleep_time > 0) {
								Thread.sleep(sleep_time);
							} else {
								Thread.sleep(10);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					try {
						// Passing true also renders the frame to the Surface given to configure;
						// any exception is ignored.
						mVideoDecoder.releaseOutputBuffer(outputIndex, true);
					} catch (Exception e) {
					}
			}
			
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				status = -1;
				ManageLog.A(TAG, "decode, decode error!!!!!");
			}
			
			return status;
		}
		
		private byte[] mI420s = null;
		private int[] mPixels = null;
		private Bitmap mBitmap = null;
		
		/**
		 * Needs at least width*height bytes of output. It copies the whole remaining output and
		 * rewinds position, then maps the planar and semi-planar MediaCodec formats to FOURCC
		 * codes, passing other formats through unchanged. For 1280x720, len is 921600.
		 */
		private void decodeARGB(int colorFormat, MediaItem item, ByteBuffer src) {
			int cmp = src.limit() - src.position();
			if (item == null || item.width <= 0 || item.height <= 0
					|| (long) item.width * item.height > cmp) {
				return;
			}
			int len = item.width * item.height;
			
			if (mI420s == null || mI420s.length < cmp) {
				mI420s = new byte[cmp];
			}
			
			src.get(mI420s, 0, cmp);
			src.position(0);
			
			if (mPixels == null || mPixels.length < len) {
				mPixels = new int[len];
			}
			
			switch (colorFormat) {
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar :
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar :
					colorFormat = FOURCC_I420;
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar :
					colorFormat = FOURCC_NV12;
					break;
			}
			
			convertToARGB(mI420s, len, mPixels, item.width, item.height, colorFormat);
			
			if (mSink != null) {
				// The bitmap is recreated, and the old one recycled, only when the frame size
				// changes.
				if (mBitmap == null || 
						item.width != mBitmap.getWidth() || 
						item.height != mBitmap.getHeight()) {
					if (mBitmap != null) {
						mBitmap.recycle();
					}
					mBitmap = Bitmap.createBitmap(item.width, item.height, Bitmap.Config.ARGB_8888);
				}
				mBitmap.setPixels(mPixels, 0, item.width, 0, 0, item.width, item.height);
				
				mSink.onFrame(mBitmap);
			}
		}
		
		public int getWidth() {
			return mWidth;
		}
		
		public int getHeight() {
			return mHeight;
		}
		
		/**
		 * 准备解码器
		 * 
		 * @param surface
		 * @throws IOException
		 * @return boolean
		 */
		private boolean prepareDecoder(Surface surface) throws IOException {
			// Returns false only when create or configure throws IllegalStateException; start is
			// reached only after both succeed.
			boolean success = false;
			
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
			try {
				mVideoDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
				mVideoDecoder.configure(format, surface, null, 0);
			} catch(IllegalStateException e) {
				return success;
			}
			mVideoDecoder.start();
			
			success = true;
			return success;
		}
		
		/**
		 * 关闭解码器
		 */
		private void closeDecoder() {
			if (mVideoDecoder != null) {
				mVideoDecoder.stop();
				mVideoDecoder.release();
				mVideoDecoder = null;
			}
		}

		@Override
		public synchronized void close() {
			// Resetting the timing anchors makes pacing restart from the first frame after the
			// next open.
			mIsFirst = false;
			mStartWhen = 0;
			mStartRemoteWhen = 0;
			closeDecoder();
			
			mIsFirst = false;
			mInputBuffers = null;
			mOutputBuffers = null;
			mI420s = null;
		}
		
		private long mStartRemoteWhen = 0;
		private long mStartWhen = 0;

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public void setVideoSink(IVideoDecoder_Sink sink) {
			mSink = sink;
		}

		@Override
		public IVideoDecoder_Sink getVideoSink() {
			return mSink;
		}

		@Override
		public Bitmap getBitmap() {
			// Frames are delivered only through the sink, so this always returns null.
			return null;
		}
		
		private static final String TAG = "h264";

		private String mName;

	}
	
	/**
	 *
	 * VideoDecoderThread: 按顺序取出媒体数据, 交给对应的解码器同步解码
	 *
	 */
	public static class VideoDecoderThread extends Thread {

		/**
		 * Cleared by stopThread to end the run loop after its current pass.
		 */
		private boolean mIsRunnable = false;
		private Object mStartLock = new Object();
		/**
		 * FIFO shared by producer threads and this thread, guarded by its own monitor.
		 */
		private List<MediaItem> mList = new ArrayList<MediaItem>();
		
		public VideoDecoderThread() {
			super("MediaThread");
		}
		
		public void pushMediaItem(MediaItem item) {
			synchronized (mList) {
				mList.add(item);
			}
		}
		
		public MediaItem popMediaItem() {
			synchronized (mList) {
				if (mList.isEmpty()) {
					return null;
				} else {
					return mList.remove(0);
				}
			}
		}
		
		/**
		 * Peeks without removing; the dispatched decoder's syncDecode does the pop.
		 */
		private MediaItem getMediaItem() {
			synchronized (mList) {
				if (mList.isEmpty()) {
					return null;
				} else {
					return mList.get(0);
				}
			}
		}
		
		public boolean isEmpty() {
			synchronized (mList) {
				return mList.isEmpty();
			}
		}
		
		/**
		 * Starts the thread at most once, then spins until isAlive is true, so asyncDecode
		 * immediately sees it running.
		 */
		public void startThread() {
			if (!isAlive()) {
				mIsRunnable = true;
				super.start();
			}
			
			while(!isAlive()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Blocks until the loop exits; items still queued remain in mList.
		 */
		public void stopThread() {
			mIsRunnable = false;
			
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			MediaItem item;
			IVideoDecoder decoder;
			
			// Items without a decoder are dropped; an empty queue sleeps 1 ms per pass.
			while (mIsRunnable) {
				item = getMediaItem();
				
				if (item != null) {
					decoder = item.decoder;
					
					if (decoder != null) {
						decoder.syncDecode();
					} else {
						popMediaItem();
					}
				} else {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 *
	 * MediaItem: 一帧媒体数据及其尺寸、时间戳和解码器
	 *
	 */
	public static class MediaItem {
		
		protected byte[] buffer = null;
		protected int offset = 0;
		protected int length = 0;
		protected int width = 0;
		protected int height = 0;
		protected long time = 0;
		
		protected IVideoDecoder decoder = null;
		
		public void set(byte[] buffer, int offset, int length) {
			this.buffer = buffer;
			this.offset = offset;
			this.length = length;
		}
		
		public void setSize(int w, int h) {
			width = w;
			height = h;
		}
		
		public void setTime(long time) {
			this.time = time;
		}
		
		public long getTime() {
			return time;
		}
		
		/**
		 * recycle drops the payload reference and clears the pool slot. obtain returns sMediaItem
		 * when it is set and otherwise a new item, locking on the H264Decoder TAG string.
		 */
		public void recycle() {
			synchronized (H264Decoder.TAG) {
				buffer = null;
				sMediaItem = null;
			}
		}
		
		public static MediaItem obtain() {
			MediaItem item;
			synchronized (H264Decoder.TAG) {
				if (sMediaItem == null) {
					item = new MediaItem();
				} else {
					item = sMediaItem;
				}
			}
			return item;
		}
		
		private MediaItem() {
			
		}
		
		private static MediaItem sMediaItem = null;
	}
	
	/**
	 *
	 * SmartDecoder: 根据数据是否以H.264起始码开头, 在H264解码器与桌面图像解码器之间切换
	 *
	 */
	public static class SmartDecoder implements IVideoDecoder {
		
		public SmartDecoder(String name, VideoDecoderThread thread) {
			mName = name;
			mThread = thread;
			
			// Both inner decoders share the same thread queue, and the desktop-image decoder is
			// current until a frame says otherwise.
			mDsksDecoder = VideoDecoderFactory.CreateVideoDecoder(VideoDecoderFactory.DSKS, thread);
			
			mH264Decoder = VideoDecoderFactory.CreateVideoDecoder(VideoDecoderFactory.H264, thread);
			
			mCurrDecoder = mDsksDecoder;
		}
		
		@Override
		public String getName() {
			return mName;
		}

		@Override
		public void setVideoSink(IVideoDecoder_Sink sink) {
			// The sink goes to both decoders so that frames from either one reach it.
			mDsksDecoder.setVideoSink(sink);
			mH264Decoder.setVideoSink(sink);
		}

		@Override
		public IVideoDecoder_Sink getVideoSink() {
			return mCurrDecoder.getVideoSink();
		}

		@Override
		public void open(int width, int height, Surface surface) {
			mDsksDecoder.open(width, height, surface);
			mH264Decoder.open(width, height, surface);
			
			mCurrDecoder = mDsksDecoder;
		}

		@Override
		public void close() {
			mDsksDecoder.close();
			mH264Decoder.close();
			
			mCurrDecoder = mDsksDecoder;
		}

		@Override
		public Bitmap getBitmap() {
			return mCurrDecoder.getBitmap();
		}

		@Override
		public int asyncDecode(byte[] buffer, int offset, int length, byte[] sps, long time) {
			IVideoDecoder decoder = null;
			
			// Byte 2 is the fragment index, so only a frame's first fragment picks the decoder by
			// its start code; later fragments follow mCurrDecoder.
			if (buffer[2] == 0) {
				if (buffer[offset + 10 + 0] == 0 &&
						buffer[offset + 10 + 1] == 0 &&
						buffer[offset + 10 + 2] == 0 &&
						buffer[offset + 10 + 3] == 1) {
					decoder = mH264Decoder;
				} else {
					decoder = mDsksDecoder;
				}
				
				mCurrDecoder = decoder;
			} else {
				decoder = mCurrDecoder;
			}
			
			return decoder.asyncDecode(buffer, offset, length, sps, time);
		}

		@Override
		public int syncDecode() {
			// Peeks the head item: reassembled items beginning 00 00 00 01 go to the H.264
			// decoder, and all others go to the desktop-image decoder.
			MediaItem item = mThread.getMediaItem();
			int ret = 0;
			
			if (item != null) {
				IVideoDecoder decoder = null;
				
				if (item.buffer[0] == 0 &&
						item.buffer[1] == 0 &&
						item.buffer[2] == 0 &&
						item.buffer[3] == 1) {
					decoder = mH264Decoder;
				} else {
					decoder = mDsksDecoder;
				}
				
				ret = decoder.syncDecode();
			}
			
			return ret;
		}
		
		private String mName = "";
		private VideoDecoderThread mThread = null;
		private IVideoDecoder mDsksDecoder = null;
		private IVideoDecoder mH264Decoder = null;
		
		/**
		 * Set by the last first-fragment; getVideoSink and getBitmap follow it, and open and close
		 * reset it to the desktop decoder.
		 */
		private IVideoDecoder mCurrDecoder = null;
		
	}

}
