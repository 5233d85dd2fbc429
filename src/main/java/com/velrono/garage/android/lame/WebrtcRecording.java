/*
 * Forwards externally captured byte chunks to the owning Mp3Recorder, dropping them unless a
 * session is open and not paused.
 */
package com.velrono.garage.android.lame;

public class WebrtcRecording implements Mp3Recorder.IWebrtcRecording {
	private Mp3Recorder mMp3Recorder = null;

	public WebrtcRecording(Mp3Recorder record) {
		mMp3Recorder = record;
	}

	@Override
	public void hasRecordData(byte[] data, int size) {
		if (mMp3Recorder.isRecording() && !mMp3Recorder.isPause()) {
			mMp3Recorder.recordAudio(data, size);
		}
	}

}
