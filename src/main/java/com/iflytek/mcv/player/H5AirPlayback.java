/*
 * Plays back a recording whose HTML page and audio are served through AirPlayLoader rather than
 * read from the record folder. It extends H5Playback and replaces the page URL, the audio sources
 * and the player setup. getinitPath builds the page address from the loader host and the
 * courseware ini, unless an H5 URL was set beforehand. The MP3 getters fall back from local files
 * to the loader's URI. initPlayer prepares a MediaPlayer and counts down a step counter held in
 * AirPlayLoader, which it shares with other loading work.
 */
package com.iflytek.mcv.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.player.loader.AirPlayLoader;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.IOException;

public class H5AirPlayback extends H5Playback{

	private String mH5Url = "";

	public H5AirPlayback(Context context, PlayerFactory.IPlayLoader playLoader, Handler handler,
							String remoteMp3FileName, String path) {
		super(context, playLoader, handler, remoteMp3FileName, path);
	}

	
	public void setH5Url(String url){
		this.mH5Url = url;
	}

	@Override
	public String getinitPath(String url){
		String tempUrl = AirPlayLoader.getHttpHost()+File.separator+mCoursewareIni.getHtmlUrl()+File.separator+"html/html.html";
		
		if (!TextUtils.isEmpty(mH5Url)) {
			if (mH5Url.startsWith("/")) {
				tempUrl = "file://"+mH5Url;
			} else {
				tempUrl = mH5Url;
			}
		}

		// Any positive page from the latest h5 record appends the query, whichever base URL was
		// chosen.
		if (mPage > 0) {
			tempUrl = tempUrl + "?gotopage=0";
		}
		return tempUrl;
	}

	@Override
	protected String getMp3Url() {
		// A partially downloaded ".tmp" copy wins first, then the finished local file, then the
		// loader's URI for the current track.
		return FileUtils.isExistPath(mRemoteMp3FileName + ".tmp") ? mRemoteMp3FileName + ".tmp" :
			   FileUtils.isExistPath(mRemoteMp3FileName) ? mRemoteMp3FileName :
			   AirPlayLoader.getAirUri(mCurrentTrackName);
	}
	
	@Override
	protected Uri getErrorMp3Url() {
		Uri uri = null;
		if (FileUtils.isExistPath(mRemoteMp3FileName)) {
			uri = Uri.parse(Utils.convertUrl(mRemoteMp3FileName));
		} else {
			String url = AirPlayLoader.getAirUri(mCurrentTrackName);
			uri = Uri.parse(Utils.convertUrl(url));
		}
		return uri;
	}

	public String getImagePath(){
		 return Utils.getAirPath() + mNewPageName;
	}
	@Override
	public void initPlayer() {
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = new MediaPlayer();
		mPlayer.reset();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		boolean prepared = false;
		try {
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					ManageLog.D("", "");
					return false;
				}
			});
			// The audio address comes from the loader's ini URL with "video.ini" replaced by
			// "Audio/audio.mp3".
			mPlayer.setDataSource(AirPlayLoader.iniUrl.replaceAll("video.ini", "Audio/audio.mp3"));
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// AirPlayLoader.step is static and shared, so the decrement is locked on the
					// context. The loading view is hidden and the play control shown only when the
					// count reaches zero.
					synchronized (mContext) {
						AirPlayLoader.step--;
						
					}
					if(AirPlayLoader.step==0){ 
						((IPlayerActivity)mContext).getLoadingView().stopLoadingView();
						((IPlayerActivity)mContext).getPlay().setVisibility(View.VISIBLE);
					}
				}
			});
			// prepare() is synchronous, so onPrepared runs before this call returns. Any exception
			// is printed and leaves the player unprepared, which closes the screen.
			mPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!prepared)
			closeOnAudioError();
	}
}
