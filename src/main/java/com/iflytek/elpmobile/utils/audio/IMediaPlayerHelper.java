package com.iflytek.elpmobile.utils.audio;

/**
 * Playback control contract; AudioPlayer carries it out on top of its native decoder.
 */
public interface IMediaPlayerHelper {
	/**
	 * Seek到指定位置
	 */
	void seekTo(int begPos);

	/**
	 * 暂停
	 */
	void pause();

	/**
	 * AudioPlayer's version of this method does nothing; resuming goes through start().
	 */
	void ContinueToPlay();
	
	/**
	 * 停止播放音频
	 */
	void stop();

	void start();

	/**
	 * 
	 * 释放播放器相关内存等资源
	 */
	void release();

	/**
	 * 得到音频文件的时长
	 */
	int getAudioDuration();

	/**
	 * 得到当前正在播放的音频时间点
	 */
	int getCurrentPosition();

	/**
	 * 播放完成后被调用
	*/
	void setOnCompletionListener(IAudioPlayer.OnCompletionListener listener);

	/**
	 * 播放器在准备完成后被调用
	 */
	void setOnPreparedListener(IAudioPlayer.OnPreparedListener listener);

	/**
	 * Defines the callback that is called when there is a seek completed. Calls
	 * onSeekComplete when completing seek. This callback will be called when seekTo(...)
	 * is invoked
	 * 回调方法， 当有seek进行的时候被调用
	 * 当在本类的seekTo(int pos)被调用的时候也会被调用
	 */

	void setOnSeekCompleteListener(
			IAudioPlayer.OnSeekCompleteListener listener);

	/**
	 * Defines the callback that is called when a media has various kinds progress .
	 */
	void setProgressListener(IAudioPlayer.OnProgressListener l);

	/**
	 * Defines the callback that is called when there is an error.
	 *
	 * 当播放错误的时候被调用
	 */
	void setOnErrorListener(IAudioPlayer.OnErrorListener listener);

}
