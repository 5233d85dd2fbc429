/*
 * Variant of the PDF playback whose audio comes from a local file when one exists, and otherwise
 * from a URI built by AirPlayLoader. getMp3Url and getErrorMp3Url choose the source, and
 * setRecordFolderPath swaps any non-empty path for Utils.getAirPath(). initPlayer builds a fresh
 * MediaPlayer and prepares it asynchronously. Each prepared player decrements the shared
 * AirPlayLoader.step counter, and the loading view is hidden and the play button shown when that
 * counter reaches zero.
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
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.player.loader.AirPlayLoader;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.IOException;

public class PdfAirPlayback extends PdfPlayback {
	public PdfAirPlayback(Context context, PlayerFactory.IPlayLoader ploader,
			Handler handler, String remoteMp3FileName) {
		super(context, ploader, handler, remoteMp3FileName);
	}

	public void setPageType(PageInfo.PAGE_TYPE value) {
		this.mPageType = value;
	}

	public void setPageName(String name) {
		this.mNewPageName = name;
	}

	@Override
	public String getMp3Url() {
		String mp3fileUri="";
		// Prefers a ".tmp" copy of the remote file, then the file itself, and only then a URI for
		// the current track name.
		if (
				FileUtils.isExistPath(mRemoteMp3FileName+".tmp")
				){
			mp3fileUri = mRemoteMp3FileName+".tmp";
		}else if (
				FileUtils.isExistPath(mRemoteMp3FileName)
				) {
			mp3fileUri = mRemoteMp3FileName;
		} else {
			if (
					null == mCurrentTrackName
					|| TextUtils.isEmpty(mCurrentTrackName)
					) {
				// The default is stored in mCurrentTrackName, so later calls, including
				// getErrorMp3Url, see the same name.
				mCurrentTrackName = "Audio/audio.mp3";
			}
			mp3fileUri = AirPlayLoader.getAirUri(mCurrentTrackName);
		}

		return mp3fileUri;
	}

	@Override
	protected Uri getErrorMp3Url() {
		Uri recpath;
		// Unlike getMp3Url, this ignores any ".tmp" file and does not default an empty track name.
		if (FileUtils.isExistPath(mRemoteMp3FileName)) {
			recpath = Uri.parse(Utils.convertUrl(mRemoteMp3FileName));
		} else {
			String airPath = AirPlayLoader.getAirUri(mCurrentTrackName);
			recpath = Uri.parse(Utils.convertUrl(airPath));
		}
		return recpath;
	}

	@Override
	public void setRecordFolderPath(String recordFolderPath){
		if (
				!TextUtils.isEmpty(recordFolderPath)
				) {
			// The argument only decides whether the path changes; its value is replaced by
			// Utils.getAirPath(). A trailing separator is added so file names can be appended
			// directly.
			mRecordFolderPath = Utils.getAirPath();
			if (!mRecordFolderPath.endsWith(File.separator))
			{
				mRecordFolderPath = mRecordFolderPath + File.separator;
			}
		} // if
	}

	@Override
	public void initPlayer() {
		// A previous player is released first so that calling initPlayer again does not keep its
		// native resources.
		if (null != mPlayer) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = new MediaPlayer();
		mPlayer.reset();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		boolean started = false;
		try {
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					ManageLog.D("", "");
					closeOnAudioError();
					// Returning false leaves the error unhandled, so MediaPlayer goes on to call
					// any completion listener.
					return false;
				} // onError
			});
			String url = getMp3Url();
			mPlayer.setDataSource(url);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					// step is a counter shared through AirPlayLoader; locking on mContext
					// serializes the decrement across prepared callbacks.
					synchronized (mContext) {
						AirPlayLoader.step--;
					} // synchronized

					// Reaching zero updates the UI, which requires mContext to implement
					// IPlayerActivity.
					if(AirPlayLoader.step == 0)
					{
						((IPlayerActivity)mContext).getLoadingView().stopLoadingView();
						((IPlayerActivity)mContext).getPlay().setVisibility(View.VISIBLE);
					} // if

				} // onPrepared
			});
			// Preparation is asynchronous, and the play button appears only from onPrepared. If
			// setDataSource throws or preparing fails, the screen closes as on a failed load.
			mPlayer.prepareAsync();
			started = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!started)
			closeOnAudioError();
	}

}
