/*
 * Records audio and encodes it to an MP3 file while recording, through one shared instance from
 * create or instance. Audio arrives either from its own PcmRecorder as short chunks, or as byte
 * chunks pushed through a WebrtcRecording handle. initRecording opens the session once, guarded by
 * mIsRecording, and recordEnd flushes the encoder, closes the file and releases resources. Levels,
 * stops and errors go to an optional Handler as message codes; a completion listener then receives
 * the file path.
 */
package com.velrono.garage.android.lame;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.recorder.PcmRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * mp3录音，边录边转
 * 
 */
public class Mp3Recorder {
	/**
	 * 录音结束
	 */
	public static final int MSG_REC_STOPPED = 1;
	/**
	 * 录音暂停
	 */
	public static final int MSG_REC_PAUSE = 9;

	/**
	 * 录音初始化失败，获取缓存大小失败
	 */
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	/**
	 * 文件生成失败
	 */
	public static final int MSG_ERROR_CREATE_FILE = 3;
	/**
	 * 录音不可用（已经被占用）,请确定您的录音硬件可用，或者录音软件不会同时运行两个以上
	 */
	public static final int MSG_ERROR_REC_START = 4;

	/**
	 * 录音硬件发生故障
	 */
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	/**
	 * 编码失败
	 */
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	/**
	 * 写文件失败，请确定是否有存储硬件、空间是否够用
	 */
	public static final int MSG_ERROR_WRITE_FILE = 7;
	/**
	 * 文件关闭失败
	 */
	public static final int MSG_ERROR_CLOSE_FILE = 8;
	/**
	 * 声音大小变化回调
	 */
	public static final int VOICE_CHANGE_SIZE_MSG = 16;
	/**
	 * True only while start has run the own PcmRecorder; mIsRecording instead marks a session
	 * opened by initRecording and not yet stopped.
	 */
	private boolean mIsSelfRecording = false;
	private boolean mIsRecording = false;
	private boolean mIsPause = false;
	public final int MSG_REC_STARTED = 0;

	/**
	 * create or instance must run before start or startWebrtcRecording, because both lock on this
	 * field.
	 */
	private static Mp3Recorder mp3Recorder = null;
	private Handler mHandler;
	private PcmRecorder mAudioRecord = null;
	private FileOutputStream mOutput = null;
	private String mFilePath;
	private byte[] mMp3buffer = null;
	private int mSampleRate;
	private Mp3Recorder.OnMp3CompletionListener mMp3CompletionListener;

	private RecorderListenerImpl mRecordListener = new RecorderListenerImpl();
	private IWebrtcRecording mWebrtcRecording = null;
	private int mDuration = 0;

	class RecorderListenerImpl extends PcmRecorder.RecorderListener {

		@Override
		public void onRecordBegin() {

		}

		@Override
		public void onRecordEnd() {
			// Finalises only once mIsRecording is false, which stop sets before stopping the
			// recorder; while a session is still active the end callback is ignored.
			if (!mIsRecording) {
				recordEnd();
			}
		}

		@Override
		public void hasRecordData(short[] data, int size) {
			recordAudio(data, size, mOutput);
		}

		@Override
		public void hasRecordData(byte[] data, int size) {

		}

	}

