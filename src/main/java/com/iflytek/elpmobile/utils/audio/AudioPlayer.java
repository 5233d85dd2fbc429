/*
 * Plays audio decoded by native code through an AudioTrack in stream mode. setDataSource opens the
 * source natively and reads its sample rate, channels and sample width into an AudioParam. prepare
 * then creates the AudioTrack, and play starts a consumer thread, while the move into PLAYING
 * inside setState starts a decoder thread. The decoder reads 4096-byte PCM blocks into a
 * 100000-byte shared buffer. The consumer takes up to 8192 bytes at a time from that buffer and
 * writes them to the AudioTrack, and the two threads wait on and notify this object. The state
 * field and the pause flag control both loops, and stop, release and reset end them.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.IOException;

public class AudioPlayer implements IMediaPlayerHelper, IAudioPlayer {
	public static final int STATE_IDLE=0;
	public static final int STATE_INITIALIZED=1;
	public static final int STATE_PREPARED=2;
	public static final int STATE_PLAYING=3;
	public static final int STATE_PREPARING=4;
	public static final int STATE_PAUSED=5;
	public static final int STATE_STOPPED=6;
	public static final int STATE_COMPLETED=7;
	
	private int state;
	private IAudioPlayer.OnCompletionListener mOnCompletionListener;
	private IAudioPlayer.OnPreparedListener mOnPreparedListener;
	private IAudioPlayer.OnErrorListener mOnErrorListener;
	private IAudioPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private IAudioPlayer.OnProgressListener mOnProgressListener;
	
	private int mPrimePlaySize = 0;
	/**
	 * Handle from the native open call, passed to every native read, seek, position and close
	 * call; it is set to 0 after release or reset.
	 */
	private int mMusicFile;
	private AudioParam mAudioParam;
	private String mUri;
	private Thread consumeThread;
	private Thread decodeThread;
	
	/**
	 * Handed to native setPath inside init, so setCachePath only matters if it is called before
	 * setDataSource.
	 */
	private String cachePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/audioTmp";
	private boolean mPausePlay = false;
	
	/**
	 * Set by the decoder when reading ends; the consumer uses it to tell the end of the stream
	 * apart from a buffer that is only empty for the moment.
	 */
	public boolean isDecodeOver;
	private AudioTrack mAudioTrack;
	
	private final int LEN_ONCE_PLAY = 8 * 1024;
	private final int LEN_ONCE_DECODE = 4 * 1024;
	/**
	 * Buffered PCM always sits at the front of this array, and the rest is shifted down after each
	 * chunk is played.
	 */
	private byte[] sharedData = new byte[100000];
	private int sharedDataLen = 0;
	private static final String TAG = AudioPlayer.class.getSimpleName();
	private boolean mThreadExitFlag = false;
	private native int open(String uri);
	private native int sslInit();
	private native int read(int handle, byte[] data,int datalen);
	private native int getFrequency(int handle);
	private native int getChannel(int handle);
	private native int getBitsSample(int handle);
	private native int setPath(String path);
	private native int getCurrentPosition(int handle);
	private native int getDuration(int handle);
	private native int close(int handle);
	private native int seekTo(int handle, long position);
	public native int Wav2Mp3(String wav,String mp3);
	
	static {
		PackageUtils.checkSum("");
	}
	
	/**
	 * Builds a throwaway player only to run the native SSL init.
	 */
	public static void openSSLInit(){
		 
		AudioPlayer mAudioPlay = new AudioPlayer();   
	    mAudioPlay.sslInit();	
	}
	
	public static AudioPlayer create(Context context, int resId){
		AudioPlayer mp = new AudioPlayer();
		mp.setDataSource("android:resource://" + context.getPackageName() + "/" + resId);
		try {
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mp;
	}
	
	public static AudioPlayer create(Context context, Uri uri) {
		AudioPlayer mp = new AudioPlayer();
		mp.setDataSource(uri.toString());
		try {
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mp;
	}
	
	public AudioPlayer(){
		this.setState(STATE_IDLE);
	}
	
	public void setCachePath(String path){
		cachePath=path;
	}
	
	/**
	 * Every move into STATE_PLAYING made here starts a new decoder thread, so resuming from pause
	 * in play(long, long) also starts one.
	 */
	private void setState(int toState){
		this.state=toState;
		switch(toState){
			case STATE_PLAYING:
				decodeThread=new Thread(new Decoder_2(this));
				decodeThread.start();
				break;
			default:
				break;
		}
		
	}

	public void setDataSource(String uri){
		try {
			mUri=uri;
			init();
			setState(STATE_INITIALIZED);
		}catch (Exception e){
			// A failure in the native open or in reading the parameters comes back as an unchecked
			// exception that carries only the message.
			throw new RuntimeException(e.getMessage()) ;
		}
	}

	public void setDataSource(String uri, int pos, int len) {
		if(pos<0) {
			throw new IllegalArgumentException("offset must be >=0");
		}

		if(len<=0) {
			throw new IllegalArgumentException("length must be >0");
		}
		if(uri==null){
			throw new IllegalArgumentException("uri can not be null!");
		}

		String builder= "pck://" + pos +
				":" + len +
				".mp3" + "|" + uri;

		setDataSource(builder);
	}
	
	private void init(){
		Log.e(TAG, "init audioPlayer");
		isDecodeOver=false;
		sslInit();
		setPath(cachePath);
		mMusicFile = open(mUri);
		int mFrequency = getFrequency(mMusicFile);
		int mChannel = getChannel(mMusicFile);
		int mSampleBit = getBitsSample(mMusicFile);
		Log.e("AudioPlayer", mMusicFile + "=====" + mFrequency + "=====" + mChannel + "======" + mSampleBit);
		
		
		mAudioParam = new AudioParam();
		// The defaults are stereo and 16-bit. A native channel value of 1 maps to mono and a
		// sample width of 1 maps to 8-bit, while other values keep the defaults.
		mAudioParam.mChannel = AudioFormat.CHANNEL_OUT_STEREO;
		mAudioParam.mFrequency = mFrequency;
		switch (mChannel) {
		case 1:
			mAudioParam.mChannel = AudioFormat.CHANNEL_OUT_MONO;
			break;
		case 4:
			mAudioParam.mChannel = AudioFormat.CHANNEL_OUT_STEREO;
			break;
		}
		mAudioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
		switch (mSampleBit) {
		case 1:
			mAudioParam.mSampBit = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 2:
			mAudioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
			break;
		}
		setAudioParam(mAudioParam);
		
	}
	

	public void setAudioParam(AudioParam param) {
		mAudioParam = param;
	}


	public boolean play(long begPos, long endPos) {
		if (state == STATE_PLAYING) {
		} else {
			if (state == STATE_PAUSED) {
				mPausePlay = false;
				setState(STATE_PLAYING);
			} else {
				/* 播放*/
				if (mAudioTrack == null) {
					throw new RuntimeException(
							"have you invoke prepare() to create a AudioTrack Object? ");
				}
				// A stop or a playback error leaves these set from the last run.
				mPausePlay = false;
				isDecodeOver = false;
				// The consumer starts before the state becomes PLAYING; its loop only exits on
				// COMPLETED or STOPPED, so the earlier state keeps it running.
				consumeThread=new Thread(new ComsumeData(this));
				consumeThread.start();
				setState(STATE_PLAYING);
			}
		}
		return true;
	}

	public boolean play() {
		boolean ret;

		// Resumes by clearing the pause flag and setting the state back to PLAYING when the decoder
		// is still alive, without starting new threads.
		if (decodeThread != null && decodeThread.isAlive()
				&& mPausePlay) {
			mPausePlay = false;
			// Setting the field directly, not through setState, avoids starting a second decoder
			// thread.
			state = STATE_PLAYING;
			ret = true;
		} else {
			ret = play(0, -1);
		}
		return ret;
	}

	public boolean prepare() throws IOException {
		boolean ret = false;

		
		// Without an AudioParam from setDataSource or setAudioParam, this returns false with the
		// state left at PREPARING.
		setState(STATE_PREPARING);
		if (mAudioParam != null) {
			try {
				createAudioTrack();
				mAudioTrack
						.setNotificationMarkerPosition(1);
			} catch (Exception e) {
				// A failed AudioTrack creation also returns false and leaves the state at
				// PREPARING.
				e.printStackTrace();
				return ret;
			}
			setState(STATE_PREPARED);
			ret = true;
		}
		return ret;
	}

	
	
	private void playAudio(byte[] mData,int offset,int len) {
		if (mAudioTrack != null) {
			if (mAudioTrack != null
					&& mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				mAudioTrack.play();
			}
			try
			{
				Log.e("AudioPlayer", "音频数据长度="+len);
				// In stream mode this write blocks until the data is queued, which paces the
				// consumer loop to the playback speed.
				int playLen=mAudioTrack.write(mData,
						offset, len);
				Log.e("AudioPlayer", "成功写入音频数据长度="+playLen);
				// Progress reports 0 as the percent and the native decoder position as the time.
				if (mOnProgressListener != null)
					mOnProgressListener.OnProgress(this,
							0, getCurrentPosition());
			}
			catch (Exception e)
			{
				// A write failure stops playback through onPlayComplete.
				e.printStackTrace();
				// 播放错误
				onPlayComplete();
			}
		}
		

	}
	
	
	private void createAudioTrack() throws Exception {
		
		// Uses the platform's minimum buffer size for the rate, channel mask and encoding read in
		// init.
		int mBufsize = AudioTrack.getMinBufferSize(
				mAudioParam.mFrequency, mAudioParam.mChannel,
				mAudioParam.mSampBit);
		Log.d(TAG, "mPrimePlaySize = " + mPrimePlaySize);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				mAudioParam.mFrequency,
				mAudioParam.mChannel,
				mAudioParam.mSampBit, mBufsize,
				AudioTrack.MODE_STREAM);
	}

	
	private void onPlayComplete() {
		// Ends playback; the consumer and decoder threads both stop on STOPPED.
		setState(STATE_STOPPED);
	}
	
	public int getCurrentPosition() {
		return getCurrentPosition(mMusicFile);
	}


	public int getAudioDuration() {
		return getDuration(mMusicFile);
	}

	public void pause() {
		// The pause flag is what both thread loops check; the state moves to PAUSED only from
		// PLAYING.
		if (!mThreadExitFlag){
			mPausePlay = true;
			if (state == STATE_PLAYING) setState(STATE_PAUSED);
		}
	}

	/**
	 * Sets the pause flag and the state to STOPPED. Unless called back on the consumer thread, it
	 * empties the buffer to wake a decoder waiting for room, and waits for both threads to end.
	 */
	public void stop() {
		
		mPausePlay = true;
		setState(STATE_STOPPED);
		if (Thread.currentThread() != consumeThread) {
			synchronized (this) {
				sharedDataLen = 0;
				notify();
			}
			try {
				// Joining from the consumer thread itself would never return, which is why the
				// thread check above is needed.
				if (decodeThread != null) decodeThread.join();
				if (consumeThread != null) consumeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void release() {
		// Closes the native handle only when an AudioTrack exists, once playback has stopped.
		if (mAudioTrack != null) {
			stop();
			close(mMusicFile);
			mAudioTrack = null;
			mMusicFile = 0;

		}
	}

	 private int getPCMData(byte[] mData){
		Log.e("AudioPlayer", "当前歌曲位置=="+getCurrentPosition(mMusicFile));
			// Fills up to the array length with PCM from the native handle and returns the byte
			// count; a count of 0 or less ends the decoder loop.
			int len=read(mMusicFile, mData, mData.length);
			return len;
	 }


	/**
	 * Unlike release, this closes the native handle even when no AudioTrack exists, and it keeps
	 * the AudioTrack.
	 */
	public void reset() {
		stop();
		setState(STATE_IDLE);
		
		// A fresh empty buffer replaces the old one.
		sharedData=new byte[100000];
		sharedDataLen = 0;
		mPausePlay = true;
		close(mMusicFile);
		mMusicFile = 0;
		}


	
	/**
	 * Producer side: appends len bytes after the buffered data. If there is not enough room it
	 * waits once; the consumer notifies only when more than LEN_ONCE_DECODE bytes are free, which
	 * fits the decoder's block. E.g. with 97000 bytes buffered, 3000 bytes are free, so a
	 * 4096-byte block waits. The consumer then plays 8192 bytes, leaving 88808, which is below
	 * 95904, and notifies.
	 */
	private synchronized void addAudioData(byte[] data,int offset,int len){
		//期望添加的数据长度大于缓冲池剩余长度
		if(len>sharedData.length-sharedDataLen){
			//当前线程进入休眠，等待另一线程播放数据
			try {
				Log.e("AudioPlayer", "缓冲池已满--进入等待状态");
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.arraycopy(data, offset, sharedData, sharedDataLen, len);
		sharedDataLen+=len;
		// Wakes a consumer that is waiting on an empty buffer.
		notify();
	}
	
	private synchronized void getAudioData(){
		// An empty buffer after decoding is over marks the end. The state becomes COMPLETED, the
		// completion listener runs on the consumer thread, and the consumer loop exits.
		if(sharedDataLen==0){
		try {
			Log.e("AudioPlayer", "缓冲池没有达到播放数据--进入等待状态");
			if(isDecodeOver){
				setState(STATE_COMPLETED);
				if (mOnCompletionListener != null){
					Log.e("AudioPlayer", "结束");
					mOnCompletionListener.onCompletion(this);
				}
				return;
			}
			wait();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		// E.g. 3000 buffered bytes are played whole and the buffer is emptied; with 20000 bytes,
		// 8192 are played and 11808 move to the front.
		if(sharedDataLen<LEN_ONCE_PLAY){
			            
			playAudio(sharedData,0, sharedDataLen);
			sharedDataLen=0;
			
		}else{
		    playAudio(sharedData,0, LEN_ONCE_PLAY);
			System.arraycopy(sharedData, LEN_ONCE_PLAY, sharedData, 0, sharedDataLen-LEN_ONCE_PLAY);
			sharedDataLen-=LEN_ONCE_PLAY;
		}
		
		//缓存池可用空间    长度为sharedData.length-sharedDataLen     
		if(sharedDataLen<sharedData.length-LEN_ONCE_DECODE) notify();
	}
	
	/**
	 * Runs on a thread that setState starts. While paused it checks every 500 ms without reading,
	 * so the block already read is added after resume.
	 */
	private class Decoder_2 implements Runnable{
		AudioPlayer player;
		public Decoder_2(AudioPlayer player){
			this.player=player;
		}

		@Override
		public void run() {
			int len = 0;
			// One block is reused for every read; addAudioData copies it out before the next read
			// overwrites it.
			byte[] mData = new byte[LEN_ONCE_DECODE];
		    len=getPCMData(mData);
			Log.e("AudioPlayer", "从C层解码得到PCM数据大小为"+len);
			// A read that returns 0 or less, or a stop, ends decoding and sets isDecodeOver.
			while(len>0 && player.state!=STATE_STOPPED){
				if(mPausePlay){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				player.addAudioData(mData, 0, len);
				len=getPCMData(mData);
			}
			
			// Setting the flag under the lock and notifying wakes a consumer waiting on an empty
			// buffer, so that it can report completion.
			synchronized (player) {
				player.isDecodeOver=true;
				player.notify();
			}
			
		}
		
	}
	
	
	/**
	 * Consumer thread started by play from any state other than PLAYING or PAUSED; it drains the
	 * shared buffer into the AudioTrack.
	 */
	private class ComsumeData implements Runnable {
		AudioPlayer player;

		public ComsumeData(AudioPlayer player) {
			this.player = player;
		}

		@Override
		public void run() {
			// Loops until the state becomes COMPLETED or STOPPED, and sleeps 500 ms per pass while paused.
			while (player.state != STATE_COMPLETED
					&& player.state != STATE_STOPPED) {
					if(mPausePlay){
						try {
							Thread.sleep(500);

						} catch (InterruptedException e) {
							e.printStackTrace();

						}
						continue;
					}
				player.getAudioData();
				
			}
			// Cleared on exit so that a later play starts without the previous run's end flag.
			player.isDecodeOver = false;

		}

	}

	public void start() {
		play();
	}

	public void seekTo(int begPos) {
		// Moves the native read position, then calls the seek listener right away on the calling
		// thread.
		seekTo(mMusicFile, begPos);
		if (mOnSeekCompleteListener != null)
			mOnSeekCompleteListener.onSeekComplete(this);
	}
	
	public void ContinueToPlay(){
		
	}
	
	public void setOnPreparedListener(IAudioPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(IAudioPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnSeekCompleteListener(
			IAudioPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	public void setOnErrorListener(IAudioPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setProgressListener(IAudioPlayer.OnProgressListener l) {
		mOnProgressListener = l;
	}
	
	public boolean isPlaying(){
		// Only PLAYING counts; PAUSED, COMPLETED and the other states return false.
		return state==STATE_PLAYING;
	}

	/**
	 * Sample rate in Hz plus the AudioFormat channel mask and encoding, passed as they are to
	 * AudioTrack.
	 */
	private static class AudioParam {
		public int mFrequency;
		public int mChannel;
		public int mSampBit;
	}
}
