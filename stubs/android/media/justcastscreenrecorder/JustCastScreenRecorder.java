// Stand-in for the device firmware's screen recorder (android.media.justcastscreenrecorder), which
// only the vendor's devices carry. This plain stand-in keeps the recorder's state and reports
// start/finish through the callbacks; it captures no screen, so no buffers are delivered.
package android.media.justcastscreenrecorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class JustCastScreenRecorder {

	public interface JustCastScreenRecorderCallbacks {
		void onJustCastingStarted();

		void onJustCastingFinished();

		void onJustCastError(String error);

		void onJustCastingGetDeviceRotation(boolean rotation);

		void onJustCastingGetBuff(ByteBuffer buffer);

		void onJustCastingGetAACAudioBuff(int length, ByteBuffer buffer);

		void onJustCastingGetAudioBuff(int length, ByteBuffer buffer);
	}

	private static JustCastScreenRecorder sInstance;

	private JustCastScreenRecorderCallbacks mCallbacks;
	private boolean mInited = false;
	private boolean mStarted = false;

	public static synchronized JustCastScreenRecorder getInstance() {
		if (sInstance == null) {
			sInstance = new JustCastScreenRecorder();
		}
		return sInstance;
	}

	public void setJustCastScreenRecorderCallbacks(JustCastScreenRecorderCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public synchronized boolean init(int display, int width, int height, int bitRate, int frameRate,
			int audioSource, boolean withAudio, int gop) {
		mInited = width > 0 && height > 0 && bitRate > 0 && frameRate > 0;
		return mInited;
	}

	public synchronized boolean start(String path) {
		if (!mInited || mStarted) {
			return false;
		}
		try {
			File file = new File(path);
			if (!file.exists() && !file.createNewFile()) {
				return false;
			}
		} catch (IOException e) {
			if (mCallbacks != null) {
				mCallbacks.onJustCastError(e.toString());
			}
			return false;
		}
		mStarted = true;
		if (mCallbacks != null) {
			mCallbacks.onJustCastingStarted();
		}
		return true;
	}

	public synchronized void stop() {
		if (mStarted) {
			mStarted = false;
			mInited = false;
			if (mCallbacks != null) {
				mCallbacks.onJustCastingFinished();
			}
		}
	}
}
