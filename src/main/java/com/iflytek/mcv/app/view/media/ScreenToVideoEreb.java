/*
 * Records the screen to H.264 through the JustCastScreenRecorder singleton and hands each encoded
 * buffer the recorder reports to the after-sink. start() begins recording, release() stops it, and
 * encode() does nothing because frames arrive by callback. The constructor makes sure the record
 * folder and a temp .h264 file exist, and the recorder is started with that file's path. A
 * synchronized flag keeps a second start or stop from reaching the recorder.
 */
package com.iflytek.mcv.app.view.media;

import android.media.justcastscreenrecorder.JustCastScreenRecorder;
import android.os.Environment;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.utility.Utils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ScreenToVideoEreb implements IScreenToVideoBase {
	private static String TAG = "ScreenToVideoEreb";
	private int mWidth;
	private int mHeight;
	private int mBitRate;
	private int mFrameRate;
	private int mGop;
	/**
	 * With both ratios at 1.0, the output size given to the recorder and the sink equals the width
	 * and height passed to the constructor.
	 */
	public static final float xRatio = 1.0f;
	public static final float yRatio = 1.0f;
	private int moutWidth;
	private int moutHeight;

	/**
	 * Receives every encoded buffer from the recorder callback; while it is null, buffers are read
	 * and dropped.
	 */
	VideoEncodeFactory.IEncoder_After_Sink mAfterSink = null;

	/**
	 * Path handed to the recorder's start; the constructor creates the file if it is missing.
	 */
	String tempvideoPath = Utils.RECORD_H5 + "temp.h264";

	public ScreenToVideoEreb(int w, int h, int bitRate, int frameRate, int gop) {
		if (FileUtils.isExistPath(Utils.RECORD_H5)) {
			FileUtils.createLocalDiskPath(Utils.RECORD_H5);
		}

		mWidth = w;
		mHeight = h;
		mBitRate = bitRate;
		mFrameRate = frameRate;
		mGop = gop;

		moutWidth = mWidth;
		moutHeight = mHeight;
		bIsRecoding = false;

		if (!FileUtils.isFileDirExist(Utils.RECORD_H5))
			FileUtils.createLocalDiskPath(Utils.RECORD_H5);

		if (!FileUtils.isFileExist(tempvideoPath))
			FileUtils.createLocalFile(tempvideoPath);
	}

	@Override
	public void setAfter_Sink(VideoEncodeFactory.IEncoder_After_Sink after) {
		mAfterSink = after;
	}

	@Override
	public void encode() {
		// 此处不需要处理
	}

	@Override
	public void release() {
		stopRecord();
	}

	/**
	 * Appends the first offset bytes of data to media.h264 under the Log folder of external
	 * storage; seeking to the current length makes each call append rather than overwrite, and any
	 * I/O error is printed and swallowed.
	 */
	private void saveFile(byte[] data, int offset) {
		try {
			String ROOT = Environment.getExternalStorageDirectory().toString();
			RandomAccessFile _raf;
			_raf = new RandomAccessFile(ROOT + "/Log/media." + "h264", "rw");
			_raf.seek(_raf.length());
			_raf.write(data, 0, offset);

			_raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		startRecord();
	}

	private boolean bIsRecoding = false;

	public synchronized void startRecord() {
		if (!bIsRecoding) {
			try {
				// Callbacks are registered before init so that events raised during init or start
				// are already delivered.
				JustCastScreenRecorder.getInstance().setJustCastScreenRecorderCallbacks(mCallbacks);

				boolean bResult = JustCastScreenRecorder.getInstance().init(0, moutWidth, moutHeight, mBitRate,
						mFrameRate, 0, false, mGop);
				if (bResult) {
					if (!JustCastScreenRecorder.getInstance().start(tempvideoPath)) {
						ManageLog.A(TAG, "JustCastScreenRecorder start failed");
					} else {
						// Set only after both init and start succeed, so a failed attempt leaves
						// the flag clear and a later start() tries again.
						bIsRecoding = true;
					}
				} else {
					ManageLog.A(TAG, "JustCastScreenRecorder init failed");
				}
			} catch (Exception e) {
				ManageLog.Exception(e);
			}
		}
	}

	private synchronized void stopRecord() {
		if (bIsRecoding) {
			try {
				JustCastScreenRecorder.getInstance().stop();
				// If stop() throws, the flag stays set, so a later release() calls stop again.
				bIsRecoding = false;
				ManageLog.A(TAG, "JustCastScreenRecorder stopRecord");
			} catch (Exception e) {
				ManageLog.Exception(e);
			}
		}
	}

	/**
	 * Every callback only logs or is empty except onJustCastingGetBuff, which is the single path
	 * from the recorder to the sink.
	 */
	JustCastScreenRecorder.JustCastScreenRecorderCallbacks mCallbacks = new JustCastScreenRecorder.JustCastScreenRecorderCallbacks() {

		@Override
		public void onJustCastingStarted() {
			ManageLog.A(TAG, "JustCastScreenRecorder onJustCastingStarted");

		}

		@Override
		public void onJustCastingFinished() {
			ManageLog.A(TAG, "JustCastScreenRecorder onJustCastingFinished");

		}

		@Override
		public void onJustCastError(final String error) {
			ManageLog.A(TAG, "JustCastScreenRecorder error:" + error);

		}

		@Override
		public void onJustCastingGetDeviceRotation(boolean rotation) {

		}

		@Override
		public void onJustCastingGetBuff(final ByteBuffer buffer) {
			// This copies the bytes between the current position and the limit.
			byte[] by = new byte[buffer.remaining()];
			buffer.get(by);

			if (by.length > 0 && mAfterSink != null) {
				// A fresh array is made for each buffer, so the sink may keep it; the width and
				// height sent are always the constructor's values.
				mAfterSink.onFrame("h264", by, 0, by.length, moutWidth, moutHeight);
				ManageLog.E("ScreenToVideo", "send data lent:" + by.length);
			}
		}

		@Override
		public void onJustCastingGetAACAudioBuff(int length, ByteBuffer buffer) {

		}

		@Override
		public void onJustCastingGetAudioBuff(int length, ByteBuffer buffer) {

		}
	};

}
