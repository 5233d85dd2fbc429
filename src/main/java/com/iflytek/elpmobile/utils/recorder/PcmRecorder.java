/*
 * Captures microphone PCM through AudioRecord and pushes it to registered listeners one frame at a
 * time. The constructors derive frame and buffer sizes from channel count, sample width, rate and
 * frame interval. They then hook a periodic position listener, so that every frame interval
 * readRecordData pulls one frame and hands it to each listener. startRecording announces begin,
 * starts capture and reads the first frame itself; stopRecording stops capture, reads once more
 * and announces end. startThread can move the periodic callbacks onto a dedicated audio-priority
 * thread.
 */
package com.iflytek.elpmobile.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.iflytek.elpmobile.utils.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * pcm录音实现
 * 
 */
public class PcmRecorder {
	private static final String TAG = "PCM recorder";

	/**
	 * Null when the minimum-buffer query failed or after release; each method checks it before
	 * use.
	 */
	private android.media.AudioRecord _mRecorder = null;
	/**
	 * After construction one of the two read buffers is used: byte mode fills _byteDataBuffer,
	 * short mode (_isShortBytes) fills _shortDataBuffer.
	 */
	private byte[] _byteDataBuffer = null;
	private short[] _shortDataBuffer = null;

	private List<IRecorderListener> _recordListeners = new ArrayList<IRecorderListener>();

	private short _channels = 0;
	private short _bitSamples = 0;
	private int _sampleRate = 0;
	private int _recordBufferSize = 0;
	private boolean _isShortBytes = false;

	private HandlerThread mHandlerThread = null;

	/**
	 * Listeners extending this class also receive 16-bit samples in short mode; a plain
	 * IRecorderListener gets no data in that mode, only begin and end.
	 */
	public abstract static class RecorderListener implements
			IRecorderListener {
		public void hasRecordData(short[] dataBuffer, int len) {
		};
	}

	public PcmRecorder() throws Exception {
		this(false);
	}

	public PcmRecorder(boolean isShortBytes) throws Exception {
		this(RecorderConstants.DEFAULT_CHANNELS,
				RecorderConstants.DEFAULT_BIT_SAMPLES,
				RecorderConstants.DEFAULT_SAMPLE_RATE,
				RecorderConstants.DEFAULE_TIMES_INTERVAL);
		// Short mode swaps the byte buffer for a short array of the same length; with defaults
		// that is 1600 samples, twice the 800 samples of one frame.
		_isShortBytes = isShortBytes;
		if (_isShortBytes) {
			_shortDataBuffer = new short[_byteDataBuffer.length];
			_byteDataBuffer = null;
		}
	}

	/**
	 * 
	 * @param channel
	 *            1:单声道 2:双声道
	 * @param bitsamples
	 * @param sampleRate
	 * @param timesInterval
	 * @throws Exception
	 */
	public PcmRecorder(short channel, short bitsamples, int sampleRate,
			int timesInterval) throws Exception {
		_channels = channel;
		_bitSamples = bitsamples;
		_sampleRate = sampleRate;

		int timesForFrame = RecorderConstants.RECORD_BUFFER_TIMES_FOR_FRAME;

		// Samples per channel in one frame interval; with 16000 Hz and 50 ms this is 800, which is
		// also the notification period set below.
		int sizeForFrame = (_sampleRate * timesInterval / 1000);
		// The AudioRecord buffer spans ten frames: 10 * 800 * 16 * 1 / 8 = 16000 bytes with
		// defaults, raised below to the platform minimum when smaller.
		_recordBufferSize = timesForFrame * sizeForFrame * _bitSamples
				* _channels / 8;

		int channelCon = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// Any channel value other than 1 is treated as stereo, and any sample width other than 16
		// as 8-bit.
		if (channel == 1) {
			channelCon = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			channelCon = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}

		int formatCon = AudioFormat.ENCODING_PCM_8BIT;
		if (_bitSamples == 16) {
			formatCon = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			formatCon = AudioFormat.ENCODING_PCM_8BIT;
		}

		int miniBufferSize = AudioRecord.getMinBufferSize(_sampleRate,
				channelCon, formatCon);
		// On ERROR_BAD_VALUE this constructor returns without creating the recorder, leaving
		// _mRecorder null.
		if (AudioRecord.ERROR_BAD_VALUE != miniBufferSize) {
			if (_recordBufferSize < miniBufferSize) {
				_recordBufferSize = miniBufferSize;
				Logging.w(TAG, "Increasing buffer size to "
						+ Integer.toString(_recordBufferSize));
			}
		} else {
			Logging.e(TAG, "create getMinBufferSize error");
			return;
		}

		_mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				_sampleRate, channelCon, formatCon, _recordBufferSize);

