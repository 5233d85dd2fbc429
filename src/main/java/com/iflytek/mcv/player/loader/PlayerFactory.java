/*
 * Defines the contracts between a player activity and its courseware loaders, and builds the
 * loader for a named source. IPlayLoader is the side the activity uses to load, play and reach the
 * playback and view. IMcvLoader exposes the parsed tracks, records and frame maps, and
 * OnLoadFinishListener reports how loading ended.
 */
package com.iflytek.mcv.player.loader;

import android.content.Context;

import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.io.IFileReader;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.record.RecorderUtils;

import java.util.ArrayList;
import java.util.Map;

public class PlayerFactory {
	private Context mContext;
	/**
	 * The constant names are the exact, case-sensitive strings createPlayLoader accepts.
	 */
	public enum Mcv_Site {
		Local,
		Air,
		RemoteCast
	};
	
	public interface OnLoadFinishListener {
		public void onFinish(IMcvLoader loader, String path, boolean bSuccess);
	}
	
	public interface IMcvLoader {
		public ArrayList<RecorderUtils.RecordTrackItem> getRecordTracks();
		public ArrayList<RecorderUtils.RecordItem> getRecords();
		public Map<Long, IFileReader.SrcFrameInfo> getSrcMap();
		public Map<Long, IFileReader.PlayFrameIndex> getPlayMap();
	}
	
	public interface IPlayLoader {
		public void load();
		public void play(OnLoadFinishListener l);
		public Playback getPlayback();
		public IMcvLoader getMcvLoader();
		public void setPlayerView(PlayerView view);
		public PlayerView getPlayerView();
	}
	
	public PlayerFactory(Context context) {
		mContext = context;
	}
	
	public IPlayLoader createPlayLoader(String siteName) {
		IPlayLoader iPlayer = null;
		// Enum.valueOf throws IllegalArgumentException for an unknown name such as "local" and
		// NullPointerException for null, so the default branch is never reached. For example,
		// "Air" yields an AirPlayLoader.
		Mcv_Site mcv_site = Mcv_Site.valueOf(siteName);
		switch (mcv_site) {
		case Local:
			iPlayer = new LocalPlayLoader(mContext);
			break;
		case Air:
			iPlayer = new AirPlayLoader(mContext);
			break;
		case RemoteCast:
			iPlayer = new RemoteCastPlayLoader(mContext);
			break;
		default:
			break;
		}
		
		return iPlayer;
	}
}
