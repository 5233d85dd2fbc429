/*
 * Listener interfaces through which AudioPlayer reports prepared, completion, seek, buffering,
 * error and progress events.
 */
package com.iflytek.elpmobile.utils.audio;

public interface IAudioPlayer {

	interface OnPreparedListener {

		void onPrepared(IAudioPlayer mp);
	}

	interface OnCompletionListener {

		void onCompletion(IAudioPlayer mp);
	}

	interface OnBufferingUpdateListener {

		/**
		 * 当前平台没有实现该特性
		 */
		void onBufferingUpdate(IAudioPlayer mp, int percent);
	}

	interface OnSeekCompleteListener {

		void onSeekComplete(IAudioPlayer mp);
	}

	interface OnErrorListener {

		boolean onError(AudioPlayer mp, int what, int extra);
	}
	
	public interface OnProgressListener {
		/**
		 * AudioPlayer passes 0 as the percent and the native position as currentTime after each
		 * write.
		 */
		public void OnProgress(IAudioPlayer mp,int percent,long currentTime);
		
	}

}