		if (_mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
			Logging.e(TAG, "create AudioRecord error");
			throw new Exception("create AudioRecord error");
		} else {
			// _mRecordListener is a field initializer, so it is already set when this constructor
			// body runs.
			_mRecorder.setRecordPositionUpdateListener(_mRecordListener);
			_mRecorder.setPositionNotificationPeriod(sizeForFrame);

			// One frame of bytes: 1 * 800 * 16 / 8 = 1600 with defaults, so each read delivers 50
			// ms of audio.
			_byteDataBuffer = new byte[(_channels * sizeForFrame * _bitSamples / 8)];
		}
	}

	/**
	 * must be invoke startThread when setRecordPositionUpdateListener.
	 */
	public void startThread() {
		// Ends any earlier callback thread first, so repeated calls keep only one.
		quitThread();

		if (null != _mRecorder) {

			// Detaches the listener before the new thread exists, so no notification reaches the
			// old looper during the switch.
			_mRecorder.setRecordPositionUpdateListener(null);

			mHandlerThread = new HandlerThread("RecordThread",
					Process.THREAD_PRIORITY_URGENT_AUDIO); // 设置线程优先级为音频
			mHandlerThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Handler h = new Handler(mHandlerThread.getLooper());

			// From here each periodic notification, and thus readRecordData, runs on RecordThread.
			_mRecorder.setRecordPositionUpdateListener(_mRecordListener, h);
		}
	}

	public void quitThread() {
		if (null != mHandlerThread) {

			mHandlerThread.quit();
			mHandlerThread = null;
		}
	}

	public int getRecordBufferSize() {
		return _recordBufferSize;
	}

	public void startRecording() {
		if (null != _mRecorder) {
			// Listeners hear begin before capture starts; the first frame is read at once instead
			// of waiting one period for the first notification.
			onRecordBegin();
			// 启动record listener 之后再调用 mRecorder.startRecording();
			_mRecorder.startRecording();
			// 首次主动调用读取函数
			readRecordData();
			Logging.i("PCM info", "startRecording");
		}
	}

	public void stopRecording() {
		if (null != _mRecorder) {
			try {
				_mRecorder.stop();
				Logging.i("PCM info", "stopRecording");
			} catch (IllegalStateException e) {
				Logging.e("PCM stopRecording", e.toString());
			}
			// mRecorder stop 以后再读取数据
			readRecordData();
			// End is announced after the last read, so listeners get the final frame before
			// onRecordEnd.
			onRecordEnd();
		}
	}

	public void release() {
		// The instance lock keeps release from running while readRecordData reads on the callback
		// thread.
		synchronized (PcmRecorder.this) {
			if (null != _mRecorder) {
				_mRecorder.release();
				_mRecorder = null;
			}
		}
	}

	public int getRecordingState() {
		if (null != _mRecorder) {
			return _mRecorder.getRecordingState();
		} else {
			// no initial
			return AudioRecord.RECORDSTATE_STOPPED;
		}
	}

	public void setRecordListener(IRecorderListener listener) {
		// A listener already present is not added again, so it never gets a callback twice.
		if (!_recordListeners.contains(listener)) {
			_recordListeners.add(listener);
		}
	}

	// 读取一帧录音数据并分发给监听者
	private void readRecordData() {
		synchronized (PcmRecorder.this) {
			if (null == _mRecorder) {
				return;
			}

			if (_isShortBytes) {
				// read's result, a sample count or a negative AudioRecord error code, is passed
				// unchanged to listeners as len.
				int readSamples = _mRecorder.read(_shortDataBuffer, 0,
						_shortDataBuffer.length);
				for (int i = 0; i < _recordListeners.size(); i++) {
					IRecorderListener listener = _recordListeners.get(i);
					if (listener instanceof RecorderListener) {
						((RecorderListener) listener).hasRecordData(
								_shortDataBuffer, readSamples);
					}
				}
			} else {
				int readBytes = _mRecorder.read(_byteDataBuffer, 0,
						_byteDataBuffer.length);
				for (int i = 0; i < _recordListeners.size(); i++) {
					_recordListeners.get(i).hasRecordData(_byteDataBuffer,
							readBytes);
				}
			}
		}
	}

	private void onRecordBegin() {
		synchronized (PcmRecorder.this) {
			for (int i = 0; i < _recordListeners.size(); i++) {
				_recordListeners.get(i).onRecordBegin();
			}
		}
	}

	private void onRecordEnd() {
		synchronized (PcmRecorder.this) {
			for (int i = 0; i < _recordListeners.size(); i++) {
				_recordListeners.get(i).onRecordEnd();
			}
		}
	}

	private AudioRecord.OnRecordPositionUpdateListener _mRecordListener = new AudioRecord.OnRecordPositionUpdateListener() {
		public void onPeriodicNotification(AudioRecord recorder) {
			readRecordData();
		}

		// No marker position is set here, so this callback stays empty.
		public void onMarkerReached(AudioRecord recorder) {

		}
	};

}
