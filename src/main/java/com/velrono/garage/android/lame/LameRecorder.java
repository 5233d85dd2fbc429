/*
 * Encodes PCM byte chunks from a recorder into MP3 and appends them to a stream file named by the
 * set path plus ".tmp". The inner sink drives the cycle once it is registered on a PcmRecorder. On
 * begin it closes any earlier session, opens the file and initialises the encoder. Each data chunk
 * is encoded and written, and on end the encoder is flushed and the file closed. A non-null
 * mStreamFile marks an open session.
 */
package com.velrono.garage.android.lame;

import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.utils.recorder.IRecorderListener;
import com.iflytek.elpmobile.utils.recorder.PcmRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LameRecorder {
	static {
		PackageUtils.checkSum("");
	}

	/**
	 * One listener instance, handed to a PcmRecorder by setMP3RecorderListener; its callbacks
	 * drive opening, encoding and closing.
	 */
	private LameRecorder_Sink mSink = new LameRecorder_Sink();
	private String mPath = "";
	private RandomAccessFile mStreamFile = null;
	private long mCurrentPosition = 0;
	private byte[] mMp3buffer = null;

	public void setMP3RecorderPath(String path) {
		mPath = path;
	}

	/**
	 * Must be called before recording begins, or onRecordBegin never opens the file.
	 */
	public void setMP3RecorderListener(PcmRecorder midRecorder) {
		midRecorder.setRecordListener(mSink);
	}

	/**
	 * tSize is not read. Flushes and closes any open stream, then deletes the file at mPath and its .tmp stream.
	 */
	public void resizePcmSize(long tSize) {
		closeMp3File();
		File fp = new File(mPath);
		fp.delete();
		new File(mPath + ".tmp").delete();
	}

	class LameRecorder_Sink implements IRecorderListener {
		@Override
		public void hasRecordData(byte[] data, int size) {
			writePcmData(data, size);
		}

		@Override
		public void onRecordBegin() {
			openMp3File();
		}

		@Override
		public void onRecordEnd() {
			closeMp3File();
		}
	}

	public void Init(int tPutHz, int tChannel) {
		SimpleLame.init(tPutHz, tChannel, tPutHz, 32);
	}

	/**
	 * Does nothing when no session is open; otherwise the encoder's remaining frames are written
	 * before the handle is closed.
	 */
	private void closeMp3File() {
		if (mStreamFile != null) {
			int size = 0;
			size = SimpleLame.flush(mMp3buffer);
			if (size > 0) {
				writeMp3File(mMp3buffer, size);
			}
			FileUtils.closeCloseable(mStreamFile);
			mStreamFile = null;
		}
	}

	private void openMp3File() {
		// Closing first writes out an earlier session's remaining frames and releases its handle.
		closeMp3File();
		if (!StringUtils.isEmpty(mPath)) {
			try {
				mStreamFile = new RandomAccessFile(mPath + ".tmp", "rw");
				// Seeking to the end makes a second session on the same path append rather than
				// overwrite.
				mStreamFile.seek(mStreamFile.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs even when opening failed; mStreamFile then stays null, so later chunks are
			// dropped by writePcmData.
			this.Init(16000/* SAMPLE RATE */, 1/* CHANNEL */);
		}
	}

	private void writeMp3Format() {
	}

	private void writeMp3File(byte[] data, int size) {
		try {
			if (mStreamFile != null) {
				mStreamFile.write(data, 0, size);
				mCurrentPosition = mStreamFile.getFilePointer();
				writeMp3Format();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true once a chunk reaches the encoder, even if no output was produced; false when no
	 * session is open or size is not positive.
	 */
	private boolean writePcmData(byte[] buffer, int size) {
		if (mStreamFile != null && size > 0) {
			// convert to mp3 file;

			int mp3size = 0;
			// The output buffer grows to at least 1.25 times the input byte count plus 7200. It is
			// reused across calls and never shrinks.
			int needed = (int) (1.25 * size) + 7200;
			if (mMp3buffer == null || mMp3buffer.length < needed) {
				mMp3buffer = new byte[needed];
			}
			mp3size = SimpleLame.encodeByte(buffer, buffer, size, mMp3buffer);
			// Zero or negative encoder results write nothing and are not reported.
			if (mp3size > 0) {
				writeMp3File(mMp3buffer, mp3size);
			}
			return true;
		}
		return false;
	}
}