	private Mp3Recorder(String filePath, int sampleRate) {
		if (sampleRate <= 0) {
			throw new InvalidParameterException("Invalid sample rate specified.");
		}
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	/**
	 * On reuse, any current recording is stopped before path and rate change. The completion
	 * listener is always cleared, so set it after create.
	 */
	public static Mp3Recorder create(String filePath, int sampleRate) {
		if (mp3Recorder == null) {
			mp3Recorder = new Mp3Recorder(filePath, sampleRate);
		} else {
			// Checked here as well because the constructor does not run on reuse.
			if (sampleRate <= 0) {
				throw new InvalidParameterException("Invalid sample rate specified.");
			}
			mp3Recorder.stop();
			mp3Recorder.mFilePath = filePath;
			mp3Recorder.mSampleRate = sampleRate;
		}
		mp3Recorder.setOnMp3CompletionListener(null);
		return mp3Recorder;
	}

	public static Mp3Recorder instance() {
		if (mp3Recorder == null) {
			mp3Recorder = new Mp3Recorder("", 16000);
		}
		return mp3Recorder;
	}

	public boolean isPause() {
		return mIsPause;
	}

	public void setFilePath(String newPath) {
		mFilePath = newPath;
	}

	/**
	 * Creates the handle once and opens a session. If the own recorder is running, it is stopped
	 * so only the handle feeds the encoder while the session stays open.
	 */
	public IWebrtcRecording startWebrtcRecording() {
		synchronized (mp3Recorder) {
			if (mWebrtcRecording == null) {
				mWebrtcRecording = new WebrtcRecording(this);
			}
			initRecording();
			if (isSelfRecording()) {
				stopRecorder();
			}
			return mWebrtcRecording;
		}
	}

	/**
	 * Finalises the file only when a session is open; mIsRecording is cleared in every case.
	 */
	public void stopWebrtcRecording() {
		if (mWebrtcRecording != null) {
			if (mIsRecording) {
				recordEnd();
			}
			mWebrtcRecording = null;
		}
		mIsRecording = false;
	}

	public void start() {
		synchronized (mp3Recorder) {
			start_i();
		}
	}

	/**
	 * When a WebRTC handle exists, this only opens the session; the own recorder is not started.
	 */
	private void start_i() {
		initRecording();
		if (mWebrtcRecording == null) {
			try {
				if (mAudioRecord != null) {
					mAudioRecord.startThread();
					mAudioRecord.startRecording();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mIsSelfRecording = true;
		}
	}

	/**
	 * Does nothing while a session is open. If the file cannot be created, MSG_ERROR_CREATE_FILE
	 * is sent and it returns with mIsRecording still false.
	 */
	private void initRecording() {
		if (!mIsRecording) {
			try {
				mOutput = new FileOutputStream(new File(mFilePath));
			} catch (FileNotFoundException e) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
				}
				return;
			}
			SimpleLame.init(mSampleRate, 1, mSampleRate, 32);

			try {
				mAudioRecord = new PcmRecorder(true);
				int bufferSize = mAudioRecord.getRecordBufferSize();
				// Example: a recorder buffer of 1280 gives a 2560-byte MP3 buffer.
				mMp3buffer = new byte[2 * bufferSize];
				mAudioRecord.setRecordListener(mRecordListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mIsRecording = true;
		}
	}

	/**
	 * 录制
	 * 
	 * @param audioData
	 *            short数组
	 * 
	 * @param bufferReadResult
	 *            长度
	 * @param output
	 * @return 成功返回长度，-1写文件失败，其他负数编码失败
	 */
	private int recordAudio(short[] audioData, int bufferReadResult, FileOutputStream output) {
		// Each non-empty chunk first posts its level as VOICE_CHANGE_SIZE_MSG, with the value as
		// an Integer in obj.
		if (bufferReadResult > 0) {
			int voicesize = PackageUtils.jni_getAudioLevel(audioData, bufferReadResult);
			Message msg = new Message();
			msg.what = VOICE_CHANGE_SIZE_MSG;
			msg.obj = voicesize;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			int result = SimpleLame.encode(audioData, audioData, bufferReadResult, mMp3buffer);
			// Zero means no frame is ready yet, so nothing is written.
			if (result < 0) {
				return result;
			}
			if (result != 0) {
				if (output != null) {
					try {
						output.write(mMp3buffer, 0, result);
					} catch (IOException e) {
						return -1;
					}
				}
			}
		}
		return bufferReadResult;
	}

	/**
	 * Byte-chunk path used by WebrtcRecording; it writes to mOutput and posts no level message.
	 */
	protected int recordAudio(byte[] audioData, int bufferReadResult) {
		if (bufferReadResult > 0) {
			int result = SimpleLame.encodeByte(audioData, audioData, bufferReadResult, mMp3buffer);
			if (result < 0) {
				return result;
			}
			try {
				if (result != 0) {
					if (mOutput != null) {
						mOutput.write(mMp3buffer, 0, result);
					}
				}
			} catch (IOException e) {
				return -1;
			}
		}
		return bufferReadResult;
	}

	/**
	 * Order matters: remaining frames are flushed, the file is closed and MSG_REC_STOPPED is sent.
	 * Then the recorder and encoder are released, and only after that is the listener called, so
	 * the file is complete. A flush error still closes the file.
	 */
	private void recordEnd() {
		int result = SimpleLame.flush(mMp3buffer);
		if (result < 0) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
			}
		} else {
			try {
				if (result != 0 && mOutput != null) {
					mOutput.write(mMp3buffer, 0, result);
				}
			} catch (Exception e) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
				}
			}
		}
		try {
			if (mOutput != null) {
				mOutput.close();
			}
		} catch (IOException e) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
			}
		} catch (Exception e) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
			}
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_REC_STOPPED);
		}
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
		SimpleLame.close();
		if (mMp3CompletionListener != null) {
			mMp3CompletionListener.onCompletion(mFilePath);
		}
	}

	/**
	 * 获取最后录音的mp3音频文件的播放时间
	 * 
	 * @return int
	 */
	public int getDuration() {
		// MediaPlayer reports milliseconds, and integer division makes 2500 ms into 2 seconds. Any
		// failure returns 0, and the player is released in every case.
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(mFilePath);
			mp.prepare();
			mDuration = mp.getDuration();
			mDuration /= 1000;
			return mDuration;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mp.release();
			mp = null;
			System.gc();
		}
		return 0;
	}

	/**
	 * Clearing the flags before stopping lets onRecordEnd see mIsRecording false and finish the
	 * file.
	 */
	public void stop() {
		mIsRecording = false;
		mIsSelfRecording = false;
		stopRecorder();
	}

	/**
	 * Stops only the own recorder and leaves mIsRecording as is, so an open session survives a
	 * handover to WebRTC input.
	 */
	protected void stopRecorder() {
		mIsPause = false;
		mIsSelfRecording = false;
		if (mAudioRecord != null) {
			mAudioRecord.quitThread();
			mAudioRecord.stopRecording();
		}
	}

	/**
	 * With a WebRTC handle the recorder is left running; mIsPause alone makes the handle drop
	 * chunks.
	 */
	public void pause() {
		mIsPause = true;
		if (mAudioRecord != null) {
			if (mWebrtcRecording == null) {
				mAudioRecord.stopRecording();
			}
		}
	}

	public void reStart() {
		mIsPause = false;
		if (mAudioRecord != null) {
			if (mWebrtcRecording == null) {
				mAudioRecord.startRecording();
			}
		}
	}

	public boolean isSelfRecording() {
		return mIsSelfRecording;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public void setHandle(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 录音取消了，删除录音文件
	 */
	public void cancel() {
		// stop runs first so the file is finished and closed before it is deleted.
		stop();
		File file = new File(mFilePath);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public void setOnMp3CompletionListener(Mp3Recorder.OnMp3CompletionListener listener) {
		mMp3CompletionListener = listener;
	}

	public interface OnMp3CompletionListener {

		/**
		 * 录音结束、文件写完后回调
		 */
		void onCompletion(String filePatch);
	}

	public interface IWebrtcRecording {

		void hasRecordData(byte[] buffer, int size);
	}
}
